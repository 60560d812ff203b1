/*
 * Configures the settings screen for disc label printing as a SettingScr subclass. initLayout
 * shows only the printer, color, density and photo-enhance rows and hides the rest. Each load
 * override pins its option list to one entry: paper size comes only from the default locale's
 * country, with value 1 for the US and Canada and value 0 for every other country, whatever
 * mEscprLib reports. Paper type narrows the printer's list for sizeIndex to the value 91, and
 * layout and quality are fixed values.
 */
package com.epson.mobilephone.creative.variety.collageprint.print;

import android.view.View;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.printsetting.SettingScr;

import java.util.ArrayList;
import java.util.Locale;

/**
 * CDレーベル印刷のプリント設定画面です。
 */
public class DiscLabelPrintSettingScr extends SettingScr {

	@Override
	protected void initLayout() {
		setVisibilityLayout(R.id.printer_layout, View.VISIBLE);
		setVisibilityLayout(R.id.paper_size_layout, View.GONE);
		setVisibilityLayout(R.id.paper_type_layout, View.GONE);
		setVisibilityLayout(R.id.paper_source_view_layout, View.GONE);
		setVisibilityLayout(R.id.layout_view_layout, View.GONE);
		setVisibilityLayout(R.id.copies_layout, View.GONE);
		setVisibilityLayout(R.id.quality_view_layout, View.GONE);
		setVisibilityLayout(R.id.page_range_setting_layout, View.GONE);
		setVisibilityLayout(R.id.color_layout, View.VISIBLE);
		setVisibilityLayout(R.id.duplex_view_layout, View.GONE);
		setVisibilityLayout(R.id.feed_direction_view_layout, View.GONE);
		setVisibilityLayout(R.id.printdate_layout, View.GONE);
		setVisibilityLayout(R.id.density_layout, View.VISIBLE);
		setVisibilityLayout(R.id.color_adjust_layout, View.GONE);
		setVisibilityLayout(R.id.photoe_ehance_area_layout, View.VISIBLE);
	}



	@Override
	protected void loadPaperSize() {
		// A null result means the printer's sizes could not be read; every branch below still ends
		// with a one-element paper_size_info holding the locale's value.
		int[] paper_size_name_list = mEscprLib.get_paper_size();

		if(null == paper_size_name_list){
			// 取得できない場合は地域に応じた用紙サイズ
			if ((Locale.getDefault().getCountry().equals(Locale.US.getCountry()))
				|| (Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry()))) {
				paper_size_info = new int[]{1};
			}else{
				paper_size_info = new int[]{0};
			}
		}
		else{
			ArrayList<Integer> ls = new ArrayList<Integer>();
			// The loop keeps at most one entry because it stops at the first match for the
			// locale's value, so a list such as {0, 1, 0} yields {1} in the US and {0} elsewhere.
			for(int i= 0;i < paper_size_name_list.length;i++){
				if ((Locale.getDefault().getCountry().equals(Locale.US.getCountry()))
					|| (Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry()))) {
					if(1 == paper_size_name_list[i]){
						ls.add(paper_size_name_list[i]);
						break;
					}
				}else{
					if(0 == paper_size_name_list[i]){
						ls.add(paper_size_name_list[i]);
						break;
					}
				}

			}

			// ls is empty when the printer omits the locale's value; the else branch then uses
			// that value anyway, so paper_size_info never depends on the printer's other sizes.
			if(ls.size() > 0){
				paper_size_info = new int[ls.size()];
				for(int i= 0;i < ls.size();i++){
					paper_size_info[i] = ls.get(i).intValue();
				}
			}
			else{
				if ((Locale.getDefault().getCountry().equals(Locale.US.getCountry()))
					|| (Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry()))) {
					paper_size_info = new int[]{1};
				}else{
					paper_size_info = new int[]{0};
				}
			}
		}

		// paperSize is set from the locale on every call, replacing any earlier selection, and
		// equals the single entry of paper_size_info.
		if ((Locale.getDefault().getCountry().equals(Locale.US.getCountry()))
			|| (Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry()))) {
			paperSize = 1;
		}else{
			paperSize = 0;
		}
	}

	@Override
	protected void loadPaperType() {

		// sizeIndex is read as the base class left it, since this class's loadPaperSize never
		// assigns it.
		int[] type_name_list = mEscprLib.get_paper_type(sizeIndex);
		if(null == type_name_list){
			// Without a printer list, both paper_type_info and the search list become {1}, so the
			// matching below ends with paperType 1 whatever it was before.
			paper_type_info = new int[]{1};
			type_name_list = paper_type_info;
		}
		else{
			ArrayList<Integer> ls = new ArrayList<Integer>();
			for(int i= 0;i < type_name_list.length;i++){
				if(91 == type_name_list[i]){
					ls.add(type_name_list[i]);
				}
			}

			if(ls.size() > 0){
				paper_type_info = new int[ls.size()];
				for(int i= 0;i < ls.size();i++){
					paper_type_info[i] = ls.get(i).intValue();
				}
			}
			else{
				paper_type_info = new int[]{91};
			}
		}

		// 選択されている用紙タイプが用紙タイプのリストに含まれていたら更新しない。
		for (typeIndex = 0; typeIndex < type_name_list.length; typeIndex++) {
			// The search runs over the printer's full type_name_list, not the filtered
			// paper_type_info, so a current paperType the printer supports is kept even when it is
			// not 91.
			if (paperType == type_name_list[typeIndex]) {
				break;
			}
		}

		// リストに含まれていなければ、デフォルトに設定
		if (typeIndex >= type_name_list.length) {
			// When the current type is missing, typeIndex and paperType move to 91 if the printer
			// has it.
			for (typeIndex = 0; typeIndex < type_name_list.length;typeIndex++) {
				if (91 == type_name_list[typeIndex]) {
					break;
				}
			}
			// デフォルトも含まれていなければ、先頭の用紙タイプにする
			if (typeIndex >= type_name_list.length) {
				// Example: printer list {2, 5} and paperType 7 find neither 7 nor 91, giving
				// typeIndex 0 and paperType 2.
				typeIndex = 0;
			}
			paperType = type_name_list[typeIndex];
		}
	}


	@Override
	protected void loadLayout() {
		// layout_info and layout get fixed values on every call, discarding any earlier selection.
		layout_info  = new int[]{1};
		layout = 4;
	}

	@Override
	protected void loadQuality() {
		quality_info = new int[]{4};
		quality = 4;
	}

}

/*
 * Print settings screen that narrows the base SettingScr choices to those carried in the SR and
 * SI-list extras of the starting Intent. sr and sial stay null until initLayout reads them, so
 * every loader depends on it having run. Paper size and type keep only library values whose codes
 * also appear in the SR lists, with a fallback to a default. Layout follows the first SI entry of
 * matching size, and quality and color follow the first SR entry or defer to the base class.
 */
package com.epson.mobilephone.creative.variety.personalstationeryprint.printsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.printsetting.SettingScr;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.PersonalStationeryPrintActivityViewImageSelect;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.SI;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.SR;

import java.util.ArrayList;
import java.util.Locale;

/**
  * 印刷詳細設定画面　印紙プリントバージョン.
  */
public class PersonalStationeryPrintSettingScr extends SettingScr {

	/** 即マネ用印刷詳細設定格納領域.*/
	private SR sr = null;

	/** 印刷詳細設定格納領域.*/
	private ArrayList<SI> sial = null;
	
	/** カテゴリ番号.*/
	private int current_categoryNo = -1;

	/**
	 * 初期化.
	 */
	protected void initLayout() {
		// 右側　子画面表示・非表示　や　名称設定　等

		// 即マネから印刷詳細設定を受け取る。
		Intent i = getIntent();
		// The FrameSR extra must be present, since sr is dereferenced directly below.
		sr = i.getParcelableExtra("FrameSR");
		sial = i.getParcelableArrayListExtra("FrameSIAL");
		current_categoryNo = i.getIntExtra("PSP_CATEGORY", -1);

		// レイアウト設定処理
		if(sr.ps_count <= 1){setEnablelayout(R.id.paper_size_layout,R.id.paper_size_next_screen_imv,1,false);}
		// A count of zero or one leaves nothing to choose, so the row is disabled; paper size,
		// paper type and quality are each handled this way.
		if(sr.pt_count <= 1){setEnablelayout(R.id.paper_type_layout,R.id.paper_type_next_screen_imv,2,false);}

		// 印紙印刷の場合は常にfalse
		setEnablelayout(R.id.layout_layout,R.id.layout_next_screen_imv,2,false);

		if(sr.pq_count <= 1){setEnablelayout(R.id.quality_layout,R.id.quality_next_screen_imv,2,false);}

		// 左 パラメータ名表示・非表示処理
		setVisibilityLayout(R.id.page_range_setting_layout,View.GONE);
		setVisibilityLayout(R.id.color_layout,View.GONE);
		setVisibilityLayout(R.id.duplex_view_layout,View.GONE);
		setVisibilityLayout(R.id.feed_direction_view_layout,View.GONE);
		setVisibilityLayout(R.id.printdate_layout,View.GONE);
		setVisibilityLayout(R.id.color_adjust_layout,View.GONE);
		setVisibilityLayout(R.id.photoe_ehance_layout,View.GONE);


	}

	/**
	 * 用紙サイズ処理、リスト取得
	 */
	protected void loadPaperSize(){

		// myPrintから取得した印刷可能用紙サイズ情報をparamListとする。
		int[] paramList = mEscprLib.get_paper_size();

		// 国に合った初期用紙サイズを設定する。
		if(paramList == null){
			if(Locale.getDefault().getCountry().equals(Locale.US.getCountry()) ||
				Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())){
				paper_size_info = new int[1];
				paper_size_info[0] = 1;

			}else{
				paper_size_info = new int[1];
				paper_size_info[0] = 0;

			}
			// With no library list, paramList becomes the one-element fallback, so the search
			// below ends with sizeIndex 0.
			paramList = paper_size_info;

		}else{

			// 即マネ用印刷可能用紙サイズリストと重複するものだけを集める。
				ArrayList<Integer> array = new ArrayList<Integer>();
		        // The outer loop runs over the library list, so paper_size_info keeps its order.
		        // Example: library {0, 1, 62} and psal ["A4", "A5"] give A4→0, which matches, and
		        // A5→3, which does not, so the result is {0}. An unknown code maps to -1.
		        for( int j = 0; j < paramList.length; j++ ){
		        	for(int i=0; i<sr.ps_count; i++){
		        		String s = sr.psal.get(i);
		        		int i_s = -1;
				        if( s.equals("A4") )i_s = 0;
				        if( s.equals("A3") )i_s = 62;
				        if( s.equals("LT") )i_s = 1;
				        if( s.equals("USB") )i_s = 64;
				        if( s.equals("A5") )i_s = 3;
				        if( paramList[j] == i_s )array.add(paramList[j]);
		        	}
		        }
		        if( array.size() > 0 ){
		            paper_size_info = new int[array.size()];

		            for( int j = 0; j < array.size(); j++ ){
		                paper_size_info[j] = array.get(j);
		            }
		        }else{
				    if(Locale.getDefault().getCountry().equals(Locale.US.getCountry()) ||
				    	Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())){
				    	paper_size_info = new int[1];
				        paper_size_info[0] = 1;
		            }else{
				    	paper_size_info = new int[1];
				        paper_size_info[0] = 0;
		            }
		        }
		}

		//リスト中に設定値が存在するか
		sizeIndex = checkListValue(paramList, paperSize);
		if (sizeIndex == -1) {
			//存在しない場合、設定によって初期値を決める。
			int defalutSize;
			if (Locale.getDefault().getCountry().equals(Locale.US.getCountry()) ||
					Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())) {
				defalutSize = 1;
			}else{
				defalutSize = 0;
			}
			// The current paperSize is searched in paramList, then the locale default, then 3, and
			// finally index 0 is used. Example: paramList {62, 3}, paperSize 64, locale outside US
			// and Canada: 64 and 0 are absent and 3 sits at index 1, so paperSize becomes 3.
			sizeIndex = checkListValue(paramList, defalutSize);
			if (sizeIndex == -1) {
				sizeIndex = checkListValue(paramList, 3);
			}
		}

		//まだも存在しない場合はリストの先頭の値を設定する
		if( sizeIndex == -1 ){
			sizeIndex = 0;
			paperSize = paramList[sizeIndex];

		}else {
			//リストのインデックス値から設定値を抽出
			paperSize = paramList[sizeIndex];

		}
	}

	/**
	 * 用紙種類処理、リスト取得
	 */
	protected void loadPaperType(){

		// myPrintから取得した印刷可能用紙種類情報をparamListとする。
		int[] paramList = mEscprLib.get_paper_type(sizeIndex);
	    if( paramList == null ){
	       	paper_type_info = new int[1];
	       	paper_type_info[0] = 0;
	       	paramList = paper_type_info;
	    }else{

			// 即マネ用印刷可能用紙種類リストと重複するものだけを集める。
			ArrayList<Integer> array = new ArrayList<Integer>();
	        for( int j = 0; j < paramList.length; j++ ){
	        	for(int i=0; i<sr.pt_count; i++){
	        		String s = sr.ptal.get(i);
	        		int i_s = -1;
			        if( s.equals("PP") )i_s = 0;
			        if( s.equals("MT") )i_s = 5;
			        if( paramList[j] == i_s )array.add(paramList[j]);
	        	}

	        }
	        if( array.size() > 0 ){
	            paper_type_info = new int[array.size()];

	            for( int j = 0; j < array.size(); j++ ){
	                paper_type_info[j] = array.get(j);
	            }
	        }else{
	        	paper_type_info = new int[1];
		       	paper_type_info[0] = 0;
	        }
	    }

		// Accepts the current paperType only if it appears both in paramList and in the filtered
		// paper_type_info. When none qualifies, typeIndex ends at paramList.length, which triggers
		// the fallback below.
		boolean IsFind = false;
		for (typeIndex = 0;typeIndex <paramList.length; typeIndex++) {
			if (paperType==paramList[typeIndex]) {
				for(int i=0;i<paper_type_info.length;i++){
					if(paper_type_info[i]==paperType){
						IsFind=true;
						break;
					}

				}
				if(IsFind)break;
			}
		}
		if (typeIndex>=paramList.length) {
			// The fallback takes the first 0 in paramList, and failing that index 0.
			for(typeIndex=0;typeIndex<paramList.length;typeIndex++){
				if(Locale.getDefault().getCountry().equals(Locale.US.getCountry()) ||
						Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())) {
					if(paramList[typeIndex]==0){
						paperType = paramList[typeIndex];
						break;
					}
				} else {
					if(paramList[typeIndex]==0){
						paperType = paramList[typeIndex];
						break;
					}
				}
			}
			if (typeIndex>=paramList.length){
				typeIndex=0;
				paperType = paramList[typeIndex];
			}
		}
	}

	/**
	 * 用紙設定（用紙の種類・用紙サイズ設定により変化）.
	 */
	protected void loadLayout() {
		// Maps paperSize back to the code used in the SR and SI lists; a size outside these five
		// leaves layout at 2.
		String s = "";
		if(paperSize==0)s="A4";
		if(paperSize==62)s="A3";
		if(paperSize==3)s="A5";
		if(paperSize==1)s="LT";
		if(paperSize==64)s="USB";

		layout=2;
		layout_info = new int[1];
		// 用紙サイズが一致する最初のシート情報のふち設定に合わせる。
		for(int i=0; i<sial.size(); i++){
			SI si = sial.get(i);
			if(si.ps.equals(s)){
				// Only the first SI entry of matching size counts: bt "B" gives layout 2, anything
				// else gives 1.
				if(si.bt.equals("B")){
					layout_info[0] = layout = 2;
				}else{
					layout_info[0] = layout = 1;
				}
				break;
			}
		}
	}

	/**
	 * 画質設定.
	 */
	protected void loadQuality() {

		// 画質設定
		String s = sr.pqal.get(0);
		// Only the first pqal entry is read, so the list needs at least one entry: "S" gives 2,
		// "B" gives 4, and any other code defers to the base loader.
		if( s.equals("S") ){
			quality_info = new int[1];
			quality_info[0] = quality = 2;
		}else if( s.equals("B") ){
			// デフォルト
			// 画質
			quality_info = new int[1];
			quality_info[0] = quality = 4;

			// リオネル考慮
			if(PersonalStationeryPrintActivityViewImageSelect.needCheckLionelQualityForSetting(printerName, paperType, layout)) {
				quality_info = new int[1];
				quality_info[0] = quality = 2;
			}
		}else{
			super.loadQuality();
		}

	}

	/**
	 * 色設定.
	 */
	protected void loadColor() {

		// 色設定
		String s = sr.cmal.get(0);
		// Only the first cmal entry is read: "C" gives color 0, "M" gives 1, and anything else
		// defers to the base loader.
		if( s.equals("C") ){
			color_info = new int[1];
			color_info[0] = color = 0;
		}else if( s.equals("M") ){
			color_info = new int[1];
			color_info[0] = color = 1;
		}else{
			super.loadColor();
		}
	}

	/**
	  * valの配列内のindexを戻す
	  * @param val
	  * @param target
	  * @return 結果
	  */
	private int checkListValue(int[] val, int target){
		// A duplicate value reports its earliest position; -1 means absent, which is also the
		// result for an empty array.
		for(int i=0;i<val.length;i++){
			if(val[i]==target)return i;
		}
		return -1;
	}

	 protected void onPrinterClick(){
		 // Category 5 opens OrigamiSearchPrinterScr with the current printer id. Every other
		 // value, including the -1 used when the extra is missing, uses the base screen.
		 if( current_categoryNo == 5 ){
			 Intent scrintent = new Intent(this, OrigamiSearchPrinterScr.class);
			 Bundle extra = new Bundle();
			 extra.putString("PRINTER_ID", printerId);
			 scrintent.putExtras(extra);
			 printerLauncher.launch(scrintent);
		 }else{
			 super.onPrinterClick();
		 }
	 }

}

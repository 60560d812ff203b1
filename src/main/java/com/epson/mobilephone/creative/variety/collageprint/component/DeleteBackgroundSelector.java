/*
 * Lists downloaded background categories so the user can delete them. The constructor marks the
 * action as 1, stores the type and page, and calls initCreateViewInit without an icon listener.
 * The list comes only from setDeleteCategoryItem over the download folder. The remaining overrides
 * fix the look and behaviour: no shadow, translucent white backing, index -1 for the current
 * category, page 0, and no-op view adjustment and list update.
 */
package com.epson.mobilephone.creative.variety.collageprint.component;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsBackgroundData;

import java.io.File;
import java.util.ArrayList;

public class DeleteBackgroundSelector extends BackgroundSelector{
	public DeleteBackgroundSelector(Context context, ViewGroup viewGroup,
									CollagePrint collagePrint,
									int backgroundtype,
									int currentpage,
									SelectItemRecyclerViewAdapter.OnNotifyClickItemListener onNotifyClickListener) {
		mContentsAction = 1;
		mBackgroundtype = backgroundtype;
		mCurrentpage = currentpage;
		initCreateViewInit(context, viewGroup, collagePrint, onNotifyClickListener, null, false);
	}
	
	@Override
	protected void calcViewParams(Context context){
		Configuration config = context.getResources().getConfiguration();
		int getconfig = config.orientation;

	    // Get screen width and density.
	    Resources r = context.getResources();
	    DisplayMetrics m = r.getDisplayMetrics();
	    int width = m.widthPixels;
	    float density = m.density;
	    
		// Same 70 dp column rule as the collage background picker: 1080 px at density 3.0 gives 5
		// columns.
		spanCount = (int)(width / (70.0f * density));

	    // Resize Dot View Height.
		irlp_height = -1;
	}

	@Override
	protected ArrayList<CollageCategoryItemInfo> getCollageCategoryItemInfoList(Context context, CollagePrint collagePrint, CollageHistoryData historyData) {		
			ArrayList<CollageCategoryItemInfo> collageCategoryItemInfoList = new ArrayList<>();
			// mCollagePrint is assigned here before the list is built.
			mCollagePrint = collagePrint;

		String pngDlFolder = CollagePrint.getDownloadContentsFolder(context)
				+ File.separator + "backgrounds" + File.separator;
		String layoutFunctionId = collagePrint.getLayoutFunctionId();

		// This always uses the standard background data, with no photo book branch by collage
		// mode.
		ElementsBackgroundData backgroundData = collagePrint.getElementsBackgroundData(mBackgroundtype);

		// Delete Download Menu
		setDeleteCategoryItem(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, backgroundData, pngDlFolder, layoutFunctionId, collageCategoryItemInfoList);
		
		return collageCategoryItemInfoList;
	}

	@Override
	protected boolean getUseShadow() {
		return false;
	}

	@Override
	protected int getBackgroundColor() {
		// ARGB white with alpha 0xCF (207 of 255), so about 81 percent opaque.
		return 0xCFFFFFFF;
	}

	@Override
	protected int getCurrentBackgroundCategoryIndex() {
		// Returns -1, which is not a valid list index.
		return -1;
	}

	@Override
	protected int getCurrentPageNo() {
		return 0;
	}

	@Override
	protected void adjustViewParams(RelativeLayout rl, ViewPager vp, RecyclerView rv) {
	}

	@Override
	protected void updateList() {

	}

	@Override
	protected boolean checkFunction(String function, String layoutFunction) {
		// Accepts every function id, so category filtering here does not depend on the layout
		// function.
		return true;
	}

	@Override
	protected int getItemResourceId() {
		return R.layout.collageprint_component_background_item;
	}
}

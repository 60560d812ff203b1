/*
 * Lists downloaded stamp categories for deletion. The constructor marks the action as 1, stores
 * the requested page and calls initCreateViewInit. Items are drawn with a shadow, so each cell's
 * content is shrunk by the shadow on both sides. getCurrentPageNo falls back to page 0 unless the
 * requested page is a valid category index.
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
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsStampData;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageShadowBitmap;

import java.io.File;
import java.util.ArrayList;

public class DeleteStampSelector extends CategoryItemSelector{
	
	public DeleteStampSelector(Context context, ViewGroup viewGroup,
							   CollagePrint collagePrint,
							   int currentpage,
							   SelectItemRecyclerViewAdapter.OnNotifyClickItemListener onNotifyClickListener) {
		mContentsAction = 1;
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
	    
		// Columns use the full 70 dp cell, shadow included: 1080 px at density 3.0 gives 5
		// columns.
		spanCount = (int)(width / (70.0f * density));

	    // Resize Dot View Height.
		irlp_height = -1;
	}

	@Override
	protected float getItemDp() {
		// The shadow radius is taken off both sides of the 70 dp cell; a radius of 5 would leave
		// 60 dp for the stamp.
		float itemDp = 70.0f - (CollageShadowBitmap.getDefaultShadowRadius() * 2.0f);
		return itemDp;
	}

	@Override
	protected ArrayList<CollageCategoryItemInfo> getCollageCategoryItemInfoList(Context context, CollagePrint collagePrint, CollageHistoryData historyData) {		
		String pngDlFolder = CollagePrint.getDownloadContentsFolder(context)
				+ File.separator + "stamps" + File.separator;

		String layoutFunctionId = collagePrint.getLayoutFunctionId();

		ArrayList<CollageCategoryItemInfo> collageCategoryItemInfoList = new ArrayList<>();

		ElementsStampData stampData = collagePrint.getElementsStampData();
		// Delete Download Menu
		setDeleteCategoryItem(ContentItem.ITEM_TYPE.ITEM_STAMP, stampData, pngDlFolder, layoutFunctionId, collageCategoryItemInfoList);
		
		return collageCategoryItemInfoList;
	}

	@Override
	protected boolean getUseShadow() {
		return true;
	}

	@Override
	protected int getBackgroundColor() {
		return 0xCFFFFFFF;
	}

	@Override
	protected void adjustViewParams(RelativeLayout rl, ViewPager vp, RecyclerView rv) {
	}

	@Override
	protected void updateList() {

	}

	@Override
	protected int getCurrentPageNo() {
    	int curBackgroundNoMax = 0;
		// The requested page is used only when it lies in 0 to size minus 1. With 2 categories,
		// page 3 gives 0, and a null list also gives 0.
		if ((mCurrentpage > -1) && (mItemInfoList != null) && (mCurrentpage < mItemInfoList.size())) {
			curBackgroundNoMax = mCurrentpage;
		}

		return curBackgroundNoMax;
	}

	@Override
	protected boolean checkFunction(String function, String layoutFunction) {
		// Every function id passes, so filtering here does not depend on the layout function.
		return true;
	}

	@Override
	protected int getItemResourceId() {
		return R.layout.collageprint_component_stamp_item;
	}
}

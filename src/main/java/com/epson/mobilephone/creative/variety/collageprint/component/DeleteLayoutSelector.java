/*
 * Lists downloaded layout template categories for deletion. The category scan in setDeleteItem
 * keeps a category only if checkFunction passes and its folder exists. Within such a category it
 * adds only the objects whose files are on disk, and it appends only the categories with id
 * "LA_AL" or "DL_DN" that have at least one file. Items use 90 dp cells. initView hides the
 * message area instead of filling it.
 */
package com.epson.mobilephone.creative.variety.collageprint.component;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutContentsData;

import java.io.File;
import java.util.ArrayList;

public class DeleteLayoutSelector extends CategoryItemSelector{

	public DeleteLayoutSelector(Context context, ViewGroup viewGroup,
								CollagePrint collagePrint,
								SelectItemRecyclerViewAdapter.OnNotifyClickItemListener onNotifyClickListener) {
		mContentsAction = 1;
		initCreateViewInit(context, viewGroup, collagePrint, onNotifyClickListener, null, true);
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
	    
		// Wider cells than the stamp and background lists: 1080 px at density 3.0 gives 1080 / 270
		// = 4 columns.
		spanCount = (int)(width / (90.0f * density));

	    // Resize Dot View Height.
		irlp_height = -1;
	}

	@Override
    protected void initView(ViewGroup parentViewGroup) {
    	// Category Menu Layout
    	FrameLayout frameLayout = (FrameLayout)parentViewGroup.findViewById(R.id.category_item_message_layout);

		// The message text view is looked up and hidden only when its frame is present in the
		// layout.
		if (frameLayout != null) {
			frameLayout.setVisibility(View.INVISIBLE);
	    	TextView textOview = (TextView)parentViewGroup.findViewById(R.id.category_item_message_textview);
	    	textOview.setVisibility(View.INVISIBLE);
		}    	
	}
	
	@Override
	protected ArrayList<CollageCategoryItemInfo> getCollageCategoryItemInfoList(Context context, CollagePrint collagePrint, CollageHistoryData historyData) {		
		String pngDlFolder = CollagePrint.getDownloadContentsFolder(context)
				+ File.separator + "templates" + File.separator;
		
		
		String layoutFunctionId = collagePrint.getLayoutFunctionId();
		
		ArrayList<CollageCategoryItemInfo> collageCategoryItemInfoList = new ArrayList<>();

		ElementsLayoutData layoutData = collagePrint.getElementsLayoutData();
		// Delete Download Menu
		setDeleteCategoryItem(ContentItem.ITEM_TYPE.ITEM_LAYOUT, layoutData, pngDlFolder, layoutFunctionId, collageCategoryItemInfoList);

		return collageCategoryItemInfoList;
	}

	@Override
	public void setDeleteItem(ContentItem.ITEM_TYPE itemType, LayoutContentsData contentsData , String folderPath, String layoutFunctionId, boolean presetLayout, ArrayList<CollageCategoryItemInfo> collageCategoryItemInfoList) {
		// Category numbers passed to setCategoryInfo are 1-based, index + 1.
		for (int index = 0; index < contentsData.getCategorySize(); index++) {
			LayoutContentsData.Category category = contentsData.getCategory(index);
			category.setItemType(itemType);

			String thumbFileName = category.getThumbnail();
			String categoryId = category.getId();
			String checkFunctionId = category.getFunction();
			boolean checkFn = checkFunction(checkFunctionId, layoutFunctionId);
			// folderPath ends with a separator, so appending the id gives that category's own
			// folder.
			File checkFolder = new File(folderPath + categoryId);
			boolean itemFolderExist = checkFolder.exists();
			// A category whose function does not pass checkFunction, or whose folder is missing,
			// is skipped entirely.
			if (checkFn && itemFolderExist) {
				CollageCategoryItemInfo collageCategoryItemInfo = new CollageCategoryItemInfo(itemType, ContentItem.CATEGORY_TYPE.CATEGORY_ITEM);
				collageCategoryItemInfo.setCategoryInfo(index + 1, categoryId, "infofiles", thumbFileName, folderPath);
				for (int objdx = 0; objdx < category.getObjectSize(); objdx++) {
					LayoutContentsData.Category.Object object = category.getObject(objdx);
					String filePath = folderPath + categoryId + File.separator + object.getId();
					File file = new File(filePath);
					boolean fileExist = file.exists();
					// Objects without a file on disk are left out, so a category can end up with
					// no items.
					if (fileExist) {
						//File Exist
						collageCategoryItemInfo.addItemName(itemType, categoryId, object.getThumbnail(), false, false, fileExist);
					}
				}

				// Empty categories are never added, and only non-empty ones get their folder and
				// kind set.
				if (collageCategoryItemInfo.getItemInfoListSize() > 0) {
					collageCategoryItemInfo.setFileFolder(folderPath);
					collageCategoryItemInfo.setAssetFolder("");
					if (presetLayout) {
						collageCategoryItemInfo.setCategoryKindPreset();
					} else {
						collageCategoryItemInfo.setCategoryKindDownload();
					}
					// Layout Adjustment, Layout Delete Only
					if (categoryId.equals("LA_AL") || categoryId.equals("DL_DN")) {
						collageCategoryItemInfoList.add(collageCategoryItemInfo);
					}
				}

			}
		}
	}

	@Override
	protected boolean getUseShadow() {
		return false;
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
	protected float getItemDp() {
		// Matches the 90 dp used for the column count in calcViewParams.
		return 90.f;
	}

	@Override
	protected int getCurrentPageNo() {
		return 0;
	}

	@Override
	protected int getItemResourceId() {
		return R.layout.collageprint_select_item;
	}
}

/*
 * Builds the background picker used while editing a collage. The constructor stores the background
 * type and page, then hands off to initCreateViewInit in the base class. The overrides below
 * supply the panel sizes, the category list, the matching of the current page's background to an
 * item, and the history file. The category list is built as custom images, then solid colors, then
 * PNG categories from setCategoryItem, and finally a history category inserted at index 0. History
 * is kept in one fixed JSON file in the history folder, and saving also records the ViewPager
 * page.
 */
package com.epson.mobilephone.creative.variety.collageprint.component;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemBackgroundOption;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;

import java.io.File;
import java.util.ArrayList;

public class CollageBackgroundSelector extends BackgroundSelector{
	String LOGTAG = "CollageBackgroundSelector";
	
	public CollageBackgroundSelector(Context context, ViewGroup viewGroup,
			CollagePrint collagePrint,
			int backgroundtype,
			int currentpage,
			SelectItemRecyclerViewAdapter.OnNotifyClickItemListener onNotifyClickListener,
			SelectItemRecyclerViewAdapter.OnNotifyClickIconListener onNotifyIconListener) {

		// These fields are set before initCreateViewInit so they already hold the caller's values
		// during setup; createCollageCategoryItemInfoList reads mBackgroundtype to pick the
		// background data.
		mBackgroundtype = backgroundtype;
		mCurrentpage = currentpage;
		// This selector uses 0 here, while the delete selectors in this package use 1.
		mContentsAction = 0;
		initCreateViewInit(context, viewGroup, collagePrint, onNotifyClickListener, onNotifyIconListener, false);
	}
	
	@Override
	protected void calcViewParams(Context context){
		
	    // Get screen width and density.
	    Resources r = context.getResources();
	    DisplayMetrics m = r.getDisplayMetrics();
	    int width = m.widthPixels;
	    // Density also scales the heights below: on a 2400 px tall screen at density 3.0 the panel
	    // is 960 px, the category row 150 px, the ViewPager 810 px and the dot area 795 px.
	    float density = m.density;
	    
		// Column count is how many 70 dp cells fit across the screen, truncated: 1080 px wide at
		// density 3.0 gives 1080 / 210 = 5.14, so 5 columns.
		spanCount = (int)(width / (70.0f * density));

	    // Calc RelativeLayout height 
	    rllp_height = (int)(m.heightPixels * 0.40f);
	    
	    // Calc CategoryRecyclerView height 
	    crlp_height = (int)(50.0f * density);

	    // Calc ViewPager height 
	    vplp_height = rllp_height - crlp_height;

	    // Resize Dot View Height.
		irlp_height = (int)(vplp_height  - (5.0f * density));
		
	}
	
	/**
	 * The order of steps matters. History is built last because it searches the categories already
	 * in the list. It is then inserted at index 0, so the final order is history, custom, color,
	 * then PNG categories. getCurrentItemInfo relies on this order and skips index 0.
	 */
	@Override
	protected ArrayList<CollageCategoryItemInfo> createCollageCategoryItemInfoList(Context context, CollagePrint collagePrint, CollageHistoryData historyData) {		
		ArrayList<CollageCategoryItemInfo> collageCategoryItemInfoList = new ArrayList<>();

		// Both folder paths end with a separator, so a category id or file name can be appended
		// directly.
		String pngFolder = CollagePrint.getPresetContentsFolder(context)
				+ File.separator + "backgrounds" + File.separator;
		String pngDlFolder = CollagePrint.getDownloadContentsFolder(context)
				+ File.separator + "backgrounds" + File.separator;
		String customFolder = CollagePrint.getCustomBackgroundFolder(context);
		String layoutFunctionId = collagePrint.getLayoutFunctionId();

		// Collage modes 7 and 11 use the photo book background data
		ElementsBackgroundData backgroundData =
				((collagePrint.getCollageMode() == 7)
						|| (collagePrint.getCollageMode() == 11))
						? collagePrint.getElementsBackgroundDataForPhotoBook(mBackgroundtype) : collagePrint.getElementsBackgroundData(mBackgroundtype);
		
		// Custom Background Option
		CollageCategoryItemInfo collageCategoryItemInfo = new CollageCategoryItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, ContentItem.CATEGORY_TYPE.CATEGORY_CUSTOM);
		collageCategoryItemInfo.setCategoryInfo(-1, R.drawable.custom_background_category, "", "infofiles", customFolder);
		ArrayList<String> customFilePathList = loadCustomBackgroundList(context);
	
		// loadCustomBackgroundList may yield null, and then the custom category is still added but
		// with no items.
		if (customFilePathList != null) {
			for (String filePath : customFilePathList) {
				collageCategoryItemInfo.setItemCustom(filePath);
			}
		}
		collageCategoryItemInfo.setFileFolder(pngDlFolder);
		collageCategoryItemInfo.setCustomFolder(customFolder);
		collageCategoryItemInfo.setAssetFolder("");
		collageCategoryItemInfoList.add(collageCategoryItemInfo);
		
		// Background Color Option
		collageCategoryItemInfo = new CollageCategoryItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, ContentItem.CATEGORY_TYPE.CATEGORY_COLOR);
		collageCategoryItemInfo.setCategoryInfo(-1, R.drawable.background_color_category, null);
		
		// Each configured color becomes one color item, in the order given by the background data.
		ArrayList<LayoutBackgroundData> backgroundColors = backgroundData.getLayoutBackgroundColor();
		for (int i = 0; i < backgroundColors.size(); i++) {
			LayoutBackgroundData layoutBackgroundData = backgroundColors.get(i);
			collageCategoryItemInfo.addItemColor(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, layoutBackgroundData.getColor());
		}
		collageCategoryItemInfo.setFileFolder("");
		collageCategoryItemInfo.setCustomFolder("");
		collageCategoryItemInfo.setAssetFolder("");
		collageCategoryItemInfoList.add(collageCategoryItemInfo);

		// Background PNG Option
		setCategoryItem(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, backgroundData, pngFolder, pngDlFolder, layoutFunctionId, collageCategoryItemInfoList);

		// Background History Option
		collageCategoryItemInfo = new CollageCategoryItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, ContentItem.CATEGORY_TYPE.CATEGORY_HISTORY);
		// A history entry is kept only when getSameBackgroundItemInfo finds a match among the
		// categories built above. Entries with no match are dropped, and a null historyData leaves
		// the history category empty.
		if (historyData != null) {
			for (int i = 0; i < historyData.getItemSize(); i++) {
				CollageItemInfo itemInfo = historyData.getItem(i);
				CollageItemInfo collageItemInfo = getSameBackgroundItemInfo(collageCategoryItemInfoList, itemInfo);
				if (collageItemInfo != null) {
					collageCategoryItemInfo.addItemInfo(collageItemInfo);
				}
			}
		}		
		collageCategoryItemInfo.setCategoryInfo(-1, R.drawable.history_category, "", "infofiles", pngDlFolder);
		collageCategoryItemInfo.setFileFolder(pngDlFolder);
		collageCategoryItemInfo.setCustomFolder(customFolder);
		collageCategoryItemInfo.setAssetFolder("");
		// Inserting at 0 after the search keeps the history category out of its own lookup and
		// places it first.
		collageCategoryItemInfoList.add(0, collageCategoryItemInfo);
		
		// Set the option value from current background data.
		CollageItemInfo collageItemInfo = getCurrentItemInfo(collageCategoryItemInfoList);
		
		// The return value is not needed here, because setItemOption writes into the option object
		// of the matched item.
		setItemOption(collageItemInfo, collagePrint);

		return collageCategoryItemInfoList;
	}

	/**
	 * Looks up the current background in mItemInfoList, the list held by the base class, and
	 * refreshes that item's option from the page before returning it.
	 */
	@Override
	public CollageItemInfo getCurrentItemInfo(CollagePrint collagePrint) {
		CollageItemInfo collageItemInfo = getCurrentItemInfo(mItemInfoList);
		collageItemInfo = setItemOption(collageItemInfo, collagePrint);
		return collageItemInfo;
	}

	/**
	 * Copies layout type, angle, scale and density from the current page's background option into
	 * the item's option. It only does so when the item, the page background data, the item option
	 * and the page option are all non-null. Otherwise the item comes back unchanged, and a null
	 * item comes back as null. The item option is cast to CollageItemBackgroundOption.
	 */
	private CollageItemInfo setItemOption(CollageItemInfo collageItemInfo, CollagePrint collagePrint) {
		// Get background layout, sacle and angle from background data and set to background option data.
		if (collageItemInfo != null) {
			CollageItemBackgroundOption itemBackgrounOption = (CollageItemBackgroundOption)collageItemInfo.getItemOption();
			LayoutBackgroundData backgroundData = collagePrint.getDocumentData().getCurrentPage().getLayoutData().getBackgroundData();
			if ((backgroundData != null) && (itemBackgrounOption != null)) {
				CollageItemBackgroundOption backgroundOption = backgroundData.getBackgroundOption();
				if (backgroundOption != null) {
					ContentItem.LAYOUT_TYPE backgroundLayoutType = backgroundOption.getLayoutType();
					float backgroundScale = backgroundOption.getOptionScale();
					float backgroundAngle = backgroundOption.getOptionAngle();
					// Density is truncated to an int before it is stored, so 1.9 becomes 1.
					int backgroundDensity = (int)backgroundOption.getOptionDensity();

					itemBackgrounOption.setOptionLayout(backgroundLayoutType);
					itemBackgrounOption.setOptionAngle(backgroundAngle);
					itemBackgrounOption.setOptionScale(backgroundScale);
					itemBackgrounOption.setOptionDensity(backgroundDensity);
				}
			}
		}
		
		return collageItemInfo;
	}

	/**
	 * Finds the item that matches the current page's background, expecting that background data to
	 * be present. The matching rule depends on the kind of background: custom, color, or PNG. The
	 * first match ends both loops. When nothing matches, a new item is built from the color or the
	 * file name, so the result is never null.
	 */
	@Override
	protected CollageItemInfo getCurrentItemInfo(ArrayList<CollageCategoryItemInfo> collageCategoryItemInfoList) {
		CollageItemInfo collageItemInfo = null;

		CollagePrint collagePrint = mCollagePrint;
		LayoutBackgroundData backgroundData = collagePrint.getDocumentData().getCurrentPage().getLayoutData().getBackgroundData();
		String currentBackgroundFileName = backgroundData.getBackgroundName();
		int currentBackgroundColor = backgroundData.getColor();
		
		// Category 0 is the history, so the search starts at 1
		for (int catIdx = 1; catIdx < collageCategoryItemInfoList.size(); catIdx++) {
			CollageCategoryItemInfo collageCategoryItemInfo = collageCategoryItemInfoList.get(catIdx);
			ArrayList<CollageItemInfo> infoArrayList = collageCategoryItemInfo.getItemInfoList();
			
			for (int itemIdx = 0; itemIdx < infoArrayList.size(); itemIdx++) {
				CollageItemInfo itemInfo = infoArrayList.get(itemIdx);
				String itemFileName = itemInfo.getItemName();
				int itemColor = itemInfo.getColor();
				if (backgroundData.isCustom()) {
					// Custom PNG
					if (itemInfo.isCustomBackground() && currentBackgroundFileName.equalsIgnoreCase(itemFileName)) {
						collageItemInfo = itemInfo;
						break;
					}
				} else if (backgroundData.isColor()) {
					// Color
					if (itemInfo.isColor() && (itemColor == currentBackgroundColor)) {
						collageItemInfo = itemInfo;
						break;
					}
				} else {
					// PNG
					if ((!itemInfo.isCustomBackground()) && (!itemInfo.isColor()) && (itemFileName.length() >= 9) && (currentBackgroundFileName.length() >= 9)){
						if (currentBackgroundFileName.contains(itemFileName.substring(4, 9))) {
							collageItemInfo = itemInfo;
							break;
						}
					}
				}
			}
			
			// The inner break only leaves the item loop, so this one stops the category scan as
			// well.
			if (collageItemInfo != null) {
				break;
			}
		}
		
		if (collageItemInfo == null) {
			if (backgroundData.isColor()) {
				collageItemInfo = new CollageItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, backgroundData.getColor());
			} else {
				collageItemInfo = new CollageItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, "", backgroundData.getBackgroundName());				
			}
		}
		
		return collageItemInfo;
	}	

	/**
	 * Reads the background history from the same file that saveHistory writes.
	 */
	@Override
	protected CollageHistoryData loadHistory(Context context) {
		String historyFile = CollagePrint.getHistoryFolder(context) + File.separator + "history_background_collage.json";

		CollageJsonHistoryData collageJsonHistoryData = new CollageJsonHistoryData();
		CollageHistoryData historyData = collageJsonHistoryData.loadHistoryData(historyFile, CollageHistoryData.HISTORY_TYPE.HISTORY_BACKGROUND);

		return historyData;
	}
	
	@Override
	public void saveHistory(Context context) {
		String historyFile = CollagePrint.getHistoryFolder(context) + File.separator + "history_background_collage.json";

		// The ViewPager's current page is stored in mHistoryData before writing, so the saved
		// history carries the page index along with the items.
		ViewPager viewPager = (ViewPager) mViewGroup.findViewById(R.id.select_category_item_viewpager);
		int viewPagerIndex = viewPager.getCurrentItem();
		mHistoryData.setCurrentPage(viewPagerIndex);
		CollageJsonHistoryData collageJsonHistoryData = new CollageJsonHistoryData();
		collageJsonHistoryData.saveHistoryData(historyFile, mHistoryData);
	}
}

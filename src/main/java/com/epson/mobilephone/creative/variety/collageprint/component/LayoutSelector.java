/*
 * Builds the category list behind the layout (template) picker and supplies the settings the
 * inherited view set-up asks for: span width, view heights, item layout, history message and
 * select mode. Categories come from the layout elements data. Preset categories are kept whenever
 * their function matches. Download categories are kept only when their id is one of two fixed ids
 * and they hold at least one item. Items are filtered by the current paper size. The three nested
 * subclasses differ in which JSON history file they read and write, and PhotoBookLayoutSelector
 * also drops download categories and the paper-size filter.
 */
package com.epson.mobilephone.creative.variety.collageprint.component;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectCategoryItemViewPagerAdapter;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutContentsData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;

import java.io.File;
import java.util.ArrayList;

public class LayoutSelector extends CategoryItemSelector {
    /**
     * Select mode given to the constructor and passed to the pager adapter by setSelectMode.
     */
    private SelectItemRecyclerViewAdapter.SELECT_MODE mSelectMode;

	public LayoutSelector(Context context , ViewGroup selector_view, CollagePrint collageprint,
                          SelectItemRecyclerViewAdapter.SELECT_MODE select_mode, SelectItemRecyclerViewAdapter.OnNotifyClickItemListener onNotifyClickItemListener){
        mSelectMode = select_mode;
		mContentsAction = 0;
		initCreateViewInit(context, selector_view, collageprint, onNotifyClickItemListener, null, true);
	}

    @Override
    protected void calcViewParams(Context context){
        int display_width = 0;
        float display_density = 0.0f;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        display_width = dm.widthPixels;
        display_density = dm.density;

        //RecyclerViewのスパン数取得
        float column_dp = 90.0f;
        // Columns are 90 dp wide, matching getItemDp: a 1080-pixel screen at density 3.0 gives
        // 1080 / 270 = 4 spans.
        spanCount = (int)(display_width / (display_density * column_dp));

        //ViewPagerのサイズ定義
        irlp_height = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The pager and container fill their parent; only the category strip has a fixed height,
        // 50 dp (150 px at density 3.0).
        vplp_height = RelativeLayout.LayoutParams.MATCH_PARENT;
        crlp_height = (int)(display_density * 50.0f);
        rllp_height = RelativeLayout.LayoutParams.MATCH_PARENT;

    }

    @Override
    protected ArrayList<CollageCategoryItemInfo> getCollageCategoryItemInfoList(Context context, CollagePrint collageprint, CollageHistoryData historyData) {
        String strContentsFolder = CollagePrint.getContentsFolder(context) + File.separator + "templates" + File.separator;
        String strPresetFolder = CollagePrint.getPresetContentsFolder(context) + File.separator + "templates" + File.separator;
        String strDownloadFolder = CollagePrint.getDownloadContentsFolder(context) + File.separator + "templates" + File.separator;
        String strFunctionId = collageprint.getLayoutFunctionId();

        ArrayList<CollageCategoryItemInfo> itemInfoList = new ArrayList<CollageCategoryItemInfo>();

        ElementsLayoutData elementsLayoutData = collageprint.getElementsLayoutData();

		// Unlike the background picker, no history or custom category is added, so the list holds
		// only what setCategoryItem appends and is empty when the elements data has no matching
		// categories.
		setCategoryItem(ContentItem.ITEM_TYPE.ITEM_LAYOUT, elementsLayoutData, strPresetFolder, strDownloadFolder, strFunctionId, itemInfoList);

        return itemInfoList;
    }

	@Override
	protected void setCategoryItem(ContentItem.ITEM_TYPE itemtype, ElementsData elementsData, String strPresetFolder,
                                   String strDownloadFolder, String strFunctionId, ArrayList<CollageCategoryItemInfo> collagecategoryiteminfolist){
        //プリセットを追加
        LayoutContentsData pcd = elementsData.getPresetContentsData();
        // Preset categories are appended directly, even if paper-size filtering left them with no
        // items.
        if (pcd != null) {
			setItem(itemtype, pcd, strPresetFolder, strFunctionId, true, collagecategoryiteminfolist);
        }

        //ダウンロードコンテンツの項目を追加
        LayoutContentsData dcd = elementsData.getDownloadContentsData();
        if (dcd != null) {
            //一度リストに読み込んで、アイテムを持つカテゴリのみ追加
			ArrayList<CollageCategoryItemInfo> dcil = new ArrayList<CollageCategoryItemInfo>();
			// Download categories go into a scratch list first so empty ones can be dropped before
			// they reach the result.
			setItem(itemtype, dcd, strDownloadFolder, strFunctionId, false, dcil);
			for (CollageCategoryItemInfo cciinfo : dcil) {
				// For example, a download category whose objects all fail the paper-size check has
				// zero items and is not added.
				if (cciinfo.getItemInfoList().size() > 0) collagecategoryiteminfolist.add(cciinfo);
			}
        }
    }


    @Override
	protected void setItem(ContentItem.ITEM_TYPE itemtype, LayoutContentsData contentsData, String strLayoutfolder, String strFunction, boolean isPreset, ArrayList<CollageCategoryItemInfo> collagecategoryiteminfolist){
        String strThumbnail;
        String strId;
        String strFunction_catecory;
        boolean bNewContents;

        LayoutContentsData.Category category;
        LayoutContentsData.Category.Object object;

        //プリントサイズを取得
        int pap_kind = mCollagePrint.getCurrentPaperSize();
        //プリントサイズ文字列を取得
        String strPaperSizeId = CollagePaperInfo.getPaperSizeIdString(pap_kind);

        // Iterates every category of the contents data; categories whose function does not match
        // strFunction are skipped before anything is built.
        for (int category_count = 0; category_count < contentsData.getCategorySize(); category_count++) {
            category = contentsData.getCategory(category_count);
            category.setItemType(itemtype);
            strThumbnail = category.getThumbnail();
            strId = category.getId();
            strFunction_catecory = category.getFunction();
            bNewContents = category.isNewContents();

            //functionが一致しないカテゴリは除外
            if (!checkFunction(strFunction_catecory, strFunction)) continue;

            //カテゴリ情報を格納
            CollageCategoryItemInfo collagecateoryiteminfo = new CollageCategoryItemInfo(itemtype, ContentItem.CATEGORY_TYPE.CATEGORY_ITEM);
            // The category id is the 1-based position in the contents data, counted before the
            // function filter, so skipped categories leave gaps: if category 0 is skipped, the
            // first added category has id 2.
            collagecateoryiteminfo.setCategoryInfo(category_count+1, strId, "infofiles", strThumbnail, strLayoutfolder);

			//カテゴリごとのアイテムを格納
			int object_size = category.getObjectSize();
			for(int item_count = 0; item_count<object_size; item_count++)
			{
				object = category.getObject(item_count);
				// Objects not offered for the current paper size are left out of the category.
				if (!object.isPaperSizeID(strPaperSizeId)) {
					continue;
				}
				String strObjectThumbnail = object.getThumbnail();

				// Each item is registered under the category id string, with the object's
				// thumbnail as its name.
				collagecateoryiteminfo.addItemName(itemtype, strId, strObjectThumbnail, object.isNewContents(), false, false);
			}
			collagecateoryiteminfo.setFileFolder(strLayoutfolder);
			collagecateoryiteminfo.setAssetFolder("");
			// Marks where the category came from; the same flag also decides below whether the
			// category is kept.
			if(isPreset){
                collagecateoryiteminfo.setCategoryKindPreset();
            }
            else
            {
                collagecateoryiteminfo.setCategoryKindDownload();
            }
            collagecateoryiteminfo.setNewContents(bNewContents);

            //コラージュについては選択可能カテゴリに限定
            if (isPreset) {
                // Preset categories are always kept once they pass the function check.
                collagecategoryiteminfolist.add(collagecateoryiteminfo);
            } else {
                // Download categories are kept only for these two ids; setCategoryItem then also
                // drops any of them that ended up empty.
                if(strId.equals("LA_AL") || strId.equals("DL_DN")) {
                    collagecategoryiteminfolist.add(collagecateoryiteminfo);
                }
            }
		}
    }

	@Override
	protected void setMessageId(SelectCategoryItemViewPagerAdapter selectcategoryitemviewpageradapter){
		// Text shown by the pager adapter for the history view of this picker.
		selectcategoryitemviewpageradapter.setHistoryMessage(R.string.select_layout_histry);
	}

    @Override
    protected void setSelectMode(SelectCategoryItemViewPagerAdapter selectcategoryitemviewpageradapter) {
        // Passes on the mode stored by the constructor.
        selectcategoryitemviewpageradapter.setSelectMode(mSelectMode);
    }

	@Override
	protected float getItemDp(){
        // Matches the 90 dp column width used in calcViewParams.
        return 90.0f;
    }

	@Override
	protected int getItemResourceId(){
		return R.layout.collageprint_select_item;
	}


	/**
	 * Layout picker for collage documents, with its own history file.
	 */
	public static class CollageLayoutSelector extends LayoutSelector{

		public CollageLayoutSelector(Context context, ViewGroup selector_view, CollagePrint collageprint, SelectItemRecyclerViewAdapter.SELECT_MODE select_mode, SelectItemRecyclerViewAdapter.OnNotifyClickItemListener onNotifyClickItemListener){
			super(context, selector_view, collageprint, select_mode, onNotifyClickItemListener);
		}

		@Override
		protected CollageHistoryData loadHistory(Context context) {
			String strHistoryFileName;
			String strHistoryFolder = CollagePrint.getHistoryFolder(context);

			// Same file as saveHistory below; PhotoBookLayoutSelector also uses this file and
			// history type.
			strHistoryFileName = strHistoryFolder + File.separator + "history_layout_collage.json";

			//Json形式の履歴読み込み
			return new CollageJsonHistoryData().loadHistoryData(strHistoryFileName, CollageHistoryData.HISTORY_TYPE.HISTORY_LAYOUT_COLLAGE);

		}

		@Override
		public void saveHistory(Context context){
			String strHistoryFileName;
			String strHistoryFolder;

            int current_page;
			strHistoryFolder = CollagePrint.getHistoryFolder(context);
			strHistoryFileName = strHistoryFolder + File.separator + "history_layout_collage.json";

			ViewPager vp = (ViewPager) mViewGroup.findViewById(R.id.select_category_item_viewpager);

			// Saves the page currently shown in the pager; there is no lookup of the document's
			// current layout.
			current_page = vp.getCurrentItem();
			// Without a loaded history a fresh record is created, so the first save still writes a
			// file.
			if(mHistoryData == null){
				mHistoryData = new CollageHistoryData(CollageHistoryData.HISTORY_TYPE.HISTORY_LAYOUT_COLLAGE);
			}
			mHistoryData.setCurrentPage(current_page);

			CollageJsonHistoryData collageHistoryData = new CollageJsonHistoryData();
			collageHistoryData.saveHistoryData(strHistoryFileName, mHistoryData);
		}

	}

	/**
	 * Layout picker for disc labels; it differs from the collage picker only in its history file
	 * and type.
	 */
	public static class DiscLabelLayoutSelector extends LayoutSelector{

		public DiscLabelLayoutSelector(Context context, ViewGroup selector_view, CollagePrint collageprint, SelectItemRecyclerViewAdapter.SELECT_MODE select_mode, SelectItemRecyclerViewAdapter.OnNotifyClickItemListener onNotifyClickItemListener) {
			super(context, selector_view, collageprint, select_mode, onNotifyClickItemListener);
		}

		@Override
		protected CollageHistoryData loadHistory(Context context) {
			String strHistoryFileName;
			String strHistoryFolder = CollagePrint.getHistoryFolder(context);

			// Same file name as saveHistory below uses.
			strHistoryFileName = strHistoryFolder + File.separator + "history_layout_disclabel.json";

			//Json形式の履歴読み込み
			return new CollageJsonHistoryData().loadHistoryData(strHistoryFileName, CollageHistoryData.HISTORY_TYPE.HISTORY_LAYOUT_DISCLABEL);
		}

		@Override
		public void saveHistory(Context context){
			String strHistoryFileName;
			String strHistoryFolder;

			int current_page;

			strHistoryFolder = CollagePrint.getHistoryFolder(context);
			strHistoryFileName = strHistoryFolder + File.separator + "history_layout_disclabel.json";

			ViewPager vp = (ViewPager) mViewGroup.findViewById(R.id.select_category_item_viewpager);
			current_page = vp.getCurrentItem();
			if(mHistoryData == null){
				mHistoryData = new CollageHistoryData(CollageHistoryData.HISTORY_TYPE.HISTORY_LAYOUT_DISCLABEL);
			}
			mHistoryData.setCurrentPage(current_page);
			CollageJsonHistoryData collageHistoryData = new CollageJsonHistoryData();
			collageHistoryData.saveHistoryData(strHistoryFileName, mHistoryData);
		}
	}

	/**
	 * Photo-book layout picker: only preset categories, no paper-size filter, and the same history
	 * file as the collage picker.
	 */
	public static class PhotoBookLayoutSelector extends LayoutSelector{

		public PhotoBookLayoutSelector(Context context, ViewGroup selector_view, CollagePrint collageprint, SelectItemRecyclerViewAdapter.SELECT_MODE select_mode, SelectItemRecyclerViewAdapter.OnNotifyClickItemListener onNotifyClickItemListener) {
			super(context, selector_view, collageprint, select_mode, onNotifyClickItemListener);
		}

        /**
         * Builds the same list as the parent version; the differences come from the overridden
         * setCategoryItem and setItem.
         */
        @Override
        protected ArrayList<CollageCategoryItemInfo> getCollageCategoryItemInfoList(Context context, CollagePrint collageprint, CollageHistoryData historyData) {
            String strContentsFolder = CollagePrint.getContentsFolder(context) + File.separator + "templates" + File.separator;
            String strPresetFolder = CollagePrint.getPresetContentsFolder(context) + File.separator + "templates" + File.separator;
            String strDownloadFolder = CollagePrint.getDownloadContentsFolder(context) + File.separator + "templates" + File.separator;
            String strFunctionId = collageprint.getLayoutFunctionId();

            ArrayList<CollageCategoryItemInfo> itemInfoList = new ArrayList<CollageCategoryItemInfo>();

            ElementsLayoutData elementsLayoutData = collageprint.getElementsLayoutData();

			setCategoryItem(ContentItem.ITEM_TYPE.ITEM_LAYOUT, elementsLayoutData, strPresetFolder, strDownloadFolder, strFunctionId, itemInfoList);

            return itemInfoList;
        }

		/**
		 * Only preset content is read, so download categories never appear in the photo-book
		 * picker.
		 */
		@Override
		protected void setCategoryItem(ContentItem.ITEM_TYPE itemtype, ElementsData elementsData, String strPresetFolder, String strDownloadFolder, String strFunctionId, ArrayList<CollageCategoryItemInfo> collagecategoryiteminfolist){
            //プリセットを追加
            LayoutContentsData pcd = elementsData.getPresetContentsData();
            if (pcd != null) {
				setItem(itemtype, pcd, strPresetFolder, strFunctionId, true, collagecategoryiteminfolist);
            }
        }

		/**
		 * Same as the parent setItem except that objects are not filtered by paper size, so every
		 * object of a matching category is added.
		 */
		@Override
		protected void setItem(ContentItem.ITEM_TYPE itemtype, LayoutContentsData contentsData, String strLayoutfolder, String strFunction, boolean isPreset, ArrayList<CollageCategoryItemInfo> collagecategoryiteminfolist){
            String strThumbnail;
            String strId;
            String strFunction_catecory;
            boolean bNewContents;

            LayoutContentsData.Category category;
            LayoutContentsData.Category.Object object;

			for (int category_count = 0; category_count < contentsData.getCategorySize(); category_count++) {
                category = contentsData.getCategory(category_count);
				category.setItemType(itemtype);
                strThumbnail = category.getThumbnail();
                strId = category.getId();
                strFunction_catecory = category.getFunction();
                bNewContents = category.isNewContents();

                // Categories whose function does not match are skipped, as in the parent.
                if (!checkFunction(strFunction_catecory, strFunction)) continue;

                //カテゴリ情報を格納
				CollageCategoryItemInfo collagecateoryiteminfo = new CollageCategoryItemInfo(itemtype, ContentItem.CATEGORY_TYPE.CATEGORY_ITEM);
                // The 1-based id counts categories before the function filter, so ids can have
                // gaps.
                collagecateoryiteminfo.setCategoryInfo(category_count+1, strId, "infofiles", strThumbnail, strLayoutfolder);

                //カテゴリごとのアイテムを格納
                int object_size = category.getObjectSize();

                for(int item_count = 0; item_count<object_size; item_count++)
                {
                    object = category.getObject(item_count);
					String strObjectThumbnail = object.getThumbnail();

					collagecateoryiteminfo.addItemName(itemtype, strId, strObjectThumbnail, object.isNewContents(), false, false);
                }
				collagecateoryiteminfo.setFileFolder(strLayoutfolder);
				collagecateoryiteminfo.setAssetFolder("");

                if(isPreset){
                    collagecateoryiteminfo.setCategoryKindPreset();
                } else {
                    collagecateoryiteminfo.setCategoryKindDownload();
                }
                collagecateoryiteminfo.setNewContents(bNewContents);

                //コラージュについては選択可能カテゴリに限定
                if (isPreset) {
                    // Reached from this class's setCategoryItem, isPreset is always true, so every
                    // category passing the function check is added, even one with no objects.
                    collagecategoryiteminfolist.add(collagecateoryiteminfo);
                } else {
                    if (strId.equals("LA_AL") || strId.equals("DL_DN")) {
                        collagecategoryiteminfolist.add(collagecateoryiteminfo);
                    }
                }
            }
        }

		@Override
		protected CollageHistoryData loadHistory(Context context) {
			String strHistoryFileName;

			String strHistoryFolder = CollagePrint.getHistoryFolder(context);

			// Shares both file name and history type with CollageLayoutSelector, so a page saved
			// by either picker is restored by the other.
			strHistoryFileName = strHistoryFolder + File.separator + "history_layout_collage.json";

			return new CollageJsonHistoryData().loadHistoryData(strHistoryFileName, CollageHistoryData.HISTORY_TYPE.HISTORY_LAYOUT_COLLAGE);
		}

		@Override
		public void saveHistory(Context context){
			String strHistoryFileName;

			String strHistoryFolder = CollagePrint.getHistoryFolder(context);

			strHistoryFileName = strHistoryFolder + File.separator + "history_layout_collage.json";
			int current_page;
			ViewPager vp = (ViewPager) mViewGroup.findViewById(R.id.select_category_item_viewpager);

			// As in the collage picker, the saved value is the page currently shown in the pager.
			current_page = vp.getCurrentItem();
            if(mHistoryData == null) {
                mHistoryData = new CollageHistoryData(CollageHistoryData.HISTORY_TYPE.HISTORY_LAYOUT_COLLAGE);
            }
            mHistoryData.setCurrentPage(current_page);

			// save
			CollageJsonHistoryData collageHistoryData = new CollageJsonHistoryData();
			collageHistoryData.saveHistoryData(strHistoryFileName, mHistoryData);
		}
	}
}

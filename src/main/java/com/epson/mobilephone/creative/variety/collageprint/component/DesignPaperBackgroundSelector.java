/*
 * Builds the design-paper background picker: a ViewPager of category pages above a one-row
 * horizontal strip of category tabs, both fed from the same list of CollageCategoryItemInfo. The
 * constructor stores the background type and requested page, then initCreateViewInit loads the
 * JSON history, builds the category list, sizes the views and wires both adapters. The category
 * list holds history first, custom second, then preset and download categories. The starting page
 * is either the page passed in or the category holding the document's current background, found by
 * getCurrentBackgroundCategoryIndex. saveHistory later writes that same choice back to the history
 * file.
 */
package com.epson.mobilephone.creative.variety.collageprint.component;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectCategoryItemViewPagerAdapter;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectCategoryRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageExclusiveControl;

import java.io.File;
import java.util.ArrayList;

public class DesignPaperBackgroundSelector extends BackgroundSelector {

    String LOGTAG = DesignPaperBackgroundSelector.class.getSimpleName();

	/**
	 * Page requested by the caller; a negative value makes initCreateViewInit look up the category
	 * of the current background instead.
	 */
	private int mCurrentpage;

	public DesignPaperBackgroundSelector(Context context , ViewGroup selector_view, CollagePrint collageprint, int backgroundtype, int currentpage,
                                         SelectItemRecyclerViewAdapter.OnNotifyClickItemListener onNotifyClickItemListener,
                                         SelectItemRecyclerViewAdapter.OnNotifyClickIconListener onNotifyClickIconListener)
	{
		mBackgroundtype = backgroundtype;
		mCurrentpage = currentpage;
		// Zero is passed unchanged to the pager adapter as its last constructor argument.
		mContentsAction = 0;
		// All set-up runs from the constructor, so both fields above must be assigned first:
		// initCreateViewInit reads mCurrentpage, and createCollageCategoryItemInfoList reads
		// mBackgroundtype.
		initCreateViewInit(context	,	selector_view	,	collageprint, onNotifyClickItemListener, onNotifyClickIconListener);
	}

    protected void initCreateViewInit(Context context, ViewGroup selector_view, CollagePrint collageprint,
                                      SelectItemRecyclerViewAdapter.OnNotifyClickItemListener onNotifyClickItemListener,
                                      SelectItemRecyclerViewAdapter.OnNotifyClickIconListener onNotifyClickIconListener){
        mContext = context;
        mViewGroup = selector_view;
        mCollagePrint = collageprint;
        // One exclusive-control object is shared by the pager adapter and the category strip
        // adapter.
        mCollageExclusiveControl = new CollageExclusiveControl();

        int backgroundColor = getBackgroundColor();

        // History is loaded before the category list because its items fill the first (history)
        // category.
        mHistoryData = loadHistory(context);
        mItemInfoList = getCollageCategoryItemInfoList(context, collageprint, mHistoryData);
        // With no categories the method returns before any view is found or adapter set, so the
        // pager and strip stay empty and the layout listener is never registered.
        if (((mItemInfoList == null) || (mItemInfoList.isEmpty()))) {
            return;
        }

        // Must run before the adapter is built, since spanCount and irlp_height are passed into
        // it.
        calcViewParams(context);

        ViewPager vp;
        int current_index = mCurrentpage;
        // A negative requested page means "follow the document": the index of the category holding
        // the current background, or -1 when nothing matches.
        if (current_index < 0) current_index = getCurrentBackgroundCategoryIndex();
        int itemResourceId = getItemResourceId();
        boolean useShadow = getUseShadow();
        float f_dp = getItemDp();

        CollageDocumentData collagedocumentdata = collageprint.getDocumentData();
        SelectCategoryItemViewPagerAdapter vpAdapter = new SelectCategoryItemViewPagerAdapter(context, itemResourceId, mItemInfoList, spanCount,
                irlp_height, current_index, collagedocumentdata, backgroundColor, mCollageExclusiveControl,
                EpApp.getCollageCache(), useShadow, mHistoryData, f_dp, onNotifyClickItemListener, onNotifyClickIconListener, mContentsAction);
        setMessageId(vpAdapter);
        setSelectMode(vpAdapter);

        vp = (ViewPager) mViewGroup.findViewById(R.id.select_category_item_viewpager);
        vp.setAdapter(vpAdapter);
        vp.addOnPageChangeListener(getPageChangeListener());

        vp.setCurrentItem(current_index, true);

        RecyclerView rv;
        SelectCategoryRecyclerViewAdapter rvAdapter = new SelectCategoryRecyclerViewAdapter(context, mItemInfoList, current_index, mCollageExclusiveControl, EpApp.getCollageCache(), getCategoryItemNotifyListener());

        rv = (RecyclerView) mViewGroup.findViewById(R.id.select_category_item_category_recyclerview);

        // A one-span grid laid out horizontally gives a single scrolling row of category tabs.
        rv.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));
        rv.setAdapter(rvAdapter);

        LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
            @Override
            protected int getHorizontalSnapPreference() {
                // Snapping to the end aligns the target tab with the right edge of the strip when
                // it has to scroll into view.
                return SNAP_TO_END;
            }
        };
        // Skipped for -1, which is not an adapter position.
        if (current_index >= 0) {
            scroller.setTargetPosition(current_index);
            rv.getLayoutManager().startSmoothScroll(scroller);
        }

        RelativeLayout rl;
        rl = (RelativeLayout) mViewGroup.findViewById(R.id.component_category_item_layout_container);

        adjustViewParams(rl, vp, rv);

        // The chosen index is kept in the view's tag so the layout callback below, which fires
        // later, reads the same value.
        mViewGroup.setTag(current_index);

        //LayoutInflaterとgetSizeが非同期のため、少し待つ処理
        mViewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout(){
                //色々なViewの計算をここでやろう
                mViewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The listener has just removed itself, so this page change and initView run only
                // once, after the first layout pass.
                int page = (int)mViewGroup.getTag();

                // -1 (no category matched) leaves the pager on its first page.
                changePage(Math.max(page, 0));

                initView(mViewGroup);
            }
        });

    }

	@Override
	protected void calcViewParams(Context context){
        int display_width = 0;
        float display_density = 0.0f;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        display_width = dm.widthPixels;
        display_density = dm.density;

        //RecyclerViewのスパン数取得
        float column_dp = 70.0f;
        // Columns are 70 dp wide: a 1080-pixel screen at density 3.0 gives 1080 / 210 = 5.14,
        // truncated to 5 spans.
        spanCount = (int)(display_width / (display_density * column_dp));

        //ViewPagerのサイズ定義
        irlp_height = (int)(display_density * column_dp * 1.8f + display_density * 5.0f * 2.0f);
        // At density 3.0 the item row is 70 × 1.8 × 3 + 5 × 2 × 3 = 408 px, the pager 408 + 15 =
        // 423, the strip 150 and the container 423 + 150 = 573.
        vplp_height = (int) (irlp_height + display_density * 5.0f);
        crlp_height = (int)(display_density * 50.0f);
        rllp_height = vplp_height + crlp_height;

    }

    @Override
    protected void adjustViewParams(RelativeLayout relativeLayout, ViewPager viewPager, RecyclerView recyclerView){
        // Heights are written into each view's existing LayoutParams without calling
        // setLayoutParams; initCreateViewInit does this before its global-layout callback fires.
        ViewGroup.LayoutParams rlp_layout = relativeLayout.getLayoutParams();
        rlp_layout.height = rllp_height;

        ViewGroup.LayoutParams vplp_vp = viewPager.getLayoutParams();
        vplp_vp.height = vplp_height;

        ViewGroup.LayoutParams rlp_category = recyclerView.getLayoutParams();
        rlp_category.height = crlp_height;

    }

	@Override
	protected ArrayList<CollageCategoryItemInfo> createCollageCategoryItemInfoList(Context context, CollagePrint collageprint, CollageHistoryData historyData) {
		// Order matters: history is always index 0 and custom index 1, which
		// getCurrentBackgroundCategoryIndex relies on when it starts its search at 1.
		ArrayList<CollageCategoryItemInfo> itemInfoList = new ArrayList<CollageCategoryItemInfo>();

		mCollagePrint = collageprint;

        String strPresetFolder = CollagePrint.getPresetContentsFolder(context) + File.separator + "backgrounds" + File.separator;
        String strDownloadFolder = CollagePrint.getDownloadContentsFolder(context) + File.separator + "backgrounds" + File.separator;
        String strCustomFolder = CollagePrint.getCustomBackgroundFolder(context);

		String strFunctionId = collageprint.getLayoutFunctionId();

		ElementsBackgroundData elementsBackgroundData = collageprint.getElementsBackgroundData(mBackgroundtype);

		//履歴
		CollageCategoryItemInfo historyInfo = new CollageCategoryItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, ContentItem.CATEGORY_TYPE.CATEGORY_HISTORY);
		// A null history still yields a history category, just an empty one.
		if(historyData != null) {
			for (int i = 0; i < historyData.getItemSize(); i++) {
				historyInfo.addItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, historyData.getItem(i));
			}
		}
        // History and custom categories use -1 as their category id, since they do not come from a
        // position in the contents data.
        historyInfo.setCategoryInfo(-1, R.drawable.history_category, "", "infofiles", strDownloadFolder);
		historyInfo.setFileFolder(strDownloadFolder);
		historyInfo.setCustomFolder(strCustomFolder);
		historyInfo.setAssetFolder("");
		itemInfoList.add(historyInfo);

		//カスタム
		CollageCategoryItemInfo customInfo = new CollageCategoryItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, ContentItem.CATEGORY_TYPE.CATEGORY_CUSTOM);
        customInfo.setCategoryInfo(-1, R.drawable.custom_background_category, "",  "infofiles", strCustomFolder);
		// Every name in the custom background list becomes a custom item, whatever its origin.
		ArrayList<String> customBackgrounList = loadCustomBackgroundList(context);
		if(customBackgrounList != null) {
			for (String item : customBackgrounList) {
				//すべてカスタム扱い
	            customInfo.setItemCustom(item);
			}
		}
		customInfo.setFileFolder(strDownloadFolder);
		customInfo.setCustomFolder(strCustomFolder);
		customInfo.setAssetFolder("");
		itemInfoList.add(customInfo);

		// Preset and download categories from the background elements data are appended after the
		// two fixed categories.
		setCategoryItem(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, elementsBackgroundData, strPresetFolder, strDownloadFolder, strFunctionId, itemInfoList);

        return itemInfoList;
    }

	@Override
	protected CollageHistoryData loadHistory(Context context) {
		String strHistoryFileName;
		String strHistoryFolder = CollagePrint.getHistoryFolder(context);

		// Same file name as saveHistory uses, so a saved page is read back here on the next
		// opening.
		strHistoryFileName = strHistoryFolder + File.separator + "history_background_designPaper.json";

		return new CollageJsonHistoryData().loadHistoryData(strHistoryFileName, CollageHistoryData.HISTORY_TYPE.HISTORY_DESIGNPAPER);
	}

	@Override
	public void saveHistory(Context context){
		String strHistoryFileName;
		String strHistoryFolder;

		int current_category_item_id;
		// The saved page prefers the category holding the current background; only when none
		// matches (-1) does it fall back to the page the pager is showing.
		current_category_item_id = getCurrentBackgroundCategoryIndex();
        strHistoryFolder = CollagePrint.getHistoryFolder(context);
		strHistoryFileName = strHistoryFolder + File.separator + "history_background_designPaper.json";

		ViewPager vp = (ViewPager) mViewGroup.findViewById(R.id.select_category_item_viewpager);
		int current_item_id = vp.getCurrentItem();
		int current_page = -1;
		if (current_category_item_id < 0) {
			current_page = current_item_id;
		}
		else {
			current_page = current_category_item_id;
		}
		// Writes into the record loaded by loadHistory in initCreateViewInit.
		mHistoryData.setCurrentPage(current_page);
        CollageJsonHistoryData collageHistoryData = new CollageJsonHistoryData();
		collageHistoryData.saveHistoryData(strHistoryFileName, mHistoryData);
	}

    @Override
    protected int getCurrentBackgroundCategoryIndex(){
		// Stays -1 when the list is null or no item matches.
		int current_category_item_id = -1;
		boolean item_equal_flag = false;

		String strTargetPresentBackgroundName;
        String strBackgroundName;

		LayoutBackgroundData currentBackground;
		LayoutBackgroundData currentTargetBackground;

		currentBackground = mCollagePrint.getDocumentData().getCurrentPage().getLayoutData().getBackgroundData();
		strTargetPresentBackgroundName = "";

		if (mItemInfoList != null)
		{
			// Starts at 1 to skip the history category at index 0, so a history entry never wins
			// over the category that really holds the background.
			for (int i = 1; i < mItemInfoList.size(); i++) {
				CollageCategoryItemInfo buf = mItemInfoList.get(i);
				ArrayList<CollageItemInfo> buf_item = buf.getItemInfoList();
				for (int j = 0; j < buf_item.size(); j++) {
					CollageItemInfo item = buf_item.get(j);
					strBackgroundName = item.getItemName();
					currentTargetBackground = currentBackground;

					// A custom current background matches only custom items, by name ignoring
					// case.
					if (currentTargetBackground.isCustom()) {
						strTargetPresentBackgroundName = currentTargetBackground.getBackgroundName(); //デザインペーパーのCustom背景の場合
						if (item.isCustomBackground() && strTargetPresentBackgroundName.equalsIgnoreCase(strBackgroundName)) {
							current_category_item_id = i;
							item_equal_flag = true;
							break;
						}
					} else if (currentTargetBackground.isColor()) {
                        //色のものは除外
					} else if(item.isCustomBackground()) {//デザインテンプレートを作成する端末とpdfをダウンロードして取り込む端末にCustom背景があり、デザインペーパー併用のプリセット背景の場合
					} else if (item.isColor()) {
                        //色のものは除外
                    } else {
                        // Preset match: characters 4 to 8 of the item name must appear in the
                        // current background name; for item "ABCD12345xy" the key "12345" matches
                        // any background name containing it. Both names need at least 9
                        // characters.
                        if (strBackgroundName.length() >= 9) {
							strTargetPresentBackgroundName = currentTargetBackground.getBackgroundName();
							if (strTargetPresentBackgroundName.length() >= 9) {
								if (strTargetPresentBackgroundName.contains(strBackgroundName.substring(4, 9))) {//デザインペーパー併用のプリセット背景の場合
									current_category_item_id = i;
									item_equal_flag = true;
									break;
								}
							}
						}
					}
				}


				// The inner break only leaves the item loop; this flag stops the category loop
				// too, so the first matching category wins.
				if (item_equal_flag) {
					break;
				}

			}
		}
		return current_category_item_id;
    }

}

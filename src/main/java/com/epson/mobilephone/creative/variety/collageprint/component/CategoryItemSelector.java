/*
 * Builds a category picker made of a ViewPager with one page per category and, unless in layout
 * mode, a horizontal RecyclerView of category tabs kept in step with the pager. initCreateViewInit
 * runs the setup in a fixed order: overridable hooks load history, build the category list and
 * compute view sizes, and then the pager, the tabs and a one-shot layout listener are wired up.
 * One CollageExclusiveControl is shared by both adapters and the pager listener. Page selection
 * records a position on it, and it is released when scrolling goes idle or when resetExclusive is
 * called. On each page change, an option bar for download or delete is shown or hidden according
 * to mContentsAction. The setCategoryItem and setDeleteCategoryItem helpers build category lists
 * from preset and downloaded contents data.
 */
package com.epson.mobilephone.creative.variety.collageprint.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.view.CustomTabLayout;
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
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutContentsData;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectFragment;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageExclusiveControl;

import java.io.File;
import java.util.ArrayList;

public class CategoryItemSelector implements CollagePrint.CollagePrintDefine {

	String LOGTAG = "CategoryItemSelector";

	Context mContext;
	public ViewGroup mViewGroup;
	protected CollagePrint mCollagePrint;
	protected CollageExclusiveControl mCollageExclusiveControl;
	public CollageHistoryData mHistoryData;
	/**
	 * Category pages shown by both the pager and the tabs; a list index equals a page number. If
	 * the list is null or empty, initCreateViewInit stops before any view is wired.
	 */
	public ArrayList<CollageCategoryItemInfo> mItemInfoList;

	protected int mCurrentpage;
	/**
	 * Selects what changePage does: 0 runs the download handling, 1 runs the delete handling, and
	 * any other value does nothing. This class never assigns it, so it stays 0 unless a subclass
	 * sets it. It is also passed to the pager adapter.
	 */
	protected int mContentsAction;
	protected boolean mIsLayout;
	/**
	 * spanCount and irlp_height go to the pager adapter, and the three other heights are applied
	 * by adjustViewParams. All of them stay 0 unless a subclass sets them in calcViewParams.
	 */
	protected int spanCount;
	protected int irlp_height;
	protected int rllp_height;
	protected int vplp_height;
	protected int crlp_height;

	/**
	 * 初期処理
	 * @param context コンテキスト
	 * @param viewGroup　編集画面(リサイクラービュー・ビューページャが配置されている)
	 * @param collagePrint CollagePrint
	 * @param clickItemListener ビューページャー内のアイテムクリック時リスナ
	 * @param notifyClickIconListener アイコンクリック時通知リスナ　いらなければnull
	 * @param isLayout レイアウト選択の場合True
	 */
	protected void initCreateViewInit(Context context, ViewGroup viewGroup, CollagePrint collagePrint, SelectItemRecyclerViewAdapter.OnNotifyClickItemListener clickItemListener, SelectItemRecyclerViewAdapter.OnNotifyClickIconListener notifyClickIconListener, boolean isLayout) {

		// These fields are set before any hook runs because getPageNo and the page listener read
		// them.
		mContext = context;
		mViewGroup = viewGroup;
		mCollagePrint = collagePrint;
		mCollageExclusiveControl = new CollageExclusiveControl();
		mIsLayout = isLayout;

		// 背景色
		int bgColor = getBackgroundColor();
		// 履歴データ読み込み
		mHistoryData = loadHistory(context);
		// ビューページャに設定するデータリスト
		mItemInfoList = getCollageCategoryItemInfoList(context, collagePrint, mHistoryData);
		// Returning here skips calcViewParams and all view wiring, so the pager gets no adapter
		// and no listeners.
		if (mItemInfoList == null || mItemInfoList.isEmpty()) {
			// アイテムなしの場合は何もしない
			return;
		}

		// 初期設定に必要なパラメータ算出
		calcViewParams(context);

		// ViewPagerアダプタ
		int pageNo = getPageNo();
		// calcViewParams has already run, so spanCount and irlp_height hold their final values
		// when passed to the adapter below.
		int itemResourceId = getItemResourceId();
		boolean useShadow = getUseShadow();
		float itemDp = getItemDp();
		CollageDocumentData docData = collagePrint.getDocumentData();
		SelectCategoryItemViewPagerAdapter adapter = new SelectCategoryItemViewPagerAdapter(context, itemResourceId, mItemInfoList, spanCount, irlp_height, pageNo, docData, bgColor, mCollageExclusiveControl, EpApp.getCollageCache(), useShadow, mHistoryData, itemDp, clickItemListener, notifyClickIconListener, mContentsAction);
		// The three adapter hooks run before the adapter is attached to the pager, so the first
		// pages are bound with their settings applied.
		setMessageId(adapter);    // 表示文言の設定
		setSelectMode(adapter);    // 複数チェックモードの設定（シールで使用）
		setSelectedObjectId(adapter);   // 選択リストの設定（シールで使用）

		ViewPager viewPager = (ViewPager)viewGroup.findViewById(R.id.select_category_item_viewpager);
		viewPager.setAdapter(adapter);
		// The listener from getPageChangeListener keeps the tabs, the option bar and the exclusive
		// control in step with the pager.
		viewPager.addOnPageChangeListener( getPageChangeListener() );
		viewPager.setCurrentItem(pageNo, true);

		// The list cannot be empty at this point, so the tab layout is hidden only in layout mode
		// with exactly one page.
		if (mItemInfoList.size() <= 1 && mIsLayout) {
			CustomTabLayout tabLayout = viewGroup.findViewById(R.id.tab_layout);
			tabLayout.setVisibility(View.GONE);
		}

		// Only non-layout mode builds the category tabs, the size adjustment and the deferred
		// first-page handling.
		if (!mIsLayout) {
			// タブのリサイクラービューのアダプタ
			SelectCategoryRecyclerViewAdapter categoryItemAdapter = new SelectCategoryRecyclerViewAdapter(context, mItemInfoList, pageNo, mCollageExclusiveControl, EpApp.getCollageCache(), getCategoryItemNotifyListener());
			RecyclerView categoryItemRecyclerView = (RecyclerView) viewGroup.findViewById(R.id.select_category_item_category_recyclerview);
			// A grid with one span in horizontal orientation lays the tabs out as a single
			// left-to-right row.
			categoryItemRecyclerView.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));
			categoryItemRecyclerView.setAdapter(categoryItemAdapter);

			// 選択カテゴリ位置までスクロール
			RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(context) {
				// SNAP_TO_END makes the smooth scroll stop with the target tab aligned to the
				// list's end edge instead of its start.
				@Override
				protected int getHorizontalSnapPreference() {
					return LinearSmoothScroller.SNAP_TO_END;
				}
			};
			// Targets the tab of the restored page, so the selected category is scrolled into view
			// on open.
			smoothScroller.setTargetPosition(pageNo);
			categoryItemRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);


			// パラメータ調整
			RelativeLayout rl = viewGroup.findViewById(R.id.component_category_item_layout_container);
			adjustViewParams(rl, viewPager, categoryItemRecyclerView);

			// 自分がVisibleになったタイミングで１回だけ実行
			mViewGroup.setTag(pageNo);
			mViewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener is removed first so it runs once. Left in place, every later
					// layout pass would repeat changePage and initView.
					mViewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);

					int pageNo = (Integer)mViewGroup.getTag();
					// Applies the option bar state for the first page only after layout, and only
					// then runs the initView hook.
					changePage(pageNo);

					initView(mViewGroup);
				}
			});
		}

	}

	/**
	 * This hook does nothing by default, so every size field stays 0.
	 */
	protected void calcViewParams(Context context) {
		// ビュー初期化
	}

	/**
	 * Changes the height field of each view's existing LayoutParams object in place. Each of the
	 * three views must already have layout params.
	 */
	protected void adjustViewParams(RelativeLayout rl, ViewPager vp, RecyclerView cr) {
		// パラメータを決定する
		ViewGroup.LayoutParams lp = rl.getLayoutParams();
		lp.height = rllp_height;
		lp = vp.getLayoutParams();
		lp.height = vplp_height;
		lp = cr.getLayoutParams();
		lp.height = crlp_height;

	}

	/**
	 * Returns null by default, which makes initCreateViewInit return early. Subclasses can fill a
	 * list with setCategoryItem or setDeleteCategoryItem.
	 */
	protected ArrayList<CollageCategoryItemInfo> getCollageCategoryItemInfoList(Context context, CollagePrint collagePrint, CollageHistoryData historyData) {
		/*
		 * ビューページャに設定するデータリストの構築
		 */
		return null;
	}

	/**
	 * The default resource id 0, the no-shadow default and 100 dp are passed straight to the pager
	 * adapter.
	 */
	protected int getItemResourceId() {
		return 0;
	}

	protected boolean getUseShadow() {
		return false;
	}

	protected float getItemDp() {
		return 100.0f;
	}

	/**
	 * Returns null by default, so getPageNo falls back to getCurrentPageNo.
	 */
	protected CollageHistoryData loadHistory(Context context) {
		// 履歴のロード
		return null;
	}

	/**
	 * Needs mItemInfoList set first. For example, a saved page 3 with only 2 pages gives 3 >= 2,
	 * so the result is getCurrentPageNo(), which is 0 by default. A saved value of -1 also falls
	 * back.
	 */
	protected int getPageNo() {
		int histPageNo;
		// -1 は未選択
		if(mHistoryData != null && mHistoryData.getCurrentPage() != -1) {
			histPageNo = mHistoryData.getCurrentPage();
		}else{
			histPageNo = getCurrentPageNo();
		}
		int pageNo = histPageNo >= mItemInfoList.size() ? getCurrentPageNo() : histPageNo;
		return pageNo;
	}

	protected int getCurrentPageNo() {
		return 0;
	}

	public void saveCustomBackgroundList(Context context) {
		// カスタム背景リストの保存
	}

	public void saveHistory(Context context) {
		// 履歴の保存
	}

	protected void setMessageId(SelectCategoryItemViewPagerAdapter adapter) {
	}

	protected void setSelectMode(SelectCategoryItemViewPagerAdapter adapter) {
	}

	protected void setSelectedObjectId(SelectCategoryItemViewPagerAdapter adapter) {
	}

	protected void initView(ViewGroup viewGroup) {
	}

	/**
	 * Builds a new listener on each call, so it should be added to the pager once.
	 */
	protected ViewPager.OnPageChangeListener getPageChangeListener() {
		return new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(final int position) {
				// Records the newly selected page on the shared exclusive control.
				mCollageExclusiveControl.position(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

				// タブレイアウトも連動でスクロール
				if(!mIsLayout) {
					final ViewPager viewPager = (ViewPager) mViewGroup.findViewById(R.id.select_category_item_viewpager);
					int currentItem = viewPager.getCurrentItem();
					// While settling, getCurrentItem already returns the target page. So the hook
					// for the page being left and the handling for the new page both receive the
					// same index.
					if (state == ViewPager.SCROLL_STATE_SETTLING) {
						changePage(viewPager, currentItem);					// スクロール前ページの処理
						changePage(currentItem);                            // スクロール後ページの処理
					}

					// The tabs follow the pager both when it starts settling and when it comes to
					// rest. The tab adapter's current item is set to the new page.
					if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_SETTLING) {
						// ViewPagerスクロール時
						RecyclerView recyclerView = (RecyclerView) mViewGroup.findViewById(R.id.select_category_item_category_recyclerview);
						recyclerView.scrollToPosition(currentItem);

						// カレントアイテム更新
						SelectCategoryRecyclerViewAdapter adapter = (SelectCategoryRecyclerViewAdapter) recyclerView.getAdapter();
						adapter.setCurrentItem(currentItem);

						// Settling onto the first page also triggers the updateList hook, which
						// does nothing by default.
						if (state == ViewPager.SCROLL_STATE_SETTLING && currentItem == 0) {
							updateList();
						}
					}
				}

				// タッチ終了時は排他権解除
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					mCollageExclusiveControl.permit();
				}


			}
		};
	}

	/**
	 * Dispatches on mContentsAction. The first-page call from the layout listener and every settle
	 * both come through here.
	 */
	protected void changePage(int position) {
		// ページ変更時処理（0:ダウンロード 1:削除）
		if(mContentsAction == 0){
			changePageDownload(position);
		}else if(mContentsAction == 1){
			changePageDelete(position);
		}
	}

	protected void changePage(ViewPager viewPager, int position) {
		// ページ変更時処理
	}

	/**
	 * An out-of-range position leaves the bar untouched. For pages that are neither stamp nor
	 * background, isNeedDownload stays false, so the bar is hidden.
	 */
	protected void changePageDownload(int position){

		// オプションボタン$ダウンロードの表示/非表示
		View optionBarView = mViewGroup.findViewById(R.id.select_category_contents_info_view);
		if(optionBarView == null) return;

		if ((mItemInfoList != null) && (position < mItemInfoList.size())) {
			CollageCategoryItemInfo itemInfo = mItemInfoList.get(position);

			// スタンプ または 背景 の場合のみ表示
			boolean isVisibilitySelectDownload = itemInfo.isItemTypeStamp() || itemInfo.isItemTypeBackground();

			boolean isNeedDownload = false;

			if(isVisibilitySelectDownload){

				// ダウンロードコンテンツで、パターン画像が保存されているフォルダが見つからない場合、ダウンロードを表示
				if(itemInfo.isCategoryKindDownload() && itemInfo.isCategoryTypePattern()){
					// The path is the file folder, then the category id, then a separator. For
					// example, a folder "/a/" with id "c1" gives "/a/c1/". A missing folder means
					// the download button is shown.
					String folderPath = itemInfo.getFileFolder() + itemInfo.getCategoryInfo().getId() + File.separator;
					File folder = new File(folderPath);
					isNeedDownload = !folder.exists();
				}

				// オプションボタン変更
				if(itemInfo.isItemTypeBackground()){
					View optionView = mViewGroup.findViewById(R.id.option_button);
					if(optionView != null) {
						// 透明コラージュの場合は表示、ほかは表に白背景レイアウトの場合は非表示
						boolean isTransparentCollageMode = (mCollagePrint.getCollageMode() == 4);
						LayoutBackgroundData bgData = mCollagePrint.getDocumentData().getCurrentPage().getLayoutData().getBackgroundData();
						boolean isWhiteBG = bgData.isColor() && (0xFFFFFFFF == bgData.getColor());
						optionView.setVisibility((isTransparentCollageMode || !isWhiteBG) ? View.VISIBLE : View.INVISIBLE);
					}
				}

				// アイテム選択可/不可の変更
				ViewPager mViewPager = (ViewPager)mViewGroup.findViewById(R.id.select_category_item_viewpager);
				// Item taps are disabled while the category's pattern folder is missing and
				// enabled again once it exists.
				SelectItemRecyclerViewAdapter adapter = BoardSelectFragment.getViewAdapterFromViewPager(mViewPager);
				if(adapter != null){
					adapter.setEnableItemTap(!isNeedDownload);
				}

				// ボタン変更
				Button downloadButton = (Button) optionBarView.findViewById(R.id.select_category_contents_button);
				downloadButton.setText(R.string.str_button_download);
			}

			int visible =  isNeedDownload ? View.VISIBLE : View.INVISIBLE;
			optionBarView.setVisibility(visible);
		}
	}

	/**
	 * Unlike the download case there is no range check, so position must index mItemInfoList. For
	 * stamp or background pages, taps are always disabled and the bar shows the delete label;
	 * other pages leave the bar as it was.
	 */
	private void changePageDelete(int position){

		// オプションボタン削除の表示
		View optionBarView = mViewGroup.findViewById(R.id.select_category_contents_info_view);
		if(optionBarView == null) return;

		CollageCategoryItemInfo itemInfo = mItemInfoList.get(position);

		// スタンプ または 背景 の場合のみ表示
		boolean isVisibilitySelectDownload = itemInfo.isItemTypeStamp() || itemInfo.isItemTypeBackground();

		if(isVisibilitySelectDownload){
			// アイテム選択不可
			ViewPager mViewPager = (ViewPager)mViewGroup.findViewById(R.id.select_category_item_viewpager);
			SelectItemRecyclerViewAdapter adapter = BoardSelectFragment.getViewAdapterFromViewPager(mViewPager);
			if(adapter != null){
				adapter.setEnableItemTap(false);
			}

			// ボタン変更
			Button downloadButton = (Button) optionBarView.findViewById(R.id.select_category_contents_button);
			downloadButton.setText(R.string.str_delete);

			optionBarView.setVisibility(View.VISIBLE);
		}
	}

	protected void updateList() {
	}

	/**
	 * A fully transparent default, passed to the pager adapter as the page background.
	 */
	protected int getBackgroundColor(){
		return 0x00000000;
	}

	/**
	 * A tab tap moves the pager with animation, and the pager's own listener then syncs the tabs
	 * and the option bar.
	 */
	protected SelectCategoryRecyclerViewAdapter.OnNotifyListener getCategoryItemNotifyListener() {
		return new SelectCategoryRecyclerViewAdapter.OnNotifyListener() {

			@Override
			public void onNotifyClickItem(int position) {
				final ViewPager viewPager = (ViewPager)mViewGroup.findViewById(R.id.select_category_item_viewpager);
				viewPager.setCurrentItem(position, true);
			}
		};
	}

	protected SelectItemRecyclerViewAdapter.OnNotifyClickItemListener getClickItemListener(){
		return new SelectItemRecyclerViewAdapter.OnNotifyClickItemListener() {
			@Override
			public void onNotifyClickItem(CollageItemInfo itemInfo) {
				// 今はボードに通知しない
			}
		};
	}

	public ArrayList<CollageCategoryItemInfo> getItemInfoList(){
		return mItemInfoList;
	}

	/**
	 * 子からの処理実行リクエスト
	 * @return true : 処理実行可
	 */
	public boolean requestExclusive(){
		if(mCollageExclusiveControl != null) {
			return mCollageExclusiveControl.request();
		}
		return false;
	}

	public void resetExclusive(){
		if(mCollageExclusiveControl != null) {
			mCollageExclusiveControl.permit();
		}
	}

	/**
	 * Preset categories are added before downloaded ones, so preset pages come first in the pager
	 * and the tabs.
	 */
	protected void setCategoryItem(ContentItem.ITEM_TYPE itemType, ElementsData elementsData, String categoryPreFileFolder, String categoryDownloadFileFolder, String currentFunction, ArrayList<CollageCategoryItemInfo> categoryItemInfoList) {
		// プリセットとダウンロードのカテゴリを追加
		LayoutContentsData preLcd = elementsData.getPresetContentsData();
		if (preLcd != null) {
			setItem(itemType, preLcd, categoryPreFileFolder, currentFunction, true, categoryItemInfoList);
		}
		LayoutContentsData downLcd = elementsData.getDownloadContentsData();
		if (downLcd != null) {
			setItem(itemType, downLcd, categoryDownloadFileFolder, currentFunction, false, categoryItemInfoList);
		}
	}

	/**
	 * Every category gets its item type set, including ones filtered out. Only categories whose
	 * function matches get an entry. Its number is the 1-based category index, so the third
	 * category gets 3.
	 */
	protected void setItem(ContentItem.ITEM_TYPE itemType, LayoutContentsData contentsData, String categoryFileFolder, String currentFunction, boolean isPreset, ArrayList<CollageCategoryItemInfo> categoryItemInfoList) {
		for (int cateCnt = 0; cateCnt < contentsData.getCategorySize(); cateCnt++) {
			LayoutContentsData.Category category = contentsData.getCategory(cateCnt);
			category.setItemType(itemType);
			String category_thumbnail = category.getThumbnail();
			String category_id = category.getId();
			String category_function = category.getFunction();
			boolean isNewCategory = category.isNewContents();

			if (checkFunction(category_function, currentFunction)) {
				// 指定カテゴリのみ
				final CollageCategoryItemInfo info = new CollageCategoryItemInfo(itemType, ContentItem.CATEGORY_TYPE.CATEGORY_ITEM);
				info.setCategoryInfo(cateCnt + 1, category_id, "infofiles", category_thumbnail, categoryFileFolder);
				for (int itemCnt = 0; itemCnt < category.getObjectSize(); itemCnt++) {
					LayoutContentsData.Category.Object object = category.getObject(itemCnt);
					String thumb = object.getThumbnail();
					boolean isNewContent = object.isNewContents();
					// Carries each object's new-contents flag through. The category's own flag is
					// set after the loop.
					info.addItemName(itemType, category_id, thumb, isNewContent, false, false);
				}
				info.setFileFolder(categoryFileFolder);
				info.setAssetFolder("");
				if (isPreset) {
					info.setCategoryKindPreset();
				} else {
					info.setCategoryKindDownload();
				}
				info.setNewContents(isNewCategory);
				categoryItemInfoList.add(info);
			}
		}
	}

	/**
	 * A case-insensitive comparison, so "Stamp" matches "stamp". category_function must not be
	 * null.
	 */
	protected boolean checkFunction(String category_function, String currentFunction){
		return category_function.equalsIgnoreCase(currentFunction);
	}

	/**
	 * Only downloaded contents are considered, because preset categories are never offered for
	 * deletion.
	 */
	public void setDeleteCategoryItem (ContentItem.ITEM_TYPE itemType, ElementsData elementsData, String categoryDownloadFileFolder, String currentFunction, ArrayList<CollageCategoryItemInfo> categoryItemInfoList) {
		// ダウンロードのカテゴリを追加
		LayoutContentsData downLcd = elementsData.getDownloadContentsData();
		if (downLcd != null) {
			setDeleteItem(itemType, downLcd, categoryDownloadFileFolder, currentFunction, false, categoryItemInfoList);
		}
	}

	public void setDeleteItem(ContentItem.ITEM_TYPE itemType, LayoutContentsData contentsData, String categoryFileFolder, String currentFunction,  boolean isPreset,  ArrayList<CollageCategoryItemInfo> categoryItemInfoList) {
		for (int cateCnt = 0; cateCnt < contentsData.getCategorySize(); cateCnt++) {
			LayoutContentsData.Category category = contentsData.getCategory(cateCnt);
			category.setItemType(itemType);
			String category_thumbnail = category.getThumbnail();
			String category_id = category.getId();
			boolean isTargetFunction = checkFunction(category.getFunction(), currentFunction);

			// カテゴリ情報の仕様でタブ（機能）ごとの情報のみ持っているので削除するフォルダがあるかも確認する
			String filepath = categoryFileFolder + category_id;
			File file = new File(filepath);
			boolean isExist = file.exists();

			if (isTargetFunction && isExist ) {
				// 指定カテゴリのみ
				final CollageCategoryItemInfo info = new CollageCategoryItemInfo(itemType, ContentItem.CATEGORY_TYPE.CATEGORY_ITEM);
				info.setCategoryInfo(cateCnt + 1, category_id, "infofiles", category_thumbnail, categoryFileFolder);
				for (int itemCnt = 0; itemCnt < category.getObjectSize(); itemCnt++) {
					LayoutContentsData.Category.Object object = category.getObject(itemCnt);
					String thumb = object.getThumbnail();
					// Unlike setItem, the new flags are forced false and the category's
					// new-contents state is not set.
					info.addItemName(itemType, category_id, thumb,false,false, false);
				}
				info.setFileFolder(categoryFileFolder);
				info.setAssetFolder("");
				if (isPreset) {
					info.setCategoryKindPreset();
				} else {
					info.setCategoryKindDownload();
				}
				categoryItemInfoList.add(info);
			}
		}
	}

}

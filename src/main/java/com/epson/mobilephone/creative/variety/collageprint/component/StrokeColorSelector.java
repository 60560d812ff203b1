/*
 * Builds the frame-colour picker on top of BackgroundSelector; the constructor stores the
 * background type, current page and selected object ID, then calls initCreateViewInit. The list
 * has a history category at index 0, followed by one colour category built from the layout's
 * background colour entries. Saved history entries are kept only when getSameBackgroundItemInfo
 * finds a match for them among those colours. The selected item's option is overwritten with the
 * current page's background layout type, angle, scale and density, both when the list is built and
 * when getCurrentItemInfo is called. History uses history_background_stroke.json, and the download
 * page's option button is hidden.
 */
package com.epson.mobilephone.creative.variety.collageprint.component;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectCategoryItemViewPagerAdapter;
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

/**
 * 枠色選択用コンポーネント
 */
public class StrokeColorSelector extends BackgroundSelector{

    /** 選択中のオブジェクトID */
    private final String mSelectedObjectId;

    //-------------------------------------------------------------------------
    // public関数
    //-------------------------------------------------------------------------
    /**
     * コンストラクタ
     * 内部でcreateView処理を実施する。
     * @param context コンテキスト
     * @param group ビューグループ
     * @param collage コラージュプリント
     * @param backgroundtype 選択中のBackground種別(背景 or 枠）
     * @param currentpage 現在のページ
     * @param selectedObjectId 選択中のオブジェクトID
     * @param listener アイテムクリック通知リスナー
     * @param clickIconListener アイコンクリック通知リスナー
     */
    public StrokeColorSelector( Context context, ViewGroup group, CollagePrint collage,
                                int backgroundtype, int currentpage, String selectedObjectId,
                                SelectItemRecyclerViewAdapter.OnNotifyClickItemListener listener,
                                SelectItemRecyclerViewAdapter.OnNotifyClickIconListener clickIconListener) {

        super();

        // These are assigned before initCreateViewInit, because the overrides below read
        // mBackgroundtype and mSelectedObjectId.
        mBackgroundtype = backgroundtype;
        mCurrentpage = currentpage;
        mSelectedObjectId = selectedObjectId;

        initCreateViewInit(context, group, collage, listener, clickIconListener, false);
    }

    /**
     * Viewpagerのサイズ計算
     * @param context
     */
    @Override
    protected void calcViewParams(Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        /*** Header Layout ***/
        // ImageView Columns
        float density = metrics.density;
        final float BG_WIDTH = 70;
        float bgWidth = BG_WIDTH * density;
        // Same sizing as the stamp picker: 1080 px wide at density 3 gives 1080 / 210 = 5 columns
        // after truncation.
        spanCount = (int)(metrics.widthPixels / bgWidth);

        /* rootレイアウトの高さ{画面の40%} rl_height */
        rllp_height = (int)( metrics.heightPixels * 0.4f);

        crlp_height = (int)(50 * density);

        vplp_height = rllp_height - crlp_height;

        irlp_height = (int) (vplp_height - 5 * density);
    }

    @Override
    protected void setSelectMode( SelectCategoryItemViewPagerAdapter adapter ){
        // Puts the item adapters into stroke selection mode instead of background mode.
        adapter.setSelectMode(SelectItemRecyclerViewAdapter.SELECT_MODE.SELECT_MODE_STROKE);
    }

    @Override
    protected void setSelectedObjectId( SelectCategoryItemViewPagerAdapter adapter ){
        // Passes the selected object's ID to the pager adapter so that it can be used with stroke
        // selection.
        adapter.setSelectedObjectId(mSelectedObjectId);
    }


    /**
     * 色選択及びhistoryのリストを作成
     */
    @Override
    protected ArrayList<CollageCategoryItemInfo> createCollageCategoryItemInfoList( Context context, CollagePrint collage, CollageHistoryData history) {

        /***** コンテンツ情報の取得 （プリセット）****/
        ArrayList<CollageCategoryItemInfo> categoryItemInfoList = new ArrayList<>();
        /** ダウンロード素材のフォルダ */
        String downloadContentsFolder =  CollagePrint.getDownloadContentsFolder(context) + File.separator + "backgrounds" + File.separator;
        String customContentsFolder =  CollagePrint.getCustomBackgroundFolder(context);
        /** フォトブック系のモードでは専用の色設定を使う。 */
        ElementsBackgroundData elementsBackgroundData;
        // Collage modes 7 and 11 use the photo-book colour set for the stored background type; all
        // other modes use the regular set.
        if(collage.getCollageMode() != 7 && collage.getCollageMode() != 11) {
            elementsBackgroundData = collage.getElementsBackgroundData(mBackgroundtype);
        }else{
            elementsBackgroundData = collage.getElementsBackgroundDataForPhotoBook(mBackgroundtype);
        }

        /* 色のカテゴリ */
        final String FILE_FOLDER = "";
        CollageCategoryItemInfo categoryItemInfoColor = new CollageCategoryItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, ContentItem.CATEGORY_TYPE.CATEGORY_COLOR);
        // The colour category has no folders; its items are plain colours, added in the same order
        // as the layout's colour list.
        categoryItemInfoColor.setCategoryInfo(-1, R.drawable.background_color_category,null);
        ArrayList<LayoutBackgroundData> layoutBackgroundDataList = elementsBackgroundData.getLayoutBackgroundColor();
        for( int i=0; i< layoutBackgroundDataList.size(); i++) {
            LayoutBackgroundData layoutBackgroundData =layoutBackgroundDataList.get(i);
            categoryItemInfoColor.addItemColor(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, layoutBackgroundData.getColor());
        }
        categoryItemInfoColor.setFileFolder(FILE_FOLDER);
        categoryItemInfoColor.setCustomFolder("");
        categoryItemInfoColor.setAssetFolder("");
        categoryItemInfoList.add(categoryItemInfoColor);

        //history
        CollageCategoryItemInfo categoryItemInfoHistory = new CollageCategoryItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, ContentItem.CATEGORY_TYPE.CATEGORY_HISTORY);
        if(history != null) {
            for(int i=0; i < history.getItemSize(); i++) {
                // At this point the list holds only the colour category, so any history entry with
                // no matching colour is dropped instead of added.
                CollageItemInfo itemInfo = getSameBackgroundItemInfo(categoryItemInfoList, history.getItem(i));
                if(itemInfo != null) {
                    categoryItemInfoHistory.addItemInfo(itemInfo);
                }
            }
        }
        categoryItemInfoHistory.setCategoryInfo(-1, R.drawable.history_category, "", "infofiles", downloadContentsFolder);
        categoryItemInfoHistory.setFileFolder(downloadContentsFolder);
        categoryItemInfoHistory.setCustomFolder(customContentsFolder);
        categoryItemInfoHistory.setAssetFolder("");
        // History is inserted at index 0 after the colour lookup, so it does not search itself and
        // comes first in the pager.
        categoryItemInfoList.add(0, categoryItemInfoHistory);

        /* コントロールの設定 ====*/
        /* 選択中のControl バーを設定する。 */
        CollageItemInfo itemInfo = getCurrentItemInfo(categoryItemInfoList);
        // The return value is not needed, because the option object is changed in place.
        setItemOption(itemInfo, collage);

        return categoryItemInfoList;
    }

    /**
     * 選択中のアイテムを取り出す。選択中がなければnull
     * @return 選択中のアイテム
     */
    @Override
    public CollageItemInfo getCurrentItemInfo( CollagePrint collage ) {
        // Same as the list-building step, but looks up the selection in the list kept in
        // mItemInfoList.
        CollageItemInfo itemInfo = getCurrentItemInfo(mItemInfoList);
        return setItemOption(itemInfo,collage);
    }

    /** パラメータを設定する。*/
    private CollageItemInfo setItemOption( CollageItemInfo itemInfo , CollagePrint collage){

        // With nothing selected, null is returned and no option is touched.
        if( itemInfo == null){
            /* 選択中が無い場合はnullを返す */
            return itemInfo;
        }

        /** 設定追従 */
        CollageItemBackgroundOption option = (CollageItemBackgroundOption) itemInfo.getItemOption();
        // The settings come from the background of the document's current page layout.
        LayoutBackgroundData layoutBackgroundData = collage.getDocumentData().getCurrentPage().getLayoutData().getBackgroundData();
        // The item keeps its own option values unless both the page background and the item's
        // option exist.
        if(layoutBackgroundData != null && option != null) {
            CollageItemBackgroundOption backgroundOption = layoutBackgroundData.getBackgroundOption();
            if(backgroundOption != null) {
                ContentItem.LAYOUT_TYPE mode = backgroundOption.getLayoutType();
                float angle = backgroundOption.getOptionAngle();
                float scale = backgroundOption.getOptionScale();
                // Density is cut to an int before it is stored, so 2.7 becomes 2.
                int density = (int)backgroundOption.getOptionDensity();
                option.setOptionLayout(mode);
                option.setOptionAngle(angle);
                option.setOptionScale(scale);
                option.setOptionDensity(density);
            }
        }
        return itemInfo;
    }

    /**
     * historyを読み込み、BackgroundColorのhistoryを設定する。
     * @param context
     * @return
     */
    @Override
    protected CollageHistoryData loadHistory(Context context) {

        CollageHistoryData loadData = null;
        CollageJsonHistoryData collageInfo = new CollageJsonHistoryData();

        // The same file name is used in saveHistory, so the two must stay in step.
        String filePath = CollagePrint.getHistoryFolder(context) + File.separator + "history_background_stroke.json";

        loadData = collageInfo.loadHistoryData(filePath, CollageHistoryData.HISTORY_TYPE.HISTORY_BACKGROUND);

        return loadData;
    }

    /**
     * historyをファイルに保存する。
     * @param context
     */
    @Override
    public void saveHistory(Context context) {

        CollageJsonHistoryData collageInfo;
        collageInfo = new CollageJsonHistoryData();

        String filePath = CollagePrint.getHistoryFolder(context) + File.separator + "history_background_stroke.json";
        ViewPager viewPager = mViewGroup.findViewById( R.id.select_category_item_viewpager);
        int currentItem = viewPager.getCurrentItem();
        // The pager's current page is stored in mHistoryData before it is written to the file.
        mHistoryData.setCurrentPage(currentItem);
        collageInfo.saveHistoryData(filePath, mHistoryData);
    }

    /**
     * ダウンロードページに変更する。
     * 枠はダウンロード不要のため、無効化する（ボタンを非表示とする）
     * @param currentPage
     */
    @Override
    protected void changePageDownload(int currentPage) {
        // The base class switches pages first, and then the option button is hidden if the layout
        // contains one.
        super.changePageDownload(currentPage);

        //枠はダウンロード不要、無効化する。
        View option_button  =  mViewGroup.findViewById(R.id.option_button);
        if(option_button != null) {
            option_button.setVisibility(View.GONE);
        }
    }
}

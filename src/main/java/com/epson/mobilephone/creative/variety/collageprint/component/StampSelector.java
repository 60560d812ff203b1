/*
 * Builds the stamp picker panel on top of CategoryItemSelector, handing the view setup to
 * initCreateViewInit from the constructor. Its item list puts a history category first, filled
 * from the saved stamp history, and then the categories built from the preset and then the
 * downloaded stamp data. History is read from and written to history_stamp.json in the history
 * folder, and saveHistory also stores the view pager's current page. updateList relies on the
 * history category staying at index 0 of mItemInfoList and rebuilds it from mHistoryData.
 */
package com.epson.mobilephone.creative.variety.collageprint.component;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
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
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsStampData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutContentsData;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageShadowBitmap;

import java.io.File;
import java.util.ArrayList;

/**
 * Stamp選択用コンポーネント
 */
public class StampSelector extends CategoryItemSelector {

    //-------------------------------------------------------------------------
    // public関数
    //-------------------------------------------------------------------------
    /**
     * コンストラクタ
     * 内部でcreateView処理を実施する。
     * @param context コンテキスト
     * @param group ビューグループ
     * @param collage コラージュプリント
     * @param listener アイテムクリック通知リスナー
     */
    public StampSelector(Context context, ViewGroup group, CollagePrint collage,
                         SelectItemRecyclerViewAdapter.OnNotifyClickItemListener listener) {

        super();
        // Assigned before initCreateViewInit, so the value is already in place when view creation
        // runs.
        mContentsAction = 0;

        initCreateViewInit(context, group, collage, listener, null, false);
    }

    @Override
    protected void calcViewParams(Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        /*** Header Layout ***/
        // ImageView Columns
        float density = metrics.density;
        float bgWidth = 70 * density;
        // Columns are the screen width divided by a 70dp cell, truncated by the cast: at 1080 px
        // width and density 3 the cell is 210 px, giving 5.14, so 5 columns.
        spanCount = (int)(metrics.widthPixels / bgWidth);

        /* rootレイアウトの高さ{画面の40%} rl_height */
        rllp_height = (int)( metrics.heightPixels * 0.4f);

        // The category bar is a fixed 50dp: 150 px at density 3.
        crlp_height = (int)(50 * density);

        // The view pager gets the rest of the 40% root height: with 1920 px height the root is 768
        // px, so 768 - 150 = 618 px.
        vplp_height = rllp_height - crlp_height;

        // The item list is 5dp shorter than the pager: 618 - 15 = 603 px at density 3.
        irlp_height = (int) (vplp_height - 5 * density);
    }

    /** スタンプアイテムの元サイズ(DP) */
    @Override
    protected float getItemDp(){
        /** 1アイテムあたり70dpから、影の分を除いたサイズ */
        final float MIN_ITEM_DP = 70f;
        // The shadow radius is taken off each side so that a shadowed stamp still fits the 70dp
        // cell used for spanCount; a radius of 4 would leave 62dp.
        return MIN_ITEM_DP - (CollageShadowBitmap.getDefaultShadowRadius()*2f);
    }

    /**
     * アイテムリストを作成する
     * @param context  コンテキスト
     * @param collage  コラージュプリント
     * @param history  履歴データ
     * @return アイテムリスト
     */
    @Override
    protected ArrayList<CollageCategoryItemInfo> getCollageCategoryItemInfoList(Context context, CollagePrint collage, CollageHistoryData history) {

        /** プリセット素材のフォルダ */
        String presetContentsFolder =  CollagePrint.getPresetContentsFolder(context) + File.separator + "stamps" + File.separator;
        /** ダウンロード素材のフォルダ */
        String downloadContentsFolder =  CollagePrint.getDownloadContentsFolder(context) + File.separator + "stamps" + File.separator;
        /** レイアウトの機能ID */
        String layoutFunctionId = collage.getLayoutFunctionId();

        /***** コンテンツ情報の取得 （プリセット、ダウンロード分）****/
        ArrayList<CollageCategoryItemInfo> categoryItemInfoList = new ArrayList<>();

        /** 履歴 */
        CollageCategoryItemInfo categoryItemInfoHistory = new CollageCategoryItemInfo(ContentItem.ITEM_TYPE.ITEM_STAMP, ContentItem.CATEGORY_TYPE.CATEGORY_HISTORY);
        // A null history leaves the history category empty, but the category is still added below.
        if(history != null){
            for( int i =0; i < history.getItemSize(); i++) {
                categoryItemInfoHistory.addItemInfo(ContentItem.ITEM_TYPE.ITEM_STAMP, history.getItem(i));
            }
        }
        // The history category is given the preset stamp folder for its files and an empty asset
        // folder.
        categoryItemInfoHistory.setCategoryInfo(-1, R.drawable.history_category, "", "infofiles", presetContentsFolder);
        categoryItemInfoHistory.setFileFolder(presetContentsFolder);
        categoryItemInfoHistory.setAssetFolder("");
        // Added first, so history is index 0, the position that updateList reads from.
        categoryItemInfoList.add(categoryItemInfoHistory);

        /* カテゴリ分 */
        ElementsStampData elementsStampData;
        // Collage modes 7 and 11 take the photo-book stamp data; every other mode takes the
        // regular stamp data.
        if(collage.getCollageMode() != 7 && collage.getCollageMode() != 11) {
            elementsStampData = collage.getElementsStampData();
        }else{
            elementsStampData = collage.getElementsStampDataForPhotoBook();
        }
        // The data categories are appended after history, presets before downloads, and
        // layoutFunctionId is passed on as the function file.
        setCategoryItem(ContentItem.ITEM_TYPE.ITEM_STAMP, elementsStampData, presetContentsFolder, downloadContentsFolder, layoutFunctionId, categoryItemInfoList);

        return categoryItemInfoList;
    }

    /**
     * カテゴリアイテムの設定をおこなう。
     */
    @Override
    protected void setCategoryItem(ContentItem.ITEM_TYPE itemType, ElementsData elementsData, String presetContentsFolder, String downloadContentsFolder, String downloadFunctionFile, ArrayList<CollageCategoryItemInfo> categoryItemInfoList) {
        // Presets are added first, with the preset flag true and the preset folder; a null data
        // set of either kind is skipped.
        LayoutContentsData presetContentsData = elementsData.getPresetContentsData();
        if(presetContentsData != null) {
            setItem(itemType, presetContentsData, presetContentsFolder, downloadFunctionFile, true, categoryItemInfoList);
        }
        LayoutContentsData downloadContentsData = elementsData.getDownloadContentsData();
        if(downloadContentsData != null) {
            // Download categories use the download folder and the preset flag false.
            setItem(itemType, downloadContentsData, downloadContentsFolder, downloadFunctionFile, false, categoryItemInfoList);
        }
    }

    /**
     * Always passing means no category is dropped by the function-file check, whatever the layout
     * function ID is.
     */
    @Override
    protected boolean checkFunction(String downloadFunctionFile, String functionFile) {

        /** trueを返してサンプルレイアウトファイルのチェックを回避する */
        return true;
    }

    /**
     * The shadow enabled here is the one whose radius getItemDp subtracts.
     */
    @Override
    protected boolean getUseShadow() {
        /** shadowを利用する */
       return true;
    }

    //-------------------------------------------------------------------------
    // Stamp固有
    //-------------------------------------------------------------------------
    @Override
    protected int getBackgroundColor() {
        //半透明
        return 0xcfffffff;
    }

    @Override
    protected int getItemResourceId() {
        // The layout used for each stamp cell in the item lists.
        return R.layout.collageprint_component_stamp_item;
    }

    /** 現在のviewpagerページ */
    @Override
    protected int getCurrentPageNo() {
        // 1:History-0, Stamp-1
        return 1;
    }

    @Override
    protected void setMessageId(SelectCategoryItemViewPagerAdapter adapter) {

        // The message shown on the history page when it has no stamps.
        adapter.setHistoryMessage(R.string.select_stamp_histry);
    }

    @Override
    protected CollageHistoryData loadHistory(Context context) {

        CollageHistoryData loadData = null;
        CollageJsonHistoryData collageInfo = new CollageJsonHistoryData();

        // The same path is built in saveHistory, so the two must stay in step.
        String filePath = CollagePrint.getHistoryFolder(context) + File.separator + "history_stamp.json";

        loadData = collageInfo.loadHistoryData(filePath, CollageHistoryData.HISTORY_TYPE.HISTORY_STAMP);

        return loadData;
    }

    @Override
    public void saveHistory(Context context) {

        CollageJsonHistoryData collageInfo;
        collageInfo = new CollageJsonHistoryData();

        String filePath = CollagePrint.getHistoryFolder(context) + File.separator + "history_stamp.json";
        ViewPager viewPager = mViewGroup.findViewById( R.id.select_category_item_viewpager);
        int currentItem = viewPager.getCurrentItem();
        // When nothing was loaded, an empty stamp history is created so that the current page can
        // still be recorded and saved.
        if(mHistoryData == null){
            mHistoryData = new CollageHistoryData(CollageHistoryData.HISTORY_TYPE.HISTORY_STAMP);
        }
        // The pager's current page is stored in the history before it is written.
        mHistoryData.setCurrentPage(currentItem);
        collageInfo.saveHistoryData(filePath, mHistoryData);
    }

    //-------------------------------------------------------------------------
    // private関数
    //-------------------------------------------------------------------------
    /** リストの表示履歴を先頭の履歴カテゴリで更新する(先頭のカテゴリは履歴であること） */
    @Override
    protected void updateList() {

        ArrayList<CollageCategoryItemInfo> categoryItemList = mItemInfoList;

        // This needs a non-empty list with the history category first; get(0) throws on an empty
        // list.
        CollageCategoryItemInfo category = categoryItemList.get(0);
        category.getItemInfoListSize();

        //先頭のカテゴリは履歴のアイテムリストを保持しているので、カテゴリのアイテムをクリアし更新する
        category.resetItemInfoList();
        if(mHistoryData != null) {
            for(int i =0;i <  mHistoryData.getItemSize(); i++) {
                category.addItemInfo(ContentItem.ITEM_TYPE.ITEM_STAMP, mHistoryData.getItem(i));
            }
        }

        // change message
        // History or Stamp
        ViewPager viewPager = mViewGroup.findViewById(R.id.select_category_item_viewpager);
        int size =category.getItemInfoListSize();
        // Only the pages the ViewPager currently holds as child views are searched; the first one
        // whose adapter is the history adapter is refreshed, and the loop stops there.
        for(int i = 0; i < viewPager.getChildCount(); i++) {

            FrameLayout categoryItemFrame = (FrameLayout)viewPager.getChildAt(i);
            RecyclerView recyclerView = categoryItemFrame.findViewById(R.id.category_item_item_recyclerview);
            SelectItemRecyclerViewAdapter adapter = (SelectItemRecyclerViewAdapter)recyclerView.getAdapter();
            if(adapter.isHistory()){
                adapter.notifyDataSetChanged();
                // The empty-history message is hidden once history has items; nothing here shows
                // it again when the size is 0.
                if(size > 0) {
                    FrameLayout messageFrame = categoryItemFrame.findViewById(R.id.category_item_message_layout);
                    messageFrame.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    }
}

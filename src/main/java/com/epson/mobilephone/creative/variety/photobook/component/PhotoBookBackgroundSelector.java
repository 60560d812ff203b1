/*
 * Builds the background picker for one photo-book page on top of the shared BackgroundSelector,
 * with targetPage naming the page whose background is matched and edited.
 * createCollageCategoryItemInfoList adds a custom-image category, then a color category, then
 * whatever setCategoryItem adds. Last, it inserts a history category at index 0.
 * getCurrentItemInfo finds the item that matches targetPage's background, and setItemOption copies
 * that page's layout type, angle, scale and density onto the item. loadHistory and saveHistory
 * read and write one JSON history file, and saveHistory also records which ViewPager page is
 * showing.
 */
package com.epson.mobilephone.creative.variety.photobook.component;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.component.BackgroundSelector;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemBackgroundOption;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;

import java.io.File;
import java.util.ArrayList;

public class PhotoBookBackgroundSelector extends BackgroundSelector{
    String LOGTAG = "PhotoBookBackgroundSelector";

    /**
     * Index into the document's page data list whose LayoutBackgroundData is read and matched; it
     * is kept apart from mCurrentpage, and it must be a valid index or the list lookups below
     * throw.
     */
    private int targetPage = 0;
    public PhotoBookBackgroundSelector(Context context, ViewGroup viewGroup, CollagePrint collagePrint, int backgroundType, int currentPage, int targetPage, SelectItemRecyclerViewAdapter.OnNotifyClickItemListener notify, SelectItemRecyclerViewAdapter.OnNotifyClickIconListener icon){
        mBackgroundtype = backgroundType;
        mCurrentpage =  currentPage;
        this.targetPage = targetPage;
        // The three fields are assigned before initCreateViewInit so that any override of this
        // class reached from it already sees them.
        initCreateViewInit(context, viewGroup, collagePrint,notify, icon, false);
    }

    @Override
    protected void calcViewParams(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float columnWidthDp = 70;
        // Columns are the screen width divided by 70dp in pixels, truncated by the cast; e.g.
        // 1080px wide at density 3 gives 1080 / 210 = 5.14, so 5 columns.
        spanCount = (int) ( metrics.widthPixels / (columnWidthDp * metrics.density));

        // The panel takes 40% of the screen height and the rest is split from it; e.g. 2400px at
        // density 3 gives 960, a 150px category row, a 810px pager and a 795px item list.
        rllp_height = (int) ( (float) metrics.heightPixels * 0.4f);
        crlp_height = (int) ( 50* metrics.density);
        vplp_height = rllp_height - crlp_height;
        irlp_height = (int)( vplp_height - (5*metrics.density));               // スクロール拡張部の分考慮
    }

    /**
     *  現在表示中のアイテム情報を取得
     * @param info_List カテゴリーアイテムリスト
     * @return 背景に一致するアイテム情報
     */
    @Override
    protected CollageItemInfo getCurrentItemInfo(ArrayList<CollageCategoryItemInfo> info_List){
        // The cast assumes every page entry is a CollagePageData.
        LayoutBackgroundData   backgroundData = ((CollagePageData)mCollagePrint.getDocumentData().getPageDataList().get(targetPage)).getLayoutData().getBackgroundData();

        CollageItemBackgroundOption backgroundOption = backgroundData.getBackgroundOption();
        CollageItemInfo  current_item = null;

        // Starts at 1 to skip index 0, which holds the history category after
        // createCollageCategoryItemInfoList, so a match comes from a real category and not from a
        // history copy.
        for( int i=1; i<info_List.size(); i++){
            CollageCategoryItemInfo category = info_List.get(i);
            ArrayList<CollageItemInfo> itemInfo_list = category.getItemInfoList();
            // A break here leaves only this inner loop; the check after it stops the outer loop
            // once an item is found.
            for( CollageItemInfo  itemInfo : category.getItemInfoList() ) {
                String file_name = itemInfo.getItemName();
                String b_name = backgroundData.getBackgroundName();
                int itemColor = itemInfo.getColor();
                int pos_color = backgroundData.getColor();
                // Custom is tested first, then color; only a background that is neither falls
                // through to the name test.
                if( backgroundData.isCustom() ) { // カスタムのばあい
                    if (itemInfo.isCustomBackground() && b_name.equalsIgnoreCase(file_name)) {
                        current_item = itemInfo;
                        break;
                    }
                }else if( backgroundData.isColor() ) { // 色の場合
                    if (itemInfo.isColor() && itemColor == pos_color ) {
                        current_item = itemInfo;
                        break;
                    }
                }else {
                    // Matches image backgrounds when the five characters at indices 4 to 8 of the
                    // item name appear inside the background name; both names must be at least 9
                    // characters long so that substring(4, 9) cannot throw.
                    if (!itemInfo.isCustomBackground() && !itemInfo.isColor() && file_name.length() >= 9 && b_name.length() >= 9 &&
                            b_name.contains(file_name.substring(4, 9))) {
                        current_item = itemInfo;
                        break;
                    }
                }
            }
            if( current_item != null) {
                break;
            }
        }
        // When nothing matches, a standalone item is built from the page background itself, by
        // color or by name, so the caller always gets a non-null item.
        if (current_item == null) {
            if( backgroundData.isColor() ) { // 色の場合
                current_item = new CollageItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, backgroundData.getColor() );
            }else{
                current_item = new CollageItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, "",backgroundData.getBackgroundName());
            }
        }
        return current_item;
    }

    /**
     * カテゴリー選択肢アイテムリストの並び順を生成する
     * @param context
     * @param collagePrint
     * @param historyData
     */
    @Override
    protected ArrayList<CollageCategoryItemInfo> createCollageCategoryItemInfoList(Context context,
                                                                                   CollagePrint collagePrint,
                                                                                   CollageHistoryData historyData){

        /////// RecyclerView用　変数「collageCategoryItemInfoList」生成処理 ///////

        ArrayList<CollageCategoryItemInfo> collageCategoryItemInfoList = new ArrayList<>();

        CollageCategoryItemInfo collageCategoryItemInfo;
        // Three roots feed the categories: preset content, downloaded content and the custom
        // background folder.
        String photolayoutFilePath = CollagePrint.getPresetContentsFolder(context) + File.separator+"backgrounds" + File.separator;
        String photolayoutFilePath_D = CollagePrint.getDownloadContentsFolder(context) + File.separator+"backgrounds" + File.separator;
        String photolayoutFilePath_C = CollagePrint.getCustomBackgroundFolder(context);

        String functionMode = collagePrint.getLayoutFunctionId();
        ElementsBackgroundData backgroundData ;
        // フォトブックモード(7, 11)以外は通常の背景データを使う
        if( collagePrint.getCollageMode() != 7   &&
                collagePrint.getCollageMode() != 11) {
            backgroundData = collagePrint.getElementsBackgroundData(mBackgroundtype);
        }else{
            backgroundData = collagePrint.getElementsBackgroundDataForPhotoBook(mBackgroundtype);
        }
        ///// 以下カテゴリーアイテムリスト１つ１つに対する情報登録処理　生成 //////

        ///// カスタムユーザ画像の場合
        collageCategoryItemInfo = new CollageCategoryItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, ContentItem.CATEGORY_TYPE.CATEGORY_CUSTOM );
        collageCategoryItemInfo.setCategoryInfo( -1,
                R.drawable.custom_background_category,
                "", "infofiles",
                photolayoutFilePath_C);

        LayoutBackgroundData itemInfo_L ;
        // A null list leaves the custom category empty, but it is still added to the list.
        ArrayList<String>  bg_list = loadCustomBackgroundList(context);
        if( bg_list != null ){
            for(String bg_name: bg_list ){
                collageCategoryItemInfo.setItemCustom( bg_name );
            }
        }

        collageCategoryItemInfo.setFileFolder(photolayoutFilePath_D);
        collageCategoryItemInfo.setCustomFolder(photolayoutFilePath_C);
        collageCategoryItemInfo.setAssetFolder("");
        collageCategoryItemInfoList.add( collageCategoryItemInfo); // CollageCategoryItemInfoを、カテゴリータイプの格納セットに登録

        ///// 背景色
        collageCategoryItemInfo = new CollageCategoryItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, ContentItem.CATEGORY_TYPE.CATEGORY_COLOR);
        collageCategoryItemInfo.setCategoryInfo(
                -1,
                R.drawable.background_color_category, null);

        ArrayList<LayoutBackgroundData>  colorList = backgroundData.getLayoutBackgroundColor();
        for( int i=0; i<colorList.size(); i++ ){
            itemInfo_L = colorList.get(i);

            // Each layout color becomes one color item, in the order of the background data.
            collageCategoryItemInfo.addItemColor(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, itemInfo_L.getColor());
        }

        collageCategoryItemInfo.setFileFolder("");
        collageCategoryItemInfo.setCustomFolder("");
        collageCategoryItemInfo.setAssetFolder("");
        collageCategoryItemInfoList.add( collageCategoryItemInfo ); // CollageCategoryItemInfoを、カテゴリータイプの格納セットに登録

        ////
        //// アセットファイルの登録処理
        ///

        setCategoryItem( ContentItem.ITEM_TYPE.ITEM_BACKGROUND, backgroundData, photolayoutFilePath, photolayoutFilePath_D, functionMode, collageCategoryItemInfoList);

        ////
        ////  履歴情報の登録処理
        ////
        collageCategoryItemInfo = new CollageCategoryItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, ContentItem.CATEGORY_TYPE.CATEGORY_HISTORY );
        // A history entry is kept only if getSameBackgroundItemInfo finds the same item in the
        // categories built above; unmatched entries are dropped. The history category is not yet
        // in the list, so it cannot match itself.
        if( historyData != null ) {
            for (int i = 0; i < historyData.getItemSize(); i++) {
                CollageItemInfo history_info = historyData.getItem(i);

                CollageItemInfo itemInfo = getSameBackgroundItemInfo(collageCategoryItemInfoList, history_info);
                if (itemInfo != null) {
                    collageCategoryItemInfo.addItemInfo(itemInfo);
                }
            }
        }

        collageCategoryItemInfo.setCategoryInfo(-1,
                R.drawable.history_category,
                "", "infofiles",
                photolayoutFilePath_D);

        collageCategoryItemInfo.setFileFolder(photolayoutFilePath_D);
        collageCategoryItemInfo.setCustomFolder(photolayoutFilePath_C);
        collageCategoryItemInfo.setAssetFolder("");

        // Inserting at index 0 moves every other category up by one; getCurrentItemInfo relies on
        // this position when it skips index 0.
        collageCategoryItemInfoList.add( 0,collageCategoryItemInfo); // CollageCategoryItemInfoを、カテゴリータイプの格納セットに登録

        // The return value is discarded because setItemOption changes the found item's option
        // object in place.
        CollageItemInfo current_item = getCurrentItemInfo(collageCategoryItemInfoList);
        setItemOption(current_item, collagePrint);
        return collageCategoryItemInfoList;
    }

    @Override
    public CollageItemInfo getCurrentItemInfo(CollagePrint collagePrint){
        // Matches again against mItemInfoList so the result follows targetPage's current
        // background and option values.
        CollageItemInfo current_item = getCurrentItemInfo(mItemInfoList);
        return setItemOption(current_item, collagePrint);
    }

    /**
     * Overwrites the item's own background option with the layout type, angle, scale and density
     * of targetPage's background option. It changes nothing if the item, its option, the page
     * background or the page option is null, and it always returns the same item.
     */
    private CollageItemInfo setItemOption(CollageItemInfo current_item, CollagePrint collagePrint){
        if( current_item != null ) {
            // The cast expects background items to carry a CollageItemBackgroundOption.
            CollageItemBackgroundOption itemOption = (CollageItemBackgroundOption) current_item.getItemOption();

            LayoutBackgroundData backgroundData;
            backgroundData = ((CollagePageData) collagePrint.getDocumentData().getPageDataList().get(targetPage)).getLayoutData().getBackgroundData();
            if (backgroundData != null && itemOption != null) {
                CollageItemBackgroundOption opt = backgroundData.getBackgroundOption();
                if (opt != null) {
                    ContentItem.LAYOUT_TYPE type = opt.getLayoutType();
                    float angle = opt.getOptionAngle();
                    float scale = opt.getOptionScale();
                    // Density is truncated to an int before it is stored.
                    int density = (int) opt.getOptionDensity();
                    itemOption.setOptionLayout(type);
                    itemOption.setOptionAngle(angle);
                    itemOption.setOptionScale(scale);
                    itemOption.setOptionDensity(density);
                }
            }
        }
        return current_item;
    }

    @Override
    protected CollageHistoryData loadHistory(Context context ){
        // Must name the same file as saveHistory, or saved history will not be read back.
        String historyFile =  CollagePrint.getHistoryFolder(context)+ File.separator+ "history_background_collage.json";
        CollageJsonHistoryData historyRead = new CollageJsonHistoryData();
        return historyRead.loadHistoryData(historyFile,  CollageHistoryData.HISTORY_TYPE.HISTORY_BACKGROUND);
    }

    @Override
    public void saveHistory(Context context ) {
        int currentPagePosition = 0;
        String historyFile =  CollagePrint.getHistoryFolder(context)+ File.separator+ "history_background_collage.json";
        // The category ViewPager must already exist in mViewGroup, so this only works after the
        // panel view has been created.
        ViewPager viewPager = mViewGroup.findViewById(R.id.select_category_item_viewpager);

        currentPagePosition = viewPager.getCurrentItem();
        mHistoryData.setCurrentPage(currentPagePosition);  // ビューページの情報を保存用に永続化
        CollageJsonHistoryData historyWrite = new CollageJsonHistoryData();
        historyWrite.saveHistoryData(historyFile, mHistoryData);
    }
}

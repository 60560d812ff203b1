/*
 * Drives the background picker of the collage editor: a category list whose index 0 holds history,
 * index 1 custom backgrounds and later indexes the other categories. The current page's
 * background, a color or a name, is matched against the items to pick the matching item, the
 * opening tab and the history entries. When an item's name is compared, containment is used rather
 * than equality, so partial names can match. Custom background order is kept in a JSON file beside
 * the custom folders; it is read back only while it still names exactly the folders on disk.
 */
package com.epson.mobilephone.creative.variety.collageprint.component;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectCategoryItemViewPagerAdapter;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageCategoryItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJson;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundSelector extends CategoryItemSelector{
    protected int mBackgroundtype;

    @Override
    protected ArrayList<CollageCategoryItemInfo> getCollageCategoryItemInfoList(Context context, CollagePrint collagePrint, CollageHistoryData historyData){
        // Clears the stored background list before building a new one, then hands the new list to
        // collagePrint so it holds the same object this method returns.
        mCollagePrint.resetBackgroundItemList();
        ArrayList<CollageCategoryItemInfo> list = createCollageCategoryItemInfoList(context, collagePrint, historyData);
        collagePrint.setBackgroundItemList(list);
        return list;
    }

    /**
     * Rebuilds the history category in place by mapping each history entry to the matching item
     * from the other categories, then refreshes only the history page of the pager.
     */
    @Override
    protected void updateList(){
        // 一覧からもってくる
        CollageCategoryItemInfo historyInfo = mItemInfoList.get(0);
        historyInfo.getItemInfoListSize();
        // Emptied first so repeated calls do not add the same entries again.
        historyInfo.resetItemInfoList();
        if (mHistoryData != null) {
            for (int i = 0; i < mHistoryData.getItemSize(); i++) {
                CollageItemInfo hItem = mHistoryData.getItem(i);
                // History entries with no matching item are dropped, so the history page can end
                // up shorter than mHistoryData.
                CollageItemInfo iItem = getSameBackgroundItemInfo(mItemInfoList, hItem);
                if (iItem != null) {
                    historyInfo.addItemInfo(iItem);
                }
            }
        }
        int update_history_size = historyInfo.getItemInfoListSize();

        ViewPager viewPager = (ViewPager) mViewGroup.findViewById(R.id.select_category_item_viewpager);
        // Only pages the ViewPager currently holds as children are scanned; if the history page is
        // not created yet, nothing is refreshed and its next binding shows the rebuilt list.
        for (int idx = 0; idx < viewPager.getChildCount(); idx++) {
            FrameLayout viewLayout = (FrameLayout) viewPager.getChildAt(idx);

            RecyclerView listView = (RecyclerView) viewLayout.findViewById(R.id.category_item_item_recyclerview);

            SelectItemRecyclerViewAdapter adapter = (SelectItemRecyclerViewAdapter) listView.getAdapter();
            if (adapter.isHistory()) {
                adapter.notifyDataSetChanged();
                // The empty-history message is only hidden here, never shown again, so an empty
                // rebuild leaves its visibility unchanged.
                if (update_history_size > 0) {
                    FrameLayout messageLayout = (FrameLayout) viewLayout.findViewById(R.id.category_item_message_layout);
                    messageLayout.setVisibility(View.INVISIBLE);
                }
                // Only one page has a history adapter, so the scan stops at the first one.
                break;
            }
        }
    }
    // 履歴とカスタムのメッセージIDを登録
    @Override
    protected void setMessageId(SelectCategoryItemViewPagerAdapter adapter){
        adapter.setHistoryMessage(R.string.select_background_histry);
        adapter.setCustomMessage(R.string.select_background_custom);
    }
    // 選択モードをセット
    @Override
    protected void setSelectMode(SelectCategoryItemViewPagerAdapter adapter){
        adapter.setSelectMode(SelectItemRecyclerViewAdapter.SELECT_MODE.SELECT_MODE_BACKGROUND);
    }
    // 履歴を保存
    @Override
    public void saveHistory(Context context){

    }
    // すべてのアイテム情報リストを取得
    public ArrayList<CollageCategoryItemInfo> getCollageCategoryItemInfoList(){
        // Returns the selector's own list object, so changes made by the caller change the
        // selector's categories too.
        return mItemInfoList;
    }
    // カレントアイテム情報を取得
    public CollageItemInfo getCurrentItemInfo(CollagePrint collagePrint){
        // Delegates with the selector's list; the background it matches against is read from
        // mCollagePrint.
        return getCurrentItemInfo(mItemInfoList);
    }
    /**
     * Finds the first item from index 1 onward that matches the page background: with a color
     * background the colors must be equal; otherwise color items are skipped and an item matches
     * when the background name contains its name, e.g. "frame/bg_01.png" contains "bg_01". The
     * result is never null, because an unmatched background gets a new CollageItemInfo built from
     * it.
     */
    protected CollageItemInfo getCurrentItemInfo(ArrayList<CollageCategoryItemInfo> categoryItemInfoList){
        LayoutBackgroundData backgroundData = mCollagePrint.getDocumentData().getCurrentPage().getLayoutData().getBackgroundData();
        CollageItemInfo currentItem = null;
        for(int i = 1;i < categoryItemInfoList.size(); i++){    // 履歴は除く
            CollageCategoryItemInfo categoryItemInfo = categoryItemInfoList.get(i);
            for (CollageItemInfo item : categoryItemInfo.getItemInfoList()) {
                if(backgroundData.isColor()){
                    if(item.getColor() != backgroundData.getColor()){
                        continue;
                    }
                }else if(item.isColor()){
                    continue;
                }else{
                    String findItemName = item.getBackgroundName();
                    String currentItemName = backgroundData.getBackgroundName();
                    // Containment means a short item name can match many backgrounds; the first
                    // one in category order wins.
                    if(!currentItemName.contains(findItemName)) {
                        continue;
                    }
                }
                currentItem = item;
                break;
            }
            // Leaves the outer loop as soon as the inner loop has found an item.
            if(currentItem != null){
                break;
            }
        }
        if(currentItem == null){
            if(backgroundData.isColor()){
                currentItem = new CollageItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, backgroundData.getColor());
            }else {
                currentItem = new CollageItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, "", backgroundData.getBackgroundName());
            }
        }
        return currentItem;
    }
    // ユーザーの背景リストで指定の背景が存在すればそれを取得
    public CollageItemInfo getSameBackgroundItemInfo(ArrayList<CollageCategoryItemInfo> itemInfoList, CollageItemInfo iteItem) {
        for(int i = 1;i < itemInfoList.size(); i++){    // カスタム背景も含める
            CollageCategoryItemInfo categoryItemInfo = itemInfoList.get(i);
            for (CollageItemInfo item : categoryItemInfo.getItemInfoList()) {
                if(iteItem.isColor()){
                    if(item.getColor() == iteItem.getColor()){
                        return item;
                    }
                }else if(item.isColor()){
                    continue;
                }else{
                    String findItemName = item.getBackgroundName();
                    // The given item's name must contain the candidate's name, not the reverse.
                    if(!iteItem.getBackgroundName().contains(findItemName)) {
                        continue;
                    }else{
                        return item;
                    }
                }
            }
        }
        return null;
    }
    // 履歴を読み込む
    @Override
    protected CollageHistoryData loadHistory(Context context){
        return null;    //サポートなし
    }
    // ページインデックスを切り替える
    @Override
    protected void changePage(ViewPager viewPager, int pageIndex) {
        // Switching tabs only refreshes the message area for the new page.
        updateMessage(viewPager, pageIndex);
    }
    // カレントのページインデックでを取得
    @Override
    protected int getCurrentPageNo(){
        // Fallback tab: index 2, the first page after history (0) and custom (1).
        return 2;
    }
    // ページインデックスを取得
    @Override
    protected int getPageNo() {
        int pageIndex = -1;
        if(mCurrentpage >= 0){
            pageIndex =  mCurrentpage;
            mCurrentpage = -1;
        }else{
            pageIndex = getCurrentBackgroundCategoryIndex();    // 選択している背景カテゴリの位置を取得
            if(pageIndex < 0){                                   // 無い場合
                pageIndex = getCurrentPageNo();                 // カテゴリインデックス
            }
        }
        return pageIndex;
    }
    // 選択している背景カテゴリの位置をインデックスで取得
    protected int getCurrentBackgroundCategoryIndex(){
        LayoutBackgroundData backgroundData = mCollagePrint.getDocumentData().getCurrentPage().getLayoutData().getBackgroundData();
        if(mItemInfoList != null){
            for(int i = 1;i < mItemInfoList.size(); i++){   // 履歴は除く
                CollageCategoryItemInfo categoryItemInfo = mItemInfoList.get(i);
                ArrayList<CollageItemInfo> itemInfoList = categoryItemInfo.getItemInfoList();
                for(int j = 0;j < itemInfoList.size();j++){
                    CollageItemInfo itemInfo = itemInfoList.get(j);
                    String itemName = itemInfo.getItemName();
                    String iteName = backgroundData.getBackgroundName();
                    int itemColor = itemInfo.getColor();
                    int color = backgroundData.getColor();
                    if(backgroundData.isCustom()){
                        // Custom backgrounds match only custom items, by full name ignoring case.
                        if(itemInfo.isCustomBackground() && iteName.equalsIgnoreCase(itemName)){
                            return i;
                        }
                    }else if(backgroundData.isColor()){
                        if(itemInfo.isColor() && itemColor == color){
                            return i;
                        }
                    }else{
                        // Other backgrounds match non-custom, non-color items by the five
                        // characters at positions 4 to 8 of the item name; for an item named
                        // "abcd12345x" the key is "12345". The length checks keep substring(4, 9)
                        // from throwing on short names.
                        if(!itemInfo.isCustomBackground() && !itemInfo.isColor() && itemName.length() >= 9 && iteName.length() >= 9 && iteName.contains(itemName.substring(4, 9))) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }
    // カテゴリリストでサブタブを選択したときに呼び出すメッセージを更新
    private void updateMessage(ViewPager viewPager , int pageIndex){
        if (viewPager != null && mItemInfoList != null && !mItemInfoList.isEmpty() && pageIndex < mItemInfoList.size()){
            SelectCategoryItemViewPagerAdapter adapter = (SelectCategoryItemViewPagerAdapter)viewPager.getAdapter();
            CollageCategoryItemInfo categoryItemInfo = mItemInfoList.get(pageIndex);
            FrameLayout messageLayout = null;
            // History and custom pages are found by their category-type tag.
            if(pageIndex == 0){
                messageLayout = (FrameLayout)viewPager.findViewWithTag(ContentItem.CATEGORY_TYPE.CATEGORY_HISTORY);
            }else if(pageIndex == 1){
                messageLayout = (FrameLayout)viewPager.findViewWithTag(ContentItem.CATEGORY_TYPE.CATEGORY_CUSTOM);
            }
            if(messageLayout == null){
                // Used for other pages, or when the tag lookup fails; it returns the first view
                // with that id found among the pager's children.
                messageLayout = (FrameLayout)viewPager.findViewById(R.id.category_item_message_layout);
            }
            if(messageLayout != null && categoryItemInfo != null){
                adapter.setMessageBackground(messageLayout,categoryItemInfo);
            }
        }
    }
    // カスタム背景リストを初期選択していたIDでソートして取得(存在確認も)
    public ArrayList<String> loadCustomBackgroundList(Context context){
        String folderName = CollagePrint.getCustomBackgroundFolder(context);
        String jsonName = folderName + File.separator + "custom_background_list.json";
        File[] customBackgroundList = new File(folderName).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        ArrayList<String> listBackgrounds = new ArrayList<String>();
        // listFiles yields null when the folder is missing or cannot be read, which leaves the
        // list empty.
        if(customBackgroundList != null){
            for (File file : customBackgroundList) {
                String customBackground = file.getName();
                listBackgrounds.add(customBackground);
            }
        }
        ArrayList<String> customBackgrounds = new ArrayList<String>();
        CollageJson collagejson = new CollageJson();
        JSONObject jsonObject = collagejson.getJsonObject(collagejson.getJsonData(collagejson.getJsonStream(jsonName)));
        if(jsonObject != null){
            JSONArray jsonArray = collagejson.getJsonArray(jsonObject, "CUSTOM_BACKGROUND_LIST");
            if(jsonArray != null){
                for(int idx = 0; idx < jsonArray.length(); idx++) {
                    String backgroundName = collagejson.getJsonString(jsonArray, idx, "");
                    if(backgroundName != null && !backgroundName.isEmpty()) {
                        customBackgrounds.add(backgroundName);
                    }
                }
            }
        }
        // 同じかチェック
        boolean isSameList = (customBackgrounds.size() == listBackgrounds.size());
        // Equal sizes plus every folder name being present prove the saved list is a reordering of
        // the folders: folders {a,b} with saved [b,a] returns [b,a], while saved [a,a] fails
        // because b is absent.
        if(isSameList){
            for(String background : listBackgrounds){
                if(!customBackgrounds.contains(background)){
                    isSameList = false;
                    // 配列のエントリーの順番は違っていても、配列の要素は同じなので同じとしたいのでここまで
                    break;
                }
            }
        }
        if(isSameList){     // 同じでない場合はファイルリストを設定する
            return customBackgrounds;
        }
        return listBackgrounds;
    }
    // カスタム背景リストを指定IDの順番で保存
    @Override
    public void saveCustomBackgroundList(Context context){
        if(mItemInfoList != null && mItemInfoList.size() >= 2){
            int categoryIndex = 1;
            String folderName = CollagePrint.getCustomBackgroundFolder(context);
            String jsonName = folderName + File.separator + "custom_background_list.json";
            // リスト変更あり保存しなおす
            CollageJson collagejson = new CollageJson();
            JSONArray jsonArray = collagejson.getJsonArray();
            ArrayList<CollageItemInfo> itemInfoList = mItemInfoList.get(categoryIndex).getItemInfoList();
            if(itemInfoList != null){
                for(int i = 0; i < itemInfoList.size(); i++){
                    // Stored names are later checked against folder names, so an entry only keeps
                    // its order if it matches a folder name.
                    jsonArray.put(itemInfoList.get(i).getName());
                }
            }
            // JSONファイル保存
            try {
                JSONObject jsonObject = collagejson.getJsonObject();
                jsonObject.put("CUSTOM_BACKGROUND_LIST", jsonArray);
                collagejson.putJsonData(jsonName, jsonObject);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }
    // 機能対応チェック
    @Override
    protected boolean checkFunction(String fileName, String currentName){
        // Every item is treated as supported, whatever the names.
        boolean function = true;
        return function;
    }
    // カテゴリーリストの作成
    protected ArrayList<CollageCategoryItemInfo> createCollageCategoryItemInfoList(Context context, CollagePrint collagePrint, CollageHistoryData historyData){
        return null;
    }
    @Override
    protected int getItemResourceId(){
        // Layout resource given to the base selector for background items.
        return R.layout.collageprint_component_background_item;
    }
    @Override
    protected int getBackgroundColor() {
        // Fixed color value returned to the base class as this selector's background color.
        return -805306369;
    }
}

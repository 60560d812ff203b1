/*
 * Provides the background picker used when editing ID photos. It builds a list of categories: a
 * color category taken from the elements background data for the chosen type, and a history
 * category inserted in front of it. The history category holds saved history items that match
 * those colors. The current item is found by matching the color stored in the
 * "prefs_image_processing" preferences against the categories after the history one. If nothing
 * matches, a new item is made from the current page's background color. The page's background
 * layout, angle, scale and density are copied onto the selected item's option. History is loaded
 * from and saved to history_background_collage.json together with the current pager page.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.idphoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.component.BackgroundSelector;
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

public class IDPhotoBackgroundSelector  extends BackgroundSelector {

    public IDPhotoBackgroundSelector(Context context, ViewGroup viewGroup, CollagePrint collagePrint, int type, int page,
                                     SelectItemRecyclerViewAdapter.OnNotifyClickItemListener clickItemListener,
                                     SelectItemRecyclerViewAdapter.OnNotifyClickIconListener onNotifyClickIconListener) {
        // createCollageCategoryItemInfoList reads mBackgroundtype to choose the background set,
        // and it is assigned here before initCreateViewInit runs.
        mBackgroundtype = type;
        mCurrentpage = page;

        initCreateViewInit(context, viewGroup, collagePrint, clickItemListener, onNotifyClickIconListener,false);
    }

    @Override
    protected void calcViewParams(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The column count is the screen width divided by 70 dp. For example, 1080 px at density 3
        // gives 1080 / 210 = 5 columns after truncation.
        spanCount = (int) ((int) metrics.widthPixels / (metrics.density * 70));
        // The container is 40% of the screen height. For example, at 2340 px high and density 3:
        // the container is 936, the category row 150, the pager 786, and the item list 786 - 15 =
        // 771.
        rllp_height = (int)(metrics.heightPixels * 0.4f);
        crlp_height = (int)(50 * metrics.density);
        vplp_height = (rllp_height - crlp_height);
        irlp_height = (int)( vplp_height - 5 * metrics.density);
    }

    @Override
    protected CollageItemInfo getCurrentItemInfo(ArrayList<CollageCategoryItemInfo> itemInfoList) {
        // The page's background data is read up front but is used only for the fallback item.
        LayoutBackgroundData bkData = mCollagePrint.getDocumentData().getCurrentPage().getLayoutData().getBackgroundData();
        SharedPreferences colorSetting=null;

        CollageItemInfo itemInfo = null;

        colorSetting = EpApp.getAppContext().getSharedPreferences("prefs_image_processing",Context.MODE_PRIVATE);
        // When no color was stored, the default -1 is compared against the items like any other
        // color value.
        int color = colorSetting.getInt("extra_color_int", -1);

        // The search starts at index 1 because index 0 holds the history category once the list is
        // built. The first matching item wins and ends both loops.
        for (int i = 1; i < itemInfoList.size(); i++) {
            CollageCategoryItemInfo categoryItemInfo = itemInfoList.get(i);
            ArrayList<CollageItemInfo> bgItemList = categoryItemInfo.getItemInfoList();
            for (CollageItemInfo subItemInfo : bgItemList) {
                if (subItemInfo.getColor() == color) {
                    itemInfo = subItemInfo;
                    break;
                }
            }
            if (itemInfo != null) {
                break;
            }
        }

        // Because of this fallback the method never returns null. The fallback item is not part of
        // any category list.
        if (itemInfo == null) {
            itemInfo = new CollageItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, bkData.getColor());
        }

        return itemInfo;
    }

    @Override
    protected ArrayList<CollageCategoryItemInfo> createCollageCategoryItemInfoList(Context context, CollagePrint collagePrint, CollageHistoryData historyData) {
        ArrayList<CollageCategoryItemInfo> collageCategoryItemInfoList = new ArrayList<CollageCategoryItemInfo>();
        // The history category is pointed at the downloaded "backgrounds" folder and the custom
        // background folder. The color category has empty folders because its items are plain
        // colors.
        String backgroundDir = CollagePrint.getDownloadContentsFolder(context) + File.separator + "backgrounds" + File.separator;
        String placeMyFileFolder = CollagePrint.getCustomBackgroundFolder(context);
        ElementsBackgroundData elementsBackgroundData = collagePrint.getElementsBackgroundData(mBackgroundtype);

        //Setup BackgroundColor Category
        CollageCategoryItemInfo categoryItemInfo0 = new CollageCategoryItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, ContentItem.CATEGORY_TYPE.CATEGORY_COLOR);
        categoryItemInfo0.setCategoryInfo(-1, R.drawable.background_color_category, null);
        ArrayList<LayoutBackgroundData> colorArray = elementsBackgroundData.getLayoutBackgroundColor();
        // One color item is added per entry of the layout background colors, in their original
        // order.
        for (int i = 0; i < colorArray.size(); i++) {
            LayoutBackgroundData bkColorData = colorArray.get(i);
            categoryItemInfo0.addItemColor(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, bkColorData.getColor());
        }
        categoryItemInfo0.setFileFolder("");
        categoryItemInfo0.setCustomFolder("");
        categoryItemInfo0.setAssetFolder("");
        collageCategoryItemInfoList.add(categoryItemInfo0);

        CollageCategoryItemInfo categoryHistoryItemInfo = new CollageCategoryItemInfo(ContentItem.ITEM_TYPE.ITEM_BACKGROUND, ContentItem.CATEGORY_TYPE.CATEGORY_HISTORY);
        if (historyData != null) {
            for (int i = 0; i < historyData.getItemSize(); i++) {
                CollageItemInfo historyItem = historyData.getItem(i);
                // A history entry is kept only when getSameBackgroundItemInfo finds it in the list
                // built so far, which at this point holds only the color category. Entries with no
                // match are dropped.
                CollageItemInfo itemInfo = getSameBackgroundItemInfo(collageCategoryItemInfoList, historyItem);
                if (itemInfo != null) {
                    categoryHistoryItemInfo.addItemInfo(itemInfo);
                }
            }
        }

        categoryHistoryItemInfo.setCategoryInfo(-1, R.drawable.history_category, "","infofiles", backgroundDir);
        categoryHistoryItemInfo.setFileFolder(backgroundDir);
        categoryHistoryItemInfo.setCustomFolder(placeMyFileFolder);
        categoryHistoryItemInfo.setAssetFolder("");
        // Inserting at index 0 puts history first, which is why getCurrentItemInfo starts its
        // search at index 1.
        collageCategoryItemInfoList.add(0, categoryHistoryItemInfo);

        CollageItemInfo currentItemInfo = getCurrentItemInfo(collageCategoryItemInfoList);
        // The return value is ignored here because setItemOption changes the option object held by
        // the item.
        setItemOption(currentItemInfo, collagePrint);
        return collageCategoryItemInfoList;
    }

    @Override
    public CollageItemInfo getCurrentItemInfo(CollagePrint collagePrint) {
        // This uses the stored mItemInfoList rather than rebuilding the categories, so it sees the
        // same item objects that the picker shows.
        CollageItemInfo currentItemInfo = getCurrentItemInfo(mItemInfoList);
        if (currentItemInfo != null) {
            currentItemInfo = setItemOption(currentItemInfo, collagePrint);
        }

        return currentItemInfo;
    }

    private CollageItemInfo setItemOption(CollageItemInfo itemInfo, CollagePrint collagePrint) {
        if (itemInfo != null) {
            // The cast assumes every background item carries a CollageItemBackgroundOption.
            CollageItemBackgroundOption itemOption = (CollageItemBackgroundOption) itemInfo.getItemOption();
            LayoutBackgroundData layoutBackgroundData = collagePrint.getDocumentData().getCurrentPage().getLayoutData().getBackgroundData();
            // The settings are copied only when the page has background data, the item has an
            // option and that data has its own option. Otherwise the item is returned unchanged.
            if ((layoutBackgroundData != null) && (itemOption != null)) {
                CollageItemBackgroundOption layoutItemOption = layoutBackgroundData.getBackgroundOption();
                if (layoutItemOption != null) {
                    ContentItem.LAYOUT_TYPE layoutType = layoutItemOption.getLayoutType();
                    float angle = layoutItemOption.getOptionAngle();
                    float scale = layoutItemOption.getOptionScale();
                    float density = layoutItemOption.getOptionDensity();
                    itemOption.setOptionLayout(layoutType);
                    itemOption.setOptionAngle(angle);
                    itemOption.setOptionScale(scale);
                    // The density is truncated to an int when copied, so 2.9 becomes 2.
                    itemOption.setOptionDensity((int) density);
                }
            }
        }
        return itemInfo;
    }

    @Override
    protected CollageHistoryData loadHistory(Context context) {
        CollageHistoryData historyData = null;

        // This is the same path that saveHistory writes, so a saved history is read back on the
        // next load.
        String savePath = CollagePrint.getHistoryFolder(context) + File.separator + "history_background_collage.json";
        CollageJsonHistoryData jsonHistoryData = new CollageJsonHistoryData();
        historyData = jsonHistoryData.loadHistoryData(savePath, CollageHistoryData.HISTORY_TYPE.HISTORY_BACKGROUND);

        return historyData;
    }

    @Override
    public void saveHistory(Context context) {
        String savePath = CollagePrint.getHistoryFolder(context) + File.separator + "history_background_collage.json";
        ViewPager viewPager = (ViewPager)mViewGroup.findViewById(R.id.select_category_item_viewpager);
        // The pager's current page is stored in the history data before it is written out.
        int page = viewPager.getCurrentItem();
        mHistoryData.setCurrentPage(page);
        CollageJsonHistoryData jsonHistoryData = new CollageJsonHistoryData();
        jsonHistoryData.saveHistoryData(savePath, mHistoryData);
    }
}

/*
 * Reads and writes the operation history of a collage feature as JSON. loadHistoryData turns a
 * file holding CURRENT_PAGE and a HISTORY_ITEM array into a CollageHistoryData, and
 * saveHistoryData writes one back with at most 50 items. Each item carries KEY, NAME, COLOR and
 * TYPE. A background item that has an option also carries a BACKGROUND_OPTION object with angle,
 * layout name, scale and density. The reset methods reopen one fixed history file, drop its
 * CURRENT_PAGE entry and rewrite it, so the next load reports page -1; file access and parsing go
 * through helpers inherited from CollageJson.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.jsonfile;

import android.content.Context;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemBackgroundOption;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageJsonHistoryData extends CollageJson {
    /**
     * Cap on the number of items written per save; items past the first 50 of the record are left
     * out of the file.
     */
    private static final int MAX_SAVE_HISTRY = 50;

    /**
     * JSONファイルに保存してある操作履歴のデータを読込、CollageHistoryDataに展開するメソッド<br>
     * @param filePath 読込先パス
     * @return CollageHistoryData
     */
    public CollageHistoryData loadHistoryData(String filePath, CollageHistoryData.HISTORY_TYPE historyType) {
        // These defaults are returned when no JSON object is read: an empty item list and page -1.
        // The -1 also stays when CURRENT_PAGE is absent or is not an int.
        ArrayList<CollageItemInfo> itemList = new ArrayList<>();
        int currentPage = -1;

        JSONObject jsonObject = getJsonObject(getJsonData(getJsonStream(filePath)));
        if(jsonObject != null) {
            try {
                currentPage = jsonObject.getInt("CURRENT_PAGE");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Unlike CURRENT_PAGE, a missing or malformed HISTORY_ITEM array, or an entry that
                // is not an object, lands in the outer catch. The whole load then returns null
                // rather than a partial list.
                JSONArray jsonArray = jsonObject.getJSONArray("HISTORY_ITEM");
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject valueObject = jsonArray.getJSONObject(i);
                            // Each field is read on its own, so a missing one falls back to an
                            // empty string, 0 or a null type without dropping the item. For
                            // example, an entry with only KEY and TYPE becomes an item with an
                            // empty name and color 0.
                            String key = "";
                            String name = "";
                            int color = 0;
                            ContentItem.ITEM_TYPE type = null;
                            try {
                                key = valueObject.getString("KEY");
                            } catch (JSONException je) {
                                key = "";
                            }
                            try {
                                name = valueObject.getString("NAME");
                            } catch (JSONException je) {
                                name = "";
                            }
                            try {
                                color = valueObject.getInt("COLOR");
                            } catch (JSONException je) {
                                color = 0;
                            }
                            try {
                                // The TYPE text must match an ITEM_TYPE constant name; a missing
                                // TYPE key leaves the type null.
                                type = ContentItem.ITEM_TYPE.valueOf(valueObject.getString("TYPE"));
                            } catch (JSONException je) {
                                type = null;
                            }
                            CollageItemBackgroundOption savedOption = null;
                            try {
                                // The option is kept only when all four values were read; otherwise
                                // the item keeps the default option its constructor gives it.
                                JSONObject backgroundObject = valueObject.getJSONObject("BACKGROUND_OPTION");
                                CollageItemBackgroundOption backgroundOption = new CollageItemBackgroundOption();
                                // The normal density default is applied before the stored values,
                                // so the DENSITY read below overrides it.
                                backgroundOption.setDensityDefaultNormal();
                                backgroundOption.setOptionAngle((float) backgroundObject.getDouble("ANGLE"));
                                backgroundOption.setLayoutName(backgroundObject.getString("LAYOUT"));
                                backgroundOption.setOptionScale((float) backgroundObject.getDouble("SIZE"));
                                backgroundOption.setOptionDensity((float) backgroundObject.getDouble("DENSITY"));
                                savedOption = backgroundOption;
                            } catch (JSONException je) {
                            }

                            // The option is attached to any entry that holds BACKGROUND_OPTION,
                            // whatever its type, although saving writes one only for background
                            // items.
                            CollageItemInfo itemInfo = new CollageItemInfo(type, key, name, color);
                            if(savedOption != null) {
                                itemInfo.setItemOption(savedOption);
                            }
                            itemList.add(itemInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        // Items keep the file's order, so position i in the list matches index i of the saved
        // array.
        return new CollageHistoryData(historyType, itemList, currentPage);
     }

    /**
     *  CollageHistoryDataをJSONファイルに保存するメソッド<br>
     * @param filePath 保存先パス
     * @param records CollageHistoryData 保存したい操作履歴データ
     */
    public void saveHistoryData(String filePath, CollageHistoryData records) {

        // The file is written only at the end, after the item array has been attached to this
        // object.
        JSONObject jsonObject = getJsonObject();

        int currentPage = records.getCurrentPage();
        int historyRecords = records.getItemSize();
        try {
            // A failure here is only logged; the file is still written, without CURRENT_PAGE.
            jsonObject.put("CURRENT_PAGE", currentPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 保存するレコード数の上限
        historyRecords = Math.min(historyRecords, MAX_SAVE_HISTRY);
        JSONArray jsoONArray = new JSONArray();
        // Only indices 0 to historyRecords-1 are written; a record with 70 items saves items 0 to
        // 49.
        for (int i = 0; i < historyRecords; i++) {
            CollageItemInfo itemInfo = records.getItem(i);
            JSONObject valueObject = getJsonObject();
            try {
                valueObject.put("KEY", itemInfo.getKey());
                valueObject.put("NAME",itemInfo.getName());
                valueObject.put("COLOR", itemInfo.getColor());
                valueObject.put("TYPE", itemInfo.getTypeString());

                if(itemInfo.isTypeBackground()){
                    // The cast requires a background item's option to be a
                    // CollageItemBackgroundOption; any other class would throw here.
                    CollageItemBackgroundOption backgroundOption = (CollageItemBackgroundOption)itemInfo.getItemOption();
                    if(backgroundOption != null) {
                        JSONObject backgroundObject = getJsonObject();
                        try {
                            backgroundObject.put("ANGLE", backgroundOption.getOptionAngle());
                            backgroundObject.put("LAYOUT", backgroundOption.getLayoutName());
                            backgroundObject.put("SIZE", backgroundOption.getOptionScale());
                            backgroundObject.put("DENSITY", backgroundOption.getOptionDensity());
                            // BACKGROUND_OPTION is attached only after all four values were put.
                            // If one put fails, the item is still saved, without an option, and
                            // loads back with its constructor default.
                            valueObject.put("BACKGROUND_OPTION", backgroundObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An item enters the array only if all four base fields were put. A failure drops
                // just that item, so later items shift down one index in the file.
                jsoONArray.put(valueObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            jsonObject.put("HISTORY_ITEM", jsoONArray);
            // CURRENT_PAGE and HISTORY_ITEM are written together in a single putJsonData call.
            putJsonData(filePath, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each reset method builds the path of one fixed file in the history folder and clears its
     * saved page. The stroke collage variant uses history_background_stroke.json.
     */
    public void resetCurrentPageStamp(Context context) {
        String filePath = CollagePrint.getHistoryFolder(context) + File.separator + "history_stamp.json";
        resetCurrentPage(filePath);
    }

    public void resetCurrentPageBackgroundCollage(Context context) {
        String filePath = CollagePrint.getHistoryFolder(context) + File.separator + "history_background_collage.json";
        resetCurrentPage(filePath);
    }

    public void resetCurrentPageStrokeCollage(Context context) {
        String filePath = CollagePrint.getHistoryFolder(context) + File.separator + "history_background_stroke.json";
        resetCurrentPage(filePath);
    }

    public void resetCurrentPageBackgroundDesignPaper(Context context) {
        String filePath = CollagePrint.getHistoryFolder(context) + File.separator + "history_background_designPaper.json";
        resetCurrentPage(filePath);
    }

    public void resetCurrentPageLayoutCollage(Context context) {
        String filePath = CollagePrint.getHistoryFolder(context) + File.separator + "history_layout_collage.json";
        resetCurrentPage(filePath);
    }

    public void resetCurrentPageLayoutDisclabel(Context context) {
        String filePath = CollagePrint.getHistoryFolder(context) + File.separator + "history_layout_disclabel.json";
        resetCurrentPage(filePath);
    }

    /**
     * Removes only CURRENT_PAGE and writes the rest back, so the items stay and a later
     * loadHistoryData reports page -1. Nothing is written when no JSON object could be read.
     */
    private void resetCurrentPage(String filePath) {
        JSONObject jsonObject = getJsonObject(getJsonData(getJsonStream(filePath)));
        if(jsonObject != null) {
            jsonObject.remove("CURRENT_PAGE");
            putJsonData(filePath, jsonObject);
        }
    }
}

/*
 * Loads the stamp catalogue from stamps/stampslist.json in the contents folder into a new
 * ElementsStampData and hands it to CollagePrint. parseStampsData fills two parts. One is a map
 * from paper size number to stamp type name, taken from stampTypeList. The other comes from
 * stampCategoryList: for each entry, a category with its number, name, thumbnail and stamp ids,
 * stored both in a map keyed by category number and in a list of those numbers in file order.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.jsonfile;

import android.content.Context;
import android.util.SparseArray;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsStampData;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageJsonStampData extends CollageJson {

    /**
     * スタンプのリソースを読み込む。
     * コンテンツフォルダーのstampsフォルダーからstampslist.jsonを読み込む
     */
    public void loadStampData(Context context, CollagePrint collageRoot){
        String jsonPath = CollagePrint.getContentsFolder(context) + File.separator
                + "stamps" + File.separator + "stampslist.json";
        // parseStampsData always returns a new object. When the file cannot be read, it carries no
        // parsed maps but is still not null.
        ElementsStampData elementsStampData = parseStampsData(jsonPath);
        collageRoot.setElementsStampData(elementsStampData);
    }

    /**
     * JSONファイルをエレメントに展開するメソッド
     * @param filePath 読込先パス
     */
    private ElementsStampData parseStampsData(String filePath){
        ElementsStampData elementsStampData = new ElementsStampData();
        JSONObject jsonObject = getJsonObject(getJsonData(getJsonStream(filePath)));
        if(jsonObject != null) {
            try {
                // getJSONArray throws when stampTypeList is missing. stampCategoryList is then
                // never read, and both parts stay unset.
                JSONArray stampTypeList = jsonObject.getJSONArray("stampTypeList");
                if (stampTypeList != null) {
                    if (stampTypeList.length() > 0) {
                        SparseArray<String> stampTypeMap = elementsStampData.createStampTypeMap();
                        for (int i = 0; i < stampTypeList.length(); i++) {
                            JSONObject stampType = stampTypeList.getJSONObject(i);
                            int paperSize = stampType.getInt("paperSize");
                            String type = stampType.getString("stampType");
                            // A paper size listed twice keeps the stamp type of its later entry,
                            // because SparseArray.put replaces the value.
                            stampTypeMap.put(paperSize, type);
                        }
                        // The map is handed over only after every entry has parsed, so a bad entry
                        // leaves no partly built map on the data.
                        elementsStampData.setStampTypeMap(stampTypeMap);
                    }
                }
                JSONArray stampCategoryList = jsonObject.getJSONArray("stampCategoryList");
                if (stampCategoryList != null) {
                    if (stampCategoryList.length() > 0) {
                        ArrayList<Integer> stampCategoryNoList = elementsStampData.createStampCategoryNoList();
                        SparseArray<ElementsStampData.StampCategory> stampMap = elementsStampData.createStampCategoryMap();
                        for (int i = 0; i < stampCategoryList.length(); i++) {
                            JSONObject category = stampCategoryList.getJSONObject(i);
                            int stampCategoryNo = category.getInt("stampCategoryNo");
                            String stampCategoryThumbnail = category.getString("stampCategoryThumbnail");
                            String stampCategoryName = category.getString("stampCategoryName");
                            ElementsStampData.StampCategory stamp = elementsStampData.createStampCategory(stampCategoryNo, stampCategoryName, stampCategoryThumbnail);
                            JSONArray stampData = category.getJSONArray("stampData");
                            for (int j = 0; j < stampData.length(); j++) {
                                stamp.addStampDataNo(stampData.getString(j));
                            }
                            // A repeated category number replaces the earlier category in the map
                            // but appears twice in the number list.
                            stampMap.put(stampCategoryNo,stamp);
                            // The list keeps categories in file order, while the map only gives
                            // lookup by number.
                            stampCategoryNoList.add(stampCategoryNo);
                        }
                        elementsStampData.setStampCategoryMap(stampMap);
                        elementsStampData.setStampCategoryNoList(stampCategoryNoList);
                    }
                }
            } catch (JSONException e) {
                // Any parse error stops the rest of the parse. Setters that already ran stay in
                // effect, so the stamp type map can be set while the categories are not.
                e.printStackTrace();
            }

        }
        return elementsStampData;
    }
}

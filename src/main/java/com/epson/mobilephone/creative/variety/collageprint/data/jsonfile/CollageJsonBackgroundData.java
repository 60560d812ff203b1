/*
 * Loads the background choices for the current collage mode from four JSON array files and hands
 * them to CollagePrint as one ElementsBackgroundData. loadBackgroundData picks which file set and
 * which slot the mode uses, and parseBackgroundDataList turns each file into a list of
 * LayoutBackgroundData, using parseFileName to normalise the three file-name fields and packing
 * the RGBA color array into one ARGB int. The history, color and pattern files come from the
 * contents folder, the custom file from the user folder.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.jsonfile;

import android.content.Context;
import android.graphics.Color;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageJsonBackgroundData extends CollageJson {

    //***********************************************************************
    // 背景データの読み込み
    //***********************************************************************
    public void loadBackgroundData(Context ctx, CollagePrint print) {
        int collageMode = print.getCollageMode();

        String contentsDB_DesignMaterials = CollagePrint.getContentsFolder(ctx) + File.separator + "designmaterials";
        String userDB_DesignMaterials = CollagePrint.getUserFolder(ctx) + File.separator + "designmaterials";

        // Modes 0, 1, 3, 8, 9, 10 and 12 read the collage files into slot 0; mode 4 reads the
        // design-paper files into slot 1; modes 7 and 11 read the same collage files as the first
        // group but store them through the photo-book setter. Any other mode stores nothing.
        if (collageMode == 1
                || collageMode == 3
                || collageMode == 0
                || collageMode == 8
                || collageMode == 9
                || collageMode == 10
                || collageMode == 12
                ) {

            ArrayList<LayoutBackgroundData> backgroundDataByHistory = parseBackgroundDataList(contentsDB_DesignMaterials, "InfoCollageHistry.json");
            ArrayList<LayoutBackgroundData> backgroundDataByColor = parseBackgroundDataList(contentsDB_DesignMaterials, "InfoCollageColor.json");
            ArrayList<LayoutBackgroundData> backgroundDataByPattern = parseBackgroundDataList(contentsDB_DesignMaterials, "InfoCollagePattern.json");
            ArrayList<LayoutBackgroundData> backgroundDataByCustom = parseBackgroundDataList(userDB_DesignMaterials, "InfoCollageCustom.json");

            // A list passed here is null when its file is missing, unreadable or has a bad entry.
            ElementsBackgroundData elementsBackgroundData = new ElementsBackgroundData(backgroundDataByHistory, backgroundDataByColor, backgroundDataByPattern, backgroundDataByCustom, null, null);
            print.setElementsBackgroundData(0, elementsBackgroundData);

        } else if (collageMode == 4) {

            ArrayList<LayoutBackgroundData> backgroundDataByHistory = parseBackgroundDataList(contentsDB_DesignMaterials, "InfoDesignPaperHistry.json");
            ArrayList<LayoutBackgroundData> backgroundDataByColor = parseBackgroundDataList(contentsDB_DesignMaterials, "InfoDesignPaperColor.json");
            ArrayList<LayoutBackgroundData> backgroundDataByPattern = parseBackgroundDataList(contentsDB_DesignMaterials, "InfoDesignPaperPattern.json");
            ArrayList<LayoutBackgroundData> backgroundDataByCustom = parseBackgroundDataList(userDB_DesignMaterials, "InfoDesignPaperCustom.json");

            ElementsBackgroundData elementsBackgroundData = new ElementsBackgroundData(backgroundDataByHistory, backgroundDataByColor, backgroundDataByPattern, backgroundDataByCustom, null, null);
            print.setElementsBackgroundData(1, elementsBackgroundData);
        } else if (collageMode == 7
                || collageMode == 11) {

            ArrayList<LayoutBackgroundData> backgroundDataByHistory = parseBackgroundDataList(contentsDB_DesignMaterials, "InfoCollageHistry.json");
            ArrayList<LayoutBackgroundData> backgroundDataByColor = parseBackgroundDataList(contentsDB_DesignMaterials, "InfoCollageColor.json");
            ArrayList<LayoutBackgroundData> backgroundDataByPattern = parseBackgroundDataList(contentsDB_DesignMaterials, "InfoCollagePattern.json");
            ArrayList<LayoutBackgroundData> backgroundDataByCustom = parseBackgroundDataList(userDB_DesignMaterials, "InfoCollageCustom.json");

            ElementsBackgroundData elementsBackgroundData = new ElementsBackgroundData(backgroundDataByHistory, backgroundDataByColor, backgroundDataByPattern, backgroundDataByCustom, null, null);
            print.setElementsBackgroundDataForPhotoBook(0, elementsBackgroundData);
        }
    }


    /**
     * Returns null if the file is missing, isn't a JSON array, or any entry lacks a backgroundData
     * object or a color array of four ints; one bad entry discards the whole list because
     * parsedList is only published after the loop.
     */
    private ArrayList<LayoutBackgroundData> parseBackgroundDataList(String folder, String name) {
        ArrayList<LayoutBackgroundData> dataList = null;
        String jsonStr = getJsonData(getJsonStream(folder + File.separator + name));
        JSONArray jsonArray = getJsonArray(jsonStr);
        if (jsonArray != null) {
            try {
                ArrayList<LayoutBackgroundData> parsedList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    LayoutBackgroundData keyData = new LayoutBackgroundData();

                    JSONObject bgData = jsonArray.getJSONObject(i);
                    bgData = bgData.getJSONObject("backgroundData");

                    String name1 = parseFileName(bgData, "background_file");
                    String name2 = parseFileName(bgData, "background_file_L");
                    String name3 = parseFileName(bgData, "background_file_S");
                    keyData.setBackgroundFileName(name1);
                    keyData.setBackground_file_l(name2);
                    keyData.setBackground_file_s(name3);
                    keyData.setBackground_file_size("");
                    // Only entries with a large or small variant get an image folder of
                    // <folder>/PatternMaterials.
                    if(!name2.isEmpty() || !name3.isEmpty()) {
                        keyData.setImageFolder(folder + File.separator + "PatternMaterials");
                    }
                    // With neither variant, the base file name is replaced by whatever
                    // getImageFile returns at this point.
                    if (name2.isEmpty() && name3.isEmpty()) {
                        keyData.setBackgroundFileName(keyData.getImageFile());
                    }

                    // The color array is ordered [r, g, b, a] and Color.argb reorders it, e.g.
                    // [255, 0, 0, 128] becomes 0x80FF0000.
                    int r = bgData.getJSONArray("color").getInt(0);
                    int g = bgData.getJSONArray("color").getInt(1);
                    int b = bgData.getJSONArray("color").getInt(2);
                    int a = bgData.getJSONArray("color").getInt(3);
                    keyData.setColor(Color.argb(a, r, g, b));

                    parsedList.add(keyData);
                }
                dataList = parsedList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dataList;
    }


    /**
     * Returns "" for a missing key, an empty value or the text "null" in any letter case, so
     * callers can test the result with isEmpty alone.
     */
    private String parseFileName(JSONObject jsonObject, String key) {
        String result = "";
        try {
            String name = jsonObject.getString(key);
            if (name != null) {
                if (!name.isEmpty() && !name.equalsIgnoreCase("null")) {
                    result = name;
                }
            }
        } catch (JSONException e) {
        }
        return result;
    }

}

package com.epson.mobilephone.creative.main;

import android.content.Context;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.backend.BackendServerData;
import com.epson.sd.common.util.EpLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the menu data: which functions each printer model offers. The data is a JSON object
 * {"Capabilities":[{"DeviceIDs":[model names...],"FunctionIDs":[function ids...]}, ...]}; the
 * entry whose DeviceIDs hold "DEFAULT" stands for any model not listed. The copy downloaded from
 * the back end (BackendMenuDataExecution) is read when there is one, otherwise the one shipped
 * in the assets.
 */
public class MenudataAdapter {

    private static final String TAG = "MenudataAdapter";
    private static final String DEFAULT_DEVICE_ID = "DEFAULT";

    /** Function ids of the home menu, with their tile's name and icon. */
    private static final String[] FUNCTION_IDS = {
            "Creative-Collage", "Creative-DesignPaper", "Creative-IdPhoto", "Creative-DiscLabel",
            "Creative-IDCard", "Creative-Coloring", "Creative-Letter", "Creative-PhotoBook",
            "Creative-SyntheticSheet"};
    /**
     * MENU_IDS and IMAGE_IDS are index for index with FUNCTION_IDS. A new function needs an entry
     * at the same position in all three.
     */
    private static final int[] MENU_IDS = {
            R.string.FunctionName_Creative_Collage, R.string.FunctionName_Creative_DesignPaper,
            R.string.FunctionName_Creative_IdPhoto, R.string.FunctionName_Creative_DiscLabel,
            R.string.FunctionName_Creative_IDCard, R.string.FunctionName_Creative_Coloring,
            R.string.FunctionName_Creative_Letter, R.string.FunctionName_Creative_PhotoBook,
            R.string.FunctionName_Creative_SyntheticSheet};
    private static final int[] IMAGE_IDS = {
            R.drawable.image_collage, R.drawable.image_designpaper, R.drawable.image_idphoto,
            R.drawable.image_disclabel, R.drawable.image_idcard, R.drawable.image_coloring,
            R.drawable.image_letter, R.drawable.image_photobook, R.drawable.image_syntheticsheet};

    private Context mContext;
    private JSONObject mMenuData;

    public MenudataAdapter() {
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Reads the menu data; data that cannot be read counts as none.
     */
    public void parseJSONFile() {
        // The data is cleared first so a failed read leaves none, not the data of an earlier call.
        mMenuData = null;
        try {
            File downloaded = new File(mContext.getFilesDir(), BackendServerData.MENU_DATA_FILE);
            // The asset copy is not read whenever the downloaded file exists, even if that file
            // then fails to parse. setContext must have been called before this.
            InputStream in = downloaded.exists()
                    ? new FileInputStream(downloaded)
                    : mContext.getAssets().open(BackendServerData.MENU_DATA_ASSET);
            try {
                mMenuData = new JSONObject(readAll(in));
            } finally {
                // The stream is closed on parse failure too. A failed close lands in the catch
                // below.
                in.close();
            }
        } catch (IOException | JSONException e) {
            EpLog.w(TAG, "menu data: " + e);
        }
    }

    /**
     * The menu data read by parseJSONFile; without one, an object with no capabilities.
     */
    public JSONObject generateJSONFile() {
        // Data without "Capabilities" is treated the same as no data.
        if (mMenuData != null && mMenuData.has("Capabilities")) {
            return mMenuData;
        }
        try {
            return new JSONObject().put("Capabilities", new JSONArray());
        } catch (JSONException e) {
            // put with a literal key on a new object is not expected to fail. An empty object
            // still gives callers no capabilities.
            return new JSONObject();
        }
    }

    /**
     * The entries joined with commas.
     */
    public String JSONArrayToString(JSONArray array) {
        // For example, ["a","b"] gives "a,b", and an empty array gives "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(array.optString(i));
        }
        return builder.toString();
    }

    /**
     * The home menu items of the given model, in the order of its FunctionIDs: the entry listing
     * the model, or else the "DEFAULT" entry. Items have their function's name and icon.
     *
     * @param kind the menu asked for; the menu data holds only the home menu (0)
     */
    public ArrayList<IconTextArrayItem> MenuListfordeviceID(String deviceID, int kind, Context context) {
        ArrayList<IconTextArrayItem> items = new ArrayList<>();
        JSONArray capabilities = generateJSONFile().optJSONArray("Capabilities");
        if (capabilities == null) {
            return items;
        }
        // The model's own entry is used first. "DEFAULT" is used when the model is not listed or
        // its entry has no FunctionIDs array.
        JSONArray functions = functionsOf(capabilities, deviceID);
        if (functions == null) {
            functions = functionsOf(capabilities, DEFAULT_DEVICE_ID);
        }
        if (functions == null) {
            return items;
        }
        for (int i = 0; i < functions.length(); i++) {
            // Function ids without a tile here are skipped. An id listed twice gives two items.
            String function = functions.optString(i);
            for (int f = 0; f < FUNCTION_IDS.length; f++) {
                if (FUNCTION_IDS[f].equals(function)) {
                    items.add(new IconTextArrayItem(IMAGE_IDS[f], MENU_IDS[f], ""));
                }
            }
        }
        return items;
    }

    private static JSONArray functionsOf(JSONArray capabilities, String deviceID) {
        for (int i = 0; i < capabilities.length(); i++) {
            JSONObject capability = capabilities.optJSONObject(i);
            JSONArray devices = capability == null ? null : capability.optJSONArray("DeviceIDs");
            if (devices == null) {
                continue;
            }
            for (int d = 0; d < devices.length(); d++) {
                // The first entry listing the model wins. deviceID must not be null.
                if (deviceID.equals(devices.optString(d))) {
                    return capability.optJSONArray("FunctionIDs");
                }
            }
        }
        return null;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // The file is decoded as UTF-8 whatever the platform default is.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

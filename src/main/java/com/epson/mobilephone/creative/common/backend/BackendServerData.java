package com.epson.mobilephone.creative.common.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The back-end server (news, menu data, push registration): its address and what it sends.
 * Requests go through IAHttpClient, whose server setting can point them at another server.
 */
public class BackendServerData {

    /** Base address of the back end. */
    public static final String BACKEND_SERVER_URL = "https://backend.vendor.example/creative/";

    /** News for the app (GET, query from BackendInfoParam): {"informations":[...]} */
    public static final String INFORMATION_PATH = "information";
    /** Functions per printer model (GET): {"Capabilities":[...]} */
    public static final String MENU_DATA_PATH = "menudata";
    /** Registers a push token (POST, JSON). */
    public static final String PUSH_REGISTER_PATH = "push/register";
    /** Removes a push token (POST, JSON). */
    public static final String PUSH_DELETE_PATH = "push/delete";

    /** File name under the app's files folder where the downloaded menu data is kept. */
    public static final String MENU_DATA_FILE = "menudata.json";
    /** Menu data shipped with the app, used until one is downloaded. */
    public static final String MENU_DATA_ASSET = "menudata/menudata.json";

    /**
     * Holds only constants and the nested type; no instance is ever made.
     */
    private BackendServerData() {
    }

    /**
     * One news item of the back end.
     */
    public static class BackendInfoData implements Serializable {
        /**
         * Kept fixed so that items serialized earlier stay readable as long as the fields stay the
         * same.
         */
        private static final long serialVersionUID = 1L;

        public final String id;
        public final String title;
        public final String message;
        public final String url;
        public final String date;

        public BackendInfoData(String id, String title, String message, String url, String date) {
            this.id = id;
            this.title = title;
            this.message = message;
            this.url = url;
            this.date = date;
        }

        /**
         * Reads the items of an information answer. Items without an id are skipped.
         */
        public static ArrayList<BackendInfoData> parse(String json) throws JSONException {
            ArrayList<BackendInfoData> list = new ArrayList<>();
            // Throws JSONException when "informations" is missing or is not an array.
            // getJSONObject below throws for an item that is not an object, so one bad item fails
            // the whole list.
            JSONArray array = new JSONObject(json).getJSONArray("informations");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A missing field reads as "". An item without "id" is dropped, while a missing
                // title, message, url or date still gives an item with empty text.
                String id = item.optString("id", "");
                if (id.isEmpty()) {
                    continue;
                }
                list.add(new BackendInfoData(id,
                        item.optString("title", ""),
                        item.optString("message", ""),
                        item.optString("url", ""),
                        item.optString("date", "")));
            }
            // Empty when the array is empty or no item has an id.
            return list;
        }
    }
}

/*
 * Reads and writes JSON files and pulls typed values out of org.json objects, turning each lookup
 * failure into a default or null instead of an exception. parseContentsData drives the main path:
 * getJsonStream opens the file, getJsonData reads it as UTF-8 text, getJsonObject parses it, and
 * the typed getters fill a LayoutContentsData with categories, names, subids and objects.
 * Subclasses reuse the same getters and putJsonData for their own files. The class holds no state
 * apart from a log tag, so its methods can be called in any order.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.jsonfile;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutContentsData;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageJson implements CollagePrint.CollagePrintDefine {

    String LOGTAG = CollageJson.class.getSimpleName();

    /**
     * Returns null only when the file can't be opened, read or parsed as a top-level JSON object;
     * otherwise each missing key falls back to its default, e.g. a file holding just {} gives a
     * data object with version 0 and no categories.
     */
    public LayoutContentsData parseContentsData(String name) {
        //===========================================
        // JSONの読み込み
        //===========================================
        InputStream istream = getJsonStream(name);
        String  jsondata = getJsonData(istream);

        //===========================================
        // 登録ファイル情報の取得
        //===========================================
        JSONObject jsonobj = getJsonObject(jsondata);
        if (jsonobj == null) return null;

        //===========================================
        // コンテンツデータの取得
        //===========================================
        LayoutContentsData contentsData = new LayoutContentsData();

        // version
        contentsData.setVersion(getJsonInt(jsonobj, "version", 0));

        // categories
        JSONArray jcategories = getJsonArray(jsonobj, "categories");
        if (jcategories != null) {
            for (int i = 0; i < jcategories.length(); i++) {

                // categories
                JSONObject jcategory = getJsonObject(jcategories, i);
                // Array entries that are not JSON objects are skipped and add no category.
                if (jcategory != null) {
                    // The category is filled field by field below; when a key is missing or of the
                    // wrong type, id, note and thumbnail become "", function becomes "LA", layout
                    // 0, root true and newContents false.
                    LayoutContentsData.Category category = contentsData.createCategory();

                    // id
                    category.setId(getJsonString(jcategory, "id", ""));

                    // function
                    category.setFunction(getJsonString(jcategory, "function", "LA"));

                    // name
                    JSONArray jnames = getJsonArray(jcategory, "names");
                    // As with "categories" and "objects", a missing "names" array leaves the
                    // category with no names.
                    for (int j = 0; jnames != null && j < jnames.length(); j++) {
                        LayoutContentsData.Category.Name name2 = category.createName();
                        JSONObject jname = getJsonObject(jnames, j);
                        name2.setLang(getJsonString(jname, "lang", ""));
                        name2.setName(getJsonString(jname, "name", ""));
                        category.addName(name2);
                    }

                    // note
                    category.setNote(getJsonString(jcategory, "note", ""));

                    // thumbnail
                    category.setThumbnail(getJsonString(jcategory, "thumbnail", ""));

                    // layout
                    category.setLayout(getJsonInt(jcategory, "layout", 0));

                    // オプション
                    // root
                    category.setRoot(getJsonBoolean(jcategory, "root", true));

                    // subids
                    JSONArray jsubids = getJsonArray(jcategory, "subids");
                    // Like "names", a missing "subids" array leaves the category with no subids.
                    for (int ii = 0; jsubids != null && ii < jsubids.length(); ii++) {
                        // A subid entry that can't be read as a string is stored as "", so the
                        // number of subids added equals the array length.
                        category.addSubid(getJsonString(jsubids, ii, ""));
                    }

                    // newContents
                    category.setNewContents(getJsonBoolean(jcategory, "newContents", false));

                    // object
                    JSONArray jobjects = getJsonArray(jcategory, "objects");
                    if (jobjects != null) {
                        for (int j = 0; j < jobjects.length(); j++) {
                            // The object is created for every entry but only added below when the
                            // entry is a JSON object, so non-object entries are dropped.
                            LayoutContentsData.Category.Object object = category.createObject();
                            JSONObject jobject = getJsonObject(jobjects, j);
                            if (jobject != null) {
                                // fileName
                                object.setFileName(getJsonString(jobject, "fileName", ""));
                                // thumbnail
                                object.setThumbnail(getJsonString(jobject, "thumbnail", ""));
                                // paperSizeIds
                                JSONArray jpaperIds = getJsonArray(jobject, "paperSizeIds");
                                if (jpaperIds != null) {
                                    for (int ii = 0; ii < jpaperIds.length(); ii++) {
                                        // As with subids, unreadable paper size entries become ""
                                        // rather than being skipped.
                                        object.addPaperSizeID(getJsonString(jpaperIds, ii, ""));
                                    }
                                }
                                // newContents
                                object.setNewContents(getJsonBoolean(jobject, "newContents", false));

                                category.addObject(object);
                            }
                        }
                    }

                    // category
                    contentsData.addCategory(category);
                }
            }
        }

        return contentsData;
    }

    //*****************************************************************//
    // JSON
    //*****************************************************************//
    public InputStream getJsonStream(String name) {
        // Returns null when the file is missing or can't be opened; parseContentsData passes that
        // straight into getJsonData, which turns a null stream into a null string.
        FileInputStream istream = null;

        try {
            istream = new FileInputStream(name);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return istream;
    }

    /**
     * Opens the file for writing, creating it or truncating an existing one, or returns null if it
     * can't be opened; the caller must close the returned stream.
     */
    protected FileOutputStream putJsonStream(String name) {
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(name);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fileOutputStream;
    }

    /**
     * Writes the object's compact toString form in place of any existing file; returns false when
     * the file can't be opened for writing.
     */
    public boolean putJsonData(String name, JSONObject jsonobj) {
        boolean result = true;

        File fjsonobj = new File(name);
        // Any existing file is removed before writing; if opening then fails, the old content is
        // not restored.
        if (fjsonobj.exists()) {
            fjsonobj.delete();
        }

        try {
            // FileWriter encodes with the platform default charset, while getJsonData decodes as
            // UTF-8.
            FileWriter fw = new FileWriter(fjsonobj);
            BufferedWriter bw = new BufferedWriter(fw);
            PrintWriter pw = new PrintWriter(bw);
            pw.write(jsonobj.toString());
            // Closing the PrintWriter also flushes and closes the BufferedWriter and FileWriter
            // beneath it.
            pw.close();

        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }


    /**
     * Returns a new empty object on each call, never null.
     */
    public JSONObject getJsonObject() {
        return new JSONObject();
    }

    public JSONArray getJsonArray() {
        return new JSONArray();
    }

    /**
     * Reads the stream to its end and closes it; returns null for a null stream or when reading or
     * closing fails.
     */
    public String getJsonData(InputStream istream) {
        String  data = null;

        if (istream != null) {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads in chunks of at most 256 KiB (1024*256 = 262,144 bytes), e.g. a 600,000-byte
            // file can arrive as 262,144 + 262,144 + 75,712 bytes before read returns -1.
            byte[] buf = new byte[1024*256];
            int len;
            try {
                while (true) {
                    len = istream.read(buf);
                    if (len >=0) {
                        baos.write(buf, 0, len);
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Clearing baos marks the read as failed so no partial text is decoded below.
                baos = null;
            }
            try {
                // The stream is closed whether or not the read succeeded.
                istream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return data;
            }

            if (baos != null) {
                try {
                    // Decoding the whole buffer at once keeps a multi-byte UTF-8 character intact
                    // even when it was split across two chunks.
                    data = new String(baos.toByteArray(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return data;
    }

    /**
     * Decodes bytes already in memory as UTF-8; UTF-8 is a standard charset on every Java
     * platform, so the catch does not change the result in practice.
     */
    public String getJsonData(byte[] contentData) {
        String data = null;
        try {
            data = new String(contentData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns null for null or empty text or for text that isn't a JSON array, so callers need
     * only one null check.
     */
    public JSONArray getJsonArray(String jsonData) {
        JSONArray jsonArray = null;
        try {
            if (jsonData != null && jsonData.length() > 0) {
                jsonArray = new JSONArray(jsonData);
            }
        } catch (JSONException e) {
            jsonArray = null;
        }
        return jsonArray;
    }

    /**
     * Returns null when the key is missing or its value isn't an array.
     */
    public JSONArray getJsonArray(JSONObject jsonobj, String name) {
        JSONArray jsonArray = null;
        try {
            jsonArray = jsonobj.getJSONArray(name);
        } catch (JSONException e) {
            jsonArray = null;
        }
        return jsonArray;
    }

    /**
     * Returns null for null or empty text or for text that isn't a JSON object, which is how
     * parseContentsData detects an unreadable file.
     */
    public JSONObject getJsonObject(String jsonData) {
        JSONObject jsonobj = null;
        try {
            if (jsonData != null && jsonData.length() > 0) {
                jsonobj = new JSONObject(jsonData);
            }
        } catch (JSONException e) {
            jsonobj = null;
        }
        return jsonobj;
    }

    /**
     * Returns null for an index out of range or an element that isn't an object.
     */
    public JSONObject getJsonObject(JSONArray jsonArray, int idx) {
        JSONObject jsonobj = null;
        try {
            jsonobj = jsonArray.getJSONObject(idx);
        } catch (JSONException e) {
            jsonobj = null;
        }
        return jsonobj;
    }

    /**
     * Returns null when the key is missing or its value isn't an object.
     */
    public JSONObject getJsonObject(JSONObject jsonobj, String name) {
        JSONObject jsonobj2 = null;
        try {
            jsonobj2 = jsonobj.getJSONObject(name);
        } catch (JSONException e) {
            jsonobj2 = null;
        }
        return jsonobj2;
    }

    /**
     * Returns defstr when the index is out of range or the element can't be read as a string.
     */
    public String getJsonString(JSONArray jsonArray, int idx, String defstr) {
        String  value = null;
        try {
            value = jsonArray.getString(idx);
        } catch (JSONException e) {
            value = defstr;
        }
        return value;
    }


    /**
     * Returns defstr when the key is missing or its value can't be read as a string.
     */
    public String getJsonString(JSONObject jsonobj, String name, String defstr) {
        String  value = null;
        try {
            value = jsonobj.getString(name);
        } catch (JSONException e) {
            value = defstr;
        }
        return value;
    }

    /**
     * Returns defint when the key is missing or its value can't be read as an int.
     */
    public int getJsonInt(JSONObject jsonobj, String name, int defint) {
        int     value = 0;
        try {
            value = jsonobj.getInt(name);
        } catch (JSONException e) {
            value = defint;
        }
        return value;
    }

    public float getJsonFloat(JSONObject jsonobj, String name, float deffloat) {
        float     value = 0f;
        try {
            // The value is read as a double and narrowed to float, so precision beyond about seven
            // digits is lost, e.g. 0.1234567891 becomes about 0.12345679.
            double temp = jsonobj.getDouble(name);
            value = (float)temp;
        } catch (JSONException e) {
            value = deffloat;
        }
        return value;
    }

    /**
     * Returns defboolean when the key is missing or its value can't be read as a boolean.
     */
    public boolean getJsonBoolean(JSONObject jsonobj, String name, boolean defboolean) {
        boolean value = false;
        try {
            value = jsonobj.getBoolean(name);
        } catch (JSONException e) {
            value = defboolean;
        }
        return value;
    }

    /**
     * Reads the first two elements; any failure resets both to defint, so a partial read never
     * leaks, e.g. [5] with defint 0 gives {0, 0}, not {5, 0}; elements past index 1 are ignored.
     */
    public int[] getJsonIntArray2(JSONObject jsonobj, String name, int defint) {
        int[] intArray2 = new int[2];
        intArray2[0] = defint;
        intArray2[1] = defint;

        try {
            JSONArray jsonArray = jsonobj.getJSONArray(name);

            intArray2[0] = jsonArray.getInt(0);
            intArray2[1] = jsonArray.getInt(1);

        } catch (JSONException e) {
            intArray2[0] = defint;
            intArray2[1] = defint;
        }
        return intArray2;
    }

    public float[] getJsonFloatArray2(JSONObject jsonobj, String name, float defFloat) {
        float[] floatArray2 = new float[2];
        floatArray2[0] = defFloat;
        floatArray2[1] = defFloat;

        try {
            JSONArray jsonArray = jsonobj.getJSONArray(name);

            floatArray2[0] = (float)jsonArray.getDouble(0);
            floatArray2[1] = (float)jsonArray.getDouble(1);

        } catch (JSONException e) {
            floatArray2[0] = defFloat;
            floatArray2[1] = defFloat;
        }
        return floatArray2;
    }

    /**
     * Same all-or-nothing read as getJsonFloatArray2 but over four elements, with defint as the
     * float default for all four slots.
     */
    public float[] getJsonFloatArray4(JSONObject jsonobj, String name, float defint) {
        float[] floatArray4 = new float[4];
        floatArray4[0] = defint;
        floatArray4[1] = defint;
        floatArray4[2] = defint;
        floatArray4[3] = defint;

        try {
            JSONArray jsonArray = jsonobj.getJSONArray(name);

            floatArray4[0] = (float)jsonArray.getDouble(0);
            floatArray4[1] = (float)jsonArray.getDouble(1);
            floatArray4[2] = (float)jsonArray.getDouble(2);
            floatArray4[3] = (float)jsonArray.getDouble(3);

        } catch (JSONException e) {
            floatArray4[0] = defint;
            floatArray4[1] = defint;
            floatArray4[2] = defint;
            floatArray4[3] = defint;
        }
        return floatArray4;
    }

    /**
     * Four-element int version of the same all-or-nothing read; an array shorter than four gives
     * all defaults.
     */
    public int[] getJsonIntArray4(JSONObject jsonobj, String name, int defint) {
        int[] intArray4 = new int[4];
        intArray4[0] = defint;
        intArray4[1] = defint;
        intArray4[2] = defint;
        intArray4[3] = defint;

        try {
            JSONArray jsonArray = jsonobj.getJSONArray(name);
            intArray4[0] = jsonArray.getInt(0);
            intArray4[1] = jsonArray.getInt(1);
            intArray4[2] = jsonArray.getInt(2);
            intArray4[3] = jsonArray.getInt(3);

        } catch (JSONException e) {
            intArray4[0] = defint;
            intArray4[1] = defint;
            intArray4[2] = defint;
            intArray4[3] = defint;
        }
        return intArray4;
    }

    /**
     * Same four-element read with a fixed default of {153, 153, 153, 255} in place of a
     * caller-supplied one; the default is used whole if any element fails.
     */
    public int[] getJsonIntArray4WithDarkGray(JSONObject jsonobj, String name) {
        int[] intArray4 = new int[4];
        intArray4[0] = 153;
        intArray4[1] = 153;
        intArray4[2] = 153;
        intArray4[3] = 255;
        try {
            JSONArray jsonArray = jsonobj.getJSONArray(name);
            intArray4[0] = jsonArray.getInt(0);
            intArray4[1] = jsonArray.getInt(1);
            intArray4[2] = jsonArray.getInt(2);
            intArray4[3] = jsonArray.getInt(3);

        } catch (JSONException e) {
            intArray4[0] = 153;
            intArray4[1] = 153;
            intArray4[2] = 153;
            intArray4[3] = 255;
        }
        return intArray4;
    }

    /**
     * Returns null for a missing or empty array or when any element isn't an int, e.g. [1, "x"]
     * gives null rather than a one-element array; otherwise the result has the JSON array's
     * length.
     */
    public int[] getJsonIntArray(JSONObject jsonobj, String name) {
        int[] intArray = null;
        try {
            JSONArray jsonArray = getJsonArray(jsonobj, name);
            if(jsonArray != null && jsonArray.length() > 0) {
                // only published once every element was read
                int[] values = new int[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    values[i] = jsonArray.getInt(i);
                }
                intArray = values;
            }
        } catch (JSONException e) {
        }
        return intArray;
    }
}

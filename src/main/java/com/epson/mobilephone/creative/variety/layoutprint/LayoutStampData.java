/*
 * Loads a stamp catalogue from a JSON asset when the object is built, then answers lookups against
 * it. The constructor reads collage/stamps/stampslist.json through getJsonObject.
 * parseStampsDataList then fills a paper-size-to-type map, an ordered list of category numbers,
 * and a map from category number to StampCategory. Most lookups take a position in that ordered
 * list, turn it into a category number, get that category's stamp numbers, and build paths of the
 * form folder/S-<stampNo>-<type>.png. When the asset is missing or cannot be parsed, the
 * structures stay null; getCategoryCount, getStampNoList, getStampPath and getStampPathList check
 * for that and return 0, null or empty strings.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutStampData implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String STAMPS_LIST_FILE = "stampslist.json";
    private static final String STAMPS_FOLDER = "collage/stamps";


    /**
     * Keyed by the paperSize of each stampTypeList entry. The value is the type string placed
     * after the stamp number in a stamp file name. A later entry with the same paperSize replaces
     * an earlier one.
     */
    private HashMap<Integer, String> mStampTypeMap;// PaperSize(Small,Large) - Folder mapping
	/**
	 * Category numbers in file order. The category indices that callers pass are positions in this
	 * list, not category numbers. A duplicated number would appear twice here but share one map
	 * entry.
	 */
	private ArrayList<Integer> mStampCategoryNoList;
    /**
     * Category number to its parsed StampCategory, which carries the stamp number list and the
     * thumbnail name.
     */
    private HashMap<Integer, StampCategory> mStampCategoryMap;

	/**
	 * Parsing happens here, so the asset is read once per instance. A read or parse failure leaves
	 * the fields null instead of throwing.
	 */
	LayoutStampData(Context context) {
		String rootPath = STAMPS_FOLDER + File.separator + STAMPS_LIST_FILE;
		AssetManager assets = context.getResources().getAssets();
		parseStampsDataList(assets, rootPath);
	}

    /**
     * アセット上のスタンプデータのリストをロード
     * @param assets
     * @param rootPath
     */
    private void parseStampsDataList(AssetManager assets, String rootPath)
    {
        // Null when the asset cannot be opened or decoded, or when it holds no valid JSON object.
        JSONObject jsonObj = getJsonObject(assets, rootPath);

        if(jsonObj == null){
            return;
        }

        try{
            // Stamp Type List(Paper Size & Folder mapping)
            JSONArray typeList = jsonObj.getJSONArray("stampTypeList");

            // getJSONArray throws JSONException for a missing key, so a missing stampTypeList
            // jumps to the catch and the category list is not read either. An empty array leaves
            // the type map null.
            if( typeList != null && typeList.length() > 0 ){

                int paperSize;
                String stampType;

                mStampTypeMap = new HashMap<Integer, String>();

                for(int i = 0; i < typeList.length(); i++){

                    JSONObject stampType_obj = typeList.getJSONObject(i);

                    paperSize = stampType_obj.getInt("paperSize");

                    stampType = stampType_obj.getString("stampType");

                    mStampTypeMap.put(paperSize, stampType);
                }
            }

            // Stamp Category List
            JSONArray categoryList = jsonObj.getJSONArray("stampCategoryList");

            if( categoryList != null && categoryList.length() > 0 ){

                int categoryNo;
                String categoryName;
                String categoryThumbnail;

                mStampCategoryNoList = new ArrayList<Integer>();
                mStampCategoryMap = new HashMap<Integer, StampCategory>();

                for( int i = 0; i < categoryList.length(); i++ ){

                    JSONObject category_obj = categoryList.getJSONObject(i);

                    categoryNo = category_obj.getInt("stampCategoryNo");

                    categoryName = category_obj.getString("stampCategoryName");

                    categoryThumbnail = category_obj.getString("stampCategoryThumbnail");

                    StampCategory category = new StampCategory(categoryNo, categoryName, categoryThumbnail);

                    // Each category needs a stampData array. If any category lacks one, parsing
                    // stops there through the catch.
                    JSONArray stampDataList = category_obj.getJSONArray("stampData");

                    for( int j = 0; j < stampDataList.length(); j++ ){

                        String stampDataNO = stampDataList.getString(j);

                        category.addStampDataNo(stampDataNO);
                    }

                    // The category is added to the map and its number appended only after all its
                    // stamps have been read. A failure inside a category therefore leaves it out
                    // of both, while categories parsed earlier are kept.
                    mStampCategoryMap.put(categoryNo, category);

                    mStampCategoryNoList.add(categoryNo);
                }
            }
        }
        catch(JSONException e){
            e.printStackTrace();
        }
    }


    public int getCategoryCount(){

		if(mStampCategoryNoList != null){

			return mStampCategoryNoList.size();
        }

		return 0;
	}

	/**
	 * Returns the internal list itself, or null when no categories were parsed.
	 */
	public ArrayList<Integer> getCategoryList(){

		return mStampCategoryNoList;
	}

	/**
	 * Resolves the stamp at position index inside the category at list position categoryNo and
	 * returns {stampNo, path}. Both entries stay empty strings when no data is loaded or when
	 * index is past the end. Example: index 2 in a category with stamps ["1","5","9"] gives {"9",
	 * "collage/stamps/S-9-<type>.png"}.
	 */
	public String[] getStampPath(int paperSize, int categoryNo, int index) {

        String stampNo = "";
        String stampPath = "";

        ArrayList<String> stampList = getStampNoList(categoryNo);

        if( stampList != null && index < stampList.size() ){

            stampNo = stampList.get(index);

            stampPath = getStampPath(paperSize, stampNo);
        }

		return new String[] {stampNo, stampPath};
	}

	/**
	 * categoryNo here is a position in mStampCategoryNoList, not a category number. It is mapped
	 * to the number before the map lookup, and the result is whatever that category's
	 * getStampDataList returns.
	 */
	public ArrayList<String> getStampNoList(int categoryNo) {

	    if( mStampTypeMap == null || mStampCategoryMap == null || mStampCategoryNoList == null ){
	        return null;
        }

		int cateNo = mStampCategoryNoList.get(categoryNo);

		ArrayList<String> stampNoList = mStampCategoryMap.get(cateNo).getStampDataList();

		return stampNoList;
	}

    public String getStampPath(int paperSize, String stampNo){

        return getStampPath(paperSize, stampNo, STAMPS_FOLDER);
    }

    /**
     * An empty customPath falls back to the asset stamp folder. The paper size is first translated
     * to its type suffix through mStampTypeMap. The result is null only when no type map was
     * loaded.
     */
    public String getStampPath(int paperSize, String stampNo, String customPath){

        String path = null;

        if( mStampTypeMap != null ){

            String type = mStampTypeMap.get(paperSize);

            if( customPath.isEmpty() ){
                customPath = STAMPS_FOLDER;
            }

            path = getStampPath(type, stampNo, customPath);
        }

        return path;
    }

    /**
     * Tries the bundled asset first: the empty customPath makes the path resolve under the stamp
     * folder. Only when that gives no image is the path rebuilt under customPath. A non-empty
     * customPath is then read as a plain file through the cache; otherwise it is read as an asset
     * again. Size 0 means no scaling and no cache use in loadStampImage.
     */
    public Bitmap loadStamp(Context context, int paperSize, String stampNo, String customPath, ImageCache cache){

        String path = getStampPath(paperSize, stampNo, "");

        Bitmap image = LayoutStampInfo.loadStampImage(context.getResources().getAssets(), path, cache, 0);

        if( image == null ){

            path = getStampPath(paperSize, stampNo, customPath);

            if(customPath != null && !customPath.isEmpty()){

                image = LayoutStampInfo.loadStampFile(path, cache);
            }
            else{

                image = LayoutStampInfo.loadStampImage(context.getResources().getAssets(), path, cache, 0);
            }
        }


        return image;
    }

    /**
     * Builds the path under the given folder. If no file exists there on the file system, it
     * returns the path under the stamp asset folder instead; the existence check does not look
     * inside the assets.
     */
    private static String getStampFilePath(String LorS, String stampNo, String path){

        String filePath = getStampPath(LorS, stampNo, path);

        File file = new File(filePath);

        if( !file.exists() ){

            filePath = getStampPath(LorS, stampNo, STAMPS_FOLDER);
        }

        return filePath;
    }

    /**
     * Path of the "L" variant of a stamp, preferring the given folder over the asset folder.
     */
    public static String getStampPath_L(String stampNo, String path){


        return getStampFilePath("L", stampNo, path);
    }

    public static String getStampPath_S(String stampNo, String path){


        return getStampFilePath("S", stampNo, path);
    }

    /**
     * Example: type "L", stamp "12" and folder "collage/stamps" give collage/stamps/S-12-L.png,
     * using the platform separator.
     */
    private static String getStampPath(String LorS, String stampNo, String path){

        return path + File.separator + "S-" + stampNo + "-" + LorS + ".png";
    }

	/**
	 * layout is a key into the type map, and category is a position in the category list. Returns
	 * null when data is missing. Otherwise it returns one asset path per stamp number, in the
	 * category's order.
	 */
	public ArrayList<String> getStampPathList(int layout, int category){

        ArrayList<String> pathList = null;

        if(mStampTypeMap != null && mStampCategoryMap != null && mStampCategoryNoList != null){

            try{

                String type = mStampTypeMap.get(layout);

                int stampCategoryNo = mStampCategoryNoList.get(category);

                ArrayList<String> stampNoList = mStampCategoryMap.get(stampCategoryNo).getStampDataList();

                pathList = new ArrayList<String>();

                for( int i = 0; i < stampNoList.size(); i++ ){

                    String nameno = stampNoList.get(i);

                    String path = getStampPath(type, nameno, STAMPS_FOLDER);

                    pathList.add(path);
                }
            }
            catch( IllegalArgumentException e ){
                e.printStackTrace();
            }
        }

		return pathList;
	}

    /**
     * Collects one path list per loaded category, in category order, and skips any list that comes
     * back null.
     */
    public ArrayList<ArrayList<String>> getStampPathListAll(int layout){

        ArrayList<ArrayList<String>> allPathList = new ArrayList<ArrayList<String>>();

        for( int i = 0; i < mStampCategoryNoList.size(); i++ ){

            ArrayList<String> pathList = getStampPathList(layout, i);

            if(pathList != null){

                allPathList.add(pathList);
            }
        }

        return allPathList;
    }

    /**
     * Each category's stampCategoryThumbnail name becomes an asset path by adding the stamp folder
     * in front and ".png" after it. One path is produced per category, in list order.
     */
    public ArrayList<String> getStampCategoryThumbnailPathList(){

        ArrayList<String> pathList = new ArrayList<String>();

        for( int i = 0; i < mStampCategoryNoList.size(); i++ ){

            int stampCategoryNo = mStampCategoryNoList.get(i);

            String thumbnail = mStampCategoryMap.get(stampCategoryNo).getStampCategoryThumbnail();

            String thumbnailPath = STAMPS_FOLDER + File.separator + thumbnail + ".png";

            pathList.add(thumbnailPath);
        }

        return pathList;
    }

	/**
	 * @param _resource
	 * @param path
	 * @return 取得したJSONObject
	 */
	private JSONObject getJsonObject(AssetManager _resource, String path) {
		// Reads the whole asset into memory, decodes it as UTF-8 and parses it as a JSON object.
		// Returns null when the asset cannot be opened, closed or decoded, or when the text is not
		// valid JSON.
		InputStream istream = null; // InputStream
		ByteArrayOutputStream bout = new ByteArrayOutputStream(); // 読み込み用ﾊﾞｯﾌｧ

		try {
			istream = _resource.open(path);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// Copies 256 KiB chunks into bout until read returns -1.
		byte buf[] = new byte[256 * 1024]; // 読み込み用ﾊﾞｯﾌｧ
		while (true) {
			int len;
			try {
				len = istream.read(buf);
				if (len < 0) {
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				bout = null;
				break;
			}
			bout.write(buf, 0, len);
		}
		try {
			istream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		byte[] nameByte = bout.toByteArray();

		String ret_ = "";

		try {
			ret_ = new String(nameByte, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		JSONObject jsonObj = null;

		// An empty asset skips parsing and yields null.
		if (ret_.length() > 0) {
			try {
				jsonObj = new JSONObject(ret_);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return (jsonObj);
	}

    /**
     * Orders stamp number strings by their integer value: ascending by default, descending when
     * built with SORT_ORDER_DESC. Any other order value makes all strings compare equal.
     * Non-numeric strings throw NumberFormatException from parseInt. Example: ascending puts "2"
     * before "10", unlike plain string order.
     */
    private class StampNoComparator implements Comparator<String> {
        final public static int SORT_ORDER_ASC = 1;
        final public static int SORT_ORDER_DESC = -1;
        private int mSortOrder = 1;
        public StampNoComparator(){
            super();
        }
        public StampNoComparator(int sortOrder){
            mSortOrder  = sortOrder;
        }
        @Override
        public int compare(String str1, String str2) {
            int num1;
            int num2;

            num1 = Integer.parseInt(str1);
            num2 = Integer.parseInt(str2);
            if( mSortOrder == SORT_ORDER_ASC){
                if(num1 < num2){
                    return -1;
                }else if(num1 > num2) {
                    return 1;
                }
                return 0;

            }else if( mSortOrder == SORT_ORDER_DESC){
                if(num1 < num2){
                    return 1;
                }else if(num1 > num2) {
                    return -1;
                }
                return 0;
            }
            return 0;
        }
    }

}

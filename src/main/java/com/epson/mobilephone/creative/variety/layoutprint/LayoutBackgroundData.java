package com.epson.mobilephone.creative.variety.layoutprint;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutBackgroundData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Category keys that the constructor accepts. With any other value both lists stay null.
	 */
	public static final String KEY_COLLAGE_PRINT = "CP";
	public static final String KEY_DESIGN_PAPER  = "DP";

	private static final int BG_TYPE_COLOR   = 1;
	private static final int BG_TYPE_PATTERN = 2;
	private static final String INFO_COLLAGE_COLOR_FILE     = "InfoCollageColor.json";
	private static final String INFO_COLLAGE_PATTERN_FILE   = "InfoCollagePattern.json";
	private static final String INFO_DESIGN_PATTERN_COLOR_FILE   = "InfoDesignPaperColor.json";
	private static final String INFO_DESIGN_PATTERN_PATTERN_FILE = "InfoDesignPaperPattern.json";
	public static final String DESIGN_MATERIALS_FOLDER   = "collage/designmaterials";
	public static final String PATTERN_MATERIALS_FOLDER  = "PatternMaterials";

	private ArrayList<LayoutBackgroundInfo> mLayoutBackgroundInfoColor;
	private ArrayList<LayoutBackgroundInfo> mLayoutBackgroundInfoPattern;
	
	LayoutBackgroundData(Context context, String category) {
		String patternFolder = DESIGN_MATERIALS_FOLDER + File.separator + PATTERN_MATERIALS_FOLDER;
		// Read the data needed to AssetManager
		AssetManager assetManager = context.getResources().getAssets();

		if (category.equals(KEY_COLLAGE_PRINT)) {

			String colorFileName = DESIGN_MATERIALS_FOLDER + File.separator + INFO_COLLAGE_COLOR_FILE;
			String patternFileName = DESIGN_MATERIALS_FOLDER + File.separator + INFO_COLLAGE_PATTERN_FILE;

			mLayoutBackgroundInfoColor   = parseBackgroundDataList(assetManager,colorFileName,patternFolder,BG_TYPE_COLOR);
			mLayoutBackgroundInfoPattern = parseBackgroundDataList(assetManager,patternFileName,patternFolder,BG_TYPE_PATTERN);
		} else if (category.equals(KEY_DESIGN_PAPER)) {

			String colorFileName = DESIGN_MATERIALS_FOLDER + File.separator + INFO_DESIGN_PATTERN_COLOR_FILE;
			String patternFileName = DESIGN_MATERIALS_FOLDER + File.separator + INFO_DESIGN_PATTERN_PATTERN_FILE;
			mLayoutBackgroundInfoColor   = parseBackgroundDataList(assetManager,colorFileName,patternFolder,BG_TYPE_COLOR);
			mLayoutBackgroundInfoPattern = parseBackgroundDataList(assetManager,patternFileName,patternFolder,BG_TYPE_PATTERN);
		}
	}

	/**
	 * Get the color list
	 * @return List of color
	 */
	public ArrayList<LayoutBackgroundInfo> getColorList() {
		return mLayoutBackgroundInfoColor;
	}

	/**
	 * Get the list of patterns
	 * @return List of pattern
	 */
	public ArrayList<LayoutBackgroundInfo> getPatternList() {
		return mLayoutBackgroundInfoPattern;
	}

	/**
	 * Size of nominal images that you want to set in all the patterns
	 * @param size Image size
	 */
	public void setBackgroundPatternSize(String size) {
		// This throws NullPointerException if the pattern list failed to parse and is null.
		for (LayoutBackgroundInfo l : mLayoutBackgroundInfoPattern) {
			l.background_file_size = size;
			// background_file is recomputed from the new size, because getImageFile depends on
			// background_file_size.
			l.background_file = l.getImageFile();
		}
	}

	/**
	 * Get a list number (image number) by specifying a name of the background pattern
	 * @param imageName Image file name
	 * @return Number (if you do not find the -1)
	 */
	public int getBackgroundPatternNo(String imageName) {

		if (mLayoutBackgroundInfoPattern != null) {

			for (int i = 0; i < mLayoutBackgroundInfoPattern.size(); i++) {

				LayoutBackgroundInfo info = mLayoutBackgroundInfoPattern.get(i);

				String text = null;
				if (info.background_file!=null) {
					text=info.background_file;
				} else {
					if (info.background_file_l != null) {
						text = info.background_file_l;
					} else if (info.background_file_s != null) {
						text = info.background_file_s;
					}
				}
				if (text != null) {
					// This compares characters 4 to 8 of the file name with imageName. A name
					// shorter than 9 characters throws StringIndexOutOfBoundsException.
					if (text.substring(4, 9).equals(imageName)) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Set the angle of the pattern number specified
	 * @param no pattern Number
	 * @param angle Rotation angle (0.0 to 360.0)
	 */
	public void setBackgroundPatternAngle(int no,float angle) {
		if (mLayoutBackgroundInfoPattern != null) {
			// The index is not range-checked, so an invalid number throws
			// IndexOutOfBoundsException.
			mLayoutBackgroundInfoPattern.get(no).angle = angle;
		}
	}

	/**
	 * Parse of JSON file(Color or pattern switching: Specify the JSON file that corresponds the type)
	 * @param assetManager AssetManager
	 * @param datafile Data file name
	 * @param patternFolder File path to be displayed when the info of the pattern
	 * @return List (null on a parse error)
	 */
	private ArrayList<LayoutBackgroundInfo> parseBackgroundDataList(AssetManager assetManager, String datafile, String patternFolder, int type) {
		// Stays null when the file cannot be read, or when any entry fails to parse, because one
		// bad entry discards the whole list.
		ArrayList<LayoutBackgroundInfo> dataList = null;
		
		JSONArray jsonArray = getJsonObject(assetManager,datafile);

		if (jsonArray != null) {
			try {
				ArrayList<LayoutBackgroundInfo> parsedList = new ArrayList<>();
				for (int i=0,n=jsonArray.length();i< n;i++) {
					LayoutBackgroundInfo data = new LayoutBackgroundInfo();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					JSONObject backgroundData = jsonObject.getJSONObject("backgroundData");
					

					String background_file   = parseFileName(backgroundData, "background_file");
					String background_file_l = parseFileName(backgroundData,"background_file_L");
					String background_file_s = parseFileName(backgroundData,"background_file_S");

					data.background_file   = background_file;
					data.background_file_l = background_file_l;
					data.background_file_s = background_file_s;
					data.background_file_size = "";
					// parseFileName never returns null, so isEmpty is safe to call here.
					if ((!background_file_l.isEmpty()) || (!background_file_s.isEmpty())){
						// Sized pattern files exist: set the pattern folder
						data.setImageFolder(patternFolder);
					}

					if (type == BG_TYPE_PATTERN) {

						// After this point, treated as an image file
						data.background_file = data.getImageFile();
					}
					// The JSON color array is ordered r, g, b, a, while Color.argb takes alpha
					// first.
					int r = backgroundData.getJSONArray("color").getInt(0);
               		int g = backgroundData.getJSONArray("color").getInt(1);
					int b = backgroundData.getJSONArray("color").getInt(2);
               		int a = backgroundData.getJSONArray("color").getInt(3);
               		data.color = Color.argb(a,r,g,b);
                    
					parsedList.add(data);
				}
				dataList = parsedList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dataList;
	}

	/**
	 * Read the file name of the JSON
	 * @param json JSONObject
	 * @param tag Tag name
	 * @return Character string
	 */
	private String parseFileName(JSONObject json, String tag) {
		String result = "";
		try {
			String value = json.getString(tag);
			// A missing tag, an empty value, or the text "null" in any case are all turned into
			// "", so callers can rely on a non-null result.
			if ((value != null) && (! value.isEmpty()) && (! value.equalsIgnoreCase("null") )) {
				result = value;
			}
		} catch (JSONException e) {
		}
		return result;
	}

	/**
	 * Read the JSON file
	 * @param am AssetManager
	 * @param fileName File name
	 * @return JSONArray
	 */
	private JSONArray getJsonObject(AssetManager am,String fileName) {
		
		InputStream is;
		try {
			is = am.open(fileName);
			
		} catch (IOException e1) {
			
			e1.printStackTrace();
			return null;
		}
		
		// Store character reading buffers
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] rbuf = new byte[256*1024];
		
		while (true) {
			try {
				int len = is.read(rbuf);
				if (len < 0) {
					break;
				}
				
				buffer.write(rbuf,0,len);
				
			} catch (IOException e) {
			
				e.printStackTrace();
				// On a read error the buffer is set to null, and line 525 then throws
				// NullPointerException.
				buffer = null;
				break;
			}
			
			
		}
		
		try {
			is.close();
			
		} catch (IOException e) {
			
			e.printStackTrace();
			return null;
		}
		
		String jsonStr;
		try {
			jsonStr = new String(buffer.toByteArray(),"UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
			return null;
		}
		
		JSONArray jsonArray = null;
		// An empty file gives null rather than an empty array.
		if (jsonStr.length() > 0) {
			
			try {
				jsonArray = new JSONArray(jsonStr);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		
		return jsonArray;
	}	
	
	
}

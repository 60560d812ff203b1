/*
 * Builds the frame layout list for one paper ID from the JSON asset frame/QRFrameAttr.json, and
 * loads or copies image files. getFrameData calls getQRFrameJson to parse the whole asset, then
 * calls getFrameInfoElement once for each positioned element of each frame. The static flag
 * isLoadFromExternal is shared by every loader here. When it is set, the decode methods read uri
 * as a file path. It also makes the Resources overload of copyAssetsJpegFile copy nothing.
 */
package com.epson.mobilephone.creative.variety.facebookprint.common;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.mobilephone.creative.variety.facebookprint.print.ActivityViewImageSelect.FrameInfoList;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentManager {
	
	/**
	 * Copy buffer size for copyAssetsJpegFile, 65536 bytes.
	 */
	public static final int BUF_SIZE = 64 * 1024;
	
	/**
	 * Shared mutable switch; false by default, so images come from the app assets.
	 */
	public static boolean isLoadFromExternal = false;

	/**
	 * Returns null when the JSON can't be loaded, when no entry in "Datas" has a PaperID equal to
	 * paperWidth, when the matching entry has no frames, or when any required key is missing.
	 * newList is assigned only after its loop finishes, so a partly read list is never returned.
	 */
	public static FrameInfoList getFrameData(Resources res, int paperWidth) {
		
		FrameInfoList frameInfoList = null;
		
		JSONObject json = getQRFrameJson(res);
		if(json != null) {
			try {
				JSONArray paperArray = json.getJSONArray("Datas");
				int paperNum = paperArray.length();
				for (int paperCnt = 0; paperCnt < paperNum; paperCnt++) {
					JSONObject paperObject = paperArray.getJSONObject(paperCnt);
					int paperID = paperObject.getInt("PaperID");
					// Only the first matching entry is used; the break below ends the search even
					// if that entry has no frames.
					if(paperID == paperWidth) {
						JSONArray frames = paperObject.getJSONArray("Frames");
						int frameNum = frames.length();
						if(frameNum > 0) {
							// the list is returned only when every frame was read
							FrameInfoList newList = new FrameInfoList();
							for(int frameCnt = 0; frameCnt < frameNum; frameCnt++) {
								FrameInfoList.FrameInfo frameInfo = new FrameInfoList.FrameInfo();
								JSONObject info = frames.getJSONObject(frameCnt);
								frameInfo.FrameID = info.getInt("FrameID");

								JSONArray sizes = info.getJSONArray("Size");
								// Size keeps its default values unless the array has exactly two
								// entries.
								if(sizes.length() == 2) {
									frameInfo.Size.x = sizes.getInt(0);
									frameInfo.Size.y = sizes.getInt(1);
								}
								
								// Each element is null when its tag is absent or has no Rect.
								frameInfo.Photo = getFrameInfoElement(info, "Photo");
								frameInfo.QRCode = getFrameInfoElement(info, "QRCode");
								frameInfo.Logo = getFrameInfoElement(info, "Logo");
								frameInfo.Date = getFrameInfoElement(info, "Date");
								frameInfo.Name = getFrameInfoElement(info, "Name");
								frameInfo.Comment = getFrameInfoElement(info, "Comment");
								
								newList.frameInfo.add(frameInfo);
								// Index 0 gets empty strings so all lists stay index-aligned with
								// frameInfo. For later frames, paperID 4 and frameCnt 2 gives
								// "frame/4/2/frame.png".
								if(frameCnt == 0) {
									newList.frameList.add("");
									newList.backgroundList.add("");
									newList.iconList.add("");
								} else {
									newList.frameList.add(String.format("frame/%d/%d/frame.png", paperID, frameCnt));
									newList.backgroundList.add(String.format("frame/%d/%d/background.png", paperID, frameCnt));
									newList.iconList.add(String.format("frame/%d/%d/logo_facebook.png", paperID, frameCnt));
								}
								// Thumbnail paths depend only on the index, e.g.
								// "frame/icon/2.png", and are shared across papers.
								newList.frameThumbnailList.add(String.format("frame/icon/%d.png", frameCnt));
								
							}
							frameInfoList = newList;
						}
						break;
					}
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return frameInfoList;
	}
	
	/**
	 * Reads the asset into memory in 1024-byte chunks, decodes it as UTF-8 and parses it. Returns
	 * null when the asset can't be opened or the text doesn't parse. A read or close failure
	 * discards the buffered bytes.
	 */
	private static JSONObject getQRFrameJson(Resources res) {

		AssetManager assets = res.getAssets();
		InputStream is;
		try {
			is = assets.open("frame/QRFrameAttr.json");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int size;
		try {
			// read returns -1 only at end of stream; a 0-byte read writes nothing.
			while((size = is.read(buf)) >= 0) {
				bos.write(buf, 0, size);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
            bos = null;
		}
		
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			bos = null;
		}
		
		String json = null;
		if(bos != null) {
			try {
				json = new String(bos.toByteArray(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				json = null;
			}
		}
		
		JSONObject jsonObject = null;
		// Empty asset text yields null instead of a parse attempt.
		if(json.length() > 0) {
			try {
				jsonObject = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jsonObject;
	}

	/**
	 * Rect is stored as [left, top, width, height] and converted to edges, so [10, 20, 100, 50]
	 * becomes right 110, bottom 70. A missing tag or Rect makes the result null. FontSize, Bold
	 * and Align are optional and default to 0, false and 0.
	 */
	private static FrameInfoList.FrameInfo.Element getFrameInfoElement(JSONObject info, String tag) {
		FrameInfoList.FrameInfo.Element result = new FrameInfoList.FrameInfo.Element();
		try {
			JSONObject obj = info.getJSONObject(tag);
			JSONArray rect = obj.getJSONArray("Rect");
			if(rect.length() == 4) {
				result.Rect.left = rect.getInt(0);
				result.Rect.top = rect.getInt(1);
				result.Rect.right = rect.getInt(2) + result.Rect.left;
				result.Rect.bottom = rect.getInt(3) + result.Rect.top;
			}

			result.FontSize = 0;
			try { result.FontSize = (float)obj.getDouble("FontSize"); } catch (JSONException e) { e.printStackTrace(); }

			result.Bold = false;
			try { result.Bold = obj.getBoolean("Bold"); } catch (JSONException e) { e.printStackTrace(); }
			
			// Case-sensitive mapping: "Right" gives 2, "Center" gives 1, and anything else or an
			// absent key leaves 0.
			result.Align = 0;
			try {
				String align = obj.getString("Align");
				if (align.equals("Right")) {
					result.Align = 2;
				} else if (align.equals("Center")) {
					result.Align = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
		
	/**
	 * 外部ファイルかassetsフォルダから画像情報を取得
	 */
	public static Bitmap decodeAssetsPngFile(Resources res, String uri, int req_w, int req_h, int res_w, int res_h) throws OutOfMemoryError, IOException {
		Bitmap bmp = null;

		try {
			// The flag chooses between a file-path loader and an asset loader.
			if (isLoadFromExternal) {
				bmp = EPImageUtil.loadBitmapWithExif(uri, req_w, req_h, res_w, res_h);
			} else {
				bmp = EPImageUtil.loadFrameBitmap(uri, res, req_w, req_h, res_w, res_h);			
			}
		} catch (OutOfMemoryError e) {
			// Logged, then rethrown unchanged so the caller can react to low memory.
			e.printStackTrace();
			throw e;
		}
		return bmp;
	}

	/**
	 * 外部ファイルかassetsフォルダから画像情報を取得（BitmapFactory.Options使う）
	 */

	public static Bitmap decodeAssetsPngFile(Resources res, String uri, BitmapFactory.Options options) throws OutOfMemoryError, IOException {
		Bitmap bmp;
		try {
			// options pass straight to BitmapFactory, which returns null when the data can't be
			// decoded or only bounds are requested.
			if (isLoadFromExternal) {
				bmp = BitmapFactory.decodeFile(uri, options);
			} else {
				// input ストリームからデコードする
				AssetManager    as = res.getAssets();
				InputStream is = as.open(uri);
				bmp = BitmapFactory.decodeStream(is, null, options);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e1) {
			e1.printStackTrace();
			throw e1;
		}
		return bmp;
	}
	
	/**
	 * Returns false only when the asset can't be opened or copied. It returns true both after a
	 * copy and when isLoadFromExternal skips the copy.
	 */
	public static boolean copyAssetsJpegFile(Resources res, String strSourcePath, String strDestPath) {
		if(!isLoadFromExternal) {
			AssetManager as = res.getAssets();
			InputStream is;
			try {
				is = as.open(strSourcePath);
				copyAssetsJpegFile(is, strDestPath);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * The destination holds the two bytes 0xFF, 0xD8 followed by every byte of input. The caller
	 * owns input and must close it. The file stream is closed in finally, and exceptions
	 * propagate.
	 */
	public static void copyAssetsJpegFile(InputStream input, String strDestPath) throws IOException{
		 byte[] buffer = new byte[BUF_SIZE];
		 FileOutputStream fos = null;
		 try{
		  fos = new FileOutputStream(strDestPath);
		  // 0xFF D8付加（jpeg）
		  fos.write(0xFF);
		  fos.write(0xD8);
		  for(;;){
		   int readSize = input.read(buffer);
		   if(-1 == readSize){
		    break;
		   }
		   fos.write(buffer, 0, readSize);
		  }
		 }finally{
		  if(null != fos){
		   fos.close();
		  }
		  //メモリの開放を促す
		  System.gc();
		 }
		}
}

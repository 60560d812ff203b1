/*
 * Loads photobook frame layouts from the bundled asset cbframe/CBFrameAttr.json and decodes frame
 * images. getFrameData gets the parsed JSON from getCBFrameJson, picks the entry whose PaperID
 * matches, and turns each of its Frames into a CBPageFrameInfo with photo rectangles and asset
 * paths under cbframe/<paper>/<frame>/. The two decodeAssetsPngFile overloads read images from
 * assets or from the file system. The shared static isLoadFromExternal flag chooses which, so it
 * must be set before they are called.
 */
package com.epson.mobilephone.creative.variety.photobook.data;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.mobilephone.creative.variety.photobook.print.ActivityViewImageSelect;
import com.epson.sd.common.util.EpLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CBContentManager {

	public static final int BUF_SIZE = 64 * 1024; // 64kb

	/**
	 * When true, decodeAssetsPngFile treats fileName as a file-system path. When false, it treats
	 * it as an asset path. The flag is static, so it applies to every caller at once.
	 */
	public static boolean isLoadFromExternal = false;


    //コンストラクタ
    public CBContentManager() {
    }


    /**
     * Returns null if the JSON cannot be loaded, if no entry has this PaperID, if the matching
     * entry has an empty Frames array, or if any required key is missing (JSONException).
     */
    public static ActivityViewImageSelect.CBFrameInfoList getFrameData(Resources res, int id) {
		JSONObject jsonObjAttr = getCBFrameJson(res);			//"CBFrameAttr.json"読み出し
		
		if( jsonObjAttr != null ) {
			try {
				//Frame情報JSONノード生成
				JSONArray jsonDatas = jsonObjAttr.getJSONArray("Datas");
				if( jsonDatas != null ) {
					int iLen01 = jsonDatas.length();
					for(int i00=0;i00 < iLen01;i00++) {
						JSONObject jsonObjDatas = jsonDatas.getJSONObject(i00);
						if(jsonObjDatas != null ) {
							int jPaperID = jsonObjDatas.getInt("PaperID");
							// The first matching PaperID ends the search: its result is returned
							// even when null, and later entries with the same id are never looked
							// at.
							if( jPaperID == id ) {
								JSONArray jsonFrames = jsonObjDatas.getJSONArray("Frames");
								if( jsonFrames != null ) {
									int iLen02 = jsonFrames.length();
									ActivityViewImageSelect.CBFrameInfoList frameList = null;
									if( iLen02 > 0 ) {
										
										frameList = new ActivityViewImageSelect.CBFrameInfoList();
										
										for(int j=0;j<iLen02;j++) {
											CBPageFrameInfo pageFrame = new CBPageFrameInfo();
											JSONObject jsonObj = jsonFrames.getJSONObject(j);
											pageFrame.mPageFrameID = jsonObj.getInt("FrameID");

											//用紙サイズ取得
											JSONArray jsonFrameSize = jsonObj.getJSONArray("Size");
											// The size is set only for an array of exactly two
											// ints, [width, height]. Any other length leaves the
											// default mPageSize.
											if( jsonFrameSize.length() == 2 ) {
												pageFrame.mPageSize.x = jsonFrameSize.getInt(0);
												pageFrame.mPageSize.y = jsonFrameSize.getInt(1);
											}

											//用紙内Frame数取得
											JSONArray jsonPhotoRects = jsonObj.getJSONArray("PhotoRects");
											int iLen03 = jsonPhotoRects.length();
											if( iLen03 > 0 ) {

												for(int k=0;k<iLen03;k++) {
													CBPageFrameInfo.Element item = new CBPageFrameInfo.Element();

													JSONArray jsonFramePosiSize = jsonPhotoRects.getJSONArray(k);

													// JSON gives [x, y, width, height], which is stored
													// as edges. For example [10, 20, 100, 50] becomes
													// left 10, top 20, right 110, bottom 70. Arrays of
													// any other length leave the rect at its default.
													if( jsonFramePosiSize.length() == 4 ) {
														item.mRect.left = jsonFramePosiSize.getInt(0);
														item.mRect.top = jsonFramePosiSize.getInt(1);
														item.mRect.right = jsonFramePosiSize.getInt(2) + item.mRect.left;
														item.mRect.bottom = jsonFramePosiSize.getInt(3) + item.mRect.top;
													}
													item.mElementType = 0;
													
													pageFrame.mPageElement.add(item);
												}
											}

											boolean isSuccessToOpen;
											try {
												// Opens and closes frame.png only to test that it
												// exists. A failure makes the frame plain, with
												// empty frame, background and icon paths.
												res.getAssets().open( String.format ("cbframe/%d/%d/frame.png", jPaperID, pageFrame.mPageFrameID) ).close();
												isSuccessToOpen = true;
											} catch (IOException e) {
												isSuccessToOpen = false;
												EpLog.w("IOException:"+String.format ("cbframe/%d/%d/frame.png", jPaperID, pageFrame.mPageFrameID));
											}
											//frame.png が存在しない場合はフレーム関連のパスを空にする
											if( !isSuccessToOpen ) {
												pageFrame.mPageFrame = "";
												pageFrame.mPageBackground = "";
												pageFrame.mPageIcon = "";
											} else {
												pageFrame.mPageFrame = String.format ("cbframe/%d/%d/frame.png", jPaperID, pageFrame.mPageFrameID);
												pageFrame.mPageBackground =String.format ("cbframe/%d/%d/background.png", jPaperID , pageFrame.mPageFrameID);
												pageFrame.mPageIcon =String.format ("cbframe/%d/%d/logo_facebook.png", jPaperID , pageFrame.mPageFrameID);
											}

											// The thumbnail path is set even when frame.png is
											// missing, so every frame still gets a list entry.
											pageFrame.mPageFrameThumbnail = String.format ("cbframe/%d/%d/icon.png", jPaperID , pageFrame.mPageFrameID);
											
											// Both lists get one entry per frame in the same
											// order, so an index into the thumbnail list names the
											// same frame in mFrameInfoList.
											frameList.mFrameInfoList.add(pageFrame);		//Frameデータ集合追加
											frameList.mFrameThumbnailList.add(pageFrame.mPageFrameThumbnail);		//FrameThumbnail集合追加

										}
									}
									
									return frameList;
								}
							}
						}
					}
				}
				

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
    }
    
    
    /**
     * Reads the whole asset into memory and parses it. It returns null if the asset cannot be
     * opened, if reading or closing fails, if the text is empty, or if it is not a valid JSON
     * object.
     */
    private static JSONObject getCBFrameJson(Resources res) {

	    AssetManager am = res.getAssets();
	    InputStream is;
		int n;
	    byte [] buf = new byte[1024];
	    
	    try {
			is = am.open("cbframe/CBFrameAttr.json");
		} catch (IOException e) {
			e.printStackTrace();
	    	return null;
		}
	    
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();

		    try {
				while((n = is.read(buf)) >= 0) {
					bos.write(buf, 0, n);
				}
			} catch (IOException e) {
				e.printStackTrace();
	    		bos = null;
			}
		    
		    try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
	    		bos = null;
			}
		    
			String frameData = null;
			if(bos != null) {
				try {
					frameData = new String(bos.toByteArray(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					frameData = null;
				}
			}
			
		    
			JSONObject frameObj = null;
			if( (frameData != null) && (frameData.length() > 0) ) {
				try {
					frameObj = new JSONObject(frameData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return frameObj;
	}
	
	
	/**
	 * The element named elementStr must exist and contain Rect, or the method returns null. Each
	 * other key is optional: when it is missing, the stack trace is logged and the default set
	 * just before stays, that is FontSize 0, Bold false, Align 0, Angle 0, Fitting 0 and Scale 1.
	 */
	private static CBPageFrameInfo.Element getFrameInfoElement(JSONObject obj, String elementStr) {
		CBPageFrameInfo.Element frameInfo = new CBPageFrameInfo.Element();
		try {
			JSONObject elementObj = obj.getJSONObject(elementStr);

		    //Rect
			JSONArray jsonRect = elementObj.getJSONArray("Rect");
			if( jsonRect.length() == 4 ) {
				frameInfo.mRect.left = jsonRect.getInt(0);
				frameInfo.mRect.top = jsonRect.getInt(1);
				frameInfo.mRect.right = jsonRect.getInt(2) + frameInfo.mRect.left;
				frameInfo.mRect.bottom = jsonRect.getInt(3) + frameInfo.mRect.top;
			}

		    //FontSize
			frameInfo.mFontSize = 0;
			try {
				frameInfo.mFontSize = (float) elementObj.getDouble("FontSize");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		    //Bold
			frameInfo.mBold = false;
			try {
				frameInfo.mBold = elementObj.getBoolean("Bold");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		    //Align
			frameInfo.mAlign = 0;
			try {
				String strAlign = elementObj.getString("Align");
				// Align text becomes a code: "Right" is 2, "Center" is 1, and anything else,
				// including "Left", stays 0.
				if( strAlign.equals("Right") ) {
					frameInfo.mAlign = 2;
				} else if( strAlign.equals("Center") ) {
					frameInfo.mAlign = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		    //Angle
			frameInfo.mAngle = 0;
			try {
				frameInfo.mAngle = (float) elementObj.getDouble("Angle");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		    //Fitting
			frameInfo.mFitting = 0;
			try {
				frameInfo.mFitting = elementObj.getInt("Fitting");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		    //Scale
			frameInfo.mScale = 1;
			try {
				frameInfo.mScale = (float) elementObj.getDouble("Scale");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		    return frameInfo;


		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Loads through EPImageUtil, passing the page size and the requested size along. fileName is
     * read as a file path or an asset path depending on isLoadFromExternal. OutOfMemoryError is
     * logged and rethrown so the caller can react.
     */
    public static Bitmap decodeAssetsPngFile(final Resources res, final String fileName, final int page_size_width, final int page_size_height, final int reqWidth, final int reqHeight) throws OutOfMemoryError, IOException{
        Bitmap image;

        try {
            if (isLoadFromExternal) {
                image = EPImageUtil.loadBitmapWithExif(fileName, page_size_width, page_size_height, reqWidth, reqHeight);
            } else {
                image = EPImageUtil.loadFrameBitmap(fileName, res, page_size_width, page_size_height, reqWidth, reqHeight);
            }
        }catch (OutOfMemoryError oom) {
        	oom.printStackTrace();
        	throw oom;
        }
        return image;
    }
    
    /**
     * With isLoadFromExternal false, the asset stream is closed in finally even when decoding
     * throws. IOException and OutOfMemoryError are logged and rethrown. BitmapFactory returns null
     * for data it cannot decode, so the result can be null without any exception.
     */
    public static Bitmap decodeAssetsPngFile(final Resources res, final String fileName, final BitmapFactory.Options options) throws OutOfMemoryError, IOException{
        Bitmap image;

        try {
            if (isLoadFromExternal) {
                image = BitmapFactory.decodeFile(fileName, options);
            } else {
            	InputStream is =null;
            	
            	try {
            		is = res.getAssets().open(fileName);
            		image = BitmapFactory.decodeStream(is, null, options);
            	}catch (IOException e) {
            		e.printStackTrace();
            		throw e;
            	} finally {
            		if(is != null) {
            			is.close();
            			is = null;
            		}
            	}
            }
        }catch (OutOfMemoryError oom) {
        	oom.printStackTrace();
        	throw oom;
        }
        return image;
    }


}

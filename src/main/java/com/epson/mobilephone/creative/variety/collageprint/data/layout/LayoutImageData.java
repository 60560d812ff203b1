/*
 * Holds one custom image or custom background placed in a collage layout: where it came from (file
 * path or content Uri), its original pixel size, its crop-edit settings and the bitmaps produced
 * while editing. A caller sets the data type and source, hands over the edited bitmaps with
 * setBitmapEdit/setBitmapApf, and then calls saveCustomImage. That call copies the source into a
 * per-id folder, writes PNG files derived from the edited bitmap, fills the cache, and writes the
 * settings through saveJson. loadJson reads those settings back, and loadImageThumbnail looks in
 * the cache first and then on disk. The data type must be set before any name, folder or save/load
 * method runs, because all of them branch on it.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_POINT;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_SIZE;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJson;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Move offsets are kept in the parent's mOffset, normalised by the frame-fit scale, so one stored
 * value keeps its meaning when the frame rectangle changes size.
 */
public class LayoutImageData extends LayoutDrawData {
	/**
	 * Every generated file name starts with one of these prefixes, so background files and image
	 * files with the same id never collide; they are instance fields and the copy constructor
	 * carries them over.
	 */
	public String  PREFIX_CUSTOM_BACKGROUND = "CB_";
	public String  PREFIX_CUSTOM_IMAGE      = "CI_";

	//■イメージのファイルパス等
	String mImagePath = "";  //ストレージのファイルパス
	/**
	 * When non-null, this Uri takes precedence over mImagePath as the copy source in
	 * saveCustomImage.
	 */
	Uri    mImageUri  = null;//コンテンツのUri

	//■イメージのオリジナルサイズ(jsonに書き込む)
	TYPE_SIZE mOriginalSize = new TYPE_SIZE();  //オリジナルサイズ


	//■アセット枠のサイズ(jsonに書き込む)
	TYPE_SIZE mCropEditFrameRate = new TYPE_SIZE();

	//■Cropdit描画用データ(jsonに書き込む)
	TYPE_POINT mCropEditMove = new TYPE_POINT();  //画像の移動
	/**
	 * Together with mCropEditMove and mCropEditFrameRate, these are written under "cropEdit" by
	 * putCustomImageJson and restored by loadJson.
	 */
	float mCropEditAngle;     //角度
	float mCropEditScale;     //拡大
	String mCropEditMaskId;    //アセットフィルタのID
	boolean mIsBackgroundRemoved; //背景を消す有り無し

	public static enum IMAGE_DATA_TYPE {
		TYPE_CUSTOM_BACKGROUND,	//カスタマイズ背景
		TYPE_CUSTOM_IMAGE,		//カスタマイズ画像
	}

	// ■画像データタイプ
	IMAGE_DATA_TYPE mImageDataType;

	int    mImageWidth;  //画像の幅
	int    mImageHeight; //画像の高さ

	/**
	 * Only replaced through setFrameRect, which copies the values into this instance, so the
	 * caller's RectF is never aliased.
	 */
	RectF mFrameRect = new RectF();

	float mBaseScale;
	Bitmap mBitmapOriginal;
	Bitmap mBitmapEdit;         //編集後画像
	Bitmap mBitmapApf;         //アセットフィルタ用


	public LayoutImageData() {
		// Object type marker for this subclass, held in the parent's field.
		mObjectType = "di";  //$NON-NLS-1$
	}

	//コピー
	public LayoutImageData(LayoutImageData param) {
		// The copy constructor builds new size, point and RectF instances from the source's
		// values, so editing the copy leaves the source unchanged.
		PREFIX_CUSTOM_BACKGROUND = param.PREFIX_CUSTOM_BACKGROUND;
		PREFIX_CUSTOM_IMAGE      = param.PREFIX_CUSTOM_IMAGE;;
		mId                      = param.mId; //親のコピー
		mAngle                   = param.mAngle; //親のコピー
		mScale                   = param.mScale; //親のコピー

		//枠線フレーム(パラメータ)
		strokeThickness = param.strokeThickness;
		strokeColor     = param.strokeColor;

		//座標(移動量)
		mOffset.set(param.mOffset.px, param.mOffset.py);

		//イメージ情報
		mImageDataType= param.mImageDataType;
		mImagePath       = param.mImagePath;//ストレージのファイル
		mImageUri        = param.mImageUri;//ストレージのファイル

		//オリジナルイメージサイズ
		mOriginalSize = new TYPE_SIZE(param.mOriginalSize.sw, param.mOriginalSize.sh);


		//■アセット枠のサイズ(jsonに書き込む)
		mCropEditFrameRate = new TYPE_SIZE(param.mCropEditFrameRate.sw, param.mCropEditFrameRate.sh);

		//■Cropdit描画用データ(jsonに書き込む)
		mCropEditMove  = new TYPE_POINT(param.mCropEditMove.px, param.mCropEditMove.py);
		mCropEditAngle = param.mCropEditAngle;

		mCropEditScale = param.mCropEditScale;
		mCropEditMaskId = param.mCropEditMaskId;

		//Cropdit編集情報
		mImageWidth        = param.mImageWidth;
		mImageHeight       = param.mImageHeight;
		mFrameRect         = new RectF(param.mFrameRect);
		mBaseScale = param.mBaseScale;

		// Bitmaps are shared by reference, not duplicated; because getBitmapEdit/getBitmapApf
		// clear only the receiving object's field, the other object still holds the same bitmap
		// after one side takes it.
		mBitmapOriginal = param.mBitmapOriginal;
		mBitmapEdit     = param.mBitmapEdit;               //編集後画像
		mBitmapApf        = param.mBitmapApf;             //アセットフィルタ用
		mIsBackgroundRemoved = param.mIsBackgroundRemoved;
	}

	public void setImageDataType(IMAGE_DATA_TYPE param) {
		mImageDataType = param;
	}
	public void setImageDataTypeCustomBackground(){
		mImageDataType = IMAGE_DATA_TYPE.TYPE_CUSTOM_BACKGROUND;
	}
	public void setImageDataTypeCustomImage() {
		mImageDataType = IMAGE_DATA_TYPE.TYPE_CUSTOM_IMAGE;
	}
	public boolean isCustomImage() {
		// Both checks dereference mImageDataType, so they throw NullPointerException until a type
		// has been set.
		return mImageDataType.equals(IMAGE_DATA_TYPE.TYPE_CUSTOM_IMAGE);
	}
	public boolean isCustomBackground() {
		return mImageDataType.equals(IMAGE_DATA_TYPE.TYPE_CUSTOM_BACKGROUND);
	}
	public String getTypeName() {
		return mImageDataType.name();
	}

	public void setImageSize(int width, int height){
		mImageWidth = width;
		mImageHeight = height;
	}

	public void setFrameRect(RectF param){
		mFrameRect.set(param);
	}
	public String getImagePath(){  return mImagePath;  }
	public Uri    getImageUri() {  return mImageUri;   }
	//テンプレート枠の大きさ
	public float getEditFrameRateW() {  return mCropEditFrameRate.sw;  }
	public float getEditFrameRateH() {  return mCropEditFrameRate.sh;  }

	public float getBaseScale(){  return mBaseScale;  }
	public void  setBaseScale(float param){  mBaseScale = param;  }
	public Bitmap getBitmapOriginal() { return mBitmapOriginal;}
	public void setBitmapOriginal(Bitmap param) { mBitmapOriginal = param;}
	public void    setBitmapEdit(Bitmap param) { mBitmapEdit = param;  }
	public void    setBitmapApf (Bitmap param) { mBitmapApf   = param;   }
	/**
	 * Take-once getter: the first call returns the bitmap and the second returns null, so
	 * saveCustomImage must receive freshly set bitmaps on each save.
	 */
	public Bitmap getBitmapEdit() {
		//取り出してバッファをからにする
		Bitmap bitmap = mBitmapEdit;
		mBitmapEdit = null;
		return bitmap;
	}
	public Bitmap getBitmapApf () {
		//取り出してバッファをからにする
		Bitmap bitmap = mBitmapApf;
		mBitmapApf = null;
		return bitmap;
	}
	/**
	 * The original size is refreshed only when image info can be read from the path; otherwise the
	 * previous size is kept.
	 */
	public void  setImagePath(String param){  mImagePath = param;

		CollageImageInfo imageinfo = new CollageImageInfo();
		if (imageinfo.getImageInfo(param)) {
			mOriginalSize  = imageinfo.getRealSize();
		}
	}
	public void  setImageUri(Context Context, Uri param) {
		// A null Uri is ignored and leaves both the previous Uri and the previous size in place.
		if (param == null) {
			return;
		}
		mImageUri  = param;

		CollageImageInfo imageinfo = new CollageImageInfo();
		if (imageinfo.getImageInfo(Context, param)) {
			mOriginalSize  = imageinfo.getRealSize();
		}
	}

	//■イメージのオリジナルサイズ(jsonに書き込む)
	public TYPE_SIZE getOriginalImageSize() {
		return mOriginalSize;
	}
	public void      setOriginalImageSize(TYPE_SIZE param){
		mOriginalSize = new TYPE_SIZE(param.sw, param.sh);
	}
	public void      setOriginalImageSize(float width, float height){
		mOriginalSize = new TYPE_SIZE(width, height);
	}


	/**
	 * Fit scale of the original image inside the frame: for a 300x200 frame and a 600x800
	 * original, scaleW is 0.5 and scaleH is 0.25, so 0.25 is returned. A zero original width or
	 * height gives an infinite float ratio.
	 */
	private float getBaseImageScale(RectF frameRect){
		//枠と元画像サイズの幅・高さの倍率のうち小さい方を基準スケールとする
		float frameW = frameRect.width() ;
		float frameH = frameRect.height();
		float scaleW = frameW / mOriginalSize.sw; //幅の倍率
		float scaleH = frameH / mOriginalSize.sh; //高さの倍率
		if(scaleW < scaleH) return scaleW;
		return scaleH;
	}

	//オフセットは画像の基準スケールで割った値で保持し、取得時に枠に合わせて変換する
	public void setEditMove(float movex, float movey, RectF frameRect) {
		// Dividing by the fit scale stores the move in original-image units. With a scale of 0.25,
		// a 50px move is stored as 200. If the frame later yields a scale of 0.5, getEditMoveX
		// returns 100, so the move grows with the frame.
		float scale = getBaseImageScale(frameRect);
		setOffset(movex/scale, movey/scale);
	}
	public float getEditMoveX(RectF frameRect) {
		float scale = getBaseImageScale(frameRect);
		return  getOffset().px * scale;
	}
	public float getEditMoveY(RectF frameRect) {
		float scale = getBaseImageScale(frameRect);
		return   getOffset().py * scale;
	}
	//カスタム画像、背景画像

	public String getCustomJsonName() {
		// Names are prefix + id + a suffix that marks the file's role; for a background with id
		// "7" this gives "CB_7_JF".
		if (isCustomBackground()) {
			return PREFIX_CUSTOM_BACKGROUND + getId() + "_JF";
		}
		return PREFIX_CUSTOM_IMAGE + getId() + "_JF";
	}
	public String getCustomImageFileName() {
		if (isCustomBackground()) {
			return PREFIX_CUSTOM_BACKGROUND + getId() + "_IF";
		}
		return PREFIX_CUSTOM_IMAGE + getId() + "_IF";
	}
	public String getCustomImageThumbnailName() {
		if (isCustomBackground()) {
			return PREFIX_CUSTOM_BACKGROUND + getId() + "_TF";
		}
		return PREFIX_CUSTOM_IMAGE + getId() + "_TF";
	}
	public String getCustomImageThumbnailNameApf() {
		if (isCustomBackground()) {
			return PREFIX_CUSTOM_BACKGROUND + getId() + "_AF";
		}
		return PREFIX_CUSTOM_IMAGE + getId() + "_AF";
	}
	public String getCustomImageBackgroundS() {
		if (isCustomBackground()) {
			return PREFIX_CUSTOM_BACKGROUND + getId() + "_SF";
		}
		return PREFIX_CUSTOM_IMAGE + getId() + "_SF";
	}
	public String getCustomImageBackgroundL() {
		if (isCustomBackground()) {
			return PREFIX_CUSTOM_BACKGROUND + getId() + "_LF";
		}
		return PREFIX_CUSTOM_IMAGE + getId() + "_LF";
	}
	/**
	 * Image sets contain the full image, the thumbnail, the asset-filter thumbnail and the json.
	 * Background sets swap the two thumbnails for the large and small scaled images that
	 * saveCustomImage writes.
	 */
	public ArrayList<String> getCustomImageFiles() {
		ArrayList<String> ret = new ArrayList<String>();
		ret.add(getCustomImageFileName());       //CI_○○○_IF
		ret.add(getCustomImageThumbnailName());  //CI_○○○_TF
		ret.add(getCustomImageThumbnailNameApf());//CI_○○○_AF
		ret.add(getCustomJsonName());            //CI_○○○_JF
		return ret;
	}
	public ArrayList<String> getCustomBackgroundFiles() {
		ArrayList<String> ret = new ArrayList<String>();
		ret.add(getCustomImageFileName());       //CB_○○○_IF
		ret.add(getCustomImageBackgroundL());    //CB_○○○_LF
		ret.add(getCustomImageBackgroundS());    //CB_○○○_SF
		ret.add(getCustomJsonName());            //CB_○○○_JF
		return ret;
	}

	//■カスタムイメージjsonの読み込み/書き込み
	public boolean saveJson(String parentFolder) {
		// The json is written beside the saved images as parentFolder/<prefix><id>_JF. "id" and
		// "type" go at the top level, next to the "customImage" object.
		String filePath = parentFolder + File.separator + getCustomJsonName();

		CollageJson collageJson = new CollageJson();
		JSONObject json = collageJson.getJsonObject();
		if (json == null) {
			return false;
		}
		try {
			if (!putCustomImageJson(json, collageJson)) {
				return false;
			}
			json.put("id",  getId());
			json.put("type", getTypeName());
			//ファイルに保存する
			collageJson.putJsonData(filePath, json);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Builds customImage { imageName, originalsize [w,h], cropEdit { frameRate, center, angle,
	 * scale, maskId, backgroundRemoved } }. The original size is cut to int, so 1200.7 is stored
	 * as 1200. If no object can be created, json is left unchanged and true is still returned.
	 */
	public boolean putCustomImageJson(JSONObject json, CollageJson collageJson) {
		if (json == null) return false;
		try {
			JSONObject obj    = collageJson.getJsonObject();
			if(obj != null) {
				//カスタム画像のjson情報
				obj.put("imageName",  getCustomImageFileName());  //イメージファイル名

				//カスタム画像の元サイズ
				TYPE_SIZE size = getOriginalImageSize();
				int width = (int)size.sw;
				int height = (int)size.sh;
				JSONArray array = collageJson.getJsonArray();
				array.put(width);
				array.put(height);
				obj.put("originalsize", array);

				//カスタム画像&背景のCropEdit関連の設定値
				JSONObject cropEdit = collageJson.getJsonObject();

				//テンプレートアセットの枠サイズ
				array = collageJson.getJsonArray();
				array.put(getEditFrameRateW());
				array.put(getEditFrameRateH());
				cropEdit.put("frameRate", array);//アセット枠サイズ

				//CropEdit設定情報
				array = collageJson.getJsonArray();
				TYPE_POINT point = getCropEditMove();
				array.put(point.px);
				array.put(point.py);
				cropEdit.put("center", array);              //イメージ位置

                cropEdit.put("angle", getCropEditAngle());  //イメージ角度
				cropEdit.put("scale", getCropEditScale());  //イメージ拡大

                cropEdit.put("maskId",  getCropEditMaskId()); //アセットID
                cropEdit.put("backgroundRemoved",  getIsBackgroundRemoved()); //背景消し
				obj.put("cropEdit", cropEdit);       //CropEdit情報

				//カスタム画像jsonの追加
				json.put("customImage", obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Only checks that the file yields non-blank text; the content is not parsed, so malformed
	 * json still passes.
	 */
	public boolean checkJson(String parentFolder) {
		String filePath = parentFolder + File.separator + getCustomJsonName();
		CollageJson collageJson = new CollageJson();
		InputStream inputStream= collageJson.getJsonStream(filePath);//jsonファイル
		String jsonString = collageJson.getJsonData(inputStream);       //jsonを読み取って文字列を返却
		return ((jsonString != null) && !jsonString.trim().isEmpty());
	}

	/*
	jsonファイルを読み込んでJSONObjectに変換し、中身をセットする
	*/
	public void loadJson(String parentFolder) {
		// The file name comes from the data type, so the type must already be set. The stored
		// "type" is read but never applied, and an unreadable or unparsable file returns silently
		// with nothing changed.
		String filePath = parentFolder + File.separator + getCustomJsonName();
		CollageJson collageJson = new CollageJson();
		InputStream inputStream= collageJson.getJsonStream(filePath);//jsonファイル
		String jsonString = collageJson.getJsonData(inputStream);       //jsonを読み取って文字列を返却
		JSONObject json   = collageJson.getJsonObject(jsonString);
		if (json == null) {
			return;
		}

		String id     = collageJson.getJsonString(json, "id", "");
		collageJson.getJsonString(json, "type", "");
		this.setId(id);

		JSONObject obj    = collageJson.getJsonObject(json, "customImage");
		if(obj != null) {//カスタム画像のjson
			//カスタム画像&背景画像情報
			int[] originalSize = collageJson.getJsonIntArray2(obj, "originalsize", 0);
			String imageFile  = collageJson.getJsonString (obj, "imageName", "");

			// setImagePath runs after setOriginalImageSize, so if image info can be read at the
			// stored name, the real size replaces the size from the json.
			this.setOriginalImageSize(originalSize[0], originalSize[1]);
			this.setImagePath(imageFile);

			//CropEdit
			JSONObject cropEdit = collageJson.getJsonObject(obj, "cropEdit"); //CropEdit
			if(cropEdit != null){
				float[] cropEditAtlasSize = collageJson.getJsonFloatArray2(cropEdit, "frameRate", 0);//アセット枠サイズ
				float[] center      = collageJson.getJsonFloatArray2(cropEdit, "center", 0);                   //イメージ位置
				float cropEditAngle = collageJson.getJsonFloat(cropEdit,  "angle", 0);//
				// Missing keys fall back to defaults: scale 1, angle and coordinates 0, an empty
				// mask id, and the background not removed.
				float cropEditScale = collageJson.getJsonFloat(cropEdit, "scale", 1);//
				String cropEditMask = collageJson.getJsonString(cropEdit,  "maskId", "");//アセットID
                boolean cropEditBackgroundRemoved = collageJson.getJsonBoolean(cropEdit,  "backgroundRemoved", false);//背景消し

				this.setCropEditFrameRate(cropEditAtlasSize[0], cropEditAtlasSize[1]);
				this.setCropEditMove(center[0], center[1]);
				this.setCropEditAngle(cropEditAngle);
				this.setCropEditScale(cropEditScale);
				this.setCropEditMaskId(cropEditMask);
                this.setIsBackgroundRemoved(cropEditBackgroundRemoved);
			}
		}
	}

	public void getCustomImageJson() {}


	//●画像の保存と読み込み
	//fileCopy:選択した画像をコピーする
	//saveBitmap:Bitmapをファイル保存する
	public int saveCustomImage(Context context, String workSaveImagePath, CollageCache cache){
		// Files go into workSaveImagePath/<id>/. The method returns 0 on success and 268435456 on
		// any failure (copy, missing edit bitmap, or json write).
		String id = getId();
		String workSavePath = workSaveImagePath + File.separator + id + File.separator;
		File dst = new File(workSavePath);//保存したいディレクトリ
		dst.mkdirs();//ディレクトリ作り

		String srcImgPath = this.getImagePath();
		Uri    srcImgUri  = this.getImageUri();
		//展開ファイル名
		String fileName   = getCustomImageFileName();
		String thumbName  = getCustomImageThumbnailName();
		String thumbNameApf  = getCustomImageThumbnailNameApf();
		String smname   = getCustomImageBackgroundS();
		String lgname   = getCustomImageBackgroundL();
		String destPath   = workSavePath + fileName;

		//ファイルをコピーする(Uriを優先)
		boolean result = false;
		// A Uri source is streamed through the content resolver. For a path source, copying onto
		// the same path is skipped and counted as success, because opening a FileOutputStream
		// truncates the file before it could be read.
		if(srcImgUri != null){
			result  = fileCopy(context, srcImgUri, destPath);
		}else{
			if(!srcImgPath.equalsIgnoreCase(destPath)) {
				result = fileCopy(srcImgPath, destPath);//重複ファイルコピーエラー防止
			}else{
				result = true;
			}
		}
		if(!result) return 268435456;//ファイルコピーを失敗

		//画像データのファイルパスをセット(指定されたディレクトリの中を指すようになる)
		mImagePath = destPath;

		// This consumes the edited bitmap. If none was set, the method fails after the source file
		// has already been copied.
		Bitmap bitmap =  this.getBitmapEdit();	//編集後画像
		if(bitmap == null) return  268435456;//ファイルコピーを失敗
		// Custom images cache and write both the edited thumbnail and the asset-filter bitmap,
		// which is also taken from this object and cleared.
		if(this.isCustomImage()) {
			cache.put(thumbName, bitmap, true);//キャッシュにセット
			saveBitmapFile(bitmap, workSavePath + thumbName);
			bitmap =  this.getBitmapApf();       //アセットフィルタ用
			cache.put(thumbNameApf, bitmap, true);//キャッシュにセット
			saveBitmapFile(bitmap, workSavePath + thumbNameApf);
		}else if(this.isCustomBackground()){//カスタム背景
			// Backgrounds drop any cached thumbnail under the thumbnail name, then write and cache
			// copies scaled to fit 850x850 and 567x567.
			cache.remove(thumbName, false);//不必要な名前を消す
			Bitmap large = saveBitmap(bitmap, workSavePath + lgname,  850 ,  850);
			Bitmap small = saveBitmap(bitmap, workSavePath + smname ,  567 ,  567);
			cache.put(lgname, large, true);//キャッシュにセット
			cache.put(smname, small, true);
		}
		//■カスタムイメージjsonの保存
		boolean isOK = saveJson(workSavePath);
		if(isOK) return 0;
		else     return  268435456;//ファイルコピーを失敗
	}
	//●画像の保存と読み込み
	//ベースサイズを変更してファイル保存する
	private Bitmap saveBitmap(Bitmap baseBmp, String fpath, float bspw, float bsph){//bspは基準サイズ,fpathはフルパス
		// Returns the scaled bitmap only when the PNG was written; otherwise it returns null.
		Bitmap refBmp = makeBitmap(baseBmp,  bspw, bsph);//基準サイズにする
		if(refBmp == null) return null;
		boolean result = saveBitmapFile(refBmp, fpath);
		if(!result){//出来上がったbitmapを書き込むファイルの作成に失敗の場合はエラー
			return null;
		}
		return refBmp;
	}
	/**
	 * Scales by the smaller ratio so the result fits inside the box, and upscales small images
	 * too: 1700x1000 into 850x850 uses 0.5 and gives 850x500, while 400x300 uses 2.125 and gives
	 * 850x637. Sizes are truncated to int, and scaling is done without filtering.
	 */
	private Bitmap  makeBitmap(Bitmap baseBmp,float bspw, float bsph) {
		Bitmap refBmp;
		int bmW = baseBmp.getWidth();
		int bmH = baseBmp.getHeight();
		float scaleW = (float)bspw/ (float)bmW;
		float scaleH = (float)bsph/ (float)bmH;
		if(scaleW < scaleH){ scaleH = scaleW; }
		refBmp = Bitmap.createScaledBitmap(baseBmp, (int)((float)bmW * scaleH), (int)((float)bmH * scaleH), false);
		return refBmp;

	}
	//bitmapをファイルに保存する
	private boolean saveBitmapFile(Bitmap srcBitmap, String fpath){//fpathはフルパス
		try{
			FileOutputStream fostream = new FileOutputStream(fpath) ;
			// PNG is lossless, so Bitmap.compress ignores the quality value of 80.
			srcBitmap.compress(Bitmap.CompressFormat.PNG, 80, fostream);
			fostream.close();
		}catch (IOException e) {//書き出しのファイルの作成に失敗の場合はエラー
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public Bitmap loadImageThumbnail(Context context, CollageCache cache) {
		String folder = getFolder(context);
		String id = getId();
		String thumbnail = getCustomImageThumbnailName();
		return loadImageThumbnail(folder, id, thumbnail, cache);
	}

	public Bitmap loadImageThumbnailApf(Context context, CollageCache cache) {
		String folder = getFolder(context);
		String id = getId();
		String thumbnail = getCustomImageThumbnailNameApf();
		return loadImageThumbnail(folder, id, thumbnail, cache);
	}

	//画像の保存と読み込み
	public Bitmap loadImageThumbnail(String folder, String cacheID, String thumbnail, CollageCache cache) {
		// Lookup order: the cache under the thumbnail name, then folder/<id>/<thumbnail>, then
		// folder/<thumbnail>. A decoded bitmap is cached, and null is returned when no file
		// decodes.
		Bitmap bitmap = cache.get(thumbnail);
		if(bitmap == null) {
			String workSaveImagetPath = folder + File.separator + getId() + File.separator+ thumbnail;
			File file = new File(workSaveImagetPath);
			if (!file.exists()) {
				workSaveImagetPath = folder + File.separator + thumbnail;
			}
			bitmap = BitmapFactory.decodeFile(workSaveImagetPath);
			if (bitmap != null) {
				cache.put(thumbnail, bitmap);//キャッシュにセット
			}
		}
		return bitmap;
	}

	//▲画像の保存と読み込み
	public String getFolder(Context context){
		// Chooses the storage root by data type, so thumbnails of backgrounds and images are read
		// from separate folders.
		if(isCustomBackground()){
			return CollagePrint.getCustomBackgroundFolder(context);
		}else{
			return CollagePrint.getCustomImageFolder(context);
		}
	}

	//ファイルをコピーする(失敗時はコピー先を削除する)
	private boolean fileCopy(String srcPath, String destPath){//コピー元
		File src = new File(srcPath);
		File dst = new File(destPath);
		boolean result = true;
		FileChannel in  = null;
		FileChannel out = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(src);//コピー元
			fos = new FileOutputStream(dst);//保存したいディレクトリ
			in  = fis.getChannel();
			out = fos.getChannel();
			long pos = 0;
			long size = in.size();
			// transferTo may move fewer bytes than asked, so the loop advances pos until the whole
			// source is copied; the count passed in is clamped to the bytes that remain.
			while (pos < in.size()) {
				pos += in.transferTo(pos, size, out);
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}finally {
			try {
				if(fis != null) fis.close();
				if(fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//作ったファイルは消す
		if(result == false){
			// A partly written destination is deleted on failure, so a half-copied file cannot be
			// mistaken for a valid image.
			if((dst != null) && (dst.exists())) {
				dst.delete();
			}
		}
		return result;
	}
	//Uriの内容をファイルにコピーする(失敗時はコピー先を削除する)
	private boolean fileCopy(Context context, Uri uri, String destPath){//コピー元
		File dst = new File(destPath);
		boolean result = true;
		try (InputStream is = context.getContentResolver().openInputStream(uri);//元
			 BufferedInputStream bis = new BufferedInputStream(is);
			 FileOutputStream fos = new FileOutputStream(dst);//保存したいディレクトリ
			 BufferedOutputStream bos = new BufferedOutputStream(fos)) {

			// Copies in 8 KB chunks; try-with-resources closes the streams in reverse order, and
			// the explicit flush pushes the buffered bytes before the file stream closes.
			byte[] buffer = new byte[8192];
			int length;
			while ((length = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, length);
			}
			bos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		//作ったファイルは消す
		if(result == false){
			if((dst != null) && (dst.exists())) {
				dst.delete();
			}
		}
		return result;
	}
    /**
     * Setters copy values into the existing instance, while the getters return that live instance,
     * so changes made through a returned point or size alter this object.
     */
    public void setCropEditMove(TYPE_POINT param) { mCropEditMove.set(param.px, param.py); }
    public void setCropEditMove(float x, float y) {  mCropEditMove.set(x,y); }
    public TYPE_POINT getCropEditMove() { return mCropEditMove; }
    public void setCropEditFrameRate(TYPE_SIZE param) { mCropEditFrameRate.set(param.sw, param.sh); }
    public void setCropEditFrameRate(float w, float h) { mCropEditFrameRate.set(w, h); }
    public TYPE_SIZE getCropEditFrameRate() { return  mCropEditFrameRate; }
	public float getCropEditAngle() {return mCropEditAngle;}
	public void setCropEditAngle(float param) {mCropEditAngle = param;}
	public float getCropEditScale() {return mCropEditScale;}
	public void setCropEditScale(float param) {mCropEditScale = param;}
	public String getCropEditMaskId() {return mCropEditMaskId;}
	public void setCropEditMaskId(String param) {mCropEditMaskId = param;}
	public boolean getIsBackgroundRemoved() {return mIsBackgroundRemoved;}
	public void setIsBackgroundRemoved(boolean param) {mIsBackgroundRemoved = param;}


}

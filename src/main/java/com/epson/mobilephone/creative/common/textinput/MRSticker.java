/*
 * Models one editable sticker template: sizes in pixels and 0.1 mm units, orientation, layout
 * category, function type, and one ordered list of elements of every kind. setData must run first.
 * It derives the function type from the template's class name, maps the template's numeric codes
 * onto enum ordinals, and builds the initial background, optional picture frame and text elements.
 * Other methods filter that list by MRDataType, clear or replace groups of elements, derive totals
 * such as strip length or frame count from the number of pictures, and copy or delete the photo
 * files that picture elements point to.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;

import com.epson.sd.common.util.EpFile;
import com.epson.sd.common.util.EpLog;
import com.epson.sd.common.util.EpS;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MRSticker implements Serializable
{
	private static final long serialVersionUID = 2088087533029303470L;

	// //////////////////////////////////////
	// 判定用列挙体
	// //////////////////////////////////////
	public enum MRDataType
	{
		/**
		 * Text and Stamp below share draw order 3, so the order alone does not tell them apart.
		 */
		Unknown(-1),

		// /順序でデータを持つためここに足すと値が変わる
		Background(0), Picture(1), Flame(2), Text(3), Stamp(3);

		private final int mOrder;

		/**
		 * 描画順
		 *
		 * @param val
		 */
		MRDataType(int val)
		{
			mOrder = val;
		}
	}

	/**
	 * MRPのフォーマット条件
	 *
	 *
	 */
	public enum MRLayoutCategory{
		/**
		 * setData and getLayoutType convert between these ordinals and the template's numbers by
		 * offsetting from Text or Photo, so inserting or reordering constants shifts every mapped
		 * category.
		 */
		None
		, Text
		, Photo1Text1
		, Photo1Text2
		, Photo1Text3
		, Text1
		, Text2
		, Text3
		, Photo
		, LongH// 横長写真
		, LongV// 縦長写真
		, Free
		, Panorama//パノラマ
	}

	/**
	 * 縦横向き
	 * use in GUI
	 *
	 */
	public enum MRTemlateOrientation{
		 /**
		  * setData maps layout_orientation by adding Yoko's ordinal, and getOrientationForGUI
		  * subtracts it again.
		  */
		 Free
		, Yoko
		, Tate
	}

	/**
	 * MRPの機能別チェック。GUIに表示の大別となる。
	 * 判定用にも使える。
	 *
	 */
	public enum MRFunctionType{
		/**
		 * setFuncType never assigns None or Deco.
		 */
		None
		, Onamae
		, Syasin
		, Atena
		, Tamokuteki
		, Deco
	}
	// //////////////////////////////////////
	// Json用
	// //////////////////////////////////////

	private int total_width_px;// テンプレート全体の幅H[px]

	private int total_height_px;// テンプレート全体の幅V[px]

	private int sizeWidth_01mm;

	private int sizeHeight_01mm;

	private String sizeName;

	private boolean rotatePrint;//印刷時横縦等長の回転

	private MRLayoutCategory layoutCategory;// 写真とテキストの配置

	private MRTemlateOrientation temlateOrientation;

	private MRFunctionType funcType;

	// //////////////////////////////////////
	// Logic用キャッシュ類
	// //////////////////////////////////////
	private ArrayList<BasisElement> dataList = new ArrayList<BasisElement>();

	private String thumFileName;
	/**
	 * Transient, so it is null again after the object is deserialized.
	 */
	private transient String mSaveFilename;
	private long mSaveTime;

	// 変更履歴
	private boolean modification = false;

	// //////////////////////////////////////
	// constructor
	// //////////////////////////////////////
	public MRSticker()
	{
	}

	// //////////////////////////////////////
	// public method
	// //////////////////////////////////////
	/**
	 * JSON取得データセット
	 *
	 * @param data JSON解析データ
	 * @throws MRStickerDataException
	 */
	public void setData(Template data) throws MRStickerDataException
	{
		EpLog.v(data.getClass().getSimpleName());
		//MRP機能種別を先に取得する（以降の解析が種別で切り替わる）
		setFuncType(data.getClass().getSimpleName());

		sizeWidth_01mm = data.size_width_01mm;
		sizeHeight_01mm = data.size_height_01mm;
		sizeName = data.size_name;
		// Offsets by Yoko's ordinal: layout_orientation 0 gives Yoko, 1 gives Tate and -1 gives
		// Free; any value outside -1..1 throws ArrayIndexOutOfBoundsException.
		temlateOrientation = MRTemlateOrientation.values()[data.layout_orientation + MRTemlateOrientation.Yoko.ordinal()];
		total_width_px = data.total_width_px;
		total_height_px = data.total_height_px;

		rotatePrint = data.rotate_on_print;

		switch (funcType)
		{
		// Photo templates are rejected here with an unchecked exception, so the rest of setData
		// handles only the other function types.
		case Syasin:
			throw new RuntimeException("funcType error");
		default:
			// Same offset, from Text: layout_category 0 is Text, 1 to 3 are Photo1Text1 to
			// Photo1Text3, and so on up to 11 for Panorama; values outside -1..11 throw.
			layoutCategory = MRLayoutCategory.values()[data.layout_category + MRLayoutCategory.Text.ordinal()];
			// For the function types that reach this point, getLayoutType gives back
			// layout_category, so both logged numbers match.
			EpLog.i("setData", "中分類(layout Type)  json/MRSticker = "
					+ (funcType == MRFunctionType.Syasin ? data.size_type : data.layout_category) + "/" + getLayoutType());

			// 背景
			// 単色
			if (!add(new LayoutBackgroundElement(new PointF(0, 0), total_width_px, total_height_px, Color.WHITE)))
			{
				// The white background spanning the full pixel size is added before any frame, so
				// it comes before them in dataList.
				throw new MRStickerDataException("LayoutBackgroundElement");
			}

			// True only for Photo1Text1 to Photo1Text3 (ordinals 2 to 4); only those categories
			// get one empty picture frame at the template's photo rectangle.
			if (layoutCategory.ordinal() > MRLayoutCategory.Text.ordinal() && layoutCategory.ordinal() < MRLayoutCategory.Text1.ordinal())
			{
				float left = data.photoframe_left_px;
				float top = data.photoframe_top_px;
				int width = data.photoframe_width_px;
				int height = data.photoframe_height_px;
				// 写真フレーム
				if (!add(new PictureElement(new PointF(left, top), width, height, null, null, true)))
				{
					throw new MRStickerDataException("PictureElement");
				}
			}

			// テキスト データ
			List<TextFrame> frameArray = data.textFrames;
			if(frameArray != null) EpLog.i("TextFrame = " + frameArray.size());
			// A null textFrames list simply yields no text elements.
			if(frameArray != null) for (TextFrame f : frameArray)
			{
				// The starting font size is the frame's shorter side; for example, a 300 x 80
				// frame starts at 80.
				TextData textData = new TextData(FontUtil.getDefaultFontName(), Math.min(f.textframe_width_px, f.textframe_height_px));

				textData.setInputText("");
				// Vertical frames use alignment 1 with valignment 0 and horizontal frames the
				// reverse, each as one line of empty text.
				if(f.textframe_vertical) {
					textData.setLines(1);
					textData.setAlignment(1);
					textData.setValignment(0);
				}
				else {
					textData.setLines(1);
					textData.setAlignment(0);
					textData.setValignment(1);
				}

			    // テキスト生成
				float left = f.textframe_left_px;
				float top = f.textframe_top_px;
				int width = f.textframe_width_px;
				int height = f.textframe_height_px;
				if (!add(new TextElement(new PointF(left, top), width, height, 0, 1, textData, f.textframe_vertical)))
				{
					throw new MRStickerDataException();
				}
			}// for
			// A freshly built sticker is flagged as modified.
			setModification(true);
			break;
		}// switch
	}

	/**
	 *
	 * テンプレートのクラス名から機能種別を決める
	 *
	 * @param templateCategoryName
	 */
	private void setFuncType(String templateCategoryName)
			throws MRStickerDataException
	{
		// Compares against the runtime simple class name of the template; any unmatched name ends
		// up as Tamokuteki, the same as OriginalStickerTemplate.
		if (templateCategoryName.equals("PhotoStickerTemplate"))
		{
			funcType = MRFunctionType.Syasin;
		}
		else if (templateCategoryName.equals("NameStickerTemplate"))
		{
			funcType = MRFunctionType.Onamae;
		}
		else if (templateCategoryName.equals("OriginalStickerTemplate"))
		{
			funcType = MRFunctionType.Tamokuteki;
		}
		else if (templateCategoryName.equals("AddressStickerTemplate"))
		{
			funcType = MRFunctionType.Atena;
		}
		else
		{
			funcType = MRFunctionType.Tamokuteki;
		}
	}

	/**
	 * PictureElementを取得する
	 *
	 * @param index
	 * @return
	 */
	public PictureElement getPictureElement(int index)
	{
		// The index counts picture elements only, in dataList order; an index past the end returns
		// null, while a negative index makes list.get throw.
		ArrayList<BasisElement> list = getList(MRDataType.Picture);
		if(list != null && list.size() > index)
		{
			return (PictureElement) list.get(index);
		}
		return null;
	}

	/**
	 * 全PictureElementを取得する
	 *
	 * @return
	 */
	public ArrayList<PictureElement> getPictureList()
	{
		ArrayList<PictureElement> list = new ArrayList<PictureElement>();

		ArrayList<BasisElement> originalList = new ArrayList<BasisElement>();
		originalList = getList(MRDataType.Picture);

		// Every element tagged Picture is cast, so it must really be a PictureElement or a
		// ClassCastException follows.
		for (BasisElement element : originalList)
		{
			list.add((PictureElement) element);
		}

		return list;
	}

	/**
	 *
	 * @param mrDataType
	 * @return
	 */
	public ArrayList<BasisElement> getList(MRDataType mrDataType)
	{
		// Builds a new list on every call, never null but possibly empty; removing from it leaves
		// dataList untouched, though the elements themselves are shared.
		ArrayList<BasisElement> list = new ArrayList<BasisElement>();

		for (BasisElement element : dataList)
		{
			if (element.getID() == mrDataType)
			{
				list.add(element);
			}
		}
		return list;
	}

	/**
	 * 配列生成エラーはこのメソッド以外でキャッチ。ここでは伝搬
	 *
	 * @param mrDataType
	 * @return
	 */
	private ArrayList<BasisElement> getList(MRDataType[] mrDataType)
	{
		// Keeps dataList order; an element is added once per matching array entry, so a type
		// listed twice duplicates its elements.
		ArrayList<BasisElement> list = new ArrayList<BasisElement>();
		for (BasisElement element : dataList)
		{
			for (int i = 0; i < mrDataType.length; i++)
			{
				if (element.getID() == mrDataType[i])
				{
					list.add(element);
				}
			}
		}
		return list;
	}

	/**
	 * 生成エラーはこのメソッド以外でキャッチ。ここでは伝搬
	 *
	 * @param element
	 * @return
	 */
	public boolean add(BasisElement element)
	{
		boolean result = false;

		// Appends after every existing element; ArrayList.add returns true.
		result = dataList.add(element);

		return result;
	}

	/**
	 * 生成エラーはこのメソッド以外でキャッチ。ここでは伝搬
	 *
	 * @param collection
	 * @return
	 */
	private boolean addAll(Collection<? extends BasisElement> collection)
	{
		boolean result = false;
		result = dataList.addAll(collection);
		return result;
	}

	/**
	 * 指定したデータタイプの要素を全部消す
	 */
	public void clear(MRDataType type)
	{
		// Walks backwards so that each removal does not shift the indices still to be visited.
		for (int i = (dataList.size()-1); i >= 0; i--)
		{
			EpLog.d("MRT", "dataList" + dataList.get(i));
			if (dataList.get(i).getID() == type)
			{
				EpLog.i("MRT","dataList remove (" + dataList.get(i).getID() + ")");
				dataList.remove(i);
			}
		}

		// Marks the sticker modified even when no element matched.
		setModification(true);
	}

	/**
	 * list に含まれるデータタイプの要素を消してから list を追加する
	 *
	 * @param list
	 */
	public void replace(ArrayList<BasisElement> list)
	{
		// An empty list changes nothing, so the existing elements of its types stay.
		if(list.isEmpty())
		{
			EpLog.d("MRT","replace null List"  );
			return;
		}
		// Collects the types to remove: the first element's type, then every further type in the
		// list. A type may be collected twice, which only means a later removal pass finds
		// nothing.
		List<MRDataType> removeDataType = new ArrayList<MRDataType>();
		removeDataType.add(list.get(0).getID());//初期化
		EpLog.i("MRT","入れ替え対象のデータタイプ =" + list.get(0).getID());
		for (int j = 1; j < list.size(); j++)//1から
		{
			for (int k = 0; k < removeDataType.size(); k++)
			{
				if(list.get(j).getID() != removeDataType.get(k))
				{
					removeDataType.add(list.get(j).getID());
					EpLog.i("MRT","入れ替え対象のデータタイプ =" + list.get(j).getID());
					break;
				}
			}
		}

		// Removes all existing elements of each collected type, walking backwards as clear does,
		// so the replacements are appended after every remaining element.
		for (int i = 0; i < removeDataType.size(); i++)//削除対象 タイプ分
		{
			for (int ix =(dataList.size()-1); ix >= 0; ix--)//データ
			{
				EpLog.d("MRT", "dataList" + dataList.get(ix));
				if (dataList.get(ix).getID() == removeDataType.get(i))
				{
					EpLog.i("MRT","dataList remove (" + dataList.get(ix).getID() + ")");
					dataList.remove(ix);
				}
			}
		}

		// Unlike clear, replace leaves the modification flag unchanged.
		addAll(list);
	}

	public int size()
	{
		return dataList.size();
	}

	// //////////////////////////////////////
	// Getter
	// //////////////////////////////////////
	public int getSizeWidth_01mm()
	{
		return this.sizeWidth_01mm;
	}

	public void setSizeWidth_01mm(int sizeWidth_01mm)
	{
		this.sizeWidth_01mm = sizeWidth_01mm;
	}

	public int getSizeHeight_01mm()
	{
		return this.sizeHeight_01mm;
	}

	public void setSizeHeight_01mm(int sizeHeight_01mm)
	{
		this.sizeHeight_01mm = sizeHeight_01mm;
	}

	/**
	 * Looks up a string resource whose name is sizeName; Resources.getIdentifier returns 0 when no
	 * such resource exists.
	 */
	public int getStringIDFromSizeName(Context context){
		return context.getResources().getIdentifier(sizeName, "string", context.getPackageName());
	}

	public MRTemlateOrientation getOrientation(){
		return temlateOrientation;
	}
	void setOrientation(MRTemlateOrientation direction){
		temlateOrientation = direction;
	}
	/**
	 * GUI用
	 * @return Yokoを0とした向き
	 */
	public int getOrientationForGUI(){
		// Yoko gives 0, Tate gives 1 and Free gives -1.
		return temlateOrientation.ordinal()-MRTemlateOrientation.Yoko.ordinal();
	}

	public MRFunctionType getFuncType()
	{
		return funcType;
	}

	/**
	 * 中分類
	 *
	 * @see Template.layout_category 大分類
	 *
	 * @return int
	 */
	public int getLayoutType()
	{
		// Stays -1 for None or Deco; a null funcType, as before setData has run, makes the switch
		// throw NullPointerException.
		int patternNo=-1;

		switch (funcType)
		{
		case Syasin:
			// Photo stickers count from Photo, so LongH (ordinal 9) gives 1; the text types count
			// from Text, so Photo1Text2 gives 2.
			patternNo = layoutCategory.ordinal() - MRLayoutCategory.Photo.ordinal();
			break;
		case Onamae:
		case Tamokuteki:
		case Atena:
			patternNo = layoutCategory.ordinal()-MRLayoutCategory.Text.ordinal();
			break;

		}
		EpLog.d("getLayoutType = " + patternNo);
		return patternNo;
	}

	public MRLayoutCategory getLayoutCategory(){
		return layoutCategory;
	}

	/**
	 * GUI用
	 * @param layoutCategory
	 */
	public void setLayoutCategory(MRLayoutCategory layoutCategory){
		this.layoutCategory = layoutCategory;
	}

	public int getSizeWidth_px()
	{
		return total_width_px;
	}

	public void setSizeWidth_px(int sizeWidth_px)
	{
		this.total_width_px = sizeWidth_px;
	}

	public int getSizeHeight_px()
	{
		return total_height_px;
	}

	public void setSizeHeight_px(int sizeHeight_px)
	{
		this.total_height_px = sizeHeight_px;
	}

	public boolean isRotatePrint(){
		return rotatePrint;
	}

	public boolean isModification()
	{
		return modification;
	}

	public void setModification(boolean change)
	{
		modification = change;
	}

	/**
	 * Returns the same field as getThumFileName, with no directory added.
	 */
	public String getThumFullPathFileName()
	{
		return this.thumFileName;
	}

	public String getThumFileName() {
		return thumFileName;
	}

	public void setThumFileName(String thumFileName)
	{
		this.thumFileName = thumFileName;
	}

	public void deleteThumFile()
	{
		String thumFullFileName = getThumFullPathFileName();

		// Nothing is deleted when no thumbnail name has been set.
		if (thumFullFileName != null)
		{
			EpFile.deleteTempFile(thumFullFileName);
		}
	}

	public long getSaveTime()
	{
		return mSaveTime;
	}

	public void setSaveTime(long time)
	{
		mSaveTime = time;
	}

	public String getSaveFilename()
	{
		return mSaveFilename;
	}

	public void setSaveFilename(String filename)
	{
		mSaveFilename = filename;
	}

	// ////
	/**
	 * 横長写真の場合は写真枚数分の幅を返す
	 */
	public int getTotalWidthPhoto_px()
	{
		int width = getSizeWidth_px();
		// Only a horizontally long layout widens with its pictures; for example, 600 px per frame
		// and 3 pictures give 1800, and no pictures give 0.
		if (layoutCategory == MRLayoutCategory.LongH)
		{
			List<BasisElement> list = this.getList(MRDataType.Picture);
			if (list != null)
			{
				width = width * list.size();
			}
		}
		return width;
	}

	public int getTotalHeightPhoto_px()
	{
		// Vertical counterpart of getTotalWidthPhoto_px, applied to LongV only.
		int height = getSizeHeight_px();
		if (layoutCategory == MRLayoutCategory.LongV)
		{
			List<BasisElement> list = this.getList(MRDataType.Picture);
			if (list != null)
			{
				height = height * list.size();
			}
		}
		return height;
	}

	/**
	 * 全体の長さ（0.1mm単位）
	 *
	 * @return
	 * @throws MRStickerDataException
	 */
	public int getTotalLength_mm() throws MRStickerDataException
	{
		// Result is in 0.1 mm, or -1 for any category not handled below.
		int len;
		if(layoutCategory == MRLayoutCategory.LongH)//縦定長
		{
			// Multiplies the single-frame height by the picture count, so 500 with 3 pictures
			// gives 1500; an empty picture list throws instead of returning 0.
			len = sizeHeight_01mm;
			ArrayList<BasisElement> list = getList(MRDataType.Picture);
			if (list.isEmpty())
			{
				throw new MRStickerDataException();
			}
			len *= list.size();
		}
		else if(layoutCategory == MRLayoutCategory.LongV)//横定長
		{
			len = sizeWidth_01mm;
			ArrayList<BasisElement> list = getList(MRDataType.Picture);
			if (list.isEmpty())
			{
				throw new MRStickerDataException();
			}
			len *= list.size();
		}
		else if (layoutCategory == MRLayoutCategory.Photo)//普通
		{
			// A Photo sticker printed rotated is measured along its width, otherwise along its
			// height.
			len = rotatePrint ? sizeWidth_01mm:sizeHeight_01mm;
		}
		else if(layoutCategory == MRLayoutCategory.Panorama || layoutCategory == MRLayoutCategory.Free)
		{
			// Truncates to whole millimetres before scaling to 0.1 mm: 3600 px gives 3600 / 360 *
			// 25.4 = 254.0, so the result is 2540.
			len = (int) (total_width_px / 360.0f * 25.4f) * 10;//横幅 360dpi の mm 換算
		}
		else
		{
			EpLog.d("未知");
			len = -1;
		}

		return len;

	}

	/**
	 * 背景に紐づくフレームの数
	 *
	 * @return
	 */
	public int getBackGroundFlameCount()
	{
		int count = 0;

		// Only long layouts tie the count to their pictures; every other category, and a long
		// layout with no pictures, reports 1.
		if (layoutCategory == MRLayoutCategory.LongH || layoutCategory == MRLayoutCategory.LongV)
		{
			ArrayList<BasisElement> list = getList(MRDataType.Picture);
			if (list.isEmpty())
			{
				EpLog.e("MRP", "PictureEAlement not found.");
				count = 1;// 未完成状態でも数が必要
			}
			else
			{
				count = list.size();
			}
		}
		else
		{
			count = 1;
		}
		return count;
	}

	/**
	 * デフォルトのスタンプサイズ
	 * 全体の幅と高さの短い方の半分を返す
	 *
	 * @return
	 */
	public int getDefStampSize()
	{
		// Integer division truncates, so a 301 x 400 template gives 150.
		return Math.min(total_width_px, total_height_px) / 2;
	}

	public int getDefFontSize()
	{
		// Photo stickers scale the default font to the template; all other types use a fixed 40.
		if (funcType == MRFunctionType.Syasin)
		{
			return Math.min(total_width_px, total_height_px) / 2;
		}
		return 40;
	}

	/**
	 * 全画像のコピー
	 *
	 * @throws IOException
	 */
	public void copyPhotoFile(Context context) throws IOException
	{
		// Counts only pictures that have a photo, so the target names are numbered without gaps.
		int cnt = 0;
		ArrayList<PictureElement> list = new ArrayList<PictureElement>();
		list = getPictureList();

		for (PictureElement picture : list)
		{
			if (picture.getPhoto() != null)
			{
				String sourceFileName = picture.getPhoto().getPhotoFileName();
				String distFileName = getPhotoSaveFilename(context, cnt++);
				// Each picture is repointed to its copy right after copying; this method does not
				// create the target directory, and prepareDirectory does.
				EpFile.copyFile(sourceFileName, distFileName);
				picture.setPhotoFile(distFileName);// 個別のファイル名を覚えさせる
			}
		}

	}
	/**
	 * カウンタを渡して画像のファイル名を生成する
	 * @param context
	 * @param count
	 * @return
	 */
	private String getPhotoSaveFilename(Context context, int count)
	{
		String f = EpS.makeDateFileName("mrp", "_" + String.valueOf(count), "jpg");
		return new File(getPhotoSaveDirectory(context), f).getPath();
	}

	/**
	 * 画像の保存先ディレクトリ
	 *
	 * @param context
	 * @return
	 */
	private static File getPhotoSaveDirectory(Context context)
	{
		File dir = FileConfig.getSavePhotoDirectory(context);

		return dir;
	}

	public static void prepareDirectory(Context context) throws IOException
	{
		File dir = getPhotoSaveDirectory(context);

		// A null directory is reported as unmounted external storage; an existing directory is
		// left as it is.
		if (dir == null)
		{
			throw new ExternalStorageNotMountedException();
		}
		if (!dir.exists())
		{
			if (!dir.mkdirs())
			{
				throw new IOException("directory <" + dir + "> can not mkdirs()");
			}
		}
	}

	/**
	 * 有効な写真の削除
	 */
	public void deletePhotoFile()
	{
		ArrayList<PictureElement> list = new ArrayList<PictureElement>();

		list = getPictureList();

		for (PictureElement picture : list)
		{
			// Pictures without a photo are skipped, and every element stays in dataList.
			if (picture.getPhoto() != null)
			{
				EpFile.deleteTempFile(picture.getPhoto().getPhotoFileName());
			}
		}

	}

	public int getDataListId(BasisElement basisElement){
		// Uses indexOf, so elements are matched with equals and -1 is returned when the element is
		// absent.
		return dataList.indexOf(basisElement);
	}

	public BasisElement getData(int index){
		// An out-of-range index yields null rather than an exception.
		try{
			return dataList.get(index);
		}catch (IndexOutOfBoundsException e){
			return null;
		}
	}

	public int getDataListSize(){
		return dataList.size();
	}

	/**
	 * Returns the live list, so a caller's changes act directly on this sticker without setting
	 * the modification flag.
	 */
	public ArrayList<BasisElement> getDataList(){
		return dataList;
	}

	public void deleteElement(BasisElement deleteElement){
		// Removes the first element equal to the argument; if none is present, nothing happens.
		dataList.remove(deleteElement);
	}

	public boolean isOriginalPictureElement(BasisElement selectElement)
	{
		//画像はリストの最初のPictureElementだけを原本とみなす
		for(BasisElement obj : dataList)
		{
			if(!(obj instanceof PictureElement))continue;

			// Compares by reference, and the loop stops at the first picture, so later pictures
			// are never treated as the original.
			if(selectElement == obj)
			{
				return true;
			}
			break;
		}

		return false;
	}


}

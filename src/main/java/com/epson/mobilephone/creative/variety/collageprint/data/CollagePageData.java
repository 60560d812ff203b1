/*
 * Holds one collage page: the active layout (mLayoutData), optional paper data, a reference list
 * of alternative layouts keyed by paper size id, and staged change candidates. A layout change is
 * a two-step sequence: one of the registeChangeLayoutData overloads stages a candidate layout or a
 * candidate list and sets mChangeMode, then applyChangeLayoutData moves the current contents into
 * the candidate and makes it active. unRegisteChangeLayoutData drops whatever was staged. Lookups
 * by paper size read only the reference list. getPageFileSizeAbout estimates the bytes the page's
 * files occupy.
 */
package com.epson.mobilephone.creative.variety.collageprint.data;

import android.content.Context;

import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutContentsData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutStampData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * ページデータクラス
 *
 */
public class CollagePageData implements CollagePrint.CollagePrintDefine {

	String LOGTAG = "CollagePageData";
	
	/** ドキュメント名 */
	private String mDocumentName;				// ドキュメント名

	/** レイアウトデータ */
	private CollageLayoutData mLayoutData;		// レイアウトデータ(ページ)
	private CollageLayoutData mChangeCandidateLayoutData;		// レイアウトデータ候補（選択用）
	private ArrayList<CollageLayoutData> mChangeCandidateLayoutDataList;	// レイアウトデータ複数候補（一括選択用)

	/** 用紙データ */
	private CollagePaperData mPaperData;		// 用紙データ(ページ)
	private CollagePaperData mChangeCandidatePaperData;// 用紙データ候補（選択用）

	/** 
	 * レイアウトデータリスト 
	 * 	参照情報のみ 
	 */
	private ArrayList<CollageLayoutData> mLayoutDatReferenceList;

	// 変更モード (0:ページ、1:追加、2:リセット、3:テンプレート間)
	private int mChangeMode;

	/**
	 * Leaves the layout, the paper data and the reference list null, so getters that check for
	 * null return 0, null or false.
	 */
	public CollagePageData() {
		mDocumentName = "";
	}

	/**
	 * コンストラクタ
	 * @param layoutData レイアウトデータ
	 * @param paperData  用紙データ
	 */
	public CollagePageData(CollageLayoutData layoutData, CollagePaperData paperData) {
		mDocumentName = "";
		// Wraps the argument in a new CollageLayoutData instead of keeping the caller's reference,
		// and starts with no reference list.
		mLayoutData = new CollageLayoutData(layoutData);
		mLayoutDatReferenceList = null;
		mPaperData = paperData;
	}

	/**
	 * コンストラクタ
	 * @param layoutDataList レイアウトデータリスト
	 * @param shareFlag trueのとき、mLayoutDatReferenceListを参照リストとして持つ (false:初期値をmLayoutDateに、その他をmLayoutDatReferenceListに保持)
	 */
	public CollagePageData(ArrayList<CollageLayoutData> layoutDataList, boolean shareFlag) {
		mDocumentName = "";
		// With shareFlag true the caller's list object itself becomes the reference list, so later
		// changes to it show through here. mLayoutData stays null until setLayoutData is called.
		if(shareFlag){
			mLayoutDatReferenceList = layoutDataList;
			mLayoutData = null;
		}else{
			// With shareFlag false, element 0 becomes the active layout and the rest go into a new
			// list. For example, [A, B, C] gives mLayoutData A and references [B, C]. An empty
			// input leaves mLayoutData null with an empty list.
			mLayoutData = null;
			mLayoutDatReferenceList = new ArrayList<CollageLayoutData>();
			for (int i = 0; i < layoutDataList.size(); i++) {
				CollageLayoutData layoutData = layoutDataList.get(i);
				if(i == 0){
					mLayoutData = layoutData;
				}else{
					mLayoutDatReferenceList.add(layoutData);
				}
			}
		}
		mPaperData = null;
	}

	/**
	 * ページのレイアウトデータ（デフォルト）取得
	 * @return レイアウトデータ
	 */
	public CollageLayoutData getLayoutDataFirst() {
		// Reads only the reference list and ignores mLayoutData. It returns a new instance built
		// from entry 0, or null when the list is null or empty.
		if (mLayoutDatReferenceList != null && mLayoutDatReferenceList.size() > 0) {
			return new CollageLayoutData(mLayoutDatReferenceList.get(0));
		}
		return null;
	}

	/**
	 * ページのレイアウトデータ取得
	 * @param paperSizeId 用紙サイズ
	 * @return レイアウトデータ
	 */
	public CollageLayoutData getLayoutData(int paperSizeId) {
		// Scans in order and builds a new instance from the first non-null entry whose paper size
		// id matches. Returns null when there is no match or no list.
		if (mLayoutDatReferenceList != null) {
			for (int i = 0; i < mLayoutDatReferenceList.size(); i++) {
				CollageLayoutData layoutData = mLayoutDatReferenceList.get(i);
				if (layoutData != null) {
					if(layoutData.getPaperSizeId() == paperSizeId){
						return new CollageLayoutData(mLayoutDatReferenceList.get(i));
					}
				}
			}
		}
		return null;
	}

	/**
	 * ページのレイアウトデータ設定
	 * @param layoutData
	 */
	public void setLayoutData(CollageLayoutData layoutData) {
		mLayoutData = layoutData;
	}

	/**
	 * 変更予定のレイアウトデータ(1ページ分)登録解除
	 */
	public void unRegisteChangeLayoutData(){
		mChangeCandidateLayoutData = null;
		mChangeCandidatePaperData = null;		
		mChangeCandidateLayoutDataList = null;
	}

	/**
	 * 変更予定のレイアウトデータ(1ページ分)登録
	 * @param layoutData
	 */
	public void registeChangeLayoutData(
									CollageLayoutData layoutData, CollagePaperData paperData){
		mChangeCandidateLayoutData = layoutData;
		mChangeCandidatePaperData = paperData;
		// Mode 3 is chosen only when both the candidate and the current layout are templates;
		// otherwise mode is 0. isTemplate() is false while mLayoutData is null. layoutData must
		// not be null.
		mChangeMode = (layoutData.isTemplate() && this.isTemplate()) ? 3 : 0;
	}

	/**
	 * 変更予定のレイアウトデータ(複数)登録
	 * @param layoutDataList
	 * @param isAdd 
	 */
	public void registeChangeLayoutData(
			ArrayList<CollageLayoutData> layoutDataList, boolean isAdd){
		mChangeCandidateLayoutDataList = layoutDataList;
		// Stages only the list; the single candidate is taken from it later in
		// applyChangeLayoutData. Mode 1 means add and mode 2 means reset, which isResetObjects
		// reports.
		mChangeMode = isAdd ? 1 : 2;
	}

	/**
	 * ページのレイアウトデータ(参照)リスト取得
	 * @return
	 */
	public ArrayList<CollageLayoutData> getLayoutDataList(){
		return mLayoutDatReferenceList;
	}

	public boolean isLayoutDataList(){
		return (mLayoutDatReferenceList != null && !mLayoutDatReferenceList.isEmpty());
	}

	/**
	 * Keeps the input order and skips negative ids. An id is kept once per occurrence in the input
	 * if any reference layout has it. For example, input [2, -1, 5, 2] against reference sizes {2,
	 * 7} yields [2, 2]. Returns an empty list when either list is null.
	 */
	public ArrayList<Integer> getUsablePaperSizeId(ArrayList<Integer> paperSizeIdList) {
		ArrayList<Integer> retIdList = new ArrayList<Integer>();
		if(mLayoutDatReferenceList != null && paperSizeIdList != null) {
			for(int i = 0; i < paperSizeIdList.size(); i++) {
				int paperSizeId = paperSizeIdList.get(i);
				if(paperSizeId >= 0) {
					for (int j = 0; j < mLayoutDatReferenceList.size(); j++) {
						CollageLayoutData layoutData = mLayoutDatReferenceList.get(j);
						if (layoutData != null) {
							if (paperSizeId == layoutData.getPaperSizeId()) {
								retIdList.add(paperSizeId);
								break;
							}
						}
					}
				}
			}
		}
		return retIdList;
	}

	/**
	 * Adds one id per non-null reference layout, keeping duplicates. Returns an empty list when
	 * there is no reference list.
	 */
	public ArrayList<Integer> getPageLayoutPaperSizeIdList(){
		ArrayList<Integer> paperSizeIdList = new ArrayList<Integer>();
		if(mLayoutDatReferenceList != null){
			for (CollageLayoutData layoutDat : mLayoutDatReferenceList){
				if(layoutDat!=null){
					paperSizeIdList.add(layoutDat.getPaperSizeId());
				}
			}
		}
		return paperSizeIdList;
	}

	/**
	 * 変更されたレイアウトデータ(ページ)の返却(登録解除)
	 * @return 変更されたレイアウトデータ
	 */
	public CollageLayoutData applyChangeLayoutData(){
		return applyChangeLayoutData(null);
	}

	/**
	 * 変更されたレイアウトデータ(ページ)の返却(登録解除)
	 * @param changeStamps トレイ情報(イメージ・ストレッチ）
	 * @return 変更されたレイアウトデータ
	 */
	public CollageLayoutData applyChangeLayoutData(HashMap<Integer, String> changeStamps){
		//一括変更リスト
		if(mChangeCandidateLayoutDataList != null){
			// The staged list must be non-empty. Its first element becomes the candidate and is
			// removed, then the same list object, now holding the remaining layouts, becomes the
			// reference list.
			mChangeCandidateLayoutData = mChangeCandidateLayoutDataList.get(0);
			mChangeCandidateLayoutDataList.remove(0);
			mLayoutDatReferenceList = mChangeCandidateLayoutDataList;
			mChangeCandidateLayoutDataList = null;
		}

		//変換
		if(mChangeCandidateLayoutData != null){
			// When a candidate exists, mLayoutData must be non-null because its size is read. sw
			// and sh scale the old contents to the new size; for example, a current width of 100
			// and a next width of 200 give 2.
			TYPE_SIZE cur = mLayoutData.getSize();
			TYPE_SIZE next = mChangeCandidateLayoutData.getSize();
			float sw = next.sw/cur.sw;
			float sh = next.sh/cur.sh;
			// The old layout's contents, the scale factors, the mode, the optional stamp map and
			// the candidate paper are all handed to contentsCopy. mPaperData itself is left
			// unchanged here.
			mChangeCandidateLayoutData.contentsCopy(mLayoutData, sw, sh, mChangeMode, changeStamps, mChangeCandidatePaperData);
			mLayoutData = mChangeCandidateLayoutData;
			mChangeCandidateLayoutData = null;
		}
		// Returns the current layout even when nothing was staged, in which case nothing changes.
		return mLayoutData;
	}

	/**
	 * ページのレイアウトデータ（デフォルト）取得
	 * @return レイアウトデータ
	 */
	public CollageLayoutData getLayoutData() {
		return mLayoutData;
	}

	/**
	 * ページのペーパーデータ(デフォルト)取得
	 * @return ペーパーデータ
	 */
	public CollagePaperData getPaperData() {
		if(mPaperData != null){
			return mPaperData;
		}
		return null;
	}

	/**
	 * 用紙サイズ取得
	 * @return
	 */
	public int getPaperSizeId(){
		// Returns 0 when no layout is set.
		if (mLayoutData != null) {
			return mLayoutData.getPaperSizeId();
		}
		return 0;
	}

	/**
	 * サムネイルパス取得
	 * @return
	 */
	public String getThumbnailPath(){
		if (mLayoutData != null) {
			return mLayoutData.getThumbnail();
		}
		return null;
	}

	/**
	 * データフォルダ設定
	 * @param dataFolder
	 */
	public void setDataFolder(String dataFolder){
		if (mLayoutData != null) {
			mLayoutData.setDataFolder(dataFolder);
		}
	}

	/**
	 * データフォルダ取得
	 * @return
	 */
	public String getDataFolder(){
		if (mLayoutData != null) {
			return mLayoutData.getDataFolder();
		}
		return null;
	}
	/**
	 * ページのペーパーデータ(デフォルト)設定
	 * @param paperData
	 */
	public void setPaperData(CollagePaperData paperData) {
		mPaperData = paperData;
	}

	/**
	 * レイアウトIDの取得
	 * @return layout id
	 */
	public String getId() {
		if(mLayoutData != null){
			return mLayoutData.getId();
		}
		return null;
	}

	/**
	 * イメージ配置領域以外の余白有無取得
	 * @return
	 */
	public boolean isBorder() {
		if(mLayoutData != null){
			return mLayoutData.isBorder();
		}
		return false;
	}
	
	/**
	 * レイアウトデータのテンプレート情報
	 * @return true:テンプレート
	 */
	public boolean isTemplate(){
		if(mLayoutData != null){
			return mLayoutData.isTemplate();
		}
		return false;
	}

	/**
	 * レイアウトデータのテンプレートからのリセット用パラメータ
	 * @return 
	 */
	public boolean isResetObjects(){
		// True only after a list was registered with isAdd false. applyChangeLayoutData does not
		// reset mChangeMode, so the result stays true until another register call.
		return (mChangeMode == 2) ;
	}


	/**
	 * Unlike getPageLayoutPaperSizeIdList, there are no null checks here. The reference list must
	 * be non-null and must contain no null entries.
	 */
	public ArrayList<Integer> getLayoutPaperSizeIdList(){
		ArrayList<Integer> paperSizeIdList = new ArrayList<Integer>();
		for (CollageLayoutData layoutDat : mLayoutDatReferenceList){
			paperSizeIdList.add(layoutDat.getPaperSizeId());
		}
		return paperSizeIdList;
	}


	/**
	 * ページ構成ファイルサイズ 見積
	 * @return ファイルサイズ
	 */
	public long getPageFileSizeAbout(Context context, String spDir, String spDir2, CollagePrint dataManager) {
		// The total is the active layout's own file total. When that layout uses a background
		// image and a reference list exists, the sizes of the background and stamp files named by
		// all reference layouts are added.
		if (mLayoutData == null){
			return 0;
		}
		long allSize = mLayoutData.getUseFilesTotalSize(context, spDir, spDir2, dataManager);

		long backSize = 0;
		if(mLayoutData.isBackgroundImage() && mLayoutDatReferenceList != null) {
			// Collects distinct file names in first-seen order. For example, backgrounds "a" and
			// "b" plus a stamp "a" give ["a", "b"].
			ArrayList<String> srcFileNames = new ArrayList<String>();
			String path = "";
			String backName = "";
			for (CollageLayoutData layoutDat : mLayoutDatReferenceList) {
				LayoutBackgroundData bData = layoutDat.getBackgroundData();
				if (bData != null) {
					backName = bData.getBackgroundImage();
					if (backName != null && !srcFileNames.contains(backName)) {
						srcFileNames.add(backName);
					}
				}
				ArrayList<LayoutStampData> stampList = layoutDat.getStampDataList();
				for (LayoutStampData sData: stampList) {
					backName = sData.getStampNo();
					if (backName != null && !srcFileNames.contains(backName)) {
						srcFileNames.add(backName);
					}
				}
			}
			if (srcFileNames.size() > 0) {
				ElementsLayoutData eleData = dataManager.getElementsLayoutData();
				if (eleData != null) {
					LayoutContentsData contentData = eleData.getDownloadContentsData();
					if (contentData != null) {
						ArrayList<LayoutContentsData.Category> categoryList = contentData.getCategory();
						for (LayoutContentsData.Category category : categoryList) {
							ArrayList<LayoutContentsData.Category.Object> objectList = category.getObject();
							for (LayoutContentsData.Category.Object object : objectList) {
								String objectFileName = object.getFileName();
								// Object file names with no dot, or with a dot only at position 0,
								// are skipped. The probed folder is the contents folder plus the
								// category id plus the file's base name.
								int fileExtPoint = objectFileName.lastIndexOf(".");
								if (fileExtPoint <= 0) {
									continue;
								}
								path = contentData.getFolder() + category.getId()
										+ File.separator + objectFileName.substring(0, fileExtPoint);
								// The existence probe uses backName, which at this point holds the
								// last name assigned while collecting, not each collected name.
								if (CollageImageInfo.isExists(path + File.separator + backName)) {
									break;
								}
								// If the download folder lacks the file, the folder spDir/spDir2
								// is tried next. When neither matches, the next object overwrites
								// path.
								path = spDir + File.separator + spDir2;
								if (CollageImageInfo.isExists(path + File.separator + backName)) {
									break;
								}
							}
							// path becomes non-empty as soon as one object passes the extension
							// check, so the category loop stops after the first category that has
							// such an object, whether or not a file was found.
							if (!path.isEmpty()) {
								break;
							}
						}
					}
				}
				// Every collected name is sized under the single folder chosen above. Nothing is
				// added when no object qualified, because path is then still empty.
				backSize = 0;
				if (!path.isEmpty()) {
					for (String fName : srcFileNames) {
						backName = path + File.separator + fName;
						backSize += CollageImageInfo.getFileSize(backName);
					}
				}
			}
		}

		return (allSize + backSize);
	}

	/**
	 * 用紙向き情報を取得する
	 * @return 用紙向き情報
	 */
	public String getOrient() {
		if(mLayoutData != null){
			return mLayoutData.getOrient();
		}
		return null;
	}

	public ArrayList<CollageLayoutData> getLayoutDatReferenceList(){
		return mLayoutDatReferenceList;
	}
}

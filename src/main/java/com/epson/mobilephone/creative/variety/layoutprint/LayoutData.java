/*
 * Loads the layout definitions for collage or design paper from the app assets, groups them by
 * paper size, and holds the editing state of one session: the photo in each frame slot, the text
 * and stamp objects, an edited copy of the chosen layout and the background catalog. The
 * constructor parses each info.json, merges the layouts into a per-size map sorted by
 * LayoutInfoComparator, and sizes the slot array to the largest frame count it finds. Callers pick
 * a paper size and a layout index, both stored in SharedPreferences, then call initEditLayoutInfo,
 * which fills mEditLayoutInfo; most editing methods read that field, so it must come first. Public
 * photo methods take 1-based clip indexes, while the slot array is 0-based. writeObject and
 * readObject stream the fields in one fixed order that both must keep.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Name of the SharedPreferences file that holds the chosen paper size for each mode and the
     * chosen layout index for each paper size.
     */
    private static final String PREFS_LAYOUT_PRINT = "PREFS_LAYOUT_PRINT";
    /**
     * Gets a D or C suffix from the mode, so collage and design paper remember their paper sizes
     * separately.
     */
    private static final String PREFS_LAYOUT_PRINT_KEY_PAPER_SIZE = "PREFS_LAYOUT_PRINT_KEY_PAPER_SIZE";
    /**
     * Gets an underscore and the paper size index as a suffix, so each paper size keeps its own
     * layout choice; for size 3 the key ends in _KEY_LAYOUT_INDEX_3.
     */
    private static final String PREFS_LAYOUT_PRINT_KEY_LAYOUT_INDEX = "PREFS_LAYOUT_PRINT_KEY_LAYOUT_INDEX";

    public static final String ID_COLLAGE = "C";
    public static final String ID_DESIGNPAPER = "D";
    public static final String DATA_MODE = "LAYOUTPRINT_MODE";
    /**
     * The preference keys test DATA_MODE_DESIGNPAPER as a bit mask, but the constructor and the
     * JSON parser compare the mode with ==. A mode of 0x0102 therefore reads collage assets but
     * uses the D preference keys.
     */
    public static final int DATA_MODE_COLLAGE = 0x0000;
    public static final int DATA_MODE_DESIGNPAPER = 0x0002;
    public static final int DATA_MODE_SHARE = 0x0100;

    public static final int SAVE_MODE_EDITSAVE = 0x0000;
    public static final int SAVE_MODE_AUTOSAVE = 0x0001;

    public static final String DRAW_DATA_TYPE_TEXT = "dt";
    public static final String DRAW_DATA_TYPE_STAMP = "ds";

    private String[] mKeyList;                     // レイアウトのキー（フォルダ名）
    private ArrayList<Integer> mSizeList;          // 用紙サイズのリスト
    /**
     * Keyed by paper size id. Each list is sorted by LayoutInfoComparator, and positions in these
     * lists are what mCurrentLayoutIndex and the stored layout index refer to.
     */
    private HashMap<Integer, ArrayList<LayoutInfo>> mLayoutInfoSizeMap;    // 用紙サイズ：LayoutInfoのリスト
    private HashMap<String, ArrayList<LayoutInfo>> mLayoutInfoTypeMap;    // キー：LayoutInfoのリスト
    /**
     * The largest photo count over all parsed layouts. It sets the length of mImageInfoList, so
     * the frames of any layout fit in the slots.
     */
    private int mMaxPhotoFrameSize;                           // 最大フレーム数
    /**
     * Starts at -1 until a size is chosen. It is the key into mLayoutInfoSizeMap and part of the
     * layout-index preference key.
     */
    private int mCurrentPaperSize;                            // 選択されている用紙サイズ（インデックス）
    private TYPE_PAPER_SIZE mCurrentPaperSizeData;            // 選択されている用紙サイズ
    private int mCurrentLayoutIndex;                          // 選択されているレイアウト（インデックス）
    /**
     * Copy of mCurrentLayoutIndex made by saveLayoutInfo, which restoreLayoutInfo puts back.
     */
    private int mSaveLayoutIndex;
    /**
     * Slot i holds the photo for clip index i + 1.
     */
    private LayoutImageInfo[] mImageInfoList;               // 選択されている画像リスト
    private ArrayList<String> mShareImagePathList;          // 写真一時保存のためのワーク
    private ArrayList<LayoutTextInfo> mTextInfoList;               // テキストリスト
    private ArrayList<LayoutStampInfo> mStampInfoList;             // スタンプリスト
    private LayoutStampData mLayoutStampData;                 // スタンプ
    /**
     * Object ids in drawing order. getDrawObjectInfoList looks each id up in the text list, then
     * in the stamp list.
     */
    private ArrayList<String> mDrawObjectIdlist;              // オブジェクトID記録用リスト
    /**
     * Working copy of the chosen layout. setEditedLayoutInfo creates it, and the photo, text,
     * background and resize methods read it.
     */
    private LayoutInfo mEditLayoutInfo;
    private LayoutInfo mSaveLayoutInfo;
    private LayoutBackgroundData      mBackgroundInfo;          // 背景画像
    private ImageCache mImageCache;                       // イメージキャッシュ

    /**
     * Side length in pixels used for thumbnails, set by getBasePixcel from the shorter screen
     * side.
     */
    private int mBasepixcel;

    private int mDataMode;

    public void setDataMode(int mode){
        mDataMode = mode;
    }

    public int getDataMode(){
        return mDataMode;
    }

    /**
     * Builds the catalog in this order: list the asset keys, keep one key in design-paper mode,
     * parse each key's JSON (this raises mMaxPhotoFrameSize), merge and sort by paper size, then
     * create the slot array from that maximum. The order matters because the slot count is known
     * only after parsing.
     */
    public LayoutData(Context context, int mode, ImageCache imageCache) {
        mDataMode = mode;
        // -1 means nothing has been chosen yet. getCurrentLayoutInfo turns a layout index that is
        // out of range into 0.
        mCurrentPaperSize = -1;
        mCurrentLayoutIndex = -1;
        // Reset before parsing, because parseLayoutInfo can only raise this value.
        mMaxPhotoFrameSize = 0;
        mImageInfoList = null;

        AssetManager mgr = context.getResources().getAssets();

        // キーをすべて読み込む
        String[] keyList = getLayoutInfoKey(mgr);

        // Design paper keeps a single key: the last key that contains "-P-", or the first key if
        // none does. For example, keys [A, B-P-1, C-P-2] leave [C-P-2].
        if(mode == DATA_MODE_DESIGNPAPER){
            // デザインペーパー
            String[] ary = new String[1];
            int cnt = keyList.length;
            for(int i = 0; i < cnt; i++){
                if(keyList[i].contains("-P-")){
                    ary[0] = keyList[i];
                }
            }
            // keyList[0] here assumes the asset folder listed at least one entry.
            if(ary[0] == null){
                ary[0] = keyList[0];
            }
            keyList = ary;
        }

        // レイアウト情報をすべてロードする
        HashMap<String, ArrayList<LayoutInfo>> layoutInfoTypeMapList = getLayoutInfo(mgr, keyList, mode);
        // getLayoutInfo returns null when no keys were found. In that case the maps, the key list
        // and the background catalog stay null.
        if (layoutInfoTypeMapList != null) {
            // 選択されたセクションから、使用可能用紙サイズのリストを作成する
            // (L判など)
            ArrayList<Integer>                  sizeList = new ArrayList<Integer>();            // 用紙サイズのリスト
            // Keys are read in keyList order, so the first layout that uses a paper size decides
            // where that size sits in sizeList.
            HashMap<Integer, ArrayList<LayoutInfo>>  layoutInfoSizeMapList = new HashMap<Integer, ArrayList<LayoutInfo>>();// 用紙サイズごとのレイアウトリスト

            // キーごとにデータをマージする
            for (int i = 0; i < keyList.length; i++) {
                // 取得したレイアウトごとに処理する
                ArrayList<LayoutInfo> laylist = layoutInfoTypeMapList.get(keyList[i]);

                for(LayoutInfo info : laylist){
                    //　paper size でマージ
                    ArrayList<LayoutInfo> frmlist = layoutInfoSizeMapList.get(info.getPaperSizeId());
                    // The first time a paper size id appears, it gets a new list and is added to
                    // sizeList, so sizeList has no duplicates.
                    if (frmlist == null) {
                        // まだ作成されていないので、新規作成
                        frmlist = new ArrayList<LayoutInfo>();
                        layoutInfoSizeMapList.put(info.getPaperSizeId(), frmlist);

                        // 同時にサイズリストにも追加
                        sizeList.add(info.getPaperSizeId());
                    }
                    // 対応するサイズのリストに追加
                    frmlist.add(info);
                }
            }
            // Sorting each list here fixes the indexes that the stored layout index and
            // getEditLayoutIndex use later.
            for(int i : sizeList){
                // 同じ用紙サイズ（たとえばL判）の枚数順でソートされる
                Collections.sort(layoutInfoSizeMapList.get(i), new LayoutInfoComparator());
            }

            mKeyList = keyList;
            // 用紙サイズのリスト
            mSizeList = sizeList;
            mLayoutInfoTypeMap = layoutInfoTypeMapList;
            mLayoutInfoSizeMap = layoutInfoSizeMapList;
            // The background catalog id is "CP" unless the mode is exactly design paper, which
            // uses "DP".
            mBackgroundInfo = new LayoutBackgroundData(context, mode != DATA_MODE_DESIGNPAPER ? "CP" : "DP");
        }

        // A caller can pass a shared cache. Otherwise a new ImageCache is created with 4.0F.
        if(imageCache == null){
            mImageCache = new ImageCache(context, 4.0F);
        } else {
            mImageCache = imageCache;
        }

        // 使用する画像のベースとなるpixcelを設定
        mBasepixcel = getBasePixcel(context, 0.65F);

        // レイアウト画像入れ物作成（フレーム数が決まっているときだけ）
        if(mMaxPhotoFrameSize > 0){
            // Sized to the largest frame count over all layouts, not the current one, so slots
            // beyond the current layout stay empty. Each slot starts as a LayoutImageInfo object,
            // not null. When no layout was parsed, the maximum stays 0 and the array stays null.
            mImageInfoList = new LayoutImageInfo[mMaxPhotoFrameSize];
            for(int i = 0; i < mImageInfoList.length; i++){
                mImageInfoList[i] = new LayoutImageInfo();
            }
        }
        // Text and stamp lists always start empty and non-null. writeObject depends on that when
        // it calls toArray.
        mTextInfoList = new ArrayList<LayoutTextInfo>();
        mStampInfoList = new ArrayList<LayoutStampInfo>();
        mLayoutStampData = new LayoutStampData(context);
    }

    public LayoutBackgroundData getLayoutBackgroundData() {
        return mBackgroundInfo;
    }

    public ArrayList<LayoutBackgroundInfo> getBackgroundDataColorList() {
        // Null when there is no background catalog. setBackgroundSize then does nothing.
        ArrayList<LayoutBackgroundInfo> backgroundInfoList = mBackgroundInfo != null? mBackgroundInfo.getColorList() : null;

        setBackgroundSize(backgroundInfoList);

        return backgroundInfoList;
    }

    public ArrayList<LayoutBackgroundInfo> getBackgroundDataPatternList() {
        ArrayList<LayoutBackgroundInfo> backgroundInfoList = mBackgroundInfo != null? mBackgroundInfo.getPatternList() : null;

        setBackgroundSize(backgroundInfoList);

        return backgroundInfoList;
    }

    public int getBackgroundPatternNo(String imageFile) {
        return(mBackgroundInfo != null)? mBackgroundInfo.getBackgroundPatternNo(imageFile) : -1;
    }

    public void setBackgroundPatternAngle(int patternNo, float angle) {
        if(mBackgroundInfo != null){
            mBackgroundInfo.setBackgroundPatternAngle(patternNo, angle);
        }
    }

    /**
     * Writes the edit layout's background file size into every entry of the list passed in. It
     * does nothing when the list is null or there is no edit layout yet, so lists read before
     * initEditLayoutInfo keep their old sizes.
     */
    private void setBackgroundSize(ArrayList<LayoutBackgroundInfo> backgroundInfoList) {
        if ( null != backgroundInfoList ) {
            LayoutInfo layoutInfo = getEditLayoutInfo();
            if ( null != layoutInfo ) {
                String fileSize = layoutInfo.getBackgroundFileSize();

                for ( LayoutBackgroundInfo info : backgroundInfoList ) {
                    info.background_file_size = fileSize;
                }
            }
        }
    }

    public int getBasePixcel(Context context, float rate){
        // Multiplies the shorter side by rate and truncates. A 1080x1920 screen at 0.65 gives
        // (int)(1080 * 0.65) = 702.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int)((metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels) * rate);
    }

    public LayoutInfo setEditedLayoutInfo(LayoutInfo layoutInfo) {
        // 編集レイアウトの作成＆現在選択中のレイアウトで初期化
        if(mEditLayoutInfo != null){
            // On later calls, the given layout goes to setEdited on the existing edit copy. Then
            // each slot's path is written back into it by clip index, so photos chosen so far are
            // kept when the layout changes.
            mEditLayoutInfo.setEdited(layoutInfo);
            setLayoutInfo(mEditLayoutInfo);
        } else {
            // On the first call, or after initEditLayoutInfo(true) cleared the field, the edit
            // layout is a copy of the given layout and no slot paths are written into it.
            mEditLayoutInfo = new LayoutInfo(layoutInfo);
        }

        return mEditLayoutInfo;
    }

    public void updateEditedLayoutInfo( LayoutInfo layoutInfo ) {
        // Works in the opposite direction from setLayoutInfo: the edit layout's photo paths are
        // copied into the slots.
        if(mEditLayoutInfo != null){
            mEditLayoutInfo.setEdited(layoutInfo);

            // mImageInfoList のすべての画像パスを更新する
            if(mImageInfoList != null){
                for(int i = 0; i < mImageInfoList.length; i++){
                    // Slot i reads clip index i + 1. A clip index with no photo data leaves its
                    // slot unchanged, so slots beyond the layout's frames keep their paths.
                    LayoutInfo.ContentData.PhotoData photodata = mEditLayoutInfo.getPhotoData(i + 1);
                    if(photodata != null){
                        mImageInfoList[i].updateImagePath(photodata.image_imagepath);
                    }
                }
            }
        }
    }

    private void setLayoutInfo(LayoutInfo layoutInfo){
        // LayoutImageInfo に入っている写真のパスをレイアウトに書き戻す
        if(layoutInfo == null || mImageInfoList == null){
            return;
        }

        // Writes every slot, including empty paths, so an empty slot also clears that clip's path
        // in the layout.
        for(int i = 0; i < mImageInfoList.length; i++){
            layoutInfo.setPhotoDataPath(i + 1, mImageInfoList[i].getImagePath());
        }
    }

    /**
     * Returns a separate copy made with the copy constructor, so later edits do not change it.
     * mEditLayoutInfo must already be set.
     */
    public LayoutInfo saveEditLayoutInfo(){
        // 編集結果のコピーを返す
        return new LayoutInfo(mEditLayoutInfo);
    }

    /**
     * Stores the given object itself, not a copy. Passing the result of saveEditLayoutInfo
     * therefore restores a snapshot.
     */
    public void restoreEditLayoutInfo(LayoutInfo layoutInfo) {
        // 編集レイアウトを戻す
        mEditLayoutInfo = layoutInfo;
    }

    /**
     * Requires a chosen paper size with layouts and a background catalog, because it reads the
     * current layout and then initBackground uses mBackgroundInfo.
     */
    public LayoutInfo initEditLayoutInfo(boolean newLayout) {
        // A new start drops the old edit copy, so setEditedLayoutInfo makes a fresh copy and does
        // not write the slot paths into it. Otherwise the current layout goes to setEdited on the
        // old copy.
        if(newLayout){
            // 新規で開始する場合
            mEditLayoutInfo = null;
        }

        setEditedLayoutInfo(getCurrentLayoutInfo()); // 編集用レイアウトを作成＆現在のレイアウトをコピー

        // Must run after the edit layout exists, because initBackground reads its pattern size.
        initBackground();

        return mEditLayoutInfo;
    }

    public void initBackground() {
        // テンプレートのimage size を設定
        String size = mEditLayoutInfo.getBackgroundPatternSize();
        // Passes the template's pattern size to the catalog, so pattern images match the edited
        // layout.
        mBackgroundInfo.setBackgroundPatternSize(size);
    }

    /*
     *     用紙のバックグランドインデックスを取得する
     **/
    public int getEditLayoutCurrentBackgroundPatternIndex(){
        int index = -1;
        LayoutInfo layout = mEditLayoutInfo;
        if(layout != null){
            // パターンが選択されているかチェック
            LayoutBackgroundInfo background = layout.getBackground();
            // Only a background that is an image has a pattern index. A color background leaves
            // -1.
            if(background != null && background.isImage()){
                String current = background.getImageFile();
                index = getBackgroundPatternIndex(current);
            }
        }

        return index;
    }

    public int getEditLayoutCurrentBackgroundColorIndex(){
        int index = -1;
        LayoutInfo layout = mEditLayoutInfo;

        if(layout != null){
            // 色が選択されているかチェック
            LayoutBackgroundInfo temp = layout.getBackground();
            // Only a color background has a color index. An image background leaves -1.
            if(temp != null && !temp.isImage()){
                int color = temp.getColor();
                index = getBackgroundColorIndex(color);
            }
        }

        return index;
    }

    /**
     * Goes through getBackgroundDataPatternList, so it also rewrites the file size of every entry.
     * It matches the file name ignoring case and returns -1 when nothing matches.
     */
    public int getBackgroundPatternIndex(String imageFile) {
        int index = -1;
        ArrayList<LayoutBackgroundInfo> backgroundInfoList = getBackgroundDataPatternList();
        // Requires the background catalog. Its list is null when there is no catalog.
        for(int i = 0; i < backgroundInfoList.size(); i++){
            LayoutBackgroundInfo temp = backgroundInfoList.get(i);
            if(temp.getImageFile().equalsIgnoreCase(imageFile)){
                index = i;
                break;
            }
        }

        return index;
    }

    public int getBackgroundColorIndex(int color) {
        int index = -1;
        // Colors must match exactly as ints. The first match wins.
        ArrayList<LayoutBackgroundInfo> backgroundInfoList = getBackgroundDataColorList();
        for(int i = 0; i < backgroundInfoList.size(); i++){
            LayoutBackgroundInfo temp = backgroundInfoList.get(i);
            if(temp.getColor() == color){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Works only when a background file name is set and its L or S name is empty. Both names are
     * then replaced by copies from the first catalog pattern whose file name matches ignoring
     * case. For example, background_file "x.png" with an empty background_file_s takes both names
     * from the catalog's "X.PNG" entry.
     */
    public void optimizeBackgroundInfo() {
        // 背景ファイル名(L/S)が欠けている場合、値を補完する
        LayoutBackgroundInfo background = mEditLayoutInfo.getBackground();
        if(background != null && !background.background_file.isEmpty()){
            if(background.background_file_l.isEmpty() || background.background_file_s.isEmpty()){
                // どちらか読めていない場合 パターンリストから取得しなおし
                ArrayList<LayoutBackgroundInfo> backgroundInfoList = mBackgroundInfo.getPatternList();
                if(backgroundInfoList != null){
                    for(int i = 0; i < backgroundInfoList.size(); i++){
                        LayoutBackgroundInfo temp = backgroundInfoList.get(i);
                        if(temp.background_file.equalsIgnoreCase(background.background_file)){
                            background.background_file_l = new String(temp.background_file_l);
                            background.background_file_s = new String(temp.background_file_s);
                            break;
                        }
                    }
                }
            }
        }
    }

    public LayoutInfo getEditLayoutInfo(){
        return mEditLayoutInfo;
    }

    /**
     * Counts texts, stamps and slots whose path is not empty. For example, 2 texts, 1 stamp and 3
     * filled slots out of 4 give 6. mImageInfoList must not be null here.
     */
    public int getTotalObjects(){
        int totalCount = 0;
        if(mTextInfoList != null){
            totalCount += mTextInfoList.size();
        }
        if(mStampInfoList != null){
            totalCount += mStampInfoList.size();
        }
        for(int i = 0; i < mImageInfoList.length; i++){
            if(!mImageInfoList[i].getImagePath().isEmpty()){
                totalCount++;
            }
        }

        return totalCount;
    }

    /**
     * 使用する用紙サイズを設定する
     */
    public void setCurrentPaperSize(Context context, int size, TYPE_PAPER_SIZE paperSize) {
        // The steps run in order: keep the index, save it, then load that paper size's stored
        // layout index, which is 0 if none was stored. This makes the layout choice follow the
        // paper size.
        mCurrentPaperSize = size;       // インデックスを記憶
        mCurrentPaperSizeData = paperSize;

        savePaperSize(context);         // 用紙指定を記憶しておく
        loadLayoutInfoIndex(context);   // prefsからレイアウトのインデックスを読み込む
    }

    public void setCurrentPaperSize(int size){
        // Sets only the index. The preferences, the paper data used by chengeLayoutPhotoFrameSize
        // and the layout index stay unchanged.
        mCurrentPaperSize = size;
    }

    /**
     * 使用する用紙インデックスを取得する
     */
    public int getCurrentPaperSize() {
        return mCurrentPaperSize;
    }

    /**
     * 写真を入れ替え
     */
    public List<Integer> swapImage(int pos1, int pos2){
        // Positions are 1-based clip indexes. Zero or less gives null, and positions above the
        // slot count are not checked here.
        if(pos1 <= 0 || pos2 <= 0){
            return null;
        }

        pos1 -= 1;
        pos2 -= 1;

        // 写真を入れ替え
        LayoutImageInfo dummy = mImageInfoList[pos2];
        mImageInfoList[pos2] = mImageInfoList[pos1];
        mImageInfoList[pos1] = dummy;

        // リプレイステーブル作成
        List<Integer> replaceTable = getReplaceTable();
        // The table starts as the identity table for the edit layout's photo count, and the two
        // entries are swapped to match the slots. With 4 photos, swapImage(1, 3) returns [2, 1, 0,
        // 3].
        int temp = replaceTable.get(pos1);
        replaceTable.set(pos1, replaceTable.get(pos2));
        replaceTable.set(pos2, temp);

        return replaceTable;
    }

    /*
     * 写真をシャフルする
     */
    public List<Integer> shuffleImage(){
        // Slot i receives what slot table[i] held before. Slots beyond the edit layout's photo
        // count keep their content. For example, table [2, 0, 1] moves the old slots 2, 0, 1 into
        // slots 0, 1, 2.
        List<Integer> replaceTable = getReplaceTable();

        // replaceTableをランダマイズ
        Collections.shuffle(replaceTable);

        // shuffleされたimageDataを作成
        LayoutImageInfo[] swap = new LayoutImageInfo[mMaxPhotoFrameSize];
        // The copy is needed because mImageInfoList is overwritten in place. Without it, a slot
        // could read a value already moved in this same pass.
        for(int i = 0; i < swap.length; i++){
            swap[i] = mImageInfoList[i];
        }
        for(int i = 0; i < replaceTable.size(); i++){
            int temp = replaceTable.get(i);
            mImageInfoList[i] = swap[temp];
        }

        return replaceTable;
    }

    /**
     * 受け取った写真のパスを内部変数を保持しておく
     */
    public void setShareImagePath(ArrayList<String> pathlist){
        // Stores the caller's list itself. Later changes the caller makes to it are visible here.
        mShareImagePathList = pathlist;
    }

    /**
     * レイアウトの画像枚数に応じて、受け取った写真のパスを返す
     */
    public ArrayList<String> getShareImagePath(){
        ArrayList<String> pathlist = null;
        if(mShareImagePathList != null && mShareImagePathList.size() > 0){
            pathlist = new ArrayList<String>();
            int count = getEditLayoutInfoMaxPhotoCount();
            // Takes at most as many paths as the edit layout has frames. With 5 shared paths and a
            // 3-frame layout, it returns the first 3. It returns null when nothing was shared.
            count = count < mShareImagePathList.size() ? count : mShareImagePathList.size();

            for(int i = 0; i < count; i++){
                pathlist.add(mShareImagePathList.get(i));
            }
        }

        return pathlist;
    }

    /**
     * List<Integer> の 元テーブルを生成する
     * 0,1,2,3 のインデックスの数値分が生成される
     */
    private List<Integer> getReplaceTable(){
        // Builds an identity table 0..n-1, where n comes from the edit layout, not from the slot
        // array length. mEditLayoutInfo must be set.
        int maxcount = getEditLayoutInfoMaxPhotoCount();

        List<Integer> table = new ArrayList<Integer>();

        for(int i = 0; i < maxcount; i++){
            table.add(i);
        }

        return table;
    }

    /**
     * 写真の選択をする
     * 未選択の項目を検索して写真を入れる
     */
    public ArrayList<Integer> setSelectedPhoto(ArrayList<String> list){
        ArrayList<Integer> changelist = new ArrayList<Integer>();

        // Each path goes into the lowest empty slot. Paths that find no empty slot are dropped.
        // With slots [a, empty, b, empty] and paths [x, y, z], x goes to slot 1, y to slot 3, z is
        // dropped, and [1, 3] is returned.
        for(int i = 0; i < list.size(); i++){
            for(int j = 0; j < mImageInfoList.length; j++){
                if(mImageInfoList[j].isEmptyPath()){

                    // 対応するユーザ情報に画像を登録
                    mImageInfoList[j].setImagePath(list.get(i));

                    // 変更あり
                    changelist.add(j);

                    break;
                }
            }
        }

        return changelist;
    }

    /**
     * PhotoDataList を使って ImageInfoList を更新する
     */
    public ArrayList<Integer> setSelectedPhotoEdit(){
        ArrayList<Integer> changelist = new ArrayList<Integer>();
        // Returns the 0-based slots that changed. Slots whose photo data has an empty path are not
        // cleared.
        ArrayList<LayoutInfo.ContentData.PhotoData> photoDataList = getEditLayoutInfo().getPhotoDataList();
        if(photoDataList != null && photoDataList.size() > 0){
            for(LayoutInfo.ContentData.PhotoData photoData : photoDataList){
                if(!photoData.image_imagepath.isEmpty()){
                    // clip_index is 1-based. A clip_index above the slot count would be outside
                    // the array.
                    int index = photoData.clip_index - 1;
                    mImageInfoList[index].setImagePath(photoData.image_imagepath);

                    // 変更あり
                    changelist.add(index);
                }
            }
        }

        return changelist;
    }


    /**
     * 写真選択をする
     * clip_index の枚数目に写真を入れる
     */
    public ArrayList<Integer> setSelectedPhoto(int clip_index, String path){
        ArrayList<Integer> changelist = new ArrayList<Integer>();

        // If the slot already holds the same file, nothing changes and the list comes back empty.
        // Otherwise the slot is reset first, so nothing from the previous photo stays before the
        // new path is set.
        if(!mImageInfoList[clip_index - 1].isSameImageFile(path)){
            // 同じファイルでなければ
            mImageInfoList[clip_index - 1].reset();
            mImageInfoList[clip_index - 1].setImagePath(path);

            // 変更あり
            changelist.add(clip_index - 1);
        }

        return changelist;
    }

    /**
     * テキスト情報を追加する
     */
    public LayoutTextInfo addTextInfo(String id, String text, int colorCode, String fontFileName, String align, int lines){
        // アライメント文字列を数値に変換する (right=2, center=1, それ以外=0)
        int alignment = align.equalsIgnoreCase("right") ? 2 : 0;
        alignment = align.equalsIgnoreCase("center") ? 1 : alignment;

        return addTextInfo(id, text, colorCode, fontFileName, alignment, lines);
    }

    /**
     * テキスト情報を追加する
     */
    public LayoutTextInfo addTextInfo(String id, int index, String text, String align, int lines){
        // アライメント文字列を数値に変換する (right=2, center=1, それ以外=0)
        int alignment = align.equalsIgnoreCase("right") ? 2 : 0;
        alignment = align.equalsIgnoreCase("center") ? 1 : alignment;

        return addTextInfo(id, index, text, alignment, lines);
    }

    public int getTextCount(){
        return mTextInfoList != null ? mTextInfoList.size() : 0;
    }

    public int getStampCount(){
        return mStampInfoList != null ? mStampInfoList.size() : 0;
    }

    /**
     * テキスト情報を追加する
     */
    public LayoutTextInfo addTextInfo(String id, String text, int colorCode, String fontFileName, int alignment, int lines){
        // 文字サイズ（レイアウト共通サイズ）を設定
        float textsize = getEditLayoutInfo().getFontSize();
        // Each new text takes the edit layout's single font size, so initEditLayoutInfo must have
        // run.
        LayoutTextInfo textInfo = new LayoutTextInfo(id, text, textsize, colorCode, fontFileName, alignment, lines);
        mTextInfoList.add(textInfo);

        return textInfo;
    }

    /**
     * テキスト情報を追加する
     */
    public LayoutTextInfo addTextInfo(String id, int index, String text, int alignment, int lines){
        // 文字サイズ（レイアウト共通サイズ）を設定
        float text_size = getEditLayoutInfo().getFontSize();
        // This constructor takes the index between the size and the text, unlike the
        // color-and-font overload.
        LayoutTextInfo textInfo = new LayoutTextInfo(id, text_size, index, text, alignment, lines);
        mTextInfoList.add(textInfo);

        return textInfo;
    }

    /**
     * IDで指定されたテキスト情報を取得する
     */
    public LayoutTextInfo getTextInfo(String id){
        if(mTextInfoList != null){
            for(LayoutTextInfo info : mTextInfoList){
                // Ids match ignoring case, and the first match is returned. Returns null when
                // there is no list or no match.
                if(info.getId().equalsIgnoreCase(id)){
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * テキスト情報のリストを取得する
     */
    public ArrayList<LayoutTextInfo> getTextInfoList(){
        return mTextInfoList;
    }

    /**
    * スタンプ画像をセットする
    */
    public LayoutStampInfo addStampInfo(int cindex, int sindex, AssetManager mgr){
        // data[0] becomes the stamp's id, and data[1] is the path given to loadStampImage. The
        // lookup uses the current paper size index. Returns null when there is no path or the
        // image does not load.
        String[] data = mLayoutStampData.getStampPath(mCurrentPaperSize, cindex, sindex);
        Bitmap img = null;
        if(data != null){
            img = LayoutStampInfo.loadStampImage(mgr, data[1], mImageCache, 0.0F);
            if(img != null){
                LayoutStampInfo info = new LayoutStampInfo(data[0], img);
                mStampInfoList.add(info);

                return info;
            }
        }

        return null;
    }

    /**
    * スタンプ画像をセットする
    */
    public LayoutStampInfo addStampInfo(Context context, String id, String path){
        // Loads the stamp from the edit layout's object folder, so mEditLayoutInfo must be set.
        // Nothing is added when the bitmap comes back null.
        String folder = mEditLayoutInfo.getObjectFolder();
        Bitmap img = mLayoutStampData.loadStamp(context, mCurrentPaperSize, path, folder, mImageCache);

        if(img != null){
            LayoutStampInfo info = new LayoutStampInfo(id, path, img);
            mStampInfoList.add(info);

            return info;
        }
        return null;
    }

    /**
    * IDで指定されたスタンプ情報を取得する
    */
    public LayoutStampInfo getStampInfo(String id) {
        if(mStampInfoList != null){
            for(LayoutStampInfo info : mStampInfoList){
                if(info.getId().equalsIgnoreCase(id)){
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Texts are searched before stamps. The return right after each remove matters: going on with
     * the for-each loop after changing the list would throw ConcurrentModificationException. The
     * id is also removed from the draw order list.
     */
    public void removeDrawObjectInfo(String id) {
        if(mTextInfoList != null){
            for(LayoutTextInfo info : mTextInfoList){
                if(info.getId().equalsIgnoreCase(id)){
                    mTextInfoList.remove(info);
                    removeDrawObjectId(id);
                    return;
                }
            }
        }

        if(mStampInfoList != null){
            for(LayoutStampInfo info : mStampInfoList){
                if(info.getId().equalsIgnoreCase(id)){
                    mStampInfoList.remove(info);
                    removeDrawObjectId(id);
                    return;
                }
            }
        }
    }

    // 選択されている写真リストをクリアする
    public void resetSelectedPhoto(){
        // mImageInfoList must not be null here. Every slot is reset, including slots beyond the
        // current layout's frame count.
        for(int i = 0; i < mImageInfoList.length; i++){
            mImageInfoList[i].reset();
        }
    }

    /**
     * 写真選択枚数をカウント
     */
    public int getSelectedPhotoCount(){
        // A slot counts only if its path is neither null nor empty.
        int count = 0;
        for(LayoutImageInfo data : mImageInfoList){
            String path = data.getImagePath();
            if(path == null || path.isEmpty()){
                // ない
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * 選択された枚数をカウントする（指定枚数以内だけ）
     */
    public int getSelectedPhotoCount(int cnt){
        // Counts only the first cnt slots, capped at the slot count. Asking for 10 with 4 slots
        // checks 4.
        cnt = cnt < mImageInfoList.length ? cnt : mImageInfoList.length;

        int count = 0;
        for(int i = 0; i < cnt; i++){
            String imgpath = mImageInfoList[i].getImagePath();
            if(imgpath == null || imgpath.isEmpty()){
                continue;
            }
            count++;
        }
        return count;
    }

    /**
     * index is a 1-based clip index. Nothing happens when there are no slots.
     */
    public void removeImage(int index){
        if(mImageInfoList != null){
            mImageInfoList[index - 1].reset();
        }
    }

    /**
     * idx is 0-based. Slots from idx to the end are reset, so idx 2 keeps slots 0 and 1 and clears
     * the rest.
     */
    public void excludeUnwantedImage(int idx){
        if(mImageInfoList != null){
            for(int i = idx; i < mImageInfoList.length; i++){
                mImageInfoList[i].reset();
            }
        }
    }

    /**
     * Orders layouts by fewer frames first, then higher version, then lower index, then portrait
     * "P" before other orientations. When orientations are equal, a layout with a border comes
     * before one without.
     */
    public class LayoutInfoComparator implements Comparator<LayoutInfo> {
        @Override
        public int compare(LayoutInfo lhs, LayoutInfo rhs) {
            int result = 0;

            // フレーム数が少ないものが上へ
            if(lhs.getFrameCount() > rhs.getFrameCount()){
                result = 1;
            } else if(lhs.getFrameCount() < rhs.getFrameCount()){
                result = -1;
            } else {
                // 新しいものが上へ
                if(lhs.getVersion() < rhs.getVersion()){
                    result = 1;
                } else if(lhs.getVersion() > rhs.getVersion()){
                    result = -1;
                } else {
                    // The index rises within one frame count and version, so lower indexes come
                    // first.
                    if(lhs.getIndex() > rhs.getIndex()){
                        result = 1;
                    } else if(lhs.getIndex() < rhs.getIndex()){
                        result = -1;
                    } else {
                        // 縦向き(P)が上へ、同じ向きなら border ありが上へ
                        if(!lhs.getOrient().equalsIgnoreCase(rhs.getOrient())){
                            if(lhs.getOrient().equalsIgnoreCase("P")){
                                result = -1;
                            } else {
                                result = 1;
                            }
                        } else {
                            if(lhs.isBorder()){
                                result = -1;
                            } else {
                                result = 1;
                            }
                        }
                    }
                }
            }
            return result;
        }
    };

    /**
    * 選択されたレイアウト一覧（用紙サイズ別）を返す
    */
    public ArrayList<LayoutInfo> getCurrentLayoutInfoList(){
        // Null when the current paper size has no layouts or none has been chosen.
        return mLayoutInfoSizeMap.get(mCurrentPaperSize);
    }

    /**
    * レイアウトインデックスを設定する
    */
    public void setCurrentLayoutInfo(Context context, int index){
        // レイアウトインデックス(prefs)をセット
        mCurrentLayoutIndex = index;
        // Saved under the key for the current paper size, so the paper size must be set before
        // this call.
        saveLayoutInfoIndex(context);
    }

    public void setCurrentLayoutInfoIndex(Context context){
        // Can be -1 when the edit layout's name is not in the current list. That value is then
        // stored.
        int index = getEditLayoutIndex();
        setCurrentLayoutInfo(context, index);
    }

    /**
    * テキストオブジェクトの情報をクリアする
    */
    public void resetTextObject(){
        if(mTextInfoList != null){
            mTextInfoList.clear();
        }
    }

    public void resetStampObject(){
        if(mStampInfoList != null){
            mStampInfoList.clear();
        }
    }

    public void saveLayoutInfo(){
        // Only the index is kept. The layout itself is looked up again when restoring.
        mSaveLayoutIndex = mCurrentLayoutIndex;
    }

    public LayoutInfo restoreLayoutInfo(){
        // Returns the layout at the restored index, with the same rounding to 0 that
        // getCurrentLayoutInfo applies.
        mCurrentLayoutIndex = mSaveLayoutIndex;
        return getCurrentLayoutInfo();
    }

    /**
    * 選択されたレイアウト情報を返す
    */
    public LayoutInfo getCurrentLayoutInfo(boolean saveflag) {
        return getCurrentLayoutInfo();
    }

    private LayoutInfo getCurrentLayoutInfo() {
        ArrayList<LayoutInfo> layoutList = mLayoutInfoSizeMap.get(mCurrentPaperSize);

        // 範囲外のインデックスは先頭に丸める
        int curIndex = mCurrentLayoutIndex < layoutList.size() ? mCurrentLayoutIndex : 0;
        // After both checks, any index outside the list gives 0: -1, or 7 with 5 layouts, both
        // return the first layout.
        curIndex = curIndex >= 0 && curIndex < layoutList.size() ? curIndex : 0;

        LayoutInfo layoutInfo = layoutList.get(curIndex);

        return layoutInfo;
    }

    /**
    * レイアウト枠の大きさを変更する
    */
    public LayoutInfo chengeLayoutPhotoFrameSize(float rate){
        // 編集レイアウトを更新する
        LayoutInfo layoutInfo = getEditLayoutInfo();
        if(layoutInfo != null){
            // Uses the paper width and height from mCurrentPaperSizeData, which only the
            // three-argument setCurrentPaperSize sets.
            layoutInfo.chengeLayoutPhotoFrameSize(rate, mCurrentPaperSizeData.paper.w, mCurrentPaperSizeData.paper.h);
        }
        return layoutInfo;
    }

    /**
    * 編集レイアウトデータの枚数を取得する
    */
    public int getEditLayoutInfoMaxPhotoCount() {
        LayoutInfo layoutInfo = getEditLayoutInfo();
        // mEditLayoutInfo must be set. This count drives getReplaceTable and getShareImagePath.
        return layoutInfo.getPhotoDataListSize();
    }

    public int getCurrentLayoutInfoPhotoIndexTableNo(int clipindex){
        // Returns the position in the edit layout's photo list whose clip_index equals the
        // argument, or -1. For example, photo data with clip indexes [2, 1] and clipindex 1 give
        // 1.
        LayoutInfo layoutInfo = getEditLayoutInfo();
        // クリップインデックスを持っているindexを返す
        for(int i = 0; i < layoutInfo.getPhotoDataListSize(); i++){
            LayoutInfo.ContentData.PhotoData photoData = layoutInfo.getPhotoDataList(i);
            if(photoData.clip_index == clipindex){
                return i;
            }
        }

        return -1;
    }

    // 外部から LayoutImageInfo[] を取得する
    public LayoutImageInfo[] getLayoutImageInfoList(){
        // Returns the array itself, so callers' changes affect this object's slots.
        return mImageInfoList;
    }

    /**
     * 描画上におけるすべてオブジェクトのIDを記録する
     */
    public void setDrawObjectIdList(ArrayList<String> list){
        // Stores the caller's list itself. removeDrawObjectId later removes ids from that same
        // list.
        mDrawObjectIdlist = list;
    }

    public void removeDrawObjectId(String id){
        if(mDrawObjectIdlist != null){
            mDrawObjectIdlist.remove(id);
        }
    }

    /**
     * 描画上におけるすべてオブジェクトのリストを返す
     */
    public ArrayList<LayoutBaseInfo> getDrawObjectInfoList(){
        // Null when there are no ids. Ids that match neither a text nor a stamp are skipped, so
        // the result can be shorter than the id list.
        ArrayList<LayoutBaseInfo> infolist = null;
        if(mDrawObjectIdlist != null && mDrawObjectIdlist.size() > 0){
            infolist = new ArrayList<LayoutBaseInfo>();
            for(String id : mDrawObjectIdlist){
                LayoutBaseInfo baseInfo = getTextInfo(id);
                if(baseInfo == null){
                    baseInfo = getStampInfo(id);
                }
                if(baseInfo != null){
                    infolist.add(baseInfo);
                }
            }
        }
        return infolist;
    }

    /**
     * スタンプデータを返す
     */
    public LayoutStampData getLayoutStampData(){
        return mLayoutStampData;
    }

    public int getLayoutStampCategoryCount(){
        return mLayoutStampData.getCategoryCount();
    }

    /**
    * レイアウト名を取得する
    */
    public String getLayoutName(LayoutInfo layoutInfo){
        return layoutInfo.getLayoutName();
    }

    /**
    * 編集レイアウトのインデックスを取得する
    */
    public int getEditLayoutIndex(){
        // 編集レイアウトの名前を取得
        String name = getEditLayoutInfo().getLayoutName();

        // 現在選択されている用紙サイズのレイアウトから名前の一致を検索
        ArrayList<LayoutInfo> lists = getCurrentLayoutInfoList();
        if(lists != null){
            for(int i = 0; i < lists.size(); i++){
                LayoutInfo info = lists.get(i);
                // Names match exactly and are case-sensitive. The first match in the current paper
                // size's sorted list wins.
                if(info != null && info.getLayoutName().equals(name)){
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 名前を指定してそのインデックスを取得する
     */
    public int getLayoutIndex(String name){
        ArrayList<LayoutInfo> lists = getCurrentLayoutInfoList();
        if(lists != null){
            for(int i = 0; i < lists.size(); i++){
                LayoutInfo info = lists.get(i);
                if(info != null && info.getLayoutName().equals(name)){
                    return i;
                }
            }
        }
        return -1;
    }

    public TYPE_PAPER_SIZE getCurrentPaperSizeData(){
        return mCurrentPaperSizeData;
    }

    public int lodPaperSize(Context context, int defaltPaperSize){
        // The key is the paper-size constant plus D or C, for example
        // PREFS_LAYOUT_PRINT_KEY_PAPER_SIZED. The given default is returned when nothing was
        // stored.
        String prefkey = PREFS_LAYOUT_PRINT_KEY_PAPER_SIZE + ((mDataMode & DATA_MODE_DESIGNPAPER) != 0 ? "D" : "C");
        return loadPreferencesInt(context, prefkey, defaltPaperSize);
    }

    private void savePaperSize(Context context){
        String prefkey = PREFS_LAYOUT_PRINT_KEY_PAPER_SIZE + ((mDataMode & DATA_MODE_DESIGNPAPER) != 0 ? "D" : "C");
        savePreferences(context, prefkey, mCurrentPaperSize);
    }

    private void saveLayoutInfoIndex(Context context){
        // Must use the same key format as loadLayoutInfoIndex, so a saved index can be found again
        // for the same paper size.
        String prefkey = PREFS_LAYOUT_PRINT_KEY_LAYOUT_INDEX + "_" + mCurrentPaperSize;
        savePreferences(context, prefkey, mCurrentLayoutIndex);
    }

    private void loadLayoutInfoIndex(Context context) {
        String prefkey = PREFS_LAYOUT_PRINT_KEY_LAYOUT_INDEX + "_" + mCurrentPaperSize;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_LAYOUT_PRINT, Context.MODE_PRIVATE);
        // Returns 0 when nothing is stored, and getCurrentLayoutInfo also turns an index out of
        // range into 0.
        mCurrentLayoutIndex = prefs.getInt(prefkey, 0);
    }

    private void savePreferences(Context context, String key, int num) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_LAYOUT_PRINT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, num);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new value.
        editor.apply();
    }

    private int loadPreferencesInt(Context context, String key, int defaultvalue) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_LAYOUT_PRINT, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultvalue);
    }

    /**
     * レイアウトのキー（フォルダ名）一覧を取得する
     */
    private String[] getLayoutInfoKey(AssetManager mgr) {
        // Lists the entries under the collage asset folder. Each entry is one layout key. Returns
        // null if listing throws.
        String[] fileList = null;
        try {
            // ファイル名を全部取得する
            fileList = mgr.list("collage/frames/collage");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileList;
    }

    /**
     * キーごとにレイアウト情報を取り込む
     */
    private HashMap<String, ArrayList<LayoutInfo>> getLayoutInfo(AssetManager mgr, String[] keyList, int mode) {
        // A null or empty key list gives null, not an empty map. The constructor checks for that.
        if (keyList == null || keyList.length <= 0) {
            // not found
            return null;
        }

        HashMap<String, ArrayList<LayoutInfo>> layoutList = new HashMap<String, ArrayList<LayoutInfo>>();
        for (int i = 0; i < keyList.length; i++) {
            // 各フォルダのinfo.jsonを見に行く
            String idoutinfopath = "collage/frames/collage" + File.separator + keyList[i] + File.separator + "info.json";
            String outinfopath;

            File file = new File(idoutinfopath);

            // Uses info.json only when a file exists at this relative path on the filesystem;
            // otherwise the key's _info.json is opened from the assets.
            if (file.exists()) {
                // ファイルが存在すれば
                outinfopath = idoutinfopath;
            } else {
                // ファイルが存在しないとき
                outinfopath = "collage/frames/collage" + File.separator + keyList[i] + File.separator + "_info.json";
            }

            // ここでJSONファイルを読み込む
            ArrayList<LayoutInfo> laylist = parseLayoutInfo(mgr, outinfopath, mode);
            // The list can be null when the JSON could not be opened or parsed, so a key may map
            // to null.
            layoutList.put(keyList[i], laylist);
        }

        return layoutList;
    }

    /**
     * info.json を読み込み処理する（LayoutInfoを生成する）
     */
    private ArrayList<LayoutInfo> parseLayoutInfo(AssetManager mgr, String jsonpath, int mode) {
        ArrayList<LayoutInfo> laylist = null;
        // JSONファイルを 読み込む
        InputStream jsonStream = getJsonStream(mgr, jsonpath);
        // JSON文字列を 読み込む
        String jsonString = getJsonData(jsonStream);
        // JSON配列にして 取得
        JSONArray jsonArglay = getJsonObject(jsonString);


        // An unreadable or empty file, or a top level that is not an array, gives null instead of
        // an empty list.
        if (jsonArglay != null) {
            try {
                laylist = new ArrayList<LayoutInfo>();

                for (int i = 0; i < jsonArglay.length(); i++) {
                    JSONObject jsonObjLay = jsonArglay.getJSONObject(i);
                    LayoutInfo layoutInfo = new LayoutInfo();
                    // The flag passed is true only when the mode is exactly design paper.
                    layoutInfo.loadLayoutInfoFile(jsonObjLay, mode == DATA_MODE_DESIGNPAPER);

                    // Keeps the running maximum across all keys and layouts. The constructor later
                    // uses it to size the slots.
                    mMaxPhotoFrameSize = mMaxPhotoFrameSize > layoutInfo.getPhotoDataListSize() ? mMaxPhotoFrameSize : layoutInfo.getPhotoDataListSize();

                    laylist.add(layoutInfo);
                }
            } catch (JSONException e) {
                // 読み込めた分までを返す
            }
        }

        return laylist;
    }

    /**
     * Groups the frame rectangles by their left edge and, separately, by their top edge. It counts
     * the largest group on each axis and turns the larger count into a percentage step. The photo
     * list must not be empty, because the first key of each sorted table is read.
     */
    private Object[] checkFrameSpace(ArrayList<LayoutInfo.ContentData.PhotoData> photoDataList){
        HashMap<Float, ArrayList<RectF>> leftMap = new HashMap<Float, ArrayList<RectF>>();
        ArrayList<Float> leftKeyTable = new ArrayList<Float>();
        for(LayoutInfo.ContentData.PhotoData clipdata : photoDataList) {
            // Each rectangle is a square with side clip_size.w, moved to its top-left point. Only
            // its left and top are used as grouping keys.
            RectF info = new RectF(0,0,clipdata.clip_size.w,clipdata.clip_size.w);
            info.offset(clipdata.clip_topleft.x, clipdata.clip_topleft.y);
            ArrayList<RectF> infolist = leftMap.get(info.left);
            if(infolist == null){
                infolist = new ArrayList<RectF>();
                leftMap.put(info.left, infolist);
                leftKeyTable.add(info.left);
            }
            infolist.add(info);
        }
        int maxleft = 0;
        for(Float key : leftKeyTable){
            if(leftMap.get(key).size() > maxleft){
                maxleft = leftMap.get(key).size();
            }
        }

        HashMap<Float, ArrayList<RectF>> topMap = new HashMap<Float, ArrayList<RectF>>();
        ArrayList<Float> topKeyTable = new ArrayList<Float>();
        for(LayoutInfo.ContentData.PhotoData clipdata : photoDataList) {
            RectF info = new RectF(0,0,clipdata.clip_size.w,clipdata.clip_size.w);
            info.offset(clipdata.clip_topleft.x, clipdata.clip_topleft.y);
            ArrayList<RectF> infolist = topMap.get(info.top);
            if(infolist == null){
                infolist = new ArrayList<RectF>();
                topMap.put(info.top, infolist);
                topKeyTable.add(info.top);
            }
            infolist.add(info);
        }
        int maxtop = 0;
        for(Float key : topKeyTable){
            if(topMap.get(key).size() > maxtop){
                maxtop = topMap.get(key).size();
            }
        }

        Collections.sort(leftKeyTable, new FloatComparator());
        Collections.sort(topKeyTable, new FloatComparator());

        // get(0) requires at least one frame, otherwise the key tables are empty.
        RectF leftstartform = leftMap.get(leftKeyTable.get(0)).get(0);
        RectF topstartform = topMap.get(topKeyTable.get(0)).get(0);

        int maxspace = maxleft > maxtop ? maxleft : maxtop;

        Object[] result = new Object[5];
        result[0] = maxleft;
        result[1] = maxtop;
        result[2] = maxspace;
        // Splits 100 into maxspace * 3 + 1 equal parts. With maxspace 3, this gives 100 / 10 =
        // 10.0.
        result[3] = (float)100 / (float)(maxspace * 3 + 1);

        return result;
    }

    /**
     * Plain ascending order of Float values. Equal values give 0.
     */
    public class FloatComparator implements Comparator<Float>{

        @Override
        public int compare(Float lhs, Float rhs) {
            int result = 0;
            if(lhs < rhs){
                result = -1;
            } else if(lhs > rhs){
                result = 1;
            }
            return result;
        }
    }

    /**
     * JSONコンテンツを読み込むためのストリームを取得する
     */
    private InputStream getJsonStream(AssetManager mgr, String fname){
        InputStream input = null;
        try {
            // Returns null when the asset cannot be opened. getJsonData then also returns null.
            InputStream stream = mgr.open(fname);
            input = stream;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return input;
    }

    /**
     * JSONファイルを読み込んでString化する
     */
    public static String getJsonData(InputStream is) {
        // Reads the whole stream and decodes it as UTF-8. It always closes the stream it receives,
        // and returns null for a null stream, a read error or a close error.
        String jsonString = null;
        if(is != null){
            // 読み込み
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads in 262144-byte chunks. Each read may return fewer bytes, and only len bytes
            // are copied each time.
            byte[] buf = new byte[262144];
            for (;;) {
                try {
                    int len = is.read(buf);
                    if (len < 0) {
                        break;
                    }
                    baos.write(buf, 0, len);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Setting baos to null marks the read failure, so the decode step below
                    // returns null instead of partial text.
                    baos = null;
                    break;
                }
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                return jsonString;
            }

            try {
                jsonString = baos != null ? new String(baos.toByteArray(), "UTF-8") : null;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                jsonString = null;
            }
        }
        return jsonString;
    }

    /**
     * 文字列をJSONArrayにパースする
     */
    private JSONArray getJsonObject(String jsonString) {
        JSONArray jsonObj = null;
        // A null or empty string gives null. The text must be a JSON array at the top level,
        // otherwise parsing throws and null is returned.
        if (jsonString != null && jsonString.length() > 0) {
            try {
                jsonObj = new JSONArray(jsonString);
            } catch (JSONException e) {
                jsonObj = null;
            }
        }
        return jsonObj;
    }


    /**
     * 選択サムネイルをworkerで読み込む
     */
    public void loadSelectedPhoto(Context context, LayoutDataCallback callback){
        // Replaces any earlier callback. Only the latest one is told when the thumbnails are
        // ready.
        mLayoutDataCallback = callback;

        // One path per slot, empty paths included, so the bitmaps that come back line up with the
        // slot indexes.
        String[] paths = new String[mImageInfoList.length];
        for(int i = 0; i < paths.length; i++){
            paths[i] = mImageInfoList[i].getImagePath();
        }

        ImageLoader loader = new ImageLoader(context, mImageCache);
        // Thumbnails use a square base of mBasepixcel on each side.
        loader.setThumbnailBaseSize(mBasepixcel, mBasepixcel);
        loader.getThumbnailList(paths, mImageLoaderCallback);
    }

    public interface LayoutDataCallback{
        public void notifyLoadSelectedPhotoEvent(LayoutImageInfo[] imageInfoList);
    }

    /**
     * Not written by writeObject. After deserialization it stays null until loadSelectedPhoto sets
     * it again.
     */
    private transient LayoutDataCallback mLayoutDataCallback;
    /**
     * Field initializers do not run when this class is deserialized, so readObject creates this
     * callback again.
     */
    ImageLoader.ImageLoaderCallback mImageLoaderCallback = createImageLoaderCallback();

    private ImageLoader.ImageLoaderCallback createImageLoaderCallback() {
        return new ImageLoader.ImageLoaderCallback() {
            @Override
            public void notifyImageLoaderState(Bitmap[] data) {
                // Assumes data has one bitmap per slot in slot order, then passes the updated
                // slots to the stored callback.
                for(int i = 0; i < mImageInfoList.length; i++){
                    mImageInfoList[i].setImageBitmap(data[i]);
                }
                mLayoutDataCallback.notifyLoadSelectedPhotoEvent(mImageInfoList);
            }
        };
    }


    // バックアップ用の書き込み
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Writes the fields in a fixed order. readObject must read them in exactly the same order
        // and with the same helpers, otherwise the stream gets out of step.
        writeObject_StringList(out, mKeyList);
        writeObject_IntegerArray(out, mSizeList);
        writeObject_IntegerLayoutInfoArrayHashMap(out, mLayoutInfoSizeMap);
        writeObject_StringLayoutInfoArrayHashMap(out, mLayoutInfoTypeMap);
        out.writeInt(mMaxPhotoFrameSize);
        out.writeInt(mCurrentPaperSize);
        // Objects written directly must be Serializable, or ObjectOutputStream throws
        // NotSerializableException.
        out.writeObject(mCurrentPaperSizeData);
        out.writeInt(mCurrentLayoutIndex);
        out.writeInt(mSaveLayoutIndex);
        writeObject_ObjectList(out, mImageInfoList);
        // The text and stamp lists must be non-null here. The constructor and readObject both
        // always create them.
        writeObject_ObjectList(out, mTextInfoList.toArray());
        writeObject_ObjectList(out, mStampInfoList.toArray());
        writeObject_StringArray(out, mDrawObjectIdlist);
        out.writeObject(mEditLayoutInfo);
        out.writeObject(mSaveLayoutInfo);
        out.writeObject(mBackgroundInfo);
        out.writeObject(mImageCache);
        writeObject_StringArray(out, mShareImagePathList);
        out.writeInt(mBasepixcel);
        out.writeInt(mDataMode);
        out.writeObject(mLayoutStampData);
    }

    // バックアップ用の読み込み
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Must mirror writeObject field for field. Lists and maps saved empty come back as null,
        // except the text and stamp lists.
        mKeyList = readObject_StringList(in);
        mSizeList = readObject_IntegerArray(in);
        mLayoutInfoSizeMap = readObject_IntegerLayoutInfoArrayHashMap(in);
        mLayoutInfoTypeMap = readObject_StringLayoutInfoArrayHashMap(in);
        mMaxPhotoFrameSize = in.readInt();
        mCurrentPaperSize = in.readInt();
        mCurrentPaperSizeData = (TYPE_PAPER_SIZE)in.readObject();
        mCurrentLayoutIndex = in.readInt();
        mSaveLayoutIndex = in.readInt();
        Object[] imageInfoArray = readObject_ObjectList(in);
        // Copies the untyped objects into a LayoutImageInfo array. A slot array saved empty comes
        // back as null.
        mImageInfoList = imageInfoArray != null ? Arrays.copyOf(imageInfoArray, imageInfoArray.length, LayoutImageInfo[].class) : null;
        // Unlike the other list readers, these two yield an empty list when nothing was stored, so
        // texts and stamps can still be added and the layout kept again after a restore.
        mTextInfoList = readObject_LayoutTextInfoArray(in);
        mStampInfoList = readObject_LayoutStampInfoArray(in);
        mDrawObjectIdlist = readObject_StringArray(in);
        mEditLayoutInfo = (LayoutInfo)in.readObject();
        mSaveLayoutInfo = (LayoutInfo)in.readObject();
        mBackgroundInfo = (LayoutBackgroundData)in.readObject();
        mImageCache = (ImageCache)in.readObject();
        mShareImagePathList = readObject_StringArray(in);
        mBasepixcel = in.readInt();
        mDataMode = in.readInt();
        mLayoutStampData = (LayoutStampData)in.readObject();
        // Without this line the restored object would have no loader callback, because field
        // initializers were skipped.
        mImageLoaderCallback = createImageLoaderCallback();
    }

    /**
     * Writes a count and then each element. A null array and an empty array both write 0, so the
     * reader cannot tell them apart.
     */
    private void writeObject_ObjectList(ObjectOutputStream out, Object[] obj) throws IOException {
        int size = 0;
        if(obj != null && obj.length > 0){
            size = obj.length;
        }
        out.writeInt(size);
        if(size > 0){
            for(int i = 0; i < size; i++){
                out.writeObject(obj[i]);
            }
        }
    }

    private void writeObject_StringList(ObjectOutputStream out, String[] list) throws IOException {
        int size = 0;
        if(list != null && list.length > 0){
            size = list.length;
        }
        out.writeInt(size);
        if(size > 0){
            for(String data : list){
                // writeUTF is limited to 65535 encoded bytes per string and throws
                // UTFDataFormatException above that. It also cannot write null entries.
                out.writeUTF(data);
            }
        }
    }

    /**
     * Same count-then-values format for a primitive int array. readObject_IntegerList reads it
     * back.
     */
    private void writeObject_IntegerList(ObjectOutputStream out, int[] list) throws IOException {
        int size = 0;
        if(list != null && list.length > 0){
            size = list.length;
        }
        out.writeInt(size);
        if(size > 0){
            for(int data : list){
                out.writeInt(data);
            }
        }
    }

    private void writeObject_IntegerArray(ObjectOutputStream out, ArrayList<Integer> list) throws IOException {
        int size = 0;
        if(list != null && list.size() > 0){
            size = list.size();
        }
        out.writeInt(size);
        if(size > 0){
            for(int data : list){
                out.writeInt(data);
            }
        }
    }

    private void writeObject_StringArray(ObjectOutputStream out, ArrayList<String> list) throws IOException {
        int size = 0;
        if(list != null && list.size() > 0){
            size = list.size();
        }
        out.writeInt(size);
        if(size > 0){
            for(String data : list){
                out.writeUTF(data);
            }
        }
    }

    private void writeObject_IntegerLayoutInfoArrayHashMap(ObjectOutputStream out, HashMap<Integer, ArrayList<LayoutInfo>> map) throws IOException {
        int mapsize = (map != null && map.size() > 0 ? map.size() : 0);
        out.writeInt(mapsize);

        if(mapsize > 0){
            // Keys are written in HashMap iteration order. The reader builds a new map, so that
            // order does not matter.
            Object[] keylist = map.keySet().toArray();
            for(int i = 0; i < keylist.length; i++){
                int key = (Integer)keylist[i];
                int value = key;

                out.writeInt(value);
                writeObject_LayoutInfoArray(out, map.get(key));
            }
        }
    }

    private void writeObject_StringLayoutInfoArrayHashMap(ObjectOutputStream out, HashMap<String, ArrayList<LayoutInfo>> map) throws IOException {
        int mapsize = (map != null && map.size() > 0 ? map.size() : 0);
        out.writeInt(mapsize);

        if(mapsize > 0){
            Object[] keylist = map.keySet().toArray();
            for(int i = 0; i < keylist.length; i++){
                String key = (String)keylist[i];
                String value = key;

                out.writeUTF(value);
                writeObject_LayoutInfoArray(out, map.get(key));
            }
        }
    }

    private void writeObject_LayoutInfoArray(ObjectOutputStream out, ArrayList<LayoutInfo> list) throws IOException {
        int size = 0;
        if(list != null && list.size() > 0){
            size = list.size();
        }
        out.writeInt(size);
        if(size > 0){
            for(LayoutInfo data : list){
                out.writeObject(data);
            }
        }
    }

    /**
     * Stores the bitmap as PNG bytes, using the length-prefixed format of writeObject_byteList. A
     * null bitmap writes size 0. For PNG, Android ignores the quality value.
     */
    private void writeObject_Bitmap(ObjectOutputStream out, Bitmap img) throws IOException {
        byte[] pngdata = null;
        if(img != null){
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            img.compress(Bitmap.CompressFormat.PNG, 100, bos);
            pngdata = bos.toByteArray();
        }
        writeObject_byteList(out, pngdata);
    }

    /**
     * Writes the length as an int, then the whole array as one object when it is not empty.
     * readObject_Bitmap reads the same two steps.
     */
    private void writeObject_byteList(ObjectOutputStream out, byte[] data) throws IOException {
        int size = 0;
        if(data != null && data.length > 0){
            size = data.length;
        }
        out.writeInt(size);
        if(size > 0){
            out.writeObject(data);
        }
    }

    private String[] readObject_StringList(ObjectInputStream in) throws IOException, ClassNotFoundException{
        String[] list = null;
        // A size of 0 gives null, not an empty array.
        int size = in.readInt();
        if(size > 0){
            list = new String[size];
            for(int i = 0; i < size; i++){
                list[i] = in.readUTF();
            }
        }
        return list;
    }

    private ArrayList<String> readObject_StringArray(ObjectInputStream in) throws IOException, ClassNotFoundException{
        ArrayList<String> list = null;
        int size = in.readInt();
        if(size > 0){
            list = new ArrayList<String>();
            for(int i = 0; i < size; i++){
                list.add(in.readUTF());
            }
        }
        return list;
    }

    private int[] readObject_IntegerList(ObjectInputStream in) throws IOException, ClassNotFoundException{
        int[] list = null;
        int size = in.readInt();
        if(size > 0){
            list = new int[size];
            for(int i = 0; i < size; i++){
                list[i] = in.readInt();
            }
        }
        return list;
    }

    private ArrayList<Integer> readObject_IntegerArray(ObjectInputStream in) throws IOException, ClassNotFoundException{
        ArrayList<Integer> list = null;
        int size = in.readInt();
        if(size > 0){
            list = new ArrayList<Integer>();
            for(int i = 0; i < size; i++){
                list.add(in.readInt());
            }
        }
        return list;
    }

    private HashMap<Integer, ArrayList<LayoutInfo>> readObject_IntegerLayoutInfoArrayHashMap(ObjectInputStream in) throws IOException, ClassNotFoundException{
        HashMap<Integer, ArrayList<LayoutInfo>> map = null;
        int mapsize = in.readInt();
        if(mapsize > 0){
            map = new HashMap<Integer, ArrayList<LayoutInfo>>();
            for(int i = 0; i < mapsize; i++){
                int key = in.readInt();
                int value = key;
                ArrayList<LayoutInfo> list = readObject_LayoutInfoArray(in);
                map.put(value, list);
            }
        }

        return map;
    }

    private HashMap<String, ArrayList<LayoutInfo>> readObject_StringLayoutInfoArrayHashMap(ObjectInputStream in) throws IOException, ClassNotFoundException{
        HashMap<String, ArrayList<LayoutInfo>> map = null;
        int mapsize = in.readInt();
        if(mapsize > 0){
            map = new HashMap<String, ArrayList<LayoutInfo>>();
            for(int i = 0; i < mapsize; i++){
                String key = in.readUTF();
                String value = key;
                ArrayList<LayoutInfo> list = readObject_LayoutInfoArray(in);
                map.put(value, list);
            }
        }

        return map;
    }

    private ArrayList<LayoutInfo> readObject_LayoutInfoArray(ObjectInputStream in) throws IOException, ClassNotFoundException{
        ArrayList<LayoutInfo> list = null;
        int size = in.readInt();
        if(size > 0){
            list = new ArrayList<LayoutInfo>();
            for(int i = 0; i < size; i++){
                list.add((LayoutInfo)in.readObject());
            }
        }
        return list;
    }

    private Object[] readObject_ObjectList(ObjectInputStream in) throws IOException, ClassNotFoundException{
        Object[] list = null;
        int size = in.readInt();
        if(size > 0){
            list = new Object[size];
            for(int i = 0; i < size; i++){
                list[i] = in.readObject();
            }
        }
        return list;
    }

    private ArrayList<LayoutTextInfo> readObject_LayoutTextInfoArray(ObjectInputStream in) throws IOException, ClassNotFoundException{
        Object[] dummy = readObject_ObjectList(in);
        ArrayList<LayoutTextInfo> list = new ArrayList<LayoutTextInfo>();
        if(dummy != null && dummy.length > 0){
            for(int i = 0; i < dummy.length; i++){
                // Each stored object must be a LayoutTextInfo, or the cast throws
                // ClassCastException.
                list.add((LayoutTextInfo)dummy[i]);
            }
        }
        return list;
    }

    private ArrayList<LayoutStampInfo> readObject_LayoutStampInfoArray(ObjectInputStream in) throws IOException, ClassNotFoundException{
        Object[] dummy = readObject_ObjectList(in);
        ArrayList<LayoutStampInfo> list = new ArrayList<LayoutStampInfo>();
        if(dummy != null && dummy.length > 0){
            for(int i = 0; i < dummy.length; i++){
                // Each stored object must be a LayoutStampInfo, or the cast throws
                // ClassCastException.
                list.add((LayoutStampInfo)dummy[i]);
            }
        }
        return list;
    }

    /**
     * Returns null when size 0 was stored or when BitmapFactory cannot decode the bytes.
     */
    private Bitmap readObject_Bitmap(ObjectInputStream in) throws IOException, ClassNotFoundException{
        Bitmap img = null;
        int size = in.readInt();
        if(size > 0){
            byte[] pngByte = (byte[])in.readObject();
            if(pngByte != null && pngByte.length > 0){
                img = BitmapFactory.decodeByteArray(pngByte, 0, pngByte.length);
            }
        }
        return img;
    }

}

/*
 * Builds the File locations the app uses for previews, print images, clipped images, photo
 * thumbnails and saved data, plus a name filter for saved-data files. Each getter resolves a base
 * directory under the app's external files or external cache area from the Context and appends a
 * fixed name. The platform can return null for those base directories when external storage is
 * unavailable, and several getters check for that and return null themselves. No state is kept, so
 * the methods can be called in any order; only the photo-thumbnail and print temp getters create
 * the folder they return.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * ファイル関連設定クラス
 */
public class FileConfig {

    public static final String INTERNAL_STORAGE_FILE_NAME_LOGGER_DATA01 = "logger_data01.bin";

    /**
     * プレビューファイル保存先ディレクトリ名
     */
    private static final String PREVIEW_FOLDER_PATH = "preview";

    //表示(カラー)
    //背景、フレーム合成までした画像の表示に利用される画像
    private static final String MRP_PREVIEW_BASE_FILE_NAME = "mrpPreview.jpg";
    //↑ボーダーレス用JPEGイメージ
    private static final String MRP_BORDERLESS_PREVIEW_FILE_NAME = "mrpPreview-borderless.jpg";
    //↑ボーダー用プレビューJPEGイメージ
    private static final String MRP_BORDERED_PREVIEW_FILE_NAME = "mrpPreview-border.jpg";
    //サムネイル
    private static final String MRP_THUMBNAIL_FILE_NAME = "mrpThumbnail.jpg";


    //ボーダー有り印刷用JPEGイメージ
    private static final String PRINT_BORDERED_JPEG_FILE_NAME = "print-bordered.jpg";

    //ボーダレス印刷用JPEGイメージ
    private static final String MRP_PRINT_JPEG_FILE_NAME = "mrpPrint.jpg";

    /**
     * クリッピング時作成画像ディレクトリ
     */
    private static final String CLIP_IMAGE_FILE_DIRECTORY = "clip_image";


    /**
     * 保存データ用格納パスとプレフィックス
     */
    private static final String PHOTO_THUMBNAIL_DIRECTORY =  "photo-thumb";
    private static final String SAVE_DATA_DIRECTORY = "cp-save";
    private static final String SAVE_DATA_THUMBNAIL_DIRECTORY = "thumbnail";
    private static final String SAVE_DATA_PHOTO_DIRECTORY = "photo";
    private static final String SAVE_DATA_PREFIX = "s";
    private static final String SAVE_DATA_EXTENSION = ".dat";
    /**
     * Two integer arguments become lowercase hex, e.g. String.format(SAVE_FILE_FORMAT, 6699, 5)
     * gives "s1a2b_05.dat"; the first number is unpadded and the second is padded to two hex
     * digits. The prefix and extension are the same constants SaveDataFilter checks, so every name
     * formatted here passes that filter.
     */
    private static final String SAVE_FILE_FORMAT = SAVE_DATA_PREFIX + "%x_%02x" + SAVE_DATA_EXTENSION;



    /**
     *  プレビュー(プリント用モノクロプレビュー)ファイル保存先ディレクトリ名
     */
    private static final String PRINT_DIRECTORY = "print";
    private static final String PRINT_TEMP_DIRECTORY = "temp";

    //印刷用BMPイメージ
    private static final String PRINT_FILE_NAME = "cp_print.bmp";

    //印刷時にデコードしたBMPイメージ
    private static final String PRINT_TEMP_DECODE_BMP_NAME = "cp-decode.bmp";
    //印刷用モノクロJPEGイメージ
    private static final String PRINT_TEMP_MONO_JPEG_NAME = "cp-mono.jpg";

    /**
     * 画像表示のファイル取得
     * sizeTypeによってどちらを取得するかを返す
     * @param context
     * @param sizeType 2の場合はボーダー有り、それ以外はボーダレス
     * @return File
     */
    public static File getColorPreviewFile(Context context, int sizeType){
        // Only the value 2 selects the bordered preview; every other value, including 0 and
        // negatives, falls through to the borderless file.
        if(sizeType == 2){
            return getColorBorderedPreviewFile(context);
        }else{
            return getColorBorderlessPreviewFile(context);
        }
    }

    /**
     * プレビューファイル保存ディレクトリを取得する
     * @param context
     */
    public static File getPreviewFolder(Context context){
        // getExternalFilesDir gives null when external storage is unavailable; this result is
        // returned unchanged, so callers must handle null.
        return context.getExternalFilesDir(PREVIEW_FOLDER_PATH);
    }

    /**
     * 作成、合成の途中イメージファイルを取得
     * @param context
     * @return
     */
    public static File getColorPreviewBaseFile(Context context){
        File prev = FileConfig.getPreviewFolder(context);
        return new File(prev, MRP_PREVIEW_BASE_FILE_NAME);
    }

    /**
     * ボーダレスで作成したプレビューファイル取得
     * @param context
     * @return File
     */

    public static File getColorBorderlessPreviewFile(Context context){
        File prevdir = FileConfig.getPreviewFolder(context);
        return new File(prevdir, MRP_BORDERLESS_PREVIEW_FILE_NAME);
    }

    /**
     * ボーダー有で作成したプレビューファイルを取得
     * @param context
     * @return File
     */
    public static File getColorBorderedPreviewFile(Context context){
        File prevdir = FileConfig.getPreviewFolder(context);
        return new File(prevdir, MRP_BORDERED_PREVIEW_FILE_NAME);
    }

    /**
     * サムネイルファイル取得
     * @param context
     * @return File プレビューフォルダが取得できない場合はnullを返す
     */
    public static File getThumbnailFile(Context context){
        File prev = getPreviewFolder(context);
        if(prev == null){ return null; }
        return new File(prev, MRP_THUMBNAIL_FILE_NAME);
    }

    public static File getClipImageDirectory(Context context) {
        return context.getExternalFilesDir(CLIP_IMAGE_FILE_DIRECTORY);
    }

    /**
     * クリッピング時作成イメージファイル取得
     * @param context
     * @return File クリッピング時作成画像のファイル 作成できない場合はnullを返す
     */
    public static File getNewClipImageFile(Context context, long contentID) {
        int count = 0;
        File newFile = null;
        String newFileName;

        File storageDir = getClipImageDirectory(context);
        if (storageDir == null) {
            return null;
        }

        // Probes names in order and stops at the first that does not exist yet, e.g. contentID 255
        // tries "000000ff_00.png", then "000000ff_01.png", and so on. If all 100 names up to "_99"
        // are taken, newFile is reset to null on the last pass and null is returned. The file is
        // only named here, not created.
        while (count < 100) {
            // Locale.US keeps the digits ASCII whatever the device locale; %08x pads the ID to at
            // least eight hex digits and %02d pads the counter to two.
            newFileName = String.format(Locale.US, "%08x_%02d.png", contentID, count);
            newFile = new File(storageDir, newFileName);
            if (!newFile.exists()) {
                break;
            }
            newFile = null;
            count++;
        }

        return newFile;
    }

    /**
     * クリッピング時画像ディレクトリにある画像を削除する
     * @param context
     * @return 画像削除処理が完了したらtrue 削除に失敗したらfalse
     */
    public static boolean deleteClipImageFiles(Context context) {
        File storageDir = getClipImageDirectory(context);
        boolean isDelete = true;
        // A missing storage area or a missing directory both count as nothing to delete, so both
        // report success.
        if (storageDir == null) {
            return true;
        }

        if(!storageDir.exists()){
            // ファイルが存在しないなら削除されてる
            return true;
        }

        // Every entry is deleted, not only PNG files; listFiles gives null when the directory
        // cannot be read or is not a directory, which is reported as failure.
        File[] pngFiles = storageDir.listFiles();

        if(pngFiles == null){
            return false;
        }

        // A failed delete does not stop the loop; the remaining entries are still tried and the
        // result becomes false. A subdirectory that still holds files cannot be removed by
        // File.delete, so it also yields false.
        for(File png : pngFiles){
            if(!png.delete()){
                isDelete = false;
            }
        }

        return isDelete;
    }

    /**
     * ボーダレス印刷用のイメージファイルを返す。
     * @param context
     * @return File プレビューフォルダが取得できない場合はnullを返す
     */
    public static File getColorBorderlessPrintJpegFile(Context context){
        File prevdir = FileConfig.getPreviewFolder(context);
        if(prevdir == null){ return null; }
        return new File(prevdir, MRP_PRINT_JPEG_FILE_NAME);
    }

    /**
     * ボーダー有り印刷用のイメージファイルを返す
     * @param context
     * @return File プレビューフォルダが取得できない場合はnullを返す
     */
    public static File getColorBorderedPrintJpegFile(Context context){
        File prevdir = FileConfig.getPreviewFolder(context);
        if(prevdir == null){ return null; }
        return new File(prevdir, PRINT_BORDERED_JPEG_FILE_NAME);
    }


    /**
     * フォトサムネイル格納ディレクトリを返す
     * @param context
     * @return フォトサムネイル格納ディレクトリ
     */
    public static File getPhotoThumbnailDirectory(Context context){
        // The folder lives in the external cache, which the platform may clear, so it is created
        // on demand; null comes back when the cache is unavailable or mkdirs fails.
        File cacheDir = context.getExternalCacheDir();
        if(cacheDir == null) return null;

        File photoDir = new File(cacheDir, PHOTO_THUMBNAIL_DIRECTORY);
        if(!photoDir.exists() && !photoDir.mkdirs()){
            return null;
        }

        return photoDir;
    }

    /**
     * データセーブディレクトリ取得
     * 保存データ格納ディレクトリ(cp-save)
     */
    public static File getDataSaveDirectory(Context context){
        return context.getExternalFilesDir(SAVE_DATA_DIRECTORY);
    }

    /**
     * 保存データのサムネイル保存先
     * @return
     */
    public static File getSaveThumbnailDirectory(Context context){
        File dataDir = getDataSaveDirectory(context);
        if(dataDir == null) return null;
        // Both save subfolders are only named under cp-save and are not created here, so code
        // writing into them has to create them first.
        return new File(dataDir, SAVE_DATA_THUMBNAIL_DIRECTORY);
    }

    /**
     * 保存データのフォト格納ディレクトリを返す
     * @return 保存データのフォト格納ディレクトリ
     */
    public static File getSavePhotoDirectory(Context context){
        File dataDir = getDataSaveDirectory(context);
        if(dataDir == null) return null;
        return new File(dataDir, SAVE_DATA_PHOTO_DIRECTORY);
    }

    /**
     * セーブするファイル名(パス除く)のフォーマットを返す
     * @return セーブするファイル名(パス除く)のフォーマット
     */
    public static String getSaveFileFormat(Context context){
        return SAVE_FILE_FORMAT;
    }

    /**
     * 保存データフィルター
     */
    public static class SaveDataFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            // Matching is by name alone: any entry starting with "s" and ending with ".dat"
            // passes, e.g. "s1a2b_05.dat" but also "sample.dat", and directories are not excluded.
            String fileName = file.getName();
            if(fileName.startsWith(SAVE_DATA_PREFIX) && fileName.endsWith(SAVE_DATA_EXTENSION)){
                return true;
            }
            return false;
        }
    }

    /**
     *印刷用BMPファイルを取得
     *@param context
     *@return File(bmp) 保存ディレクトリが取得できなかった場合にnullを返す
     */
    public static File getPrintFile(Context context) {
        File printFolder = context.getExternalFilesDir(PRINT_DIRECTORY);
        if (printFolder == null) {
            return null;
        }
        return new File(printFolder, PRINT_FILE_NAME);
    }


    /**
     * 印刷用一時保存フォルダを返す
     * @return 印刷用一時保存フォルダ
     */
    public static File getPrintTempDirectory(Context context){
        File printFolder = context.getExternalFilesDir(PRINT_DIRECTORY);
        if(printFolder == null){ return null; }
        File tempFolder = new File(printFolder, PRINT_TEMP_DIRECTORY );
        // mkdirs is tried only when the folder is missing; a failed mkdirs gives null, which
        // getPrintTempDecodeBmpFile and getPrintTempMonoJpegFile pass on.
        if(!tempFolder.exists() && !tempFolder.mkdirs()){
            return null;
        }
        return tempFolder;
    }

    /**
     * 印刷時にデコードしたBMPを一時的に保存するFileを返す
     * @return 印刷用BMP保存先Fileインスタンス
     */
    public static File getPrintTempDecodeBmpFile(Context context){
        File temp = getPrintTempDirectory(context);
        if(temp == null){ return null; }
        return new File(temp, PRINT_TEMP_DECODE_BMP_NAME);
    }

    /**
     * 印刷用モノクロJPEGを保存するFileインスタンスを返す
     * @return JPEG形式モノクロイメージ保存Fileインスタンス
     */
    public static File getPrintTempMonoJpegFile(Context context){
        File temp = getPrintTempDirectory(context);
        if(temp == null){ return null; }
        return new File(temp, PRINT_TEMP_MONO_JPEG_NAME);
    }

}

/*
 * Static helpers for an Android app's working files: decoding image files into bitmaps at a
 * reduced size, clearing or deleting folder trees, copying files and folders, downloading a URL to
 * a file, saving bitmaps, listing file names in a tree, unpacking a zip, and copying streams or
 * content URIs to a path. The class holds no state beyond a constant subfolder name that
 * clearTempFoler spares. Several helpers call one another: the folder initializers create through
 * createTempFolder and clear through deleteTempFoler, the folder copiers copy through copy(File,
 * File), and copyUriToPath copies through copy(InputStream, OutputStream). Failures surface in
 * mixed ways: some methods throw, some return false, and the bitmap savers only log.
 */
package com.epson.sd.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File(Bitmap)操作用共通処理.
 *
 */
public class EpFile {
    // レイヤーのサムネイルフォルダの定数
    private static String THUMBNAIL_FOLDER = "/.thumbnail";

    /**
     * コンストラクタ.
     * <p>
     * 本クラスはインスタンス化されません。<br>
	 *
     */
    protected EpFile() {
        // A subclass constructor must call this one, so subclasses cannot be instantiated either.
        throw new UnsupportedOperationException();
    }

    /**
     * ファイル->ビットマップ変換.
     * <p>
     * 指定ファイル→指定WH用に SampleSize を求めて、ビットマップを取出す。
     * </p>
     *
     * @param file ファイル
     * @param dstSize 設定サイズ
     * @return ビットマップ
     * @throws FileNotFoundException プログラムエラー：パスが間違っているとき
     * @throws OutOfMemoryError プログラムエラー：画像が極端に大きい場合に画像の解像度を落とす
     */
    public static Bitmap decodeFile(final File file, final int dstSize) throws FileNotFoundException, OutOfMemoryError {
        // WHだけ検索
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // The larger per-axis ratio decides the sample size, so both sides end up near or under
        // dstSize; for example, 4000x3000 with dstSize 1000 gives max(4+1, 3+1) = 5. dstSize must
        // be nonzero, because it is an integer divisor.
        int wh = Math.max(options.outWidth / dstSize + 1, options.outHeight / dstSize + 1);
        if (wh < 1) {
            wh = 1;
        }

        // The same options object is reused for the real decode, so the bounds-only flag has to be
        // cleared first.
        options.inJustDecodeBounds = false;
        options.inSampleSize = wh;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * 編集一時ファイル削除.
     * <p>
     * ファイルを削除する<br>
     * ファイルが存在しない場合は何もしない。
     * </p>
     *
     * @param path 削除したいパス
     */
    public static void deleteTempFile(String path) {
        File file = new File(path);
        // Only a regular file is deleted; a directory or a missing path is left alone.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 編集一時フォルダ削除.
     * <p>
     * フォルダ内を削除する<br>
     * ファイルが存在しない場合は何もしない。
     * </p>
     *
     * @param path 削除したいパス
     */
    public static void deleteTempFoler(String path) {
        File file = new File(path);
        // listFiles returns null for a missing path or a plain file, which skips the loop.
        File[] listFile = file.listFiles();
        if (null != listFile) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isFile()) {
                    listFile[i].delete();
                } else if (listFile[i].isDirectory()) {
                    deleteTempFoler(listFile[i].toString());
                }
            }
        }
        // Files are removed at every depth, but this method never deletes a directory, so the
        // folder tree itself remains.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }


    /**
     * キャッシュファイル削除.
     * <p>
     * フォルダ内を削除する<br>
     * ファイルが存在しない場合は何もしない。
     * </p>
     *
     * @param path 削除したいパス
     */
    public static void deleteFoler(String path) {
        File file = new File(path);
        File[] listFile = file.listFiles();
        if (null != listFile) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isFile()) {
                    listFile[i].delete();
                } else if (listFile[i].isDirectory()) {
                    // Subfolders are emptied through deleteTempFoler, which keeps them. The final
                    // delete then removes path only if it is a file or an already empty directory.
                    deleteTempFoler(listFile[i].toString());
                }
            }
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * キャッシュファイル削除.
     * <p>
     * フォルダ内を削除する<br>
     * ファイルが存在しない場合は何もしない。
     * </p>
     *
     * @param path 削除したいパス
     */
    public static void deleteFolderForContentsUpdate(String path) {
        File file = new File(path);
        File[] listFile = file.listFiles();
        if (null != listFile) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isFile()) {
                    listFile[i].delete();
                } else if (listFile[i].isDirectory()) {
                    // This recurses into itself, so each subfolder is emptied and then deleted
                    // bottom-up before path itself is deleted.
                    deleteFolderForContentsUpdate(listFile[i].toString());
                }
            }
        }
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * 編集一時フォルダのセーブデータ除外削除.
     * <p>
     * フォルダ内を削除する<br>
     * ファイルが存在しない場合は何もしない。
     * </p>
     *
     * @param path 削除したいパス
     */
    public static void clearTempFoler(String path) {
        // The thumbnail folder is matched by comparing full path strings, ignoring case. Each
        // recursive call builds its own cache path, so a ".thumbnail" folder directly under any
        // visited folder is skipped with its contents.
        String cache = path + THUMBNAIL_FOLDER;
        File file = new File(path);
        File[] listFile = file.listFiles();
        if (null != listFile) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isFile()) {
                    listFile[i].delete();
                } else if (listFile[i].isDirectory()) {
                    if( ! listFile[i].toString().equalsIgnoreCase(cache)){
                        clearTempFoler(listFile[i].toString());
                    }
                }
            }
        }
        if (file.exists()) {
            // As in deleteTempFoler, directories are kept and only their files are removed.
            if (file.isFile()) {
                file.delete();
            }
        }
    }


    /**
     * 編集一時フォルダの初期化.
     * <p>
     * フォルダが無ければ作成し、フォルダ内のファイルを削除する。
     * </p>
     * @param path 初期化するフォルダパス
     */
    public static void initTempFolder(String path) {
        if(!(new File(path).exists())) {
            // The folder is made under a suffixed name and then renamed onto path. This overload
            // ignores failures in either step and still clears path.
            createTempFolder(path + "_epson_temp");
            new File(path + "_epson_temp").renameTo(new File(path));
        }
        deleteTempFoler(path);
    }


    /**
     * 編集一時フォルダの初期化（サブフォルダがある場合）.
     * <p>
     * 先頭のフォルダが無ければ作成してその中のファイルを削除し、<br>
     * 残りのフォルダを作成する。
     * </p>
     * @param path 初期化するフォルダ（サブフォルダ）群
     */
    public static boolean initTempFolder(List<String> path) {
        // The first entry is the root to create and clear; any further entries are subfolders
        // created afterwards. Clearing the root first keeps those subfolders from being emptied
        // right after they are made.
        if(path.isEmpty()) {
            return false;
        }

        if(!(new File(path.get(0)).exists())) {
            // Unlike the single-path overload, a failed create or rename aborts here with false
            // before anything is cleared.
            if(!createTempFolder(path.get(0) + "_epson_temp")){
                return false;
            }
            if(!new File(path.get(0) + "_epson_temp").renameTo(new File(path.get(0)))){
                return false;
            }
        }

        deleteTempFoler(path.get(0));

        for (int index=1; index<path.size(); index++) {
            // createTempFolder returns false for an existing folder, so a subfolder that already
            // exists is kept as it is rather than created again.
            if(!new File(path.get(index)).isDirectory() && !createTempFolder(path.get(index))){
                return false;
            }
        }

        return true;
    }

    /**
     * 編集一時フォルダの作成.
     * <p>
     * 編集用ワークフォルダの作成を行う<br>
     * 既に存在する場合はfalseを返す。
     * </p>
     * @param path 作成するフォルダ
     */
    public static boolean createTempFolder(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs also creates any missing parents and returns false if creation fails.
            return dir.mkdirs();
        }

        return false;
    }


    /**
     * フォルダの作成.
     * <p>
     * フォルダが存在しない場合に作成する。
     * </p>
     * @param path 作成するフォルダ
     */
    public static void createFolder(String path) {

        File dir = new File(path);
        // The mkdirs result is ignored, so callers get no signal when creation fails.
        if (!dir.exists()) {
            dir.mkdirs();
        }

    }

    /**
     * 指定したファイルが存在するかを返す.
     * @param path ファイルパス
     * @return true: 存在する、false: 存在しない
     */
    public static boolean existFile(String path){
        File file = new File(path);
        // This also returns true for a directory.
        if(file.exists()){
            return true;
        }
        return false;
    }


    /**
     * 指定したファイルのコピーを行う.
     * @param src コピー元ファイル
     * @param dest コピー先ファイル
     * @throws IOException IO例外
     */
    public static void copyFile(String src, String dest) throws IOException
    {
        // The boolean from copy is dropped, so a failure to close a stream goes unreported here;
        // other I/O errors still propagate.
        copy(new File(src) ,new File(dest));
    }

    public static boolean dirCopy(File srcPath, File destPath) throws IOException {
        // コピー元ディレクトリの取得
        File[] srcFiles = srcPath.listFiles();
        // コピー先ディレクトリを作成
        destPath.mkdir();
        // コピー元ファイルが存在する場合、再帰コピー
        if (srcFiles != null) {
            // mkdir creates only one level, so destPath's parent must exist; an existing destPath
            // is reused.
            for (File tmpSrc : srcFiles) {
                File tmpDest = new File(destPath.getAbsolutePath() + "/" + tmpSrc.getName());
                if (tmpSrc.isFile()) {
                    //ファイルだったときはcopy()メソッド使用
                    if(!copy(tmpSrc, tmpDest)){
                        // Copying stops at the first failure, and entries already copied stay in
                        // the destination.
                        return false;
                    }
                } else if (!dirCopy(tmpSrc, tmpDest)) {
                    //ディレクトリだったときは再帰コピー
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * ディレクトリの上書きコピー.
     * <p>コピー先に同名ファイルがあれば削除してからコピーする。</p>
     */
    public static boolean dirOverwriteCopy(File srcPath, File destPath) throws IOException {
        // コピー元ディレクトリの取得
        File[] srcFiles = srcPath.listFiles();
        // コピー先ディレクトリを作成
        destPath.mkdir();
        // コピー元ファイルが存在する場合、再帰コピー
        if (srcFiles != null) {
            for (File tmpSrc : srcFiles) {
                File tmpDest = new File(destPath.getAbsolutePath() + "/" + tmpSrc.getName());
                if (tmpSrc.isFile()) {
                    //ファイルだったときはcopy()メソッド使用
                    if (tmpDest.exists()) {
                        // An existing destination file is deleted before the copy, and the copy
                        // then creates it afresh.
                        tmpDest.delete();
                    }
                    if (!copy(tmpSrc, tmpDest)) {
                        return false;
                    }
                } else if (!dirOverwriteCopy(tmpSrc, tmpDest)) {
                    //ディレクトリだったときは再帰コピー
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns true when the whole file is copied and both streams close; an error while copying is
     * rethrown after the streams are closed.
     */
    public static boolean copy(File srcFile, File destFile)  throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);
            byte[] buffer = new byte[8192];
            int len = 0;
            // Blocks of up to 8192 bytes are copied until read reports end of stream.
            while ((len=in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (Throwable e) {
            // 失敗時はストリームを閉じてから例外を投げ直す（クローズに失敗した場合はfalse）
            if (in != null) {
                try{
                    in.close();
                }catch(IOException closeError){
                    // If closing fails on this error path, false is returned and the original
                    // error is not rethrown.
                    return false;
                }
            }
            if (out != null) {
                try{
                    out.close();
                }catch(IOException closeError){
                    return false;
                }
            }
            throw e;
        }

        // Success path: both streams are closed here, and a close failure turns the result into
        // false.
        try{
            in.close();
            out.close();
            return true;
        }catch(IOException e){
            return false;
        }
    }


    /**
     * NIOのtransferToによるコピー.
     */
    public static void copy_nio(File fromFile, File toFile) throws IOException{
        FileChannel src;
        FileChannel dst;
        src = new FileInputStream(fromFile).getChannel();
        // The nested finally blocks close the output channel before the input channel, and the
        // input channel closes even if opening the output fails.
        try {
            dst = new FileOutputStream(toFile).getChannel();
            try {
                // A single transferTo call may move fewer bytes than requested, so it is repeated
                // until the whole file is copied.
                long size = src.size();
                for (long pos = 0; pos < size; ) {
                    long n = src.transferTo(pos, size - pos, dst);
                    if (n <= 0) {
                        break;
                    }
                    pos += n;
                }
            } finally {
                dst.close();
            }
        } finally {
            src.close();
        }
    }

    /**
     * 高速コピーの実装 (NIOを使う).
     * <p>バッファサイズ単位でマップしてコピーしていく。<br>
     * バッファサイズの最低値は1Mとしています。<br>
     * </p>
     *
     * @param fromFileStr 移動元のファイル
     * @param toFileStr 移動先となるファイル
     * @param bufSize 分割コピー時の1回あたりの最大コピーサイズを指定
     * @throws IOException IO例外
     */
    public static void copy(String fromFileStr, String toFileStr, int bufSize) throws IOException{
        FileChannel src;
        FileChannel dst;

        // Sizes below 1 MiB (1<<20 bytes) are raised to 1 MiB, so a small or negative bufSize
        // still copies in 1 MiB chunks.
        if (bufSize < 1<<20) {
            bufSize = 1<<20;
        }
        src = new FileInputStream(fromFileStr).getChannel();
        dst = new FileOutputStream(toFileStr).getChannel();

        try{
            long size = src.size();

            for (long pos = 0; pos < size; ){
                // Each chunk is bufSize bytes except the last; for example, a 2.5 MiB file with a
                // 1 MiB bufSize is copied as 1, 1 and 0.5 MiB.
                int s = (pos + bufSize < size) ? bufSize : (int)(size - pos);
                // The source region is memory-mapped read-only and written straight to the output
                // channel.
                dst.write(src.map(FileChannel.MapMode.READ_ONLY, pos, s));
                pos += s;
            }

        }finally{
            src.close();
            dst.close();
        }

    }

    /**
     * ファイルダウンロードを行う
     *
     * @param sourceFileUrl ダウンロード元のファイルURL
     * @param dirPath ダウンロード先のフォルダ
     * @param dstFileName ダウンロード先のファイル名
     * @param myContext コンテキスト
     * @return ダウンロード成功/失敗
     * */
    public static boolean downloadFile(String sourceFileUrl, String dirPath, String dstFileName, Context myContext){
        // Set to false only by an IOException; other failure paths return false directly.
        boolean brtn = true;

        EpLog.i("Start Downloading ...","..................");
        /*
         * ホルダーがなかったら作成
         */
        File ndir = new File(dirPath);
        // The target folder and any missing parents are created first, so the output file can be
        // opened.
        if(!ndir.exists()){
            ndir.mkdirs();
        }

        try {
            File file = new File(dirPath, dstFileName);

            // map the URL to an URL object
            URL url = new URL(sourceFileUrl);
            // open the connection
            HttpURLConnection urlConnection = null;
            try{
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            catch ( ClassCastException e ) {
                // openConnection yields a non-HTTP connection for schemes such as file, and the
                // cast then fails.
                EpLog.e("Error ClassCastException", e);
                e.printStackTrace();
                return false;
            }

            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);

            urlConnection.connect();

            // create input stream to read data
            EpLog.i("Start getInputStream ","............");
            InputStream inputStream = new BufferedInputStream(url.openStream());
            EpLog.i("End getInputStream ","............");

            byte[] buffer = new byte[4096];

            // connect the input stream to the output stream
            FileOutputStream fos = new FileOutputStream(file);

            try{
                while(true){
                    int bufferLength = inputStream.read(buffer);

                    EpLog.i(" | Data download .... ","" + bufferLength);

                    // A read result of 0 or -1 ends the copy.
                    if (bufferLength <= 0) {
                        break;
                    }
                    fos.write(buffer, 0, bufferLength);
                }
            }catch(Exception e){
                e.printStackTrace();
                return false;
            }

            fos.close();
            inputStream.close();

        }catch(final IOException e){

            EpLog.e("Error reading file", e);
            // Any IOException, including a malformed URL or connection failure, ends here and
            // gives false.
            brtn = false;

        }

        return brtn;
    }

    /**
     * 指定するBitmapをファイルに保存する。
     *
     * @param storeBitmap 保存するビットマップ
     * @param dirPath 保存フォルダ
     * @param dstFileName ファイル名
     */
    public static void saveBitmapToJpeg(Bitmap storeBitmap, String dirPath, String dstFileName){
        // This overload saves at maximum quality, 100.
        saveBitmapToJpeg(storeBitmap, dirPath, dstFileName, 100);
    }

    /**
     * 指定するBitmapをファイルに保存する。(品質指定ver)
     *
     * @param storeBitmap 保存するビットマップ
     * @param dirPath 保存フォルダ
     * @param dstFileName ファイル名
     * @param quality 品質 (0-100)
     */
    public static void saveBitmapToJpeg(Bitmap storeBitmap, String dirPath, String dstFileName, int quality){

        try{

            // dirPath must already exist; an existing file of the same name is overwritten.
            FileOutputStream out = new FileOutputStream(new File(dirPath, dstFileName));

            storeBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();

        }catch(Exception e){

            // Failures are only logged, so the caller is not told whether the file was written.
            EpLog.e("Error",""+e.toString());
        }
    }

    /**
     * 指定するBitmapをファイルに保存する。
     *
     * @param storeBitmap 保存するビットマップ
     * @param dirPath 保存フォルダ
     * @param dstFileName ファイル名
     */
    public static void saveBitmapToPng(Bitmap storeBitmap, String dirPath, String dstFileName){
        // This overload passes quality 100.
        saveBitmapToPng(storeBitmap, dirPath, dstFileName, 100);
    }

    /**
     * 指定するBitmapをファイルに保存する。(品質指定ver)
     *
     * @param storeBitmap 保存するビットマップ
     * @param dirPath 保存フォルダ
     * @param dstFileName ファイル名
     * @param quality 品質 (0-100)
     */
    public static void saveBitmapToPng(Bitmap storeBitmap, String dirPath, String dstFileName, int quality){

        try{

            FileOutputStream out = new FileOutputStream(new File(dirPath, dstFileName));

            storeBitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            out.close();

        }catch(Exception e){

            // Failures are only logged; the caller is not told.
            EpLog.e("Error",""+e.toString());
        }
    }

    /**
     * Returns the bare names of all regular files under the folder at any depth, without their
     * paths, so files with the same name in different folders appear more than once. Directories
     * are not listed.
     */
    public static List<String> getAllChildren(String strDirPath)
    {
        File dirPath = new File(strDirPath);
        List<String> strChildrenList = new ArrayList<String>();
        // listFiles returns null for a missing or unreadable path or a plain file, which then
        // gives no children.
        File[] dirFiles = dirPath.listFiles();
        List<File> fileList = new LinkedList<>(dirFiles != null ? Arrays.asList(dirFiles) : new ArrayList<File>());

        while (!fileList.isEmpty())
        {
            // Taking from the front and putting a folder's children back at the front walks the
            // tree depth-first.
            File childFile = fileList.remove(0);
            File[] childFiles = childFile.listFiles();
            if (childFile.isDirectory())
                fileList.addAll(0, childFiles != null ? Arrays.asList(childFiles) : new ArrayList<File>());
            else
                strChildrenList.add(childFile.getName());

        }

        return strChildrenList;
    }



    /**
     * Zipの展開処理
     *
     * @param src zipファイルパス
     * @param dest 展開先フォルダ
     * @return true 成功 false 失敗
     * @throws FileNotFoundException Zipファイルや展開先フォルダが見っからなかった時のエラー
     * @throws IOException Zipファイルの読み込みに失敗した
     */
    public static boolean zipExtract(String src, String dest) throws FileNotFoundException,IOException {

        try {
            ZipInputStream zipInStream = null;

            zipInStream = new ZipInputStream(new FileInputStream(src));

            ZipEntry zipEntry = null;

            while ((zipEntry = zipInStream.getNextEntry()) != null) {
                // Only the last path component of each entry name is kept, so every entry is
                // written directly into dest.
                File nentry = new File(zipEntry.getName());
                // dest must already exist; an existing file of the same name is overwritten.
                BufferedOutputStream bufout = new BufferedOutputStream(new FileOutputStream(dest + "/" + nentry.getName()));
                byte [] buffer = new byte[1024];

                int n;
                // zipInStream.read returns -1 at the end of the current entry, not the end of the
                // archive.
                while ((n = zipInStream.read(buffer)) != -1) {
                    bufout.write(buffer,0,n);
                }

                zipInStream.closeEntry();
                bufout.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Errors are printed and rethrown, so the method never returns false.
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        return true;
    }


    /**
     * ストリームの書き込み
     *
     * @param in inputストリーム
     * @param out outputストリーム
     * @return true 成功 false 失敗
     * @throws IOException
     */
    public static boolean copy(InputStream in, OutputStream out) throws IOException {
        // A null stream returns false without closing the other stream.
        if (in == null || out == null) {
            return false;
        }

        try {
            byte[] buffer = new byte[8192];
            int len;

            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

            out.flush();
            return true;
        } finally {
            // Both streams are closed whether or not the copy succeeds, and close errors are
            // ignored.
            try { in.close(); } catch (IOException ignore) {}
            try { out.close(); } catch (IOException ignore) {}
        }
    }


    /**
     * ファイルを任意の場所にコピーする
     *
     * @param context コンテキスト
     * @param srcUri コピー元のUri
     * @param dstPath コピー先のパス
     * @throws IOException
     */
    public static void copyUriToPath(Context context, Uri srcUri, String dstPath) throws IOException {
        // The destination file is opened, and so created or truncated, before the null check on
        // the input stream.
        try (InputStream in = context.getContentResolver().openInputStream(srcUri);
             OutputStream out = Files.newOutputStream(Paths.get(dstPath))) {
            if (in == null) {
                throw new IOException("Cannot open input stream for uri: " + srcUri);
            }
            // copy also closes both streams; the try-with-resources then closes them again.
            if (!copy(in, out)) {
                throw new IOException("Copy from Uri failed: " + srcUri + " -> " + dstPath);
            }
        }
    }


    /**
     * 指定フォルダ配下をクリアする
     *
     * @param folderPath フォルダのパス
     */
    public static void clearFolderContents(String folderPath) {
        File folder = new File(folderPath);
        // A missing path or a plain file is ignored, and the folder itself is always kept.
        if (!folder.exists() || !folder.isDirectory()) {
            return;
        }
        File[] files = folder.listFiles();
        if (null == files) {
            return;
        }
        // Files go through deleteTempFile; subfolders go through deleteFoler, which deletes a
        // subfolder only when nothing is left inside it.
        for (File f : files) {
            if (f.isFile()) {
                deleteTempFile(f.getAbsolutePath());

            } else if (f.isDirectory()) {
                deleteFoler(f.getAbsolutePath());
            }
        }
    }
}

/*
 * Saves a layout in the background and packs it into a single user data file. doInBackground
 * chooses edit or auto save locations by saveMode. It then writes the thumbnail, copies photos,
 * background images and stamps into the work folder, and writes the layout file and a serialized
 * SaveDataInfo header. saveUserData joins these files behind a head mark and the header length
 * into a file in the user folder. checkWorkFile deletes work files that are not in the packed
 * list, and the task waits until a minimum duration has passed before passing 0 or -1 to the
 * callback.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.epson.mobilephone.creative.main.EpApp;
import com.epson.sd.common.util.EpFile;
import com.epson.sd.common.util.EpLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

class LayoutDataSaveTask extends AsyncTask<Object, Void, Integer> {

    private LayoutDataSaveTaskCallback mLayoutDataSaveTaskCallback;
    private Context mContext;
    private String mWorkFolder;

    LayoutDataSaveTask(Context context, String workFolder, LayoutDataSaveTaskCallback layoutDataSaveTaskCallback) {
        mContext = context;
        mWorkFolder = workFolder;
        mLayoutDataSaveTaskCallback = layoutDataSaveTaskCallback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Object... args) {
        // The result stays -1 unless every step through the work folder cleanup completes without
        // an exception.
        Integer ret = -1;
        long startTimeStamp = 0;

        // 保存開始時間をセット
        startTimeStamp = System.currentTimeMillis();
        // Expected arguments in order: LayoutInfo, save mode, type mode, thumbnail Bitmap, and a
        // minimum task duration in milliseconds as a Long. Any other order fails at these casts.
        LayoutInfo info = (LayoutInfo) args[0];
        int saveMode = (Integer) args[1];
        int typeMode = (Integer) args[2];
        Bitmap thum = (Bitmap) args[3];
        // 保存中待機時間
        long stopTimeStamp = (Long)args[4];

        // These two lists are kept parallel: each path added gets its file size added at the same
        // position, in the order the files are later joined.
        ArrayList<String> savePathName = new ArrayList<>();
        ArrayList<Integer> offsetImage = new ArrayList<>();

        String filesPath = null;
        String saveName = null;
        String savePath = null;
        String thumPath = null;
        String thumName = null;

        info.setWorkFolder(mWorkFolder);

        // saveMode 0 selects edit locations and 1 selects auto locations; any other value leaves
        // all five paths null.
        if (saveMode == 0) {
            filesPath = info.getEditSaveFolder(typeMode);
            saveName = info.getEditSaveName(typeMode);
            savePath = info.getEditSavePath(typeMode);
            thumPath = info.getEditThumPath(typeMode);
            thumName = info.getEditThumName(typeMode);

        } else if (saveMode == 1) {
            filesPath = info.getAutoSaveFolder(typeMode);
            saveName = info.getAutoSaveName(typeMode);
            savePath = info.getAutoSavePath(typeMode);
            thumPath = info.getAutoThumPath(typeMode);
            thumName = info.getAutoThumName(typeMode);
        }

        try {
            EpFile.createFolder(filesPath);
            EpFile.createFolder(LayoutDataFile.getUserFolder());


            // サムネイルを保存
            saveThumbnail(thumPath, thum);
            info.setThumbnail(thumName);
            savePathName.add(thumPath);
            offsetImage.add((int) new File(thumPath).length());


            //画像を保存
            int maxSize = info.getPhotoDataListSize();
            for (int i = 0; i < maxSize; i++) {
                LayoutInfo.ContentData.PhotoData photoData = info.getPhotoDataList(i);
                // Photos with an empty image path are skipped. Each copied photo's path in the
                // layout is replaced by its copy in the work folder, named by the hash of the
                // source path, so the same source always maps to the same file.
                if (photoData.image_imagepath.length() > 0) {
                    photoData.image_imagepath = savePhotos(photoData.image_imagepath, filesPath);
                    savePathName.add(photoData.image_imagepath);
                    offsetImage.add((int) new File(photoData.image_imagepath).length());
                }
            }

            //背景及びスタンプを保存
            if (info.getBackground().isImage()) {
                // Every path from getImagePaths is copied and packed. The single getImagePath is
                // copied separately and written back into the layout, but is not added to the pack
                // list here.
                String path[] = info.getBackground().getImagePaths();
                for (int i = 0; i < path.length; i++) {
                    String pathContent = saveBuildInContents(path[i], filesPath);
                    savePathName.add(pathContent);
                    offsetImage.add((int) new File(pathContent).length());
                }
                String pathContent = saveBuildInContents(info.getBackground().getImagePath(), filesPath);
                info.getBackground().setImagePath(pathContent);
            }
            ArrayList<LayoutInfo.ContentData.StampData> stampData = info.getStampDataList();
            int stampSize = stampData.size();
            for (int i = 0; i < stampSize; i++) {

                // Each stamp file is found by its stamp number and copied in from assets or,
                // failing that, from the file system.
                String path = LayoutStampData.getStampPath_L(stampData.get(i).stampNo, filesPath);
                String pathContent = saveBuildInContents(path, filesPath);
                savePathName.add(pathContent);
                offsetImage.add((int) new File(pathContent).length());
            }

            // レイアウト情報ファイルを保存
            if (!info.saveLayoutInfoFile(savePath)) {
                throw new IOException("layout file not saved: " + savePath);
            }
            savePathName.add(savePath);
            offsetImage.add((int) new File(savePath).length());


            SaveDataInfo saveDataInfo = new SaveDataInfo();
            saveDataInfo.setMformatVersion(LayoutDataFile.getFormatVersion());
            if (saveMode == 0) {
                saveDataInfo.setCreateTimeStamp(info.getCreateEditTimeStamp());
                saveDataInfo.setUpdateTimeStamp(info.getUpdateEditTimeStamp());
            } else if (saveMode == 1) {
                saveDataInfo.setCreateTimeStamp(info.getCreateAutoTimeStamp());
                saveDataInfo.setUpdateTimeStamp(info.getUpdateAutoTimeStamp());
            }
            saveDataInfo.setFolderName(saveName);
            saveDataInfo.setPaperSizeId(info.getPaperSizeId());
            saveDataInfo.setPaperSizeName(info.getPaperSizeName());
            saveDataInfo.setSaveMode(saveMode);
            /* typeModeが256の場合は0として保存 */
            saveDataInfo.setTypeMode(typeMode == 256 ? 0 : typeMode);

            saveDataInfo.setAutoSaveName(info.getAutoSaveName(typeMode));
            saveDataInfo.setEditSaveName(info.getEditSaveName(typeMode));
            saveDataInfo.setObfuscationMode(LayoutDataFile.getObfuscationMode());
            // Both offsets are the plain file sizes of the thumbnail and the layout file written
            // above.
            saveDataInfo.setOffseThumbnail((int) new File(thumPath).length());
            saveDataInfo.setOffsetJson((int) new File(savePath).length());
            saveDataInfo.setOffsetImage(offsetImage);
            saveDataInfo.setPathName(savePathName);
            // The header is serialized before its own path is inserted at index 0, so the stored
            // lists never include the header. The insert makes the header the first block joined
            // after the head mark and length.
            String path = saveHeader(saveDataInfo, filesPath);
            savePathName.add(0, path);
            offsetImage.add(0, (int) new File(path).length());

            //ユーザーデータにまとめる
            saveUserData(saveName, savePathName, filesPath);
            // Removing the header path again means checkWorkFile deletes the header file from the
            // work folder once it has been packed.
            savePathName.remove(0);

            //作品データからユーザーデータを生成したあとの不要なファイルを削除
            checkWorkFile(savePathName, filesPath);

            ret = 0;
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }

        //指定時間が経過するまで待機
        long time;
        // Polls every 100 ms until stopTimeStamp ms have passed since the start. For example, a
        // 300 ms save with stopTimeStamp 1000 sleeps about 700 ms more. An interrupt does not end
        // the wait.
        while (true) {
            time = System.currentTimeMillis() - startTimeStamp;
            if (time >= stopTimeStamp) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    // ユーザーデータにまとめたあとの不要ファイルの削除
    private void checkWorkFile(ArrayList<String> savePathName, String filesPath) {

        // Every file in the work folder whose getPath string is not exactly in the list is
        // deleted, so the listed paths must be built the same way that File.getPath reports them.
        File[] files = new File(filesPath).listFiles();

        for (File file : files) {
            if (savePathName.indexOf(file.getPath()) == -1) {
                file.delete();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mLayoutDataSaveTaskCallback != null) {
            mLayoutDataSaveTaskCallback.notifyLayoutDataSaveTask(result);
        }
    }

    private void saveUserData(String saveName, ArrayList<String> savePathName, String filesPath) throws IOException {

        // The header file size is written as an 8-byte big-endian long; 500 bytes gives 00 00 00
        // 00 00 00 01 F4.
        long headerSize = new File(filesPath + File.separator + LayoutDataFile.getHeaderName()).length();
        byte[] headerLength = ByteBuffer.allocate(8).putLong(headerSize).array();

        byte[] head = new byte[0];
        try {
            String headMark = LayoutDataFile.getHeadMark();
            head = headMark.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The output file is named saveName inside the user folder, and any earlier file with that
        // name is overwritten.
        String UserPath = LayoutDataFile.getUserFolder() + File.separator + saveName;
        File f = new File(UserPath);
        FileChannel dstCh = null;
        FileChannel srcCh = null;
        try {
            dstCh = new FileOutputStream(f, false).getChannel();
            dstCh.write(ByteBuffer.wrap(head));
            dstCh.write(ByteBuffer.wrap(headerLength));

            // One 16 KB buffer is reused for all sources. Files are appended whole, in list order
            // and with no separators, so only the recorded sizes mark where each one ends.
            ByteBuffer buf = ByteBuffer.allocateDirect(16 * 1024);

            for (String path : savePathName) {
                srcCh = getSrcChannel(path);
                while (true) {
                    // Clearing before each read and flipping before each write makes only the
                    // bytes just read get written.
                    buf.clear();
                    int readNum = srcCh.read(buf);
                    if (readNum < 0) {
                        break;
                    }
                    buf.flip();
                    dstCh.write(buf);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                srcCh.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            try {
                dstCh.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        EpLog.i("file size = " + new File(UserPath).length());


    }

    public FileChannel getSrcChannel(String path) throws IOException {
        // The returned channel owns the stream, so closing the channel releases the file.
        FileInputStream in = new FileInputStream(path);
        return in.getChannel();

    }


    private String saveHeader(SaveDataInfo saveDataInfo, String filesPath) throws IOException {

        String headerPath = filesPath + File.separator + LayoutDataFile.getHeaderName();

        ObjectOutputStream objectOutputStream = null;
        try {
            // Uses Java object serialization and overwrites any earlier header file in the work
            // folder.
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(headerPath));
            objectOutputStream.writeObject(saveDataInfo);

        } catch (IOException e1) {
            throw e1;
        }

        return headerPath;
    }


    /**
     * サムネイル画像ファイルを保存
     */
    private void saveThumbnail(String path, Bitmap bitmap) {
        // Bitmap→Byte配列
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The thumbnail is always stored as JPEG at quality 80.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        byte[] bImage = bos.toByteArray();
        try {
            bos.close();
            writeData(path, bImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String savePhotos(String path, String filesPath) throws Exception {
        // The copy is named by the 128 hex digits of the SHA-512 of the source path, so names do
        // not depend on the original file name.
        String saveName = makeHashString(path);
        String savePath = filesPath + File.separator + saveName;
        copyFile(path, savePath);
        return savePath;
    }

    private String saveBuildInContents(String path, String filesPath) throws Exception {
        String saveName = new File(path).getName();
        String savePath = filesPath + File.separator + saveName;
        copyFromAssets(path, savePath);
        return savePath;
    }


    private void copyFile(String fileName, String savePath) throws Exception {

        File file = new File(savePath);
        // An existing target is kept as it is, so a photo copied on an earlier save under the same
        // hash is not copied again.
        if (file.exists()) {
            return;
        }
        EpFile.copy(fileName, savePath, 5 * 1024 * 1024);
    }

    public static void copyFromAssets(String fileName, String savePath) throws IOException {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = EpApp.getAppContext().getAssets().open(fileName);

        } catch (FileNotFoundException e) {
            try {
                in = new FileInputStream(fileName);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (in == null) {
            return;
        }

        try {
            out = new FileOutputStream(savePath);
            byte[] buf = new byte[1024];
            int len = 0;
            // read returns -1 only at end of stream; a read of 0 bytes keeps the loop going.
            while ((len = in.read(buf)) >= 0) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
            in.close();
        }
    }


    private void writeData(String filePath, byte[] data) {
        File flie = new File(filePath);
        try {
            OutputStream out = new FileOutputStream(flie);
            try {
                out.write(data, 0, data.length);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private static String makeHashString(String value) {
        MessageDigest digest = null;
        StringBuilder result = null;
        try {

            digest = MessageDigest.getInstance("SHA-512");
            // getBytes uses the platform default charset, so the hash depends on that encoding.
            digest.update(value.getBytes());

            byte[] digestData = digest.digest();
            result = new StringBuilder();

            for (byte b : digestData) {
                // Each byte becomes two lowercase hex digits; for example, 0x0a becomes "0a".
                result.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * コールバックインターフェース
     */
    public interface LayoutDataSaveTaskCallback {
        /**
         * Receives 0 on success or -1 on failure, on the UI thread.
         */
        void notifyLayoutDataSaveTask(int i);
    }
}

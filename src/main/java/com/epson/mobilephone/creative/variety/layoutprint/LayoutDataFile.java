package com.epson.mobilephone.creative.variety.layoutprint;

import android.content.Context;
import android.os.Environment;

import com.epson.mobilephone.creative.main.EpApp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * Holds the on-disk format constants, resolves the work folder and reads user files back; saves are
 * reported back through LayoutDataFileCallback.
 */
public class LayoutDataFile {
    private static final long SAVE_WAIT_TIME = 2000;        // 保存開始までの時間
    private static final int FORMAT_VERSION = 1;
    private static final String HEAD_MARK = "ECC1";           // Header
    private static final int OBFUSCATION_MODE = 0;
    private static final String USER_FOLDER = "EpsonCollage";
    private static final String WORK_FOLDER = "work";
    private static final String HEADER = "head";

    private static boolean mCacheUserFolder = true;

    private LayoutDataFileCallback mLayoutDataFileCallback;

    public interface LayoutDataFileCallback {
        void notifyLayoutDataSaveTask(int layout_no);
        void notifyLayoutDataLoadTask(LayoutInfo layoutinfo);
        void notifyFindUserFilesTask(ArrayList<LayoutDataUserFileInfo> list);
    }

    /**
     * Reads a user file as LayoutDataSaveTask writes it: the head mark, the header length as an
     * 8-byte big-endian long, the header (a serialized SaveDataInfo), then each file of its path
     * list, of the size at the same index. Each file goes into its folder under the work folder.
     * @return [0] the layout info file (the list's last file), [1] the SaveDataInfo
     */
    public Object[] getUserFileAll(String userFilePath) throws IOException {
        DataInputStream input = new DataInputStream(new FileInputStream(userFilePath));
        try {
            input.readFully(new byte[HEAD_MARK.getBytes("UTF-8").length]);
            byte[] header = new byte[(int) input.readLong()];
            input.readFully(header);
            SaveDataInfo saveDataInfo;
            try {
                saveDataInfo = (SaveDataInfo) new ObjectInputStream(new ByteArrayInputStream(header)).readObject();
            } catch (ClassNotFoundException e) {
                throw new IOException(e);
            }
            String folder = getWorkFolder(EpApp.getAppContext()) + File.separator + saveDataInfo.getFolderName();
            String layoutPath = null;
            ArrayList<String> pathNames = saveDataInfo.getPathName();
            for (int i = 0; i < pathNames.size(); i++) {
                byte[] data = new byte[saveDataInfo.getOffsetImage().get(i)];
                input.readFully(data);
                layoutPath = folder + File.separator + new File(pathNames.get(i)).getName();
                saveBinaryFile(data, layoutPath);
            }
            return new Object[]{layoutPath, saveDataInfo};
        } finally {
            input.close();
        }
    }

    /**
     * Writes only when the target file is absent, so an existing file is never overwritten and the
     * call silently does nothing; parent folders are created first so the stream can open.
     */
    private void saveBinaryFile(byte[] data, String userFilePath) throws IOException {
        File file = new File(userFilePath);
        if(!file.exists()) {
            File dir = file.getParentFile();
            if(!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream outputstream = new FileOutputStream(userFilePath);
            outputstream.write(data);
            outputstream.flush();
            outputstream.close();
        }
    }

    /**
     * 作業フォルダを取得する（必要なら作成する）
     * @return 作業フォルダのパス(String)
     */
    public static  String getWorkFolder(Context context) {
        File dir = context.getCacheDir();
        // When the flag is off the plain cache directory itself is returned and no folder is
        // created.
        if(mCacheUserFolder){
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // External storage is preferred while mounted; otherwise the "work" folder goes
                // under the internal cache directory.
                dir = new File(context.getExternalFilesDir(null).getAbsolutePath() + File.separator + WORK_FOLDER);
            } else {
                dir = new File(context.getCacheDir().getAbsolutePath() + File.separator + WORK_FOLDER);
            }
            // mkdirs is called every time and its result is ignored, so an existing folder is not
            // an error.
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public static String getHeaderName(){
        return HEADER;
    }

    public static String getHeadMark(){
        return HEAD_MARK;
    }

    public static int getFormatVersion(){
        return FORMAT_VERSION;
    }

    public static int getObfuscationMode(){
        return OBFUSCATION_MODE;
    }

}

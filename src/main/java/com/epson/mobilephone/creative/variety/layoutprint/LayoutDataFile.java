package com.epson.mobilephone.creative.variety.layoutprint;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Holds the on-disk format constants and resolves the work folder; saves are reported back through
 * LayoutDataFileCallback.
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

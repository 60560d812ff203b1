/*
 * Copies content from the app's assets to local storage in two passes. doInBackground first walks
 * the asset tree under "contents" into a path list and copies it into the preset contents folder;
 * only if that pass reports success does it refill the list from the "collage" tree and copy that
 * into the contents folder. Each pass empties its destination first, and asset folders are told
 * apart from files by trying to open them. The callback receives mStatusCode, which stays 0, not
 * the Boolean result.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.task;

import android.content.Context;
import android.content.res.AssetManager;

import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CollageTaskCopyContents extends JavaConcurrent<Void, Integer, Boolean> implements CollagePrint.CollageStatusCode, CollagePrint.CollagePrintDefine {

    String LOGTAG = "CollageTaskCopyContents";

    private Context mContext;
    private CollageTaskCopyContentsCallback mCollageTaskCopyContentsCallback;

    private int mStatusCode;

    private AssetManager mAssetManager;
    /**
     * Destination of the second pass, the "collage" asset tree.
     */
    private String mDstPath;
    /**
     * Destination of the first pass, the "contents" asset tree.
     */
    private String mDownloadPath;

    public interface CollageTaskCopyContentsCallback {
        void notifyCollageTaskCopyContents(int statusCode);
    }

    public CollageTaskCopyContents(Context context, CollageTaskCopyContentsCallback callback) {
        mContext = context;
        mCollageTaskCopyContentsCallback = callback;
        mStatusCode = 0;

        mAssetManager = mContext.getResources().getAssets();
        mDstPath = CollagePrint.getContentsFolder(mContext);
        mDownloadPath = CollagePrint.getPresetContentsFolder(mContext);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Values arrive from copy_asset_list as (entries processed so far, total entries) and are
        // only handed to super here.
        super.onProgressUpdate(values);
    }

    /**
     * Returns true only if both passes succeed. The return value of check_asset_contens is
     * ignored, so copying goes ahead with whatever paths were collected, even from an empty or
     * partly listed tree.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;

        boolean asset_financed_find = false;
        boolean asset_downloaded_find = false;

        ArrayList<String> arrayList = new ArrayList<String>();

        check_asset_contens("contents", arrayList);
        // copy_asset_list drops the prefix by character count, not by matching text, so
        // CONTENS_DOWNLOAD_V6_FOLDER must be exactly as long as the leading part of the listed
        // paths.
        asset_downloaded_find =  copy_asset_list(CONTENS_DOWNLOAD_V6_FOLDER, mDownloadPath, arrayList);

        if(asset_downloaded_find) {
            // The list is cleared so the second pass copies only collage entries; if the first
            // pass fails, the second is skipped and its destination is left untouched.
            arrayList.clear();
            check_asset_contens("collage", arrayList);
            asset_financed_find = copy_asset_list(CONTENS_ASSET_V6_FOLDER, mDstPath, arrayList);

            if(asset_financed_find) {
                    ret = true;
            }
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Callbackに通知
        if ( mCollageTaskCopyContentsCallback != null ) {
            mCollageTaskCopyContentsCallback.notifyCollageTaskCopyContents(mStatusCode);
        }
    }

    /**
     * Recursively copies an asset folder to dstPath, creating directories as needed. An entry
     * counts as a folder when open throws FileNotFoundException; any other IOException leaves is
     * null, which makes that entry's result false. The returned flag reflects the last entry
     * processed, an empty or unlistable folder returns false, and a failing subfolder stops the
     * loop.
     */
    private boolean copy_asset_contens(String assetPath, String dstPath) {
        boolean ret = false;

        String[] assetList = null;
        try {
            assetList = mAssetManager.list(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (assetList != null) {
            for (int i = 0; i < assetList.length; i++) {
                String assetPathFull = assetPath + File.separator + assetList[i];
                String dstPathFull = dstPath + File.separator + assetList[i];
                ret = true;

                boolean isFolder = false;
                InputStream is = null;
                try {
                    is = mAssetManager.open(assetPathFull);
                } catch (FileNotFoundException e) {
                    isFolder = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(isFolder) {
                    // ディレクトリの場合は再帰的に展開
                    File file = new File(dstPathFull);
                    if( !file.exists() ) {
                        file.mkdirs();
                    }
                    ret = copy_asset_contens(assetPathFull, dstPathFull);
                    if(!ret) {
                        break;
                    }
                } else {
                    if (is != null) {

                        // 親ディレクトリ生成
                        File parentDir = new File(dstPathFull).getParentFile();
                        if( !parentDir.exists() ) {
                            parentDir.mkdirs();
                        }

                        OutputStream os = null;
                        try {
                            // Passing false truncates an existing file instead of appending to it.
                            os = new FileOutputStream(dstPathFull, false);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            ret = false;
                        }
                        if (os != null) {
                            // Copies in 1 KB chunks; read returns -1 at end of stream, and only
                            // the bytes actually read are written.
                            final int BUE_SIZE = 1024;
                            byte[] bytes = new byte[BUE_SIZE];
                            int size = 0;
                            try {
                                while ((size = is.read(bytes)) != -1) {
                                    os.write(bytes, 0, size);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                ret = false;
                            }
                            try {
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                ret = false;
                            }
                        }
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            ret = false;
                        }
                    } else {
                        ret = false;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Collects the path of every file under assetPath into arrayList, depth first, using the same
     * open-and-catch test to detect folders. Paths keep the assetPath prefix, for example
     * contents/templates/a.json. It returns false for an empty or unlistable folder, and when a
     * subfolder returns false its remaining siblings are not visited.
     */
    private boolean check_asset_contens(String assetPath, ArrayList<String> arrayList) {
        boolean ret = false;

        String[] assetList = null;
        try {
            assetList = mAssetManager.list(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (assetList != null) {
            for (int i = 0; i < assetList.length; i++) {
                String assetPathFull = assetPath + File.separator + assetList[i];
                ret = true;

                boolean isFolder = false;
                InputStream is = null;
                try {
                    is = mAssetManager.open(assetPathFull);
                } catch (FileNotFoundException e) {
                    isFolder = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(isFolder) {
                    // ディレクトリの場合は再帰的に展開
                    ret = check_asset_contens(assetPathFull, arrayList);
                    if(!ret) {
                        break;
                    }
                } else {
                    // The path is recorded even if open failed with an IOException other than
                    // FileNotFoundException; the stream is opened only to classify the entry and
                    // is closed straight away.
                    arrayList.add(assetPathFull);
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Copies each listed asset to dstPath, rebuilding its folder structure minus the synJsonPath
     * prefix. dstPath is deleted first, so afterwards the destination holds only this list. The
     * result is true when the most recently opened file was fully written and closed, and false
     * for an empty list.
     */
    private boolean copy_asset_list(String synJsonPath, String dstPath, ArrayList<String> arrayList) {
        boolean ret = false;

        int synJsonPathSize = synJsonPath.length();

        deleteFolder(dstPath);

        for (int i = 0; i < arrayList.size(); i++) {

            String synPathFull = arrayList.get(i);

            File assetFile = new File(synPathFull);

            String synJsonName = assetFile.getName();

            String synParentPath = assetFile.getParent();
            // The prefix is removed by length: if synJsonPath has 9 characters and the entry is
            // contents/templates/a.json, the parent contents/templates becomes templates, and the
            // file is written to dstPath/templates/a.json. A parent shorter than the prefix makes
            // substring throw StringIndexOutOfBoundsException, which the IOException handler below
            // does not catch.
            String synPath = synParentPath.substring(synJsonPathSize);

            String dstPathFull = dstPath + File.separator + synPath + File.separator + synJsonName;

            // 親ディレクトリ生成
            File parentDir = new File(dstPathFull).getParentFile();
            // The nested destination folders must be created here because deleteFolder has just
            // removed dstPath.
            if( !parentDir.exists() ) {
                parentDir.mkdirs();
            }

            try {
                InputStream is = mAssetManager.open(synPathFull);
                if (is != null) {
                    OutputStream os = new FileOutputStream(dstPathFull, false);
                    final int BUE_SIZE = 1024;
                    byte[] bytes = new byte[BUE_SIZE];
                    int size = 0;
                    try {
                        while ((size = is.read(bytes)) != -1) {
                            os.write(bytes, 0, size);
                        }
                        ret = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        ret = false;
                    }
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ret = false;
                    }
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ret = false;
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Progress is reported after every entry, including ones that failed to copy.
            publishProgress(i+1, arrayList.size());
        }

        return ret;
    }

    /**
     * These paths are built by plain concatenation, so the result names a subfolder only if
     * CONTENS_ASSET_V6_FOLDER ends with a separator.
     */
    public static String getAssetPathTemplates() {
        return CollageTaskCopyContents.CONTENS_ASSET_V6_FOLDER + "templates";
    }
    public static String getAssetPathDesignmaterials() {
        return CollageTaskCopyContents.CONTENS_ASSET_V6_FOLDER + "designmaterials";
    }
    public static String getAssetPathStamps() {
        return CollageTaskCopyContents.CONTENS_ASSET_V6_FOLDER + "stamps";
    }

    // フォルダーを削除する
    private static void deleteFolder(String deleteFolderPath) {
        // 大本フォルダーを削除
        File deleteFolder = new File(deleteFolderPath);
        // Removes the whole tree at deleteFolderPath, including the folder itself; a missing path
        // does nothing.
        deleteFile(deleteFolder);
    }
    // ファイルを削除する
    private static void deleteFile(File deleteFolderOrFile) {
        // 存在しない場合は何もせずに戻る。
        if (!deleteFolderOrFile.exists()) {
            return;
        }
        // フォルダー内のファイルも再帰的に削除
        if (deleteFolderOrFile.isDirectory()) {
            // Children are removed first because File.delete does not remove a non-empty
            // directory.
            for (File file : deleteFolderOrFile.listFiles()) {
                deleteFile(file);
            }
        }
        deleteFolderOrFile.delete();
    }
}

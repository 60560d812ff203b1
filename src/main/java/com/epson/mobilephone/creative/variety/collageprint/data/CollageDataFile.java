/*
 * Reads a saved collage user file and writes the binary entries embedded in it into a work folder.
 * Each file starts with a 4-byte tag that gives format 2 or 3, followed by an 8-byte big-endian
 * length and a header of that length. Format 3 headers are JSON loaded into a CollageUserFileInfo,
 * while earlier headers are a serialized CollageDataSaveFile or SaveDataInfo. The binary entries
 * follow the header back to back, with their sizes taken from the header. getUserFileInfo extracts
 * only the first entry to build a summary, while getUserFileAll extracts every entry and returns
 * the page path, the save data and the info.
 */
package com.epson.mobilephone.creative.variety.collageprint.data;

import android.content.Context;
import android.os.Environment;

import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonHeaderData;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskSaveDocument;
import com.epson.mobilephone.creative.variety.layoutprint.SaveDataInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CollageDataFile implements CollagePrint.CollagePrintDefine {

    private Context mContext;
    /**
     * Its value is true and nothing here changes it, so getWorkFolder uses a work subfolder rather
     * than the bare cache directory.
     */
    private static boolean mCacheUserFolder = true;

    /*コンストラクタ*/
    public CollageDataFile(Context context) {
        mContext = context;
    }


    public CollageUserFileInfo getUserFileInfo(String userfilePath, String workfolder) throws IOException {

        // A missing file raises IOException; other read errors are caught and printed inside
        // LoadInfoData.
        CollageUserFileInfo collageUserFileInfo = new CollageUserFileInfo();

        LoadInfoData(collageUserFileInfo, userfilePath, workfolder);
        // A creation time stamp of 0 is treated as no usable file, and the method then returns
        // null.
        if (collageUserFileInfo.mCreateTimeStamp == 0) {
            collageUserFileInfo = null;
        }

        return collageUserFileInfo;
    }
    /**
     * Returns the page or thumbnail path, the save data, and the info (or null), or returns null
     * when extraction fails.
     */
    public Object[] getUserFileAll(String userfilePath) throws IOException {
        return ExtractData(userfilePath);

    }
    private Object[] ExtractData(String UserFilePath) throws IOException {
        if ((new File(UserFilePath)).exists() == false) {
            throw new IOException();
        }
        FileInputStream fis = null;

        try {
            // Every entry goes under getWorkFolder's folder, not a caller-chosen folder as in
            // LoadInfoData.
            String DefFolder = CollagePrint.getWorkFolder(mContext);
            CollageDataSaveFile saveFile = new CollageDataSaveFile();
            fis = new FileInputStream(UserFilePath);
            // Consumes the 4-byte tag, which leaves the stream at the 8-byte header length.
            int formatVersion =  getFormatVersion(fis);
            if(formatVersion >= 3) {
                byte[] headerData = getHeaderData(fis);
                CollageUserFileInfo collageUserFileInfo = new CollageUserFileInfo();
                ExtractHeaderInfo_v3(headerData, saveFile,collageUserFileInfo);//json

                collageUserFileInfo.mWorkFolder = DefFolder;
                // Entries sit back to back in list order. For example, sizes 1200 and 800 send the
                // first 1200 bytes after the header to the first name and the next 800 to the
                // second.
                for(int i = 0 ; i < collageUserFileInfo.mFileNameList.size();i++) {
                    String outputpath = collageUserFileInfo.mWorkFolder + File.separator + collageUserFileInfo.mFolderName + File.separator + collageUserFileInfo.mFileNameList.get(i);
                    long size = collageUserFileInfo.mFileSizeList.get(i);
                    byte[] binaryBuffer = new byte[(int) (size)];
                    fis.read(binaryBuffer);
                    saveBinaryFile(binaryBuffer, outputpath);
                }

                Object[] result = new Object[3];

                // result[0] is the JSON page file for the current page.
                String savename = CollageTaskSaveDocument.getPageFileName_Json(collageUserFileInfo.mCurrentPageNo);
                String strpath = collageUserFileInfo.mWorkFolder + File.separator + collageUserFileInfo.mFolderName + File.separator + savename;
                result[0] = strpath;
                result[1] = saveFile;
                result[2] = collageUserFileInfo;
                return result;
            }else {
                // Every version below 3 takes this legacy path, including -1 for an unrecognised
                // tag.
                ExtractHeaderInfo_v1v2(getHeaderData(fis), saveFile);

                String thumbPath = "";

                ArrayList<String> filenameList = saveFile.getPathName();
                ArrayList<String> newfilenameList = new ArrayList<String>();
                ArrayList<Integer> mOffsetImage = saveFile.getOffsetImage();
                for (int i = 0; i < filenameList.size(); i++) {
                    // In the legacy format, each offset value is the byte length of that image.
                    byte[] binaryBuffer = new byte[mOffsetImage.get(i)];
                    fis.read(binaryBuffer);
                    //アドレス設定
                    String name = filenameList.get(i);
                    File binaryData = new File(name);
                    // Only the file name of the stored path is kept, re-rooted under the work
                    // folder and the saved folder name.
                    String outputpath = DefFolder + File.separator + saveFile.getFolderName() + File.separator + binaryData.getName();
                    newfilenameList.add(outputpath);
                    saveBinaryFile(binaryBuffer, outputpath);
                    // The last entry's path becomes result[0].
                    if (i == filenameList.size() - 1) {
                        thumbPath = outputpath;
                    }
                }
                Object[] result = new Object[3];
                // The save data's paths are replaced with the extracted locations before it is
                // returned.
                saveFile.setPathName(newfilenameList);
                result[0] = thumbPath;
                result[1] = saveFile;
                result[2] = null;

                return result;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                fis.close();
            }
        }

    }


    private void LoadInfoData(CollageUserFileInfo collageUserFileInfo,String path,String work) throws IOException {
        String ThumbPath = "";

        if ((new File(path)).exists() == false) {
            throw new IOException();
        }

        FileInputStream fis = null;
        int formatVersion =  -1;

        try {

            CollageDataSaveFile saveFile = new CollageDataSaveFile();
            fis = new FileInputStream(path);
            formatVersion =  getFormatVersion(fis);
            // The version is recorded before parsing, so the caller sees it even if parsing fails
            // later.
            collageUserFileInfo.mFormatVersion =formatVersion;
            if( formatVersion >= 3) {

                byte[] headerData = getHeaderData(fis);
                ExtractHeaderInfo_v3(headerData, saveFile,collageUserFileInfo);//json
                // Only the first listed entry is extracted, and it is written under the caller's
                // work folder.
                String strsavename = work + File.separator + collageUserFileInfo.mFolderName + File.separator + collageUserFileInfo.mFileNameList.get(0);

                long size = collageUserFileInfo.mFileSizeList.get(0);
                byte[] binaryBuffer = new byte[(int) (size)];
                fis.read(binaryBuffer);
                saveBinaryFile(binaryBuffer, strsavename);
                collageUserFileInfo.mUserFilePath =path;
                collageUserFileInfo.mWorkFolder =work;
            }else {

                ExtractHeaderInfo_v1v2(getHeaderData(fis), saveFile);

                //１枚目のみバイナリ抜き取り
                byte[] binaryBuffer = new byte[saveFile.getOffsetImage().get(0)];

                // Ends with a separator because saveBinaryFilev1v2 appends the bare file name
                // directly.
                String strfolder = work + File.separator + saveFile.getFolderName() + File.separator;

                fis.read(binaryBuffer);

                //アドレス設定
                String name = saveFile.getPathName().get(0);
                // Returns only the file name, so mThumbnailPath holds a name relative to
                // strfolder.
                String PathName = saveBinaryFilev1v2(binaryBuffer, name, strfolder);

                ThumbPath = PathName;//1枚のみのため

                collageUserFileInfo.mUserFilePath = path;                  //userFileアドレス
                collageUserFileInfo.mWorkFolder = work;                     //work保存場所
                collageUserFileInfo.mFolderName = saveFile.getFolderName();                     //フォルダの名前
                collageUserFileInfo.mPaperSizeId = saveFile.getPaperSizeId();               //用紙識別No
                collageUserFileInfo.mPaperSizeName = saveFile.getPaperSizeName();                 //用紙名称
                collageUserFileInfo.mThumbnailPath = ThumbPath;                   //サムネイルアドレス
                collageUserFileInfo.mCreateTimeStamp = saveFile.getCreateTimeStamp();                   //ファイルの作成日時ミリ秒
                collageUserFileInfo.mUpdateTimeStamp = saveFile.getUpdateTimeStamp();                   //ファイルの更新日時ミリ秒
                collageUserFileInfo.mSaveMode = saveFile.getSaveMode();
                collageUserFileInfo.mDataMode = saveFile.getTypeMode();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
    }

    /**
     * Reads a 4-byte tag and maps the two known tags to 2 and 3. Any other tag, or a file shorter
     * than 4 bytes, gives -1.
     */
    private int getFormatVersion(FileInputStream fis) throws IOException {
        int version = -1;
        byte[] buf = new byte[4];
        fis.read(buf);

        String str = null;
        try {
            str = new String(buf, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return version;
        }
        if (str.equals("ECC1")) {//v1v2
            return 2;
        } else if (str.equals("ECC3")) {//v3
            return 3;
        } else {
            return version;
        }
    }

    private byte[] getHeaderData(FileInputStream fis) throws IOException {
        byte[] RedBuf = new byte[8];
        fis.read(RedBuf);
        ByteBuffer bb = ByteBuffer.wrap(RedBuf);

        // The 8-byte big-endian long is narrowed to int; for example, seven zero bytes followed by
        // 0x01, 0x00 give a 256-byte header.
        int headersize = (int) bb.asLongBuffer().get();

        RedBuf = new byte[headersize];
        fis.read(RedBuf);
        return RedBuf;
    }
    private void ExtractHeaderInfo_v3(byte[] binary, CollageDataSaveFile saveFile,CollageUserFileInfo collageUserFileInfo) throws IOException {
        CollageJsonHeaderData headerData = new CollageJsonHeaderData();
        String headerdata = headerData.getJsonData(binary);
        // A null JSON string leaves collageUserFileInfo unchanged.
        if (headerdata != null){
            headerData.loadHeader(headerdata,collageUserFileInfo);
        }
    }

    private int ExtractHeaderInfo_v1v2(byte[] binary, CollageDataSaveFile data) throws IOException {
        //データのセクションを分離
        ObjectInputStream stream = new ObjectInputStream(new ByteArrayInputStream(binary));

        CollageDataSaveFile savefile = null;
        SaveDataInfo saveInfoPrev = null;


        // The bytes are read as a CollageDataSaveFile first. A ClassCastException leaves savefile
        // null, and the same bytes are then parsed again from the start as a SaveDataInfo.
        try {
            savefile = (CollageDataSaveFile) stream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IOException();
        } catch (ClassCastException e) {
            //SaveDataInfoとして読み直す
        }

        if (savefile != null) {
            data.setPathName(savefile.getPathName());                   //filepath
            data.setOffsetImage(savefile.getOffsetImage());             //オフセット

            data.setPaperSizeName(savefile.getPaperSizeName());
            data.setPaperSizeId(savefile.getPaperSizeId());
            data.setCreateTimeStamp(savefile.getCreateTimeStamp());     //ミリ秒
            data.setUpdateTimeStamp(savefile.getUpdateTimeStamp());     //ミリ秒
            data.setFolderName(savefile.getFolderName());
            data.setTypeMode(savefile.getTypeMode());
            data.setSaveMode(savefile.getSaveMode());

        } else {
            //SaveDataInfoからセクションを読み取る
            stream = new ObjectInputStream(new ByteArrayInputStream(binary));

            // A ClassNotFoundException here is printed and leaves saveInfoPrev null, which later
            // leads to a return of -1.
            try {
                saveInfoPrev = (SaveDataInfo) stream.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (saveInfoPrev != null) {
                data.setPathName(saveInfoPrev.getPathName());
                data.setOffsetImage(saveInfoPrev.getOffsetImage());

                data.setPaperSizeName(saveInfoPrev.getPaperSizeName());
                data.setPaperSizeId(saveInfoPrev.getPaperSizeId());
                data.setCreateTimeStamp(saveInfoPrev.getCreateTimeStamp());     //ミリ秒
                data.setUpdateTimeStamp(saveInfoPrev.getUpdateTimeStamp());     //ミリ秒
                data.setFolderName(saveInfoPrev.getFolderName());
                data.setTypeMode(saveInfoPrev.getTypeMode());
                data.setSaveMode(saveInfoPrev.getSaveMode());

            }

        }

        // This value is replaced below when the save mode is 0 or 1.
        String savefolder = getUserFolder();

        CollageDocumentData collageDocumentData = new CollageDocumentData();
        collageDocumentData.setWorkFolder(getWorkFolder(EpApp.getAppContext()));


        if (savefile != null) {
            collageDocumentData.setAutoSaveName(savefile.getAutoSaveName());
            collageDocumentData.setEditSaveName(savefile.getEditSaveName());

        } else if (saveInfoPrev != null){
            collageDocumentData.setAutoSaveName(saveInfoPrev.getAutoSaveName());
            collageDocumentData.setEditSaveName(saveInfoPrev.getEditSaveName());
        } else {
            // Neither class could be read, so data is left untouched.
            return -1;
        }

        // These defaults are always overwritten, since one of the two objects is non-null by this
        // point.
        int saveMode = 1;
        int typeMode = 0;
        if (savefile != null) {
            saveMode = savefile.getSaveMode();
            typeMode = savefile.getTypeMode();
        } else if (saveInfoPrev != null){
            saveMode = saveInfoPrev.getSaveMode();
            typeMode = saveInfoPrev.getTypeMode();
        }

        // Save mode 0 selects the edit save folder and 1 selects the auto-save folder; the chosen
        // folder is created if it is missing.
        if (saveMode == 0) {
            savefolder = collageDocumentData.getEditSaveFolder(typeMode);
        } else if (saveMode == 1) {
            savefolder = collageDocumentData.getAutoSaveFolder(typeMode);
        }
        File Folder = new File(savefolder);
        if (Folder.exists() == false) {
            Folder.mkdirs();
        }
        // Returns 2 on success; both callers here ignore the result.
        return 2;
    }

    /**
     * A file that already exists at path is left untouched. Otherwise its parent folders are
     * created before writing.
     */
    private void saveBinaryFile(byte[] binary, String path) throws IOException {

        File filename = new File(path);
        if (filename.exists() == false) {
            File Folder = filename.getParentFile();
            if (Folder.exists() == false) {
                Folder.mkdirs();
            }

            //保存
            FileOutputStream fos = new FileOutputStream(path);

            fos.write(binary);
            fos.flush();
            fos.close();
        }
    }

    /**
     * Writes to workfolder plus the bare name of userpath and returns that bare name; an existing
     * file there is kept as it is.
     */
    private String saveBinaryFilev1v2(byte[] binary, String userpath, String workfolder) throws IOException {

        File Userdata = new File(userpath);
        String path = workfolder + Userdata.getName();
        File filename = new File(path);
        if (filename.exists() == false) {
            File Folder = filename.getParentFile();
            if (Folder.exists() == false) {
                Folder.mkdirs();
            }

            //保存
            FileOutputStream fos = new FileOutputStream(path);

            fos.write(binary);
            fos.flush();
            fos.close();
        }
        return Userdata.getName();
    }

    /**
     * Uses external storage when it is mounted and the cache directory otherwise. With the flag
     * set, it returns a work subfolder that it creates if absent.
     */
    public static String getWorkFolder(Context context){
        File Workfolder = context.getCacheDir();

        if( mCacheUserFolder ) {
            //外部ストレージ内にパスを取得する場合
            File file;
            String state = Environment.getExternalStorageState();

            if (state.equals(Environment.MEDIA_MOUNTED)) {
                file = context.getExternalFilesDir(null);// 外部ストレージ
            } else {
                file = context.getCacheDir();
            }

            Workfolder = new File(file.getAbsolutePath() + File.separator + "work");
            Workfolder.mkdirs();
        }

        return Workfolder.getPath();
    }


    /**
     * Concatenates the external files directory with a fixed subpath; the folder is not created
     * here.
     */
    public static String getUserFolder(){
        Context context = EpApp.getAppContext();
        String filepath = context.getExternalFilesDir(null) + "/data/EpsonCollage";
        return filepath;
    }
}

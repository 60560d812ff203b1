/*
 * Opens a saved collage user file and rebuilds a CollageDocumentData from it.
 * CollageDataFile.getUserFileAll returns an array whose element 2, when non-null, drives a
 * multi-page load. Each page's JSON layout is read from the work folder, and every image's files
 * are copied into a folder under the custom image folder named by the image id. Otherwise element
 * 0 supplies one layout path and element 1 the save settings, giving a one-page document. The
 * result goes to the callback with status 0, and it is null when no data was found or an
 * IOException occurred.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.task;

import android.content.Context;

import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDataFile;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDataSaveFile;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageUserFileInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.sd.common.util.EpFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CollageTaskOpenDocument extends JavaConcurrent<Void, Void, CollageDocumentData> implements CollagePrint.CollageStatusCode {
    String LOGTAG = CollageTaskOpenDocument.class.getSimpleName();

    private Context mContext;
    private CollageUserFileInfo mUserFileInfo;
    private CollagePrint mCollagePrint;
    private CollageCache mCache;
    private CollageTaskOpenDocumentCallback mCollageTaskOpenDocumentCallback;

    public CollageTaskOpenDocument(Context context, CollageUserFileInfo userFileInfo, CollagePrint collagePrint, CollageCache cache, CollageTaskOpenDocumentCallback collageTaskOpenDocumentCallback) {
        mContext = context;
        mUserFileInfo = userFileInfo;
        mCollagePrint = collagePrint;
        mCache = cache;
        mCollageTaskOpenDocumentCallback = collageTaskOpenDocumentCallback;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * 処理を行う overrideメソッド
     */
    @Override
    protected CollageDocumentData doInBackground(Void... params) {
        // Pages are appended in page order, so list index equals page number.
        ArrayList<CollagePageData> collagePageDataList = new ArrayList<CollagePageData>();

        CollageDataFile dataFile = new CollageDataFile(mContext);

        try {
            // Only three elements are read: 0 as the layout path String, 1 as a
            // CollageDataSaveFile and 2 as a CollageUserFileInfo.
            Object[] collageData = dataFile.getUserFileAll(mUserFileInfo.mUserFilePath);
            if (collageData != null) {
                // ドキュメント
                CollageUserFileInfo userFileInfo = (CollageUserFileInfo)collageData[2];
                // This branch always returns, so the single-layout code below runs only when
                // element 2 is null.
                if (userFileInfo != null) {
                    // ページ単位読み込みできるもの
                    for (int page = 0; page < userFileInfo.mTotalPageCount; page++) {
                        // For a work folder W and folder name D, page 0 loads W/D/ followed by
                        // getPageFileName_Json(0), the naming shared with CollageTaskSaveDocument.
                        String layoutPath = userFileInfo.mWorkFolder + File.separator + userFileInfo.mFolderName + File.separator
                                + CollageTaskSaveDocument.getPageFileName_Json(page);

                        ArrayList<CollageLayoutData> layoutDataList = mCollagePrint.getCollageJsonLayoutData().loadLayoutData(layoutPath, mCollagePrint);
                        for (CollageLayoutData collageLayoutData : layoutDataList) {
                            // ドキュメントフォルダ名を設定
                            collageLayoutData.setDocumentName(userFileInfo.mFolderName);
                            // 元画像をカスタムイメージフォルダにコピーする
                            ArrayList<LayoutImageData> imageDataList = collageLayoutData.getImageDataList();
                            for (LayoutImageData imageData : imageDataList) {
                                // The id becomes a folder name, so each image's four files land in
                                // their own directory: custom image folder/id/.
                                String uuid = imageData.getId();

                                // カスタムイメージ保存対象フォルダを再作成
                                String saveFolder = CollagePrint.getCustomImageFolder(mContext) + File.separator + uuid + File.separator;                                                                // 保存先フォルダ
                                File folder = new File(saveFolder);
                                // If folder creation fails, the copies below throw inside fcopy,
                                // which only logs, so the page still loads.
                                if (folder.exists() == false) {
                                    // なければ作成する
                                    folder.mkdirs();
                                }
                                String jpgName = imageData.getCustomImageFileName();
                                String jsonName = imageData.getCustomJsonName();
                                String vThumbnailName = imageData.getCustomImageThumbnailName();
                                String vThumbnailNameApf = imageData.getCustomImageThumbnailNameApf();
                                // Sources come from the same document folder the page layout was
                                // read from.
                                String srcFolder = userFileInfo.mWorkFolder + File.separator + userFileInfo.mFolderName + File.separator;
                                String srcJpg = srcFolder + jpgName;
                                String srcJson = srcFolder + jsonName;
                                String srcVThumbnail = srcFolder + imageData.getCustomImageThumbnailName();
                                String srcVThumbnailApf = srcFolder + imageData.getCustomImageThumbnailNameApf();
                                String dstJpg = saveFolder + jpgName;
                                String dstJson = saveFolder + jsonName;
                                String dstVThumbnail = saveFolder + vThumbnailName;
                                String dstVThumbnailApf = saveFolder + vThumbnailNameApf;
                                // The copy results are ignored, so a missing image, JSON or
                                // thumbnail file does not stop the document from opening.
                                fcopy(srcJpg, dstJpg);
                                fcopy(srcJson, dstJson);
                                fcopy(srcVThumbnail, dstVThumbnail);
                                fcopy(srcVThumbnailApf, dstVThumbnailApf);
                            }
                        }

                        // The page keeps the loaded layout objects, already tagged with the
                        // document folder name.
                        collagePageDataList.add(new CollagePageData(layoutDataList, false));
                    }

                    return new CollageDocumentData(collagePageDataList, userFileInfo);
                }

                // レイアウト
                String layoutPath = (String)collageData[0];
                CollageLayoutData collageLayoutData = null;
                // A null or empty path leaves collageLayoutData null, and that null is still added
                // as the page's only layout.
                if (layoutPath != null && layoutPath.isEmpty() == false) {
                    collageLayoutData = mCollagePrint.getCollageJsonLayoutData().parseLayoutData(mContext, layoutPath, mCollagePrint, mCache);

                    // ユーザー情報の変換
                    collageLayoutData.changeV3Spec(mUserFileInfo);
                }

                // プリント保存
                CollageDataSaveFile saveFile = (CollageDataSaveFile)collageData[1];
                saveFile.getSaveMode();
                // Only the type mode feeds the document's save mode.
                int saveMode = saveFile.getTypeMode();
                ArrayList<CollageLayoutData> layoutDataList = new ArrayList<CollageLayoutData>();
                layoutDataList.add(collageLayoutData);
                collagePageDataList.add(new CollagePageData(layoutDataList, false));

                return new CollageDocumentData(collagePageDataList, 0, saveMode, saveFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when getUserFileAll returns null or throws IOException.
        return null;
    }

    @Override
    protected void onPostExecute(CollageDocumentData collageDocumentData) {
        // 処理が終了したら、UIThread にもどって何らかの処理を行う
        if (mCollageTaskOpenDocumentCallback != null) {
            // The status is always 0, even when collageDocumentData is null, so the receiver must
            // check for null itself.
            mCollageTaskOpenDocumentCallback.notifyCollageTaskOpenDocument(0, collageDocumentData);
        }
    }

    // ファイルのコピー
    private boolean fcopy(String srcPath, String dstPath) {
        boolean rtn;
        try {
            EpFile.copy(srcPath, dstPath, 1048576);
            rtn = true;
        } catch (IOException e) {
            e.printStackTrace();
            rtn = false;
        }
        return rtn;
    }

    public interface CollageTaskOpenDocumentCallback {
        public void notifyCollageTaskOpenDocument(int statusCode, CollageDocumentData collageDocumentData);
    }
}

/*
 * Lists saved ID-card projects and duplicates the selected one. findUserFiles starts a background
 * search of the ID-card user folder and the work folder, and its callback fills the grid and hides
 * the progress indicator. dataCopy first checks free space, then opens the selected document
 * asynchronously. copyDocument makes the opened document current on the shared CollagePrint and
 * starts a duplicate task. The task's save callback appends the copy to the grid or shows an
 * error. The progress indicator is made visible when each job starts and hidden on each completion
 * or error path.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.idcard;

import android.view.View;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDataFile;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageUserFileInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskFindFiles;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskOpenDocument;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_Ok;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageSelectProjectDataFragment;
import com.epson.mobilephone.creative.variety.photobook.task.PhotoBookDuplicateDocumentTask;
import com.epson.mobilephone.creative.variety.photobook.task.PhotoBookSaveDocumentTask;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class IDCardStageSelectProjectDataFragment extends StageSelectProjectDataFragment {

    /**
     * This is kept as a field so the save callback can read the copy's file info from the same
     * task once it finishes.
     */
    protected PhotoBookDuplicateDocumentTask mPhotoBookDuplicateDocumentTask;

    /**
     * The finder is created once, when the fragment is constructed. Its callback hands the found
     * files to initView and hides the progress indicator that findUserFiles showed.
     */
    private final CollageTaskFindFiles mCollageTaskFindFiles = new CollageTaskFindFiles(getContext(), true,new CollageTaskFindFiles.CollageTaskFindFilesCallback() {
        @Override
        public void notifyCollageTaskFindFiles(ArrayList<CollageUserFileInfo> collageUserFileInfoArrayList) {
            initView(collageUserFileInfoArrayList);
            mProgress.setVisibility(View.INVISIBLE);
        }
    }) ;

    @Override
    protected void findUserFiles(){
        // The no-argument form always searches with paper size 22.
        findUserFiles(22);
    }

    @Override
    protected void checkPaperSizeList() {
        // The inherited paper-size check is replaced here by a direct move to editing.
        gotoEdit();
    }

    @Override
    public void findUserFiles(int paperSize) {
        mProgress.setVisibility(View.VISIBLE);
        mCollageTaskFindFiles.executeJob(
                CollagePrint.getUserFolderIDCard(getContext()),
                CollageDataFile.getWorkFolder(getActivity()),
                paperSize,
                -1);
    }

    @Override
    protected void dataCopy(){
        mProgress.setVisibility(View.VISIBLE);
        // mIndex selects the grid entry. If the adapter returns null for it, nothing else in this
        // method runs.
        CollageUserFileInfo fileInfo = mSelectProjectGridViewAdapter.getFileItem(mIndex);
        if (fileInfo != null) {
            String workFolder = fileInfo.getWorkDocumentFolder();
            File folder = new File(workFolder);
            // Only the folder's direct children are summed, because listFiles does not recurse. A
            // missing or unlistable folder leaves the size at 0.
            long fileSize = 0;
            if (folder.exists()) {
                File[] files = folder.listFiles();
                if(files != null) {
                    for (File file : files) {
                        fileSize += file.length();
                    }
                }
            }
            // The margin is the free space minus twice (size + 1 MiB), minus 50 MiB more. For a 10
            // MiB document this needs 72 MiB, so 100 MiB free gives a 28 MiB margin. If the size
            // is 0, the margin stays 0 and the error dialog is shown.
            long margin = 0;
            if (fileSize > 0) {
                margin = EPCommonUtil.getFreeSpace(CollagePrint.getUserFolderIDCard(getContext())) - (((fileSize + 1024*1024) * 2 + 50 * 1024 * 1024));
            }

            // The margin must be strictly positive for the copy to start.
            if (margin > 0) {
                try {
                    // The document opens in the background, and its result code and data are
                    // passed on to copyDocument.
                    new CollageTaskOpenDocument(getContext(), fileInfo, getCollagePrint(), EpApp.getCollageCache(), new CollageTaskOpenDocument.CollageTaskOpenDocumentCallback() {
                        @Override
                        public void notifyCollageTaskOpenDocument(int result, CollageDocumentData documentData) {
                            copyDocument(result, documentData);
                        }
                    }).executeJob();
                } catch (RejectedExecutionException e) {
                }
            }else{
                mProgress.setVisibility(View.INVISIBLE);
                new Dialog_AlertMessage_Ok(this, R.string.file_save_error_message);
            }
        }
    }

    @Override
    protected void copyDocument(int result, CollageDocumentData documentData) {
        // A result of 0 means the open succeeded. Any other value hides the progress indicator and
        // shows the copy error dialog.
        if (result == 0) {
            String layoutId = documentData.getCurrendLayoutId();
            // The layout id and document are set on the shared CollagePrint before the duplicate
            // task is built from it.
            getCollagePrint().setCurrentLayoutId(layoutId);
            getCollagePrint().setDocumentData(documentData);

            documentData.getDocumentName(2);
            // Before duplication, the document is pointed at the current work folder.
            documentData.setWorkFolder(CollageDataFile.getWorkFolder(getContext()));

            mPhotoBookDuplicateDocumentTask = new PhotoBookDuplicateDocumentTask(getContext(), getCollagePrint(), EpApp.getCollageCache(), getSaveDocumentTaskCallback());
            try {
                mPhotoBookDuplicateDocumentTask.executeJob();
            } catch (RejectedExecutionException e) {
            }
        } else {
            mProgress.setVisibility(View.INVISIBLE);
            new Dialog_AlertMessage_Ok(this, R.string.str_collage_copy_savefile_error_message);
        }
    }

    private PhotoBookSaveDocumentTask.PhotoBookSaveDocumentTaskCallback getSaveDocumentTaskCallback() {
        return new PhotoBookSaveDocumentTask.PhotoBookSaveDocumentTaskCallback() {
            @Override
            public void notifyCollageTaskSaveDocument(int result) {
                // The indicator is hidden whether the save succeeded or failed.
                mProgress.setVisibility(View.INVISIBLE);
                if (result == 0) {
                    CollageUserFileInfo copyFileInfo = mPhotoBookDuplicateDocumentTask.getUserFileInfo();
                    if (copyFileInfo != null) {
                        // The copy is appended to the grid only when the task reports file info
                        // for it.
                        mSelectProjectGridViewAdapter.addFileItem(copyFileInfo);
                    }
                }else {
                    new Dialog_AlertMessage_Ok(IDCardStageSelectProjectDataFragment.this, R.string.str_collage_copy_savefile_error_message);
                }
            }
        };
    }
}

/*
 * Handles project selection for web content sharing. It opens a saved document, registers its
 * layout and paper size, and goes straight to the edit stage without asking for a paper size.
 * openDocumentAfter copies the document's layout and paper data into settings and the collage
 * state, then continues only when checkExistenceContents reports that all contents exist.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.webcontentshare;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageStageSelectProjectDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_Ok;

/*
 * Project selection
 */

public class WebContentShareStageSelectProjectDataFragment extends CollageStageSelectProjectDataFragment {

    @Override
    protected void findUserFiles() {
        // Lists user files with 20 passed to the base search.
        findUserFiles(20);
    }

    @Override
    protected void checkPaperSizeList() {
        //skip paper size selection
        gotoEdit();
    }

    @Override
    public void gotoEdit() {
        mNotifyStageFragmentListener.onNotifyChangeStage(1, null);
    }

    @Override
    protected void openDocumentAfter(int result, CollageDocumentData collageDocumentData) {
        // Continues only when the open result is 0 and the document is non-null; any other case
        // shows the open-error dialog.
        if (result == 0 && collageDocumentData != null) {
            String paperSizeString = CollagePaperInfo.getPaperSizeIdString(collageDocumentData.getCurrentPage().getPaperSizeId());
            // The layout id joins the document layout id and the paper-size string, so layout X
            // with paper string Y gives X_Y.
            String layoutId = (collageDocumentData.getCurrendLayoutId() + "_" + paperSizeString);

            //Update Collage LayoutId
            CollagePrintSettings.setCurrentLayoutId(EpApp.getAppContext(),"collage", layoutId);
            // The same layout id, paper size and restriction info are written to the instance from
            // getInstance(false) and to the instance from getCollagePrint.
            CollagePrint.getInstance(false)
                    .setCategoryIdEpsonSN(collageDocumentData.getCurrendLayoutId());
            CollagePrint.getInstance(false)
                    .setCurrentPaperSize(collageDocumentData.getCurrentPage().getPaperSizeId());
            CollagePrint.getInstance(false)
                    .configureRestrictionInfo(mUserFileInfo, layoutId);

            getCollagePrint().setCurrentLayoutId(layoutId);
            getCollagePrint().setDocumentData(collageDocumentData);

            //Select photo frame
            setSelectedFramePhotoPath(collageDocumentData);

            boolean allExist = checkExistenceContents(collageDocumentData);

            //proceed only if all contents exist
            if(allExist){
                // If any content is missing, nothing more happens here and the stage does not
                // change.
                checkPaperSizeList();
            }
        } else {
            // document error
            new Dialog_AlertMessage_Ok(this, R.string.document_open_error);
        }
    }
}

/*
 * Lets the user edit the layout of a shared poster, then prepares the preview. In A3 mode,
 * onCreateView forces the paper size to A3 before the base editor builds its view. commandExecute
 * continues normally when the paper size is supported. Otherwise it shows a dialog where the user
 * chooses to split or reduce. Either choice sets the split flag and a preview paper size in
 * mPaperSizePosterDummy, then runs two chained print-data tasks whose images fill the thumbnail
 * cache before the stage changes to the preview.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.webcontentshare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.epson.mobilephone.common.PrintingLib.define.Constants;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.params.EffectParames;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskMakePrintData;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageStageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageLoader;
import com.epson.mobilephone.creative.variety.collageprint.util.SharePosterUtil;
import com.epson.mobilephone.creative.variety.photobook.data.PhotoBookThumbnailManager;
import com.epson.sd.common.util.EpLog;

import java.util.HashMap;

/**
 * Edit Project Data Screen (Due to the user selection, display another screen)
 */
public class WebContentShareStageEditLayoutDataFragment extends CollageStageEditLayoutDataFragment {
    /**
     * Tag used for the bitmap-load error logs in the preview callbacks.
     */
    String LOGTAG = "ShareStageEditLayoutDataFragment";
    private CollagePrint mCollagePrint = null;
    //Size for preview screen
    int mPaperSizePosterDummy = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Cached before super.onCreateView, because the dialog and the preview tasks use this
        // field rather than calling getCollagePrint again.
        mCollagePrint = getCollagePrint();

        //only in A3 mode, force the A3 paper size for Poster before Layout Data Fragment
        if(mCollagePrint.isA3Mode()) {
            SharePosterUtil.forceChangePaperSizePoster(
                    requireContext(),
                    mCollagePrint,
                    Constants.PaperName.EPS_MSID_A3.getCode()
            );
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Load edit layout contents
     */
    @Override
    protected void loadContents() {
        // Loading waits for the first layout pass so the pager has its size; the listener removes
        // itself so loadContentsExecute runs only once.
        mCustomViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mCustomViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                loadContentsExecute();
            }
        });
        // Document mode is set at once, before the deferred load runs.
        getCollagePrint().setDocumentMode(2);
    }

    @Override
    protected void BackpressProcess() {
        // Clears custom images, document data, background items and the selected frame photo (path
        // and URI) before resetting the page history, so nothing carries into the next session.
        deleteCustomImageData();
        getCollagePrint().resetDocumentData();
        getCollagePrint().resetBackgroundItemList();
        getCollagePrint().clearSelectedFramePhotoPath();
        getCollagePrint().clearSelectedFramePhotoUri();

        CollageJsonHistoryData collageJsonHistoryData = new CollageJsonHistoryData();
        collageJsonHistoryData.resetCurrentPageStamp(getContext());
        collageJsonHistoryData.resetCurrentPageBackgroundCollage(getContext());
        collageJsonHistoryData.resetCurrentPageStrokeCollage(getContext());

        // Launch source 2 steps back one stage; any other value closes the flow.
        if (getCollagePrint().getFunctionLaunchFrom() == 2){
            mNotifyStageFragmentListener.onNotifyChangeStage(-1, null);
        } else {
            mNotifyStageFragmentListener.onNotifyFinish();
        }
    }
    /**
     * Go to preview if the paper size is supported, otherwise ask how to handle A3
     */
    @Override
    protected void commandExecute() {

        // Support is checked for the paper size in the current layout data; isPaperSizeSupported
        // decides which sizes pass.
        boolean isSupportedPaperSize = isPaperSizeSupported(
                getDocumentCurrentLayoutData().getPaperSizeId()
        );

        if(isSupportedPaperSize){

            super.commandExecute();
        }else{
            //confirm A3 size(only)
            showA3ConfirmationDialog(getActivity());
        }
    }

    /**
     * confirm split or not dialog
     * @param activity activity
     */
    public void showA3ConfirmationDialog(Activity activity) {

        //get current orientation
        final boolean isLandscape = "L".equalsIgnoreCase(
                SharePosterUtil.getDocumentPageData(mCollagePrint).getLayoutData().getOrient());

        // Orientation is read once when the dialog opens and captured by both button handlers. The
        // dialog cannot be dismissed from outside, and Cancel leaves the split flag and paper size
        // unchanged.
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setMessage(getString(R.string.str_split_dialog_confirmation))
                .setPositiveButton(getString(R.string.str_split_to_a4), (dialog, which) -> {
                    // Split sets the flag and the split preview size, then makes the previews.
                    mCollagePrint.setA3Split(true);
                    mPaperSizePosterDummy = getDummySize(Action.SPLIT,isLandscape);
                    nextPreviewPreparation(isLandscape);
                }).setNegativeButton(getString(R.string.str_reduce_to_a4), (dialog, which) -> {
                    // Reduce clears the flag and uses the reduce preview size.
                    mCollagePrint.setA3Split(false);
                    mPaperSizePosterDummy = getDummySize(Action.REDUCE,isLandscape);
                    nextPreviewPreparation(isLandscape);
                }).setNeutralButton(getString(R.string.str_cancel), (dialog, which) -> {
                }).setCancelable(false).create();

        // Button alignment is applied on show because the buttons exist only once the dialog is
        // shown.
        alertDialog.setOnShowListener((dialog) -> {
            Button split = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button reduce = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button cancel = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);

            alignRight(split);
            alignRight(reduce);
            alignRight(cancel);
        });

        alertDialog.show();
    }

    /**
     * Dialog choice that selects which preview size getDummySize returns.
     */
    private enum Action {
        SPLIT,REDUCE;
    }

    /**
     * Missing buttons are skipped, so an absent button does not stop the others from being
     * aligned.
     */
    private void alignRight(Button button){
        if (button == null) return;

        button.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        button.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
    }

    /**
     * generate previe image processing
     * @param isLandscape true if the layout is landscape
     */
    private void nextPreviewPreparation(boolean isLandscape){
        //Generate the first preview image
        EffectParames effectParames = new EffectParames();
        // The first image is rendered with APF off.
        effectParames.setApf(false);

        CollageTaskMakePrintData task = new CollageTaskMakePrintData(
                getContext(),
                mCollagePrint,
                EpApp.getCollageCache(),
                false,
                new CollageTaskMakePrintData.CollageTaskMakePrintDataCallback() {
                    @Override
                    public void notifyCollageTaskMakePrintData(String fileName) {

                        // If the file cannot be loaded, the error is logged and the chain stops:
                        // no second image is made and the stage does not change.
                        Bitmap bitmapA4= CollageImageLoader.loadImage(fileName);
                        if (bitmapA4 == null) {
                            EpLog.e(LOGTAG, "Failed load bitmap from path: " + fileName);
                            return;
                        }

                        // Landscape layouts are rotated before the image is stored as page 0.
                        bitmapA4 = adjustToLayoutOrientation(bitmapA4,isLandscape);
                        HashMap<Integer, Bitmap> pageBitmapMap = new HashMap<>();
                        pageBitmapMap.put(0, bitmapA4);

                        //Generate the second preview image with APF enabled
                        effectParames.setApf(true);
                        // The same EffectParames object is reused with APF switched on, so the
                        // second image differs from the first only by APF.
                        CollageTaskMakePrintData task = new CollageTaskMakePrintData(
                                getContext(),
                                mCollagePrint,
                                EpApp.getCollageCache(),
                                false,
                                new CollageTaskMakePrintData.CollageTaskMakePrintDataCallback() {
                                    @Override
                                    public void notifyCollageTaskMakePrintData(String fileName) {
                                        Bitmap bitmapA3= CollageImageLoader.loadImage(fileName);
                                        if (bitmapA3 == null) {
                                            EpLog.e(LOGTAG, "Failed load bitmap from path: " + fileName);
                                            return;
                                        }

                                        bitmapA3 = adjustToLayoutOrientation(bitmapA3,isLandscape);
                                        // Stored as page 1 next to the first image; the map holds
                                        // two entries only if both loads succeed.
                                        pageBitmapMap.put(1, bitmapA3);
                                        //Clear thumbnails and set the preview bitmaps
                                        PhotoBookThumbnailManager pbmd = PhotoBookThumbnailManager.getInstance();
                                        // The cache is cleared before the new map is set, so no
                                        // thumbnails from an earlier document remain.
                                        pbmd.clear();
                                        pbmd.setPageBitmapMap(pageBitmapMap);
                                        //After finish to confirm -> set to preview dummy size
                                        SharePosterUtil.forceChangePaperSizePoster(
                                                requireContext(),
                                                mCollagePrint,
                                                mPaperSizePosterDummy
                                        );
                                        // The paper size changes only after both renders, so both
                                        // images use the size in effect when the dialog was
                                        // answered. The stage then moves to 2 and the back button
                                        // is enabled again.
                                        mNotifyStageFragmentListener.onNotifyChangeStage(2, null);
                                        //enable back btn after preview
                                        ((CollagePrintActivity)getActivity()).setDisableNavigationBackButton(false);
                                    }

                                    @Override
                                    public void notifyCollageTaskMakePrintDataCancel() {
                                        //do nothing
                                    }
                                },mFrameProgressBar
                        );
                        task.executeJob(effectParames);
                    }

                    @Override
                    public void notifyCollageTaskMakePrintDataCancel() {
                        //do nothing
                    }
                },mFrameProgressBar
        );
        // Both tasks share the frame progress bar; cancelling either one ends the chain without
        // changing the stage.
        task.executeJob(effectParames);
    }

    /**
     * Example: SPLIT with landscape gives 296 and with portrait 297; REDUCE gives 598 or 599.
     * Landscape is always one less than portrait.
     */
    private int getDummySize(Action action, boolean isLandscape) {

        int dummySize =
        switch (action){
            case SPLIT -> isLandscape ? 296 : 297;
            case REDUCE -> isLandscape ? 598 : 599;
        };

        return dummySize;
    }
    /**
     * Landscape images are rotated 270 degrees with filtering, so a 100x200 bitmap becomes
     * 200x100. Portrait images are returned unchanged, and null is passed through.
     */
    private Bitmap adjustToLayoutOrientation(Bitmap bitmap,Boolean isLandscape) {
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (isLandscape) {
            //rotate 270 degrees
            Matrix matrix = new Matrix();
            matrix.postRotate(270);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }

        return bitmap;
    }
}

/*
 * Shows the poster preview for shared web content and starts printing it. onCreateView builds the
 * pager and the print-setting labels, and updatePrintSettings fills those labels from stored
 * preferences. When the user prints, commandPrint builds the print data through
 * PhotoBookMakePrintDataTask and passes the resulting files to the print progress screen. When the
 * A3 split flag is set, commandPrint first appends the current page and sets a layout preference,
 * and the task callbacks remove that page again. The home and back paths clear the cached
 * thumbnails and hand control back through the stage listener.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.webcontentshare;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.epson.mobilephone.common.PrintingLib.define.Constants;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.adapter.EditLayoutViewPagerAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.params.EffectParames;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageStagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.util.SharePosterUtil;
import com.epson.mobilephone.creative.variety.photobook.data.PhotoBookThumbnailManager;
import com.epson.mobilephone.creative.variety.photobook.print.PhotoBookPrintProgress;
import com.epson.mobilephone.creative.variety.photobook.task.PhotoBookMakePrintDataTask;

import java.util.ArrayList;

/**
 * Share poster preview screen
 */
public class SharePosterPreviewLayoutDataFragment extends CollageStagePreviewLayoutDataFragment {

    /**
     * Print-setting labels bound in onCreateView; updatePrintSettings skips any label that is
     * still null, so it can run before the view exists.
     */
    private TextView mPrinterNameTextView;
    private TextView mPaperSizeTextView;
    private TextView mPaperTypeTextView;

    /**
     * Builds its own view instead of calling super.onCreateView, so it must assign the inherited
     * mProgress and mCustomViewPager that the base class methods use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Set Layout
        View view = inflater.inflate(R.layout.collageprint_fragment_stage_preview_layout_data, container, false);

        mProgress = view.findViewById(R.id.progress);

        // Only in these two modes: if the restriction info forbids editing, the layout settings
        // are reset to the template's settings before the pager is built.
        if (getCollagePrint().isModeCollageCreativePlus() || getCollagePrint().isModeCollageSharedFromEtdx()) {
            if (!getCollagePrint().getCollageRestrictionInfo().isEditable()) {
                //layout edits are not allowed, make settings that match the current template
                initLayoutSetting();
            }
            // Change Close button depend on source app
            if (getCollagePrint().getSourceApp().equals("Epson.sn_createplus_external")) {
                // For the external source-app identifier the home button reads Close;
                // gotoHomeProcess checks the same identifier.
                Button closeButton = view.findViewById(R.id.select_home);
                closeButton.setText(R.string.str_btn_close);
            }
        }

        // Set actions
        view.findViewById(R.id.select_home).setOnClickListener(this);
        view.findViewById(R.id.execute_button).setOnClickListener(this);
        view.findViewById(R.id.settings_info_panel).setOnClickListener(this);

 
        // Draw-only adapter that draws no paper or tray, clips the canvas and uses a bottom-left
        // origin; its events go to the inherited event listener.
        EditLayoutViewPagerAdapter customViewPagerAdapter = new EditLayoutViewPagerAdapter(
                requireContext(),
                getCollagePrint(),
                CollagePrintDrawEngine.DRAW_MODE.MODE_DRAW_ONLY,
                CollagePrintDrawEngine.DRAW_PAPER.DARW_NON,
                CollagePrintDrawEngine.DRAW_TRAY.NO_TRAY,
                CollagePrintDrawEngine.CANVAS_CLIP.CLIP_PS,
                CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_BL
        );
        customViewPagerAdapter.setOnEventListener(getEventListener());
        // Set adapter
        mCustomViewPager = view.findViewById(R.id.edit_layout_viewpager);
        mCustomViewPager.setAdapter(customViewPagerAdapter);
        // Starts on the first page; page changes go to the inherited listener registered next.
        mCustomViewPager.setCurrentItem(0);

        mCustomViewPager.addOnPageChangeListener(getPageChangeListener());

        // Set print settings
        mPrinterNameTextView = view.findViewById(R.id.tv_printer);
        mPaperSizeTextView = view.findViewById(R.id.tv_paper_size);
        mPaperTypeTextView = view.findViewById(R.id.tv_paper_type);
        // Stored settings are loaded first. Passing false makes updatePrintSettings read the paper
        // type from the CreatePlusPrintSetting file rather than PrintSetting.
        loadPrintSettings(getActivity());
        updatePrintSettings(false);
        loadImage();

        return view;
    }

    /**
     * Forces the poster paper size to A3 before the base save runs, so the saved layout carries A3
     * whatever size was set before.
     */
    @Override
    protected void layoutSaveTaskExecute() {
        //force change A3 paper size for Poster
        SharePosterUtil.forceChangePaperSizePoster(
                requireContext(),
                getCollagePrint(),
                Constants.PaperName.EPS_MSID_A3.getCode()
        );
        super.layoutSaveTaskExecute();
    }

    /**
     * Update print settings
     * @param usePrintSetting   return the last printsetting value for reload case if true
     * @return success or fail
     */
    @Override
    protected boolean updatePrintSettings(boolean usePrintSetting) {
        // Stays 0 only if the chosen preferences object is null; otherwise it is replaced by the
        // stored or default type.
        int paperType = 0;

        SharedPreferences printSettingPrefs = requireContext().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        String printerId = "";
        if (printSettingPrefs != null) {
            // The printer label shows the stored PRINTER_NAME value from PrintSetting.
            printerId = printSettingPrefs.getString("PRINTER_NAME", null);
        }

        SharedPreferences paperTypePrefs;
        // A reload (true) reads the paper type from PrintSetting; otherwise it comes from
        // CreatePlusPrintSetting.
        if (usePrintSetting) {
            paperTypePrefs = printSettingPrefs;
        } else {
            paperTypePrefs = requireContext().getSharedPreferences("CreatePlusPrintSetting", Context.MODE_PRIVATE);
        }

        if (paperTypePrefs != null) {
            // When the key is missing the type defaults to 11, which then selects the media-type
            // name shown below.
            paperType = paperTypePrefs.getInt("PAPER_TYPE", 11);
        }

        if (mPrinterNameTextView != null) {
            mPrinterNameTextView.setText(printerId);
        }

        if (mPaperSizeTextView != null) {
            updatePaperSizeName(mPaperSizeTextView);
            // updatePaperSizeName sets the label first; on a reload that text is replaced by the
            // name looked up for mPaperSizeId.
            if (usePrintSetting) {
                int paperSizeNameId = CollagePaperInfo.getPaperSizeNameId(mPaperSizeId);
                mPaperSizeTextView.setText(paperSizeNameId);
            }
        }

        if (mPaperTypeTextView != null) {
            int nameId = CollagePaperInfo.getMediaTypeNameId(paperType);
            mPaperTypeTextView.setText(nameId);
        }

        // Returns true on every path; nothing here reports failure.
        return true;
    }

    /**
     * print commandprintEvent
     */
    @Override
    protected void commandPrint() {

        EffectParames effectParames = new EffectParames();
        // APF is on only when mEnhanceApf is 0; any other value, such as 1, turns it off.
        effectParames.setApf((mEnhanceApf == 0));

        if(getCollagePrint().isA3Split()){
            // A3 -> Split A4 print

            // Add the current page to the page list for the split print data
            CollagePrint cp = getCollagePrint();
            CollageDocumentData collageDocumentData = cp.getDocumentData();
            CollagePageData cpd = cp.getDocumentData().getCurrentPage();
            // The current page is appended again, so a one-page document has two entries while the
            // print data is made; a callback later removes the last entry.
            collageDocumentData.getPageDataList().add(cpd);
            // For A3 split print set the layout setting
            SharedPreferences prefs = requireContext().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor edit = prefs.edit();
                if (edit != null) {
                    // LAYOUT is stored as 2 in PrintSetting before the task starts, so the split
                    // print reads that value.
                    edit.putInt("LAYOUT", 2);
                    edit.apply();
                }
            }
            PhotoBookMakePrintDataTask task = new PhotoBookMakePrintDataTask(
                getContext(),
                getCollagePrint(),
                EpApp.getCollageCache(),
                new PhotoBookMakePrintDataTask.PhotoBookTaskMakePrintDataCallback() {
                    @Override
                    public void notifyPhotoBookTaskMakePrintData(ArrayList<String> fileList) {
                        // Every generated file goes to the print screen, before the appended page
                        // is removed.
                        runPrint(fileList);
                        // Runs only on success; if the task is cancelled, the cancel callback
                        // removes the appended page instead.
                        cp.deleteLastPage();
                    }

                    @Override
                    public void notifyPhotoBookTaskMakePrintDataCancel() {
                        cp.deleteLastPage();
                    }
                }
            );
            // Runs with the APF setting chosen above; the callbacks decide what happens next.
            task.executeJob(effectParames);
        }else{
            // print normal
            PhotoBookMakePrintDataTask task = new PhotoBookMakePrintDataTask(
                    getContext(),
                    getCollagePrint(),
                    EpApp.getCollageCache(),
                    new PhotoBookMakePrintDataTask.PhotoBookTaskMakePrintDataCallback() {
                        @Override
                        public void notifyPhotoBookTaskMakePrintData(ArrayList<String> fileList) {
                            // Only the first generated file is printed, through the single-file
                            // runPrint overload. Cancel does nothing here because no page was
                            // appended on this path.
                            runPrint(fileList.get(0));
                        }

                        @Override
                        public void notifyPhotoBookTaskMakePrintDataCancel() {
                        }
                    }, 0
            );
            task.executeJob(effectParames);
        }
    }

    /**
     * Opens the print progress screen with the whole file list, flagged as a photo-book print; the
     * result comes back to this fragment with request code 255.
     */
    protected void runPrint(ArrayList<String> fileList) {
        Intent intent = new Intent(getContext(), PhotoBookPrintProgress.class);
        intent.putExtra("PrintSimpleImageList", fileList);
        intent.putExtra("PRINT_SIMPLE_FOR_PHOTOBOOK", true);
        startActivityForResult(intent, 255);
    }

    @Override
    protected void gotoHomeProcess() {
        // Thumbnails and custom images are dropped first, then the stamp, background and stroke
        // history of the current page is reset, so the next session starts empty.
        PhotoBookThumbnailManager.getInstance().clear();
        deleteCustomImageData();

        CollageJsonHistoryData collageJsonHistoryData = new CollageJsonHistoryData();
        collageJsonHistoryData.resetCurrentPageStamp(getContext());
        collageJsonHistoryData.resetCurrentPageBackgroundCollage(getContext());
        collageJsonHistoryData.resetCurrentPageStrokeCollage(getContext());

        // Except when launched from the external source app, a flag is saved so that the Home tab
        // is shown after this screen finishes.
        if (!getCollagePrint().getSourceApp().equals("Epson.sn_createplus_external")) {
            // Return to the Home tab
            SharedPreferences prefs = requireActivity().getSharedPreferences("prefs_navigation", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("go_to_home_tab", true);
            editor.apply();
        }
        // Finishing is the last step, after the preferences are written.
        mNotifyStageFragmentListener.onNotifyFinish();
    }

    @Override
    public void onEventBackPressed() {

        // Clears the cached preview thumbnails before stepping back, so an earlier screen rebuilds
        // them; this path does not reset the page history.
        PhotoBookThumbnailManager.getInstance().clear();
        mNotifyStageFragmentListener.onNotifyChangeStage(-2, null);
    }
}

/*
 * Collage print preview stage: it shows the pages read-only in a view pager along with the
 * printer, paper size and paper type, and leads on to the print settings screen or to printing.
 * Settings travel through SharedPreferences. The fields mPaperSizeId, mPaperTypeId and mLayout are
 * committed to "PrintSetting" before printing or opening settings, and read back from it when the
 * settings screen returns OK. If that return changes the paper size or layout, a new layout is
 * registered and applied on the current page and the preview is redrawn. Print results decide how
 * many copies are logged and whether an app review is requested.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.collage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.epson.mobilephone.common.PrintingLib.define.Constants;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.AppReviewIndicator;
import com.epson.mobilephone.creative.variety.collageprint.adapter.EditLayoutViewPagerAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.print.CollagePrintSettingScr;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintLayoutView;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomViewPager;

public class CollageStagePreviewLayoutDataFragment extends StagePreviewLayoutDataFragment {

    String LOGTAG = "CSFM_PreviewLayoutData";
    /**
     * Summary labels bound in onCreateView; updatePrintSettings null-checks each one before
     * writing to it.
     */
    private TextView  mPaperSizeTextView;
    private TextView  mPaperTypeTextView;
    private TextView  mPrinterNameTextView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Needed so that onCreateOptionsMenu below is called and the settings item is inflated.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.Menu_Show_PrintSettings:
                // Details button touch event
                onEventPrinterSettings();
                break;
        }
        // Returns true for every item, including ones not matched above, so none is passed on as
        // unhandled.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_settings, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.collageprint_fragment_stage_preview_layout_data, container, false);

        mProgress = (ProgressBar)view.findViewById(R.id.progress);

        /* Creative Plus Collage */
        boolean creativePlus = false;
        // Both conditions must hold: a Creative Plus or Etdx-shared collage mode and this exact
        // source app string; only then does the home button read Close.
        if ((getCollagePrint().isModeCollageCreativePlus() || getCollagePrint().isModeCollageSharedFromEtdx()) &&
                getCollagePrint().getSourceApp().equals("Epson.sn_createplus_external")){
            creativePlus = true;
        }
        if (creativePlus){
            ((Button)view.findViewById(R.id.select_home)).setText(R.string.str_btn_close);
        }

        view.findViewById(R.id.select_home).setOnClickListener(this);
        view.findViewById(R.id.execute_button).setOnClickListener(this);
        view.findViewById(R.id.settings_info_panel).setOnClickListener(this);

        // Preview pages are draw-only with no tray, use the PS paper and clip settings, and take a
        // bottom-left coordinate origin.
        EditLayoutViewPagerAdapter adapter = new EditLayoutViewPagerAdapter(
                getContext(),
                getCollagePrint(),
                CollagePrintDrawEngine.DRAW_MODE.MODE_DRAW_ONLY,
                CollagePrintDrawEngine.DRAW_PAPER.DARW_PS,
                CollagePrintDrawEngine.DRAW_TRAY.NO_TRAY,
                CollagePrintDrawEngine.CANVAS_CLIP.CLIP_PS,
                CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_BL
        );

        adapter.setOnEventListener(getEventListener());

        mCustomViewPager = (CustomViewPager)view.findViewById(R.id.edit_layout_viewpager);
        // Item 0 is set before the adapter is attached.
        mCustomViewPager.setCurrentItem(0);
        mCustomViewPager.setAdapter(adapter);

        mCustomViewPager.addOnPageChangeListener(getPageChangeListener());

        mPrinterNameTextView = (TextView) view.findViewById(R.id.tv_printer);
        mPaperSizeTextView = (TextView) view.findViewById(R.id.tv_paper_size);
        mPaperTypeTextView = (TextView) view.findViewById(R.id.tv_paper_type);

        // Settings are loaded before updatePrintSettings(false) fills the labels, and images are
        // loaded last.
        loadPrintSettings(getActivity());

        updatePrintSettings(false);

        loadImage();
        return view;
    }

    @Override
    protected void loadImage(int position) {
        mProgress.setVisibility(View.VISIBLE);
        // Looks up the pager's child view by index; when there is none, no contents are loaded.
        View v = mCustomViewPager.getChildAt(position);
        if (v != null){
            final CollagePrintLayoutView layout = (CollagePrintLayoutView)(v.findViewById(R.id.edit_page_layout));
            // Editing is turned off on the page view; contents load with true exactly when
            // mEnhanceApf is 0.
            layout.setEditEnable(false);
            loadContentsforPreview(mEnhanceApf == 0 ? true : false);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which, String tag, Bundle data, int message) {

        super.onClick(dialog, which, tag, data, message);
    }

    @Override
    public void onClick(View view){

        // The base click handling runs before the ids below are checked.
        super.onClick(view);

        int viewId = view.getId();
        if (viewId == R.id.select_home) {
            printerPreference(false);
            gotoHomeMenu();

        } else if (viewId == R.id.execute_button) {
            // The current fields are committed to "PrintSetting" before the print command starts.
            setPrintSettings(getActivity());
            commandPrint();

        } else if (viewId == R.id.settings_info_panel) {
            onEventPrinterSettings();

        }
    }

    @Override
    protected void requestPrintActivityResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        if (data != null) {

            // Stays -1 when the result carries no copy count.
            int intCurCopy = data.getIntExtra("RESULT_CURCOPY", -1);

            // Code 4 logs the full copy count and may request an app review. Code 0 logs one copy
            // fewer, and only if that is still positive: 3 logs 2, while 1 gives 0 and nothing is
            // logged. Other codes, or no data, log nothing.
            if (resultCode == 4) {
                writeLog(intCurCopy);

                new AppReviewIndicator().requestReviewIfNeeded(getActivity());
             } else if (resultCode == 0) {
                intCurCopy--;
                if (intCurCopy > 0) {
                    writeLog(intCurCopy);
                }

            }
        }
    }

    @Override
    protected void requestSettingActivityResult(ActivityResult result) {
        // Only an OK result is handled; setApf and the label refresh at the end still run even
        // when the activity is null.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Activity activity = this.getActivity();
            if (activity != null) {
                // for check is layout updated
                SharedPreferences preferences;
                // The previous layout is read from the mode-specific store, default 2, before the
                // settings are reloaded, so it can be compared with the new value.
                if (getCollagePrint().isModeCollageCreativePlus() ||
                        getCollagePrint().isModeCollageSharedFromEtdx()) {
                    preferences = activity.getSharedPreferences("CreatePlusPrintSetting", Context.MODE_PRIVATE);
                } else {
                    preferences = activity.getSharedPreferences("CollagePrintSetting", Context.MODE_PRIVATE);
                }
                int preLayout = preferences.getInt("LAYOUT", 2);

                printerPreference(false);
                loadPrintSettings(activity);

                // The new paper size (default 0) and layout (default 2) come from the shared
                // "PrintSetting" store into the fields.
                preferences = activity.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
                if (preferences != null) {

                    int prePaperSizeId = getCollagePrint().getCurrentPaperSize();
                    mPaperSizeId = preferences.getInt("PAPER_SIZE", 0);
                    mLayout = preferences.getInt("LAYOUT", 2);

                    /* Check changed layout */
                    if (prePaperSizeId != mPaperSizeId || preLayout != mLayout) {
                        // A paper size differing from the document's current one, or a changed
                        // layout, swaps the page's layout data; the paper id may first be replaced
                        // by getTempPaperSizeId.
                        CollagePageData currentPage = getDocumentCurrentPage();
                        CollageLayoutData layoutData = currentPage.getLayoutData(getTempPaperSizeId(currentPage, mPaperSizeId));
                        CollagePaperData paperData = CollagePaperInfo.getCollagePaperData(mPaperSizeId);
                        // With no layout for that paper id, the page is left unchanged.
                        if (layoutData != null) {
                            currentPage.registeChangeLayoutData(layoutData, paperData);

                            // Registered and applied in one go, with no confirmation dialog, then
                            // its id is stored and the view and contents are refreshed.
                            layoutData = currentPage.applyChangeLayoutData();

                            /* Save Current Layout Id */
                            CollagePrintSettings.setCurrentLayoutId(getContext(), "collage", layoutData.getId());

                            /* Update Paper Size */
                            updatePaperSize();
                            updateLayoutView(currentPage, true);
                            loadContentsExecute();
                        }
                    }
                }
            }
            setApf(mEnhanceApf == 0 ? true : false);
            updatePrintSettings(true);
        }
    }

    /**
     * Returns paperSizeId unchanged except in A3 reduce-print mode with A4 paper, where it becomes
     * 598 for a page orientation of "L" in any case and 599 for any other; for example, A4 with
     * orientation "l" gives 598.
     */
    private int getTempPaperSizeId(CollagePageData page, int paperSizeId){
        int result = paperSizeId;
        if (getCollagePrint().isA3Mode() && getCollagePrint().isReducePrint()){
            boolean isLayoutValueIsL = "L".equalsIgnoreCase(page.getLayoutData().getOrient());
            if (paperSizeId == Constants.PaperName.EPS_MSID_A4.getCode()){
                result = isLayoutValueIsL ? 598 : 599;
            }
        }
        return result;
    }

    public void onEventPrinterSettings() {

        // Current values are committed to "PrintSetting" before the settings screen is launched.
        setPrintSettings(getActivity());
        Intent intent = new Intent(getContext(), CollagePrintSettingScr.class);

        // Extras carry the page layouts' paper size ids, the collage mode, and the A3 and A3-split
        // flags.
        intent.putExtra("LAYOUT_PAPER_SIZE_ID_LIST", getPageLayoutPaperSizeIdList());
        intent.putExtra("COLLAGE_MODE", getCollagePrint().getCollageMode());
        intent.putExtra("A3_MODE", getCollagePrint().isA3Mode());
        intent.putExtra("A3_SPLIT_MODE", getCollagePrint().isA3Split());

        requestSettingLauncher.launch(intent);
    }

    private boolean setPrintSettings(Context context) {
        // Returns false and writes nothing when there is no context, as when getActivity returns
        // null.
        if (context == null) {
            return false;
        }

        SharedPreferences preferences = context.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("PAPER_SIZE", mPaperSizeId); // Paper Size
                editor.putInt("PAPER_TYPE", mPaperTypeId); // Paper Type
                editor.putInt("LAYOUT", mLayout); // Layout
                // commit writes synchronously, so the values are stored before the caller goes on
                // to print or to open settings.
                editor.commit();
                return true;
            }
        }

        return false;
    }

    /**
     * fromSetting picks where the paper type is read from: "PrintSetting" when true, the
     * mode-specific collage store when false, with 11 as the default in both. Always returns true.
     */
    protected boolean updatePrintSettings(boolean fromSetting) {

        String printerName = "";
        int paperId = 0;

        SharedPreferences preferences = getContext().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        if (preferences != null) {
            // Defaults to null; a TextView shows null text as empty.
            printerName = preferences.getString("PRINTER_NAME", null);
        }

        if (fromSetting) {
            // nop
        } else {
            if (getCollagePrint().isModeCollageCreativePlus() ||
                    getCollagePrint().isModeCollageSharedFromEtdx()) {
                preferences = getContext().getSharedPreferences("CreatePlusPrintSetting", Context.MODE_PRIVATE);
            } else {
                preferences = getContext().getSharedPreferences("CollagePrintSetting", Context.MODE_PRIVATE);
            }
        }

        if (preferences != null) {
            paperId = preferences.getInt("PAPER_TYPE", 11);
        }

        if (mPrinterNameTextView != null) {
            mPrinterNameTextView.setText(printerName);
        }

        if (mPaperSizeTextView != null) {
            // The label is set first by updatePaperSizeName, then, after a settings return,
            // overwritten with the name for mPaperSizeId.
            updatePaperSizeName(mPaperSizeTextView);
            // update Paper Size for Editing Layout Mode
            if (fromSetting) {
                mPaperSizeTextView.setText(CollagePaperInfo.getPaperSizeNameId(mPaperSizeId));
            }
        }

        if (mPaperTypeTextView != null) {
            int resId = CollagePaperInfo.getMediaTypeNameId(paperId);
            mPaperTypeTextView.setText(resId);
        }
        return true;
    }

    @Override
    protected void writeLog(int intCurCopy) {
        getCollagePrint();
        // Copies are logged under the "Collage" name.
        writeLog("Collage", intCurCopy);
    }

}

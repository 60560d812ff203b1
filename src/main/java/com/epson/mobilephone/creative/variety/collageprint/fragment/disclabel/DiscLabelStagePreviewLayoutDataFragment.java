package com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.AppReviewIndicator;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.adapter.EditLayoutViewPagerAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.params.EffectParames;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskMakePrintData;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.guide.DiscLabelGuide;
import com.epson.mobilephone.creative.variety.collageprint.print.DiscLabelPrintSettingScr;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintLayoutView;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomViewPager;

import java.util.Locale;

/**
 * Disc label print preview stage: shows the label read-only with the current printer and the
 * CD/DVD media, opens the disc label print settings and prints with the printer's disc guide
 * before and after printing.
 */
public class DiscLabelStagePreviewLayoutDataFragment extends StagePreviewLayoutDataFragment {

    String LOGTAG = "DSFM_PreviewLayoutData";

    /** CD/DVD media type and layout of disc label printing (as in DiscLabelPrintDefaultParams). */
    private static final int PAPER_TYPE_CDDVD = 91;
    private static final int LAYOUT_DISCLABEL = 4;

    private TextView mPaperSizeTextView;
    private TextView mPaperTypeTextView;
    private TextView mPrinterNameTextView;

    private DiscLabelGuide mGuide;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Enables the settings item this fragment inflates into the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.Menu_Show_PrintSettings) {
            onEventPrinterSettings();
        }
        // Every item is reported as handled, including ones that are not the settings item, so
        // none is passed on.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_settings, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.collageprint_fragment_stage_preview_layout_data, container, false);

        mProgress = (ProgressBar) view.findViewById(R.id.progress);

        view.findViewById(R.id.select_home).setOnClickListener(this);
        view.findViewById(R.id.execute_button).setOnClickListener(this);
        view.findViewById(R.id.settings_info_panel).setOnClickListener(this);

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

        mCustomViewPager = (CustomViewPager) view.findViewById(R.id.edit_layout_viewpager);
        mCustomViewPager.setCurrentItem(0);
        mCustomViewPager.setAdapter(adapter);
        mCustomViewPager.addOnPageChangeListener(getPageChangeListener());

        mPrinterNameTextView = (TextView) view.findViewById(R.id.tv_printer);
        mPaperSizeTextView = (TextView) view.findViewById(R.id.tv_paper_size);
        mPaperTypeTextView = (TextView) view.findViewById(R.id.tv_paper_type);

        // loadPrintSettings forces the CD/DVD type before updatePrintSettings shows its name.
        loadPrintSettings(getActivity());
        updatePrintSettings();

        // The print starts when the printer's pre-print guide has been confirmed (or at once when
        // the printer needs none); the post-print guide ends with the review request.
        mGuide = new DiscLabelGuide(getActivity(), new DiscLabelGuide.StartPrintGuideCallback() {
            @Override
            public void onGuideFinish() {
                commandPrint();
            }
        }, new DiscLabelGuide.EndPrintGuideCallback() {
            @Override
            public void onGuideFinish() {
                new AppReviewIndicator().requestReviewIfNeeded(getActivity());
            }
        });

        loadImage();
        return view;
    }

    @Override
    protected void loadImage(int position) {
        mProgress.setVisibility(View.VISIBLE);
        // getChildAt takes a pager child index. If that page has no view yet, nothing is loaded,
        // and this method does not hide the progress bar again.
        View v = mCustomViewPager.getChildAt(position);
        if (v != null) {
            final CollagePrintLayoutView layout = (CollagePrintLayoutView) (v.findViewById(R.id.edit_page_layout));
            layout.setEditEnable(false);
            // mEnhanceApf 0 turns photo enhance on. It is read the same way in commandPrint and
            // after the settings screen returns.
            loadContentsforPreview(mEnhanceApf == 0);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which, String tag, Bundle data, int message) {
        super.onClick(dialog, which, tag, data, message);
    }

    @Override
    public void onClick(View view) {

        super.onClick(view);

        int viewId = view.getId();
        if (viewId == R.id.select_home) {
            gotoHomeMenu();

        } else if (viewId == R.id.execute_button) {
            // The disc label values are written to "PrintSetting" before printing, so the print
            // flow reads them.
            setPrintSettings(getActivity());
            // mGuide is created in onCreateView. The print itself starts from the guide's start
            // callback, which calls commandPrint.
            mGuide.showGuideDialogForStartPrinting(mPrinterName, false);

        } else if (viewId == R.id.settings_info_panel) {
            onEventPrinterSettings();

        }
    }

    /**
     * Makes the print data of the label, with the photo enhance and density of the print settings,
     * and hands it to the print screen.
     */
    @Override
    protected void commandPrint() {
        EffectParames effectParames = new EffectParames();
        effectParames.setApf(mEnhanceApf == 0);
        SharedPreferences preferences = getActivity().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        // Density comes from the "Concentration" value that the settings screen stores, and is 0
        // when none is stored.
        effectParames.setDensity(preferences.getInt("Concentration", 0));

        CollageTaskMakePrintData task = new CollageTaskMakePrintData(getContext(),
                getCollagePrint(), EpApp.getCollageCache(), false,
                new CollageTaskMakePrintData.CollageTaskMakePrintDataCallback() {
                    @Override
                    public void notifyCollageTaskMakePrintData(String fileName) {
                        // Only finished print data is printed. A cancelled data task leaves the
                        // screen as it is and prints nothing.
                        runPrint(fileName);
                    }

                    @Override
                    public void notifyCollageTaskMakePrintDataCancel() {
                    }
                });
        task.executeJob(effectParames);
    }

    @Override
    protected void requestPrintActivityResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        Intent data = result.getData();

        // A finished print (OK or result code 4) shows the printer's guide for taking the disc out.
        if (resultCode == Activity.RESULT_OK || resultCode == 4) {
            mGuide.showGuideDialogForEndPrinting(mPrinterName, false);
        }

        if (data != null) {
            // The value is -1 when the extra is missing. A cancel then gives -2, so nothing is
            // logged.
            int intCurCopy = data.getIntExtra("RESULT_CURCOPY", -1);
            if (resultCode == 4) {
                writeLog(intCurCopy);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The copy in progress is not counted.
                if (intCurCopy - 1 > 0) {
                    writeLog(intCurCopy - 1);
                }
            }
        }
    }

    @Override
    protected void requestSettingActivityResult(ActivityResult result) {
        // Only OK reloads, so a cancelled settings screen keeps the values shown. setApf follows
        // the reload, so the preview uses the new enhance value.
        if (result.getResultCode() == Activity.RESULT_OK) {
            loadPrintSettings(getActivity());
            setApf(mEnhanceApf == 0);
            updatePrintSettings();
        }
    }

    /**
     * The disc label keeps its print settings in "PrintSetting" itself (its settings screen edits
     * that store), so there is no mode store to copy to or from.
     */
    @Override
    public boolean printerPreference(boolean toprint) {
        return true;
    }

    @Override
    public boolean loadPrintSettings(Context context) {
        boolean result = super.loadPrintSettings(context);
        // The label is always printed on CD/DVD media with the disc label layout.
        mPaperTypeId = PAPER_TYPE_CDDVD;
        mLayout = LAYOUT_DISCLABEL;
        return result;
    }

    public void onEventPrinterSettings() {

        // The values are written first, so the settings screen opens with the disc label media and
        // diameters.
        setPrintSettings(getActivity());
        Intent intent = new Intent(getContext(), DiscLabelPrintSettingScr.class);

        intent.putExtra("LAYOUT_PAPER_SIZE_ID_LIST", getPageLayoutPaperSizeIdList());
        intent.putExtra("COLLAGE_MODE", getCollagePrint().getCollageMode());

        requestSettingLauncher.launch(intent);
    }

    /**
     * Writes the disc label media to "PrintSetting": the tray is fed as A4 (Letter in the US and
     * Canada), as the disc label settings screen chooses, with the CD/DVD type and layout, and the
     * label's inner and outer diameters (mm) that the print service hands to the printer.
     */
    private boolean setPrintSettings(Context context) {
        if (context == null) {
            return false;
        }
        String country = Locale.getDefault().getCountry();
        // A country of "US" or "CA" gives 1, and any other, such as "JP", gives 0.
        int paperSize = (country.equals(Locale.US.getCountry()) || country.equals(Locale.CANADA.getCountry())) ? 1 : 0;

        SharedPreferences preferences = context.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("PAPER_SIZE", paperSize);
        editor.putInt("PAPER_TYPE", mPaperTypeId);
        editor.putInt("LAYOUT", mLayout);
        // The cast drops any fraction, so an inner diameter of 43.7 is stored as 43.
        editor.putInt("CD_IN", (int) getDocumentCurrentLayoutData().getDiscLabelData().getInner());
        editor.putInt("CD_OUT", (int) getDocumentCurrentLayoutData().getDiscLabelData().getOuter());
        // commit writes synchronously, so the values are in place before the guide dialog or
        // settings screen reads them.
        editor.commit();
        return true;
    }

    private void updatePrintSettings() {
        SharedPreferences preferences = getContext().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        // The value is null when no printer is stored. TextView.setText(null) then shows empty
        // text.
        String printerName = preferences.getString("PRINTER_NAME", null);

        if (mPrinterNameTextView != null) {
            mPrinterNameTextView.setText(printerName);
        }
        if (mPaperSizeTextView != null) {
            updatePaperSizeName(mPaperSizeTextView);
        }
        if (mPaperTypeTextView != null) {
            mPaperTypeTextView.setText(CollagePaperInfo.getMediaTypeNameId(mPaperTypeId));
        }
    }

    @Override
    protected void writeLog(int intCurCopy) {
        // Every disc label print is counted under the CD/DVD action.
        writeLog(GaTrackerData.GA_ACTION_CDDVD, intCurCopy);
    }
}

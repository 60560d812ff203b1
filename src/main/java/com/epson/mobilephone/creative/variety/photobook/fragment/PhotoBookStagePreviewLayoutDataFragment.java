/*
 * Previews a photo book page by page in a pager and lets the user page through it, open print
 * settings, print, go home, or return to the editing stage. Print settings live in two private
 * SharedPreferences files, "PrintSetting" and "PhotobookPrintSetting". copyPreference moves the
 * same seven keys between them: photo book values go into PrintSetting whenever settings load, and
 * come back before going home or after the settings screen returns. Printing runs commandPrint,
 * then a background task that builds the print files, then showGuideDialog for optional guidance,
 * then runPrint, which launches the progress screen with request code 255. The settings screen
 * uses request code 254, and a changed paper size there re-lays out every page.
 */
package com.epson.mobilephone.creative.variety.photobook.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.AppReviewIndicator;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDataFile;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.params.CollagePrintParamsData;
import com.epson.mobilephone.creative.variety.collageprint.data.params.EffectParames;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_Ok;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintLayoutView;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomViewPager;
import com.epson.mobilephone.creative.variety.photobook.adapter.PhotoBookEditLayoutViewPagerAdapter;
import com.epson.mobilephone.creative.variety.photobook.common.PhotoBookUtils;
import com.epson.mobilephone.creative.variety.photobook.print.PhotoBookPrintProgress;
import com.epson.mobilephone.creative.variety.photobook.settings.PhotoBookPrintSettingScr;
import com.epson.mobilephone.creative.variety.photobook.task.PhotoBookMakePrintDataTask;
import com.epson.mobilephone.creative.variety.photobook.task.PhotoBookSaveDocumentTask;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

public class PhotoBookStagePreviewLayoutDataFragment extends StagePreviewLayoutDataFragment {

    /**
     * Tag for the debug logs written when the previous and next buttons move the pager.
     */
    private String LOGTAG = "PB_PreviewLayoutData";

    protected ImageButton prevButton;
    protected ImageButton nextButton;
    /**
     * Set from "BUNDLE_KEY_IS_PRINT_RANGE_ALL" by loadPrintSettings. The print and guide methods
     * read that preference again into a local of the same name and do not use this field.
     */
    private boolean isPrintRangeAll;

    private GaTrackerData mGaTrackerData;

    private TextView mPrintRangeTextView;
    private TextView mPaperSizeTextView;
    private TextView mPaperTypeTextView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the print settings item has an action, but true is returned for every item, so no
        // other handler sees the selection.
        switch (menuItem.getItemId()) {
            case R.id.Menu_Show_PrintSettings:
                onEventPrinterSettings();
                break;
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Adds the settings menu to the menu built by the superclass.
        menuInflater.inflate(R.menu.menu_settings, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.collageprint_fragment_photobook_stage_preview_layout_data, container, false);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        view.findViewById(R.id.select_home).setOnClickListener(this);
        view.findViewById(R.id.execute_button).setOnClickListener(this);
        view.findViewById(R.id.settings_info_panel).setOnClickListener(this);

        prevButton = (ImageButton) view.findViewById(R.id.btn_pre);
        prevButton.setOnClickListener(this);
        nextButton = (ImageButton) view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        mGaTrackerData = GaTrackerData.getInstance(getActivity());

        // The adapter only draws pages; this screen never edits them. The mode, paper, tray, clip
        // and origin arguments set how each page view is drawn.
        PhotoBookEditLayoutViewPagerAdapter adapter =
                new PhotoBookEditLayoutViewPagerAdapter(getContext(), getCollagePrint()
                        , CollagePrintDrawEngine.DRAW_MODE.MODE_DRAW_ONLY
                        , CollagePrintDrawEngine.DRAW_PAPER.DARW_PS
                        , CollagePrintDrawEngine.DRAW_TRAY.NO_TRAY
                        , CollagePrintDrawEngine.CANVAS_CLIP.CLIP_PS
                        , CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_PA);
        adapter.setOnEventListener(getEventListener());
        mCustomViewPager = (CustomViewPager) view.findViewById(R.id.edit_layout_viewpager);

        // The adapter has to be set before setCurrentItem, or the position has no pages to refer
        // to.
        mCustomViewPager.setAdapter(adapter);
        // The editing stage may pass the page it last showed, so the preview opens on the same
        // page; without it the preview opens on the first page.
        if ((getArguments() != null) && getArguments().containsKey("PhotoBookStageEditLayoutDataFragment.BUNDLE_KEY_LAST_SHOW_PAGE_NUM")) {
            int pageNumber = getArguments().getInt("PhotoBookStageEditLayoutDataFragment.BUNDLE_KEY_LAST_SHOW_PAGE_NUM");
            mCustomViewPager.setCurrentItem(pageNumber);
        } else {
            mCustomViewPager.setCurrentItem(0);
        }
        // The page change listener is added after the first page is placed, so that placement does
        // not fire onPageSelected. loadContents below draws the first page instead.
        mCustomViewPager.addOnPageChangeListener(getPageChangeListener());

        mPrintRangeTextView = (TextView) view.findViewById(R.id.tv_print_range);
        mPaperSizeTextView  = (TextView) view.findViewById(R.id.tv_paper_size);
        mPaperTypeTextView  = (TextView) view.findViewById(R.id.tv_paper_type);

        // Must run before updatePrintSettings, setScrollEnable and setPageButtonState, because all
        // three depend on mPaperSizeId and the preference values this call sets.
        loadPrintSettings(getActivity());

        // 印刷範囲/用紙サイズ/用紙種類のテキスト設定
        updatePrintSettings(false);

        setScrollEnable();

        //今いるPageの絵を描画させたい
        loadContents();

        setPageButtonState();
        return view;
    }

    @Override
    public boolean loadPrintSettings(Context context) {
        if (context == null) {
            return false;
        }
        // Starts from the document's current paper size. Only the paper type, APF value, printer
        // name and range flag come from preferences here.
        mPaperSizeId = getCollagePrint().getCurrentPaperSize();

        // Copies the photo book settings over PrintSetting first, so the reads below see the photo
        // book values and not those of another print feature.
        printerPreference(true);//PhotoBookPrintSettingの値をPrintSettingに代入

        SharedPreferences sharedPreferences = context.getSharedPreferences("PrintSetting", context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            mPrinterName = sharedPreferences.getString("PRINTER_NAME", null);
            // If the key is missing, paper type 11 and APF 0 are used. The print path treats APF 0
            // as enhancement on.
            mPaperTypeId = sharedPreferences.getInt("PAPER_TYPE", 11);
            mEnhanceApf = sharedPreferences.getInt("APF", 0);
            // Defaults to printing all pages when the flag has never been saved.
            isPrintRangeAll = sharedPreferences.getBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", true);
            return true;
        }
        return false;
    }

    /**
     * プリンター設定の受け渡し。
     * @param isSwapPhotoBookTo true(PrintSettingを上書き) / false(PhotoBookPrintSettingを上書き)
     * @return true(設定の受け渡し実施) / false(設定の受け渡しは未実施)
     */
    @Override
    public boolean printerPreference(boolean isSwapPhotoBookTo) {
        if (isSwapPhotoBookTo) { //PhotoBookPrintSettingをPrintSettingに上書き
            // true copies PhotobookPrintSetting into PrintSetting; false copies the other way.
            return copyPreference("PhotobookPrintSetting", "PrintSetting");
        } else {            //PrintSettingをPhotoBockPrintSettingに上書き
            return copyPreference("PrintSetting", "PhotobookPrintSetting");
        }
    }

    /**
     * プリンターの設定をコピーする。
     * @param fromStr コピー元
     * @param toStr コピー先
     * @return true(設定の受け渡し実施) / false(Activityが無いなどで設定の受け渡しは未実施)
     */
    private boolean copyPreference(String fromStr, String toStr) {
        // Without an attached activity there is no context for the preferences, so nothing is
        // copied and false is returned.
        Activity activity = getActivity();
        if(activity == null){
            return false;
        }
        SharedPreferences preferenceFrom = activity.getSharedPreferences(fromStr, activity.MODE_PRIVATE);
        SharedPreferences preferenceTo = activity.getSharedPreferences(toStr, activity.MODE_PRIVATE);
        if (preferenceFrom != null) {
            // If a key is missing in the source, a fixed default is written instead. So after a
            // copy the target always holds all seven keys: size 0, type 90, quality 4, source 128,
            // duplex 0, APF 0 and range all.
            int paperSize = preferenceFrom.getInt("PAPER_SIZE",  0);
            int paperType = preferenceFrom.getInt("PAPER_TYPE", 90);
            int quality   = preferenceFrom.getInt("QUALITY",     4);
            int source    = preferenceFrom.getInt("PAPER_SOURCE",128);
            int duplex    = preferenceFrom.getInt("DUPLEX",      0);
            int apf       = preferenceFrom.getInt("APF",         0);
            boolean isPrintRangeAll  = preferenceFrom.getBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", true);
            if (preferenceTo != null) {
                SharedPreferences.Editor editor = preferenceTo.edit();
                if (editor != null) {
                    editor.putInt("PAPER_SIZE",   paperSize);
                    editor.putInt("PAPER_TYPE",   paperType);
                    editor.putInt("QUALITY",      quality);
                    editor.putInt("PAPER_SOURCE", source);
                    editor.putInt("DUPLEX",       duplex);
                    editor.putInt("APF",          apf);
                    editor.putBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", isPrintRangeAll);
                    // commit writes synchronously. The code that runs right after, such as
                    // loadPrintSettings reading PrintSetting, therefore sees the copied values.
                    editor.commit();
                    return true;
                }
            }
        }
        return false;
    }

    protected void loadContents() {
        CollagePrint collagePrint = getCollagePrint();
        // Both this background string and getDocumentMode come from the current document. An empty
        // background in document mode 1 skips the deferred drawing.
        String backImagestr = getDocumentCurrentLayoutData().getBackgroundData().getBackgroundImage();
        if ((collagePrint.getDocumentMode() == 1)
                && backImagestr.isEmpty()) {
            ((CollagePrintActivity)getActivity()).setDisableDisableBackOpration(false);
        } else {
            // Drawing is postponed to the first global layout, so that the pager has created its
            // page views and getCurrentPageDrawEngine can find them.
            mCustomViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so loadContentsExecute runs once and not
                    // on every later layout pass.
                    mCustomViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    loadContentsExecute();
                }
            });
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which, String tag, Bundle bundle, int requestId){
        super.onClick(dialog, which, tag, bundle, requestId);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.select_home:
                // Ready to go back home screen.
                printerPreference(false);//PrintSettingをPhotoBookPrintSettingに代入
                gotoHomeMenu();
                break;
            case R.id.execute_button:
                // Writes the paper size, paper type and layout value into PrintSetting before the
                // print task reads them.
                setPrintSettings(getActivity());
                commandPrint();
                break;
            case R.id.settings_info_panel:
                onEventPrinterSettings();
                break;
            case R.id.btn_pre:
                int currentPosition = mCustomViewPager.getCurrentItem();
                // Moves back only when a previous page exists. Page 0 does nothing.
                if (currentPosition - 1 >= 0) {
                    mCustomViewPager.setCurrentItem(currentPosition - 1);
                    currentPosition = currentPosition - 1;
                    Log.d(LOGTAG, "btn_pre clicked. currentPosition == " + currentPosition);
                    // The page is redrawn and the buttons updated straight away instead of waiting
                    // for the pager callbacks.
                    loadContentsExecute();
                    setPageButtonState();
                }
                break;
            case R.id.btn_next:
                currentPosition = mCustomViewPager.getCurrentItem();
                // Example: with 3 pages and current position 1, 3 > 2, so the pager moves to page
                // 2. At position 2, 3 > 3 is false, so the else branch runs.
                if (((PhotoBookEditLayoutViewPagerAdapter) mCustomViewPager.getAdapter()).getCount() > currentPosition+1) {
                    mCustomViewPager.setCurrentItem(currentPosition+1);
                    currentPosition = currentPosition+1;
                    Log.d(LOGTAG, "btn_next clicked. currentPosition == " + currentPosition);
                    loadContentsExecute();
                    setPageButtonState();
                } else {
                    // From the last page, the stage listener is asked to move with add-page mode
                    // on and the current position, so the next stage can add a page after it.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("PhotoBookStageSelectLayoutDataFragment.BUNDLE_KEY_ADD_PAGE_MODE", true);
                    bundle.putInt("PhotoBookStageEditLayoutDataFragment.BUNDLE_KEY_LAST_SHOW_PAGE_NUM", currentPosition);
                    // -1 is the stage change value used both here and by onEventBackPressed.
                    mNotifyStageFragmentListener.onNotifyChangeStage(-1, bundle);
                }
                break;
        }

    }

    @Override
    public void onEventBackPressed() {
        // Back hands the current page to the stage listener, so the editing stage can reopen on
        // the same page.
        int currentPosition = mCustomViewPager.getCurrentItem();
        Bundle bundle = new Bundle();
        bundle.putInt("PhotoBookStageEditLayoutDataFragment.BUNDLE_KEY_LAST_SHOW_PAGE_NUM", currentPosition);
        mNotifyStageFragmentListener.onNotifyChangeStage(-1, bundle);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 255 is the request code runPrint uses to start the print progress screen.
        if (requestCode == 255) {
            if (data != null) {
                data.getIntExtra("RESULT_CURCOPY", -1);
                // Result code 4 from the progress screen logs the print with the current page's
                // layout ID. The review prompt is then asked for only when a guide would also be
                // shown before printing.
                if (resultCode == 4) {
                    int currentIndex = mCustomViewPager.getCurrentItem();
                    CollagePageData collagePageData = getDocumentPageData(currentIndex);
                    String layoutId = collagePageData.getLayoutData().getId();

                    //印刷されたことのログ取得
                    mGaTrackerData.setPhotoBookTestPrint(false);
                    mGaTrackerData.sendPrintData(getActivity(), "Photo Book", layoutId, null, null);

                    //レビューの評価ダイアログ表示判定
                    if(isNeedGuideBeforePrint()) {
                        AppReviewIndicator appReviewIndicator = new AppReviewIndicator();
                        appReviewIndicator.requestReviewIfNeeded(getActivity());
                    }
                }
                // Separate from the result code. The progress screen sets this extra to ask for
                // the after-print guide, and the review prompt then waits until that guide is
                // closed.
                if (data.getBooleanExtra("NeedGuidDialog", false)) {
                    int pageNo = getPageNumber();
                    if (isNeedGuideAfterPrint()) {
                        Activity activity = getActivity();
                        SharedPreferences prefs = activity.getSharedPreferences("PrintSetting", activity.MODE_PRIVATE);
                        boolean isPrintRangeAll = prefs.getBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", true);

                        // Orientation always comes from the first page. "P" is taken as portrait,
                        // and any other value as landscape.
                        String orient = ((CollagePageData)getDocumentData().getPageDataList().get(0)).getOrient();
                        boolean isPortraitOrient = orient.equals("P");
                        PhotoBookUtils.createNewPhotoBookGuidance(getActivity(), pageNo, mPaperSizeId
                                , isPrintRangeAll, isPortraitOrient, getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        //ガイド表示後のレビューの評価ダイアログ表示判定
                                        AppReviewIndicator appReviewIndicator = new AppReviewIndicator();
                                        appReviewIndicator.requestReviewIfNeeded(getActivity());
                                    }
                                }, "", null).show();
                    }
                }
            }
        } else if (requestCode == 254) {
            if (resultCode == Activity.RESULT_OK) {
                Activity activity = getActivity();
                if (activity != null) {
                    // Saves the settings screen's PrintSetting values into the photo book
                    // settings. loadPrintSettings then copies them back into PrintSetting and
                    // reads them.
                    printerPreference(false);
                    loadPrintSettings(activity);

                    SharedPreferences shered = activity.getSharedPreferences("PrintSetting", activity.MODE_PRIVATE);
                    if (shered != null) {
                        // loadPrintSettings has just set mPaperSizeId to the document's size, so
                        // this is the size before the change, and the preference value read next
                        // is the new one.
                        int beforePaperSizeID = getCollagePrint().getCurrentPaperSize();
                        mPaperSizeId = shered.getInt("PAPER_SIZE", 0);
                        if (beforePaperSizeID != mPaperSizeId) {
                            //用紙サイズの確定
                            CollageDocumentData documentData = getDocumentData();
                            // Each page first gets a copy of its layout for the new size.
                            // feedbackContents then runs on the current page's engine, and only
                            // after that are the changes applied to every page. That order puts
                            // the shown page's contents in place before layouts are switched.
                            for (CollagePageData pageData : documentData.getPageDataList()) {
                                CollageLayoutData layoutData = pageData.getLayoutData(mPaperSizeId);
                                CollagePaperData paperData = CollagePaperInfo.getCollagePaperData(mPaperSizeId);
                                pageData.registeChangeLayoutData(new CollageLayoutData(layoutData), paperData);
                            }
                            getCurrentPageDrawEngine().feedbackContents();
                            for (CollagePageData pageData : documentData.getPageDataList()) {
                                pageData.applyChangeLayoutData();
                            }

                            // One paper size, taken from the current page's new layout, is set on
                            // every page and saved to the print parameters.
                            int paperSizeId = getCurrentPageLayoutData().getPaperSizeId();
                            int pageNo = 0;
                            for (CollagePageData pageData : documentData.getPageDataList()) {
                                updatePaperSize(pageNo, paperSizeId);
                                updateLayoutView(pageData, true);
                                pageNo++;
                            }

                            setScrollEnable();

                            // Draws now, and again after the next layout pass, so that page views
                            // rebuilt by updateLayoutView are drawn once they exist.
                            loadContentsExecute();
                            layoutChange();
                            hideBoardFragment();
                            mCustomViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    mCustomViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    loadContentsExecute();
                                    layoutChange();
                                }
                            });
                        }
                    }
                }

                // Stored APF 0 means the enhancement is on, which matches how commandPrint sets
                // EffectParames.
                if (mEnhanceApf == 0) setApf(true);
                else setApf(false);

                // 印刷範囲/用紙サイズ/用紙種類のテキスト設定
                updatePrintSettings(true);
            }

        }
    }


    @Override
    public CollagePrintDrawEngine getCurrentPageDrawEngine(){
        int currentItem = mCustomViewPager.getCurrentItem();

        Log.d("CollagePrintDrawEngine", "Current Item Position == "+ currentItem);
        // The adapter reports the UUID of the view at each position. A null UUID means no view is
        // known for the current page.
        UUID currentUuid = ((PhotoBookEditLayoutViewPagerAdapter)mCustomViewPager.getAdapter()).getCollagePrintLayoutViewId(currentItem);
        if(currentUuid == null){
            return null;
        }
        // Pager children are not in page order, so the child whose tag equals the UUID is searched
        // for. null is returned when that page's view has not been created yet.
        for(int viewIndex = 0; viewIndex < mCustomViewPager.getChildCount(); viewIndex++){
            View view = mCustomViewPager.getChildAt(viewIndex);
            if(view.getTag().equals(currentUuid)){
                return ((CollagePrintLayoutView)view.findViewById(R.id.edit_page_layout)).getLayoutDrawEngine();
            }
        }
        return null;
    }
    @Override
    protected CollagePrintLayoutView getcurrentLayoutView(){
        // Same UUID search as getCurrentPageDrawEngine, but this returns the layout view itself.
        int currentItem = mCustomViewPager.getCurrentItem();
        UUID currentUuid = ((PhotoBookEditLayoutViewPagerAdapter)mCustomViewPager.getAdapter()).getCollagePrintLayoutViewId(currentItem);
        if(currentUuid == null){
            return null;
        }
        for(int viewIndex = 0; viewIndex < mCustomViewPager.getChildCount(); viewIndex++){
            View view = mCustomViewPager.getChildAt(viewIndex);
            if(view.getTag().equals(currentUuid)){
                return (CollagePrintLayoutView)view.findViewById(R.id.edit_page_layout);
            }
        }
        return null;
    }

    @Override
    protected ViewPager.OnPageChangeListener getPageChangeListener(){
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Buttons are updated on every scroll frame. A pending layout change, shown by the
                // inherited flag, causes one redraw and then clears the flag.
                setPageButtonState();
                if(mLayoutChangeFlag) {
                    mLayoutChangeFlag = false;
                    loadContentsExecute();
                }
            }
            @Override
            public void onPageSelected(int i) {
                // Each newly selected page is drawn once it settles.
                loadContentsExecute();
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        };
    }

    @Override
    public int getDocumentCurrentPageNo(){
        // The pager position is used as the document page index, so page data and pager items must
        // stay in the same order.
        return mCustomViewPager.getCurrentItem();
    }


    public CollagePageData getDocumentPageData(int pagehNo){
        // Throws if the index is outside the document's page list.
        return getDocumentData().getPageDataList().get(pagehNo);
    }

    /**
     * 印刷情報を保持するsharedPreferenceを参照する前に実行すること
     */
    protected void updatePaperSize(int pageNo, int paperSizessid){
        // ページの用紙データ更新
        final CollagePaperData paperData = CollagePaperInfo.getCollagePaperData(paperSizessid);
        // Updates the page's paper data, then stores the size in the shared print parameters and
        // saves them. Readers of the print preferences then see the new size.
        getDocumentPageData(pageNo).setPaperData(paperData);

        // 作業用sharedPref更新
        final CollagePrintParamsData params = getCollagePrint().getCollagePrintParamsData();
        params.setPaperSize(paperSizessid);
        params.savePrintParams(getContext());
    }
    protected CollageLayoutData getCurrentPageLayoutData(){
        // Layout of the page currently shown in the pager.
        return getDocumentPageData(getDocumentCurrentPageNo()).getLayoutData();
    }

    public void onEventPrinterSettings(){
        // Saves the current paper size and type first, so the settings screen opens with them.
        setPrintSettings(getActivity());
        Intent intent = new Intent(getContext(), PhotoBookPrintSettingScr.class);
        // Each page's layout paper size ID is passed so the settings screen knows which sizes the
        // pages use.
        ArrayList<Integer> layoutIdList = getPageLayoutPaperSizeIdList();
        intent.putExtra("LAYOUT_PAPER_SIZE_ID_LIST", layoutIdList);
        CollageDocumentData document = getCollagePrint().getDocumentData();
        // Orientation comes from the first page only, as it does in the print and guide paths.
        String orient = document.getPageDataList().get(0).getOrient();
        boolean isPortraitOrient = orient.equals("P");
        intent.putExtra("PhotoBookPrintSettingScr.BUNDLE_KEY_IS_PORTRAIT_ORIENTATION", isPortraitOrient);
        startActivityForResult(intent, 254);
    }

    @Override
    protected void commandPrint() {
        // effects
        EffectParames effectparams = new EffectParames();
        //APF
        effectparams.setApf(mEnhanceApf == 0);

        Activity activity = getActivity();
        SharedPreferences prefs = activity.getSharedPreferences("PrintSetting", activity.MODE_PRIVATE);
        int paperSize = prefs.getInt("PAPER_SIZE", 0);  // 用紙サイズ
        boolean isPrintRangeAll = prefs.getBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", true);
        // Example: size 0 with all pages selected gives -1, which means every page. Size 48, or
        // current page only, gives the pager position, so only that page is printed.
        int pageNo = (paperSize != 48 && isPrintRangeAll) ? -1 : mCustomViewPager.getCurrentItem(); // 全ページ印刷かどうか判定する

        PhotoBookMakePrintDataTask photoBookMakePrintDataTask = new PhotoBookMakePrintDataTask(getContext(), getCollagePrint(), EpApp.getCollageCache(),
                new PhotoBookMakePrintDataTask.PhotoBookTaskMakePrintDataCallback() {

                    @Override
                    public void notifyPhotoBookTaskMakePrintData(ArrayList<String> printFilenameList) {
                        // The callback gets the generated file names and passes them on to the
                        // guide check. A cancelled task does nothing.
                        showGuideDialog(printFilenameList);
                    }

                    @Override
                    public void notifyPhotoBookTaskMakePrintDataCancel() {

                    }
                }, pageNo );
        photoBookMakePrintDataTask.executeJob(effectparams);
    }

    //印刷前のヘルプを表示
    private void showGuideDialog(final ArrayList<String> printFilenameList) {
        // When guidance is needed, printing starts only after the dialog's OK button is pressed.
        if(isNeedGuideBeforePrint()){
            Activity activity = getActivity();
            SharedPreferences prefs = activity.getSharedPreferences("PrintSetting", activity.MODE_PRIVATE);
            boolean isPrintRangeAll = prefs.getBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", true);
            String orient = ((CollagePageData)getDocumentData().getPageDataList().get(0)).getOrient();
            boolean isPortraitOrient = orient.equals("P");
            // mPaperSizeId is used for the guide, while commandPrint used the PAPER_SIZE
            // preference. After loadPrintSettings and setPrintSettings the two hold the same
            // value.
            PhotoBookUtils.createNewPhotoBookGuidance(getActivity(), getPageNumber(), mPaperSizeId
                    , isPrintRangeAll, isPortraitOrient, getString(R.string.str_ok), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            runPrint(printFilenameList);
                        }
                    }, "", null).show();
        } else {
            runPrint(printFilenameList);
        }
    }

    //本番印刷実行
    protected void runPrint(final ArrayList<String> printFilenameList) {

        // The page number and orientation go with the file list, so the progress screen can use
        // them.
        Intent intent = new Intent(getContext(), PhotoBookPrintProgress.class);
        intent.putExtra("PrintSimpleImageList", printFilenameList);
        intent.putExtra("PRINT_SIMPLE_FOR_PHOTOBOOK", true);
        intent.putExtra("PageNo", getPageNumber());
        String orient = getDocumentData().getPageDataList().get(0).getOrient();
        boolean isPortraitOrient = orient.equals("P");
        intent.putExtra("BUNDLE_KEY_IS_PORTRAIT", isPortraitOrient);
        // The result comes back in onActivityResult under request code 255.
        startActivityForResult(intent, 255);

    }

    /**
     * 用紙サイズに応じてViewPagerのスクロールモードをセットする
     */
    private void setScrollEnable(){
        // Paper size 48 turns the pager's scroll mode on. Every other size turns it off.
        mCustomViewPager.setScrollMode((mPaperSizeId == 48));
    }

    private boolean setPrintSettings(Context context){

        if(context == null){
            return false;
        }
        SharedPreferences shared = context.getSharedPreferences("PrintSetting", context.MODE_PRIVATE);
        if(shared != null) {
            SharedPreferences.Editor editor = shared.edit();
            if(editor != null){
                // Only size and type are written here. The other keys stay as copyPreference or
                // the settings screen left them.
                editor.putInt("PAPER_SIZE", mPaperSizeId);
                editor.putInt("PAPER_TYPE", mPaperTypeId);
                // Fixed layout value 2 is stored for every print from this screen.
                editor.putInt("LAYOUT", 2);

                editor.commit();
                return true;
            }
        }
        return false;
    }

    /**
     * 印刷範囲/用紙サイズ/用紙種類のTextViewを更新する。
     * @param isSetPaperSizeText trueの場合、用紙サイズTextViewに現在の用紙サイズ名を設定する
     *                           falseの場合、用紙サイズ名の設定は行わない
     */
    protected void updatePrintSettings(boolean isSetPaperSizeText) {
        // Reads PrintSetting directly. If a key is missing, paper type 11 and range all are used,
        // as in loadPrintSettings.
        SharedPreferences shared = getContext().getSharedPreferences("PrintSetting", getContext().MODE_PRIVATE);
        int paperTypeId = 0;
        boolean isPrintRangeAll = true;
        if (shared != null) {
            paperTypeId = shared.getInt("PAPER_TYPE", 11);
            isPrintRangeAll = shared.getBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", true);
        }
        if (mPrintRangeTextView != null) {
            // Shows "all pages" or "current page" from the saved range flag.
            int resId = isPrintRangeAll ? R.string.print_all_page : R.string.print_current_page;
            mPrintRangeTextView.setText(resId);
        }
        if (mPaperSizeTextView != null) {
            updatePaperSizeName(mPaperSizeTextView);
            if (isSetPaperSizeText) {
                mPaperSizeTextView.setText(CollagePaperInfo.getPaperSizeNameId(mPaperSizeId));
            }
        }
        if (mPaperTypeTextView != null) {
            // The paper type label comes from the saved preference, not from mPaperTypeId.
            int resId = CollagePaperInfo.getMediaTypeNameId(paperTypeId);
            mPaperTypeTextView.setText(resId);
        }
    }

    private String getPrinterName() {
        SharedPreferences shered = getContext().getSharedPreferences("PrintSetting", getContext().MODE_PRIVATE);
        if (shered != null) {
            // Gives null when no printer has been saved.
            return shered.getString("PRINTER_NAME", null);
        }
        return "";
    }

    private int getPageNumber() {
        return mCustomViewPager.getCurrentItem();
        }

    /**
     * 印刷前のガイド表示要否判定
     * ・用紙サイズIDが0　かつ　印刷範囲が現在ページの場合
     * ・用紙サイズIDが48　かつ　選択プリンターがガイド対象プリンターの場合
     */
    private boolean isNeedGuideBeforePrint(){
        Activity activity = getActivity();
        // Reads the range flag at the moment of the call, so a change on the settings screen
        // counts.
        SharedPreferences prefs = activity.getSharedPreferences("PrintSetting", activity.MODE_PRIVATE);
        boolean isPrintRangeAll = prefs.getBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", true);
        if (mPaperSizeId == 0 && !isPrintRangeAll) {
            return true;
        }else if(mPaperSizeId == 48
                && PhotoBookUtils.isGuideTypePrinter(getPrinterName())){
            return true;
        }
        return false;
    }

    /**
     * 印刷後のガイド表示要否判定
     * ・用紙サイズIDが0　かつ　用紙種類IDが90または98　かつ　全ページ印刷の場合
     * ・用紙サイズIDが48　かつ　選択プリンターがガイド対象プリンターでない場合
     */
    private boolean isNeedGuideAfterPrint(){
        Activity activity = getActivity();
        SharedPreferences prefs = activity.getSharedPreferences("PrintSetting", activity.MODE_PRIVATE);
        // mPaperTypeId comes from the last loadPrintSettings call, while the range flag is read
        // fresh.
        boolean isPrintRangeAll = prefs.getBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", true);
        if (mPaperSizeId == 0
                && (mPaperTypeId == 90 || mPaperTypeId == 98)
                && isPrintRangeAll) {
            return true;
        }else if (mPaperSizeId == 48
                && !PhotoBookUtils.isGuideTypePrinter(getPrinterName())) {
            return true;
        }
        return false;
    }

    private void setPageButtonState() {
        // Size 48 hides both buttons, since setScrollEnable leaves paging to the pager's scroll
        // mode for that size.
        boolean isAbsolutePaper = (mPaperSizeId == 48);
        if (isAbsolutePaper) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            CollageDocumentData document = getDocumentData();
            int pageCount = document.getPageDataList().size();
            int currentPageNo = getDocumentCurrentPageNo();
            // Example: with 3 pages, page 0 shows only next, page 1 shows both, and page 2 shows
            // only previous. A single page hides both.
            boolean isVisibilityPre = (currentPageNo > 0);
            boolean isVisibilityNext = (currentPageNo < pageCount - 1);

            prevButton.setVisibility(isVisibilityPre ? View.VISIBLE : View.INVISIBLE);
            nextButton.setVisibility(isVisibilityNext ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private PhotoBookSaveDocumentTask.PhotoBookSaveDocumentTaskCallback getSaveDocumentCallback(){
        return new PhotoBookSaveDocumentTask.PhotoBookSaveDocumentTaskCallback() {
            @Override
            public void notifyCollageTaskSaveDocument(int resultsaveFile) {

                // Only acts when a save was started for going back. The flag is cleared first,
                // then success (0) goes home and any other result restores the screen.
                if (mBackafterSave) {
                    mBackafterSave = false;
                    if (resultsaveFile == 0) {
                        gotoHomeProcess();
                    } else {
                        restoreAfterFailedSave();
                    }
                }
            }
        };
    }


    /**
     * 編集内容の保存タスク実行
     */
    @Override
    protected void layoutSaveTaskExecute(){
        CollageDocumentData documentData = getDocumentData();

        // The return value is not used here.
        documentData.getDocumentName(2);
        String workFolder = CollageDataFile.getWorkFolder(getContext());
        documentData.setWorkFolder(workFolder);

        long documentFileSize = documentData.getDocumentFileSizeAbout(getContext(), workFolder, getCollagePrint());
        // Needs twice the estimated file size plus 1 MiB, plus a fixed 50 MiB reserve. Example: a
        // 10485760-byte estimate gives (10485760 + 1048576) * 2 + 52428800 = 75497472 bytes, which
        // must be less than the free space.
        long spaceOnLowMedmory = 52428800L;
        long needFreeSpaceThedtion = ((documentFileSize + 1024 * 1024 ) * 2L) + spaceOnLowMedmory;
        long deviceFreeSpace = EPCommonUtil.getFreeSpace(workFolder);
        if(deviceFreeSpace - needFreeSpaceThedtion > 0) {
            try {
                PhotoBookSaveDocumentTask saveDocumentTask = new PhotoBookSaveDocumentTask(getContext(), getCollagePrint(), EpApp.getCollageCache(), getSaveDocumentCallback());
                saveDocumentTask.executeJob();
            } catch (RejectedExecutionException e) {
                if (mBackafterSave) {
                    mBackafterSave = false;
                    restoreAfterFailedSave();
                }
            }

        }else{
            // Low space shows the save error message. A pending back action is then cancelled in
            // the same way as for a refused task.
            new Dialog_AlertMessage_Ok(this, R.string.file_save_error_message);
            if (mBackafterSave) {
                mBackafterSave = false;
                restoreAfterFailedSave();
            }
        }
    }


}

/*
 * Shows a two-page ID card as a read-only preview and drives its settings, printing, logging and
 * saving. Each print quality and APF change goes through two preference boxes:
 * "IDCardPrintSetting" holds the card's own values, and "PrintSetting" is what the settings screen
 * and printer read. printerPreference copies between them in either direction. Printing writes
 * fixed card settings, switches both pages to an A4 layout, builds print data in a task and prints
 * the first file. The print result then drives the end guide, copy logging and a review request.
 * Going back or saving hands the page number, edge values and slot flags on through a Bundle.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.idcard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;

import com.epson.mobilephone.common.PrintingLib.define.Constants;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.AppReviewIndicator;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.common.widgets.AlertCustomDialog;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDataFile;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutPhotoData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.params.CollagePrintParamsData;
import com.epson.mobilephone.creative.variety.collageprint.data.params.EffectParames;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_Ok;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.guide.IDCardGuide;
import com.epson.mobilephone.creative.variety.collageprint.print.IDCardPrintSettingScr;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintLayoutView;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomViewPager;
import com.epson.mobilephone.creative.variety.photobook.adapter.PhotoBookEditLayoutViewPagerAdapter;
import com.epson.mobilephone.creative.variety.photobook.task.PhotoBookMakePrintDataTask;
import com.epson.mobilephone.creative.variety.photobook.task.PhotoBookSaveDocumentTask;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

public class IDCardStagePreviewLayoutDataFragment  extends StagePreviewLayoutDataFragment {
    /**
     * Passed through from the arguments to the back-navigation Bundle unchanged; nothing else here
     * reads it.
     */
    private boolean mIsCloneSlot;
    private boolean mIsEnableDeleteButton;
    /**
     * Page number from the arguments, only handed back in onEventBackPressed; the pager always
     * opens at item 0 regardless.
     */
    private int mCurrentPage;
    /**
     * Edge rates for page 0 and page 1, applied by updatePaperSize only when keep is true, with 0f
     * when the arguments lack them.
     */
    private float mVergeSlot1;
    private float mVergeSlot2;
    /**
     * Print quality last read from "PrintSetting" (default 4) and written back as QUALITY when
     * printing.
     */
    private int mQuality;

    /**
     * Which sides are printed: 1 is front only, 2 is back only, and any other value (default 3)
     * prints both and doubles the copy count.
     */
    private int mSlotPosition;

    /**
     * Set in commandPrint from the checkbox and read later in requestPrintActivityResult, so the
     * end-of-print guide is skipped for test prints.
     */
    boolean isTestPrint = false;

    IDCardGuide mGuide = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        {
            // Receive onCreateOptionsMenu(Menu, MenuInflater) calls
            setHasOptionsMenu( true );
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item, handled or not, reports true, so the event never passes on to other handlers.
        switch(item.getItemId()){
            case R.id.Menu_Show_PrintSettings:{
                onEventPrinterSettings();
            }
            return true;
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_settings, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.collageprint_fragment_idcard_stage_preview_layout_data, container, false);

        mProgress = (ProgressBar)v.findViewById(R.id.progress);

        // In creative-plus mode with a non-editable restriction the home button is hidden, though
        // its click listener is still set below.
        if (getCollagePrint().isModeCollageCreativePlus()) {
            if (!getCollagePrint().getCollageRestrictionInfo().isEditable()){
                v.findViewById(R.id.select_home).setVisibility(View.GONE);
            }
        }
        v.findViewById(R.id.select_home).setOnClickListener(this);
        v.findViewById(R.id.execute_button).setOnClickListener(this);


        //ページ
        PhotoBookEditLayoutViewPagerAdapter pagerAdapter = new PhotoBookEditLayoutViewPagerAdapter(
                getContext(),
                getCollagePrint(),
                CollagePrintDrawEngine.DRAW_MODE.MODE_DRAW_ONLY ,
                CollagePrintDrawEngine.DRAW_PAPER.DARW_NON ,
                CollagePrintDrawEngine.DRAW_TRAY.WITH_TRAY,
                CollagePrintDrawEngine.CANVAS_CLIP.CLIP_PS,
                CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_BL);

        pagerAdapter.setOnEventListener(getEventListener());
        mCustomViewPager = (CustomViewPager)v.findViewById(R.id.edit_layout_viewpager);
        mCustomViewPager.setAdapter(pagerAdapter);
        // The edge rates and slot flags are read only when the page-number key is present;
        // otherwise they keep their field defaults (0f, false).
        if(getArguments() != null && getArguments().containsKey("IDCardStageEditLayoutDataFragment.BUNDLE_KEY_LAST_SHOW_PAGE_NUM")) {
            mCurrentPage = getArguments().getInt("IDCardStageEditLayoutDataFragment.BUNDLE_KEY_LAST_SHOW_PAGE_NUM");
            mVergeSlot1 = getArguments().getFloat("BUNDLE_KEY_VERGE_SLOT1", 0f);
            mVergeSlot2 = getArguments().getFloat("BUNDLE_KEY_VERGE_SLOT2", 0f);
            mIsCloneSlot = getArguments().getBoolean("BUNDLE_KEY_IS_CLONE_SLOT", true);
            mIsEnableDeleteButton = getArguments().getBoolean("BUNDLE_KEY_IS_ENABLE_DELETE_BUTTON_FROM_PREVIEW", false);
        }
        mCustomViewPager.setCurrentItem(0);

        mCustomViewPager.addOnPageChangeListener(getPageChangeListener());
        mCustomViewPager.setScrollMode(true);

        // Without a slot position argument both sides are assumed (3), which makes setPrintSetting
        // print two copies.
        if(getArguments() != null && getArguments().containsKey("IDCardStageEditLayoutDataFragment.BUNDLE_KEY_SLOT_POSITION")) {
            mSlotPosition = getArguments().getInt("IDCardStageEditLayoutDataFragment.BUNDLE_KEY_SLOT_POSITION");
        }else {
            mSlotPosition = 3;
        }

        // Loading settings first fills mEnhanceApf, which loadImage then uses to decide whether
        // APF is applied to the preview.
        loadPrintSettings(getActivity());
        loadImage();

        // The start-of-print callback does nothing; only finishing the end-of-print guide asks for
        // an app review.
        mGuide = new IDCardGuide(getActivity(), new IDCardGuide.StartPrintGuideCallback() {
            @Override
            public void onGuideFinish() {

            }
        }, new IDCardGuide.EndPrintGuideCallback() {
            @Override
            public void onGuideFinish() {
                new AppReviewIndicator().requestReviewIfNeeded(getActivity());
            }
        });
        return v;
    }

    @Override
    protected void loadImage(int showPage){
        // If the pager has no child at showPage, nothing is loaded and the progress bar stays
        // visible.
        mProgress.setVisibility(View.VISIBLE);
        View cureenctView  = mCustomViewPager.getChildAt(showPage);
        if(cureenctView != null){
            CollagePrintLayoutView editPageLayout = (CollagePrintLayoutView) cureenctView.findViewById(R.id.edit_page_layout);
            // Editing is turned off so the preview pages cannot be changed here; contents are
            // loaded with APF on when the stored APF value is 0.
            editPageLayout.setEditEnable(false);
            loadContentsExecute(mEnhanceApf == 0);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which, String tag, Bundle bundle, int dialogTag) {
        super.onClick(dialog,which,tag,bundle,dialogTag);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch(v.getId()){
            case R.id.select_home:
                // Copies the settings screen's APF and quality back into the card box before
                // leaving, so they persist for the next card session.
                printerPreference(false); // 設定データをPrintSettingからIDCardPrintSettingにコピー
                gotoHomeMenu();
                break;
            case R.id.execute_button:
                commandPrint();
                break;
            default:
                break;
        }
    }

    @Override
    protected void requestPrintActivityResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        Intent data = result.getData();

        // Result code 4 and RESULT_OK both count as a finished print; the end guide is shown only
        // for real, non-test prints.
        if( resultCode == Activity.RESULT_OK || resultCode == 4)
        {
            if (!isTestPrint) {
                mGuide.showGuideDialogForEndPrinting();
            }
        }

        if( data != null )
        {

            // RESULT_CURCOPY is the copy count reached, or -1 when the extra is absent.
            int intentCopy = data.getIntExtra( "RESULT_CURCOPY", -1 );

            // On code 4 the full count is logged; on cancel only copies completed before the
            // failing one are logged, so 3 logs 2 and 1 logs nothing.
            if (resultCode == 4) {
                // 印刷完了時にログを送信する
                writeLog(intentCopy);
                new AppReviewIndicator().requestReviewIfNeeded(getActivity());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // 印刷中に失敗した場合ログを送信する
                if (intentCopy - 1 > 0) {
                    // １枚目出力後のログ送信
                    writeLog(intentCopy - 1);
                }
            }

        }
    }

    @Override
    protected void requestSettingActivityResult(ActivityResult result) {

        // The settings screen wrote to "PrintSetting", so its values are copied to the card box
        // first; loadPrintSettings then copies them back and reloads the fields.
        printerPreference(false); // 設定データをPrintSettingからIDCardPrintSettingにコピー

        loadPrintSettings(getActivity());
        // The preview is redrawn with the possibly changed APF value, on when it is 0.
        setApf(mEnhanceApf == 0);
    }

    @Override
    public boolean loadPrintSettings(Context context) {

        // Without a context nothing is copied or read and the fields keep their previous values.
        if (context == null) {
            return false;
        }

        /*
         * PrintSettingから設定情報を取得する。
         * 取得できなかった場合は、デフォルト値で取得
         */
        printerPreference(true);
        boolean rtn_ok = false;

        SharedPreferences settings = null;
        settings = context.getSharedPreferences( "PrintSetting", 0);
        if( settings != null )
        {
            rtn_ok = true;
            // Defaults are quality 4 and APF 1, matching the defaults copyPreference uses when a
            // key is missing.
            mQuality = settings.getInt("QUALITY", 4);
            mEnhanceApf = settings.getInt("APF", 1);
        }

        return rtn_ok;
    }


    @Override
    public boolean printerPreference(boolean setFlag) {

        boolean retOk;

        // true copies the card box into "PrintSetting"; false copies "PrintSetting" into the card
        // box. The result is copyPreference's success flag.
        if( setFlag ) {
            retOk = copyPreference("IDCardPrintSetting",
                                   "PrintSetting");
        }
        else {
            retOk = copyPreference("PrintSetting",
                                   "IDCardPrintSetting");
        }

        return retOk;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // ID card 用に settingBox (fromBox) の設定内容を dstBox にコピーする
    private boolean copyPreference(String fromBoxName, String dstBoxName)
    {

        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        SharedPreferences fromSettings = activity.getSharedPreferences(fromBoxName, 0 ); // コピー元
        SharedPreferences dstSettings  = activity.getSharedPreferences(dstBoxName, 0 );  // コピー先

        // コピーするパラメータ
        int toApf   = 1;
        int toQuality = 4;

        boolean result = false;

                // 印刷設定を読み込む
                if ( fromSettings != null )
                {
                    // A key missing in the source is written to the destination as its default
                    // (APF 1, quality 4), overwriting any value there.
                    toApf    = fromSettings.getInt("APF", 1);
                    toQuality = fromSettings.getInt("QUALITY", 4);

                    if( dstSettings != null )
                    {
                        SharedPreferences.Editor editor = dstSettings.edit();

                        if( editor != null )
                        {

                            editor.putInt( "APF", toApf);

                            editor.putInt( "QUALITY", toQuality);

                            // CommitではなくApplyで設定を書き込む。
                            editor.apply();

                            result = true;
                        }
                    }
                }

        return result;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////


    public void onEventPrinterSettings() {
        // The settings screen gets the paper size IDs of the page layouts and the collage mode;
        // its result comes back through requestSettingActivityResult.
        Intent intent = new Intent();
        intent.setClass(getContext(), IDCardPrintSettingScr.class);

        intent.putExtra("LAYOUT_PAPER_SIZE_ID_LIST", getPageLayoutPaperSizeIdList());

        // プリント担当用のモード
        intent.putExtra("COLLAGE_MODE", getCollagePrint().getCollageMode());
        requestSettingLauncher.launch(intent);
    }

    // IDカード作成用の印刷設定をセットする
    public void setPrintSetting(boolean isTest){

        Activity activity = getActivity();
        if( activity == null )
        {
            return ;
        }

        SharedPreferences pSettings = activity.getSharedPreferences("PrintSetting", 0 );

        int copies = 1;
        // Printing both sides needs two sheets, so slot position 3 sets two copies; front-only or
        // back-only prints one.
        if(mSlotPosition == 3){
            copies = 2;
        }

        // A test print uses plain paper with source value 128 and Letter size for US or Canada
        // locales, A4 elsewhere, and sets the simple-print flag.
        if(isTest) {
            if (pSettings != null) {
                int toMedia = Constants.MediaName.EPS_MTID_PLAIN.getCode();
                int layout = 2;
                int source = 128;

                SharedPreferences.Editor editor = pSettings.edit();
                if (editor != null) {
                    if(Locale.getDefault().getCountry().equals(Locale.US.getCountry())
                            || Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())){
                        editor.putInt( "PAPER_SIZE", Constants.PaperName.EPS_MSID_LETTER.getCode());
                    }else{
                        editor.putInt( "PAPER_SIZE", Constants.PaperName.EPS_MSID_A4.getCode());
                    }
                    editor.putInt( "PAPER_TYPE", toMedia);
                    editor.putInt("LAYOUT", layout);
                    editor.putInt("PAPER_SOURCE", source);
                    editor.putInt("APF", mEnhanceApf);
                    editor.putInt("QUALITY", mQuality);
                    editor.putInt("COPIES_IDCARD", copies);
                    editor.putBoolean("PRINT_SIMPLE_FOR_IDCARD", true);

                    // CommitではなくApplyで設定を書き込む。
                    editor.apply();
                }
            }
        } else {
            // A real print uses PVC ID card media on A4 with source value 8, clears the
            // simple-print flag and also stores the slot position, which the test branch leaves
            // unchanged.
            if (pSettings != null) {
                int toMedia = Constants.MediaName.EPS_MTID_PVC_IDCARD.getCode();
                int layout = 2;
                int source = 8;

                SharedPreferences.Editor editor = pSettings.edit();
                if (editor != null) {
                    editor.putInt( "PAPER_SIZE", Constants.PaperName.EPS_MSID_A4.getCode());
                    editor.putInt( "PAPER_TYPE", toMedia);
                    editor.putInt("LAYOUT", layout);
                    editor.putInt("PAPER_SOURCE", source);
                    editor.putInt("APF", mEnhanceApf);
                    editor.putInt("QUALITY", mQuality);
                    editor.putInt("COPIES_IDCARD", copies);
                    editor.putBoolean("PRINT_SIMPLE_FOR_IDCARD", false);
                    editor.putInt("SLOT_POSITION", mSlotPosition);

                    // CommitではなくApplyで設定を書き込む。
                    editor.apply();
                }
            }
        }
    }


    @Override
    protected void commandPrint(){
        // APF is enabled in the print effects when the stored APF value is 0.
        EffectParames effectParames = new EffectParames();
        effectParames.setApf(mEnhanceApf == 0);

        // Stored in the field so requestPrintActivityResult can tell afterwards whether this was a
        // test print.
        isTestPrint = isTestPrint();
        if(isTestPrint){//テスト印刷画面

            // The positive button carries the cancel label and only dismisses; printing starts
            // from the negative button, labelled OK.
            new AlertCustomDialog.Builder(getActivity())
                    .setTitle(getString(R.string.DLP_TEST_PRINT_ALERT_TITLE))
                    .setPositiveButton(getString(R.string.DLP_TEST_PRINT_ALERT_BUTTON_CANCEL), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    )
                    .setNegativeButton(getString(R.string.DLP_TEST_PRINT_ALERT_BUTTON_OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Settings and the A4 layout are applied only after the user
                                    // confirms, so dismissing leaves preferences and pages
                                    // unchanged.
                                    setPrintSetting(isTestPrint);
                                    forceChangePaperSize(Constants.PaperName.EPS_MSID_A4.getCode(), false);
                                    PhotoBookMakePrintDataTask printTask = new PhotoBookMakePrintDataTask(getContext(),
                                            getCollagePrint(),
                                            EpApp.getCollageCache(),
                                            new PhotoBookMakePrintDataTask.PhotoBookTaskMakePrintDataCallback(){
                                                @Override
                                                public void notifyPhotoBookTaskMakePrintData(ArrayList<String> strList) {
                                                    // Only the first generated print file is sent to the
                                                    // printer; the pages are then switched to paper size
                                                    // 1024 once the print has been launched.
                                                    runPrint(strList.get(0));
                                                    forceChangePaperSize(1024, false);
                                                }

                                                @Override
                                                public void notifyPhotoBookTaskMakePrintDataCancel() {

                                                }
                                            },
                                            0);
                                    printTask.executeJob(effectParames);
                                }
                            }
                    )
                    .show();

        }else{//通常印刷画面
            // Same sequence as the confirmed test print, without the dialog: write settings,
            // switch to A4, build data, print the first file, then switch to size 1024.
            setPrintSetting(isTestPrint);
            forceChangePaperSize(Constants.PaperName.EPS_MSID_A4.getCode(),false);
            PhotoBookMakePrintDataTask printTask = new PhotoBookMakePrintDataTask(getContext(),
                    getCollagePrint(),
                    EpApp.getCollageCache(),
                    new PhotoBookMakePrintDataTask.PhotoBookTaskMakePrintDataCallback(){
                        @Override
                        public void notifyPhotoBookTaskMakePrintData(ArrayList<String> strList) {
                            runPrint(strList.get(0));
                            forceChangePaperSize(1024, false);
                        }

                        @Override
                        public void notifyPhotoBookTaskMakePrintDataCancel() {

                        }
                    },
                    0);
            printTask.executeJob(effectParames);
        }
    }

    /**
     * テスト印刷か否か。
     * テスト印刷の場合はチェックされている
     *
     * @return true:テスト印刷 false:本番印刷
     */
    private boolean isTestPrint(){
        // Without a root view or a checkbox it falls back to a real print.
        boolean isTest = false;
        View rootView = getView();
        if(rootView != null){
            CheckBox testPrintCheckBox= (CheckBox)rootView.findViewById(R.id.test_print_checkbox);
            if(testPrintCheckBox != null){
                isTest = testPrintCheckBox.isChecked();
            }
        }
        return isTest;
    }

    /**
     * 全ページの用紙サイズを変更する。
     * @param paperSizeId paper size id
     * @param keep keep layout verge data
     */
    public void forceChangePaperSize(int paperSizeId, boolean keep){
        // Exactly pages 0 and 1 are changed, so the document must hold at least two pages or
        // get(1) throws.
        CollagePageData pageData = getDocumentPageData(0);
        //用紙サイズに対応するレイアウトデータを取得する。
        CollageLayoutData layoutData = pageData.getLayoutData(paperSizeId);
        //用紙サイズのPaperDataを取得する
        CollagePaperData paperData = CollagePaperInfo.getCollagePaperData(paperSizeId);

        // A page with no layout for the requested size is left as it is, and its paper size is not
        // updated.
        if(layoutData != null){
            //ページにレイアウト変更を登録
            pageData.registeChangeLayoutData(layoutData, paperData);
            //登録された変更を適用
            layoutData = pageData.applyChangeLayoutData();//データ内のpageのlayoutidを更新
            // Both pages store their layout ID under the same "idcard" key, so when both change
            // the page 1 ID is the one kept.
            CollagePrintSettings.setCurrentLayoutId(getContext(), "idcard", layoutData.getId());
            updatePaperSize(0, keep);
        }

        pageData = getDocumentPageData(1);
        //用紙サイズに対応するレイアウトデータを取得する。
        layoutData = pageData.getLayoutData(paperSizeId);
        //用紙サイズのPaperDataを取得する
        paperData = CollagePaperInfo.getCollagePaperData(paperSizeId);
        if(layoutData != null){
            //ページにレイアウト変更を登録
            pageData.registeChangeLayoutData(layoutData, paperData);
            //登録された変更を適用
            layoutData = pageData.applyChangeLayoutData();//データ内のpageのlayoutidを更新
            CollagePrintSettings.setCurrentLayoutId(getContext(), "idcard", layoutData.getId());
            updatePaperSize(1, keep);
        }
    }

    /**
     * ページに設定されている用紙サイズを更新する
     * @param vg page index
     * @param keep keep layout verge data
     */
    protected void updatePaperSize(int vg, boolean keep){
        // The paper size is taken from the layout just applied to the page, not from the caller's
        // argument.
        CollagePageData pageData = getDocumentPageData(vg);
        CollageLayoutData layoutData = pageData.getLayoutData();
        int paperSizeId = layoutData.getPaperSizeId();
        CollagePaperData paperData = CollagePaperInfo.getCollagePaperData(paperSizeId);
        getDocumentPageData(vg).setPaperData(paperData);
        if (keep) {
            // Page 0 uses mVergeSlot1 and every other index uses mVergeSlot2.
            updateVergeData((vg == 0 ? mVergeSlot1 : mVergeSlot2), paperData, layoutData);
        }
        //印刷用パラメータにも反映し保存する
        CollagePrintParamsData collagePrintParamsData = getCollagePrint().getCollagePrintParamsData();
        // The saved print parameters hold one paper size, so after forceChangePaperSize they
        // reflect the last page updated.
        collagePrintParamsData.setPaperSize(paperSizeId);
        collagePrintParamsData.savePrintParams(getContext());
    }

    /**
     * The edge rate is scaled to the paper's printable width and height for the layout's
     * orientation.
     */
    private void updateVergeData(float vergeSlot, CollagePaperData paperData, CollageLayoutData layoutData) {
        String orient = layoutData.getOrient();
        TYPE_RECT paperPS = paperData.getPaperPS(orient);
        layoutData.setVergeRate(vergeSlot,paperPS.width(), paperPS.height());
    }

    /**
     * get page data
     *
     * @param vg page index
     * @return CollagePageData
     */
    public CollagePageData getDocumentPageData(int vg) {
        // Throws IndexOutOfBoundsException when vg is outside the document's page list.
        return this.getDocumentData().getPageDataList().get(vg);
    }

    @Override
    protected void writeLog(int copy) {
        writeLog("ID Card", copy);
    }

    @Override
    protected void writeLog(String prefix, int copy) {
        // The tracker is fetched on each call; the data is sent only if an instance is returned.
        mGaTrackerData = GaTrackerData.getInstance(getActivity());
        // 印刷枚数のログを送る
        String layoutName = getDocumentCurrentLayoutData().getId();
        CollageLayoutData layoutDataVG = getDocumentPageData(0).getLayoutData();
        CollageLayoutData layoutDataVC = getDocumentPageData(1).getLayoutData();
        ArrayList<LayoutPhotoData> photoDataVGList = layoutDataVG.getPhotoDataList();
        ArrayList<LayoutPhotoData> photoDataVCList = layoutDataVC.getPhotoDataList();
        // Counts photo slots with a non-empty image path across both pages, whatever the slot
        // position; two filled front slots and one back slot give 3.
        int imageNum = 0;
        for(int i=0; i< photoDataVGList.size() ; i++){
            LayoutPhotoData ph = photoDataVGList.get(i);
            if(!ph.image_imagepath.isEmpty()){
                imageNum++;
            }
        }
        for(int i=0; i< photoDataVCList.size() ; i++){
            LayoutPhotoData ph = photoDataVCList.get(i);
            if(!ph.image_imagepath.isEmpty()){
                imageNum++;
            }
        }

        String mBgName;
        String mBgLayout;
        GaTrackerData.StampData mStamp;
        if(mSlotPosition == 1){//表のみ
            mBgName         = getBackgroundName(layoutDataVG);
            mStamp          = getStampData(layoutDataVG);
            mBgLayout       = getBackgroundLayout(layoutDataVG.getBackgroundData());
        }else if(mSlotPosition == 2){//裏のみ
            mBgName         = getBackgroundName(layoutDataVC);
            mStamp          = getStampData(layoutDataVC);
            mBgLayout       = getBackgroundLayout(layoutDataVC.getBackgroundData());
        }else{//表裏
            mBgName         = getBackgroundName(layoutDataVG) + "," + getBackgroundName(layoutDataVC);
            mStamp          = getStampData(layoutDataVG, layoutDataVC);
            mBgLayout       = getBackgroundLayout(layoutDataVG.getBackgroundData())+ "," + getBackgroundLayout(layoutDataVC.getBackgroundData());
        }

        int[] mImageData = getImageDataGA();

        if (mGaTrackerData != null) {
            mGaTrackerData.sendPrintData(getActivity(), prefix, layoutName, mBgName, mStamp, mBgLayout, mImageData, copy, "" , imageNum);
        }
    }

    /**
     * Returns "" when the layout or its background is null, "r-g-b" for a solid color (pure red
     * gives "255-0-0"), "Custom" for a custom background, null for an empty name ID, and "g-"
     * followed by the ID otherwise.
     */
    private String getBackgroundName(CollageLayoutData layoutData) {
        if(layoutData != null){
            LayoutBackgroundData bgData = layoutData.getBackgroundData();
            if(bgData != null){

                if(bgData.isColor()){
                    int color = bgData.getColor();
                    int red = Color.red(color);
                    int green = Color.green(color);
                    int blue = Color.blue(color);

                    return "" + red+ "-" + green + "-" + blue;
                }else if(bgData.isCustom()){
                    return "Custom";
                }else{
                    if(bgData.getBackgroundNameID().isEmpty()){
                        return null;
                    }
                    return "g-" + bgData.getBackgroundNameID();
                }

            }else{
                return "";
            }
        }else{
            return "";
        }
    }

    /**
     * Maps the option layout code "T" to "REPEAT" and "C" to "ALTERNATE"; any other code gives "".
     * bgData must not be null.
     */
    private String getBackgroundLayout(LayoutBackgroundData bgData){
        if(bgData.getOptionLayout().equals("T")){
            return "REPEAT";
        }else if(bgData.getOptionLayout().equals("C")){
            return "ALTERNATE";
        }
        return "";
    }

    @Override
    public void onEventBackPressed() {
        // The same keys read in onCreateView are written back, so the previous stage can restore
        // the page number, edge rates and slot flags.
        Bundle bundle = new Bundle();
        bundle.putInt("IDCardStageEditLayoutDataFragment.BUNDLE_KEY_LAST_SHOW_PAGE_NUM", mCurrentPage);
        bundle.putFloat("BUNDLE_KEY_VERGE_SLOT1", mVergeSlot1);
        bundle.putFloat("BUNDLE_KEY_VERGE_SLOT2", mVergeSlot2);
        bundle.putBoolean("BUNDLE_KEY_IS_CLONE_SLOT", mIsCloneSlot);
        bundle.putBoolean("BUNDLE_KEY_IS_ENABLE_DELETE_BUTTON_FROM_PREVIEW", mIsEnableDeleteButton);
        // -1 asks the stage listener to move back to the previous stage.
        mNotifyStageFragmentListener.onNotifyChangeStage(-1, bundle);
    }

    /**
     * タスクにレイアウト保存の登録
     */
    @Override
    protected void layoutSaveTaskExecute(){

        //保存用の用紙サイズに変更する
        forceChangePaperSize(35 ,true);

        CollageDocumentData documentData = getDocumentData();
        documentData.getDocumentName(2);
        final String fileBase = CollageDataFile.getWorkFolder(getContext());
        documentData.setWorkFolder(fileBase);

        // The space needed is twice the estimated size plus 1 MiB, plus 50 MiB; a 10 MiB document
        // needs (10+1)*2+50 = 72 MiB.
        long fileSize = documentData.getDocumentFileSizeAbout(getContext() ,fileBase ,getCollagePrint());
        long neededSize = 1024L * 1024L + fileSize;
        neededSize += neededSize;
        neededSize += 50L * 1024L * 1024L;
        long freeSize = EPCommonUtil.getFreeSpace(fileBase);
        // Saving starts only when free space is strictly greater than the amount needed.
        if( freeSize - neededSize > 0 ) {
            try {
                PhotoBookSaveDocumentTask saveCardTask = new PhotoBookSaveDocumentTask(getContext(), getCollagePrint(), EpApp.getCollageCache(), getSaveDocumentCallback());
                saveCardTask.executeJob();
            } catch (RejectedExecutionException e) {
                if (mBackafterSave) {
                    mBackafterSave = false;
                    restoreAfterFailedSave();
                }
            }
        } else{
            // With too little space the user sees an error, and a pending go-back-after-save is
            // cancelled the same way as a refused task.
            new Dialog_AlertMessage_Ok(this, R.string.file_save_error_message);
            if (mBackafterSave) {
                mBackafterSave = false;
                restoreAfterFailedSave();
            }
        }
    }

    private PhotoBookSaveDocumentTask.PhotoBookSaveDocumentTaskCallback getSaveDocumentCallback() {
        return new PhotoBookSaveDocumentTask.PhotoBookSaveDocumentTaskCallback() {
            @Override
            public void notifyCollageTaskSaveDocument(int documentId) {
                // Only a save requested together with going back acts here; document ID 0 leads
                // home and any other ID restores the state, and the flag is cleared first so this
                // runs once.
                if (mBackafterSave) {
                    mBackafterSave = false;
                    if (documentId == 0) {
                        gotoHomeProcess();
                    } else {
                        restoreAfterFailedSave();
                    }
                }
            }
        };
    }

}

/*
 * Shows the collage pages in a ViewPager preview, shows the printer settings stored in the
 * "PrintSetting" preferences, handles leaving with an optional save, and sends print analytics. On
 * the exit path, gotoHomeMenu decides whether to ask about saving. The dialog answer either goes
 * straight to gotoHomeProcess or starts a save with mBackafterSave set. The save callback, or a
 * failure branch, then goes home or calls restoreAfterFailedSave. writeLog combines layout,
 * background, stamp, mask-count and print-size data for GaTrackerData, and getStampData relies on
 * writeLog having set mGaTrackerData first.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.stage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.adapter.EditLayoutViewPagerAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDataFile;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutPhotoData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutStampData;
import com.epson.mobilephone.creative.variety.collageprint.data.mask.CollageMaskDataInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskSaveDocument;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawObject;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.AlertDialog_Fragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_Ok;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_YesNo;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintLayoutView;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.RejectedExecutionException;

public class StagePreviewLayoutDataFragment extends CollageStageFragment implements AlertDialog_Fragment.OnDialogClickListener {

    String LOGTAG = "FM_PreviewLayoutData";

    protected GaTrackerData mGaTrackerData;


    /**
     * True only while a save started from the exit dialog is pending. The save callback and both
     * failure branches check it and clear it, so a save started some other way never triggers
     * navigation home.
     */
    protected boolean mBackafterSave = false;

    /**
     * Registered as a field initializer, so it runs while the fragment is being constructed; the
     * Activity Result API requires registration before the fragment reaches the started state.
     * Each result is passed to requestSettingActivityResult.
     */
    protected ActivityResultLauncher requestSettingLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                StagePreviewLayoutDataFragment.this.requestSettingActivityResult(result);
            }
        });


    //------------------------------------------------------------------------------------
    // ライフサイクル
    //------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.collageprint_fragment_stage_preview_layout_data, container, false);

        // プログレス表示
        mProgress = (ProgressBar)view.findViewById(R.id.progress);

        // イベントリスナーの登録
        view.findViewById(R.id.select_home).setOnClickListener(this);
        view.findViewById(R.id.execute_button).setOnClickListener(this);
        // 原稿サイズパネル、プリンタ設定部分
        view.findViewById(R.id.settings_info_panel).setOnClickListener(this);


        // The adapter receives the collage and the draw mode, paper, tray, clip and
        // coordinate-origin options it passes on to each page's draw engine.
        EditLayoutViewPagerAdapter pageAdapter = new EditLayoutViewPagerAdapter(getContext(), getCollagePrint(),
                                                    CollagePrintDrawEngine.DRAW_MODE.MODE_DRAW_ONLY,
                                                    CollagePrintDrawEngine.DRAW_PAPER.DARW_PS,
                                                    CollagePrintDrawEngine.DRAW_TRAY.NO_TRAY,
                                                    CollagePrintDrawEngine.CANVAS_CLIP.CLIP_PS,
                                                    CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_BL);

        // Only the orientation callback of this listener does any work.
        pageAdapter.setOnEventListener(getEventListener());

        mCustomViewPager = (CustomViewPager) view.findViewById(R.id.edit_layout_viewpager);
        mCustomViewPager.setCurrentItem(0);
        mCustomViewPager.setAdapter(pageAdapter);
        mCustomViewPager.addOnPageChangeListener(getPageChangeListener());


        // プリンタ設定内容を表示する
        updatePrintSettings();

        // The image load is deferred until the ViewPager has been laid out.
        loadImage();

        return view;

    }

    public CollagePrintLayoutView.OnEventListener getEventListener(){
        // Every selection, move and swap notification is ignored on this screen; only device
        // orientation changes are acted on.
        return new CollagePrintLayoutView.OnEventListener() {

            @Override
            public void onNotifyDeselect() {
            }

            @Override
            public void onNotifyMoving() {
            }

            @Override
            public void onNotifyMoveEnd() {
            }

            @Override
            public void onNotifySelectText() {
            }

            @Override
            public void onNotifySelectStamp() {
            }

            @Override
            public void onNotifySelectFrame(int id) {
            }

            @Override
            public void onNotifyChangeImage(int id, DrawObject drawObject) {
            }

            @Override
            public void onNotifySelectImage() {
            }

            @Override
            public void onNotifySelectPhoto(int id) {
            }

            @Override
            public void onNotifySwapFramePhoto(int idSrc, int idDest) {
            }

            @Override
            public void onNotifyDeviceOrientation(int orientation) {
                // Only the currently shown page's engine is told about the new orientation, then
                // layoutChange recomputes the layout.
                CollagePrintDrawEngine drawEngine =  getCurrentPageDrawEngine();
                drawEngine.deviceConfigurationChangedOrientation(orientation);
                layoutChange();
            }
        };
    }
    //---------------------------------------------------------------------------------
    // クリック処理
    @Override
    public void onClick(View view) {
        // The superclass handling runs first, then the document's work folder is refreshed on
        // every click before the button is dispatched.
        super.onClick(view);

        CollageDocumentData documentData = getDocumentData();

        String workFolder = CollageDataFile.getWorkFolder(getContext());
        documentData.setWorkFolder(workFolder);

        // 各ボタン処理
        switch (view.getId()) {
            case R.id.select_home:
                break;

            case R.id.execute_button:

                commandExecute();

                break;

            case R.id.settings_info_panel:
                // The flag passed is false.
                boardPrinterSettings(false);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which, String tag, Bundle args, int message_id) {

        // The answer is routed by the message id of the dialog that produced it. The home and
        // share confirmations are handled identically.
        switch (message_id) {
        case R.string.str_confirm_exit_message_home: {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:

                // The need-to-save flag is cleared before saving. A failed save sets it again, so
                // the next exit attempt prompts again.
                EpApp.setNeedtoSave(false);

                // Drawing is suspended for the duration of the save; restoreAfterFailedSave turns
                // it back on if the save fails.
                skipDrawLayoutView();   // Viewの描画をスキップ

                // 保存
                mBackafterSave = true;
                // mBackafterSave must be set before this call, because the callback and the
                // failure branches read it to decide whether to navigate home.
                commandDataSave();

                break;
            case DialogInterface.BUTTON_NEGATIVE: {
                // Declining discards unsaved changes: the flag is cleared and the screen leaves
                // without saving.
                EpApp.setNeedtoSave(false);

                gotoHomeProcess();

                break;
            }
            default:
                break;

            }
            break;
        }

        case R.string.str_confirm_exit_message_share: {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    // Same sequence as the home confirmation: clear the flag, suspend drawing,
                    // mark the save as exit-driven, then save.
                    EpApp.setNeedtoSave(false);

                    skipDrawLayoutView();   // Viewの描画をスキップ

                    // 保存
                    mBackafterSave = true;
                    commandDataSave();

                    break;
                case DialogInterface.BUTTON_NEGATIVE: {
                    EpApp.setNeedtoSave(false);

                    gotoHomeProcess();

                    break;
                }


                default:
                    break;

            }
        }

        break;

        default:
            break;
        }
    }

    /**
     * Deletes the custom image data and resets the stored current-page stamp, background and
     * stroke history. It then sets the go_to_home_tab navigation preference and asks the listener
     * to finish. apply() writes the preference asynchronously, so the value is available in memory
     * before the write reaches disk.
     */
    protected void  gotoHomeProcess() {

        deleteCustomImageData();

        CollageJsonHistoryData historyData = new CollageJsonHistoryData();
        historyData.resetCurrentPageStamp(getContext());
        historyData.resetCurrentPageBackgroundCollage(getContext());
        historyData.resetCurrentPageStrokeCollage(getContext());

        SharedPreferences prefs = requireActivity().getSharedPreferences("prefs_navigation", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putBoolean("go_to_home_tab", true).apply();

        mNotifyStageFragmentListener.onNotifyFinish();
    }

    /**
     * ホーム(Fit&Creativeメニュー)に戻る
     */
    public void gotoHomeMenu() {
        // In the creative-plus or shared-from-etdx modes, a restriction that forbids saving skips
        // the prompt entirely and leaves at once. In those modes with saving allowed, and in every
        // other mode, the prompt appears only when unsaved changes are flagged.
        if(getCollagePrint().isModeCollageCreativePlus() || getCollagePrint().isModeCollageSharedFromEtdx()) {
            if (getCollagePrint().getCollageRestrictionInfo().isCanSave()) {
                if (EpApp.isNeedtoSave()) {
                    // 確認ダイアログを表示する
                    new Dialog_AlertMessage_YesNo(this, R.string.str_confirm_exit_message_home, true);
                } else {
                    gotoHomeProcess();
                }
            }else{
                gotoHomeProcess();
            }
        }
        else {
            if (EpApp.isNeedtoSave()) {
                // 確認ダイアログを表示する
                new Dialog_AlertMessage_YesNo(this, R.string.str_confirm_exit_message_home, true);
            } else {
                gotoHomeProcess();
            }
        }

    }

    protected void commandDataSave() {

        layoutSaveTaskExecute();

    }

    /**
     * Saves only when free space in the work folder exceeds twice the estimated document size plus
     * 1 MB, plus a further 50 MB. For a 10 MB estimate the requirement is (10 + 1) * 2 + 50 = 72
     * MB, and the check is strict, so exactly 72 MB free still fails.
     */
    protected void  layoutSaveTaskExecute() {

        CollageDocumentData documentData = getDocumentData();

        documentData.getDocumentName(0);
        String workFolder = CollageDataFile.getWorkFolder(getContext());
        documentData.setWorkFolder(workFolder);
        long neededImageSize = documentData.getDocumentFileSizeAbout(getContext(), workFolder, getCollagePrint());
        long needSaveFreeSize = 1024*1024;     // 1MB

        long freeSize = EPCommonUtil.getFreeSpace(workFolder);
        long needFreeSize = (neededImageSize + needSaveFreeSize) * 2 + (1024 * 1024 * 50); // 50MB

        if(freeSize - needFreeSize > 0) {

            try {
                CollageTaskSaveDocument task = new CollageTaskSaveDocument(getContext(), getCollagePrint(), EpApp.getCollageCache(), getSaveDocumentCallback());
                // If the executor rejects the job, no dialog is shown. A save started from the
                // exit dialog is then treated as failed.
                task.executeJob();
            } catch (RejectedExecutionException ignored) {
                // Only an exit-driven save needs its state undone here, because only that path
                // suspended drawing and cleared the need-to-save flag.
                if (mBackafterSave) {
                    mBackafterSave = false;
                    restoreAfterFailedSave();
                }
            }
        } else {
            // The error dialog is shown for any save attempt that lacks space; the exit state is
            // additionally restored when the save came from the exit dialog.
            new Dialog_AlertMessage_Ok(this, R.string.file_save_error_message);
            if (mBackafterSave) {
                mBackafterSave = false;
                restoreAfterFailedSave();
            }
        }
    }

    /**
     * Undoes what the exit dialog did before saving: it marks the document as needing a save again
     * and resumes drawing of the current page view.
     */
    protected void restoreAfterFailedSave() {
        EpApp.setNeedtoSave(true);
        CollagePrintLayoutView layoutView = getcurrentLayoutView();
        layoutView.setSkipDraw(false);
    }

    private CollageTaskSaveDocument.CollageTaskSaveDocumentCallback getSaveDocumentCallback(){
        return new CollageTaskSaveDocument.CollageTaskSaveDocumentCallback() {
            @Override
            public void notifyCollageTaskSaveDocument(int completeCode) {

                // A completion for a save not started from the exit dialog leaves the screen
                // unchanged. For an exit-driven save, code 0 goes home and any other code restores
                // the editable state.
                if (mBackafterSave) {
                    mBackafterSave = false;

                    // 0: 保存成功
                    if (completeCode == 0) {
                        gotoHomeProcess();
                    } else {
                        restoreAfterFailedSave();
                    }
                }
            }
        };
    }


    @Override
    public void onEventBackPressed() {
        // Stage offset -1 returns to the previous stage.
        mNotifyStageFragmentListener.onNotifyChangeStage(-1, null);
    }

    //---------------------------------------------------------------------------------
    // ViewPager
    //---------------------------------------------------------------------------------

    protected ViewPager.OnPageChangeListener getPageChangeListener(){

        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

                // The flag is consumed on the first scroll callback after it is set, so
                // loadContentsExecute runs once per layout change rather than on every scroll
                // frame.
                if (mLayoutChangeFlag) {
                    mLayoutChangeFlag = false;

                    loadContentsExecute();
                }
            }

            @Override
            public void onPageSelected(int pos) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };

    }

    protected void  loadImage() {

        // Document mode 1 skips the deferred image load.
        if (getCollagePrint().getDocumentMode() != 1) {

            mCustomViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call, so the load happens once,
                    // after the pager has been measured and its current item is known.
                    mCustomViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    final int currentItem = mCustomViewPager.getCurrentItem();
                    loadImage(currentItem);
                }
            });

        }

    }
    /**
     * Does nothing here; this is the per-page load hook called once the pager has been laid out.
     */
    protected void loadImage(int pageNo) {
    }

    @Override
    public void updateLayoutView() {
        CollagePrintLayoutView layoutView = getcurrentLayoutView();
        layoutView.invalidate();
    }

    public void skipDrawLayoutView() {

        CollagePrintLayoutView layoutView = getcurrentLayoutView();
        layoutView.setSkipDraw(true);
    }


    //---------------------------------------------------------------------------------
    // カレントビュー

    @Override
    protected CollagePrintLayoutView getcurrentLayoutView() {

        CollagePrintLayoutView view = null;

        int position = mCustomViewPager.getCurrentItem();
        // Takes the pager child at the index equal to the current item, then finds the page layout
        // view inside that child.
        View adapterView = mCustomViewPager.getChildAt(position);
        view =  adapterView.findViewById(R.id.edit_page_layout);

        return view;
    }

    //-------------------------------------------------------------------------------------
    // プリンタ設定関連
    //-------------------------------------------------------------------------------------
    private void boardPrinterSettings(boolean config) {

    }

    @Override
    protected void commandExecute() {
    }


    private boolean updatePrintSettings() {

        Context context = getContext();

        // Missing keys fall back to a null printer name and paper type 11. The paper type is
        // turned into a string resource id by CollagePaperInfo before it is displayed.
        SharedPreferences prefs = context.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        String printerName = "";
        int paperNameIndex = 0;
        int paperType = 0;
        if (prefs != null) {
            printerName = prefs.getString("PRINTER_NAME", null);
            paperType = prefs.getInt("PAPER_TYPE", 11);
            prefs.getInt("APF", 1);
        }

        View view = getView();
        TextView textView;
        // プリンタ名更新
        textView = view.findViewById(R.id.tv_printer);
        if (textView != null) {
            textView.setText(printerName);
        }
        //用紙サイズ更新
        textView = view.findViewById(R.id.tv_paper_size);
        if (textView != null) {
            updatePaperSizeName(textView);
        }

        // 用紙種類更新
        textView = view.findViewById(R.id.tv_paper_type);
        if (textView != null) {
            paperNameIndex = CollagePaperInfo.getMediaTypeNameId(paperType);
            textView.setText(paperNameIndex);
        }

        return true;
    }


    protected void requestSettingActivityResult(ActivityResult result) {

        // Any result other than RESULT_OK leaves the displayed settings unchanged.
        if (result.getResultCode() == Activity.RESULT_OK) {
            updatePrintSettings();
        }
    }

    //*******************************************************************
    // ログ関連
    //********************************************************************
    protected void writeLog(int log_str){
    }

    /**
     * Collects the current layout id, background id, arrangement, stamp ids, per-mask image
     * counts, filled photo count and print size, and passes them with both ids and the log string
     * to GaTrackerData.sendPrintData.
     */
    protected void writeLog(String layout_id, int log_str){


        mGaTrackerData = GaTrackerData.getInstance(getActivity());

        CollageLayoutData layoutData = getDocumentCurrentLayoutData();

        String layoutID = "";
        String backgroundID = "";
        // Only an option layout of "C" changes the arrangement to ALTERNATE; "T" and any other
        // value keep REPEAT.
        String arrangement = "REPEAT";

        if (layoutData != null) {

            layoutID = layoutData.getId();

            LayoutBackgroundData bgData =  layoutData.getBackgroundData();
            if (bgData != null) {
                if (bgData.getOptionLayout().equals("T")  == false) {
                    if (bgData.getOptionLayout().equals("C")) {
                        arrangement = "ALTERNATE";
                    }
                }


                if (bgData.isColor()) {
                    int color = bgData.getColor();

                    int red = Color.red(color); // Rを取得
                    int green = Color.green(color); // Gを取得
                    int blue = Color.blue(color); // Bを取得

                    // A colour background is logged by its RGB components, for example 0xFF336699
                    // becomes "51-102-153".
                    backgroundID = red + "-" + green + "-" +  blue;
                } else if (bgData.isCustom()) {
                    backgroundID = "Custom";
                } else {
                    if (bgData.getBackgroundNameID().equals("") == false ) {
                        backgroundID = "g-" + bgData.getBackgroundNameID();
                    } else {
                        // A background with an empty name id is reported as null rather than "g-".
                        backgroundID = null;
                    }
                }
            }
        }

        GaTrackerData.StampData stamp_data = getStampData(layoutData);

        int[] layoutPhotoCount = getImageDataGA();


        // print_size

        ArrayList<LayoutPhotoData> photoDataList = layoutData.getPhotoDataList();
        int photo_count = 0;

        for (int i=0; i < photoDataList.size(); i++) {
            // A photo slot counts only when it has a non-empty image path.
            if (!photoDataList.get(i).image_imagepath.isEmpty()) {
                photo_count++;
            }
        }

        int print_size_width = 0;
        int print_size_height = 0;

        if (0 < photoDataList.size()) {
            // The size comes from the first photo's clip size. The sh value becomes the height and
            // sw the width, each divided by 360 and multiplied by 25.4 (millimetres per inch) and
            // rounded, so 1800 gives 127.
            double pxS = photoDataList.get(0).clip_size.sh;
            double pyS = photoDataList.get(0).clip_size.sw;
            print_size_height =  (int)Math.round(pxS /360  * 25.4);
            print_size_width =  (int)Math.round(pyS /360  * 25.4);
        }

        // Formatted as height × width, for example "127×89".
        String print_size = Integer.valueOf(print_size_height).toString() + "×" + Integer.valueOf(print_size_width).toString();

        if (mGaTrackerData != null) {
            mGaTrackerData.sendPrintData(getActivity(), layout_id, layoutID, backgroundID, stamp_data, arrangement, layoutPhotoCount, log_str, print_size, photo_count);
        }
    }

    protected GaTrackerData.StampData getStampData(CollageLayoutData layoutData) {

        // mGaTrackerData must already be set, as writeLog does, before this method is called.
        GaTrackerData.StampData stamp_data =  mGaTrackerData.creatStampData();
        ArrayList<LayoutStampData> stamp_list = layoutData.getStampDataList();
        if (stamp_list != null) {

            // ステッカー
            for (LayoutStampData data : stamp_list) {

                String stampID = data.getLogStampNo();
                // Stamps without a log number are left out of the stamp data.
                if (stampID != null) {
                    stamp_data.addStampId(stampID);
                }
            }
        }

        return stamp_data;
    }

    protected GaTrackerData.StampData getStampData(CollageLayoutData layoutData, CollageLayoutData endLayoutData) {

        GaTrackerData.StampData stamp_data =  mGaTrackerData.creatStampData();
        ArrayList<LayoutStampData> stamp_list = layoutData.getStampDataList();
        if (stamp_list != null) {

            // ステッカー
            for (LayoutStampData data : stamp_list) {

                String stampID = data.getLogStampNo();
                if (stampID != null) {
                    stamp_data.addStampId(stampID);
                }
            }
        }

        // Stamps from the end layout are added after those from the first layout, using the same
        // null filter.
        stamp_list = endLayoutData.getStampDataList();
        if (stamp_list != null) {

            // ステッカー
            for (LayoutStampData data : stamp_list) {

                String stampID = data.getLogStampNo();
                if (stampID != null) {
                    stamp_data.addStampId(stampID);
                }
            }
        }

        return stamp_data;
    }

    /**
     * Builds one counter per mask plus a leading slot. Each image's crop mask id is parsed as an
     * integer and used as an index, so ids must be numeric and smaller than the mask list size
     * plus one.
     */
    protected int[] getImageDataGA() {


        int maskCount = CollageMaskDataInfo.getMaskListSize() + 1;
        int[] countArray = new int[maskCount];
        Arrays.fill(countArray, 0);
        int photo_count = 0;

        CollageDocumentData documentData = getDocumentData();

        // Every page of the document is counted, not only the current one.
        for (CollagePageData pageData : documentData.getPageDataList()) {

            CollageLayoutData layoutData = pageData.getLayoutData();

            ArrayList<LayoutImageData> imageDataList = layoutData.getImageDataList();
            photo_count = photo_count + imageDataList.size();

            for (LayoutImageData data : imageDataList) {

                String edit_id = data.getCropEditMaskId();
                int edit_id_pos = Integer.parseInt(edit_id);
                countArray[edit_id_pos]++;
            }
        }

        // Slot 0 is overwritten here, so any images with mask id 0 are no longer counted
        // separately. For ids 0, 2 and 2 the result starts [3, 0, 2].
        countArray[0] = photo_count; // 画像総数は0番に入れる

        return countArray;
    }

}

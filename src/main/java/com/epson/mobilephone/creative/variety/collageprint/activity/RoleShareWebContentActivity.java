/*
 * Runs the collage editing screen for a shared design, which arrives either as intent extras
 * naming a design id and paper size or as an .etdx archive in the intent's data URI; any other
 * mode falls back to the parent activity's layout loading. initialSetting reads the launch source
 * from the intent, chooses share or create mode and fills the stage fragment and title lists, then
 * resets stored print settings. loadLayout checks the paper size, downloads the design if it is
 * missing (after an optional remembered confirmation) or unpacks the archive, and both paths meet
 * in callSuperLoadLayout, which runs a layout-finding task and opens the first stage once the
 * document exists. Every error dialog here and most back presses end in onNotifyFinish, which
 * evicts cached thumbnails, clears unpacked archive files, resets A3 flags and finishes the task.
 */
package com.epson.mobilephone.creative.variety.collageprint.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.download.ContentManager;
import com.epson.mobilephone.creative.common.download.DownloadPrintContentsTask;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.params.CollagePrintParams;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskFindLayout;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_YesNo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.webcontentshare.SharePosterPreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.webcontentshare.WebContentShareStageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.webcontentshare.WebContentShareStagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.webcontentshare.WebContentShareStageSelectProjectDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;
import com.epson.mobilephone.creative.variety.collageprint.util.SharePosterUtil;
import com.epson.mobilephone.creative.variety.photobook.data.PhotoBookThumbnailManager;
import com.epson.sd.common.util.EpFile;
import com.epson.sd.common.util.EpLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class RoleShareWebContentActivity extends CollagePrintActivity {

    /**
     * Stage index 1. In the three-stage list built for launch source 1 this is the preview
     * fragment; the layout callback jumps here for non-editable designs and onBackPressed exits
     * from here in that case.
     */
    private final int STAGE_PREVIEW_FRAGMENT_INDEX_POSITION = 1;

    private CollagePrintParams mCollagePrintParams;

    /**
     * When non-null, onNotifyFinish evicts the two thumbnail cache entries keyed by each path in
     * this list.
     */
    ArrayList<String> mShareImagePathlist;

    private CollagePrint mCollagePrint = null;

    /**
     * Reassigned each time the download confirmation dialog is inflated, so the positive-button
     * listener reads the checkbox of the dialog actually shown.
     */
    public CheckBox checkBoxDoNotShowAgain;
    /**
     * Design id and paper size string are joined into both the content file name and the layout
     * id; the -1 defaults mean the ids have not been read yet.
     */
    private String mDesignId = "";
    private String mPapersizeStringID = "";
    private int paperSizeId = -1;
    private int paperTypeId = -1;

    /**
     * With design "D1" and size "A4", the layout id is "D1_A4" and the content file name is
     * "D1_A4.etdx".
     */
    private String filename_separator = "_";
    private String file_prefix = ".etdx";

    @Override
    protected void initialSetting() {
        super.initialSetting();
        setTitle(R.string.FunctionName_Creative_Collage);
        mProgress.setVisibility(View.INVISIBLE);
        // A missing extra counts as launch source 1; only the value 2 turns share mode off.
        int FunctionLaunchFrom =
                this.getIntent().getIntExtra("function_launch_from", 1);
        String CollageParamsSourceApp = this.getIntent().getStringExtra("CollageParamsSourceApp");
        if (FunctionLaunchFrom == 2) {
            mShareMode = false;
        } else {
            mShareMode = true;
        }
        CollagePrint collagePrint = this.getCollagePrint();
        collagePrint.setSourceApp(CollageParamsSourceApp);
        collagePrint.setFunctionLaunchFrom(FunctionLaunchFrom);
        collagePrint.resetBackgroundItemList();
        // Params are built from the collage print, loaded from storage, then attached back so the
        // collage print works with the loaded values.
        mCollagePrintParams = new CollagePrintParams(collagePrint);
        mCollagePrintParams.loadPrintParams(this);
        collagePrint.setCollagePrintParamsData(mCollagePrintParams);
        // Only source 1 gets the three-stage list starting at editing; every other value,
        // including 2, gets the four-stage list that begins with project selection.
        if (this.getCollagePrint().getFunctionLaunchFrom() == 1) {
            this.getCollagePrint().setNeedCopyContent(true);
            collagePrint.setDocumentMode(1);
            collagePrint.setCreateMode(1);

            mStageArrayList.add(WebContentShareStageEditLayoutDataFragment.class);
            mStageArrayList.add(WebContentShareStagePreviewLayoutDataFragment.class);
            mStageArrayList.add(SharePosterPreviewLayoutDataFragment.class);
            mStagePosition = 0;

            mStageTitleList.add(R.string.str_edit);
            mStageTitleList.add(R.string.str_photobook_preview_title);
            mStageTitleList.add(R.string.str_photobook_preview_title);

        } else {
            this.getCollagePrint().setNeedCopyContent(false);
            collagePrint.setDocumentMode(2);
            collagePrint.setCreateMode(2);

            mStageArrayList.add(WebContentShareStageSelectProjectDataFragment.class);
            mStageArrayList.add(WebContentShareStageEditLayoutDataFragment.class);
            mStageArrayList.add(WebContentShareStagePreviewLayoutDataFragment.class);
            mStageArrayList.add(SharePosterPreviewLayoutDataFragment.class);
            mStagePosition = 0;

            mStageTitleList.add(R.string.str_create_plus);
            mStageTitleList.add(R.string.str_edit);
            mStageTitleList.add(R.string.str_photobook_preview_title);
            mStageTitleList.add(R.string.str_photobook_preview_title);
        }
        // Runs on every launch, so stored paper type and layout choices are overwritten each time
        // this screen opens.
        initPrintSetting();
    }

    @Override
    protected void initPrintSetting() {
        //印刷設定の初期化用
        SharedPreferences pref_print = getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        // apply() writes asynchronously; values are visible in memory to later reads of the same
        // preferences at once.
        if (pref_print != null) {
            SharedPreferences.Editor edit = pref_print.edit();
            if (edit != null) {
                // 用紙タイプ
                edit.putInt("PAPER_TYPE", 11);
                // 色
                edit.putInt("COLOR", 0);
                edit.apply();
            }
        }
        SharedPreferences pref_print_create = getSharedPreferences("CreatePlusPrintSetting", Context.MODE_PRIVATE);
        if (pref_print_create != null) {
            SharedPreferences.Editor edit = pref_print_create.edit();
            if (edit != null) {
                // 用紙タイプ
                edit.putInt("PAPER_TYPE", 11);
                // 配置タイプ
                edit.putInt("LAYOUT", -1);
                edit.apply();
            }
        }
    }

    @Override
    protected void onCreateAfter() {
        super.onCreateAfter();

    }

    @Override
    protected void loadLayout(CollagePrint collagePrint) {
        // Kept in a field because the dialog, download and layout callbacks run after this method
        // returns.
        mCollagePrint = collagePrint;
        if (mCollagePrint.isModeCollageSharedFromEpsonSN()) {
            Intent intent = getIntent();
            mDesignId = intent.getStringExtra("CollageParamsDesignId");
            mPapersizeStringID = intent.getStringExtra("CollageParamsDesignPapersizeStringId");
            paperSizeId = intent.getIntExtra("CollageParamsPaperSizeId", 0);
            paperTypeId = intent.getIntExtra("CollageParamsPaperTypeId", 0);
            // Loading continues only when both ids are non-empty.
            if (!mDesignId.isEmpty() && !mPapersizeStringID.isEmpty()) {
                String filename = mDesignId + filename_separator + mPapersizeStringID + file_prefix;
                // The paper size is checked before any download, so an unsupported size exits
                // without fetching content.
                if (!SharePosterUtil.isPaperSizeValid(paperSizeId, mCollagePrint)) {
                    AlertDialog_PaperSizeNotSupported((DialogInterface dialog, int which) -> onNotifyFinish(), getString(R.string.str_not_support_template_papersize_message));
                    return;
                }
                // Order 0 matches the order passed to downloadContents; if the file is already
                // present the layout loads with no dialog or network step.
                if (!ContentManager.getInstance().existPrintContents(mDesignId, filename, 0)) {
                    // ダウンロード要請ダイアログ表示設定
                    final SharedPreferences shared_prefs =
                            this.getSharedPreferences("DialogDownload", Context.MODE_PRIVATE);
                    // Once the user ticks the checkbox and answers Yes, later missing contents
                    // download without asking.
                    boolean is_skip = shared_prefs.getBoolean("checkbox_result", false);
                    if (!is_skip) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        View checkboxLayout = (View) LayoutInflater.from(this).inflate(R.layout.dialog_checkbox, null);
                        builder.setView(checkboxLayout);
                        checkBoxDoNotShowAgain = checkboxLayout.findViewById(R.id.checkbox_do_not_show);
                        builder.setMessage(getString(R.string.str_confirm_download_contents_share_epsonsn))
                                .setCancelable(false)
                                .setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onNotifyFinish();
                                    }
                                })
                                .setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The checkbox state is stored only on Yes; answering No
                                        // exits without changing the stored choice.
                                        boolean isChecked = checkBoxDoNotShowAgain.isChecked();
                                        SharedPreferences.Editor editor = getSharedPreferences("DialogDownload", Context.MODE_PRIVATE).edit();
                                        editor.putBoolean("checkbox_result", isChecked);
                                        editor.apply();
                                        downloadContents(0, "CreativeDesign",
                                                mDesignId, filename);
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        //ダイアログ確認なし
                        downloadContents(0, "CreativeDesign",
                                mDesignId, filename);
                    }
                } else {
                    callSuperLoadLayout();
                }
            }
        } else if (mCollagePrint.isModeCollageSharedFromEtdx()) {
            // Extraction sets the sharing path that the metadata file path below is built from.
            extractEtDxFile();
            // The sharing path ends with a separator, so this names a file "_info.json" inside the
            // unpacked folder.
            SharePosterUtil.EtdxInfo etdxInfo = SharePosterUtil.parseEtDxJsonMetadata(mCollagePrint.getSharingEtdxPath() + "_info.json");
            //ポスタープリント用データから　情報を取得
            if (etdxInfo == null || etdxInfo.designId() == null || etdxInfo.designId().isEmpty() || etdxInfo.paperSizeId() == null || etdxInfo.paperSizeId().isEmpty()) {
                showCannotOpenFileDialog();
                return;
            }
            mDesignId = etdxInfo.designId();
            mPapersizeStringID = etdxInfo.paperSizeId();
            new CollagePaperInfo();
            // The numeric paper size comes from the archive's size string; the paper type comes
            // from the intent and defaults to 11, the same type initPrintSetting stores.
            paperSizeId = CollagePaperInfo.getPaperSizeIdFromString(mPapersizeStringID);
            paperTypeId = this.getIntent().getIntExtra("CollageParamsPaperTypeId", 11);
            if (SharePosterUtil.isPaperSizeValid(paperSizeId, mCollagePrint)) {
                callSuperLoadLayout();
            } else {
                AlertDialog_PaperSizeNotSupported((DialogInterface dialog, int which) -> onNotifyFinish(), getString(R.string.str_not_support_template_papersize_message));
            }
        } else {
            // Modes other than the two share modes keep the parent activity's layout loading.
            super.loadLayout(collagePrint);
        }
    }

    /**
     * Shared end point of the cached, downloaded and archive paths: it applies paper size and type
     * to the print params, then loads the layout on a task and builds the document in its
     * callback; the id has no file extension.
     */
    protected void callSuperLoadLayout() {
        final String id = mDesignId + filename_separator + mPapersizeStringID;
        // In A3 mode the category and current layout id are set before appending JSON and copying
        // the asset, which read them from the collage print.
        if (mCollagePrint.isA3Mode()) {
            mCollagePrint.setCategoryIdEpsonSN(mDesignId);
            mCollagePrint.setCurrentLayoutId(id);
            SharePosterUtil.appendJsonAndCopyAsset(mCollagePrint, this, null);
        }
        //PaperType
        mCollagePrintParams.setSNPrintParams(this, paperSizeId, paperTypeId, mCollagePrint);
        mCollagePrintParams.loadPrintParams(this);
        mProgress.setVisibility(View.VISIBLE);
        // コンテントロード完了
        CollageTaskFindLayout.CollageTaskFindLayoutCallback callback =
                new CollageTaskFindLayout.CollageTaskFindLayoutCallback() {
                    @Override
                    public void notifyCollageTaskFindLayout(int result) {
                        // The layout id is persisted under the "collage" key so the settings store
                        // points at the shared design.
                        CollagePrintSettings.setCurrentLayoutId(RoleShareWebContentActivity.this, "collage", id);
                        mCollagePrint.setCategoryIdEpsonSN(mDesignId);
                        mCollagePrint.setCurrentPaperSize(paperSizeId);
                        mCollagePrint.createDocumentSharedEpsonSNCollage(id);
                        // If no document was created, the progress indicator stays visible and the
                        // stage does not change.
                        if (mCollagePrint.getDocumentData() != null) {
                            // A design that cannot be edited is put in document mode 2 and opened
                            // directly at stage 1, skipping the edit stage.
                            if (!mCollagePrint.getCollageRestrictionInfo().isEditable()) {
                                mCollagePrint.setDocumentMode(2);
                                mStagePosition = STAGE_PREVIEW_FRAGMENT_INDEX_POSITION;
                            }
                            changeStage(null);
                            mProgress.setVisibility(View.INVISIBLE);
                        }

                        // Download analytics are sent only for design-id shares, not for opened
                        // archives; any exception is printed and ignored so loading is not
                        // interrupted.
                        if (!mCollagePrint.isModeCollageSharedFromEtdx()) {
                            //ダウンロードグーグルアナリカルタ
                            try {
                                GaTrackerData mGaTrackerData =
                                        GaTrackerData.getInstance(RoleShareWebContentActivity.this);
                                if (mGaTrackerData != null) {
                                    mGaTrackerData.sendDownloadData(RoleShareWebContentActivity.this, "TEMPLATE", id);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                };
        CollageTaskFindLayout taskFindLayout =
                new CollageTaskFindLayout(this, mCollagePrint, mMessage, callback);
        taskFindLayout.executeJob();
    }

    /**
     * Starts the download asynchronously; the outcome is handled only in the callback from
     * getDownloadPrintContentsCallback.
     */
    private void downloadContents(int printOrder, String printContentsType, String categoryId, String contentsId) {
        DownloadPrintContentsTask downloadPrintContentsTask = new DownloadPrintContentsTask(this, getDownloadPrintContentsCallback(),
                mCollagePrint.getCollageScheme(), printOrder, printContentsType, categoryId, contentsId);
        downloadPrintContentsTask.executeJob();
    }

    private DownloadPrintContentsTask.DownloadPrintContentsCallback getDownloadPrintContentsCallback() {
        return new DownloadPrintContentsTask.DownloadPrintContentsCallback() {
            @Override
            public void onFinishedDownloadPrintContents(int errorCode) {

                // Error code 0 means success and continues to layout loading; any other code shows
                // an error dialog whose OK finishes the screen.
                if (errorCode == 0) {
                    //ダウンロード成功！
                    callSuperLoadLayout();

                } else {
                    AlertDialog_DownloadError((DialogInterface dialog, int which) -> onNotifyFinish(), getString(R.string.str_download_error_message));
                }
            }
        };

    }

    /**
     * Not cancelable, so OK, which runs the given listener, is the only way to close it.
     */
    private void AlertDialog_DownloadError(final DialogInterface.OnClickListener listener, String errorMessage) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(R.string.ok, listener);
        android.app.AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Same non-cancelable single-button dialog, used when the design's paper size is rejected.
     */
    private void AlertDialog_PaperSizeNotSupported(final DialogInterface.OnClickListener listener, String errorMessage) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(R.string.ok, listener);
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onNotifyFinish() {
        // 印刷レイアウトサムネイルキャッシュの開放
        CollageCache cache = EpApp.getCollageCache();
        if (cache != null && mShareImagePathlist != null) {
            for (String path : mShareImagePathlist) {
                File orgFile = new File(path);
                String TN = "#T#_" + orgFile.getPath();
                String AL = "#A#_" + orgFile.getPath();
                cache.remove(TN, false);
                cache.remove(AL, false);
            }
        }
        // Unpacked archive contents are deleted only in archive mode, where extractEtDxFile
        // created them.
        if (mCollagePrint.isModeCollageSharedFromEtdx()) {
            EpFile.clearFolderContents(CollagePrint.getFileSharingEtdxFolder(this));
        }
        // The A3 flags are reset on the collage print before the task is removed from the
        // recent-apps list.
        mCollagePrint.setA3Mode(false);
        mCollagePrint.setA3Split(false);
        PhotoBookThumbnailManager.getInstance().clear();
        this.finishAndRemoveTask();
    }

    @Override
    public void onBackPressed() {
        // At the first stage a confirmation is shown only when saving is allowed and EpApp reports
        // unsaved changes; otherwise the screen exits at once.
        if (mStagePosition <= 0) {
            //move exit confirm dialog
            if (mCollagePrint.getCollageRestrictionInfo() != null && mCollagePrint.getCollageRestrictionInfo().isCanSave()) {
                if (EpApp.isNeedtoSave()) {
                    new Dialog_AlertMessage_YesNo(getCurrentStageFragment(), R.string.str_confirm_exit_message,
                            true);
                } else {
                    onNotifyFinish();
                }
            } else {
                onNotifyFinish();
            }
        } else if (mStagePosition == STAGE_PREVIEW_FRAGMENT_INDEX_POSITION) {
            // A non-editable design was opened directly at this stage with no stage before it, so
            // back exits instead of going back a stage.
            if (!getCollagePrint().getCollageRestrictionInfo().isEditable()) {
                // スキップの場合は前段の設定画面がないので、プレビューからは戻らないようにする
                onNotifyFinish();
                return;
            }
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Print params are saved on every stop so the next loadPrintParams sees the latest
        // choices.
        mCollagePrintParams.savePrintParams(this);
    }

    /**
     * Copies the shared file from the intent URI to a temp file, unzips it into a folder named
     * after the file without its ".etdx" ending, deletes the temp copy and folder, then records
     * the folder as the sharing path; any IOException shows the cannot-open dialog.
     */
    protected void extractEtDxFile() {
        Intent intent = getIntent();
        Uri sharedFileUri;
        sharedFileUri = intent.getData();
        if (sharedFileUri == null) {
            showCannotOpenFileDialog();
        } else {
            try {
                String targetFileNamewithExt = null;
                targetFileNamewithExt = EPCommonUtil.getFileNameFromUri(this, sharedFileUri);
                EpLog.d("getFileNameFromUri fileName = " + targetFileNamewithExt);
                if (targetFileNamewithExt == null || targetFileNamewithExt.isEmpty()) {
                    throw new IOException("Empty file name from Uri = " + sharedFileUri);
                }
                // Pattern.quote makes the dot literal and "$" anchors the match at the end, so
                // "poster.etdx" becomes "poster" while "a.etdx.zip" is left unchanged.
                String targetFileNamewithoutExt = targetFileNamewithExt.replaceFirst(Pattern.quote(".etdx") + "$", "");
                String extractFolder =
                        CollagePrint.getFileSharingEtdxFolder(this) + targetFileNamewithoutExt + File.separator;
                // A name such as "../x.etdx" would resolve outside the sharing folder and is
                // rejected before any folder is created.
                if (!isInsideFolder(CollagePrint.getFileSharingEtdxFolder(this), extractFolder)) {
                    throw new IOException("Invalid file name from Uri = " + sharedFileUri);
                }
                EpFile.createFolder(extractFolder);
                String tempFilePathFolder = CollagePrint.getFileSharingEtdxFolder(this) + "temp" + File.separator;
                EpFile.createFolder(tempFilePathFolder);
                String tempFilePath = tempFilePathFolder + targetFileNamewithExt;
                // The temp path gets the same containment check, since it embeds the untouched
                // file name.
                if (!isInsideFolder(tempFilePathFolder, tempFilePath)) {
                    throw new IOException("Invalid file name from Uri = " + sharedFileUri);
                }
                EpFile.copyUriToPath(this, sharedFileUri, tempFilePath);
                EpFile.zipExtract(tempFilePath, extractFolder);
                EpFile.deleteTempFile(tempFilePath);
                EpFile.deleteFoler(tempFilePathFolder);
                // The path is set only after extraction succeeds, so a failed extraction leaves
                // the previous value in place.
                mCollagePrint.setSharingEtdxPath(extractFolder);
            } catch (IOException e) {
                showCannotOpenFileDialog();
            }
        }
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before comparing; adding the separator
     * rejects siblings such as "/base2/x" for base "/base", and also the base folder itself.
     */
    private static boolean isInsideFolder(String baseFolder, String path) throws IOException {
        String base = new File(baseFolder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    /**
     * Non-cancelable dialog for files that cannot be opened or read; its OK button finishes the
     * screen through onNotifyFinish.
     */
    private void showCannotOpenFileDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.file_size_notsupport));
        builder.setPositiveButton(R.string.ok, (dialog, which) -> onNotifyFinish());
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }
}

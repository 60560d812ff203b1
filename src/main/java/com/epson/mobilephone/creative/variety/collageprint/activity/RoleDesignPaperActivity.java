/*
 * Sets up the design paper print flow as a single preview stage. When the intent names a design
 * id, it first makes sure that design's background content is on the device. initialSetting loads
 * the stored print params into the CollagePrint. loadLayout then takes one of three paths: it lays
 * out at once, warns and falls back to the default background, or asks the user before downloading
 * the design's category with DownloadPrintContentsTask. Each path ends in the base loadLayout,
 * either directly or after a dialog or download callback. The intent values are kept in fields so
 * those callbacks can read them later, and onStop saves the print params.
 */
package com.epson.mobilephone.creative.variety.collageprint.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.download.ContentManager;
import com.epson.mobilephone.creative.common.download.DownloadPrintContentsTask;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.params.DesignPaperPrintParams;
import com.epson.mobilephone.creative.variety.collageprint.fragment.designpaper.DesignPaperStagePreviewDesignPaperFragment;

public class RoleDesignPaperActivity extends CollagePrintActivity {

    /**
     * Set to this in loadLayout so the anonymous listeners can pass the activity wherever a
     * Context or Activity is needed.
     */
    private Activity activity = null;
    /**
     * Design id from the DesignPaperParamDesignId extra; null means no design was requested, and
     * the layout loads without any content check.
     */
    private String designid = null;
    /**
     * Rotation angle, paper size id and paper type id from the intent, each 0 when its extra is
     * absent; they are applied through setSNPrintParams only once the design content is available.
     */
    private float rotateangle = 0;
    int paperizeid = 0;
    int papertypeid = 0;
    /**
     * The CollagePrint passed to loadLayout, kept so the dialog and download callbacks can finish
     * the layout with it later.
     */
    private CollagePrint mCollagePrint = null;
    /**
     * Assigned in initialSetting and saved in onStop, so it must be set before the activity stops.
     */
    private DesignPaperPrintParams mDesignPaperPrintParams;

    @Override
    protected void onCreateAfter(){
        Intent intent = getIntent();

        String DesignPaperParamDesignId = intent.getStringExtra("DesignPaperParamDesignId");
        float DesignPaperParamRotateAngle = intent.getFloatExtra("DesignPaperParamRotateAngle", 0);
        int DesignPaperParamPapertSizeId = intent.getIntExtra("DesignPaperParamPapertSizeId", 0);
        int DesignPaperParamPapertTypeId = intent.getIntExtra("DesignPaperParamPapertTypeId", 0);
    }

    @Override
    protected void initialSetting() {
        super.initialSetting();
        setTitle(R.string.FunctionName_Creative_DesignPaper_Without_NewLine);

        mShareMode = false;

        CollagePrint collagePrint = getCollagePrint();
        collagePrint.resetBackgroundItemList();
        mDesignPaperPrintParams = new DesignPaperPrintParams();
        // Restores the settings that onStop last saved before they are attached to the
        // CollagePrint.
        mDesignPaperPrintParams.loadPrintParams(this);
        collagePrint.setCollagePrintParamsData(mDesignPaperPrintParams);

        getCollagePrint().setNeedCopyContent(true);

        // There is only one stage, so the activity always opens on the preview at position 0, and
        // its title below sits at the same index.
        mStageArrayList.add(DesignPaperStagePreviewDesignPaperFragment.class);
        mStagePosition = 0;

        // タイトル
        mStageTitleList.add(R.string.str_photobook_preview_title);

        initPrintSetting();

    }

    /**
     * Lets the anonymous dialog and download listeners reach the base class loadLayout, since a
     * plain super call written inside them would refer to the listener's own superclass.
     */
    protected void callSuperloadLayout(CollagePrint collagePrint){
        super.loadLayout(collagePrint);
    }

    @Override
    protected void loadLayout(CollagePrint collagePrint) {

        mCollagePrint = collagePrint;


        // The intent is re-read on each call, so the fields always reflect the current extras.
        Intent intent = getIntent();
        designid = intent.getStringExtra("DesignPaperParamDesignId");
        rotateangle = intent.getFloatExtra("DesignPaperParamRotateAngle", 0);
        paperizeid = intent.getIntExtra("DesignPaperParamPapertSizeId", 0);
        papertypeid = intent.getIntExtra("DesignPaperParamPapertTypeId", 0);
        activity = this;
        if(designid == null){
            //IDで渡さないで実行された
            callSuperloadLayout(mCollagePrint);
            return;
        } else if(ContentManager.getInstance().existBackgroundContentsForShareEpsonSN(designid) || ContentManager.getInstance().existBackgroundContentsInPresetForShareEpsonSN(designid)){

            //コンテンツが既にある場合はそのまま設定する
            DesignPaperPrintParams designPaperPrintParams = new DesignPaperPrintParams();
            // The design exists in downloaded or preset content, so the id and the intent's size,
            // type and angle go onto a new params object; the activity's own params are then
            // reloaded and attached before layout.
            designPaperPrintParams.setBackgroundId(this, designid);
            designPaperPrintParams.setSNPrintParams(activity, paperizeid, papertypeid, rotateangle);

            //Activityに渡す
            mDesignPaperPrintParams.loadPrintParams(activity);
            mCollagePrint.setCollagePrintParamsData(mDesignPaperPrintParams);

            callSuperloadLayout(mCollagePrint);
            return;
        }
        // Asks ContentManager which download category holds this design; null means it is not
        // known, so the user is told to update contents and the default background is used once OK
        // is pressed.
        String[] categories = ContentManager.getInstance().getBackgroundtContentsCategoryForShareEpsonSN(designid);
        if(categories == null){
            AlertDialog_DownloadError(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    DesignPaperPrintParams designPaperPrintParams = new DesignPaperPrintParams();
                    designPaperPrintParams.setBackgroundId(activity, DesignPaperStagePreviewDesignPaperFragment.defaultBackgroundID);
                    callSuperloadLayout(mCollagePrint);
                    return;
                }
            }, getString(R.string.str_update_contents_before_download));

        } else{
            //メッセージ表示
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.str_confirm_download_contents_share_epsonsn)).setCancelable(false).setNegativeButton(getString(R.string.str_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining the download uses the default background id and lays out without
                    // the requested design.
                    DesignPaperPrintParams designPaperPrintParams = new DesignPaperPrintParams();
                    designPaperPrintParams.setBackgroundId(activity, DesignPaperStagePreviewDesignPaperFragment.defaultBackgroundID);
                    callSuperloadLayout(mCollagePrint);
                    return;
                }
            }).setPositiveButton(getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {

                    // Looks the category up again when Yes is pressed. Any non-null array must
                    // hold at least two entries, because the task reads categories[0] and
                    // categories[1].
                    String[] categories = ContentManager.getInstance().getBackgroundtContentsCategoryForShareEpsonSN(designid);
                    if(categories == null){
                        AlertDialog_DownloadError(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                DesignPaperPrintParams designPaperPrintParams = new DesignPaperPrintParams();
                                designPaperPrintParams.setBackgroundId(activity, DesignPaperStagePreviewDesignPaperFragment.defaultBackgroundID);
                                callSuperloadLayout(mCollagePrint);
                                return;
                            }
                        }, getString(R.string.str_update_contents_before_download));

                    } else{
                        //ダウンロード
                        new DownloadPrintContentsTask(
                                activity,
                                new DownloadPrintContentsTask.DownloadPrintContentsCallback() {
                                    @Override
                                    public void onFinishedDownloadPrintContents(int result) {

                                        // A result of 0 means the download succeeded and the
                                        // requested design is applied the same way as when it
                                        // already exists; any other value shows a download error
                                        // and falls back to the default background.
                                        if (result == 0) {
                                            //成功
                                            DesignPaperPrintParams designPaperPrintParams = new DesignPaperPrintParams();
                                            designPaperPrintParams.setBackgroundId(activity, designid);
                                            designPaperPrintParams.setSNPrintParams(activity, paperizeid, papertypeid, rotateangle);

                                            //Activityに渡す
                                            mDesignPaperPrintParams.loadPrintParams(activity);
                                            mCollagePrint.setCollagePrintParamsData(mDesignPaperPrintParams);

                                            callSuperloadLayout(mCollagePrint);
                                            return;

                                        } else {
                                            //失敗
                                            AlertDialog_DownloadError(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialogInterface, final int i) {
                                                    DesignPaperPrintParams designPaperPrintParams = new DesignPaperPrintParams();
                                                    designPaperPrintParams.setBackgroundId(activity, DesignPaperStagePreviewDesignPaperFragment.defaultBackgroundID);
                                                    callSuperloadLayout(mCollagePrint);
                                                    return;
                                                }
                                            }, getString(R.string.str_download_error_message));
                                        }
                                    }
                                }
                                , 2
                                , categories[0]
                                , categories[1]
                                , null

                        ).executeJobSingle();
                    }
                }
            }).create();
            // The dialog is not cancelable, so only its Yes or No button moves the flow on.
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**
     * Builds a non-cancelable framework AlertDialog with a single OK button. Back cannot dismiss
     * it, so the given listener is the only way forward, and every caller here uses it to resume
     * the layout.
     */
    private void AlertDialog_DownloadError(DialogInterface.OnClickListener ok_ClickListener, String message){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false) ;

        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, ok_ClickListener);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When a child activity returns result code 9, that code is passed on to this activity's
        // caller and the activity closes.
        if (resultCode == 9){
            setResult(resultCode);
            finish();
        }
    }


    // 印刷設定を永続化する
    @Override
    protected void onStop() {
        super.onStop();
        // Saves the current print params so the next initialSetting reloads them.
        mDesignPaperPrintParams.savePrintParams(this);
    }
}

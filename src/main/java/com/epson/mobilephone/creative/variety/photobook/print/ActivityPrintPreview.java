/*
 * Shows a preview of one photo-book page and starts a normal or test print of it. onCreate copies
 * the APF setting from the PhotobookPrintSetting preferences into PrintSetting and shows the
 * printer name; onResume checks storage permission and builds the preview, either by handing
 * mHandler to an APFtask or directly. The print buttons reset the PrintSetting values and build a
 * print file with CMakePrintData. mHandler then moves through an optional guide dialog to
 * START_PRINT, which launches PhotoBookPrintProgress under request 0xFF. The settings screen
 * returns under request 0xFE; APF is then copied back, and the preview, printer label and logo are
 * refreshed only for what changed.
 */
package com.epson.mobilephone.creative.variety.photobook.print;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.apf.APFtask;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.photobook.common.PhotoBookUtils;
import com.epson.mobilephone.creative.variety.photobook.data.CBPageDataInfo;
import com.epson.mobilephone.creative.variety.photobook.printsetting.PhotoBookPrintSettingScr;
import com.epson.mobilephone.util.imageselect.common.permissions.ActivityRequestPermission;
import com.epson.sd.common.util.EpLog;
import com.epson.sd.common.util.EpPref;

public class ActivityPrintPreview extends ActivityIACommon implements CommonDefine, View.OnClickListener {
    private GaTrackerData mGaTrackerData;
    private Button mTestPrint = null;
    private Button mPrint = null;
    private LinearLayout mlinerlayoutInfoView = null;
    private Context mContext = null;
    private CBPageDataInfo pagedata = null;       /*	引継ごとデータ で取得する。*/

    /**
     * Path returned by CMakePrintData.Execute in onClick; START_PRINT passes it on as the
     * "PrintSimpleImage" extra.
     */
    private String printFilePath = null;
    /**
     * Set in onClick before the print starts and read in onActivityResult for analytics and for
     * the guide choice, then reset to false once the 0xFF result is handled.
     */
    private Boolean isTestPrint = false;

    /**
     * Printer name read from PRINTER_NAME by dispInfo or the 0xFE result; it decides whether the
     * guide dialog and the rear-tray paper source are used.
     */
    private String printerName = "";
    private ActivityViewImageSelect mView = null;
    /**
     * mOldAPF and mOldPrinterName are snapshots taken just before the settings screen opens,
     * compared in onActivityResult to find what changed.
     */
    private boolean mOldAPF = true;
    private String mOldPrinterName = "";
    /**
     * Gates the permission check and preview rebuild in onResume; cleared when the permission is
     * refused or APF changes, and set again by message 99999, the direct preview path or a 32769
     * OK result.
     */
    private boolean mDisp = true;
    private ImageView mEc;

    public final static int SHOW_GUIDE_DIALOG = 0;
    public final static int SHOW_TEST_PRINT_DIALOG = 1;
    public final static int START_PRINT = 2;
    public final static int JOB_CANCEL = 3;
    private static final String PHOTOBOOK_PREFS_INFO_PRINT = "PhotobookPrintSetting";
    /**
     * Drives the print sequence on the UI thread; each step is a message, so later steps can also
     * be posted from dialog callbacks.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_GUIDE_DIALOG:
                    // Guide-type printers first get a dialog whose OK button posts START_PRINT;
                    // other printers go straight to START_PRINT.
                    if (PhotoBookUtils.isGuideTypePrinter(printerName)) {
                        showGuide(printerName);
                        break;
                    }
                    mHandler.sendEmptyMessage(START_PRINT);
                    break;
                case SHOW_TEST_PRINT_DIALOG:
                    mHandler.sendEmptyMessage(START_PRINT);
                    break;
                case START_PRINT:
                    // When the page is wider than it is tall, page number 1 is used instead of
                    // mPageNo, e.g. size x 300 and y 200 gives 1 whatever mPageNo holds.
                    int pageNo = pagedata.mPageNo;
                    if (pagedata.mPageFrameInfo.mPageSize.x > pagedata.mPageFrameInfo.mPageSize.y) {
                        pageNo = 1;
                    }
                    Intent intent = new Intent(ActivityPrintPreview.this, PhotoBookPrintProgress.class);
                    intent.putExtra("PrintSimpleImage", printFilePath);
                    intent.putExtra("PRINT_SIMPLE", true);
                    intent.putExtra("PageNo", pageNo);
                    // Request code 0xFF routes the progress screen's result to the print-result
                    // branch of onActivityResult.
                    ActivityPrintPreview.this.startActivityForResult(intent, 0xFF);
                    /*	このActivityは破棄しない。結果待ちする	*/
                    break;
                // Re-enables the buttons, then closes this screen with RESULT_OK through
                // Activity_Finish.
                case JOB_CANCEL:
                    /* ローカルプリントでキャンセルされたとき	*/
                    enableButton(true);
                    Activity_Finish();
                    break;

                case 99999:
                    // Marks loading as complete, then redraws the page thumbnail and the logo from
                    // the updated state.
                    mDisp = true; //prefから取得できるように読み込み完了
                    setPagePreview();
                    dispEClogo();
                    break;
                case 99998:
                    // Sends a back-key press and release pair, so the screen reacts as if the
                    // hardware back key were pressed.
                    dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
            }
        }

        // Uses the same landscape page-number rule as START_PRINT, so the dialog and the print
        // agree on the page.
        public void showGuide(String printerNameString) {
            int pageNo = pagedata.mPageNo;
            if (pagedata.mPageFrameInfo.mPageSize.x > pagedata.mPageFrameInfo.mPageSize.y) {
                pageNo = 1;
            }
            PhotoBookUtils.createAlertDialog(
                    mContext,
                    printerNameString,
                    pageNo,
                    getString(R.string.str_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mHandler.sendEmptyMessage(START_PRINT);
                        }
                    },
                    "",
                    null).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photobook_print_preview);

        // GA
        mGaTrackerData = GaTrackerData.getInstance(this);

        setActionBar(R.string.str_photobook_preview_title, true);

        mContext = this;
        Intent intent = getIntent();    /*	インテントからイメージ情報を取得する	*/

        if (intent != null) {
            // The page to print arrives serialized under the "PageData" extra; mView is the shared
            // view object kept by EpApp and released again in onDestroy.
            pagedata = (CBPageDataInfo) intent.getExtras().getSerializable("PageData");
            mView = EpApp.getView();
        }

        mTestPrint = (Button) findViewById(R.id.btn_test_print);
        if (mTestPrint != null) mTestPrint.setOnClickListener(this);
        mPrint = (Button) findViewById(R.id.btn_print);
        if (mPrint != null) mPrint.setOnClickListener(this);
        mlinerlayoutInfoView = (LinearLayout) findViewById(R.id.linear_layout_papersize);
        // Tapping the paper-size area opens the print settings screen, the same way as the menu
        // item.
        mlinerlayoutInfoView.setClickable(true);
        mlinerlayoutInfoView.setOnClickListener(this);
        // Copies APF from the photo-book store into PrintSetting, so the preview starts from the
        // photo-book choice.
        printerPreference(true); /* プリンタセッティングをコピーする	*/

        //EPSONチェック LL
        mEc = (ImageView) findViewById(R.id.ec_long_image);

        // Saves PAPER_TYPE 5 to PrintSetting when the screen is created.
        EpPref.savePref(mContext, "PrintSetting", "PAPER_TYPE", 5);

        // Only the printer name is shown; the other values read by dispInfo are kept in locals and
        // not displayed.
        dispInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EpLog.i("");
        // Skipped while mDisp is false, so a refused permission or a pending rebuild does not
        // trigger another preview build.
        if (mDisp == true) {
            if (!ActivityRequestPermission.checkPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                //Exteranl Storageのパーミッションが許可されなかったので戻る
                mDisp = false;
                // Returns RESULT_CANCELED so the caller can tell the screen closed without
                // printing.
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            dspPreview();
        }
    }

    private void dispInfo() {
        //設定からデータ取得
        String mPrinterName = "";
        String mPrinterId = null;
        String mPrinterIp = "";
        String mPrinterSerial = null;
        String mCommonDeviceNameString = null;

        String key_pref = "PrintSetting";
        SharedPreferences SaveData = getSharedPreferences(key_pref, MODE_PRIVATE);
        if (SaveData != null) {
            // With no saved printer, the label falls back to the str_lbl_title_scan string, and
            // printerName takes that value too.
            mPrinterName = SaveData.getString("PRINTER_NAME", getString(R.string.str_lbl_title_scan));	/*	プリンタ名		*/
            mPrinterId = SaveData.getString("PRINTER_ID", null);		        /*	プリンターID='プリンターMACアドレス'	*/
            mPrinterIp = SaveData.getString("PRINTER_IP", null);				/*　プリンタIPアドレス			*/
            mPrinterSerial = SaveData.getString("PRINTER_SERIAL", null);		/*　プリンタシリアルナンバー		*/
            mCommonDeviceNameString = SaveData.getString("PRINTER_COMMON_DEVICE_NAME", null);		/*　PrintUtilでの区別用	*/
            final TextView TV_info = (TextView) findViewById(R.id.tv_printer);
            printerName = mPrinterName;
            TV_info.setText(printerName);
        }
    }

    //サムネイル版プレビュー
    private void dspPreview() {
        // A stored APF of 0 means enabled; the default of 1 reads as disabled.
        boolean apf = (EpPref.getPrefInt(EpApp.getAppContext(), "PrintSetting", "APF", 1) == 0) ? true : false;

        if (apf) {
            CBPageDataInfo pageThumbdata = mView.getDataManager().GetPageData();//NOPageだけ使うのでpageno違いでも問題なし
            APFtask apfTask = new APFtask(this, pageThumbdata, mHandler, mView);
            // Runs on the thread pool; it receives mHandler and mView, and the preview is redrawn
            // again on message 99999.
            apfTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mDisp = true;
            // Rebuilds the page thumbnail synchronously so setPagePreview below reads a current
            // file.
            mView.forceReMakePageThumbnail(false);	//notUsedThumbでサムネも作り直しておく
            dispEClogo();
        }
        // Runs in both branches, so with APF on it first shows whatever thumbnail is already
        // cached until message 99999 redraws it.
        setPagePreview();
    }
    //画像非表示、表示
    private void dispEClogo() {
        EpLog.v("dispEClogo");
        // Visibility follows the static state kept by APFtask; INVISIBLE keeps the image's layout
        // space so nothing shifts.
        if (APFtask.isEcDisp()) {
            mEc.setVisibility(View.VISIBLE);
        } else {
            mEc.setVisibility(View.INVISIBLE);
        }
        mEc.invalidate();
    }
    //1枚ページのみが存在する場合は、プレビュー
    private void setPagePreview() {
        //プレビューのタグ処理 ここから（Androidは各Activityが各プレビューになっている）
        CBPageDataInfo thumbdata = mView.getDataManager().GetFakePageData();//NOPageだけ使うのでpageno違いでも問題なし
        ImageView TV_preview_img = (ImageView) findViewById(R.id.imageView);
        // decodeFile returns null when the cached file is missing or unreadable; the view is then
        // left unchanged.
        Bitmap preview = BitmapFactory.decodeFile(thumbdata.mPageThumbnailCachePath);
        if (preview == null) {
            return;
        }
        // The hole overlay takes a 1-based page number, e.g. mPageNo 0 is drawn as page 1.
        preview = PhotoBookUtils.drawHoleBitmap(getResources(), preview, pagedata.mPageNo + 1);
        TV_preview_img.setImageBitmap(preview);
        TV_preview_img.invalidate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int menuItem = item.getItemId();

        if(menuItem == R.id.Menu_Show_PrintSettings){

            // Snapshots APF and printer name so the 0xFE result can tell what the settings screen
            // changed.
            mOldAPF = (EpPref.getPrefInt(EpApp.getAppContext(), "PrintSetting", "APF", 1) == 0) ? true : false;
            mOldPrinterName = printerName;
            Intent it = new Intent(this, PhotoBookPrintSettingScr.class);
            startActivityForResult(it, 0xFE);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
        // Clearing first keeps the menu from gaining duplicate items each time it is prepared.
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_settings, menu);

        return true;
    }

    /*	アクティビティから結果が戻ってきた時の処理	*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning result re-enables the buttons disabled in onClick and removes the A5
        // print flag.
        enableButton(true);
        EPCommonUtil.removeA5PrintFrom(this);
        // Request 32769: OK sets mDisp so the next onResume checks and builds the preview again;
        // any other result closes the screen.
        if (requestCode == 32769) {
            if (resultCode == RESULT_OK) {
                mDisp = true;       //再度チェックしてＯＫなら表示
            } else {
                finish();
            }
        } else if (requestCode == 0xFF) {
            /*	プリント結果の処理			*/
            if (resultCode == 4) {

                if (data != null) {
                    String id = String.valueOf(pagedata.mPageFrameInfo.mPageFrameID);
                    mGaTrackerData.setPhotoBookTestPrint(isTestPrint);
                    mGaTrackerData.sendPrintData(this, "Photo Book", id, null, null);
                }

                /*	プリントが終わったら、プリントガイドを表示する	*/
                if ((data != null) && (isTestPrint == false)) {
                    if (data.getBooleanExtra("NeedGuidDialog", false)) {

                        // Guide-type printers already saw the guide before printing, so the screen
                        // closes directly.
                        if (PhotoBookUtils.isGuideTypePrinter(printerName)) {
                            Activity_Finish();
                        } else {
                            int pageNo = pagedata.mPageNo;
                            if (pagedata.mPageFrameInfo.mPageSize.x > pagedata.mPageFrameInfo.mPageSize.y) {
                                pageNo = 1;
                            }
                            PhotoBookUtils.createAlertDialog(
                                    this,
                                    printerName,
                                    pageNo,
                                    getString(R.string.str_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Activity_Finish();

                                        }
                                    },
                                    "",
                                    null).show();
                        }
                    } else {
                        Activity_Finish();
                    }
                } else {
                    Activity_Finish();
                }
            } else if (resultCode == RESULT_CANCELED) {    /* キャンセルボタンを押したとき	*/
                Activity_Finish();
            }
            // Cleared for every 0xFF result so the next print starts as a normal one unless the
            // test button sets it again.
            isTestPrint = false;
        }
        /*	プリントガイドからの応答	*/
        else if (requestCode == 0xFE) {
            if (resultCode == RESULT_OK) {
                //コピー
                printerPreference(false);
                boolean apf = EpPref.getPrefInt(EpApp.getAppContext(), "PrintSetting", "APF", 1) == 0 ? true : false;
                // Updates printerName together with the local copy so the later checks and
                // dispInfo use the new name.
                String printerNameStr = printerName = EpPref.getPrefString(EpApp.getAppContext(), "PrintSetting", "PRINTER_NAME");
                if (apf != mOldAPF || !printerNameStr.equals(mOldPrinterName)) {
                    // An APF change rebuilds the whole preview, which also redraws the logo; a
                    // printer change alone only refreshes the label and logo.
                    if (apf != mOldAPF) {
                        mDisp = false;
                        dspPreview();
                    }
                    if (!printerName.equals(mOldPrinterName)) {
                        this.dispInfo();
                        if (apf == mOldAPF) {
                            this.dispEClogo();
                        }
                    }
                }
            }
        }
    }

    // ボタンが押されたときの処理
	public void onClick(View view) {
		switch (view.getId()) {
            // No break here: the print button falls through into the test print case and shares
            // its code.
            case R.id.btn_print:
                    /*	プリント処理へ進む	*/
            case R.id.btn_test_print: {
                int printMode = 0;
                int clickiId = view.getId();
                SharedPreferences sap = getSharedPreferences("PrintSetting", MODE_PRIVATE);
                SharedPreferences.Editor editor = sap.edit();
                // Buttons stay disabled until onActivityResult or JOB_CANCEL enables them again,
                // so a second tap cannot start another job.
                enableButton(false);
                // Settings are reset before CMakePrintData is built, so the print data is made
                // with the fixed photo-book values.
                initPhotobookPreference(clickiId);

                // Test print uses print mode 1 and stores A5_Print_From 0; a normal print uses
                // mode 0 and removes that flag.
                if (clickiId == R.id.btn_test_print) {
                    printMode = 1;
                    isTestPrint = true;
                    if (editor != null) {
                        editor.putInt("A5_Print_From", 0);
                        editor.commit();
                    }
                } else {
                    isTestPrint = false;
                    EPCommonUtil.removeA5PrintFrom(this);
                }

                // The stored COLOR value, default 0, is passed to CMakePrintData with the page
                // data and print mode.
                int colorValue = sap.getInt("COLOR", 0);
                CMakePrintData cmpd = new CMakePrintData(mContext, mHandler, pagedata, printMode, 3, colorValue);
                /*　キャンバスイメージを作成して保存する（ファイル名が返る）*/
                printFilePath = cmpd.Execute();
            }
                break;
            case R.id.linear_layout_papersize: {
                mOldAPF = (EpPref.getPrefInt(EpApp.getAppContext(), "PrintSetting", "APF", 1) == 0) ? true : false;
                mOldPrinterName = printerName;
                Intent it = new Intent(this, PhotoBookPrintSettingScr.class);
                startActivityForResult(it, 0xFE);
            }
            break;
        }
    }

    @Override
    public void onBackPressed(){
        // ローカルプリント時の戻るボタン
        Activity_Finish();
        // Activity_Finish has already set RESULT_OK and called finish, so the default back
        // handling only repeats the finish.
        super.onBackPressed();
    }

    /*	ボタンの活性/非活性制御	*/
    private void enableButton(boolean enable) {
        if (enable == false) {
            mTestPrint.setEnabled(false);
            mPrint.setEnabled(false);
        } else {
            mTestPrint.setEnabled(true);
            mPrint.setEnabled(true);
        }
    }

    /* セッティングデータを下記の通り再セットする	*/
    public void initPhotobookPreference(int clickiId) {
        //設定からデータ取得
        SharedPreferences prefs = getSharedPreferences("PrintSetting", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                int AlbmSize = 48;
                editor.putInt("PAPER_SIZE", AlbmSize);
                editor.putInt("PAPER_TYPE", 5);
                editor.putInt("PAPER_SOURCE", 16);
                // Rear-tray-type printers get paper source 128 instead of the 16 written just
                // above.
                if(PhotoBookUtils.isRearTrayTypePrinter(printerName) == true){
                    //Print only "Rear paper feed tray"
                    editor.putInt("PAPER_SOURCE", 128);
                }
                editor.putInt("LAYOUT", 2);
                editor.putInt("QUALITY", 2);
                editor.putInt("COPIES", 1);
                editor.putInt("DUPLEX", 0);
                editor.putInt("FEED_DIRECTION", 0);
                editor.putInt("PRINTDATE", 0);
                editor.putInt("BRIGHTNESS", 0);
                editor.putInt("CONTRAST", 0);
                editor.putInt("SATURATION", 0);
                editor.commit();
            }
        }
    }

    /**
     * Always returns RESULT_OK with an empty intent, whether the print completed, was cancelled or
     * the user went back.
     */
    private void Activity_Finish() {
        Intent intent = new Intent();

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {

        // Releases the shared view held by EpApp along with the A5 flag when the screen is
        // destroyed.
        EPCommonUtil.removeA5PrintFrom(this);
        EpApp.setView(null);

        super.onDestroy();
    }

    /**
     * Copies only the APF value, default 1, between the two stores; true copies from the
     * photo-book store into PrintSetting, false the reverse, and it returns true once the value is
     * committed.
     */
    public boolean printerPreference(boolean toPtintSetting) {
        boolean bRet = false;
        String fromName;
        String toName;
        if (toPtintSetting) {
            fromName = PHOTOBOOK_PREFS_INFO_PRINT;
            toName = "PrintSetting";
        } else {
            fromName = "PrintSetting";
            toName = PHOTOBOOK_PREFS_INFO_PRINT;
        }
        SharedPreferences prefs = getSharedPreferences(fromName, MODE_PRIVATE);
        SharedPreferences printerPrefs = getSharedPreferences(toName, MODE_PRIVATE);
        // プリントデータ
        if (prefs != null) {
            int APF = prefs.getInt("APF", 1);
            if (printerPrefs != null) {
                SharedPreferences.Editor editor = printerPrefs.edit();
                if (editor != null) {
                    //fromをtoへ
                    editor.putInt("APF", APF);
                    editor.commit();
                    bRet = true;
                }
            }
        }
        return bRet;
    }
}

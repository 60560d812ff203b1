/*
 * Shows a two-item menu that starts a sheet-print or photo-send flow, and before moving on it
 * probes the printer saved in the PrintSetting preferences. onResume starts a background thread
 * that initialises the shared MaintainPrinter driver, tries one SimpleAP reconnect, probes by ID
 * and reports back through mUiHandler messages. START_LOADCONFIG shows a progress dialog,
 * PROBE_ERROR shows an error that finishes the activity, and UPDATE_SELECTED_PRINTER opens
 * ActivitySyntheticsheet when an image was just picked. Menu taps check the remembered image in
 * the ComboSetting preferences, send the user to image selection when none is valid, or else
 * launch ActivitySyntheticsheet directly. The isProbe flag decides whether coming back to this
 * screen probes again: image selection sets it, and a return from ActivitySyntheticsheet clears
 * it.
 */
package com.epson.mobilephone.creative.variety.syntheticsheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.common.maintain.MaintainPrinter;
import com.epson.mobilephone.common.wifidirect.WiFiDirectManager;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.main.EpsonPrintSharedActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.temp.ImageTemp;
import com.epson.sd.common.util.EpLog;
import com.epson.sd.common.util.EpPref;
import com.epson.sd.ecombocomponent.EComboComponent;
import com.epson.sd.ecombocomponent.EComboOptionContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also acts as the list's click listener; list positions 0 and 1 match the order in which initMenu
 * fills the title, explanation and bitmap lists.
 */
public class ActivityMain extends ActivityBase implements AdapterView.OnItemClickListener {
    public static final String TAG = "ActivityMain";
    public static final String PREFS_NAME = "PrintSetting";
    public static final String PROBE_RESULT = "PROBE_ERROR";
    public static final int MAIN_START = 0;
    public static final int ACTION_PICK_PRINTER = 1;

    public static final int DELAY_TIME_MAINTAIN = 10;
    public static final int EPS_SEARCH_TIMEOUT = 15;

    public static final int CLEANING_ERROR = 10;

    public static final int EPS_PRB_BYID = 1;
    public static final int EPS_COMM_BID = 2;
    public static final int EPS_PRNERR_COMM = 102;
    public static final int EPS_PRNERR_CEMPTY = 103;
    public static final int EPS_PRNERR_CFAIL = 104;
    public static final int EPS_PRNERR_INKOUT = 6;
    public static final int EPS_PRNERR_DISABEL_CLEANING = 108;
    public static final int EPS_MNT_CLEANING = 2;
    public static final int EPS_MNT_NOZZLE = 3;

    public static final int UPDATE_SELECTED_PRINTER = 5;
    public static final int PROBE_ERROR = 7;
    public static final int START_LOADCONFIG = 6;

    protected String printerID = null;
    protected String printerIP = null;
    /**
     * Static, so one MaintainPrinter is shared by every instance of this activity and is created
     * in onCreate only while still null; the probe thread, onPause and the dialog's back handling
     * all act on it.
     */
    public static MaintainPrinter mPrinter;

    protected ArrayList<String> titleList = new ArrayList<>();
    protected ArrayList<String> explainList = new ArrayList<>();
    protected ArrayList<Bitmap> bitmapList = new ArrayList<>();

    protected Dialog customPro;
    protected ListView listView;
    protected MenuAdapter menuAdapter;

    protected int itmW = 1;
    protected int itmH = 1;

    protected EComboComponent.IComboSystemSettings systemSettings;

    protected String imageFilePATH = null;
    protected Uri imageFileUri = null;

    private GaTrackerData mGaTrackerData;

    /**
     * Read only in onPause; while true, pausing leaves the SimpleAP link up, whereas onBackPressed
     * and startImageSelectActivity disconnect regardless.
     */
    private boolean isKeepSimpleAPConnection = true;
    /**
     * Set once a reconnect has been tried, so the next probe run skips the reconnect and probes;
     * cleared whenever no connection is needed.
     */
    private boolean isTryConnectSimpleAp = false;

    /**
     * Read in onResume to decide whether to start the probe thread.
     */
    private boolean isProbe = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.view_sheet_menu_detail);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mGaTrackerData = GaTrackerData.getInstance(this);

        // Toolbar設定
        setActionBar(R.string.seet_title, true);

        setWindowInsets(findViewById(R.id.navigation_bar), findViewById(R.id.LinearLayout1));

        /* リストにセットするIDなどを配列にセット */
        initMenu();

        // Mode 0 is private mode; the saved ID is what the probe thread searches for, and the IP
        // is used for disconnects until a probe replaces it.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        printerID = settings.getString("PRINTER_ID", null);
        printerIP = settings.getString("PRINTER_IP", null);

        isProbe = true;

        // Runs before any menu tap so imageFilePATH is already checked against the temp-copy
        // records.
        FileExistCheck();

        // ComboOption Param
        optionContextsCombo = new HashMap<>();

        // Survives recreation of the activity because the field is static.
        if (mPrinter == null) {
            mPrinter = new MaintainPrinter();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        EpLog.i("isProbe=" + isProbe);
        // False after returning from ActivitySyntheticsheet, so that return does not start another
        // printer search.
        if (isProbe) {
            startLoadConThread();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 接続を切らないなら、disconnectしない。
        if (!isKeepSimpleAPConnection) {
            WiFiDirectManager.disconnect(this, "printer", printerIP);
        }

        // activity pause時のloadconfigcancel
        EpLog.i("!cancelLoadConPro!");
        // Setting the flag first makes the probe loop stop re-probing before the thread is
        // interrupted and joined below.
        mIsCancelProbe = true;
        cancelLoadConPro();
        mPrinter.doCancelFindPrinter();
        endLoadConThread();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back always drops the SimpleAP link, unlike onPause, which checks
        // isKeepSimpleAPConnection.
        WiFiDirectManager.disconnect(this, "printer", printerIP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        cancelLoadConPro();
        cancelProDia();

        // Interrupts without waiting, so the thread may still finish a driver call already in
        // progress.
        if (mLoadConfigThread != null && mLoadConfigThread.isAlive()) {
            mLoadConfigThread.interrupt();
            mLoadConfigThread = null;
        }
    }

    protected boolean mIsCancelProbe = false;
    protected boolean mIsNextActivity = false;

    protected int mMode;
    protected boolean mHavePrinter = false;
    protected boolean mIsStop = false;
    protected Dialog mLoadConPro;
    protected Thread mLoadConfigThread;
    /**
     * Sent once the driver is initialised; mUiHandler maps it to showLoadConPro.
     */
    protected int mStartLoadConfigMessage = START_LOADCONFIG;

    /**
     * Stays -1 until a probe returns 0, then becomes 0.
     */
    protected int escprSetPrinterSuccessed = -1;

    /**
     * Keyed by menu position and filled only from ActivitySyntheticsheet results passed through
     * onActivityResultCommon.
     */
    protected HashMap<Integer, EComboOptionContext> optionContextsCombo;

    /**
     * LoadConfig結果取得監視Thread
     */
    public void startLoadConThread() {
        // Cleared here so a flag left by an earlier pause or error does not stop the new probe
        // loop at once.
        mIsCancelProbe = false;

        mLoadConfigThread = new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                // EpsonService使用中は待機
                while (EpsonPrintSharedActivity.mEnableEpsonService) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                EpLog.i(TAG, "new load Config thread");
                mPrinter.doInitDriver(EpApp.getAppContext(), EPS_COMM_BID);

                // Shows the load-config dialog on the UI thread while the probe runs.
                mUiHandler.sendEmptyMessage(mStartLoadConfigMessage);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // SimpleAP再接続は一度だけ試みる
                if (!WiFiDirectManager.isNeedConnect(ActivityMain.this, "printer")) {
                    isTryConnectSimpleAp = false;
                } else {
                    if (!isTryConnectSimpleAp) {
                        isTryConnectSimpleAp = true;
                        if (WiFiDirectManager.reconnect(ActivityMain.this, "printer", -1)) {
                            return;
                        }
                    }
                }

                EpLog.i("startLoadConThread", "mPrinter.doProbePrinter printerID" + printerID);
                int result = mPrinter.doProbePrinter(EPS_SEARCH_TIMEOUT, EPS_PRB_BYID, printerID);
                // On -1051 the driver is initialised again and the probe retried once after 500
                // ms; any other first result goes straight to the loop.
                if (result == -1051) {
                    mPrinter.doInitDriver(EpApp.getAppContext(), EPS_COMM_BID);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    result = mPrinter.doProbePrinter(EPS_SEARCH_TIMEOUT, EPS_PRB_BYID, printerID);
                }

                escprSetPrinterSuccessed = -1;

                // For a non-zero result the error is posted and the thread sleeps 4 s; the
                // PROBE_ERROR handler sets mIsCancelProbe, so once it has run the loop ends
                // without probing again. A result of 0 breaks out at once.
                while (!mIsCancelProbe) {
                    EpLog.d("mIsCancelProbe", "*****************");
                    if (result == 0) {
                        break;
                    }
                    try {
                        Message msg = new Message();
                        msg.what = PROBE_ERROR;

                        Bundle data = new Bundle();
                        data.putInt(PROBE_RESULT, result);
                        msg.setData(data);
                        mUiHandler.sendMessage(msg);
                        Thread.sleep(4000);
                        if (!mIsCancelProbe) {
                            EpLog.d("startLoadConThread", "mPrinter.doProbePrinter");
                            result = mPrinter.doProbePrinter(EPS_SEARCH_TIMEOUT, EPS_PRB_BYID, printerID);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                EpLog.i(TAG, "Probe Printer result: " + result);
                // Only success records the printer, with search position 0, the success flag and
                // mHavePrinter, and then asks the UI thread to continue in updateSelectedPrinter.
                if (result == 0) {
                    mPrinter.setMSearchPos(0);
                    escprSetPrinterSuccessed = 0;
                    mHavePrinter = true;
                    mUiHandler.sendEmptyMessage(UPDATE_SELECTED_PRINTER);
                }
            }
        });
        mLoadConfigThread.start();
    }

    /**
     * LoadConfig中のダイアログ生成
     */
    public void showLoadConPro() {
        // mIsStop is set when the user backs out of a progress dialog, after which no new load
        // dialog is created; an existing one is still shown.
        if (mLoadConPro == null && !mIsStop) {
            mLoadConPro = new CustomProDialog(this, android.R.style.Theme_Translucent_NoTitleBar, R.layout.load_config_dialog);
        }

        if (mLoadConPro != null) {
            // BadTokenException is caught for the case where the activity's window token is no
            // longer valid.
            try {
                mLoadConPro.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * LoadConfigダイアログキャンセル
     */
    public void cancelLoadConPro() {
        // A dialog that exists but is not showing is kept and reused by the next showLoadConPro
        // call.
        if (mLoadConPro != null && mLoadConPro.isShowing()) {
            mLoadConPro.cancel();
            mLoadConPro = null;
        }
    }

    /**
     * progress ダイアログ生成
     */
    public void showProDia() {
        // Created once and reused; cancelProDia drops it only when it was showing.
        if (customPro == null) {
            customPro = new CustomProDialog(this, android.R.style.Theme_Translucent_NoTitleBar, R.layout.maintain_executing_dialog);
        }
        try {
            customPro.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * progress ダイアログキャンセル
     */
    public void cancelProDia() {
        if (customPro != null && customPro.isShowing()) {
            customPro.cancel();
            customPro = null;
        }
    }

    /**
     * LoadConfigスレッド停止
     */
    public void endLoadConThread() {
        mIsCancelProbe = true;
        // The interrupt breaks the thread's sleeps, and join waits at most 500 ms, so the thread
        // may outlive the reference cleared below.
        if (mLoadConfigThread != null && mLoadConfigThread.isAlive()) {
            mLoadConfigThread.interrupt();
            try {
                mLoadConfigThread.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mLoadConfigThread = null;
        }
    }

    public void updateSelectedPrinter() {

        // Runs on the UI thread after a successful probe; the probe thread sent this message as
        // its last step, so ending it here is brief.
        cancelLoadConPro();
        endLoadConThread();

        // From here the IP comes from the probed printer rather than from the saved preference.
        printerIP = mPrinter.doGetIp();

        EpLog.i("printerIP = " + printerIP);

        // Set only by an accepted image selection, so a plain resume followed by a good probe
        // stays on the menu.
        if (mIsNextActivity) {
            Intent intent = new Intent();
            intent.setClass(this, ActivitySyntheticsheet.class);

            final int index = 0;
            // The option context comes from key 0, and the launch below always uses the position-0
            // launcher, so the returned options are stored under key 0 whichever mode started it.
            intent.putExtra("OptionContext", optionContextsCombo.get(index));

            String comboTypeName = "SheetPrint";
            String Title = getString(R.string.sheet_menu1_title);
            // mMode is 2 after the first item's image selection and 3 after the second's, so 2
            // gives SheetPrint and any other value gives PhotoSend.
            if (mMode == 2){
                comboTypeName = "SheetPrint";
                Title = getString(R.string.sheet_menu1_title);
            }else{
                comboTypeName = "PhotoSend";
                Title = getString(R.string.sheet_menu2_titie);
            }
            intent.putExtra("ComboTypeName", comboTypeName);
            intent.putExtra("Title", Title);

            // The printer IP travels under this literal string as its extra key, the same key used
            // in onItemClick.
            intent.putExtra("192.168.10.1", printerIP);

            intent.putExtra("imagePath", imageFilePATH);

            if(imageFileUri != null){
                intent.putExtra("imageUri", imageFileUri.toString());
            }

            SyntheticsheetLauncherRCode_0.launch(intent);
        }
    }

    public void handlerError(int error, boolean show) {
        EpLog.d("handlerError", "errorCode = " + error);
        cancelLoadConPro();
        // -1351 and -1100 are folded into -1300, and -1300 is looked up as -13001; for example,
        // the -1100 posted by the dialog's back handler ends up as a lookup of -13001.
        if (error == -1351 || error == -1100) {
            error = -1300;
        }
        Integer[] sttInfo = MediaInfo.ErrorTable.getStringId(error == -1300 ? -13001 : error);

        // A table entry holds the message at index 0 and the title at index 1; with no entry, the
        // general error strings are used in that same order.
        if (sttInfo != null) {
            EpLog.i(TAG, "Stt title: " + getString(sttInfo[1]));
            EpLog.i(TAG, "Stt detail: " + getString(sttInfo[0]));
        } else {
            sttInfo = new Integer[]{R.string.EPS_PRNERR_GENERAL_MSG, R.string.EPS_PRNERR_GENERAL_TITLE};
        }
        // Not cancelable, and its only button finishes the activity, so every error shown here
        // ends this screen.
        AlertDialog alert = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(sttInfo[1]))
                .setMessage(getString(sttInfo[0]))
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).create();
        try {
            alert.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    protected void FileExistCheck(){
        // Reads the remembered image path and URI; the URI is parsed only when one is present.
        imageFilePATH = EpPref.getPrefString(this, "ComboSetting", "imagePath");
        String imageUriStr = EpPref.getPrefString(this, "ComboSetting", "imageUri");
        if(imageUriStr != null){
            imageFileUri = Uri.parse(imageUriStr);
        }
        // If the file has gone, the path and URI are dropped and a null path is saved.
        if(!new File(imageFilePATH).exists()){
            imageFilePATH = null;
            imageFileUri = null;
            EpPref.savePref(this, "ComboSetting", "imagePath", imageFilePATH);
        }

        String imageTmpOrgPath = EpPref.getPrefString(this, "ComboSetting", "imageTmpOrgPath");
        // A path is kept only when it equals imageTmpOrgPath, the original recorded with the temp
        // copy; otherwise the temp copy is deleted, both temp records are cleared and the path is
        // dropped, so the menu asks for a new image.
        if(imageFilePATH != null && !imageFilePATH.equals(imageTmpOrgPath)) {
            String imageTmpPath = EpPref.getPrefString(this, "ComboSetting", "imageTmpPath");
            ImageTemp.deleteTempImage(imageTmpPath);
            EpPref.savePref(this, "ComboSetting", "imageTmpPath", null);
            EpPref.savePref(this, "ComboSetting", "imageTmpOrgPath", null);
            imageFilePATH = null;
            imageFileUri = null;
            EpPref.savePref(this, "ComboSetting", "imagePath", imageFilePATH);
        }
    }

	/**
	 * Used by the first menu item; its result handler records mode 2.
	 */
	protected ActivityResultLauncher selectPhoto1Launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				selectPhoto1ActivityResult(result);
            }
	});

	/**
	 * Used by the second menu item; its result handler records mode 3.
	 */
	protected ActivityResultLauncher selectPhoto2Launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				selectPhoto2ActivityResult(result);
			}
	});

	protected void selectPhoto1ActivityResult(ActivityResult result) {
		selectPhotoActivityResult(result, 2);
	}

	protected void selectPhoto2ActivityResult(ActivityResult result) {
		selectPhotoActivityResult(result, 3);
	}

	protected void selectPhotoActivityResult(ActivityResult result, int mode) {
		int resultCode = result.getResultCode();
		Intent data = result.getData();
		// Any return from image selection, accepted or not, makes the next onResume probe the
		// printer again.
		isProbe = true;

		if (resultCode == Activity.RESULT_OK && data != null) {
			ArrayList<String> imageList = data.getStringArrayListExtra("imageList");
			ArrayList<Uri> uriList = data.getParcelableArrayListExtra("uriList");
			if (imageList != null) {
				// Only the first selected image is used, taken from index 0 of both returned
				// lists.
				imageFilePATH = imageList.get(0);
				imageFileUri = uriList.get(0);

				EpPref.savePref(this, "ComboSetting", "imagePath", imageFilePATH);

				// 選択画像を一時ファイルにコピーして利用する
				String imageTmpPath = EpPref.getPrefString(this, "ComboSetting", "imageTmpPath");
				// With a usable URI, the old temp copy is deleted, the URI saved and the image
				// copied into a new temp file; the saved temp path and original path then let
				// FileExistCheck accept this image on its next run.
				if (imageFileUri != null && !imageFileUri.toString().isEmpty()) {
					if(!imageTmpPath.isEmpty()) {
						ImageTemp.deleteTempImage(imageTmpPath);
					}
					EpPref.savePref(this, "ComboSetting", "imageUri", imageFileUri.toString());

					imageTmpPath = ImageTemp.copyTempImage(this, imageFileUri);
				}
				EpPref.savePref(this, "ComboSetting", "imageTmpPath", imageTmpPath);
				EpPref.savePref(this, "ComboSetting", "imageTmpOrgPath", imageFilePATH);
			}

			// After the next successful probe, updateSelectedPrinter sees this flag and opens
			// ActivitySyntheticsheet in this mode.
			mIsNextActivity = true;
			mMode = mode;
		}

		// 画像を選択
		GaTrackerData.GaSendTapDataImageSelect(this, data, mGaTrackerData);
	}

	/**
	 * Receives results for ActivitySyntheticsheet launched from menu position 0 or from
	 * updateSelectedPrinter; index 0 is the only index whose options are kept.
	 */
	protected ActivityResultLauncher SyntheticsheetLauncherRCode_0 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				onActivityResultCommon(0, result);
			}
	});

	/**
	 * Receives results for menu position 1; onActivityResultCommon stores no option context for
	 * this index.
	 */
	protected ActivityResultLauncher SyntheticsheetLauncherRCode_1 = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
		new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				onActivityResultCommon(1, result);
			}
	});

    protected void onActivityResultCommon(int indexID, ActivityResult result) {
		Intent data = result.getData();
		int resultCode = result.getResultCode();
		// Coming back from ActivitySyntheticsheet does not probe the printer again.
		isProbe = false;

        EpLog.d("onActivityResult", "********ほげ********");
        // Result code 9 closes this screen as well; the option handling below still runs.
        if (resultCode == 9) {
            finish();
        }

        // A missing OptionContext removes the stored entry, so the next launch starts with none.
        if(indexID == 0) {
            EComboOptionContext optionContext = (EComboOptionContext)data.getParcelableExtra("OptionContext");
            if(optionContext == null) {
                optionContextsCombo.remove(indexID);
            }
            else{
                optionContextsCombo.put(indexID, optionContext);
            }
        }
    }

    /**
     * Created on the main thread along with the activity, so messages from the probe thread are
     * handled on the UI thread in the order sent.
     */
    protected Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            EpLog.i("handleMessage", "********" + msg);
            switch (msg.what) {
                case MAIN_START:
                    showProDia();
                    break;
                case UPDATE_SELECTED_PRINTER:
                    updateSelectedPrinter();
                    break;
                case START_LOADCONFIG:
                    showLoadConPro();
                    break;
                case PROBE_ERROR:
                    // Stops the probe loop from retrying before the error dialog appears.
                    mIsCancelProbe = true;
                    Bundle data = msg.getData();
                    int error = data.getInt(PROBE_RESULT);
                    handlerError(error, true);
                    break;
            }
        }
    };

    protected void initMenu() {

        // Target size in pixels for the menu icons, also used below to work out the decode scale.
        itmW = 48;
        itmH = 48;

        titleList.add(getString(R.string.sheet_menu1));
        titleList.add(getString(R.string.sheet_menu2));

        explainList.add(getString(R.string.sheet_explain1));
        explainList.add(getString(R.string.sheet_explain2));

        ArrayList<Integer> drawableImgList = new ArrayList<>();

        drawableImgList.add(R.drawable.plate_new_project);
        drawableImgList.add(R.drawable.plate_open_project);

        for (int i = 0; i < drawableImgList.size(); i++) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), drawableImgList.get(i), opt);

            /* 1. いったんresourceから縦横情報のみを取得 */
            if (opt.outWidth > opt.outHeight) {
                // The longer side divided by 48 gives the scale; for example, a 192×96 resource
                // gives inSampleSize 4 and decodes at about 48×24, while one smaller than 48 gives
                // 0, which decodes at full size.
                opt.inSampleSize = opt.outWidth / itmW;
            } else {
                opt.inSampleSize = opt.outHeight / itmH;
            }

            /* 2. 縦横のオプションを設定 */
            opt.inJustDecodeBounds = false;

            /* 3. 縦横オプションから1/nしたBitmapを生成 */
            Bitmap tempImg = BitmapFactory.decodeResource(getResources(), drawableImgList.get(i), opt);

            /* 4. できあがった画像を代入 */
            bitmapList.add(tempImg);
        }

        // The adapter gets the three lists in the same order, so each position pairs a title, an
        // explanation and an icon.
        menuAdapter = new MenuAdapter(this, titleList, explainList, bitmapList);
        menuAdapter.setImageSize(48, 48);

        listView = findViewById(R.id.project_list);
        if (listView != null) {
            listView.setOnItemClickListener(this);
            listView.setAdapter(menuAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Checks the remembered image again on each tap, since it may have been removed after
        // onCreate.
        FileExistCheck();

        String comboTypeName = null;
        String Title = null;

        // Re-reads the saved printer so that a change made elsewhere is picked up before
        // launching.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        printerID = settings.getString("PRINTER_ID", null);

        printerIP = settings.getString("PRINTER_IP", null);

        Intent intent;

        switch (position) {
            case 0:
                if(imageFilePATH == null) {
                    // Goes to image selection; its result sets mode 2, and the printer is probed
                    // on return before ActivitySyntheticsheet opens.
                    selectPhoto1Launcher.launch((startImageSelectActivity(1, 2)));
                    return;
                }

                comboTypeName = "SheetPrint";
                Title = getString(R.string.sheet_menu1_title);
                break;
            case 1:
                if(imageFilePATH == null) {
                    // The second item first tells the user an image is needed; OK then opens image
                    // selection with mode 3.
                    AlertDialog alert = new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setMessage(R.string.combo_image_set)
                            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    selectPhoto2Launcher.launch((startImageSelectActivity(1, 3)));
                                }
                            }).create();
                    try {
                        alert.show();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                comboTypeName = "PhotoSend";
                Title = getString(R.string.sheet_menu2_titie);
                break;
            // Any other position leaves the type and title null, and neither launcher below is
            // used.
            default:

                break;
        }

        if(imageFilePATH == null) {
            // 画像の選択を行っていない場合
            return;
        }

        intent = new Intent();
        intent.putExtra("ComboTypeName", comboTypeName);
        intent.putExtra("Title", Title);

        intent.setClass(this, ActivitySyntheticsheet.class);

        // Passes options returned from an earlier visit; onActivityResultCommon only ever stores
        // key 0.
        intent.putExtra("OptionContext", optionContextsCombo.get(position));
        intent.putExtra("192.168.10.1", printerIP);

        intent.putExtra("imagePath", imageFilePATH);
        if(imageFileUri != null) {
            intent.putExtra("imageUri", imageFileUri.toString());
        }

        // Each position uses its own launcher, so the result handler knows which index returned.
        if (position == 0) {
            SyntheticsheetLauncherRCode_0.launch(intent);
        } else if (position == 1) {
            SyntheticsheetLauncherRCode_1.launch(intent);
        }
    }



    /**
     * LoadConfig中・実行中の進捗ダイアログ
     */
    protected class CustomProDialog extends Dialog {
        /**
         * Layout inflated in onCreate; the close button is wired only for
         * maintain_executing_dialog.
         */
        protected int mLayoutId;

        public CustomProDialog(Context context, int themeResId, int layoutId) {
            super(context, themeResId);
            mLayoutId = layoutId;

            // onBackPressedで処理するため、cancelしないようにする
            setCancelable(false);

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Requested before setContentView below, which the window feature call requires.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            View object;
            object = getLayoutInflater().inflate(mLayoutId, null);
            /* レイアウトに関係なくボタンを持つ仕様は、実行中ダイアログだけかもしれないので、ここにあることにした */
            if(mLayoutId == R.layout.maintain_executing_dialog) {
                Button btn;
                btn = (Button)object.findViewById(R.id.close_btn);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes only this dialog; the probe and its thread are left alone.
                        cancel();
                    }
                });
            }
            setContentView(object);
        }

        @Override
        public void onBackPressed() {
            EpLog.d("MaintainActivity2", "onBackPressed");
            // Backing out stops everything: no further load dialog, the probe loop and search are
            // cancelled and the thread ended, then -1100 is posted as a probe error so
            // handlerError shows a dialog that finishes the activity.
            mIsStop = true;
            mIsCancelProbe = true;
            cancelLoadConPro();

            // 検索をキャンセル
            mPrinter.doCancelFindPrinter();
            // スレッド終了
            endLoadConThread();
            // エラーを出力
            Message msg = new Message();
            msg.what = PROBE_ERROR;
            Bundle data = new Bundle();
            data.putInt(PROBE_RESULT, -1100);
            msg.setData(data);
            mUiHandler.sendMessage(msg);

            // Because the dialog was made non-cancelable, this call does not cancel it.
            super.onBackPressed();
        }
    }

    /**
     * Drops the SimpleAP link and builds the image-selection intent; callers launch it through
     * selectPhoto1Launcher or selectPhoto2Launcher.
     */
    public Intent startImageSelectActivity(int type, int layoutType) {
        // このactivityを抜けるのでsimpleAPを切断する
        WiFiDirectManager.disconnect(this, "printer", printerIP);

        return ImageSelectActivity.startAddImageSelect(this, type, null, 1, 1, -1);
    }
}

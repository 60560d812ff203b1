/*
 * Acts as the app's entry point for shared, viewed or custom-action intents. It runs a license
 * check first, then routes the intent on the result. Share and view intents go to
 * implicitIntentShared, which copies and filters shared images for the collage flow or opens the
 * home dashboard. The custom action goes to sharedFunction, which binds the print service and asks
 * for permissions. The main-looper handler then chains INIT_ACTIVITY, PROBE_PRINTER_INIT and
 * PROBE_PRINTER until the service callbacks request GET_SUPPORTED_MEDIA or an error dialog.
 * startFunction ends every successful path by launching the dashboard once and finishing. Static
 * fields such as foundPrinter, curError, isDialogOpen and onNotifyContinueableCount are shared
 * between the binder callbacks, the handler and dialogs.
 */
package com.epson.mobilephone.creative.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.epson.mobilephone.common.escpr.EscprLib;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.common.license.LicenseTopActivity;
import com.epson.mobilephone.common.wifidirect.ActivityRequestLocationPermission;
import com.epson.mobilephone.common.wifidirect.WiFiDirectManager;
import com.epson.mobilephone.common.wifidirect.permission.NearbyPermissionManagerActivity;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.pushnotif.NotificationUtils;
import com.epson.mobilephone.creative.common.service.EpsonService;
import com.epson.mobilephone.creative.common.service.IEpsonService;
import com.epson.mobilephone.creative.common.service.IEpsonServiceCallback;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.common.util.EpFileCP;
import com.epson.mobilephone.creative.common.util.WholeSurfaceProgressDialog;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.logger.MyLicenseInfo;
import com.epson.mobilephone.creative.logger.MyUserSurveyInfo;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.sd.common.util.EpLog;
import com.epson.sd.common.util.EpPref;
import com.epson.sd.common.util.view.EpImgHEIF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class EpsonPrintSharedActivity extends Activity {
	/* parameter */
	public static final String Tag = "Shared";

	/* Intent ACTION */
	public  static final String INTENT_ACTION_SEND           = "android.intent.action.SEND";
	public  static final String INTENT_ACTION_MULTIPLE       = "android.intent.action.SEND_MULTIPLE";
	/**
	 * The custom action is the only one that binds the print service and reads printer details
	 * from extras. SEND, SEND_MULTIPLE and VIEW go through implicitIntentShared instead.
	 */
	public  static final String INTENT_ACTION                = "com.epson.mobilephone.creative.sharedActivity";
	public  static final String INTENT_ACTION_VIEW           = "android.intent.action.VIEW";

	/* Intent Scheme */
	public  static final String INTENT_SCHEME_SN = "com.epson.mobilephone.creative";
	/**
	 * These full scheme strings are compared against Intent.getScheme() in implicitIntentShared,
	 * and each selects its own launch path.
	 */
	public  static final String INTENT_SCHEME_SN_DESIGN = INTENT_SCHEME_SN + ".designpaper.v1";
	public  static final String INTENT_SCHEME_SN_CREATIVE_PLUS = INTENT_SCHEME_SN + ".createplus.v1";
	/**
	 * Prefix matched at index 0 of the source_app extra; GaSendLaunchDataSetupNavi sends only the
	 * text after it.
	 */
	public  static final String LAUNCH_ID_EPSON_SN = "Epson.sn_";
	/**
	 * Searched for anywhere in the path of each shared ClipData URI by isLaunchPhotoLibraly.
	 */
	public  static final String LAUNCH_ID_EPSONPHOTOLIBRARY = "EpsonPhotoLibrary";
	/**
	 * Static, and re-read from the RE_SEARCH preference under mLock on every onNotifyError before
	 * the error code is chosen.
	 */
	protected static boolean foundPrinter = false;
	/**
	 * Progress dialog for printer probing; cancelExecutingDialog nulls it after dismissing, so
	 * once hidden it cannot be shown again in this instance.
	 */
	protected WholeSurfaceProgressDialog whellDialog;

	/**
	 * Static function code passed to the dashboard as the "Function" extra; sharedFunction keeps
	 * only 1 and turns every other code into REQUEST_IPRINT.
	 */
	protected static int startFunction;
	/**
	 * Static guard so queued INFORM_DIALOG messages open at most one error dialog until its OK
	 * button resets it.
	 */
	private static boolean isDialogOpen =false;
	/**
	 * Serialises the callback checks of foundPrinter and onNotifyContinueableCount, which may run
	 * off the main thread.
	 */
	private static final Object mLock = new Object();

	private static final int REQUEST_CODE_LICENSE_CHECK = 2;
	/**
	 * Set as soon as the license activity is started and forwarded to the dashboard as
	 * "license_display".
	 */
	private boolean mIsLicenseChecked = false;

	/* Request Code */
	public  static final int REQUEST_IPRINT = 0;
	/**
	 * A result for this code only finishes the activity.
	 */
	public  static final int REQUEST_OWN	= 10;

	/* Printer's Information */
	private static final String P2P_PREFIX    = "#P";
	/**
	 * True when a non-"#P" SSID arrived; it makes PROBE_PRINTER save printer details once and
	 * stops PROBE_PRINTER_INIT from saving them earlier.
	 */
	private boolean       isReceivedSSID      = false;
	protected String      receiveAction       = null;
	protected String      printerName         = null;
	protected String      printerId 		  = null;
	protected String      printerIp           = null;
	protected String      printerSerial       = null;
	protected String      printerCommonDeviceName = null;
	protected String      printerSSID         = null;
	/**
	 * Allows one reconnect attempt (request 18); on the next pass PROBE_PRINTER_INIT goes straight
	 * to startFunction. onResume also re-sends INIT_ACTIVITY for the custom action once this is
	 * set.
	 */
	protected boolean isTryConnectSimpleAp    = false;
	/**
	 * Allows one enable-Wi-Fi prompt (request 19); later passes that find Wi-Fi off go straight to
	 * startFunction.
	 */
	protected boolean bCheckWiFiStatus =false;
	protected Context mContext		  = null;
	/**
	 * Set while a reconnect or enable-Wi-Fi screen is pending; with mOnResumeCount below 2,
	 * startFunction finishes without opening the dashboard.
	 */
	protected boolean mWifiDirectEnabling   = false;
	protected int mEnableWifiTimeOut  = 0;
	protected int mOnResumeCount = 0;
	/**
	 * Makes startFunction one-shot, so the dialog, callback and result paths that all call it
	 * launch the dashboard at most once.
	 */
	protected boolean mDoneStartActivity = false;
	/**
	 * When true, onResume sends no INIT_ACTIVITY; startFunction sets it before disconnecting and
	 * launching.
	 */
	protected boolean isNotNeedOnResume = false;

	/* Alert Dialog Build */
	protected AlertDialog.Builder alertDialog = null;
	/**
	 * Static error code set just before INFORM_DIALOG and looked up in MediaInfo.ErrorTable by
	 * alertDialog_Error.
	 */
	static int curError = 0;

	/* EscprLib */
	protected final EscprLib mEscprLib = EscprLib.getInstance();

	/* Epson Printer Service */
	private IEpsonService mEpsonService = null;
	private ServiceConnection mEpsonConnection;
	private IEpsonServiceCallback mCallback;

	// Google Analytics 5
	private GaTrackerData mGaTrackerData;

	// FLG bind service
	public static boolean mEnableEpsonService = false;
	/**
	 * Reset on every onResume; only the first continueable callback with code 0 after a resume
	 * requests supported media.
	 */
	public static int onNotifyContinueableCount = 0;
	/* Constructor */
	public EpsonPrintSharedActivity() {
		// The connection registers mCallback as soon as the binder arrives and clears
		// mEpsonService on disconnect, which makes the handler steps keep polling.
		mEpsonConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mEpsonService = IEpsonService.Stub.asInterface((IBinder) service);
				if (mEpsonService != null) {
					try {
						mEpsonService.registerCallback(mCallback);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			public void onServiceDisconnected(ComponentName name) {
				try {
					mEpsonService.unregisterCallback(mCallback);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mEpsonService = null;
			}
		};

		// Only onNotifyError and onNotifyContinueable act. Both hand work to mHandler, which runs
		// on the main looper, instead of touching UI directly.
		mCallback = new IEpsonServiceCallback.Stub() {
			@Override
			public void onFindPrinterResult(String name,  String model, String address, String status, String serial_no)
					throws RemoteException {
			}

			@Override
			public void onGetInkState() throws RemoteException {
			}

			@Override
			public void onNotifyEndJob(int jobId) throws RemoteException {
			}

			@Override
			public void onNotifyError(final int status, final int jobId, final boolean cancelable) throws RemoteException {
				EpLog.e(Tag,"onNotifyError()");
				int tmpError;
				synchronized (mLock) {
					foundPrinter = EpPref.getPrefBoolean(getApplicationContext(), "PrintSetting", "RE_SEARCH");
					// Example: jobId -1300 with RE_SEARCH false gives -1100, and -1100 with
					// RE_SEARCH true gives -11001. -11005 always gives -11001, and -1100 with
					// RE_SEARCH false falls to the media fetch like any other id.
					if ((jobId == -1300 || jobId == -1351) && !foundPrinter) {
						tmpError = -1100;
					} else if (((jobId == -1300 || jobId == -1351 || jobId == -1100) && foundPrinter)
							|| jobId == -11005) {
						tmpError = -11001;
					} else {
						mHandler.sendEmptyMessage(GET_SUPPORTED_MEDIA);
						return ;
					}
				}
				// Written outside the lock, after the branch that returned early has already been
				// excluded.
				curError = tmpError;
				mHandler.sendEmptyMessage(INFORM_DIALOG);
			}

			@Override
			public void onNotifyPage(int totalPrintedPages)
					throws RemoteException {
			}

			@Override
			public void onGetStatusState() throws RemoteException {

			}

			@Override
			public void onNotifyContinueable(final int errorcode) throws RemoteException {
				synchronized (mLock) {
					// Only an errorcode of 0 counts, and only while the counter is still 0;
					// further callbacks are ignored until onResume resets it.
					if (errorcode == 0 && onNotifyContinueableCount == 0) {
						EpLog.i(Tag, "onNotifyContinueable code = " + errorcode);
						onNotifyContinueableCount++;
						mHandler.sendEmptyMessage(GET_SUPPORTED_MEDIA);
						return ;
					}
				}
			}
		};
	}

	/*
	 *
	 *  of Android OS Method
	 *
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		EpLog.d(Tag, "onCreate()");
		super.onCreate(savedInstanceState);
		MyUserSurveyInfo.stopLoggerIfNotAgreed(this);
		mContext          = EpsonPrintSharedActivity.this;
		mDoneStartActivity = false;
		isNotNeedOnResume = false;
		// The driver is initialised with the app's external files directory path before any intent
		// handling.
		String homePath = getExternalFilesDir(null).getPath();
		mEscprLib.init_driver(this, homePath);

		// Google Analytics 5
		mGaTrackerData = GaTrackerData.getInstance(this);

		EpImgHEIF.initConvertDirectory(this);

		try {
			// Any exception from here to the end of setup is logged and the activity finishes.
			EpFileCP.initTempFolder2();
			whellDialog = new WholeSurfaceProgressDialog(EpsonPrintSharedActivity.this, false);
			whellDialog.setCancelable(false);

			Intent  intent = this.getIntent();
			receiveAction = intent.getAction();

			// A launch without an action has nothing to route, so the activity closes immediately.
			if (receiveAction == null) {
				finish();
				return;
			}

			// Maps the four accepted actions to 0–3 and everything else to -1; only -1 finishes
			// without the license check.
			int intentAction = 0;
			switch (receiveAction) {
			case INTENT_ACTION_SEND:
				intentAction = 1;
				break;
			case INTENT_ACTION_MULTIPLE:
				intentAction = 2;
				break;
			case INTENT_ACTION_VIEW:
				intentAction = 3;
				break;
			case INTENT_ACTION:
				intentAction = 0;
				break;
			default:
				intentAction = -1;
				break;
			}

			if (intentAction != 0 && intentAction != 1
					&& intentAction != 2 && intentAction != 3) {
				finish();
			} else {
				// Routing continues only in onActivityResult under REQUEST_CODE_LICENSE_CHECK,
				// after the license screen returns RESULT_OK.
				startLicenseCheckActivity();
				mIsLicenseChecked = true;
			}

		} catch (Exception e) {
			EpLog.e(e.getMessage());
			finish();
		}
	}


	/**
	 * Send Intent to License Top Activity
	 */
	private void startLicenseCheckActivity() {
		MyLicenseInfo printLicenseInfo = MyLicenseInfo.getInstance();

		// The tag "creative" is passed with the license and survey info objects to build the
		// license screen's intent.
		Intent startLicenseIntent = LicenseTopActivity.getStartIntent(
				this, printLicenseInfo, new MyUserSurveyInfo(), "creative");

		startActivityForResult(startLicenseIntent, REQUEST_CODE_LICENSE_CHECK);
	}

	/**
	 * Requires a printer name saved in "PrintSetting" and the app-wide shared flag to be false;
	 * otherwise it shows a dialog that finishes on OK. The intent's scheme then chooses between
	 * the setup-navigation dashboard, collage, design paper and shared-image parsing paths.
	 */
	private void implicitIntentShared(Intent intent) throws Exception {
		Intent  intentInfo = intent;

		SharedPreferences sharedPreferences = getSharedPreferences("PrintSetting", MODE_PRIVATE);
		if (sharedPreferences != null) {
			printerName    = sharedPreferences.getString("PRINTER_NAME", null);
		}

		boolean isShared = EpApp.isShared();

		if (sharedPreferences == null || printerName == null || isShared == true) {
			int messageID = R.string.printer_not_set_error;

			// The shared flag is set by startFunctionDesignPaper, so a later shared intent gets
			// the cannot_shared_intent message instead of printer_not_set_error.
			if (isShared == true) {
				messageID = R.string.cannot_shared_intent;
			}

			// Kept in the field so onActivityResult sees it as non-null and leaves the activity
			// open for the user to press OK.
			alertDialog = new AlertDialog.Builder(EpsonPrintSharedActivity.this, R.style.Theme_CreativeThemeDialog);
			alertDialog.setTitle(R.string.app_name);
			alertDialog.setMessage(messageID);
			alertDialog.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			if (alertDialog != null) {
				alertDialog.show();
			}
		} else {
			String intentScheme = intentInfo.getScheme();
			if (intentScheme != null) {
				switch (intentScheme) {
				case INTENT_SCHEME_SN:
					// Google Analytics 5
					GaSendLaunchDataSetupNavi(GaTrackerData.getGaLaunchDataShare_SetupNavi(),
							intentInfo.getStringExtra("source_app"));

					startFunction = REQUEST_IPRINT;
					startFunction();
					break;

				case INTENT_SCHEME_SN_CREATIVE_PLUS:
					// The scheme string and the whole intent are passed on for the collage screen
					// to read.
					startFunctionCollageFromEpsonSN(intentScheme, intentInfo);
					// Google Analytics 5
					GaSendLaunchDataSetupNavi(GaTrackerData.getGaLaunchDataShare_CreatePlus(),
							intentInfo.getStringExtra("source_app"));
					break;

				case INTENT_SCHEME_SN_DESIGN:
					// Google Analytics 5
					GaSendLaunchDataSetupNavi(GaTrackerData.getGaLaunchDataShare_SetupNavi_DesignPaper()
							, intentInfo.getStringExtra("source_app"));

					startFunctionDesignPaper(intentInfo);
					break;

				// A source_app extra sends an unrecognised scheme to the dashboard. Without it,
				// the shared images are parsed: if none are stored the dashboard opens, otherwise
				// the collage share mode starts.
				default:
					 // from Share Menu
					String ifrom = intentInfo.getStringExtra("source_app");
					if(ifrom != null){
						// Google Analytics 5
						GaSendLaunchDataSetupNavi(GaTrackerData.getGaLaunchDataShare_SetupNavi(), ifrom);

						startFunction = REQUEST_IPRINT;
						startFunction();
						break;
					}else {
						// Google Analytics 5
						GaSendLaunchData(GaTrackerData.getGaLaunchDataShare_AppShare());
					}
					EpApp.clearImagePath();
					parseShareImagePath(intentInfo);
					if ((EpApp.getImagePath() == null)) {
						startFunction = REQUEST_IPRINT;
						startFunction();
					} else {
						startFunctionCollage();
					}
					break;
				}

			} else {
				// Without a scheme, an eT-dx file opens the collage from its EXTRA_STREAM URI.
				// Otherwise images are parsed and the collage starts only if any were stored.
				if(EPCommonUtil.isEtDxFile(EpsonPrintSharedActivity.this, intent)) {
					// from eT-dx file sharing
					Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
					// Google Analytics 5
					GaSendLaunchDataSetupNavi(GaTrackerData.getGaLaunchDataShare_CreatePlus(),
							"createplus_file_sharing");
					startFunctionCollageFromShareEtdx(uri);
				}else {
					// Google Analytics 5
					GaSendLaunchData(
						isLaunchPhotoLibraly(intentInfo)
								? GaTrackerData.getGaLaunchDataShare_PhotoLibraly()
								: GaTrackerData.getGaLaunchDataShare_AppShare()
								);

					EpApp.clearImagePath();
					parseShareImagePath(intentInfo);
					if((EpApp.getImagePath() != null)) {
						startFunctionCollage();
					}
				}
			}
		}
	}

	/**
	 * Reads source_app, defaulting to "iPrint", only to choose the analytics event. "Function"
	 * must be a number: a missing value throws, and a non-numeric one fails in parseInt. The
	 * caller catches both.
	 */
	private void sharedFunction(Intent intent) throws Exception {
		Intent  intentInfo = intent;
		int callFunctionCode;
		String ifrom = intentInfo.getStringExtra("source_app");
		if(ifrom == null){
			ifrom ="iPrint";
		}
		if(ifrom.equals("SmartPanel")){
			// Google Analytics 5
			GaSendLaunchData(GaTrackerData.getGaLaunchDataShare_SmartPanel());
		} else {
			// Google Analytics 5
			GaSendLaunchData(GaTrackerData.getGaLaunchDataShare_iPrint());
		}

		String intentFunction = intentInfo.getStringExtra("Function");
		if( intentFunction == null ){
			intentFunction = String.valueOf(-1);
		}
		callFunctionCode = Integer.parseInt(intentFunction);

		startFunction = callFunctionCode;

		if (startFunction == -1) {
			throw new Exception();
		}
		// Example: "Function" of "1" keeps 1, while "0" or "5" become REQUEST_IPRINT.
		if( startFunction != 1 ) {
			startFunction = REQUEST_IPRINT;
		}
		printerName        = intentInfo.getStringExtra("PRINTER_NAME");
		printerId        = intentInfo.getStringExtra("PRINTER_ID");
		printerIp          = intentInfo.getStringExtra("PRINTER_IP");
		printerSerial      = intentInfo.getStringExtra("PRINTER_SERIAL");
		printerCommonDeviceName = intentInfo.getStringExtra("PRINTER_COMMON_DEVICE_NAME");
		printerSSID        = intentInfo.getStringExtra("PRINTER_SSID");

		// A non-"#P" SSID marks details for saving and asks for location permission (15). A "#P"
		// SSID goes through setRequestPermission. No SSID clears the saved connect info and starts
		// INIT_ACTIVITY directly.
		if( printerSSID != null ) {
			if (printerSSID.startsWith(P2P_PREFIX) != true) {
				isReceivedSSID    = true;
				mHandler.sendEmptyMessage(CHECK_LOCATION_PERMISSION);
			} else {
				setRequestPermission();
			}
		} else {
			WiFiDirectManager.resetConnectInfo(this, "printer");
			mHandler.sendEmptyMessage(INIT_ACTIVITY);
		}
	}

	/**
	 * On API 33+ both Wi-Fi info access and nearby-device permission are needed before the SSID is
	 * stored; otherwise 15 or 31 is requested. API 28 and below skip the check. Results return to
	 * onActivityResult.
	 */
	private void setRequestPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// If Wi-Fi info cannot be accessed here, location permission is requested (request 15).
			if (ActivityRequestLocationPermission.canAccessWiFiInfo(this, 16)) {
				if (NearbyPermissionManagerActivity.canProcessP2P(this)) {
					WiFiDirectManager.setConnectInfo(this, printerSSID, "printer", printerName);
					mHandler.sendEmptyMessage(INIT_ACTIVITY);
				} else {
					NearbyPermissionManagerActivity.requestPermissionForce(this, NearbyPermissionManagerActivity.PermissionRequest.NEARBY_WIFI_DEVICES, 31);
				}
			} else {
				ActivityRequestLocationPermission.requestLocationPermissionForce(this, 15);
			}
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || ActivityRequestLocationPermission.canAccessWiFiInfo(this, 16)) {
			WiFiDirectManager.setConnectInfo(this, printerSSID, "printer", printerName);
			mHandler.sendEmptyMessage(INIT_ACTIVITY);
		} else {
			ActivityRequestLocationPermission.requestLocationPermissionForce(this, 15);
		}
	}

	private void parseShareImagePath(Intent intent) {
		ArrayList<String> imagePath = new ArrayList<String>();
		ClipData clipData = intent.getClipData();
		ArrayList<Uri> uriList = new ArrayList<Uri>();

		if (clipData != null) {
			for (int i=0; i<clipData.getItemCount(); i++) {
				uriList.add(clipData.getItemAt(i).getUri());
			}

		} else {
			Uri contentUri;
			contentUri = intent.getData();

			if (contentUri != null) {
				uriList.add(contentUri);
			}
		}

		String[] filePathColumn = { "_data" };
		Cursor cursor;
		StringBuilder path = new StringBuilder();
		ContentResolver contentResolver = EpApp.getAppContext().getContentResolver();
		int countPhoto =0;
		for (Uri contentUri : uriList) {
			path.setLength(0);
			if (contentUri.toString().startsWith("file://")) {
				cursor = contentResolver.query(contentUri, filePathColumn, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					path.append(cursor.getString(0));
					cursor.close();
				} else {
					if (contentUri.getScheme().equalsIgnoreCase("file")) {
						path.append(contentUri.getPath());
					} else if ( contentUri.getPath().indexOf("/file/") == 0 ) {
						StringBuilder sb = new StringBuilder(contentUri.getPath());
						// Example: path "/file/sdcard/a.jpg" has "/file/" at 0, so
						// substring(0+6-1) yields "/sdcard/a.jpg" with its leading slash kept.
						path.append(sb.substring(sb.indexOf("/file/")+"/file/".length()-1));
					}
				}
			} else if (contentUri.toString().startsWith("content://")) {
				// copy the content into a local cache file
				countPhoto++;
				getDownloadFile(contentUri, path, countPhoto);
			}
			if (new File(path.toString()).exists()) {
				imagePath.add(path.toString());
				EpLog.i("contentUri="+ contentUri);
				EpLog.i("path=" + path);
			}
		}

		/* Target file : JPEG or HEIF file only */
		for (int i = imagePath.size() - 1; i >= 0; i--) {
			if (isJpeg(imagePath.get(i)) == false) {
				imagePath.remove(i);
			}
		}

		/* Limit passed file num. */
		for (int i = imagePath.size() - 1; i >= 0 ; i--) {
			// Keeps indices 0–11; for example, 15 paths lose indices 14, 13 and 12 and keep the
			// first 12 in share order.
			if (i < 12) {
				break;
			}

			imagePath.remove(i);
		}

		// An empty result stores nothing and shows a dialog that finishes the activity on OK.
		if (imagePath.size() > 0) {
			EpApp.setImagePath(imagePath);
		} else {
			alertDialog_FileSizeNotSupport();
		}
	}

	/**
	 * Decoding bounds only reads the header, so outMimeType is set without allocating pixels.
	 * Unreadable files leave it null and return false.
	 */
	private boolean isJpeg(String path) {
		boolean ret = false;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outMimeType != null) {
				if (options.outMimeType.equals("image/jpeg") || options.outMimeType.equals("image/heif")) {
					ret = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


	private void alertDialog_FileSizeNotSupport() {
		alertDialog = new AlertDialog.Builder(EpsonPrintSharedActivity.this, R.style.Theme_CreativeThemeDialog);
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(R.string.file_size_notsupport);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		if (alertDialog != null) {
			alertDialog.show();
		}
	}

	/**
	 * Copies the content URI into "cache-<count>.jpg" in the external cache directory. path is
	 * filled only when at least one byte was copied and stays empty after any exception.
	 */
	private void getDownloadFile(Uri fileUri, StringBuilder path, int count) {
		path.setLength(0);

		try {
			File outputDir = mContext.getExternalCacheDir();
			File outputfile = new File(outputDir, "cache-" + count + ".jpg");

			ContentResolver contentResolver = mContext.getContentResolver();
			InputStream inputStream = contentResolver.openInputStream(fileUri);
			OutputStream outputStream = new FileOutputStream(outputfile);

			int compByteCnt = 0;
			compByteCnt = copyStream(inputStream, outputStream);

			outputStream.close();
			inputStream.close();

			EpLog.d("OutputStream " + compByteCnt + "::" + outputfile.getAbsolutePath());
			if(compByteCnt > 0) {
				path.append(outputfile.getAbsoluteFile());

			}
		} catch (Exception e) {
			EpLog.e(e.getMessage());
		}
	}

	/**
	 * Copies in 8 KiB chunks until read returns -1 and returns the total byte count as an int.
	 */
	private static int copyStream(InputStream input, OutputStream output)
			throws IOException {

		final int BUFFER_SIZE = 1024 * 8;
		byte[] buf = new byte[BUFFER_SIZE];
		int compByteCnt = 0;

		int byteCnt = 0;
		byteCnt = input.read(buf);

		while ( byteCnt != -1 ) {
			output.write(buf, 0, byteCnt);
			compByteCnt += byteCnt;

			byteCnt = input.read(buf);
		}

		return compByteCnt;
	}

	private void startFunctionDesignPaper(final Intent intent) {
		EpLog.i("startFunctionDesignPaper");

		// Design paper mode reads design_id, angle (default 0) and media type and size (default -2
		// each) and passes them to the collage launcher.
		intent.getStringExtra("source_app");
		String designId = intent.getStringExtra("design_id");
		int mRotate = intent.getIntExtra("angle", 0);
		int mediaType = intent.getIntExtra("media_type", -2);
		int mediaSize = intent.getIntExtra("media_size", -2);

		boolean isShared = true;
		// Marks the app as shared; implicitIntentShared checks this flag and refuses later shared
		// intents while it is set.
		EpApp.setShared(isShared);

		CollagePrint.launchDesignPaperModeFromSetupNavi(this , REQUEST_IPRINT
				, designId , mRotate, mediaSize, mediaType);

	}

	private void startFunctionCollage() {
		EpLog.i("startFunctionCollage");

		// All collage launchers use REQUEST_IPRINT, so their result reaches onBackPressed in
		// onActivityResult.
		CollagePrint.launchShareMode(this, REQUEST_IPRINT);
	}

	private void startFunctionCollageFromEpsonSN(final String param, final Intent intent) {
		EpLog.i("startFunctionCollage From Epson SN");

		CollagePrint.launchShareModeFromEpsonSN(this, param, intent, REQUEST_IPRINT);
	}

	private void startFunctionCollageFromShareEtdx(final Uri uri) {
		EpLog.i("startFunctionCollage from share etdx file");

		CollagePrint.launchShareModeFromEtdxFile(this, uri, REQUEST_IPRINT);
	}

	/**
	 * Disconnects any Wi-Fi Direct printer link and dismisses the progress dialog, then launches
	 * HomeDashboardActivity with the license flag and startFunction, and finishes. Once it has
	 * launched, later calls return at once.
	 */
	private void startFunction() {
		EpLog.i(Tag, "startFunction");
		if( mDoneStartActivity ) {
			return;
		}

		isNotNeedOnResume = true;
		WiFiDirectManager.disconnect(this, "printer", printerIp);

		cancelExecutingDialog();

		// A non-root task started via home with intent flags set finishes without launching
		// another dashboard.
		if (isTaskRoot() != true
				&& EpApp.isViaHome() == true
				&& getIntent().getFlags() > 0){
			finish();
			return ;
		}

		// A pending Wi-Fi enable or reconnect screen with fewer than two resumes closes the
		// activity instead of opening the dashboard.
		if( mWifiDirectEnabling && mOnResumeCount < 2 ){
			finish();
			return;
		}

		EpLog.e(Tag, "main.HomeDashboardActivity " + startFunction);
		Intent newActivity = new Intent(this, HomeDashboardActivity.class);
		newActivity.putExtra("license_display", mIsLicenseChecked);
		newActivity.putExtra("Function", startFunction);

		// Flags of 0 start the dashboard in a new task, resetting it if needed.
		if (getIntent().getFlags() == 0) {
			newActivity.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			newActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}


		startActivityForResult(newActivity, REQUEST_IPRINT);
		isNotNeedOnResume = true;
		mDoneStartActivity = true;
		finish();
		EpLog.d(Tag, "StartActivity(): startFanction = " + startFunction);
	}

	/**
	 * Handles the license result, the collage or dashboard result, and requests 15 and 31
	 * (permissions), 19 (enable Wi-Fi) and 18 (reconnect) started through the Wi-Fi and permission
	 * helpers.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		EpLog.e(Tag, "onActivityResult(): resultCode = " + resultCode);

		switch (requestCode) {
			case REQUEST_IPRINT:
				onBackPressed();
				break;

			case REQUEST_OWN:
				finish();
				break;

			case REQUEST_CODE_LICENSE_CHECK:
				// Leaving the license screen without RESULT_OK closes the activity before any
				// routing.
				if(resultCode != Activity.RESULT_OK){
					finish();
					break;
				}
				Intent intent = getIntent();
				try {

					if (EpApp.isViaHome() != true) {
						NotificationUtils.clearNotifications(this.getApplicationContext());
					}

					// Binding starts first so mEpsonService is ready by the time the INIT_ACTIVITY
					// polling checks it. The other actions finish here unless a dialog is waiting.
					if(receiveAction.equals(INTENT_ACTION)){
						if( mEpsonService == null ){
							EpsonPrintSharedActivity.this.bindService(new Intent(EpsonPrintSharedActivity.this,
											EpsonService.class), mEpsonConnection,
									Context.BIND_AUTO_CREATE );
							EpsonPrintSharedActivity.mEnableEpsonService = true;
							EpLog.d(Tag, "bind()");
						}


						sharedFunction(intent);
					} else {
						implicitIntentShared(intent);
						if(alertDialog == null){
							finish();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// location permission / nearby Wi-Fi devices permission
			case 15:
			case 31:
				// On grant the SSID is stored and the probe chain starts; on refusal the dashboard
				// opens without the printer step.
				if (resultCode == Activity.RESULT_OK) {
					WiFiDirectManager.setConnectInfo(this, printerSSID, "printer", printerName);
					mHandler.sendEmptyMessage(INIT_ACTIVITY);
				} else {
					startFunction();
				}
				break;
			// enable Wi-Fi
			case 19:
				// Even when the prompt was cancelled, Wi-Fi that is now on still continues with
				// INIT_ACTIVITY; Wi-Fi that is still off clears connect info and opens the
				// dashboard.
				if(resultCode==Activity.RESULT_CANCELED) {
					if (WiFiDirectManager.isWifiEnabled(mContext)) {
						if (printerSSID == null) {
							WiFiDirectManager.resetConnectInfo(this, "printer");
						} else {
							WiFiDirectManager.setConnectInfo(this, printerSSID, "printer", printerName);
						}
						mHandler.sendEmptyMessage(INIT_ACTIVITY);
					} else {
						WiFiDirectManager.resetConnectInfo(this, "printer");
						startFunction();
					}
				} else {
					if (printerSSID == null) {
						WiFiDirectManager.resetConnectInfo(this, "printer");
					} else {
						WiFiDirectManager.setConnectInfo(this, printerSSID, "printer", printerName);
					}
					mHandler.sendEmptyMessage(INIT_ACTIVITY);
				}

				break;
			// reconnect to the printer
			case 18:
				// A successful reconnect saves the printer and clears isReceivedSSID so
				// PROBE_PRINTER does not save again. The following onResume resends INIT_ACTIVITY
				// because isTryConnectSimpleAp is set.
				if( resultCode != Activity.RESULT_CANCELED ) {
					writePreference();
					isReceivedSSID = false;
				} else {
					WiFiDirectManager.resetConnectInfo(this, "printer");
					startFunction();
				}
				break;
			default:
		}
	}


	/*
	 *
	 *  of Message Handler
	 *
	 */

	private final int INFORM_DIALOG       = 5;
	/**
	 * Message codes for mHandler; each case below may queue the next step.
	 */
	private final int PROBE_PRINTER       = 6;
	private final int GET_SUPPORTED_MEDIA = 7;
	private final int PROBE_PRINTER_INIT  = 8;
	private final int INIT_ACTIVITY       = 9;
	private final int DISABLE_SIMPLE_AP   = 10;
	private final int CHECK_LOCATION_PERMISSION = 11;

	/**
	 * Runs on the main looper so service callbacks, results and resumes are serialised into one
	 * step chain.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case PROBE_PRINTER:
				// Polls every 100 ms until bound. A non-zero searchPrinters result shows error
				// -11006; otherwise the flow waits for onNotifyError or onNotifyContinueable.
				if( mEpsonService != null ) {
					try {
						showExecutingDialog();
						if(mEpsonService.searchPrinters(printerId) != 0) {
							curError = -11006;
							EpLog.i(Tag,"PROBE_PRINTER ERROR");
							mHandler.sendEmptyMessage(INFORM_DIALOG);
						}
						// writePreference is done regardless of the searchPrinters result
						if( isReceivedSSID ) {
							// Cleared before saving so the printer details are written at most
							// once per received SSID.
							isReceivedSSID = false;
							writePreference();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					mHandler.sendEmptyMessageDelayed(PROBE_PRINTER, 100);
				}
				break;
			case GET_SUPPORTED_MEDIA:
				// Polls every 100 ms until bound. A non-zero getSupportedMedia shows -11006;
				// success unbinds first and then opens the dashboard.
				if (mEpsonService != null) {
					try {
						EpLog.i(Tag, "getSupportedMedia()");
						if(mEpsonService.getSupportedMedia() != 0) {
							curError = -11006;
							mHandler.sendEmptyMessage(INFORM_DIALOG);
							break;
						}
						unBindService();
						startFunction();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					mHandler.sendEmptyMessageDelayed(GET_SUPPORTED_MEDIA, 100);
				}
				break;
			case INFORM_DIALOG:
				// The progress dialog is hidden before the error dialog so the two never overlap.
				cancelExecutingDialog();
				if (isDialogOpen == false) {
					isDialogOpen = true;
					alertDialog_Error();
				}
				break;
			// Decides between reconnect (18), enable Wi-Fi (19), probe and dashboard. The
			// reconnect and enable screens are each tried at most once, guarded by
			// isTryConnectSimpleAp and bCheckWiFiStatus.
			case PROBE_PRINTER_INIT:
				mWifiDirectEnabling = false;
				mEnableWifiTimeOut = 0;

				// Without a received SSID the printer details are saved here, but only when Wi-Fi
				// is on.
				if(!isReceivedSSID) {
					if(WiFiDirectManager.isWifiEnabled( mContext )) {
						writePreference();
					}
				}

				if(WiFiDirectManager.isNeedConnect(EpsonPrintSharedActivity.this, "printer")) {
					if(WiFiDirectManager.isWifiEnabled(mContext)) {
						if (!isTryConnectSimpleAp) {
							isTryConnectSimpleAp = true;
							mWifiDirectEnabling = true;
							WiFiDirectManager.reconnect(EpsonPrintSharedActivity.this, "printer", 18);
						} else {
							startFunction();
						}
					} else {
						if (!bCheckWiFiStatus) {
							bCheckWiFiStatus = true;
							mWifiDirectEnabling = true;
							WiFiDirectManager.enableWiFi(EpsonPrintSharedActivity.this, 19);
						} else {
							startFunction();
						}
					}
				} else {
					if(WiFiDirectManager.isWifiEnabled(mContext)) {
						mHandler.sendEmptyMessage(PROBE_PRINTER);
					} else {
						if (!bCheckWiFiStatus) {
							bCheckWiFiStatus = true;
							mWifiDirectEnabling = true;
							WiFiDirectManager.enableWiFi(EpsonPrintSharedActivity.this, 19);
						} else {
							startFunction();
						}
					}
				}
				break;
			case INIT_ACTIVITY:
				// wait until the print service is bound
				if (mEpsonService == null) {
					mHandler.sendEmptyMessageDelayed(INIT_ACTIVITY, 300);
					break;
				}
				try {
					// isPrinting only affects logging; the chain continues to PROBE_PRINTER_INIT
					// either way.
					if (mEpsonService != null && mEpsonService.isPrinting()) {
						EpLog.i(Tag, "INIT_ACTIVITY 1");
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(PROBE_PRINTER_INIT);
				break;
			case DISABLE_SIMPLE_AP:
				WiFiDirectManager.disconnect(mContext, "printer", printerIp);
				break;
				case CHECK_LOCATION_PERMISSION:
					// Requests location permission with code 15, whose result is handled in
					// onActivityResult.
					ActivityRequestLocationPermission.requestLocationPermissionForce(EpsonPrintSharedActivity.this, 15);
					break;
					default:
			}
			// Returning false lets Handler.handleMessage run as well, which is a no-op for this
			// plain Handler.
			return false;
		}
	});


	/*
	 *
	 *  of Progress Bar
	 *
	 */
	public void showExecutingDialog() {
		if (whellDialog != null) {
			whellDialog.show();
		}
	}

	public void cancelExecutingDialog() {
		// Only a showing dialog is dismissed and released; one never shown stays available for
		// showExecutingDialog.
		if (whellDialog != null && whellDialog.isShowing()) {
			EpLog.i(Tag, "cancelExecutingDialog");
			whellDialog.dismiss();
			whellDialog = null;
		}
	}


	/*
	 *
	 *  of Private Method
	 *
	 */

	private void writePreference() {
		// The custom action started via home saves nothing; the custom action otherwise writes
		// "ShareSetting", and all other actions write "PrintSetting".
		String prefName = "PrintSetting";

		if (receiveAction.equalsIgnoreCase(INTENT_ACTION)== true
				&& EpApp.isViaHome() == true) {
			return ;
		} else if (receiveAction.equalsIgnoreCase(INTENT_ACTION)) {
			prefName = "ShareSetting";
		}

		// Name, id and IP must all be present; serial and common device name are written even when
		// null. apply() saves asynchronously.
		if (printerName != null
				&& printerId != null
					&& printerIp != null) {
			SharedPreferences sharedPreferences = getSharedPreferences(prefName, MODE_PRIVATE);

			if (sharedPreferences != null) {
				SharedPreferences.Editor editor = sharedPreferences.edit();

				if (editor != null) {
					editor.putString("PRINTER_NAME", printerName);
					editor.putString("PRINTER_ID", printerId);
					editor.putString("PRINTER_IP", printerIp);
					editor.putString("PRINTER_SERIAL", printerSerial);
					editor.putString("PRINTER_COMMON_DEVICE_NAME", printerCommonDeviceName);
					editor.apply();
				}
			}
		}
	}

	/**
	 * Counts resumes for startFunction's Wi-Fi check and shows any pending message dialog again.
	 * Otherwise, unless suppressed, it restarts INIT_ACTIVITY for non-custom actions or after a
	 * reconnect attempt.
	 */
	protected void onResume() {
		super.onResume();
		mOnResumeCount++;
		EpLog.v(Tag, "mOnResumeCount = " + mOnResumeCount);
		EpLog.v(Tag, "bCheckWiFiStatus = " + bCheckWiFiStatus);
		if (alertDialog != null) {
			alertDialog.show();
		} else if (isNotNeedOnResume == false) {
			if(receiveAction.equals(INTENT_ACTION) != true ||
					isTryConnectSimpleAp == true )
			{
				mHandler.sendEmptyMessage(INIT_ACTIVITY);
			}
			EpLog.e(Tag,"isNotNeedOnResume = "+isNotNeedOnResume);
		}
		// Re-arms the one-time continueable trigger for the next round of service callbacks.
		onNotifyContinueableCount = 0;

	}

	@Override
	public void onDestroy() {
		// Unbinding here releases the service if the activity ends before GET_SUPPORTED_MEDIA has
		// done so.
		unBindService();
		super.onDestroy();
	}

	private void unBindService(){
		// The null check makes repeated calls harmless. IllegalArgumentException from
		// unbindService is caught along with remote failures.
		if( mEpsonService != null ){
			try {
				mEpsonService.cancelSearchPrinter();
				mEpsonService.unregisterCallback(mCallback);
				EpsonPrintSharedActivity.this.unbindService(mEpsonConnection);
				mEpsonService = null;
				EpsonPrintSharedActivity.mEnableEpsonService = false;
				EpLog.d(Tag, "onUnbind()");
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	// Google Analytics 5
	private void GaSendLaunchDataSetupNavi(GaTrackerData.GaLaunchData launchData , String strLaunchParam) {
		// A null value sends nothing. For example, "Epson.sn_abc" sends "abc",
		// "createplus_file_sharing" is sent unchanged, and any other value is not logged.
		EpLog.d("GAv5" , "GaSendLaunchDataSetupNavi: " + strLaunchParam);
		if (strLaunchParam == null) {
			return;
		}
		if (strLaunchParam.indexOf(LAUNCH_ID_EPSON_SN) == 0) {
			launchData.setmauncParam(strLaunchParam.substring(LAUNCH_ID_EPSON_SN.length()));
			GaSendLaunchData(launchData);
		}
		if (strLaunchParam.equals("createplus_file_sharing")) {
			launchData.setmauncParam(strLaunchParam);
			GaSendLaunchData(launchData);
		}
	}

	private void GaSendLaunchData(GaTrackerData.GaLaunchData launchData) {
		// Analytics is skipped when the tracker was not created.
		if (mGaTrackerData != null) {
			mGaTrackerData.sendLaunchDataShare(this , launchData);
		}
	}


	private boolean isLaunchPhotoLibraly(Intent intent) {
		// True when any ClipData item URI has a path containing the photo library id; intents
		// without ClipData return false.
		ClipData clipData = intent.getClipData();

		if(clipData != null) {
			int count = clipData.getItemCount();
			for(int i = 0 ; i < count ; i++) {
				ClipData.Item item = clipData.getItemAt(i);
				item.getText();
				Uri uri = item.getUri();
				if (uri != null) {
					String data = uri.getPath();
					if (data != null) {
						if (data.indexOf(LAUNCH_ID_EPSONPHOTOLIBRARY) > -1) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	private void alertDialog_Error() {
		// The table result is used as message id at index 0 and title id at index 1; unknown codes
		// fall back to the NOT_IMPLEMENT strings.
		Integer[] stringList = MediaInfo.ErrorTable.getStringId(curError);
		if(stringList==null)
			stringList = new Integer[] {R.string.NOT_IMPLEMENT , R.string.NOT_IMPLEMENT_TITLE , 1};

		// This local builder shadows the field, so onResume does not show it again and
		// onActivityResult does not treat it as pending.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.Theme_CreativeThemeDialog);
		alertDialog.setCancelable(false);
		alertDialog.setTitle(getString(stringList[1]));
		alertDialog.setMessage(getString(stringList[0]));
		alertDialog.setNegativeButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog cannot be cancelled, so OK is the only way to clear isDialogOpen and
				// continue to the dashboard.
				isDialogOpen = false ;
				startFunction();
			}
		});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}
}

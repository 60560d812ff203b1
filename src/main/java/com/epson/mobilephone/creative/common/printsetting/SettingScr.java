/*
 * Shows and edits print settings for the selected printer. onCreate reads the sheet count, loads
 * saved values from the PrintSetting preferences, backs up the supported-media files and posts
 * INIT to mHandler. INIT either opens the printer search screen or loads the printer's supported
 * options. Each load* method asks EscprLib for the allowed values of one setting, using the
 * current sizeIndex and typeIndex, and falls back to a default when the current value is not in
 * the list; updateSettingItem then redraws the rows. Tapping a row opens a detail screen, and its
 * result changes one value and reloads every option list. The Done item saves everything and drops
 * the backups, while Back restores the media files from them.
 */
package com.epson.mobilephone.creative.common.printsetting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.epson.mobilephone.common.escpr.EscprLib;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.common.wifidirect.WiFiDirectManager;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.backend.BackendMenuDataExecution;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.widgets.LongTapRepeatAdapter;
import com.epson.mobilephone.creative.variety.coloringbookprint.common.ColoringBookUtils;
import com.epson.sd.common.util.EpFile;
import com.epson.sd.common.util.EpLog;
import com.epson.sd.common.util.EpPref;
import com.epson.sd.common.util.Gp;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

/*-----------------------------------------------------------------------------*/
/* SettingScr																   */
/* Class to print setting settings                                             */
/*-----------------------------------------------------------------------------*/
public class SettingScr extends ActivityIACommon implements View.OnClickListener {
	/** tag of SettingScr */
	public static final String TAG = "SettingScr";

	/**
	 * Corner ids passed to setEnablelayout to choose the disabled border drawable for a row; any
	 * value other than TOP, MIDDLE or BOTTOM gets the top-bottom drawable.
	 */
	public static final int LAYOUT_CORNER_TOP = 1;
	public static final int LAYOUT_CORNER_MIDDLE = 2;
	public static final int LAYOUT_CORNER_BOTTOM = 3;
	public static final int LAYOUT_CORNER_TOP_BOTTOM = 4;
	/**
	 * Default for the per-size lookup in loadConfig: a paper size with no stored type returns
	 * this, and that key is skipped rather than put into mPaperSizeType.
	 */
	public static final int EMPTY_PRE_VALUE = (-1);
	/**
	 * Sheet count passed by the caller as the SHEETS extra. A value of 1 or less hides the
	 * copies/page-range block in initLayout, and loadConfig caps the shown end page at this count.
	 */
	protected int sheets = 1;

	/*---------------------------------------------------------------------*/
	/* Defines															   */
	/*---------------------------------------------------------------------*/
	protected final int COPIES_MIN = 1;
	/**
	 * The copies handlers clamp copiesValue to COPIES_MIN..COPIES_MAX and disable the button at
	 * the reached end, so the count never leaves 1..30 through the buttons.
	 */
	protected final int COPIES_MAX = 30;

	/*---------------------------------------------------------------------*/
	/* Variables														   */
	/*---------------------------------------------------------------------*/
	protected boolean disablePrintArea = false;

	/** information of printer */
	protected CommonDataKinds.MyPrinter printer = null;
	/**
	 * Identity of the selected printer: read from PrintSetting in loadConfig, replaced from the
	 * search screen's result, and written back by saveChanged.
	 */
	protected String printerName;
	protected String printerId;
	protected String printerSerial;
	protected String printerCommonDeviceName;
	protected String printerIp;
	/** EscprLib (singleton) */
	protected final EscprLib mEscprLib = EscprLib.getInstance();

	/**
	 * Files under CommonDefine.SUPPORT_MEDIA_FOLDER. onCreate copies each main file to its backup,
	 * onBackPressed copies the backup back and deletes it, and onSaveButtonClick only deletes the
	 * backups, so the main files keep what was written while this screen was open only when the
	 * user saves.
	 */
	protected String SUPPORT_MEDIA_FILE = CommonDefine.SUPPORT_MEDIA_FOLDER + "/supported_media.dat";
	protected String SUPPORT_MEDIA_FILE_BACKUP = CommonDefine.SUPPORT_MEDIA_FOLDER + "/supported_media_backup.dat";
	protected String SUPPORT_PRINT_AREA_INFO_FILE = CommonDefine.SUPPORT_MEDIA_FOLDER + "/supported_print_area_info.dat";
	protected String SUPPORT_PRINT_AREA_INFO_FILE_BACKUP = CommonDefine.SUPPORT_MEDIA_FOLDER + "/supported_print_area_info_backup.dat";

	/**
	 * Duplex value used as the sole option when the library reports this value for the current
	 * size and type, or when paperSource is 16; it is also the first entry of the full list.
	 */
	protected final int EPS_DUPLEX_NONE = 0;

	/**
	 * Current setting ids. MediaInfo tables turn each id into a string resource for display, and
	 * each is checked against the matching *_info array whenever supported media is reloaded.
	 */
	protected int paperSize;
	protected int paperType;
	protected int layout;
	protected int quality;
	protected int paperSource;
	/**
	 * Stored under the preference key APF.
	 */
	protected int photoeEhance;
	protected int color;
	protected int duplex;
	protected int feedDirection;
	protected int printdate;
	/**
	 * Stored under the preference key Concentration.
	 */
	protected int density;
	protected int copiesValue;
	protected int brightnessValue;
	protected int contrastValue;
	protected int saturationValue;
	/**
	 * Starts at 1 and is replaced by mEscprLib.get_lang() after each supported-media load;
	 * initLayout hides the color-adjust block for any value other than 1 and shows feed direction
	 * only for 2 or 3.
	 */
	protected int lang = 1;
	/**
	 * Written out by saveChanged under BUNDLE_KEY_IS_PRINT_RANGE_ALL.
	 */
	protected boolean isPrintPageAll;

	/**
	 * Wi-Fi Direct connection info for the printer: read in loadConfig, replaced by PRINTER_SSID
	 * from the search result, sent to the search screen, and stored against printerName by
	 * saveChanged.
	 */
	private String connectionInfo = null;
	/**
	 * True only between onResume and onPause. The backend-menu callback checks it and, when the
	 * screen is not active, sets isPendingStartActivity so onResume opens the search screen
	 * instead.
	 */
	private boolean isActivityActive = false;
	private boolean isPendingStartActivity = false;
	/** infomation of detail */
	protected TextView printerNameInfo;
	protected TextView paperSizeInfo;
	protected TextView paperTypeInfo;
	protected TextView layoutInfo;
	protected TextView qualityInfo;
	protected TextView paperSourceInfo;
	protected TextView photoeEhanceInfo;
	protected TextView colorInfo;
	protected TextView duplexInfo;
	protected TextView printDateInfo;
	protected TextView densityInfo;
	protected TextView feedDirectionInfo;
	/** infomation of printsetting */
	protected TextView copies;
	protected TextView brightness;
	protected TextView contrast;
	protected TextView saturation;
	/** TextView printRange */
	protected TextView printRangeInfo;

	protected Button copiesMinus;
	protected Button copiesPlus;
	protected Button brightnessMinus;
	protected Button brightnessPlus;
	protected Button contrastMinus;
	protected Button contrastPlus;
	protected Button saturationMinus;
	protected Button saturationPlus;

	/**
	 * Launcher for the printer search screen, used by onPrinterClick and by the INIT message; its
	 * result goes to launchPrinterActivityResult.
	 */
	protected ActivityResultLauncher<Intent> printerLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					launchPrinterActivityResult(result);
				} });

	/**
	 * Ignores the result code and rereads START_PAGE and END_PAGE from PrintSetting, showing them
	 * as "start..end"; unlike loadConfig it does not clamp them to 1 or to sheets.
	 */
	private ActivityResultLauncher<Intent> pageRangeLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					SharedPreferences pref = getSharedPreferences(
						"PrintSetting", MODE_PRIVATE);
					int startPage = pref.getInt("START_PAGE", 1);
					int endPage = pref.getInt("END_PAGE", 1);
					TextView mPageRangeArea = findViewById(R.id.page_range_value);
					mPageRangeArea.setText(startPage + ".." + endPage);
				} });

	/**
	 * Launcher for the detail screens opened by launchDetailScreen; results go to
	 * launchPrinterInfoActivityResult.
	 */
	protected ActivityResultLauncher<Intent> printerInfoLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
				@Override
				public void onActivityResult(ActivityResult result) {
					launchPrinterInfoActivityResult(result);
				} });

	/**
	 * Message codes handled by mHandler; any other code falls to its default branch.
	 */
	protected final int LOAD_SUPPROTED_MEDIA = 2;
	protected final int INIT = 3;

	// Lookup tables for media setting values
	protected MediaInfo.AbstractInfo mLookupTable;
	/**
	 * Maps each paper size id to the paper type last chosen for it. loadConfig fills it from
	 * PrintSizeTypeSet, a paper-type change updates it and a paper-size change reads from it, so
	 * each size remembers its own type. saveChanged writes it back and onDestroy releases it.
	 */
	protected MediaInfo.AbstractInfo mPaperSizeType;

	/**
	 * Positions of the current size and type within paper_size_info and paper_type_info; set by
	 * loadPaperSize and loadPaperType, used as arguments to the other EscprLib queries and sent to
	 * detail screens.
	 */
	protected int sizeIndex = 0;
	protected int typeIndex = 0;
	/**
	 * Allowed values for each setting, rebuilt on every loadSupprtedMedia; a list with one entry
	 * or fewer makes its row unclickable and hides its arrow.
	 */
	protected int[] paper_size_info = null;
	protected int[] paper_type_info = null;
	protected int[] layout_info = null;
	protected int[] quality_info = null;
	protected int[] paper_source_info = null;
	protected int[] photoe_enhance_info = null;
	protected int[] color_info = null;
	protected int[] duplex_info = null;
	protected int[] printdate_info = null;
	protected int[] density_info = null;
	protected int[] feed_direction_info = null;

	/**
	 * Range shared by brightness, contrast and saturation; the +/- handlers clamp to it and
	 * loadColorAdjust sets the button states from it.
	 */
	protected final int COLOR_VALUE_MIN = -50;
	protected final int COLOR_VALUE_MAX = 50;

	/*---------------------------------------------------------------------*/
	/* Methods															   */
	/*---------------------------------------------------------------------*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.setting_layout);

		// Title bar
		setActionBar(R.string.str_btn_printer_settings, true);
		this.setWindowInsets(
			(Toolbar) findViewById(R.id.navigation_bar),
			(RelativeLayout) findViewById(R.id.relative_layout)
		);

		// Create related objects
		Intent intent = getIntent();

		// Read the sheet count and the print area flag passed by the caller
		sheets = 1;
		disablePrintArea = false;
		if (intent != null) {
			// Missing extras keep the defaults set above, 1 sheet and print area enabled.
			sheets = intent.getIntExtra("SHEETS", 1);
			disablePrintArea = intent.getBooleanExtra("PRINTAREA", false);
		}

		// / create Layout
		printerNameInfo = ((TextView) findViewById(R.id.printer_name));
		paperSizeInfo = ((TextView) findViewById(R.id.paper_size_info));
		paperTypeInfo = ((TextView) findViewById(R.id.paper_type_info));
		
		layoutInfo = ((TextView) findViewById(R.id.layout_info));
		qualityInfo = ((TextView) findViewById(R.id.quality_info));
		paperSourceInfo = ((TextView) findViewById(R.id.paper_source_info));
		copies = (TextView) findViewById(R.id.copies);

		copiesMinus = (Button) findViewById(R.id.copies_minus_button);
		copiesPlus = (Button) findViewById(R.id.copies_plus_button);
	
		photoeEhanceInfo = ((TextView) findViewById(R.id.photo_enhance_info));
		colorInfo = ((TextView) findViewById(R.id.color_info));
		duplexInfo = ((TextView) findViewById(R.id.duplex_info));
		feedDirectionInfo = findViewById(R.id.feed_direction_info);
		printDateInfo = (TextView)findViewById(R.id.printdate_info);
		densityInfo = (TextView)findViewById(R.id.density_info);
		brightness = ((TextView) findViewById(R.id.brightness));
		brightnessMinus = (Button) findViewById(R.id.brightness_minus_button);
		brightnessPlus = (Button) findViewById(R.id.brightness_plus_button);
		contrast = ((TextView) findViewById(R.id.contrast));
		contrastMinus = (Button) findViewById(R.id.contrast_minus_button);
		contrastPlus = (Button) findViewById(R.id.contrast_plus_button);
		saturation = (TextView) findViewById(R.id.saturation);
		saturationMinus = (Button) findViewById(R.id.saturation_minus_button);
		saturationPlus = (Button) findViewById(R.id.saturation_plus_button);

		printRangeInfo = findViewById(R.id.print_range_info);
		// Each +/- button gets long-tap repeat; deleteLongTapMessage later sends ACTION_UP to
		// these same eight buttons.
		LongTapRepeatAdapter.bless(copiesMinus);
		LongTapRepeatAdapter.bless(copiesPlus);
		LongTapRepeatAdapter.bless(brightnessMinus);
		LongTapRepeatAdapter.bless(brightnessPlus);
		LongTapRepeatAdapter.bless(contrastMinus);
		LongTapRepeatAdapter.bless(contrastPlus);
		LongTapRepeatAdapter.bless(saturationMinus);
		LongTapRepeatAdapter.bless(saturationPlus);


		// Runs with lang still at its initial 1 and sheets already read, so only the
		// copies/page-range block depends on the caller here; updateSettingItem runs it again once
		// the printer's lang is known.
		initLayout();

		setClickListener();

		// Load Config file
		loadConfig();

		// Backups are taken before anything else can touch the media files, so Back can restore
		// them. An IOException is only printed, leaving that backup missing.
		try {
			EpFile.copyFile(SUPPORT_MEDIA_FILE, SUPPORT_MEDIA_FILE_BACKUP);
			EpFile.copyFile(SUPPORT_PRINT_AREA_INFO_FILE, SUPPORT_PRINT_AREA_INFO_FILE_BACKUP);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Posting INIT defers the printer check until after onCreate returns and the main looper
		// runs, instead of launching another screen from inside onCreate.
		mHandler.sendEmptyMessage(INIT);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Completes a search-screen launch that fetchingBackendMenuData deferred because its
		// callback fired while this screen was paused.
		if (isPendingStartActivity) {
			isPendingStartActivity = false;
			onPrinterClick();
		}

		isActivityActive = true;
	}

	@Override
	protected void onPause(){
		super.onPause();

		isActivityActive = false;
	}

	/**
	 * set listener of click to icon
	 */
	protected void setClickListener() {
		// Every row and button goes to onClick, which dispatches on view id.
		copiesMinus.setOnClickListener(this);
		copiesPlus.setOnClickListener(this);
		findViewById(R.id.printer_layout).setOnClickListener(this);
		findViewById(R.id.paper_size_layout).setOnClickListener(this);
		findViewById(R.id.paper_type_layout).setOnClickListener(this);
		findViewById(R.id.layout_layout).setOnClickListener(this);
		findViewById(R.id.quality_layout).setOnClickListener(this);
		findViewById(R.id.paper_source_layout).setOnClickListener(this);
		findViewById(R.id.page_range_setting_layout).setOnClickListener(this);
		findViewById(R.id.photoe_ehance_layout).setOnClickListener(this);
		findViewById(R.id.color_layout).setOnClickListener(this);
		findViewById(R.id.duplex_layout).setOnClickListener(this);
		findViewById(R.id.feed_direction_layout).setOnClickListener(this);
		findViewById(R.id.printdate_layout).setOnClickListener(this);
		findViewById(R.id.density_layout).setOnClickListener(this);
		findViewById(R.id.print_range_area_layout).setOnClickListener(this);
		brightnessMinus.setOnClickListener(this);
		brightnessPlus.setOnClickListener(this);
		contrastMinus.setOnClickListener(this);
		contrastPlus.setOnClickListener(this);
		saturationMinus.setOnClickListener(this);
		saturationPlus.setOnClickListener(this);
		findViewById(R.id.home_maintenance_btn).setOnClickListener(this);
	}
	/**
	 * initialize layout views
	 */
	protected void initLayout() {
		// Called from onCreate and at the end of updateSettingItem, so its hides override the
		// update* methods. Feed direction is hidden first and shown again only for lang 2 or 3;
		// density and print-range rows are always hidden here.
		if (sheets <= 1) {
			setVisibilityLayout(R.id.copies_page_range_setting_layout, View.GONE);
		}
		setVisibilityLayout(R.id.feed_direction_layout, View.GONE);
		if (lang != 1) {
			setVisibilityLayout(R.id.color_adjust_layout, View.GONE);
			if (lang == 2 || lang == 3) {
				setVisibilityLayout(R.id.feed_direction_layout, View.VISIBLE);
			}
		}
		setVisibilityLayout(R.id.density_layout, View.GONE);
		setVisibilityLayout(R.id.print_range_area_layout, View.GONE);
	}

	/**
	 * Load the settings from the config file.
	 *
	 * If values cannot be acquired, default values are set.
	 */
	protected void loadConfig() {
		// Missing keys fall back to the defaults given in each get call.
		SharedPreferences prefMain = getSharedPreferences("PrintSetting", MODE_PRIVATE);

		// Without a saved printer the name row shows the str_lbl_title_scan string.
		printerName = prefMain.getString("PRINTER_NAME", getString(R.string.str_lbl_title_scan));
		printerId = prefMain.getString("PRINTER_ID", null);
		printerIp = prefMain.getString("PRINTER_IP", null);
		printerSerial = prefMain.getString("PRINTER_SERIAL", null);
		printerCommonDeviceName	= prefMain.getString("PRINTER_COMMON_DEVICE_NAME", null);

		printerNameInfo.setText(printerName);

		connectionInfo = WiFiDirectManager.getConnectInfo(this, "printer");

		// / Display the strings for the loaded setting values
		mLookupTable = new MediaInfo.PaperSize();
		// The current paper size comes from Gp.getCurrentPaperSize, not from the PAPER_SIZE key
		// that saveChanged writes.
		paperSize = Gp.getCurrentPaperSize(this);
		paperSizeInfo.setText( getString(mLookupTable.getStringId(paperSize)) );
		// Each temporary lookup table is released right after use, and mLookupTable is then
		// reassigned to the next table.
		mLookupTable.destructor();

		mLookupTable = new MediaInfo.PaperType();
		paperType = prefMain.getInt("PAPER_TYPE", 0);
		paperTypeInfo.setText( getString(mLookupTable.getStringId(paperType)) );
		mLookupTable.destructor();

		// Read custom paperSize/paperType
		mPaperSizeType = new MediaInfo.PaperSizeType();
		SharedPreferences prefSizeType = getSharedPreferences("PrintSizeTypeSet", MODE_PRIVATE);
		// Restores the remembered type for every size the table lists; keys are stored as decimal
		// strings, matching saveChanged.
		Enumeration<Integer> keys = mPaperSizeType.getKeys();
		while (keys.hasMoreElements()){
			int key = (int) keys.nextElement();
			int value = prefSizeType.getInt(Integer.toString(key), EMPTY_PRE_VALUE);
			if (value != -1)
			{
				mPaperSizeType.putID(key, value);
			}
		}
		// The current size/type pair overrides whatever type was remembered for that size.
		mPaperSizeType.putID(paperSize, paperType);

		mLookupTable = new MediaInfo.Layout();
		layout = prefMain.getInt("LAYOUT", 2);
		// A stored layout of 8 is folded to 2 here, as loadLayout also does, so 8 is never
		// displayed.
		if (layout == 8) {
			layout = 2;
		}
		layoutInfo.setText( getString(mLookupTable.getStringId(layout)) );
		mLookupTable.destructor();

		mLookupTable = new MediaInfo.Quality();
		quality = prefMain.getInt("QUALITY", 2);
		qualityInfo.setText( getString(mLookupTable.getStringId(quality)) );
		mLookupTable.destructor();

		mLookupTable =new MediaInfo.PaperSource();
		paperSource = prefMain.getInt("PAPER_SOURCE", 128);
		// A stored 0 is treated as unset and replaced by the same 128 used as the default.
		if (paperSource == 0) {
			paperSource = 128;
		}
		paperSourceInfo.setText( getString(mLookupTable.getStringId(paperSource)) );
		mLookupTable.destructor();

		mLookupTable =new MediaInfo.PhotoeEhance();
		photoeEhance = prefMain.getInt("APF", 1);
		mLookupTable.destructor();

		mLookupTable = new MediaInfo.Color();
		color = prefMain.getInt("COLOR", 0);
		mLookupTable.destructor();

		mLookupTable = new MediaInfo.PrintDate();
		printdate = prefMain.getInt("PRINTDATE", 0);
		mLookupTable.destructor();

		if (prefMain != null) {
			density = prefMain.getInt("Concentration", 0);
		}

		// The stored count is shown as is; the buttons are disabled only when it sits exactly on a
		// limit.
		copiesValue = prefMain.getInt("COPIES", 1);
		copies.setText(String.valueOf(copiesValue));
		copiesMinus.setEnabled(copiesValue != COPIES_MIN);
		copiesPlus.setEnabled(copiesValue != COPIES_MAX);

		// These are displayed later by loadColorAdjust, and only when lang is 1.
		brightnessValue = prefMain.getInt("BRIGHTNESS", 0);
		contrastValue = prefMain.getInt("CONTRAST", 0);
		saturationValue = prefMain.getInt("SATURATION", 0);

		mLookupTable = new MediaInfo.Duplex();
		duplex = prefMain.getInt("DUPLEX", 0);
		mLookupTable.destructor();

		mLookupTable = new MediaInfo.FeedDirection();
		feedDirection = prefMain.getInt("FEED_DIRECTION", 0);
		mLookupTable.destructor();

		// Only the lower end of the start and the upper end of the end are clamped. Example:
		// stored 0 and 5 with sheets 3 shows "1..3".
		int startPage = prefMain.getInt("START_PAGE", 1);
		int endPage = prefMain.getInt("END_PAGE", 1);

		if (startPage < 1) {
			startPage = 1;
		}
		if (endPage > sheets) {
			endPage = sheets;
		}

		TextView pageRangeArea = findViewById(R.id.page_range_value);
		pageRangeArea.setText(startPage + ".." + endPage);

		printdate = prefMain.getInt("PRINTDATE", 0);
	}

	/**
	 * Processing when option menu item is selected.
	 *
	 * @param item
	 *            Selected Item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the Done item is handled here; every item is still passed to the superclass.
		switch (item.getItemId()) {
			case R.id.menuSettingsDone:
				onSaveButtonClick();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_done, menu);
		return true;
	}

	/**
	 * Save the changed settings of this screen to the config file.
	 */
	protected void saveChanged() {
		// / save setting
		SharedPreferences.Editor prefMainEd = getSharedPreferences("PrintSetting", MODE_PRIVATE).edit();

		// Flag value 1 is written on every save, next to the settings themselves.
		prefMainEd.putInt("PrintSettingSaved", 1);
		prefMainEd.putString("PRINTER_NAME", printerName);
		prefMainEd.putString("PRINTER_ID", printerId);
		prefMainEd.putString("PRINTER_IP", printerIp);
		prefMainEd.putString("PRINTER_SERIAL", printerSerial);
		prefMainEd.putString("PRINTER_COMMON_DEVICE_NAME", printerCommonDeviceName);
		prefMainEd.putInt("PAPER_SIZE", paperSize);

		prefMainEd.putInt("PAPER_TYPE", paperType);
		prefMainEd.putInt("LAYOUT", layout);
		prefMainEd.putInt("QUALITY", quality);
		prefMainEd.putInt("PAPER_SOURCE", paperSource);
		prefMainEd.putInt("APF", photoeEhance);
		prefMainEd.putInt("COLOR", color);
		prefMainEd.putInt("DUPLEX", duplex);
		prefMainEd.putInt("FEED_DIRECTION", feedDirection);
		prefMainEd.putInt("COPIES", copiesValue);

		prefMainEd.putInt("BRIGHTNESS", brightnessValue);
		prefMainEd.putInt("CONTRAST", contrastValue);
		prefMainEd.putInt("SATURATION", saturationValue);
		// LANG comes from the library at save time; if get_lang throws, 1 is stored and the
		// exception printed.
		try
		{
			prefMainEd.putInt("LANG", mEscprLib.get_lang());
		}
		catch (Exception e)
		{
			prefMainEd.putInt("LANG", 1);
			e.printStackTrace();
		}

		prefMainEd.putInt("PRINTDATE", printdate);
		prefMainEd.putInt("Concentration", density);
		prefMainEd.putBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", isPrintPageAll);

		// commit writes synchronously, so the values are on disk before the screen finishes.
		prefMainEd.commit();

		// Save custom paperSize/paperType for next times
		SharedPreferences.Editor prefSizeTypeEd = getSharedPreferences("PrintSizeTypeSet", MODE_PRIVATE).edit();
		// Writes every size-to-type pair in mPaperSizeType, including ones restored from earlier
		// saves, so no remembered type is lost.
		Enumeration<Integer> keys = mPaperSizeType.getKeys();
		while (keys.hasMoreElements()) {
			int key = (int) keys.nextElement();
			prefSizeTypeEd.putInt(Integer.toString(key), mPaperSizeType.getID(key));
		}
		prefSizeTypeEd.commit();

		// Store the connection info of the selected printer
		WiFiDirectManager.setConnectInfo(this, printerName, connectionInfo);
	}

	/** destroy */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mPaperSizeType is created in loadConfig during onCreate, so it exists here unless
		// onCreate failed before that point.
		mPaperSizeType.destructor();
	}

	/**
	 * Processing when icon is tapped.
	 *
	 * @param v
	 *            Tapped icon
	 */
	@Override
	public void onClick(View v) {
		// The printer row goes through fetchingBackendMenuData first; the other rows and buttons
		// call their handler directly.
		switch (v.getId()) {
			case R.id.printer_layout:
				fetchingBackendMenuData();
				break;

			case R.id.paper_size_layout:
				onPaperSizeClick();
				break;

			case R.id.paper_type_layout:
				onPaperTypeClick();
				break;

			case R.id.layout_layout:
				onLayoutClick();
				break;

			case R.id.quality_layout:
				onQualityClick();
				break;

			case R.id.paper_source_layout:
				onPaperSourceClick();
				break;

			case R.id.copies_plus_button:
				onPlusButtonClick();
				break;

			case R.id.page_range_setting_layout:
				onPageRangeClick();
				break;

			case R.id.copies_minus_button:
				onMinusButtonClick();
				break;

			case R.id.photoe_ehance_layout:
				onPhotoeEhanceClick();
				break;

			case R.id.color_layout:
				onColorClick();
				break;

			case R.id.duplex_layout:
				onDuplexClick();
				break;

			case R.id.feed_direction_layout:
				onFeedDirectionClick();
				break;

			case R.id.printdate_layout:
				onPrintDateClick();
				break;

			case R.id.density_layout:
				onDensityClick();
				break;

			case R.id.brightness_plus_button:
				onBrightnessPlusButtonClick();
				break;

			case R.id.brightness_minus_button:
				onBrightnessMinusButtonClick();
				break;

			case R.id.contrast_plus_button:
				onContrastPlusButtonClick();
				break;

			case R.id.contrast_minus_button:
				onContrastMinusButtonClick();
				break;

			case R.id.saturation_plus_button:
				onSaturationPlusButtonClick();
				break;

			case R.id.saturation_minus_button:
				onSaturationMinusButtonClick();
				break;
			case R.id.home_maintenance_btn:
				onMaintainButtonClick();
				break;

			case R.id.print_range_area_layout:
				onPrintRangeClick();
				break;
		}
	}

	private void fetchingBackendMenuData() {
		// The search screen opens from the callback only while the activity is resumed; otherwise
		// the launch waits for the next onResume.
		BackendMenuDataExecution.execute(this, getSupportFragmentManager(), () -> {
			if (isActivityActive) {
				isPendingStartActivity = false;
				onPrinterClick();
			} else {
				isPendingStartActivity = true;
			}
		});
	}

	/**
	 * Move to the printer selection screen. (SearchPrinterScr)
	 */
	protected void onPrinterClick() {
		// Sends the current printer id and connection info so the search screen can start from the
		// current selection.
		Intent intent = new Intent(this, SearchPrinterScr.class);
		Bundle sendData = new Bundle();
		sendData.putString("PRINTER_ID", printerId);
		sendData.putString("PRINTER_SSID", connectionInfo);
		intent.putExtras(sendData);
		printerLauncher.launch(intent);
	}

	/**
	 * Move to the paper size setting screen. (PrinterInfoDetail)
	 */
	protected void onPaperSizeClick() {
		// The detail launchers pass the current value, the row id and the allowed list built by
		// the last supported-media load.
		launchDetailScreen(paperSize, R.id.paper_size_layout, paper_size_info);
	}

	/**
	 * Move to the paper type setting screen. (PrinterInfoDetail)
	 */
	protected void onPaperTypeClick() {
		launchDetailScreen(paperType, R.id.paper_type_layout, paper_type_info);
	}

	/**
	 * Move to the layout setting screen. (PrinterInfoDetail)
	 */
	protected void onLayoutClick() {
		launchDetailScreen(layout, R.id.layout_layout, layout_info);
	}

	/**
	 * Move to the print quality setting screen. (PrinterInfoDetail)
	 */
	protected void onQualityClick() {
		launchDetailScreen(quality, R.id.quality_layout, quality_info);
	}

	/**
	 * Move to the paper source settings screen. (PrinterInfoDetail)
	 */
	protected void onPaperSourceClick() {
		launchDetailScreen(paperSource, R.id.paper_source_layout, paper_source_info);
	}

	/**
	 * Processing when the + button is tapped in copies setting.
	 */
	protected void onPlusButtonClick() {
		// Example: 29 becomes 30, which hits COPIES_MAX and disables plus; minus is always
		// re-enabled because the value has just risen above its lower limit.
		copiesValue++;
		if (copiesValue >= COPIES_MAX) {
			copiesValue = COPIES_MAX;
			copiesPlus.setEnabled(false);
		} else {
			copiesPlus.setEnabled(true);
		}
		copiesMinus.setEnabled(true);
		copies.setText(String.valueOf(copiesValue));
	}

	/**
	 * Processing when the - button is tapped in copies setting.
	 */
	protected void onMinusButtonClick() {
		// Example: 2 becomes 1, which hits COPIES_MIN and disables minus; plus is re-enabled
		// because the value has just dropped below the maximum.
		copiesValue--;
		if (copiesValue <= COPIES_MIN) {
			copiesValue = COPIES_MIN;
			copiesMinus.setEnabled(false);
		} else {
			copiesMinus.setEnabled(true);
		}
		copiesPlus.setEnabled(true);
		copies.setText(String.valueOf(copiesValue));
	}

	/**
	 * Move to the page range setting screen. (PageRangeSetting)
	 */
	protected void onPageRangeClick() {
		Intent intent = new Intent(this, PageRangeSetting.class);
		// The page range screen receives the sheet count; its values are read back from
		// preferences by pageRangeLauncher.
		intent.putExtra("SHEETS", sheets);
		pageRangeLauncher.launch(intent);
	}

	/**
	 * Processing when the - button is tapped in brightness setting.
	 */
	protected void onBrightnessMinusButtonClick() {
		// Example: -49 becomes -50, which hits COLOR_VALUE_MIN and disables minus; plus is
		// re-enabled.
		brightnessValue--;
		if (brightnessValue <= COLOR_VALUE_MIN) {
			brightnessValue = COLOR_VALUE_MIN;
			brightnessMinus.setEnabled(false);
		} else {
			brightnessMinus.setEnabled(true);
		}
		brightnessPlus.setEnabled(true);
		brightness.setText(String.valueOf(brightnessValue));
	}

	/**
	 * Processing when the + button is tapped in brightness setting.
	 */
	protected void onBrightnessPlusButtonClick() {
		// Example: 49 becomes 50, which hits COLOR_VALUE_MAX and disables plus; minus is
		// re-enabled.
		brightnessValue++;
		if (brightnessValue >= COLOR_VALUE_MAX) {
			brightnessValue = COLOR_VALUE_MAX;
			brightnessPlus.setEnabled(false);
		} else {
			brightnessPlus.setEnabled(true);
		}
		brightnessMinus.setEnabled(true);
		brightness.setText(String.valueOf(brightnessValue));
	}

	/**
	 * Processing when the - button is tapped in contrast setting.
	 */
	protected void onContrastMinusButtonClick() {
		// Same clamping as brightness, applied to contrastValue.
		contrastValue--;
		if (contrastValue <= COLOR_VALUE_MIN) {
			contrastValue = COLOR_VALUE_MIN;
			contrastMinus.setEnabled(false);
		} else {
			contrastMinus.setEnabled(true);
		}
		contrastPlus.setEnabled(true);
		contrast.setText(String.valueOf(contrastValue));
	}

	/**
	 * Processing when the + button is tapped in contrast setting.
	 */
	protected void onContrastPlusButtonClick() {
		contrastValue++;
		if (contrastValue >= COLOR_VALUE_MAX) {
			contrastValue = COLOR_VALUE_MAX;
			contrastPlus.setEnabled(false);
		} else {
			contrastPlus.setEnabled(true);
		}
		contrastMinus.setEnabled(true);
		contrast.setText(String.valueOf(contrastValue));
	}

	/**
	 * Processing when the - button is tapped in saturation setting.
	 */
	protected void onSaturationMinusButtonClick() {
		// Same clamping as brightness, applied to saturationValue.
		saturationValue--;
		if (saturationValue <= COLOR_VALUE_MIN) {
			saturationValue = COLOR_VALUE_MIN;
			saturationMinus.setEnabled(false);
		} else {
			saturationMinus.setEnabled(true);
		}
		saturationPlus.setEnabled(true);
		saturation.setText(String.valueOf(saturationValue));
	}

	/**
	 * Processing when the + button is tapped in saturation setting.
	 */
	protected void onSaturationPlusButtonClick() {
		saturationValue++;
		if (saturationValue >= COLOR_VALUE_MAX) {
			saturationValue = COLOR_VALUE_MAX;
			saturationPlus.setEnabled(false);
		} else {
			saturationPlus.setEnabled(true);
		}
		saturationMinus.setEnabled(true);
		saturation.setText(String.valueOf(saturationValue));
	}

	/**
	 * Move to the printdate setting screen. (PrinterInfoDetail)
	 */
	protected void onPrintDateClick() {
		launchDetailScreen(printdate, R.id.printdate_layout, printdate_info);
	}

	/**
	 * Opens the detail screen with density_info, which loadDensity fixes at three values.
	 */
	protected void onDensityClick() {
		launchDetailScreen(density, R.id.density_layout, density_info);
	}

	/**
	 * Move to the photoe ehance setting screen. (PrinterInfoDetail)
	 */
	protected void onPhotoeEhanceClick() {
		launchDetailScreen(photoeEhance, R.id.photoe_ehance_layout, photoe_enhance_info);
	}

	/**
	 * Move to the color setting screen. (PrinterInfoDetail)
	 */
	protected void onColorClick() {
		launchDetailScreen(color, R.id.color_layout, color_info);
	}

	/**
	 * Move to the duplex setting screen. (PrinterInfoDetail)
	 */
	protected void onDuplexClick() {
		launchDetailScreen(duplex, R.id.duplex_layout, duplex_info);
	}
	
	/**
	 * Move to the feed direction setting screen. (PrinterInfoDetail)
	 */
	protected void onFeedDirectionClick() {
		launchDetailScreen(feedDirection, R.id.feed_direction_layout, feed_direction_info);
	}

	/**
	 * Print range click
	 */
	protected void onPrintRangeClick() {
		// nop
	}

	/**
	 * Empty hook for the maintenance button; subclasses can override it.
	 */
	protected void onMaintainButtonClick() {
	}

	/**
	 * Processing of settings when the save button is tapped.
	 */
	protected void onSaveButtonClick() {
		// / save setting
		saveChanged();

		// Deleting the backups after saving means Back can no longer restore the media files.
		EpFile.deleteTempFile(SUPPORT_MEDIA_FILE_BACKUP);
		EpFile.deleteTempFile(SUPPORT_PRINT_AREA_INFO_FILE_BACKUP);

		// Returns the launching intent unchanged with RESULT_OK.
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

	/**
	 * Move to each detail screen according to the caller(id).
	 *
	 * @param curValue
	 *            Current value
	 * @param id
	 *            ID of an object that is called
	 *            <ul><li>{@link R.id#paper_size_layout}</li>
	 *                <li>{@link R.id#paper_type_layout}</li>
	 *                <li>{@link R.id#layout_layout}</li>
	 *                <li>{@link R.id#quality_layout}</li>
	 *                <li>{@link R.id#paper_source_layout}</li>
	 *                <li>{@link R.id#photoe_ehance_layout}</li>
	 *                <li>{@link R.id#color_layout}</li>
	 *                <li>{@link R.id#duplex_layout}</li>
	 *                <li>{@link R.id#printdate_layout}</li>
	 *                <li>{@link R.id#density_layout}</li></ul>
	 */
	protected void launchDetailScreen(int curValue, int id, int[] intArray) {
		Intent intent;
		Bundle sendData;

		// getDetailScreenClass lets a subclass change the target screen while keeping this bundle
		// format.
		intent = new Intent(this, getDetailScreenClass());
		sendData = new Bundle();

		// The detail screen receives ID and curValue and returns them in its result, which
		// launchPrinterInfoActivityResult uses to pick the setting to update.
		sendData.putInt("ID", id);
		sendData.putInt("sizeIndex", sizeIndex);
		sendData.putInt("typeIndex", typeIndex);

		sendData.putInt("curValue", curValue);
		// Each row id sends its list under its own key; an id not listed here sends no list. From
		// photo enhance on, the field is sent rather than intArray, and the callers pass that same
		// field.
		switch (id) {
			case R.id.paper_size_layout:
				// ///////////// put value to differrent scr
				sendData.putIntArray("PAPER_SIZE_INFO", intArray);
				break;

			case R.id.paper_type_layout:
				// ///////////// put value to differrent scr
				sendData.putIntArray("PAPER_TYPE_INFO", intArray);
				break;

			case R.id.layout_layout:
				// ///////////// put value to differrent scr
				sendData.putIntArray("LAYOUT_INFO", intArray);
				break;

			case R.id.quality_layout:
				// ///////////// put value to differrent scr
				sendData.putIntArray("PRINT_QUALITY_INFO", intArray);
				break;

			case R.id.paper_source_layout:
				// ///////////// put value to differrent scr
				sendData.putIntArray("PAPER_SOURCE_INFO", intArray);
				break;

			case R.id.photoe_ehance_layout:
				// ///////////// put value to differrent scr
				sendData.putIntArray("APF_INFO", photoe_enhance_info);
				break;

			case R.id.color_layout:
				// ///////////// put value to differrent scr
				sendData.putIntArray("COLOR_INFO", color_info);
				break;

			case R.id.duplex_layout:
				// ///////////// put value to differrent scr
				sendData.putIntArray("DUPLEX_INFO", duplex_info);
				break;

			case R.id.feed_direction_layout:
				// ///////////// put value to differrent scr
				sendData.putIntArray("FEED_DIRECTION_INFO", feed_direction_info);
				break;

			case R.id.printdate_layout:
				// ///////////// put value to differrent scr
				sendData.putIntArray("PRINTDATE_INFO", printdate_info);
				break;

			case R.id.density_layout:
				// ///////////// put value to differrent scr
				sendData.putIntArray("DENSITY_INFO", density_info);
				break;
		}
		intent.putExtras(sendData);

		printerInfoLauncher.launch( intent );
	}

	/**
	 * Override point; PrinterInfoDetail is used unless a subclass returns another class.
	 */
	protected Class getDetailScreenClass() {
		return PrinterInfoDetail.class;
	}

	/**
	 * Change setting and reload
	 *
	 * @param result
	 */
	protected void launchPrinterActivityResult(ActivityResult result) {
		// Runs for any result code and uses the printerIp of the previous printer, before it is
		// replaced below.
		WiFiDirectManager.disconnect(this, "printer", printerIp);

		Intent data = result.getData();
		// A cancelled search leaves the printer, connection info and options unchanged.
		if (result.getResultCode() == RESULT_OK) {
			Bundle extras = data.getExtras();
			printer = (CommonDataKinds.MyPrinter) (extras.getParcelable("myprinter"));
			printerName = printer.getName();
			printerNameInfo.setText(printerName);
			printerId = printer.getId();
			printerIp = printer.getIp();
			printerSerial = printer.getSerialNo();
			printerCommonDeviceName = printer.getCommonDeviceName();

			connectionInfo = data.getStringExtra("PRINTER_SSID");
			// Called with the new printer's connection info and IP after they are read from the
			// result.
			WiFiDirectManager.disconnectSimpleAP(SettingScr.this, connectionInfo, printerIp);
			// Sets RE_SEARCH to true in PrintSetting each time a printer is chosen.
			EpPref.savePref(getApplicationContext(), "PrintSetting", "RE_SEARCH", true);
			// Load the supported media of the selected printer.
			mHandler.sendEmptyMessage(LOAD_SUPPROTED_MEDIA);
			// When the caller disabled the print area, the page range row is made unclickable and
			// its arrow and value hidden.
			if (disablePrintArea) {
				((LinearLayout) findViewById(R.id.page_range_setting_layout)).setClickable(false);
				((ImageView) findViewById(R.id.page_range_next_screen_imv)).setVisibility(View.GONE);
				((TextView) findViewById(R.id.page_range_value)).setVisibility(View.GONE);
			}
		}
	}

	protected void launchPrinterInfoActivityResult(ActivityResult result) {
		Intent data = result.getData();
		if (result.getResultCode() == RESULT_OK) {
			Bundle extras = data.getExtras();
			// Display the setting value of printer information of return value of table
			int backValue = extras.getInt("curValue");
			int id = extras.getInt("ID");

			switch (id) {
				case R.id.paper_size_layout:
					// The detail screen also returns the list position as INDEX, which later
					// EscprLib queries use.
					sizeIndex = extras.getInt("INDEX");

					mLookupTable = new MediaInfo.PaperSize();
					paperSizeInfo.setText( getString(mLookupTable.getStringId(backValue)) );
					mLookupTable.destructor();
					paperSize = backValue;

					// Update associated paperType
					paperType = mPaperSizeType.getID(backValue);
					break;

				case R.id.paper_type_layout:
					typeIndex = extras.getInt("INDEX");

					mLookupTable = new MediaInfo.PaperType();
					paperTypeInfo.setText( getString(mLookupTable.getStringId(backValue)) );
					mLookupTable.destructor();
					paperType = backValue;

					// Save selected paperType
					mPaperSizeType.putID(paperSize, backValue);
					break;

				case R.id.layout_layout:
					mLookupTable = new MediaInfo.Layout();
					layoutInfo.setText( getString(mLookupTable.getStringId(backValue)) );
					mLookupTable.destructor();
					layout = backValue;
					break;

				case R.id.quality_layout:
					mLookupTable = new MediaInfo.Quality();
					qualityInfo.setText( getString(mLookupTable.getStringId(backValue)) );
					mLookupTable.destructor();
					quality = backValue;
					break;

				case R.id.paper_source_layout:
					mLookupTable = new MediaInfo.PaperSource();
					paperSourceInfo.setText( getString(mLookupTable.getStringId(backValue)) );
					mLookupTable.destructor();
					paperSource = backValue;
					break;

				case R.id.photoe_ehance_layout:
					photoeEhanceInfo = (TextView) findViewById(R.id.photo_enhance_info);

					mLookupTable = new MediaInfo.PhotoeEhance();
					colorInfo.setText( getString(mLookupTable.getStringId(backValue)) );
					mLookupTable.destructor();
					photoeEhance = backValue;
					break;

				case R.id.color_layout:
					mLookupTable = new MediaInfo.Color();
					colorInfo.setText( getString(mLookupTable.getStringId(backValue)) );
					mLookupTable.destructor();
					color = backValue;
					break;

				case R.id.duplex_layout:
					mLookupTable = new MediaInfo.Duplex();
					duplexInfo.setText( getString(mLookupTable.getStringId(backValue)) );
					mLookupTable.destructor();
					duplex = backValue;
					break;

				case R.id.feed_direction_layout:
					mLookupTable = new MediaInfo.FeedDirection();
					feedDirectionInfo.setText( getString(mLookupTable.getStringId(backValue)) );
					mLookupTable.destructor();
					feedDirection = backValue;
					break;
				case R.id.printdate_layout:

					mLookupTable = new MediaInfo.PrintDate();
					printDateInfo.setText( getString(mLookupTable.getStringId(backValue)) );
					mLookupTable.destructor();
					printdate = backValue;
					break;

				case R.id.density_layout:
					mLookupTable = new MediaInfoWithDensity.DensityState();
					densityInfo.setText(getString(mLookupTable.getStringId(backValue)));
					mLookupTable.destructor();
					density = backValue;
					break;
			}
			// Every change reloads all option lists, since they depend on sizeIndex and typeIndex;
			// for example, a new paper type can shrink the duplex list and reset duplex.
			loadSupprtedMedia();
		}
	}

	/**
	 * Handler for loading the supported media and the initial printer check
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the main looper, so the view and launcher calls below run on the UI thread.
			switch (msg.what) {
	
				case LOAD_SUPPROTED_MEDIA:
					loadSupprtedMedia();
					break;
	
				case INIT:
					// With no saved printer the search screen opens immediately.
					if (printerId != null) {
						File supportedMediaFile = new File(SUPPORT_MEDIA_FILE);
						File supportedPrintAreaInfoFile = new File(SUPPORT_PRINT_AREA_INFO_FILE);
						// The search screen opens only when both media files exist and both are
						// empty; if either is missing or has content, the saved media is loaded
						// instead.
						if (supportedMediaFile.exists() && supportedMediaFile.length() <= 0 && supportedPrintAreaInfoFile.exists() && supportedPrintAreaInfoFile.length() <= 0) {
							Intent intent = new Intent(SettingScr.this, SearchPrinterScr.class);
							Bundle sendData = new Bundle();
							sendData.putString("PRINTER_ID", printerId);
							sendData.putString("PRINTER_SSID", connectionInfo);
							intent.putExtras(sendData);
							printerLauncher.launch(intent);
						} else {
							// Load the supported media of the current printer.
							mHandler.sendEmptyMessage(LOAD_SUPPROTED_MEDIA);
						}
					}
					else {
						Intent intent = new Intent(SettingScr.this, SearchPrinterScr.class);
						Bundle sendData = new Bundle();
						sendData.putString("PRINTER_ID", printerId);
						sendData.putString("PRINTER_SSID", connectionInfo);
						intent.putExtras(sendData);
						printerLauncher.launch(intent);
					}
					break;
	
				// An unknown message code resets the printer name row to the str_lbl_title_scan
				// string.
				default:
					EpLog.i(TAG, "default");
					printerNameInfo.setText(getString(R.string.str_lbl_title_scan));
					break;
			}
			return true;
		}
	});

	/**
	 * Load Supported Media
	 */
	protected void loadSupprtedMedia() {
		// / paper size setting findViewById
		loadPaperSize();
		// Order matters: loadPaperSize sets sizeIndex, loadPaperType uses it and sets typeIndex,
		// and the later loads query by both.
		loadPaperType();
		loadLayout();
		loadQuality();
		loadPaperSource();
		loadPhotoeEhance();
		loadColor();
		loadDuplex();
		loadFeedDirection();
		loadPrintDate();
		loadDensity();
		// Runs before lang is refreshed on the next line, so it checks the lang from the previous
		// load, or the initial 1.
		loadColorAdjust();

		lang = mEscprLib.get_lang();

		// Redraws every row from the values just checked.
		updateSettingItem();
	}

	protected void loadPaperSize() {
		paper_size_info = mEscprLib.get_paper_size();

		// Without a list from the library, the single fallback size depends on the device country:
		// 1 for the US or Canada, 0 otherwise.
		if (paper_size_info == null) {
			Locale locale = Locale.getDefault();
			String country = locale.getCountry();
			if (country.equals(Locale.US.getCountry())
					|| country.equals(Locale.CANADA.getCountry())) {
				paper_size_info = new int[] { 1 };
			} else {
				paper_size_info = new int[] { 0 };
			}
		}

		// Leaves sizeIndex at the first match, or at the list length when none matches.
		for (sizeIndex = 0; sizeIndex < paper_size_info.length; ++sizeIndex) {
			if (paperSize == paper_size_info[sizeIndex]) {
				break;
			}
		}

		// Example: with list {0, 1, 5} and paperSize 7 the loop ends at 3, so sizeIndex becomes 0
		// and paperSize becomes 0.
		if (sizeIndex >= paper_size_info.length) {
			sizeIndex = 0;
			paperSize = paper_size_info[sizeIndex];
		}
	}

	protected void loadPaperType() {
		// The type list depends on the size chosen above; with no list the only type is 0.
		paper_type_info = mEscprLib.get_paper_type(sizeIndex);

		if (paper_type_info == null) {
			paper_type_info = new int[] { 0 };
		}

		for (typeIndex = 0; typeIndex < paper_type_info.length; ++typeIndex) {
			if (paperType == paper_type_info[typeIndex]) {
				break;
			}
		}

		// A type not supported for this size falls back to the first listed type and typeIndex 0.
		if (typeIndex >= paper_type_info.length) {
			typeIndex = 0;
			paperType = paper_type_info[typeIndex];
		}
	}

	protected void loadLayout() {
	    layout_info = mEscprLib.get_layout(sizeIndex, typeIndex);

		if (layout_info == null) {
			// With no list from the library the only layout is 2.
			layout_info = new int[] { 2 };
		}

		// May put 1 at the front of layout_info, so it must run before the search below.
		addBorderlessForSupportBorderlessPlainPaperPrinter(SettingScr.this);

		int i = 0;

		for (i = 0; i < layout_info.length; ++i) {
			if (layout == layout_info[i]) {
				break;
			}
		}

		// A layout not in the list falls back to the first entry.
		if (i >= layout_info.length) {
			layout = layout_info[0];
		}

		// 8 is folded to 2 both in the current value and in the list; example: {1, 8} becomes {1,
		// 2}. A list holding both 2 and 8 ends with 2 twice.
		if (layout == 8) {
			layout = 2;
		}

		for (i = 0; i < layout_info.length; ++i) {
			if (layout_info[i] == 8) {
				layout_info[i] = 2;
			}
		}
	}

	protected void loadQuality() {
		int i;
		quality_info = mEscprLib.get_quality(sizeIndex, typeIndex);

		if (quality_info == null) {
			// With no list from the library the only quality is 2.
			quality_info = new int[] { 2 };
		}

		for (i = 0; i < quality_info.length; ++i) {
			if (quality == quality_info[i]) {
				break;
			}
		}

		if (i >= quality_info.length) {
			quality = quality_info[0];
		}
	}

	protected void loadPaperSource() {
		int i = 0;

		paper_source_info = mEscprLib.get_paper_source(sizeIndex,
				typeIndex);

		// An empty list is treated like a missing one and replaced by the single value 128.
		if (paper_source_info == null || paper_source_info.length == 0) {
			paper_source_info = new int[] { 128 };
		}

		for (i = 0; i < paper_source_info.length; ++i) {
			if (paperSource == paper_source_info[i]) {
				break;
			}
		}

		if (i >= paper_source_info.length) {
			paperSource = paper_source_info[0];
		}
	}

	protected void loadPhotoeEhance() {
		int i = 0;

		// Fixed list; an unknown value falls back to 1, not to the first entry.
		photoe_enhance_info = new int[] { 0, 1 };
		for (i = 0; i < photoe_enhance_info.length; ++i) {
			if (photoeEhance == photoe_enhance_info[i]) {
				break;
			}
		}

		if (i >= photoe_enhance_info.length) {
			photoeEhance = 1;
		}
	}

	protected void loadColor() {
		int i = 0;
		color_info = mEscprLib.get_color(sizeIndex, typeIndex);

		// An empty or missing list falls back to {0, 1}.
		if (color_info == null || color_info.length <= 0) {
			color_info = new int[] { 0, 1 };
		}

		for (i = 0; i < color_info.length; ++i) {
			if (color == color_info[i]) {
				break;
			}
		}

		if (i >= color_info.length) {
			color = color_info[0];
		}

	}

	protected void loadDuplex() {
		int i = 0;
		int duplex_number = mEscprLib.get_duplex(sizeIndex,
				typeIndex);

		// The library returns a number rather than a list; any value other than none, with
		// paperSource not 16, offers all three duplex values.
		if (duplex_number == EPS_DUPLEX_NONE || paperSource == 16) {
			duplex_info = new int[] { EPS_DUPLEX_NONE };
		} else {
			duplex_info = new int[] { EPS_DUPLEX_NONE, 1, 2 };
		}

		for (i = 0; i < duplex_info.length; ++i) {
			if (duplex == duplex_info[i]) {
				break;
			}
		}

		if (i >= duplex_info.length) {
			duplex = duplex_info[0];
		}
	}

	protected void loadFeedDirection() {
		int i = 0;

		// Fixed list; an unknown value falls back to 0.
		feed_direction_info = new int[] { 0, 1 };

		for (i = 0; i < feed_direction_info.length; ++i) {
			if (feedDirection == feed_direction_info[i]) {
				break;
			}
		}

		if (i >= feed_direction_info.length) {
			feedDirection = 0;
		}
	}

	protected void loadPrintDate() {
		int i = 0;

		// Fixed list of four values; an unknown value falls back to 0.
		printdate_info = new int[] { 0, 1, 2, 3 };

		for (i = 0; i < printdate_info.length; ++i) {
			if (printdate == printdate_info[i]) {
				break;
			}
		}

		if (i >= printdate_info.length) {
			printdate = 0;
		}
	}

	protected void loadDensity() {
		int i = 0;

		// Fixed list of three values; an unknown value falls back to 0.
		density_info = new int[] { 0, 1, 2 };

		for (i = 0; i < density_info.length; ++i) {
			if (density == density_info[i]) {
				break;
			}
		}

		if (i >= density_info.length) {
			density = 0;
		}
	}

	protected void loadColorAdjust() {
		// Color values are shown and their buttons set only when lang is 1; otherwise the block
		// stays as initLayout left it.
		if (lang == 1) {
			brightness.setText(String.valueOf(brightnessValue));
			brightnessMinus.setEnabled(brightnessValue != COLOR_VALUE_MIN);
			brightnessPlus.setEnabled(brightnessValue != COLOR_VALUE_MAX);

			contrast.setText(String.valueOf(contrastValue));
			contrastMinus.setEnabled(contrastValue != COLOR_VALUE_MIN);
			contrastPlus.setEnabled(contrastValue != COLOR_VALUE_MAX);

			// When color is 1, saturation is forced to 0 and both of its buttons disabled, so 0 is
			// what saveChanged will store.
			if (color == 1) {
				if (saturationMinus != null) {
					saturationMinus.setEnabled(false);
				}
				if (saturationPlus != null) {
					saturationPlus.setEnabled(false);
				}
				saturationValue = 0;
			} else {
				saturationMinus.setEnabled(saturationValue != COLOR_VALUE_MIN);
				saturationPlus.setEnabled(saturationValue != COLOR_VALUE_MAX);
			}
			saturation.setText(String.valueOf(saturationValue));
		}
	}

	protected void updateSettingItem() {
		updatePaperSizeLayout();
		updatePaperTypeLayout();

		updateLayoutLayout();
		updateQualityLayout();
		updatePaperSourceLayout();
		updatePageRangeLayout();

		updatePhotoeEhanceLayout();
		updateColorLayout();
		updateDuplexLayout();
		updateFeedDirectionLayout();
		updatePrintDateLayout();
		updateDensityLayout();
		updateColorAdjustLayout();

		// Runs last so that its visibility rules win over anything the update methods changed.
		initLayout();
	}

	protected void updatePaperSizeLayout() {
		if (paper_size_info != null) {
			// Same pattern in each update method: a list with one entry or fewer hides the arrow
			// and makes the row unclickable, more entries restore both, then the label is reset
			// from the current value.
			if (paper_size_info.length <= 1) {
				ImageView nextScreenImg = findViewById(R.id.paper_size_next_screen_imv);
				nextScreenImg.setVisibility(View.GONE);
				LinearLayout paperSizeLayout = findViewById(R.id.paper_size_layout);
				paperSizeLayout.setClickable(false);
			} else {
				ImageView nextScreenImg = findViewById(R.id.paper_size_next_screen_imv);
				nextScreenImg.setVisibility(View.VISIBLE);
				LinearLayout paperSizeLayout = findViewById(R.id.paper_size_layout);
				paperSizeLayout.setClickable(true);
			}
			mLookupTable = new MediaInfo.PaperSize();
			paperSizeInfo.setText( getString(mLookupTable.getStringId(paperSize)) );
			mLookupTable.destructor();
		}
	}

	protected void updatePaperTypeLayout() {
		if (paper_type_info != null) {
			if (paper_type_info.length <= 1) {
				ImageView nextScreenImg = findViewById(R.id.paper_type_next_screen_imv);
				nextScreenImg.setVisibility(View.GONE);
				LinearLayout paperSizeLayout = findViewById(R.id.paper_type_layout);
				paperSizeLayout.setClickable(false);
			} else {
				ImageView nextScreenImg = findViewById(R.id.paper_type_next_screen_imv);
				nextScreenImg.setVisibility(View.VISIBLE);
				LinearLayout paperSizeLayout = findViewById(R.id.paper_type_layout);
				paperSizeLayout.setClickable(true);
			}
			mLookupTable = new MediaInfo.PaperType();
			paperTypeInfo.setText( getString(mLookupTable.getStringId(paperType)) );
			mLookupTable.destructor();
		}
	}

	protected void updateLayoutLayout() {
		if (layout_info != null) {
			if (layout_info.length <= 1) {
				ImageView nextScreenImg = findViewById(R.id.layout_next_screen_imv);
				nextScreenImg.setVisibility(View.GONE);
				LinearLayout paperSizeLayout = findViewById(R.id.layout_layout);
				paperSizeLayout.setClickable(false);
			} else {
				ImageView nextScreenImg = findViewById(R.id.layout_next_screen_imv);
				nextScreenImg.setVisibility(View.VISIBLE);
				LinearLayout paperSizeLayout = findViewById(R.id.layout_layout);
				paperSizeLayout.setClickable(true);
			}
			mLookupTable = new MediaInfo.Layout();
			layoutInfo.setText( getString(mLookupTable.getStringId(layout)) );
			mLookupTable.destructor();
		}
	}

	protected void updateQualityLayout() {
		if (quality_info != null) {
			if (quality_info.length <= 1) {
				ImageView nextScreenImg = findViewById(R.id.quality_next_screen_imv);
				nextScreenImg.setVisibility(View.GONE);
				LinearLayout paperSizeLayout = findViewById(R.id.quality_layout);
				paperSizeLayout.setClickable(false);
			} else {
				ImageView nextScreenImg = findViewById(R.id.quality_next_screen_imv);
				nextScreenImg.setVisibility(View.VISIBLE);
				LinearLayout paperSizeLayout = findViewById(R.id.quality_layout);
				paperSizeLayout.setClickable(true);
			}
			mLookupTable = new MediaInfo.Quality();
			qualityInfo.setText( getString(mLookupTable.getStringId(quality)) );
			mLookupTable.destructor();
		}
	}

	protected void updatePaperSourceLayout() {
		if (paper_source_info != null) {
			// The label comes from paperSource after loadPaperSource has replaced any unsupported
			// value.
			int displayValue = paperSource;
			if (paper_source_info.length <= 1) {
				ImageView nextScreenImg = findViewById(R.id.paper_source_next_screen_imv);
				nextScreenImg.setVisibility(View.GONE);
				LinearLayout paperSizeLayout = findViewById(R.id.paper_source_layout);
				paperSizeLayout.setClickable(false);
			} else {
				ImageView nextScreenImg = findViewById(R.id.paper_source_next_screen_imv);
				nextScreenImg.setVisibility(View.VISIBLE);
				LinearLayout paperSizeLayout = findViewById(R.id.paper_source_layout);
				paperSizeLayout.setClickable(true);
			}
			mLookupTable = new MediaInfo.PaperSource();
			paperSourceInfo.setText( getString(mLookupTable.getStringId(displayValue)) );
			mLookupTable.destructor();
		}
	}

	protected void updatePageRangeLayout() {
		// With more than one sheet the page-range arrow is shown; with one or fewer the page range
		// row is unclickable and its arrow hidden.
		if (sheets > 1) {
			LinearLayout paperSizeLayout = findViewById(R.id.paper_size_layout);
			paperSizeLayout.setClickable(true);
			ImageView nextScreenImg = findViewById(R.id.page_range_next_screen_imv);
			nextScreenImg.setVisibility(View.VISIBLE);

		} else {
			LinearLayout paperSizeLayout = findViewById(R.id.page_range_setting_layout);
			paperSizeLayout.setClickable(false);
			ImageView nextScreenImg = findViewById(R.id.page_range_next_screen_imv);
			nextScreenImg.setVisibility(View.GONE);
		}
	}

	protected void updatePhotoeEhanceLayout() {
		if (photoe_enhance_info != null) {
			if (photoe_enhance_info.length <= 1) {
				ImageView nextScreenImg = findViewById(R.id.photo_enhance_next_screen_imv);
				nextScreenImg.setVisibility(View.GONE);
				LinearLayout paperSizeLayout = findViewById(R.id.photoe_ehance_layout);
				paperSizeLayout.setClickable(false);
			} else {
				ImageView nextScreenImg = findViewById(R.id.photo_enhance_next_screen_imv);
				nextScreenImg.setVisibility(View.VISIBLE);
				LinearLayout paperSizeLayout = findViewById(R.id.photoe_ehance_layout);
				paperSizeLayout.setClickable(true);
			}
			mLookupTable = new MediaInfo.PhotoeEhance();
			photoeEhanceInfo.setText( getString(mLookupTable.getStringId(photoeEhance)) );
			mLookupTable.destructor();
		}
	}

	protected void updateColorLayout() {
		if (color_info != null) {
			if (color_info.length <= 1) {
				ImageView nextScreenImg = findViewById(R.id.color_next_screen_imv);
				nextScreenImg.setVisibility(View.GONE);
				LinearLayout paperSizeLayout = findViewById(R.id.color_layout);
				paperSizeLayout.setClickable(false);
			} else {
				ImageView nextScreenImg = findViewById(R.id.color_next_screen_imv);
				nextScreenImg.setVisibility(View.VISIBLE);
				LinearLayout paperSizeLayout = findViewById(R.id.color_layout);
				paperSizeLayout.setClickable(true);
			}
			mLookupTable = new MediaInfo.Color();
			colorInfo.setText( getString(mLookupTable.getStringId(color)) );
			mLookupTable.destructor();
		}
	}

	protected void updateDuplexLayout() {
		if (duplex_info != null) {
			if (duplex_info.length <= 1) {
				ImageView nextScreenImg = findViewById(R.id.duplex_next_screen_imv);
				nextScreenImg.setVisibility(View.GONE);
				LinearLayout paperSizeLayout = findViewById(R.id.duplex_layout);
				paperSizeLayout.setClickable(false);
			} else {
				ImageView nextScreenImg = findViewById(R.id.duplex_next_screen_imv);
				nextScreenImg.setVisibility(View.VISIBLE);
				LinearLayout paperSizeLayout = findViewById(R.id.duplex_layout);
				paperSizeLayout.setClickable(true);
			}
			mLookupTable = new MediaInfo.Duplex();
			duplexInfo.setText( getString(mLookupTable.getStringId(duplex)) );
			mLookupTable.destructor();
		}
	}
	
	protected void updateFeedDirectionLayout() {
		if (feed_direction_info != null) {
			if (feed_direction_info.length <= 1) {
				ImageView nextScreenImg = findViewById(R.id.feed_direction_next_screen_imv);
				nextScreenImg.setVisibility(View.GONE);
				LinearLayout paperSizeLayout = findViewById(R.id.feed_direction_layout);
				paperSizeLayout.setClickable(false);
			} else {
				ImageView nextScreenImg = findViewById(R.id.feed_direction_next_screen_imv);
				nextScreenImg.setVisibility(View.VISIBLE);
				LinearLayout paperSizeLayout = findViewById(R.id.feed_direction_layout);
				paperSizeLayout.setClickable(true);
			}
			mLookupTable = new MediaInfo.FeedDirection();
			feedDirectionInfo.setText( getString(mLookupTable.getStringId(feedDirection)) );
			mLookupTable.destructor();
		}
	}

	protected void updatePrintDateLayout() {
		if (printdate_info != null) {
			if (printdate_info.length <= 1) {
				ImageView nextScreenImg = findViewById(R.id.printdate_next_screen_imv);
				nextScreenImg.setVisibility(View.GONE);
				LinearLayout paperSizeLayout = findViewById(R.id.printdate_layout);
				paperSizeLayout.setClickable(false);
			} else {
				ImageView nextScreenImg = findViewById(R.id.printdate_next_screen_imv);
				nextScreenImg.setVisibility(View.VISIBLE);
				LinearLayout paperSizeLayout = findViewById(R.id.printdate_layout);
				paperSizeLayout.setClickable(true);
			}
			mLookupTable = new MediaInfo.PrintDate();
			printDateInfo.setText( getString(mLookupTable.getStringId(printdate)) );
			mLookupTable.destructor();
		}
	}

	protected void updateDensityLayout() {
		if (density_info != null) {
			if (density_info.length <= 1) {
				ImageView nextScreenImg = findViewById(R.id.density_next_screen_imv);
				nextScreenImg.setVisibility(View.GONE);
				LinearLayout paperSizeLayout = findViewById(R.id.density_layout);
				paperSizeLayout.setClickable(false);
			} else {
				ImageView nextScreenImg = findViewById(R.id.density_next_screen_imv);
				nextScreenImg.setVisibility(View.VISIBLE);
				LinearLayout paperSizeLayout = findViewById(R.id.density_layout);
				paperSizeLayout.setClickable(true);
			}
			mLookupTable = new MediaInfoWithDensity.DensityState();
			densityInfo.setText(getString(mLookupTable.getStringId(density)));
			mLookupTable.destructor();
		}
	}

	/**
	 * Empty hook called by updateSettingItem; subclasses can override it.
	 */
	protected void updateColorAdjustLayout() {
	}

	@Override
	public void onBackPressed() {
		// Settings are not saved on Back; this only puts back the copies taken in onCreate and
		// deletes them. A failed copy is only printed, and the deletes after it are then skipped.
		super.onBackPressed();
		try {
			EpFile.copyFile(SUPPORT_MEDIA_FILE_BACKUP, SUPPORT_MEDIA_FILE);
			EpFile.copyFile(SUPPORT_PRINT_AREA_INFO_FILE_BACKUP, SUPPORT_PRINT_AREA_INFO_FILE);
			EpFile.deleteTempFile(SUPPORT_MEDIA_FILE_BACKUP);
			EpFile.deleteTempFile(SUPPORT_PRINT_AREA_INFO_FILE_BACKUP);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void setEnablelayout(int layoutId, int arrowId, int cornerId, boolean isEnable) {

		int background;
		int visibility;

		// Enabled rows use select_setting_border, or setting_border_1 for a middle row; disabled
		// rows hide the arrow and pick a border by corner id.
		if (isEnable == true) {
			visibility = View.VISIBLE;
			background = R.drawable.select_setting_border;

			if (cornerId == LAYOUT_CORNER_MIDDLE) {
				background = R.drawable.setting_border_1;
			}
		} else {
			visibility = View.GONE;
			switch (cornerId) {
				case LAYOUT_CORNER_TOP:
					background = R.drawable.setting_border_top_disable;
					break;
				case LAYOUT_CORNER_MIDDLE:
					background = R.drawable.setting_border_disable;
					break;
				case LAYOUT_CORNER_BOTTOM:
					background = R.drawable.setting_border_bottom_disable;
					break;
				default:
					background = R.drawable.setting_border_top_bottom_disable;
					break;
			}
		}
		((LinearLayout) findViewById(layoutId)).setBackgroundResource(background);
		((LinearLayout) findViewById(layoutId)).setClickable(isEnable);
		((ImageView) findViewById(arrowId)).setVisibility(visibility);
	}

	protected void setVisibilityLayout(int layoutId, int visibility) {
		// Requires layoutId to name a LinearLayout; the cast fails for any other view type.
		LinearLayout layout = (LinearLayout) findViewById(layoutId);
		layout.setVisibility(visibility);
	}

	protected void deleteLongTapMessage() {
		// UP command to all the buttons that change the value to delete the meesage 
		// it is long tapped.
		MotionEvent motion = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 10, MotionEvent.ACTION_UP, 0, 0, 0);
		copiesMinus.dispatchTouchEvent(motion);
		copiesPlus.dispatchTouchEvent(motion);
		brightnessMinus.dispatchTouchEvent(motion);
		brightnessPlus.dispatchTouchEvent(motion);
		contrastMinus.dispatchTouchEvent(motion);
		contrastPlus.dispatchTouchEvent(motion);
		saturationMinus.dispatchTouchEvent(motion);
		saturationPlus.dispatchTouchEvent(motion);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
		// Stops long-tap repeats when the configuration changes.
		deleteLongTapMessage();
	}

	protected void addBorderlessForSupportBorderlessPlainPaperPrinter(Activity activity) {
		// Applies only when paperType is 0, the size passes
		// ColoringBookUtils.isBorderlessPapersize, the printer passes isShowPlainPaper, and the
		// running activity's simple class name is CollagePrintSettingScr or
		// DesignPaperPrintSettingScr.
		if (paperType == 0
		&& ColoringBookUtils.isBorderlessPapersize("", paperSize)) {
			String activityCommonName = activity.getClass().getSimpleName();
			if (ColoringBookUtils.isShowPlainPaper(printerName, paperSize)
			&& (activityCommonName.equals("CollagePrintSettingScr")
			|| activityCommonName.equals("DesignPaperPrintSettingScr"))) {
				boolean supporteBorderless = false;
				// Checks whether layout value 1 is already offered, so it is never added twice.
				for (int value : layout_info) {
					if (value == 1) {
						supporteBorderless = true;
					}
				}

				if (supporteBorderless == false) {
					boolean isNotSupportBorderless =
						ColoringBookUtils.isNotSupportBorderlessPlainPaper(printerName);

					// Printers that isNotSupportBorderlessPlainPaper reports on keep the library's
					// list unchanged.
					if (isNotSupportBorderless == false) {
						// Put the borderless layout at the head of the list
						int[] temp_layout_info = new int[layout_info.length + 1];
						// Example: {2} becomes {1, 2}, with 1 placed first and the original
						// entries shifted by one.
						temp_layout_info[0] = 1;
						System.arraycopy(layout_info, 0, temp_layout_info, 1,
							layout_info.length);
						layout_info = temp_layout_info;
					}
				}
			}
		}
	}
}

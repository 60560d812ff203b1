/*
 * Shows one chosen photo as a rotated, downscaled preview and lets the user pick paper size, paper
 * type, layout and frame from choices supplied by EComboComponent. The add button hands a
 * recompressed JPEG copy of the photo to ComboProcess. On each resume, a background thread makes
 * sure the printer can be reached, probing by the saved printer ID, and then posts to the
 * main-thread handler, which reads the printer IP and decodes the preview. Option changes flow
 * from the component's callback through buildComboOptions into ListOptionValue subclasses, which
 * fill the string lists and info texts that the option pickers are launched with. The four
 * selected indexes are saved one higher in preferences on destroy, and resetParam replays them
 * once a fresh option context is bound.
 */
package com.epson.mobilephone.creative.variety.syntheticsheet;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.epson.mobilephone.common.maintain.MaintainPrinter;
import com.epson.mobilephone.common.wifidirect.WiFiDirectManager;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.common.util.EpFileCP;
import com.epson.mobilephone.creative.common.widgets.AlertCustomDialog;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.syntheticsheet.printsetting.SyntheticsheetPrintSettingScr;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.temp.ImageTemp;
import com.epson.sd.common.util.EpLog;
import com.epson.sd.common.util.EpPref;
import com.epson.sd.ecombocomponent.EComboComponent;
import com.epson.sd.ecombocomponent.EComboOptionContext;
import com.epson.sd.ecombocomponent.EComboOptionItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * Relies on inherited helpers such as loading, string(), BitmapID(), showErrorDialog and the
 * OptionValue types, all used unqualified throughout.
 */
public class ActivitySyntheticsheet extends ActivityBase implements CommonDefine {

    // OpenCV のネイティブライブラリ
    static {
        // Runs once when the class is initialized, before any Mat or Imgcodecs call in reEncode;
        // without it those OpenCV calls fail with UnsatisfiedLinkError.
        System.loadLibrary("opencv_java3");
    }

    /**
     * Handler message code that the probe thread posts after each failed probe, with the driver
     * result stored under PROBE_RESULT in its Bundle.
     */
    public static final int PROBE_ERROR = 7;
    public static final String PROBE_RESULT = "PROBE_ERROR";  //プローブ結果
    public static final int EPS_PRB_BYID = 1; //EPS_PRB_ドライバの検索モード
    public static final int EPS_COMM_BID = 2; //ドライバの検索対象の通信モード
    public static final int EPS_SEARCH_TIMEOUT = 15; //ドライバの検索タイムアウト
    public static final int START_LOADCONFIG = 6;  // プリンタへの接続開始通知
    /**
     * Also posted straight away when no connection needs to be made, which goes directly to
     * showing the image.
     */
    public static final int UPDATE_SELECTED_PRINTER = 5;  // プリンター選択通知

    /**
     * Read from the ComboTypeName extra in onCreate. SheetPrint selects the combo_preview2 layout
     * and the A4 check, and PhotoSend adds a confirmation before photo selection.
     */
    EComboComponent.EComboType comboType;
    /**
     * Obtained from sharedComponent(); every option read and write in this class goes through this
     * object.
     */
    EComboComponent comboComponent = EComboComponent.sharedComponent();

    /**
     * Comes from the OptionContext extra. When it is null, onStart creates one, and
     * printerSettingActivityResult sets it back to null after the printer changes.
     */
    EComboOptionContext optionContext;

    /**
     * Static, so one driver object outlives each instance of this activity and is created only
     * when none exists yet; both the probe thread and updateSelectedPrinter use it.
     */
    public static MaintainPrinter mPrinter;

    /**
     * Supplies the printer IP to the component; it is rebuilt with a new DeviceSettings when the
     * print settings screen returns a new IP.
     */
    protected EComboComponent.IComboSystemSettings systemSettings;

    /**
     * Started anew by startLoadConThread on every onResume; endLoadConThread interrupts and joins
     * it.
     */
    protected Thread mLoadConfigThread;

    EComboComponent.IComboOptionListener optionListener;

    /**
     * Holds the latest value object for each option key; buildComboOptions replaces an entry each
     * time the component reports that option.
     */
    HashMap<EComboOptionItem.EComboOptionItemKey, OptionValue> optionValueMap = new HashMap<>();

    /**
     * Queried once in onCreate and passed to the sample size calculation when the preview is
     * decoded.
     */
    private int mMaximumTextureSize;

    /**
     * Handler message codes: SHOW_IMAGE decodes and shows the preview, and RELEASE_IMAGE frees it.
     */
    private final int SHOW_ERROR_DIALOG = 8;
    private final int SHOW_IMAGE = 9;
    private final int RELEASE_IMAGE = 10;
    private final int ERROR_FILE_NOT_FOUND = 0;
    /**
     * Set in onCreate; the handler's dialogs and preference reads depend on it.
     */
    private Context context = null;

    static final int REQUEST_SELECT_SIZE = 100;
    static final int REQUEST_SELECT_TYPE = 101;
    static final int REQUEST_SELECT_LAYOUT = 102;
    static final int REQUEST_SELECT_FRAME = 103;

    /**
     * Forwards picker results into the component by option position: 0 is size, 1 is type, 2 is
     * layout and 3 is frame.
     */
    ActivityBase.OptionItemChangedListenerCombo optionValueChangedListener;

    /**
     * Display strings for each option's choices, in the component's order, plus picture resource
     * ids where they are filled. ListOptionValue.bindOptions rebuilds these lists and the pickers
     * receive them, so a returned index points into the same list.
     */
    ArrayList<String> sizeStringList = new ArrayList<>();
    ArrayList<Integer> sizeBitmapResIdList = new ArrayList<>();
    ArrayList<String> typeStringList = new ArrayList<>();
    ArrayList<Integer> typeBitmapResIdList = new ArrayList<>();
    ArrayList<String> layoutStringList = new ArrayList<>();
    ArrayList<Integer> layoutBitmapResIdList = new ArrayList<>();
    ArrayList<String> frameStringList = new ArrayList<>();
    ArrayList<Integer> frameBitmapResIdList = new ArrayList<>();
    /**
     * Index of the current choice for each option, or -1 when it is not yet known. A -1 index
     * makes the matching value class fall back to the default choice, and the click handlers
     * recover it from the shown text.
     */
    private int mSizeSelectedIndex = -1;
    private int mTypeSelectedIndex = -1;
    private int mLayoutSelectedIndex = -1;
    private int mFrameSelectedIndex = -1;
    /**
     * Selections from the previous session, read from preferences minus one, so a stored 0 becomes
     * -1.
     */
    private int oldSizeSelectedIndex = -1;
    private int oldTypeSelectedIndex = -1;
    private int oldLayoutSelectedIndex = -1;
    private int oldFrameSelectedIndex = -1;
    final String TAG = "COMBO";

    /**
     * File path of the chosen photo; SHOW_IMAGE also compares it with the stored imageTmpOrgPath
     * to decide which source to decode.
     */
    private String imagePath = null;
    /**
     * Content URI of the chosen photo; on API 29 and later the photo is read through the
     * ContentResolver instead of the file path.
     */
    private Uri imageUri = null;
    /**
     * Rotated preview bitmap shown in viewImage; releaseResurce recycles it.
     */
    private Bitmap bitmapView;
    /**
     * Printer address handed to DeviceSettings and WiFiDirectManager.disconnect. It is replaced
     * from preferences after print settings and from the driver after a successful probe.
     */
    private String IPAddress = null;

    private GaTrackerData mGaTrackerData;

    /**
     * Container that receives viewImage on each SHOW_IMAGE and is cleared by releaseResurce. It is
     * null only when onCreate finished early, which onDestroy checks.
     */
    private ViewGroup layoutImage = null;
    private ImageView viewImage = null;

    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the activity reaches STARTED; each one forwards to the matching result method
     * below.
     */
    protected ActivityResultLauncher selectPhotoLauncher = registerForActivityResult(

            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {

                @Override
                public void onActivityResult(ActivityResult result) {
                    selectPhotoActivityResult(result);
                }
            });

    protected ActivityResultLauncher printerSettingLauncher = registerForActivityResult(

            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {

                @Override
                public void onActivityResult(ActivityResult result) {
                    printerSettingActivityResult(result);
                }
            });

    protected ActivityResultLauncher requestSelectFrameLauncher = registerForActivityResult(

            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {

                @Override
                public void onActivityResult(ActivityResult result) {
                    requestSelectFrameActivityResult(result);
                }
            });

    protected ActivityResultLauncher requestSelectLayouotLauncher = registerForActivityResult(

            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {

                @Override
                public void onActivityResult(ActivityResult result) {
                    requestSelectLayoutActivityResult(result);
                }
            });

    protected ActivityResultLauncher requestSelectSizeLauncher = registerForActivityResult(

            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {

                @Override
                public void onActivityResult(ActivityResult result) {
                    requestSelectSizeActivityResult(result);
                }
            });

    protected ActivityResultLauncher requestSelectTypeLauncher = registerForActivityResult(

            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {

                @Override
                public void onActivityResult(ActivityResult result) {
                    requestSelectTypeActivityResult(result);
                }
            });

    /**
     * Built with no Looper argument while the activity is constructed on the main thread, so every
     * message runs on the main thread where views can be touched, including messages posted by the
     * probe thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {

                case SHOW_ERROR_DIALOG:

                    int errStringId = message.arg1;
                    AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
                    String message1 = "";
                    alertDlg.setMessage(message1);

                    // 確認(OK)ボタン
                    alertDlg.setPositiveButton(context.getString(R.string.str_ok), null);

                    alertDlg.show();
                    break;
                case SHOW_IMAGE:
                    try {
                        // Frees any earlier preview first, because viewImage is added to
                        // layoutImage again below and addView throws if the view still has a
                        // parent.
                        releaseResurce();

                        // selectPhotoActivityResult writes these values: imageTmpOrgPath is the
                        // last photo path that was copied, and imageTmpPath is the temp copy made
                        // from it.
                        String imageTmpOrgPath = EpPref.getPrefString(context, "ComboSetting", "imageTmpOrgPath");
                        String imageTmpPath = EpPref.getPrefString(context, "ComboSetting", "imageTmpPath");
                        ContentResolver cr = EpApp.getAppContext().getContentResolver();

                        InputStream inputStream = null;
                        boolean b = true;
                        Uri mediaUri = null;
                        // Three cases choose the source. If the photo matches the stored original,
                        // b stays true and the temp copy file is decoded. If it is a different
                        // photo after an earlier copy, imageUri is opened as a stream and b is
                        // cleared. If no copy is stored, the photo path itself is decoded.
                        if (imagePath.equals(imageTmpOrgPath)) {
                            inputStream = null;
                        } else {
                            if (!imageTmpOrgPath.isEmpty()) {
                                mediaUri = imageUri;
                                try {
                                    inputStream = cr.openInputStream(mediaUri);
                                    imageTmpPath = null;
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    inputStream = null;
                                    imageTmpPath = null;
                                }
                                // A false b marks stream mode, which is used only on API 29 and
                                // later; below that level the photo path is decoded as a file.
                                b = false;
                                if (Build.VERSION.SDK_INT < 29) {
                                    imageTmpPath = imagePath;
                                }
                            } else {
                                imageTmpPath = imagePath;
                                inputStream = null;
                            }
                        }

                        int rotation = 0;
                        try {
                            ExifInterface exifInterface;
                            // ExifInterface(InputStream) reads through the stream, so the stream
                            // is reopened before the size pass below.
                            if (!b && (Build.VERSION.SDK_INT >= 29) && inputStream != null) {
                                try {
                                    exifInterface = new ExifInterface(inputStream);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    exifInterface = null;
                                }
                            } else {
                                exifInterface = new ExifInterface(imageTmpPath);
                            }
                            // Example: ORIENTATION_ROTATE_90 gives a rotation of 90, while any
                            // other value, including ORIENTATION_NORMAL, leaves it at 0.
                            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            EpLog.i(TAG, "ExifInterface = " + orientation);
                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    rotation = 90;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    rotation = 180;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    rotation = 270;
                                    break;
                                default:
                                    break;
                            }
                        } catch (IOException ex) {
                            // This break leaves the switch, so no preview is shown and the add
                            // button is not enabled.
                            EpLog.e(TAG, "ExifInterface エラー ");
                            break;
                        }
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);

                        // The first pass reads only outWidth and outHeight, without allocating
                        // pixels.
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        option.inJustDecodeBounds = true;
                        if (!b && (Build.VERSION.SDK_INT >= 29) && inputStream != null) {
                            try {
                                inputStream.close();
                                // Reopened because the EXIF read already consumed the first
                                // stream.
                                inputStream = cr.openInputStream(mediaUri);
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }
                            BitmapFactory.decodeStream(inputStream, null, option);
                            try {
                                inputStream.close();
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }
                        } else {
                            BitmapFactory.decodeFile(imageTmpPath, option);
                        }

                        // Example: a 4000 x 3000 photo gives max(4000/1280, 3000/1280) = max(3, 2)
                        // = 3 with integer division, and a photo under 1280 on both sides gives 0.
                        // The result goes, together with mMaximumTextureSize and the bounds, to
                        // EPCommonUtil.adjustSampleSize.
                        int view_height = 1280, view_width = 1280;
                        int sample_size = Math.max(option.outWidth / view_width,
                                option.outHeight / view_height);

                        // 画像サイズが大きい場合
                        option.inSampleSize = EPCommonUtil.adjustSampleSize(mMaximumTextureSize,
                                sample_size, option.outWidth, option.outHeight);


                        // The second pass decodes the pixels with the chosen inSampleSize; in
                        // stream mode imageUri is opened a third time.
                        option.inJustDecodeBounds = false;
                        Bitmap bitmap;
                        if (!b && (Build.VERSION.SDK_INT >= 29)) {
                            ContentResolver cr2 = EpApp.getAppContext().getContentResolver();
                            try {
                                inputStream = cr2.openInputStream(imageUri);
                            } catch (FileNotFoundException ex) {
                                ex.printStackTrace();
                            }
                            bitmap = BitmapFactory.decodeStream(inputStream, null, option);
                            try {
                                inputStream.close();
                            } catch (IOException ioException) {
                                ioException.printStackTrace();
                            }
                        } else {
                            bitmap = BitmapFactory.decodeFile(imageTmpPath, option);
                        }

                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();

                        // Applies the EXIF rotation while copying. A 90 or 270 degree turn swaps
                        // the sides, so a 3000 x 4000 decode becomes 4000 x 3000.
                        bitmapView = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        viewImage.setImageBitmap(bitmapView);
                        viewImage.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        // A null stream or null bitmap from the steps above ends in the
                        // NullPointerException catch, which blanks the image; an OutOfMemoryError
                        // is handled the same way.
                        layoutImage.addView(viewImage);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        viewImage.setImageBitmap(null);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        viewImage.setImageBitmap(null);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        viewImage.setImageBitmap(null);
                    }

                    EpLog.i(TAG, "imagePath = " + imagePath);

                    // Reached after any of the catches as well, so the button is enabled once
                    // decoding has been tried.
                    Button addButton = (Button) findViewById(R.id.btn_add);
                    addButton.setEnabled(true);
                    break;

                // Posted by the probe thread once the printer is reachable.
                case UPDATE_SELECTED_PRINTER:
                    EpLog.i("接続しました");
                    updateSelectedPrinter();
                    break;

                case START_LOADCONFIG:
                    break;
                case PROBE_ERROR:
                    break;
                // Posted 500 ms after onPause.
                case RELEASE_IMAGE:
                    releaseResurce();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Set by onBackPressed and endLoadConThread; the probe loop checks it before and after each 4
     * second wait.
     */
    protected boolean mIsCancelProbe = false;
    /**
     * Set to true by the probe thread after a successful probe.
     */
    protected boolean mHavePrinter = false;
    /**
     * Posted by the probe thread after driver initialization; it equals START_LOADCONFIG.
     */
    protected int mStartLoadConfigMessage = 6;
    /**
     * Guards the reconnect, so one run of the probe thread calls WiFiDirectManager.reconnect at
     * most once; startActivityPhoto clears it.
     */
    private boolean isTryConnectSimpleAp = false;
    protected int escprSetPrinterSuccessed = -1; // 0以外(-1)は選択してない状態

    /**
     * Reads the extras and the previous selections, builds the UI, binds the component, and wires
     * the four option pickers, photo selection and the add button; printing starts only from the
     * add button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity is not restored. It returns result 9 to the caller and closes, and
        // onDestroy then skips saving because layoutImage is still null.
        if (savedInstanceState != null) {
            int resetProcess = 9;
            setResult(resetProcess);
            finish();
            return;
        }

        mGaTrackerData = GaTrackerData.getInstance(this);

        Intent intent = getIntent();
        final String title = intent.getStringExtra("Title");
        // Enum.valueOf throws IllegalArgumentException when the extra names no EComboType, and
        // NullPointerException when the extra is missing.
        comboType = EComboComponent.EComboType.valueOf(intent.getStringExtra("ComboTypeName"));

        //IPアドレス取得
        IPAddress = intent.getStringExtra("192.168.10.1");

        //imagePath画像パス取得
        imagePath = intent.getStringExtra("imagePath");

        //imageUri取得
        String iUri = intent.getStringExtra("imageUri");
        if (iUri != null) {
            imageUri = Uri.parse(iUri);
        }

        //オプションコンテキスト取得
        optionContext = intent.getParcelableExtra("OptionContext");

        // Saved indexes are stored one higher, so subtracting one restores the zero-based index.
        oldSizeSelectedIndex = EpPref.getPrefInt(this, "ComboSetting", "SettingSize") - 1;
        oldTypeSelectedIndex = EpPref.getPrefInt(this, "ComboSetting", "SettingType") - 1;
        oldLayoutSelectedIndex = EpPref.getPrefInt(this, "ComboSetting", "SettingLayout") - 1;
        oldFrameSelectedIndex = EpPref.getPrefInt(this, "ComboSetting", "SettingFlame") - 1;

        if(comboType.name().equals(EComboComponent.EComboType.SheetPrint.name())){
            setContentView(R.layout.combo_preview2);
        }else{
            setContentView(R.layout.combo_preview);
        }
        setActionBar(title, true);

        this.setWindowInsets((Toolbar)findViewById(R.id.navigation_bar), (RelativeLayout)findViewById(R.id.relative_layout));

        mMaximumTextureSize = EPCommonUtil.getMaximumTextureSize();

        layoutImage = findViewById(R.id.linear_layout_image);
        viewImage = new ImageView(this);

        // The component asks these settings for the printer IP; DeviceSettings is built here once
        // from the IP passed in.
        this.systemSettings = new EComboComponent.IComboSystemSettings() {

            DeviceSettings settings = new DeviceSettings(ActivitySyntheticsheet.this.getApplicationContext(), IPAddress);

            @Override
            public String getPrinterIPAddress() {
                return settings.getPrinterIPAddress();
            }
        };
        this.comboComponent.setSystemSettings(systemSettings);

        if (mPrinter == null) {
            mPrinter = new MaintainPrinter();
        }

        // Must be set before any handler message or dialog uses it.
        context = this;

        // onOptionItemChanged shows the loading dialog, and onComboOptionChanged dismisses it once
        // the component answers.
        optionValueChangedListener = new OptionItemChangedListenerCombo() {

            @Override
            public void onOptionItemChanged(EComboOptionItem optionItem) {
                EpLog.e("ActivityComboSetting", "onOptionItemChanged");
                loading.show();
                comboComponent.setComboOptionItem(optionItem);
            }

            // Looks up the option by its position in the component's list, selects the given
            // choice there and sends it back; the component's answer arrives through
            // optionListener.
            @Override
            public void ItemSelected(int optionItem, int position) {
                EpLog.i("ActivityComboSetting", "ItemSelected");
                EComboOptionItem optionItem1 = (EComboOptionItem) comboComponent.getComboOptionItems().get(optionItem);
                optionItem1.selectChoice(position);
                comboComponent.setComboOptionItem(optionItem1);
            }

            @Override
            public void ItemSelected(int optionItem) {
                EpLog.e("ActivityComboSetting", "ItemSelected error");
            }
        };

        // Called by the component after an option changes. The changed item comes first and any
        // items it refreshed follow, so every affected option view is rebuilt.
        this.optionListener = new EComboComponent.IComboOptionListener() {

            @Override
            public void onComboOptionChanged(EComboOptionItem optionItem, ArrayList<EComboOptionItem> refreshedOptionItems, EComboComponent.IComboOptionListener.ComboOptionChangedError error) {
                EpLog.i("ActivityComboSetting", "onComboOptionChanged");
                ArrayList<EComboOptionItem> optionItems = new ArrayList<>();
                optionItems.add(optionItem);
                if (refreshedOptionItems != null) {
                    optionItems.addAll(refreshedOptionItems);
                }

                buildComboOptions(optionItems);
                loading.dismiss();
                if (error != null) {
                    showErrorDialog(string(error.name()));
                }
            }
        };
        // When the intent carries no context, onStart creates one and binds it again.
        this.comboComponent.bindComboOptionContext(optionContext, optionListener);

        //用紙サイズ変更
        LinearLayout paperSizeLayout = findViewById(R.id.paper_size_view_layout);

        // Opens the choice picker with the current size list and index; the result returns through
        // requestSelectSizeLauncher.
        paperSizeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySyntheticsheet.this, ActivitySelectOption.class);

                intent.putStringArrayListExtra("OptionStringList", sizeStringList);
                intent.putIntegerArrayListExtra("OptionBitmapResIdList", sizeBitmapResIdList);

                // After another option changes, this index is -1, so it is recovered by matching
                // the shown text against the list; if nothing matches, it stays -1.
                if (mSizeSelectedIndex < 0) {
                    TextView paperSizeText = (TextView) findViewById(R.id.paper_size_info);
                    String text = paperSizeText.getText().toString();
                    for (int i = 0; i < sizeStringList.size(); i++) {
                        if (text.equals(sizeStringList.get(i))) {
                            mSizeSelectedIndex = i;
                            break;
                        }
                    }
                }
                intent.putExtra("OptionSelectedIndex", mSizeSelectedIndex);
                intent.putExtra("SetTitleText", getString(R.string.paper_size));
                requestSelectSizeLauncher.launch(intent);
            }
        });

        //用紙タイプ変更
        LinearLayout paperTypeLayout = findViewById(R.id.paper_type_view_layout);
        paperTypeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySyntheticsheet.this, ActivitySelectOption.class);
                intent.putStringArrayListExtra("OptionStringList", typeStringList);
                intent.putIntegerArrayListExtra("OptionBitmapResIdList", typeBitmapResIdList);

                // Same recovery from the shown text as for paper size.
                if (mTypeSelectedIndex < 0) {
                    TextView paperSizeText = (TextView) findViewById(R.id.paper_type_info);
                    String text = paperSizeText.getText().toString();
                    for (int i = 0; i < typeStringList.size(); i++) {
                        if (text.equals(typeStringList.get(i))) {
                            mTypeSelectedIndex = i;
                            break;
                        }
                    }
                }
                intent.putExtra("OptionSelectedIndex", mTypeSelectedIndex);
                intent.putExtra("SetTitleText", getString(R.string.PrintMediaType_title));

                requestSelectTypeLauncher.launch(intent);

            }
        });

        //レイアウト変更
        LinearLayout layoutLayout = findViewById(R.id.layout_view_layout);
        layoutLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySyntheticsheet.this, ActivitySelectOption.class);
                intent.putStringArrayListExtra("OptionStringList", layoutStringList);
                intent.putIntegerArrayListExtra("OptionBitmapResIdList", layoutBitmapResIdList);

                if (mLayoutSelectedIndex < 0) {
                    TextView paperSizeText = (TextView) findViewById(R.id.layout_info);
                    String text = paperSizeText.getText().toString();
                    for (int i = 0; i < layoutStringList.size(); i++) {
                        if (text.equals(layoutStringList.get(i))) {
                            mLayoutSelectedIndex = i;
                            break;
                        }
                    }
                }
                intent.putExtra("OptionSelectedIndex", mLayoutSelectedIndex);
                intent.putExtra("SetTitleText", getString(R.string.layout));
                requestSelectLayouotLauncher.launch(intent);
            }
        });
        //枠選択
        LinearLayout flameViewLayout = findViewById(R.id.frame_view_layout);
        flameViewLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySyntheticsheet.this, ActivitySelectOption.class);
                intent.putStringArrayListExtra("OptionStringList", frameStringList);
                intent.putIntegerArrayListExtra("OptionBitmapResIdList", frameBitmapResIdList);

                if (mFrameSelectedIndex < 0) {
                    TextView frameInfoText = (TextView) findViewById(R.id.frame_info);
                    String text = frameInfoText.getText().toString();
                    for (int i = 0; i < frameStringList.size(); i++) {
                        if (text.equals(frameStringList.get(i))) {
                            mFrameSelectedIndex = i;
                            break;
                        }
                    }
                }
                intent.putExtra("OptionSelectedIndex", mFrameSelectedIndex);
                intent.putExtra("SetTitleText", getString(R.string.OptionFrame));
                requestSelectFrameLauncher.launch(intent);
            }
        });

        //    確認メッセージ
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Not cancelable, so OK is the only way out, and it always continues to photo selection.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(R.string.combo_image_set);
        //    OKボタン
        alertDialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityPhoto();
            }
        })
                // ダイアログの作成
                .create();



        View selectPhotoButton = findViewById(R.id.btn_select_photo);
        selectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the PhotoSend type asks for confirmation first.
                if (comboType.name().equals(EComboComponent.EComboType.PhotoSend.name())) {
                    alertDialog.show();
                } else {
                    startActivityPhoto();
                }
            }
        });


        // Stays disabled until a photo is shown or picked.
        Button addButton = (Button) findViewById(R.id.btn_add);
        addButton.setEnabled(false);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File file = new File(imagePath);
                // Example: 10 * 1024 * 1024 = 10485760 bytes. A photo of that size or larger is
                // refused with a message naming 10, and nothing is written.
                if (file.length() >= 10 * 1024 * 1024) {
                    new AlertDialog.Builder(context)
                            .setCancelable(false)
                            .setTitle(getString(R.string.err_title_file_size_gdocs))
                            .setMessage(String.format(getString(R.string.err_file_size_gdocs), 10))
                            .setPositiveButton(R.string.str_ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                        }
                                    })
                            // ダイアログの作成
                            .create()
                            .show();
                } else {

                    // Uses a fixed name in the cache dir, so each print overwrites the previous
                    // temp.jpg.
                    File dataDir = getCacheDir();
                    final String tempFilePath = new File(dataDir.getAbsolutePath(),
                            "temp.jpg").getAbsolutePath();
                    // For SheetPrint, show() returns at once and reEncode then writes temp.jpg on
                    // the main thread before the user can answer, so the file exists when OK
                    // starts ComboProcess.
                    if (comboType.name().equals(EComboComponent.EComboType.SheetPrint.name())) {
                        //A4チェック
                        AlertCustomDialog.Builder a4Check = new AlertCustomDialog.Builder(context);
                        a4Check.setCancelable(false)
                                .setMessage(R.string.combo_A4_set)
                                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        sendPrintData("Sheet");
                                        //印刷処理
                                        final ComboProcess combo = new ComboProcess(ActivitySyntheticsheet.this);
                                        combo.startCombo(comboType, tempFilePath);
                                    }
                                })
                                // ダイアログの作成
                                .create();
                        a4Check.show();

                        //一時ファイルに保存
                        reEncode(tempFilePath);

                    } else {

                        //一時ファイルに保存
                        reEncode(tempFilePath);

                        // GA トラッキングの送信
                        sendPrintData("Photo");

                        //印刷処理
                        final ComboProcess combo = new ComboProcess(ActivitySyntheticsheet.this);
                        // Other types re-encode first, then send tracking, then start the print
                        // job with the file just written.
                        combo.startCombo(comboType, tempFilePath);

                    }
                }
            }
        });
    }

    /**
     * Sends a print event labelled Greeting Card with the given cardType, which is Sheet or Photo
     * here.
     */
    private void sendPrintData(String cardType) {
        // GA コンボ印刷の送信
        mGaTrackerData.sendPrintData(this,
                "Greeting Card", cardType,
                null, null);
    }

    // 元画像を10MB未満になるまで品質を下げてJPEG再圧縮する
    private void reEncode(String temp_file_path) {
        // Starts at 110 because the loop subtracts 10 before each write: the first file is written
        // at quality 100, then 90, 80 and so on, until temp.jpg is under 10485760 bytes.
        int quality = 110;
        do {
            //一時ファイルに保存
            Mat src = null;
            quality -= 10;
            // Each pass reads the source again: through imageUri on API 29 and later when a URI is
            // set, otherwise from imagePath.
            if ((Build.VERSION.SDK_INT >= 29) && (imageUri != null) && !imageUri.toString().isEmpty()) {
                src = EPCommonUtil.openCVimreadIF(imageUri, -1);
            } else {
                src = EPCommonUtil.openCVimreadIF(imagePath);
            }
            MatOfInt mMatOfInt = new MatOfInt(Imgcodecs.IMWRITE_JPEG_QUALITY, quality);
            // Each pass replaces temp.jpg, and the loop condition checks the size of the new file.
            Imgcodecs.imwrite(temp_file_path, src, mMatOfInt);
        } while (new File(temp_file_path).length() >= 10 * 1024 * 1024);

        // EXIFデータをCopyする
        try {
            // Only the orientation tag is copied onto temp.jpg, so the printed file carries the
            // same rotation the preview used.
            ExifInterface exifInterfaceSrc;
            if ((Build.VERSION.SDK_INT >= 29) && (imageUri != null) && !imageUri.toString().isEmpty()) {
                ContentResolver cr = EpApp.getAppContext().getContentResolver();
                try {
                    InputStream inputStream = cr.openInputStream(imageUri);
                    exifInterfaceSrc = null;
                    if (inputStream != null) {
                        try {
                            exifInterfaceSrc = new ExifInterface(inputStream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            inputStream.close();
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    exifInterfaceSrc = null;
                }
            } else {
                exifInterfaceSrc = new ExifInterface(imagePath);
            }

            ExifInterface exifInterfaceDst = new ExifInterface(temp_file_path);
            // When the source has no orientation tag, ORIENTATION_UNDEFINED is read and that value
            // is written.
            exifInterfaceDst.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifInterfaceSrc.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)));
            exifInterfaceDst.saveAttributes();
        } catch (IOException e) {
            // An IO failure here is only logged; temp.jpg keeps its pixels but gets no copied
            // orientation.
            EpLog.e(e.getMessage());
        }
    }

    /**
     * Replays the saved selections onto a newly bound option context in the order size, type,
     * layout, frame, with short pauses in between. Each step selects a choice, sends it to the
     * component and rebuilds the option views before the next step.
     */
    protected void resetParam() {
        // No saved size means no earlier session was saved, so the defaults remain.
        if (oldSizeSelectedIndex < 0) return;
        mSizeSelectedIndex = oldSizeSelectedIndex;
        // These indexes are -1 during the replay, so each intermediate rebuild uses the default
        // choice for options not yet restored; the saved values are put back after the frame step.
        mTypeSelectedIndex = -1;
        mLayoutSelectedIndex = -1;
        mFrameSelectedIndex = -1;

        EpLog.i("ActivityComboSetting", "resetParam");
        // Positions 0 to 3 in the component's item list are size, type, layout and frame, matching
        // the positions used by the picker results.
        EComboOptionItem optionItem0 = (EComboOptionItem) comboComponent.getComboOptionItems().get(0);
        optionItem0.selectChoice(mSizeSelectedIndex);
        comboComponent.setComboOptionItem(optionItem0);
        ArrayList<EComboOptionItem> optionItems0 = comboComponent.getComboOptionItems();
        buildComboOptions(optionItems0);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }

        EComboOptionItem optionItem1 = (EComboOptionItem) comboComponent.getComboOptionItems().get(1);
        optionItem1.selectChoice(oldTypeSelectedIndex);
        comboComponent.setComboOptionItem(optionItem1);
        ArrayList<EComboOptionItem> optionItems1 = comboComponent.getComboOptionItems();
        buildComboOptions(optionItems1);

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }

        EComboOptionItem optionItem2 = (EComboOptionItem) comboComponent.getComboOptionItems().get(2);
        optionItem2.selectChoice(oldLayoutSelectedIndex);
        comboComponent.setComboOptionItem(optionItem2);
        ArrayList<EComboOptionItem> optionItems2 = comboComponent.getComboOptionItems();
        buildComboOptions(optionItems2);

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
        }

        EComboOptionItem optionItem3 = (EComboOptionItem) comboComponent.getComboOptionItems().get(3);
        optionItem3.selectChoice(oldFrameSelectedIndex);
        comboComponent.setComboOptionItem(optionItem3);

        // With the saved indexes back in place, the final rebuild binds each view to its restored
        // choice.
        mTypeSelectedIndex = oldTypeSelectedIndex;
        mLayoutSelectedIndex = oldLayoutSelectedIndex;
        mFrameSelectedIndex = oldFrameSelectedIndex;

        ArrayList<EComboOptionItem> optionItems3 = comboComponent.getComboOptionItems();
        buildComboOptions(optionItems3);
    }

    /**
     * Disconnects the printer link before opening the picker; when the activity resumes, onResume
     * starts a probe thread that connects again.
     */
    protected void startActivityPhoto() {

        WiFiDirectManager.disconnect(this, "printer", IPAddress);
        // Cleared so the next probe run may try a reconnect again.
        isTryConnectSimpleAp = false;

        selectPhotoLauncher.launch(ImageSelectActivity.startAddImageSelect(this,
                1, null, 1, 1, -1));
    }

    /**
     * Creates an option context only when none came with the intent or the printer was changed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (this.optionContext != null) {
            EpLog.e("onStart", "getComboOptionItems");
        } else {
            EpLog.e("onStart", "fetchComboOptionContext");
            this.fetchComboOptionContext();  //コンテキスト作成
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EpLog.i();
        // A new probe thread starts on every resume.
        this.startLoadConThread();
        if (mLoadConfigThread != null && mLoadConfigThread.isAlive()) {
            EpLog.i("接続中");
        } else {
            EpLog.i("画像表示");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.sendEmptyMessageDelayed(RELEASE_IMAGE, 500);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens print settings; a newly chosen printer comes back through
        // printerSettingActivityResult.
        if (id == R.id.Menu_Show_PrintSettings) {
            Intent intent = new Intent(this, SyntheticsheetPrintSettingScr.class);
            printerSettingLauncher.launch(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first keeps the menu from holding duplicate items when it is prepared again.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    /**
     * Recycles the preview bitmap and removes viewImage from its parent so SHOW_IMAGE can add it
     * again; when nothing is shown, only the view calls run.
     */
    protected void releaseResurce() {
        if (bitmapView != null) {
            bitmapView.recycle();
        }
        bitmapView = null;
        viewImage.setImageDrawable(null);
        layoutImage.removeAllViews();
        System.gc();
    }


    /**
     * Takes the first selected image. When it differs from the stored original, the old temp copy
     * is deleted, a new copy is made from the URI, and both paths are saved for SHOW_IMAGE.
     */
    protected void selectPhotoActivityResult(ActivityResult result) {
        ArrayList<String> imageList = null;
        ArrayList<Uri> uriList = null;

        int resultCode = result.getResultCode();
        Intent data = result.getData();

        // A cancel or missing data leaves the current photo in place.
        if (resultCode == RESULT_OK && data != null) {
            imageList = data.getStringArrayListExtra("imageList");
            uriList = data.getParcelableArrayListExtra("uriList");
            if (imageList != null) {
                imagePath = imageList.get(0);
                imageUri = uriList.get(0);
                EpLog.i(TAG, "imagePath = " + imagePath);

                Button addButton = (Button) findViewById(R.id.btn_add);
                addButton.setEnabled(true);
                // The path is always saved; the URI is saved only when it is present.
                EpPref.savePref(context, "ComboSetting", "imagePath", imagePath);
                if ((imageUri != null) && !imageUri.toString().isEmpty()) {
                    EpPref.savePref(context, "ComboSetting", "imageUri", imageUri.toString());
                }

                String imageTmpOrgPath = EpPref.getPrefString(context, "ComboSetting", "imageTmpOrgPath");
                String imageTmpPath = EpPref.getPrefString(context, "ComboSetting", "imageTmpPath");

                // The same photo as the stored original means the temp copy is still current and
                // is kept.
                if (!imagePath.equals(imageTmpOrgPath)) {
                    if ((imageUri != null) && !imageUri.toString().isEmpty()) {
                        String delFilePath = imageTmpPath;
                        if (!delFilePath.isEmpty()) {
                            ImageTemp.deleteTempImage(delFilePath);
                        }
                        imageTmpPath = ImageTemp.copyTempImage(context, imageUri);
                    }
                    // Without a URI, the previous imageTmpPath is stored again unchanged next to
                    // the new original path.
                    EpPref.savePref(context, "ComboSetting", "imageTmpPath", imageTmpPath);
                    EpPref.savePref(context, "ComboSetting", "imageTmpOrgPath", imagePath);
                }
            }
        }

        // Sent for every result, including a cancel with null data.
        GaTrackerData.GaSendTapDataImageSelect(this, data, mGaTrackerData);
    }

    /**
     * On RESULT_OK, the new IP is read from the PrintSetting preferences. The option context is
     * dropped so the next onStart fetches one for this printer, and all indexes are reset to -1 so
     * the defaults apply.
     */
    protected void printerSettingActivityResult(ActivityResult result) {

        if (result.getResultCode() == RESULT_OK) {
            SharedPreferences preferences = getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
            IPAddress = preferences.getString("PRINTER_IP", null);

            optionContext = null;
            systemSettings = null;
            systemSettings = new EComboComponent.IComboSystemSettings() {

                DeviceSettings settings = new DeviceSettings(ActivitySyntheticsheet.this.getApplicationContext(), IPAddress);

                @Override
                public String getPrinterIPAddress() {
                    EpLog.d("hoge", settings.getPrinterIPAddress());
                    return settings.getPrinterIPAddress();
                }
            };

            mSizeSelectedIndex = -1;
            mTypeSelectedIndex = -1;
            mLayoutSelectedIndex = -1;
            mFrameSelectedIndex = -1;
            comboComponent.setSystemSettings(systemSettings);
        }
    }

    /**
     * Stores the returned index, or keeps the old one if the extra is missing. It clears the other
     * three indexes so the component's refreshed choices take their defaults, then forwards the
     * choice as option position 3.
     */
    protected void requestSelectFrameActivityResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        Intent data = result.getData();

        if (resultCode == RESULT_OK && data != null) {

            mFrameSelectedIndex = data.getIntExtra("OptionReturnIndex", mFrameSelectedIndex);

            mSizeSelectedIndex = -1;
            mTypeSelectedIndex = -1;
            mLayoutSelectedIndex = -1;
            EpLog.i("ActivitySyntheticsheet", "タイプ :: onActivityResult");
            optionValueChangedListener.ItemSelected(3, mFrameSelectedIndex);

            TextView frameInfoText = (TextView) findViewById(R.id.frame_info);
            // The text comes from the list built by the last bindOptions, indexed by the returned
            // position.
            frameInfoText.setText(frameStringList.get(mFrameSelectedIndex));
        }
    }

    /**
     * Same flow as the frame result, forwarded as option position 2.
     */
    protected void requestSelectLayoutActivityResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        Intent data = result.getData();

        if (resultCode == RESULT_OK && data != null) {

            mLayoutSelectedIndex = data.getIntExtra("OptionReturnIndex", mLayoutSelectedIndex);

            mSizeSelectedIndex = -1;
            mTypeSelectedIndex = -1;
            mFrameSelectedIndex = -1;
            EpLog.i("ActivitySyntheticsheet", "タイプ :: onActivityResult");
            optionValueChangedListener.ItemSelected(2, mLayoutSelectedIndex);

            TextView layoutInfoText = (TextView) findViewById(R.id.layout_info);
            layoutInfoText.setText(layoutStringList.get(mLayoutSelectedIndex));
        }
    }

    /**
     * Same flow as the frame result, forwarded as option position 0.
     */
    protected void requestSelectSizeActivityResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        Intent data = result.getData();

        if (resultCode == RESULT_OK && data != null) {

            mSizeSelectedIndex = data.getIntExtra("OptionReturnIndex", mSizeSelectedIndex);

            mTypeSelectedIndex = -1;
            mLayoutSelectedIndex = -1;
            mFrameSelectedIndex = -1;
            EpLog.i("ActivitySyntheticsheet", "サイズ :: onActivityResult");
            optionValueChangedListener.ItemSelected(0, mSizeSelectedIndex);
            TextView paperSizeText = (TextView) findViewById(R.id.paper_size_info);
            paperSizeText.setText(sizeStringList.get(mSizeSelectedIndex));
        }
    }

    /**
     * Same flow as the frame result, forwarded as option position 1.
     */
    protected void requestSelectTypeActivityResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        Intent data = result.getData();

        if (resultCode == RESULT_OK && data != null) {

            mTypeSelectedIndex = data.getIntExtra("OptionReturnIndex", mTypeSelectedIndex);

            mSizeSelectedIndex = -1;
            mLayoutSelectedIndex = -1;
            mFrameSelectedIndex = -1;
            EpLog.i("ActivitySyntheticsheet", "タイプ :: onActivityResult");
            optionValueChangedListener.ItemSelected(1, mTypeSelectedIndex);
            TextView paperSizeText = (TextView) findViewById(R.id.paper_type_info);
            paperSizeText.setText(typeStringList.get(mTypeSelectedIndex));
        }
    }

    /**
     * Saves the four selections one higher, so an unknown -1 is stored as 0 and read back as -1 by
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        EpLog.d("ActivityImageViewSelect", "onDestroy");
        // layoutImage is null only when onCreate finished early, so there is nothing to save.
        if (layoutImage == null) {
            super.onDestroy();
            return;
        }
        // Recovers any -1 index from the shown text, as the picker click handlers do.
        if (mSizeSelectedIndex < 0) {
            TextView paperSizeText = (TextView) findViewById(R.id.paper_size_info);
            String text = paperSizeText.getText().toString();
            for (int i = 0; i < sizeStringList.size(); i++) {
                if (text.equals(sizeStringList.get(i))) {
                    mSizeSelectedIndex = i;
                    break;
                }
            }
        }
        //用紙タイプ
        if (mTypeSelectedIndex < 0) {
            TextView paperSizeText = (TextView) findViewById(R.id.paper_type_info);
            String text = paperSizeText.getText().toString();
            for (int i = 0; i < typeStringList.size(); i++) {
                if (text.equals(typeStringList.get(i))) {
                    mTypeSelectedIndex = i;
                    break;
                }
            }
        }
        //レイアウト
        if (mLayoutSelectedIndex < 0) {
            TextView paperSizeText = (TextView) findViewById(R.id.layout_info);
            String text = paperSizeText.getText().toString();
            for (int i = 0; i < layoutStringList.size(); i++) {
                if (text.equals(layoutStringList.get(i))) {
                    mLayoutSelectedIndex = i;
                    break;
                }
            }
        }
        //枠
        if (mFrameSelectedIndex < 0) {
            TextView frameInfoText = (TextView) findViewById(R.id.frame_info);
            String text = frameInfoText.getText().toString();
            for (int i = 0; i < frameStringList.size(); i++) {
                if (text.equals(frameStringList.get(i))) {
                    mFrameSelectedIndex = i;
                    break;
                }
            }
        }

        EpPref.savePref(this, "ComboSetting", "SettingSize", mSizeSelectedIndex + 1);
        EpPref.savePref(this, "ComboSetting", "SettingType", mTypeSelectedIndex + 1);
        EpPref.savePref(this, "ComboSetting", "SettingLayout", mLayoutSelectedIndex + 1);
        EpPref.savePref(this, "ComboSetting", "SettingFlame", mFrameSelectedIndex + 1);
        super.onDestroy();
    }

    /**
     * Stops any probe loop, returns the image path with result code 18, empties the temp folder
     * and finishes through closeActivity.
     */
    @Override
    public void onBackPressed() {
        mIsCancelProbe = true;

        Intent intent = new Intent();
        ArrayList<String> imageList = new ArrayList<>();
        imageList.add(imagePath);
        intent.putStringArrayListExtra("imageList", imageList);
        setResult(18, intent);

        // テンポラリデータを無条件で削除しておく
        EpFileCP.initTempFolder2();
        closeActivity();
    }

    /**
     * Search key presses are swallowed, and back presses go to onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // サーチ無効化
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_SEARCH) {
            EpLog.e("key search", "diable");
            return true;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Creates a fresh value object for each reported option; each constructor fills the default
     * for a -1 index and rebinds its view and lists. Keys other than the four handled here are
     * ignored.
     */
    void buildComboOptions(ArrayList<EComboOptionItem> optionItems) {
        EpLog.d("buildComboOptions", "optionItems = " + optionItems);
        for (EComboOptionItem optionItem : optionItems) {
            EComboOptionItem.EComboOptionItemKey key = optionItem.getKey();
            switch (key) {
                case PrintMediaType:
                    this.optionValueMap.put(key, new PrintMediaTypeValue(optionItem));
                    break;

                case PrintMediaSize:
                    this.optionValueMap.put(key, new PrintMediaSizeValue(optionItem));
                    break;

                case PrintLayoutType:
                    this.optionValueMap.put(key, new PrintLayoutTypeValue(optionItem));
                    break;

                case PrintFrameType:
                    this.optionValueMap.put(key, new PrintFrameTypeValue(optionItem));
                    break;

                default:
                    break;
            }
        }
    }

    void closeActivity() {
        Intent intent = new Intent();
        // Hands the component's bound option context back to the caller.
        intent.putExtra("OptionContext", this.comboComponent.getBindedComboOptionContext());
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Asks the component for a new option context. On success the context is bound, the views are
     * built and the saved selections are replayed; on error, a dialog closes the activity when it
     * is dismissed.
     */
    void fetchComboOptionContext() {
        loading.show();
        EpLog.i("ActivityComboSetting", "fetchComboOptionContext");
        this.comboComponent.createComboOptionContext(new EComboComponent.IComboOptionContextListener() {

            @Override
            public void onComboOptionContextCreated(EComboOptionContext optionContext, EComboComponent.IComboOptionContextListener.ContextCreationError error) {
                loading.dismiss();
                ActivitySyntheticsheet.this.optionContext = optionContext;
                if (error == null) {        // OK
                    EpLog.i("fetchComboOptionContext", "bindComboOptionContext");
                    comboComponent.bindComboOptionContext(optionContext, optionListener);
                    buildComboOptions(comboComponent.getComboOptionItems());
                    // Runs after the first build, so the item list exists before the replay
                    // starts.
                    resetParam();
                } else {    // Error
                    showErrorDialog(string(error.name()), DialogButtons.Ok, new IClose() {

                        @Override
                        public void onClose(ClickButton clickedButton) {
                            closeActivity();
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears the cancel flag first so an earlier cancel does not stop the new run; the thread ends
     * by posting UPDATE_SELECTED_PRINTER when the printer is reachable.
     */
    public void startLoadConThread() {
        mIsCancelProbe = false;

        //  Probeスレッド起動
        mLoadConfigThread = new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                int result = 0;
                // 接続が不要ならそのままプリンター選択を通知する
                if (!WiFiDirectManager.isNeedConnect(ActivitySyntheticsheet.this, "printer")) {
                    mHandler.sendEmptyMessage(UPDATE_SELECTED_PRINTER);
                    return;
                }

                // The printer ID saved by print settings is the probe target.
                SharedPreferences preferences = getSharedPreferences("PrintSetting",
                        MODE_PRIVATE);
                String printerID = preferences.getString("PRINTER_ID", null);
                EpLog.i("new load Config thread");
                // Initializes the driver before the first probe; the same call is repeated for the
                // -1051 retry.
                mPrinter.doInitDriver(EpApp.getAppContext(), EPS_COMM_BID);
                mHandler.sendEmptyMessage(mStartLoadConfigMessage);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Checked again after the 500 ms wait. If a link is still needed, a reconnect is
                // tried once, and when it starts, the thread ends without probing.
                if (!WiFiDirectManager.isNeedConnect(ActivitySyntheticsheet.this, "printer")) {
                    isTryConnectSimpleAp = false;
                } else {
                    if (!isTryConnectSimpleAp) {
                        isTryConnectSimpleAp = true;
                        boolean isReconnect = WiFiDirectManager.reconnect(ActivitySyntheticsheet.this, "printer", -1);
                        if (isReconnect) {
                            return;
                        }
                    }
                }
                EpLog.i("mPrinter.doProbePrinter printerID" + printerID);
                // A result of 0 means the printer was found; any other value is a driver error
                // code.
                result = mPrinter.doProbePrinter(EPS_SEARCH_TIMEOUT, EPS_PRB_BYID, printerID);

                // -1051 の場合はドライバを初期化し直して一度だけリトライする
                if (result == -1051) {
                    mPrinter.doInitDriver(EpApp.getAppContext(), EPS_COMM_BID);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    result = mPrinter.doProbePrinter(EPS_SEARCH_TIMEOUT, EPS_PRB_BYID, printerID);
                }
                // -1 marks that no printer is set until the probe succeeds.
                escprSetPrinterSuccessed = -1;
                // Keeps probing every 4 seconds until the printer is found or the run is
                // cancelled, posting PROBE_ERROR with the code before each wait. An interrupt from
                // endLoadConThread wakes the sleep, and the flag that was already set then ends
                // the loop.
                while (!mIsCancelProbe) {
                    EpLog.d("*****************");
                    if (result == 0) {
                        break;
                    } else {
                        try {
                            Message msg = new Message();
                            msg.what = PROBE_ERROR;
                            Bundle bundle = new Bundle();
                            bundle.putInt(PROBE_RESULT, result);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                            Thread.sleep(4000);
                            if (!mIsCancelProbe) {
                                EpLog.d("mPrinter.doProbePrinter:" + printerID);
                                result = mPrinter.doProbePrinter(EPS_SEARCH_TIMEOUT, EPS_PRB_BYID, printerID);
                                EpLog.i("Probe Printer result: " + result);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                EpLog.i("Probe Printer result: " + result);

                // Only a successful probe reaches the main thread; a cancelled run posts nothing.
                if (result == 0) {
                    mPrinter.setMSearchPos(0);
                    escprSetPrinterSuccessed = 0;
                    mHavePrinter = true;
                    mHandler.sendEmptyMessage(UPDATE_SELECTED_PRINTER);
                }
            }
        });
        mLoadConfigThread.start();

    }


    /**
     * Sets the cancel flag before interrupting, so the loop exits instead of probing again, then
     * joins. The join runs on the caller's thread, which is the main thread when called from
     * updateSelectedPrinter.
     */
    public void endLoadConThread() {
        mIsCancelProbe = true;
        if ((mLoadConfigThread != null) && (mLoadConfigThread.isAlive())) {
            mLoadConfigThread.interrupt();
            try {
                mLoadConfigThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mLoadConfigThread = null;
        }
    }

    /**
     * Runs on the main thread from the handler. It stops the probe thread, takes the printer IP
     * from the driver and queues the preview decode.
     */
    public void updateSelectedPrinter() {
        this.endLoadConThread();
        IPAddress = mPrinter.doGetIp();
        EpLog.e("updateSelectedPrinter", "printerIP = " + IPAddress);
        EpLog.i("画像表示");
        // Sent as a separate message 10 ms later, so the decode runs after this handler call
        // returns.
        mHandler.sendEmptyMessageDelayed(SHOW_IMAGE, 10);
    }


    /**
     * Uses the default choice position when the type index is unknown, then binds paper_type_info
     * and attaches the shared change listener.
     */
    class PrintMediaTypeValue extends ListOptionValue {

        public PrintMediaTypeValue(EComboOptionItem optionItem) {
            super();

            // A -1 index, set by a picker result for another option or by resetParam, takes the
            // default choice position so bindOptions gets a valid index.
            if (mTypeSelectedIndex == -1) {
                EComboOptionItem.EComboOptionItemChoice choice = optionItem.getDefaultChoice();
                mTypeSelectedIndex = optionItem.getDefaultChoicePos();
                EpLog.i("PrintMediaTypeValue", "default =" + mTypeSelectedIndex + ":" + choice.name());

            }

            this.bindOptions(R.id.paper_type_info, optionItem, ActivitySyntheticsheet.this);

            // Every value object shares optionValueChangedListener, so all changes go through the
            // component.
            setOptionValueChangedListenerCombo(optionValueChangedListener);
        }
    }

    /**
     * Same pattern as the type value, for paper_size_info.
     */
    class PrintMediaSizeValue extends ListOptionValue {

        public PrintMediaSizeValue(EComboOptionItem optionItem) {
            super();

            EpLog.i("PrintMediaSizeValue", "@");
            if (mSizeSelectedIndex == -1) {
                EComboOptionItem.EComboOptionItemChoice choice = optionItem.getDefaultChoice();
                mSizeSelectedIndex = optionItem.getDefaultChoicePos();
                EpLog.i("PrintMediaSizeValue", "default =" + mSizeSelectedIndex + ":" + choice.name());

            }
            this.bindOptions(R.id.paper_size_info, optionItem, ActivitySyntheticsheet.this);

            setOptionValueChangedListenerCombo(optionValueChangedListener);
        }
    }

    /**
     * Same pattern as the type value, for layout_info.
     */
    class PrintLayoutTypeValue extends ListOptionValue {

        public PrintLayoutTypeValue(EComboOptionItem optionItem) {
            super();

            if (mLayoutSelectedIndex == -1) {
                EComboOptionItem.EComboOptionItemChoice choice = optionItem.getDefaultChoice();
                mLayoutSelectedIndex = optionItem.getDefaultChoicePos();
                EpLog.i("PrintLayoutTypeValue", "default =" + mLayoutSelectedIndex + ":" + choice.name());
            }
            this.bindOptions(R.id.layout_info, optionItem, ActivitySyntheticsheet.this);

            setOptionValueChangedListenerCombo(optionValueChangedListener);
        }
    }

    /**
     * Same pattern as the type value, for frame_info.
     */
    class PrintFrameTypeValue extends ListOptionValue {

        public PrintFrameTypeValue(EComboOptionItem optionItem) {
            super();

            if (mFrameSelectedIndex == -1) {
                EComboOptionItem.EComboOptionItemChoice choice = optionItem.getDefaultChoice();
                mFrameSelectedIndex = optionItem.getDefaultChoicePos();
                EpLog.i("PrintFrameTypeValue", "default =" + mFrameSelectedIndex + ":" + choice.name());
            }
            this.bindOptions(R.id.frame_info, optionItem, ActivitySyntheticsheet.this);

            setOptionValueChangedListenerCombo(optionValueChangedListener);
        }
    }

    /**
     * Base for the four option values. It keeps the option item and its selectable choices,
     * selects the choice at the activity's current index and fills the display list that the
     * pickers use.
     */
    class ListOptionValue extends OptionValue implements AdapterView.OnItemSelectedListener {
        Spinner spinner;
        EComboOptionItem optionItemCombo;
        List<EComboOptionItem.EComboOptionItemChoice> choicesCombo;
        /**
         * Set after a successful bind so the first selection callback is ignored, since a Spinner
         * reports its initial selection on setup.
         */
        boolean initialDisplay;


        void bindOptions(int optionViewId, EComboOptionItem optionItemCombo, Context context) {
            this.optionItemCombo = optionItemCombo;
            this.choicesCombo = optionItemCombo.getSelectableChoices();

            try {
                switch (optionViewId) {
                    //用紙サイズ表示情報
                    case R.id.paper_size_info: {
                        EpLog.i("bindOptions", "paper_size_info");
                        // An index outside the choice list throws here, before the list is
                        // cleared, and the catch below leaves the view and list as they were.
                        EComboOptionItem.EComboOptionItemChoice choice = this.choicesCombo.get(mSizeSelectedIndex);
                        optionItemCombo.selectChoice(choice);
                        // Rebuilt in the component's choice order, so an index returned by the
                        // picker maps to the same choice.
                        sizeStringList.clear();
                        for (int i = 0; i < this.choicesCombo.size(); i++) {
                            String s = string(this.choicesCombo.get(i).name());
                            sizeStringList.add(s);
                        }
                        EpLog.i("bindOptions", "mSizeSelectedIndex = " + mSizeSelectedIndex);
                        TextView paperSizeText = (TextView) findViewById(optionViewId);
                        paperSizeText.setText(sizeStringList.get(mSizeSelectedIndex));
                    }
                    break;
                    //用紙タイプ表示情報
                    case R.id.paper_type_info: {
                        EpLog.i("bindOptions", "paper_type_info");
                        EComboOptionItem.EComboOptionItemChoice choice = this.choicesCombo.get(mTypeSelectedIndex);
                        optionItemCombo.selectChoice(choice);
                        typeStringList.clear();
                        for (int i = 0; i < this.choicesCombo.size(); i++) {
                            String s = string(this.choicesCombo.get(i).name());
                            typeStringList.add(s);
                        }
                        EpLog.i("bindOptions", "mTypeSelectedIndex = " + mTypeSelectedIndex);
                        TextView paperTypeText = (TextView) findViewById(R.id.paper_type_info);
                        paperTypeText.setText(typeStringList.get(mTypeSelectedIndex));
                    }
                    break;

                    //レイアウト
                    case R.id.layout_info: {
                        EpLog.i("bindOptions", "layout_info");
                        EComboOptionItem.EComboOptionItemChoice choice = this.choicesCombo.get(mLayoutSelectedIndex);
                        optionItemCombo.selectChoice(choice);
                        layoutStringList.clear();
                        // Layout and frame also keep picture ids from BitmapID for the picker.
                        layoutBitmapResIdList.clear();
                        for (int i = 0; i < this.choicesCombo.size(); i++) {
                            String s = string(this.choicesCombo.get(i).name());
                            layoutStringList.add(s);
                            layoutBitmapResIdList.add(BitmapID(this.choicesCombo.get(i).name()));
                        }
                        EpLog.i("bindOptions", "mLayoutSelectedIndex = " + mLayoutSelectedIndex);
                        TextView layoutText = (TextView) findViewById(R.id.layout_info);
                        layoutText.setText(layoutStringList.get(mLayoutSelectedIndex));
                    }
                    break;
                    //枠選択
                    case R.id.frame_info: {
                        EpLog.i("bindOptions", "frame_info");
                        EComboOptionItem.EComboOptionItemChoice choice = this.choicesCombo.get(mFrameSelectedIndex);
                        optionItemCombo.selectChoice(choice);
                        frameStringList.clear();
                        frameBitmapResIdList.clear();
                        for (int i = 0; i < this.choicesCombo.size(); i++) {
                            String s = string(this.choicesCombo.get(i).name());
                            frameStringList.add(s);
                            frameBitmapResIdList.add(BitmapID(this.choicesCombo.get(i).name()));
                        }
                        EpLog.i("bindOptions", "mFrameSelectedIndex = " + mFrameSelectedIndex);
                        TextView layoutText = (TextView) findViewById(R.id.frame_info);
                        layoutText.setText(frameStringList.get(mFrameSelectedIndex));
                    }
                    break;
                }

            } catch (Exception e) {
                // Returns before initialDisplay is set, so the next selection callback is not
                // skipped.
                EpLog.w("bindOptions", "catch");
                return;
            }
            this.initialDisplay = true;
            EComboOptionItem.EComboOptionItemChoice selectedChoice = this.optionItemCombo.getSelectedChoice();
            EpLog.d("bindOptions", "optionItemCombo selected = " + selectedChoice);
            if (this.choicesCombo.size() == 0) {
                EpLog.e("bindOptions", "choicesCombo ZERO ");
            }
            // This scan only logs which choice is currently selected.
            for (int i = 0; i < this.choicesCombo.size(); i++) {
                if (selectedChoice == choicesCombo.get(i)) {
                    EpLog.v("bindOptions", "selected = " + String.valueOf(choicesCombo.get(i)));
                    break;
                }
            }
            EpLog.d("bindOptions", "out");
        }

        /**
         * Display strings for every selectable choice, in order, produced through string().
         */
        String[] getKeyArray() {
            EpLog.d("getKeyArray", "choicesCombo");
            String[] keys = new String[choicesCombo.size()];
            for (int i = 0; i < choicesCombo.size(); i++) {
                if (choicesCombo.get(i).equals(null)) {
                    break;
                }
                String name = choicesCombo.get(i).name();
                EpLog.d("ECombo", "choices name + " + name);
                keys[i] = string(name);
            }

            return keys;
        }

        /**
         * Maps the spinner position straight into choicesCombo.
         */
        EComboOptionItem.EComboOptionItemChoice selectedOptionCombo() {
            EpLog.i("ActivityBase", "EComboOptionItemChoice selectedOption");
            int selected = spinner.getSelectedItemPosition();
            return choicesCombo.get(selected);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            EpLog.e("******", "onItemSelected");

            // Only a change after the initial bind reaches the listener, which shows the loading
            // dialog and sends the item to the component; the first callback only clears
            // initialDisplay.
            if (isCombo && changedListenerCombo != null && !initialDisplay) {
                EComboOptionItem.EComboOptionItemChoice choice = choicesCombo.get(position);
                this.optionItemCombo.selectChoice(choice);
                changedListenerCombo.onOptionItemChanged(optionItemCombo);
            }
            initialDisplay = false;
        }

        /**
         * Same as onItemSelected, without the isCombo check.
         */
        @Override
        public void ItemSelected(int position) {
            EpLog.i("ActivitySyntheticsheet", "ItemSelected");
            if (changedListenerCombo != null && !initialDisplay) {
                EComboOptionItem.EComboOptionItemChoice choice = choicesCombo.get(position);
                this.optionItemCombo.selectChoice(choice);
                changedListenerCombo.onOptionItemChanged(optionItemCombo);
            } else {
                EpLog.i("ActivitySyntheticsheet", "ItemSelected = ");
            }
            initialDisplay = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}

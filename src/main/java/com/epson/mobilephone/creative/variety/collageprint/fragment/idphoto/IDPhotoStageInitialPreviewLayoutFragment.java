package com.epson.mobilephone.creative.variety.collageprint.fragment.idphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.epson.mobilephone.common.escpr.EscprLib;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.printsetting.PrinterInfoDetail;
import com.epson.mobilephone.creative.common.widgets.LongTapRepeatAdapter;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.main.ViewUtils;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.idphoto.IDPhotoPaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;
import com.epson.mobilephone.util.imageselect.print.Util.EpLog;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 証明写真プリントのプレビューレイアウト表示用Fragment
 */
public class IDPhotoStageInitialPreviewLayoutFragment extends Fragment {
    /**
     * Set from the host context in onAttach, then used to finish or to request a stage change; a
     * host that does not implement the interface makes the cast in onAttach throw
     * ClassCastException.
     */
    protected CollageStageFragment.OnNotifyStageFragmentListener mNotifyStageFragmentListener;
    private RadioGroup mScale;
    private Button mWidthInc;
    private Button mWidthDec;
    private Button mHeightInc;
    private Button mHeightDec;
    private TextView mWidthText;
    private TextView mHeightText;
    private TextView mWidthUnit;
    private TextView mHeightUnit;
    private TextView mWidthLabel;
    private TextView mHeightLabel;
    /**
     * True while sizes are shown in inches; every size method uses it to choose between the inch
     * limits with one decimal place and the millimetre limits with whole numbers.
     */
    private boolean mInch;
    /**
     * Width in the unit chosen by mInch; the execute button stores it in preferences as raw long
     * bits, and setDocumentSize reads it back with longBitsToDouble.
     */
    private double mWidth;
    private double mHeight;
    /**
     * Millimetre range for each side is 20 to 60 and the inch range is 0.8 to 2.3; buttonChecking
     * and onUserDoneEditing treat a value equal to a bound as being at that limit.
     */
    private final int SIZE_MM_MIN = 20;
    private final int SIZE_MM_MAX = 60;
    private final double SIZE_INCH_MIN = 0.8;
    private final double SIZE_INCH_MAX = 2.3;
    /**
     * Paper size codes the ID-photo screen offers; loadPaperSize compares them with the codes
     * returned by get_paper_size.
     */
    public static final int PAPER_SIZE_KG = 10;
    public static final int PAPER_SIZE_L = 15;
    private LinearLayout paperSizeLayout;
    protected TextView paperSizeInfo;
    /** LoadPaperSize */
    protected final EscprLib mEscprLib;
    /**
     * Order of this list decides the order of paper_size_info, because loadPaperSize walks it in
     * the outer loop, so the result lists KG before L whatever order the printer reports.
     */
    private final int[] mIDPhotoPaperMasterList = new int[]{
            PAPER_SIZE_KG,
            PAPER_SIZE_L,
    };
    /**
     * Bound to the main looper; onCreateView posts LOAD_SUPPROTED_MEDIA to it, so loadPaperSize
     * runs on a later pass of the message loop, after the view hierarchy exists and paperSize has
     * been read.
     */
    protected Handler mHandler;
    /**
     * Stays null until loadPaperSize fills it with the supported sizes; it is the list handed to
     * the detail screen as PAPER_SIZE_INFO.
     */
    protected int[]  paper_size_info;
    protected final int LOAD_SUPPROTED_MEDIA = 2;
    /** Launcher */
    private ActivityResultLauncher<Intent> printerInfoLauncher;
    /**
     * Current paper size code: read in onCreateView, replaced by loadPaperSize when it is not
     * supported, replaced by the detail screen result, and saved when the execute button is
     * pressed.
     */
    protected int paperSize;
    protected int paperType;
    /** Variable for launcher */
    private int sizeIndex = 0;
    /**
     * Sent to the detail screen next to sizeIndex; this class passes its initial value of 0.
     */
    private int typeIndex = 0;
    /**
     * Turned false while either size field has focus, so a tap on the paper-size row during
     * editing does not open the detail screen; the focus listeners turn it back on when focus
     * leaves.
     */
    private boolean isClickable= true;

    /**
     * registerForActivityResult must be called before the fragment reaches the CREATED state, and
     * calling it from the constructor meets that rule, so printerInfoLauncher is ready before any
     * click can launch it.
     */
    public IDPhotoStageInitialPreviewLayoutFragment() {
        paper_size_info = null;
        mEscprLib = EscprLib.getInstance();
        //========================================= LoadPaperSize
        mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case LOAD_SUPPROTED_MEDIA:
                        loadPaperSize();
                        break;
                    default:
                        break;
                }
                // Returning true marks every message as handled, including codes other than
                // LOAD_SUPPROTED_MEDIA, which are ignored.
                return true;
            }
        });
        //========================================= LoadPaperSize
        printerInfoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        launchPrinterInfoActivityResult(result);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View commandPanelTopView = inflater.inflate(R.layout.idphoto_fragment_stage_initial_preview_layout, container, false);
        mProgress = commandPanelTopView.findViewById(R.id.progress);
        // Runs before the listeners are wired; if IDPhotoPaperInfo reports no paper sizes it shows
        // a dialog whose only button finishes the stage through the listener.
        CheckPaperSizeList();
        Button execute_button_outside = commandPanelTopView.findViewById(R.id.execute_button);
        execute_button_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SharedPreferences has no double type, so each size is stored as its raw long
                // bits and setDocumentSize decodes it with longBitsToDouble; setting
                // IDPhoto_Prefs_Is_Changed makes getCurrentPaperSize prefer the stored PAPER_SIZE
                // on later visits.
                SharedPreferences idphotoPrintSettings = EpApp.getAppContext().getSharedPreferences("IDPhotoPrintSetting", Context.MODE_PRIVATE);
                SharedPreferences.Editor idphotoPrintSettingsEditor = idphotoPrintSettings.edit();
                idphotoPrintSettingsEditor.putInt("PAPER_SIZE", paperSize);
                idphotoPrintSettingsEditor.putLong("IDPhoto_Frame_Width", Double.doubleToRawLongBits(mWidth));
                idphotoPrintSettingsEditor.putLong("IDPhoto_Frame_Height", Double.doubleToRawLongBits(mHeight));
                idphotoPrintSettingsEditor.putBoolean("IDPhoto_Frame_Is_Inch", mInch);
                idphotoPrintSettingsEditor.putBoolean("IDPhoto_Prefs_Is_Changed", true);
                // apply() writes to disk asynchronously, but later getSharedPreferences reads in
                // this process already see the new values.
                idphotoPrintSettingsEditor.apply();
                // Sets paper size, create mode 1 and layout ID_S_017 before
                // createCustomDocumentData, which builds the document for that layout; the stage
                // changes only when document data was produced, so otherwise the user stays on
                // this screen.
                EpApp.getCollagePrint(false).setCurrentPaperSize(paperSize);
                EpApp.getCollagePrint(false).setCreateMode(1);
                CollagePrintSettings.setCurrentLayoutId(getContext(), "idphoto", "ID_S_017");
                CollagePrint collagePrint = EpApp.getCollagePrint(false);
                collagePrint.createCustomDocumentData(getContext(), "ID_S_017");
                if (collagePrint.getDocumentData() != null){
                    mNotifyStageFragmentListener.onNotifyChangeStage(1, null);
                }
            }
        });

        mScale = commandPanelTopView.findViewById(R.id.document_size_scale);
        // mInch is set before convertDocumentSize because that method reads mInch as the target
        // unit; a selection that is neither button leaves the sizes untouched.
        mScale.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.inch_button) {
                    mInch = true;
                    mWidthUnit.setText(R.string.inch_button);
                    mHeightUnit.setText(R.string.inch_button);
                    convertDocumentSize();
                } else if (i == R.id.mm_button) {
                    mInch = false;
                    mWidthUnit.setText(R.string.mm_button);
                    mHeightUnit.setText(R.string.mm_button);
                    convertDocumentSize();
                }
                radioGroup.invalidate();
            }
        });

        // The width and height controls live inside the included input layout, while the two
        // labels are looked up in the top view.
        FrameLayout includePhotoSizeInputField = commandPanelTopView.findViewById(R.id.included_photo_size_input_field);
        mWidthText = includePhotoSizeInputField.findViewById(R.id.text_width);
        mWidthDec = includePhotoSizeInputField.findViewById(R.id.btn_width_minus);
        mWidthDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decWidth();
            }
        });
        mWidthInc = includePhotoSizeInputField.findViewById(R.id.btn_width_plus);
        mWidthInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                incWidth();
            }
        });
        mWidthUnit = includePhotoSizeInputField.findViewById(R.id.text_width_unit);
        mWidthLabel = commandPanelTopView.findViewById(R.id.text_label_width);

        mHeightText = includePhotoSizeInputField.findViewById(R.id.text_length);
        mHeightDec = includePhotoSizeInputField.findViewById(R.id.btn_length_minus);
        mHeightDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decHeight();
            }
        });
        mHeightInc = includePhotoSizeInputField.findViewById(R.id.btn_length_plus);
        mHeightInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                incHeight();
            }
        });
        mHeightUnit = includePhotoSizeInputField.findViewById(R.id.text_height_unit);
        mHeightLabel = commandPanelTopView.findViewById(R.id.text_label_height);

        // Opens the paper-size list only when no size field is being edited; the current size and
        // the list built by loadPaperSize go with the request.
        paperSizeLayout = includePhotoSizeInputField.findViewById(R.id.paper_size_view_layout);
        paperSizeLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(isClickable)
                    launchDetailScreen(paperSize,R.id.paper_size_layout, paper_size_info);
            }
        });
        paperSizeInfo = commandPanelTopView.findViewById(R.id.paper_size_info);
        LongTapRepeatAdapter.bless(mWidthDec);
        LongTapRepeatAdapter.bless(mWidthInc);
        LongTapRepeatAdapter.bless(mHeightDec);
        LongTapRepeatAdapter.bless(mHeightInc);

        // Must run after all size views, buttons and mScale are found, because it writes to each
        // of them and ends with buttonChecking.
        setDocumentSize();

        // Losing focus commits the typed width through onUserDoneEditing, which validates both
        // fields together.
        mWidthText.setOnFocusChangeListener( new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    onUserDoneEditing();
                    isClickable = true;
                }else{
                    isClickable = false;
                }
            }
        });

        // Done on the keyboard hides it and clears focus, which fires the focus listener above and
        // so commits the value.
        mWidthText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dismissKeyboardAndClearFocus(v);
                    return true;
                }
                return false;
            }
        });

        // Same commit and isClickable handling as the width field, applied to the height field.
        mHeightText.setOnFocusChangeListener( new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    onUserDoneEditing();
                    isClickable = true;
                }else{
                    isClickable = false;
                }
        }
        });
        mHeightText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dismissKeyboardAndClearFocus(v);
                    return true;
                }
                return false;
            }
        });
        // Touching outside the fields hides the keyboard and commits edits; returning false leaves
        // the touch unconsumed so the parent layout still gets it.
        commandPanelTopView.findViewById(R.id.parent_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissKeyboardAndClearFocus(v);
                return false;
            }
        });

        // Label text comes from a MediaInfo.PaperSize lookup that is destroyed right after use;
        // loadPaperSize and the result handler repeat the same create, look up and destroy steps.
        mLookupTable = new MediaInfo.PaperSize();
        paperSize = getCurrentPaperSize(EpApp.getAppContext());
        paperSizeInfo.setText(getString(mLookupTable.getStringId(paperSize)));
        mLookupTable.destructor();
        // loadPaperSize is deferred through the handler instead of being called here, so it runs
        // once onCreateView has returned.
        mHandler.sendEmptyMessage(LOAD_SUPPROTED_MEDIA);

        LinearLayout command_panel_layout = commandPanelTopView.findViewById(R.id.command_panel_layout);
        ViewUtils.applyWindowKeyboardInsets(command_panel_layout);

        return commandPanelTopView;
    }

    /**
     * @param appContext アプリケーションコンテキスト
     * @return int 用紙サイズ
     */
    public int getCurrentPaperSize(Context appContext) {
        // Stored values are used only once the execute button has saved them; before that the size
        // comes from the collage print parameters, and a missing PAPER_SIZE key falls back to
        // PAPER_SIZE_L.
        SharedPreferences idphotoPrintSettings = appContext.getSharedPreferences("IDPhotoPrintSetting", Context.MODE_PRIVATE);
        boolean isChanged = idphotoPrintSettings.getBoolean("IDPhoto_Prefs_Is_Changed", false);
        int currentValue;

        if (isChanged) {
            currentValue = idphotoPrintSettings.getInt("PAPER_SIZE", PAPER_SIZE_L);
        } else {
            currentValue = EpApp.getCollagePrint(false).getCollagePrintParamsData().getPaperSize();
        }

        return currentValue;
    }

    /**
     * This function is used to Load Paper List.
     */
    protected void loadPaperSize() {
        // Builds paper_size_info as the master list entries that the printer also reports; for
        // example, a printer reporting L, KG and other sizes gives {KG, L}, and one reporting only
        // L gives {L}.
        int paperSizeDefault = getDefaultPaperSize_Collage();

        ArrayList<Integer> outputSupportedPaperSizes = new ArrayList<>();
        int[] supportedPaperSizes = mEscprLib.get_paper_size();
        // No list from the library is treated as a printer that supports only L.
        if(supportedPaperSizes==null){
            supportedPaperSizes = new int[]{PAPER_SIZE_L};
        }
        int[] uiPaperList = mIDPhotoPaperMasterList;

        for (int aUiPaperList : uiPaperList) {
            for (int supportedPaperSize : supportedPaperSizes) {
                if (supportedPaperSize == aUiPaperList) {
                    outputSupportedPaperSizes.add(supportedPaperSize);
                    break;
                }
            }
        }
        // No overlap leaves a single entry, the default from getDefaultPaperSize_Collage, so
        // paper_size_info always has at least one element.
        if (outputSupportedPaperSizes.isEmpty()) {
            outputSupportedPaperSizes.add(paperSizeDefault);
        }

        paper_size_info = new int[outputSupportedPaperSizes.size()];
        for (int i = 0; i < outputSupportedPaperSizes.size(); i++) {
            paper_size_info[i] = outputSupportedPaperSizes.get(i);
        }
        // sizeIndex indexes paper_size_info, and it is the index sent to the detail screen.
        for (sizeIndex = 0; sizeIndex < paper_size_info.length; sizeIndex++) {
            if (paperSize == paper_size_info[sizeIndex])
                break;
        }

        // When the current size is not in paper_size_info, it falls back to the first entry of
        // paper_size_info, and the label text is updated to match.
        if(sizeIndex>=paper_size_info.length) {
            sizeIndex = 0;
            paperSize = paper_size_info[sizeIndex];
            mLookupTable = new MediaInfo.PaperSize();
            paperSizeInfo.setText(getString(mLookupTable.getStringId(paperSize)));
            mLookupTable.destructor();
        }
    }

    /**
     * Missing keys default to 1 by 2 inches or 30 by 40 mm; setting mInch before mScale.check
     * matters because check can fire the unit listener, and the stored sizes are assigned after
     * check, so they overwrite anything that listener converted.
     */
    private void setDocumentSize() {
        SharedPreferences idphotoPrintSettings = EpApp.getAppContext().getSharedPreferences("IDPhotoPrintSetting", Context.MODE_PRIVATE);
        mInch = idphotoPrintSettings.getBoolean("IDPhoto_Frame_Is_Inch", false);

        if (mInch) {
            mScale.check(R.id.inch_button);

            mWidth = Double.longBitsToDouble(idphotoPrintSettings.getLong("IDPhoto_Frame_Width", Double.doubleToLongBits(1)));
            mWidthText.setText(String.valueOf(mWidth));
            mWidthLabel.setText(getString(R.string.inch_label, Double.toString(mWidth)));

            mHeight = Double.longBitsToDouble(idphotoPrintSettings.getLong("IDPhoto_Frame_Height", Double.doubleToLongBits(2)));
            mHeightText.setText(String.valueOf(mHeight));
            mHeightLabel.setText(getString(R.string.inch_label, Double.toString(mHeight)));
        } else {
            mScale.check(R.id.mm_button);

            mWidth = Double.longBitsToDouble(idphotoPrintSettings.getLong("IDPhoto_Frame_Width", Double.doubleToLongBits(30)));
            // Millimetre text and label show the truncated whole number, while mWidth keeps the
            // stored double, for example 25.5 shows as 25.
            int tempVar = (int)getRoundDownValue(mWidth, 0);
            mWidthText.setText(String.valueOf(tempVar));
            mWidthLabel.setText(getString(R.string.mm_label, Integer.toString(tempVar)));

            mHeight = Double.longBitsToDouble(idphotoPrintSettings.getLong("IDPhoto_Frame_Height", Double.doubleToLongBits(40)));
            tempVar = (int)getRoundDownValue(mHeight, 0);
            mHeightText.setText(String.valueOf(tempVar));
            mHeightLabel.setText(getString(R.string.mm_label, Integer.toString(tempVar)));
        }

        // Sets the enabled state of all four step buttons from the loaded values, since a stored
        // value may already sit at a limit.
        buttonChecking();
    }

    /**
     * Subtracts 0.1 inch or 1 mm through decDouble, clamps at the minimum, truncates to one
     * decimal or a whole number, and disables minus at the minimum; plus is enabled first because
     * any decrease moves away from the maximum.
     */
    private void decWidth() {
        mWidthInc.setEnabled(true);

        if (mInch) {
            mWidth = decDouble(mWidth, 0.1);
            // Example: 0.85 inch minus 0.1 is 0.75, clamped to 0.8, so minus is disabled.
            if (mWidth < SIZE_INCH_MIN) {
                 mWidth = SIZE_INCH_MIN;
            }
            double tempVar = getRoundDownValue(mWidth, 1);
            if (tempVar == SIZE_INCH_MIN) {
                mWidthDec.setEnabled(false);
            }
            mWidthText.setText(Double.toString(tempVar));
            mWidthLabel.setText(getString(R.string.inch_label, Double.toString(tempVar)));
            mWidth = tempVar;
        } else {
            // A typed fractional value snaps down here: 25.5 mm minus 1 is 24.5, truncated to 24.
            mWidth = decDouble(mWidth, 1);
            if (mWidth < SIZE_MM_MIN) {
                mWidth = SIZE_MM_MIN;
            }
            int tempVar = (int)getRoundDownValue(mWidth,0);
            if (tempVar == SIZE_MM_MIN) {
                mWidthDec.setEnabled(false);
            }
            mWidthText.setText(String.valueOf(tempVar));
            mWidthLabel.setText(getString(R.string.mm_label, Integer.toString(tempVar)));
            mWidth = tempVar;
        }
    }

    /**
     * Mirror of decWidth: adds 0.1 inch or 1 mm, clamps at the maximum and disables plus there;
     * for example 2.25 inch plus 0.1 is 2.35, clamped to 2.3.
     */
    private void incWidth() {
        mWidthDec.setEnabled(true);
        if (mInch) {
            mWidth = incDouble(mWidth, 0.1);
            if (mWidth > SIZE_INCH_MAX) {
                mWidth = SIZE_INCH_MAX;
            }
            double temVar = getRoundDownValue(mWidth, 1);
            if (temVar == SIZE_INCH_MAX) {
                mWidthInc.setEnabled(false);
            }
            mWidthText.setText(Double.toString(temVar));
            mWidthLabel.setText(getString(R.string.inch_label, Double.toString(temVar)));
            mWidth = temVar;
        } else {
            mWidth = incDouble(mWidth, 1);
            if (mWidth > SIZE_MM_MAX) {
                mWidth = SIZE_MM_MAX;
            }
            int temVar = (int)getRoundDownValue(mWidth,0);
            if (temVar == SIZE_MM_MAX) {
                mWidthInc.setEnabled(false);
            }
            mWidthText.setText(String.valueOf(temVar));
            mWidthLabel.setText(getString(R.string.mm_label, Integer.toString(temVar)));
            mWidth = temVar;
        }
    }

    /**
     * Steps the height down by 0.1 inch or 1 mm with the same BigDecimal arithmetic and minimum
     * clamp as decWidth; the shown text is the truncated value.
     */
    private void decHeight() {
        mHeightInc.setEnabled(true);
        if (mInch) {
            mHeight = decDouble(mHeight, 0.1);
            if (mHeight < SIZE_INCH_MIN) {
                mHeight = SIZE_INCH_MIN;
            }
            double tempVar = getRoundDownValue(mHeight, 1);
            mHeightText.setText(Double.toString(tempVar));
            mHeightLabel.setText(getString(R.string.inch_label, Double.toString(tempVar)));
            if (tempVar == SIZE_INCH_MIN) {
                mHeightDec.setEnabled(false);
            }
        } else {
            mHeight = decDouble(mHeight, 1);
            if (mHeight < SIZE_MM_MIN) {
                mHeight = SIZE_MM_MIN;
            }
            int tempVar = (int) getRoundDownValue(mHeight, 0);
            if (tempVar == SIZE_MM_MIN) {
                mHeightDec.setEnabled(false);
            }
            mHeightText.setText(String.valueOf(tempVar));
            mHeightLabel.setText(getString(R.string.mm_label, Integer.toString(tempVar)));
            mHeight = tempVar;
        }
    }

    /**
     * Steps the height up with the same rules as incWidth, clamping at the maximum and disabling
     * plus there.
     */
    private void incHeight() {
        mHeightDec.setEnabled(true);
        if (mInch) {
            mHeight = incDouble(mHeight, 0.1);
            if (mHeight > SIZE_INCH_MAX) {
                mHeight = SIZE_INCH_MAX;
            }
            double tempVar = getRoundDownValue(mHeight, 1);
            if (tempVar == SIZE_INCH_MAX) {
                mHeightInc.setEnabled(false);
            }
            mHeightText.setText(Double.toString(tempVar));
            mHeightLabel.setText(getString(R.string.inch_label, Double.toString(tempVar)));
            mHeight = tempVar;
        } else {
            mHeight = incDouble(mHeight, 1);
            if (mHeight > SIZE_MM_MAX) {
                mHeight = SIZE_MM_MAX;
            }
            int tempVar = (int)getRoundDownValue(mHeight,0);
            if (tempVar == SIZE_MM_MAX) {
                mHeightInc.setEnabled(false);
            }
            mHeightText.setText(String.valueOf(tempVar));
            mHeightLabel.setText(getString(R.string.mm_label, Integer.toString(tempVar)));
            mHeight = tempVar;
        }
    }

    /**
     * mInch already holds the new unit. Going to inches divides by 25.4 and truncates, so 30 mm
     * becomes 1.1 inch and 20 mm (0.787) is raised to 0.8; 60 mm gives 2.362, which truncates to
     * 2.3, so only the minimum needs a clamp.
     */
    private void convertDocumentSize() {
        if (mInch) {
            mWidth /= 25.4;
            if (mWidth < SIZE_INCH_MIN) mWidth = SIZE_INCH_MIN;
            double tempVar = getRoundDownValue(mWidth, 1);
            mWidthText.setText(Double.toString(tempVar));
            mWidthLabel.setText(getString(R.string.inch_label, Double.toString(tempVar)));
            mWidth = tempVar;

            mHeight /= 25.4;
            if (mHeight < SIZE_INCH_MIN) mHeight = SIZE_INCH_MIN;
            tempVar = getRoundDownValue(mHeight, 1);
            mHeightText.setText(Double.toString(tempVar));
            mHeightLabel.setText(getString(R.string.inch_label, Double.toString(tempVar)));
            mHeight = tempVar;

        } else {
            // Going to millimetres multiplies by 25.4, clamps and truncates: 1.1 inch gives 27.94,
            // so 27 mm, and 2.3 gives 58 mm, so a round trip from 30 mm comes back as 27 mm.
            mWidth *= 25.4;
            if (mWidth > SIZE_MM_MAX) mWidth = SIZE_MM_MAX;
            if (mWidth < SIZE_MM_MIN) mWidth = SIZE_MM_MIN;
            int tempVar = (int)getRoundDownValue(mWidth,0);
            mWidthText.setText(String.valueOf(tempVar));
            mWidthLabel.setText(getString(R.string.mm_label, Integer.toString(tempVar)));
            mWidth = tempVar;

            mHeight *= 25.4;
            if (mHeight > SIZE_MM_MAX) mHeight = SIZE_MM_MAX;
            if (mHeight < SIZE_MM_MIN) mHeight = SIZE_MM_MIN;
            tempVar = (int)getRoundDownValue(mHeight,0);
            mHeightText.setText(String.valueOf(tempVar));
            mHeightLabel.setText(getString(R.string.mm_label, Integer.toString(tempVar)));
            mHeight = tempVar;
        }
        // Recomputes every button state, because the converted values may now sit on a limit of
        // the new unit.
        buttonChecking();
    }

    /**
     * Enables all four buttons and then disables each direction whose bound is reached; the
     * comparisons use >= and <=, so a value exactly on a bound disables that direction.
     */
    private void buttonChecking() {
        mWidthInc.setEnabled(true);
        mWidthDec.setEnabled(true);
        mHeightInc.setEnabled(true);
        mHeightDec.setEnabled(true);

        if (mInch) {
            if (mWidth >= SIZE_INCH_MAX) {
                mWidthInc.setEnabled(false);
            }
            if (mWidth <= SIZE_INCH_MIN) {
                mWidthDec.setEnabled(false);
            }
            if (mHeight >= SIZE_INCH_MAX) {
                mHeightInc.setEnabled(false);
            }
            if (mHeight <= SIZE_INCH_MIN) {
                mHeightDec.setEnabled(false);
            }
        } else {
            if (mWidth >= SIZE_MM_MAX) {
                mWidthInc.setEnabled(false);
            }
            if (mWidth <= SIZE_MM_MIN) {
                mWidthDec.setEnabled(false);
            }
            if (mHeight >= SIZE_MM_MAX) {
                mHeightInc.setEnabled(false);
            }
            if (mHeight <= SIZE_MM_MIN) {
                mHeightDec.setEnabled(false);
            }
        }
    }

    /**
     * Going through String.valueOf makes BigDecimal see the short decimal text, such as "0.7",
     * instead of the exact binary value of 0.7, which lies just below it and would truncate to
     * 0.6. ROUND_DOWN then cuts toward zero, for example 1.1811 with one place gives 1.1 and 27.94
     * with none gives 27.
     */
    private double getRoundDownValue(double currentValue, int decimalPlace) {
        String temString = String.valueOf(currentValue);
        BigDecimal bigDecimal = new BigDecimal(temString);
        bigDecimal = bigDecimal.setScale(decimalPlace, BigDecimal.ROUND_DOWN);

        return bigDecimal.doubleValue();
    }

    /**
     * Adds in decimal through the string forms, so 0.7 plus 0.1 gives exactly 0.8, where plain
     * double addition gives 0.7999999999999999 and would not equal SIZE_INCH_MIN in the limit
     * checks.
     */
    private double incDouble(double currentValue, double addValue) {
        String temString = String.valueOf(currentValue);
        BigDecimal bigDecimal = new BigDecimal(temString);
        String tempString2 = String.valueOf(addValue);
        BigDecimal bigDecimal2 = new BigDecimal(tempString2);

        return bigDecimal.add(bigDecimal2).doubleValue();
    }

    /**
     * Subtracts in decimal for the same reason as incDouble; plain doubles would give
     * 0.19999999999999998 for 0.3 minus 0.1.
     */
    private double decDouble(double currentValue, double subtractValue) {
        String temString = String.valueOf(currentValue);
        BigDecimal bigDecimal = new BigDecimal(temString);
        String tempString2 = String.valueOf(subtractValue);
        BigDecimal bigDecimal2 = new BigDecimal(tempString2);

        return bigDecimal.subtract(bigDecimal2).doubleValue();
    }
    public ProgressBar mProgress;
    /**
     * Shared lookup object, created and destroyed around each paper-size label lookup.
     */
    protected MediaInfo.AbstractInfo mLookupTable;
    /**
     * Runs when either size field loses focus and validates both fields together. An empty field,
     * or text that does not parse, restores both fields and labels from mWidth and mHeight.
     * Otherwise each side is clamped on its own, and an in-range value is accepted without
     * rounding.
     */
    private void onUserDoneEditing() {
        // An empty field cancels the whole edit, so a valid new value in the other field is also
        // discarded.
        if (mWidthText.getText().toString().isEmpty() || mHeightText.getText().toString().isEmpty()) {
            if (mInch) {
                mWidthText.setText(Double.toString(mWidth), TextView.BufferType.EDITABLE);
                mHeightText.setText(Double.toString(mHeight), TextView.BufferType.EDITABLE);

                mWidthLabel.setText(getString(R.string.inch_label, Double.toString(mWidth)), TextView.BufferType.EDITABLE);
                mHeightLabel.setText(getString(R.string.inch_label, Double.toString(mHeight)), TextView.BufferType.EDITABLE);
            } else {
                mWidthText.setText(String.valueOf(mWidth), TextView.BufferType.EDITABLE);
                mHeightText.setText(String.valueOf(mHeight), TextView.BufferType.EDITABLE);

                mWidthLabel.setText(getString(R.string.mm_label, Double.toString(mWidth)), TextView.BufferType.EDITABLE);
                mHeightLabel.setText(getString(R.string.mm_label, Double.toString(mHeight)), TextView.BufferType.EDITABLE);
            }
            return;
        }

        // Each flag stays true only if neither the minimum check nor the maximum check replaced
        // that side.
        boolean isWidthValid = true;
        boolean isHeightValid = true;
        double userWidth ;
        double userHeight ;
        try {
            userWidth = Double.parseDouble(mWidthText.getText().toString());
            userHeight = Double.parseDouble(mHeightText.getText().toString());
        }catch (NumberFormatException e) {
            EpLog.e("Error : Epson PageRangeSetting edittext value invalid");
            if (mInch) {
                mWidthText.setText(Double.toString(mWidth), TextView.BufferType.EDITABLE);
                mHeightText.setText(Double.toString(mHeight), TextView.BufferType.EDITABLE);

                mWidthLabel.setText(getString(R.string.inch_label, Double.toString(mWidth)), TextView.BufferType.EDITABLE);
                mHeightLabel.setText(getString(R.string.inch_label, Double.toString(mHeight)), TextView.BufferType.EDITABLE);
            } else {
                mWidthText.setText(String.valueOf(mWidth), TextView.BufferType.EDITABLE);
                mHeightText.setText(String.valueOf(mHeight), TextView.BufferType.EDITABLE);

                mWidthLabel.setText(getString(R.string.mm_label, Double.toString(mWidth)), TextView.BufferType.EDITABLE);
                mHeightLabel.setText(getString(R.string.mm_label, Double.toString(mHeight)), TextView.BufferType.EDITABLE);
            }
            return;
        }

        // The minimum check uses <=, so typing exactly 20 mm takes this path: the value stays 20
        // but minus is disabled. Inch example: typing 0.5 sets 0.8 and enables plus.
        if (mInch) {
            if (userWidth <= SIZE_INCH_MIN) {
                isWidthValid = false;
                mWidth = SIZE_INCH_MIN;
                mWidthText.setText(Double.toString(mWidth), TextView.BufferType.EDITABLE);
                mWidthLabel.setText(getString(R.string.inch_label, Double.toString(mWidth)), TextView.BufferType.EDITABLE);
                mWidthDec.setEnabled(false);
                mWidthInc.setEnabled(true);
            }
            if (userHeight <= SIZE_INCH_MIN) {
                isHeightValid = false;
                mHeight = SIZE_INCH_MIN;
                mHeightText.setText(Double.toString(mHeight), TextView.BufferType.EDITABLE);
                mHeightLabel.setText(getString(R.string.inch_label, Double.toString(mHeight)), TextView.BufferType.EDITABLE);
                mHeightDec.setEnabled(false);
                mHeightInc.setEnabled(true);
            }
        } else {
            if (userWidth <= SIZE_MM_MIN) {
                isWidthValid = false;
                mWidth = SIZE_MM_MIN;
                mWidthText.setText(String.valueOf(SIZE_MM_MIN), TextView.BufferType.EDITABLE);
                mWidthLabel.setText(getString(R.string.mm_label, Integer.toString(SIZE_MM_MIN)), TextView.BufferType.EDITABLE);
                mWidthDec.setEnabled(false);
                mWidthInc.setEnabled(true);
            }

            if (userHeight <= SIZE_MM_MIN) {
                isHeightValid = false;
                mHeight = SIZE_MM_MIN;
                mHeightText.setText(String.valueOf(SIZE_MM_MIN), TextView.BufferType.EDITABLE);
                mHeightLabel.setText(getString(R.string.mm_label, Integer.toString(SIZE_MM_MIN)), TextView.BufferType.EDITABLE);
                mHeightDec.setEnabled(false);
                mHeightInc.setEnabled(true);
            }
        }

        // The maximum pass runs after the minimum pass; no value can fail both because every
        // minimum is below its maximum. Example: typing 3 inches sets 2.3 and disables plus.
        if (mInch) {
            if (userWidth >= SIZE_INCH_MAX) {
                isWidthValid = false;
                mWidth = SIZE_INCH_MAX;
                mWidthText.setText(Double.toString(mWidth), TextView.BufferType.EDITABLE);
                mWidthLabel.setText(getString(R.string.inch_label, Double.toString(mWidth)), TextView.BufferType.EDITABLE);
                mWidthInc.setEnabled(false);
                mWidthDec.setEnabled(true);
            }

            if (userHeight >= SIZE_INCH_MAX) {
                isHeightValid = false;
                mHeight = SIZE_INCH_MAX;
                mHeightText.setText(Double.toString(mHeight), TextView.BufferType.EDITABLE);
                mHeightLabel.setText(getString(R.string.inch_label, Double.toString(mHeight)), TextView.BufferType.EDITABLE);
                mHeightInc.setEnabled(false);
                mHeightDec.setEnabled(true);
            }
        } else {
            if (userWidth >= SIZE_MM_MAX) {
                isWidthValid = false;
                mWidth = SIZE_MM_MAX;
                mWidthText.setText(String.valueOf(SIZE_MM_MAX), TextView.BufferType.EDITABLE);
                mWidthLabel.setText(getString(R.string.mm_label, Integer.toString(SIZE_MM_MAX)), TextView.BufferType.EDITABLE);
                mWidthInc.setEnabled(false);
                mWidthDec.setEnabled(true);
            }

            if (userHeight >= SIZE_MM_MAX) {
                isHeightValid = false;
                mHeight = SIZE_MM_MAX;
                mHeightText.setText(String.valueOf(SIZE_MM_MAX), TextView.BufferType.EDITABLE);
                mHeightLabel.setText(getString(R.string.mm_label, Integer.toString(SIZE_MM_MAX)), TextView.BufferType.EDITABLE);
                mHeightInc.setEnabled(false);
                mHeightDec.setEnabled(true);
            }
        }

        // An in-range width is taken as typed, for example 25.5 mm; the millimetre label shows the
        // int cast, 25, while the field keeps the typed text.
        if (isWidthValid) {
            mWidthInc.setEnabled(true);
            mWidthDec.setEnabled(true);
            mWidth = userWidth;
            if (mInch) {
                mWidthLabel.setText(getString(R.string.inch_label, Double.toString(userWidth)));
            } else {
                mWidthLabel.setText(getString(R.string.mm_label, Integer.toString((int)userWidth)));
            }
        }

        // Same acceptance for the height; in millimetres the label truncates it with an int cast.
        if (isHeightValid) {
            mHeightInc.setEnabled(true);
            mHeightDec.setEnabled(true);
            mHeight = userHeight;
            if (mInch) {
                mHeightLabel.setText(getString(R.string.inch_label, Double.toString(userHeight)));
            } else {
                mHeightLabel.setText(getString(R.string.mm_label, Integer.toString((int)userHeight)));
            }
        }
    }

    /**
     * Hides the keyboard when a view is given, then clears focus from both fields, which fires
     * their focus listeners so any pending edit is committed and isClickable is restored.
     */
    void dismissKeyboardAndClearFocus(View v) {
        if (v != null) {
            hideSoftKeyboard(getActivity(), v);
        }
        mWidthText.clearFocus();
        mHeightText.clearFocus();
    }

    /**
     * The keyboard is hidden using the window token of the given view, so any view attached to the
     * same window works.
     */
    private void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * This function is used to navigate to PrinterInfoDetail to show the ListView of Paper Size.
     *
     * @param curValue current Paper Size
     * @param id       ID of Navigate button (@id/paper_size_layout)
     * @param listAll  list of Paper Size can be supported
     */
    protected void launchDetailScreen(int curValue, int id, int[] listAll) {
        // These bundle keys are what PrinterInfoDetail receives; the result is expected to carry
        // ID, curValue and INDEX, and ID is echoed back so launchPrinterInfoActivityResult can
        // tell which row started the request.
        Intent intentToLaunchPrinterInfoDetail = new Intent(requireActivity(), PrinterInfoDetail.class);
        //Create a bundle object
        Bundle b = new Bundle();
        //Inserts a int value into the mapping of this Bundle, replacing any existing value for the given key.
        b.putInt("ID", id);
        // sizeIndex is the position of curValue in paper_size_info, as found or reset by
        // loadPaperSize or returned by the last result.
        b.putInt("sizeIndex", sizeIndex);
        b.putInt("typeIndex", typeIndex);
        b.putInt("curValue", curValue);
        //Inserts a int array value into the mapping of this Bundle, replacing any existing value for the given key.
        b.putIntArray("PAPER_SIZE_INFO", listAll);
        intentToLaunchPrinterInfoDetail.putExtras(b); //Put the bundle into the Intent

        printerInfoLauncher.launch(intentToLaunchPrinterInfoDetail);
    }

    /**
     * This function is used to handle activity result when PrinterInfoDetail Activity finish
     *
     * @param result result return from PrinterInfoDetail Activity
     */
    protected void launchPrinterInfoActivityResult(ActivityResult result) {
        // Only RESULT_OK with the paper-size ID changes anything; a cancelled result keeps
        // paperSize, sizeIndex and the label as they were.
        Intent data = result.getData();
        int selectedValue;
        if (result.getResultCode() == Activity.RESULT_OK) {
            selectedValue = data.getExtras().getInt("curValue");
            if (data.getExtras().getInt("ID") == R.id.paper_size_layout) {
                // Storing the returned INDEX means the next launch sends the position of the newly
                // chosen size.
                sizeIndex = data.getExtras().getInt("INDEX");
                mLookupTable = new MediaInfo.PaperSize();
                paperSizeInfo.setText(getString(mLookupTable.getStringId(selectedValue)));
                mLookupTable.destructor();
                // paperSize is changed only here and in the other paper methods; the execute
                // button reads it when saving.
                paperSize = selectedValue;
            }
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast runs before onCreateView, so the listener is set by the time CheckPaperSizeList
        // or the execute button uses it.
        mNotifyStageFragmentListener = (CollageStageFragment.OnNotifyStageFragmentListener) context;
    }

    /**
     * When getFunctionLaunchFrom() returns 1 the listener is told to finish; for any other value
     * it is asked for a stage change with -1.
     */
    public void onEventBackPressed() {
        if (EpApp.getCollagePrint(false).getFunctionLaunchFrom() == 1) {
            mNotifyStageFragmentListener.onNotifyFinish();
        } else {
            mNotifyStageFragmentListener.onNotifyChangeStage(-1,null);
        }
    }

    /**
     * IDPhotoPaperInfo supplies the list; an empty one shows a dialog that cannot be cancelled, so
     * its OK button, which finishes through the listener, is the only way to close it.
     */
    private void CheckPaperSizeList() {
        IDPhotoPaperInfo idphoto_papersetting = new IDPhotoPaperInfo();
        if(idphoto_papersetting.getPaperSizeList().size()==0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getString(R.string.creative_main_error_not_supprted_function));
            builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mNotifyStageFragmentListener.onNotifyFinish();
                }
            });
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /*
    ============================================================
    Function to Override
     */
    public int getDefaultPaperSize_Collage() {
        // This value is used only when none of the master sizes is supported, and it then becomes
        // the sole entry of paper_size_info.
        return PAPER_SIZE_L;
    }
}

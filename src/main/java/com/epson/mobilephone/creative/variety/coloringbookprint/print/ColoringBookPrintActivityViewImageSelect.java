/*
 * Drives the colouring book screen from photo to print. A picked photo goes to MakeTemplateTask,
 * which writes a JPEG and a gallery thumbnail for each line strength into templateFiles and
 * templateThumbnails; when it ends it posts LOAD_PREVIEW, and loadPreview shows the file of
 * currentMode on the paper held by the current* fields. Printing renders the shown image on a
 * worker thread, then PRINT_START opens PrintProgress, and its result posts PRINT_END to turn the
 * controls back on. Background work reaches the views only through messages to mHandler on the
 * main looper. Paper settings are copied from this function's own store into "PrintSetting" in
 * onCreate and back in onDestroy.
 */
package com.epson.mobilephone.creative.variety.coloringbookprint.print;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.common.escpr.Info_paper;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.print.PrintProgress;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.common.widgets.SimpleGalleryRecyclerViewAdapter;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.variety.coloringbookprint.common.ColoringBookUtils;
import com.epson.mobilephone.creative.variety.coloringbookprint.printsetting.ColoringBookPrintSettingScr;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.EPImage;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.EPImageCreator;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.EPImageList;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;
import com.epson.sd.common.util.EpLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Colouring book: a photo chosen by the user becomes a line drawing (ColoringBookEffect: OpenCV
 * edges, dark lines on white). The gallery offers the four line strengths of the effect; the
 * chosen drawing is previewed on the paper of the print settings and printed through
 * PrintProgress as one simple image.
 */
public class ColoringBookPrintActivityViewImageSelect extends ActivityIACommon implements CommonDefine {

    /** Line strengths offered: the modes of ColoringBookEffect.postGetTemplateImage. */
    private static final int TEMPLATE_MODE_COUNT = 4;
    /**
     * Longer side of each gallery thumbnail, in pixels; the other side keeps the drawing's
     * proportions.
     */
    private static final int GALLERY_THUMBNAIL_SIZE = 160;

    /**
     * Store that keeps the chosen strength between visits, under KEY_TEMPLATE_MODE.
     */
    private static final String PREFS_COLORING_BOOK = "Prefs_ColoringBook";
    private static final String KEY_TEMPLATE_MODE = "CB_TemplateMode";
    /**
     * This function's own copy of the paper settings, swapped with the shared "PrintSetting" store
     * by copyPreference.
     */
    private static final String PREFS_COLORING_BOOK_PRINT = "ColoringBookPrintSetting";

    /**
     * Message codes for mHandler; the template task and the print thread report only through
     * these, so all view work runs on the main thread.
     */
    private final int PREVIEW_LOAD_DIALOG_SHOW = 0;
    private final int PREVIEW_LOAD_DIALOG_DISMISS = 1;
    private final int LOAD_PREVIEW = 3;
    private final int PRINT_START = 5;
    private final int PRINT_END = 6;
    private final int TEMPLATE_ERROR = 7;

    private EPPreviewImageView previewImageView = null;
    private RecyclerView gallery = null;
    private SimpleGalleryRecyclerViewAdapter galleryAdapter = null;
    private TextView papersizeTextView = null;
    private Button selectphotoButton = null;
    private Button rotateButton = null;
    private Button printButton = null;
    private ProgressDialog loadDialog = null;

    /**
     * Each list holds at most one path, the file of the current strength, refilled by loadPreview;
     * a non-empty imageList is how setCtrolState and the settings result tell that a drawing is
     * shown.
     */
    private EPImageList imageList = new EPImageList();
    private EPImageList imageListRotate = new EPImageList();
    /**
     * Indexed by mode 0 to 3 and filled by MakeTemplateTask; a null file means that strength has
     * not been made, and selectTemplateMode refuses it.
     */
    private final Bitmap[] templateThumbnails = new Bitmap[TEMPLATE_MODE_COUNT];
    private final String[] templateFiles = new String[TEMPLATE_MODE_COUNT];

    /**
     * Replaced by loadPrintSetting, whose default is the str_lbl_title_scan text; setCtrolState
     * compares against that text to tell that no printer is set.
     */
    private String currentPrinterName = "";
    private int currentPaperSize = 0;
    private int currentPaperType = 0;
    /**
     * Replaced by loadPrintSetting from ColoringBookUtils; startPrint treats 1 as borderless.
     */
    private int currentLayout = 2;
    private int currentColor = 0;
    /**
     * Strength shown and printed: an index into templateFiles, saved on destroy and sent with the
     * print counts.
     */
    private int currentMode = 0;

    private String imageFilePath = "";
    private Uri imageUri = null;
    /**
     * Set on the print thread just before PRINT_START is posted, and read when that message is
     * handled.
     */
    private String printDataFileName = "";
    private GaTrackerData mGaTrackerData;
    /**
     * Non-null while a conversion runs; makeTemplate drops a new photo until onPostExecute clears
     * it.
     */
    private MakeTemplateTask templateTask = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case PREVIEW_LOAD_DIALOG_SHOW:
                    if (loadDialog != null && !loadDialog.isShowing()) {
                        loadDialog.show();
                    }
                    break;
                case PREVIEW_LOAD_DIALOG_DISMISS:
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    break;
                case LOAD_PREVIEW:
                    loadPreview();
                    break;
                // Hands the written print image to PrintProgress; its outcome arrives in
                // requestPrintLauncher.
                case PRINT_START: {
                    Intent intent = new Intent(ColoringBookPrintActivityViewImageSelect.this, PrintProgress.class);
                    intent.putExtra("PrintSimpleImage", printDataFileName);
                    intent.putExtra("PRINT_SIMPLE", true);
                    requestPrintLauncher.launch(intent);
                    break;
                }
                case PRINT_END:
                    setCtrolState(true);
                    break;
                case TEMPLATE_ERROR:
                    // Dismissal is queued as its own message, so it runs after this one; printing
                    // stays off even if an older drawing is still previewed.
                    mHandler.sendEmptyMessage(PREVIEW_LOAD_DIALOG_DISMISS);
                    setCtrolState(true);
                    printButton.setEnabled(false);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Result of the photo picker, handled in requestSelectPhotoActivityResult.
     */
    private final ActivityResultLauncher<Intent> requestSelectPhotoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    requestSelectPhotoActivityResult(result);
                }
            });

    private final ActivityResultLauncher<Intent> requestSettingLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    EPCommonUtil.removeA5PrintFrom(getApplicationContext());
                    // Only an OK result rereads the settings; the preview is rebuilt just when
                    // paper, layout or colour changed and a drawing exists, otherwise the controls
                    // are refreshed since the printer may have changed.
                    if (result.getResultCode() == RESULT_OK) {
                        boolean paperChanged = loadPrintSetting();
                        papersizeTextView.setText(getPaperSizeName());
                        if (paperChanged && imageList.size() > 0) {
                            mHandler.sendEmptyMessage(LOAD_PREVIEW);
                        } else {
                            setCtrolState(true);
                        }
                    }
                }
            });

    private final ActivityResultLauncher<Intent> requestPrintLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    EPCommonUtil.removeA5PrintFrom(getApplicationContext());
                    Intent data = result.getData();
                    if (data != null) {
                        // For example a cancel with RESULT_CURCOPY 3 reports 2 copies, and one
                        // with 1 reports nothing; PRINT_END is sent whether or not data came back.
                        int curCopy = data.getIntExtra("RESULT_CURCOPY", -1);
                        // 4: every copy printed; on cancel only the copies finished before count.
                        if (result.getResultCode() == 4) {
                            mGaTrackerData.sendPrintData(getApplicationContext(), "Coloring Book", String.valueOf(currentMode), null, null, curCopy);
                        } else if (result.getResultCode() == RESULT_CANCELED && curCopy - 1 > 0) {
                            mGaTrackerData.sendPrintData(getApplicationContext(), "Coloring Book", String.valueOf(currentMode), null, null, curCopy - 1);
                        }
                    }
                    mHandler.sendEmptyMessage(PRINT_END);
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Like the stationery screen, a restored instance closes with result 9.
        if (savedInstanceState != null) {
            setResult(9);
            finish();
            return;
        }
        setContentView(R.layout.coloringbookprint_preview);
        mGaTrackerData = GaTrackerData.getInstance(this);
        setActionBar(R.string.FunctionName_Creative_Coloring, true);

        // The copy must come before loadPrintSetting, so that this function's saved paper is what
        // "PrintSetting" holds when it is read.
        copyPreference(PREFS_COLORING_BOOK_PRINT, "PrintSetting");
        loadPrintSetting();
        SharedPreferences prefs = getSharedPreferences(PREFS_COLORING_BOOK, MODE_PRIVATE);
        currentMode = prefs.getInt(KEY_TEMPLATE_MODE, 0);
        // The saved mode indexes the template arrays, so a value outside 0 to 3 falls back to 0.
        if (currentMode < 0 || currentMode >= TEMPLATE_MODE_COUNT) {
            currentMode = 0;
        }

        previewImageView = (EPPreviewImageView) findViewById(R.id.previewImageView);
        papersizeTextView = (TextView) findViewById(R.id.btn_paper_size);
        selectphotoButton = (Button) findViewById(R.id.btn_select_photo);
        rotateButton = (Button) findViewById(R.id.btn_rotate);
        printButton = (Button) findViewById(R.id.btn_print);
        gallery = (RecyclerView) findViewById(R.id.gallery);

        // The preview starts empty until the first drawing is made.
        previewImageView.setImageList(null);
        previewImageView.setLayout(currentLayout);
        previewImageView.setColor(currentColor);
        previewImageView.setPaper(currentPaperSize);
        papersizeTextView.setText(getPaperSizeName());

        loadDialog = new ProgressDialog(this);
        loadDialog.setMessage(getString(R.string.str_load));
        loadDialog.setCancelable(false);

        // The gallery always has four rows, one per strength; a row whose thumbnail is not made
        // yet gets null.
        galleryAdapter = new SimpleGalleryRecyclerViewAdapter(this) {
            @Override
            public int getItemCount() {
                return TEMPLATE_MODE_COUNT;
            }

            @Override
            protected void OnClickListener(int position) {
                selectTemplateMode(position);
            }

            @Override
            protected Bitmap getThumbnail(int position) {
                // Each row recycles the bitmap it shows when it is bound again, and a new photo
                // recycles the kept thumbnails: a row shows its own copy.
                Bitmap thumbnail = templateThumbnails[position];
                return thumbnail != null ? thumbnail.copy(thumbnail.getConfig(), false) : null;
            }

            @Override
            protected float getScale() {
                return 0.9f;
            }
        };
        // A single row scrolling sideways.
        gallery.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        gallery.setAdapter(galleryAdapter);
        galleryAdapter.setSelection(currentMode);

        selectphotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPhotoActivity();
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateButton.setEnabled(false);
                previewImageView.rotateImage(90);
                rotateButton.setEnabled(true);
            }
        });
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPrint();
            }
        });
        // Until a drawing exists only the photo button works, and the picker opens at once.
        setCtrolState(false);
        selectphotoButton.setEnabled(true);

        selectPhotoActivity();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is rebuilt on each prepare, so it holds only the settings item.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.Menu_Show_PrintSettings) {
            requestSettingLauncher.launch(new Intent(this, ColoringBookPrintSettingScr.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (templateTask != null) {
            templateTask.cancel(true);
            templateTask = null;
        }
        // commit writes the mode before the screen goes away.
        getSharedPreferences(PREFS_COLORING_BOOK, MODE_PRIVATE).edit().putInt(KEY_TEMPLATE_MODE, currentMode).commit();
        // The print settings of this function are kept apart from the other functions'.
        copyPreference("PrintSetting", PREFS_COLORING_BOOK_PRINT);
        EPCommonUtil.removeA5PrintFrom(this);
        if (previewImageView != null) {
            previewImageView.resetPreviewImage();
            previewImageView.resetFrameImage();
        }
        // The kept thumbnails are released here; rows showing their own copies are not affected.
        for (int i = 0; i < TEMPLATE_MODE_COUNT; i++) {
            if (templateThumbnails[i] != null) {
                templateThumbnails[i].recycle();
                templateThumbnails[i] = null;
            }
        }
        super.onDestroy();
    }

    public void selectPhotoActivity() {
        // The picker's result returns through requestSelectPhotoLauncher.
        Intent intent = ImageSelectActivity.startAddImageSelect(this, 1, null, 1, 1, -1);
        requestSelectPhotoLauncher.launch(intent);
    }

    protected void requestSelectPhotoActivityResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        // Result 9 from the picker closes this screen too, without setting a result.
        if (resultCode == 9) {
            finish();
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> imageList_ = data.getStringArrayListExtra("imageList");
            ArrayList<Uri> uriList_ = data.getParcelableArrayListExtra("uriList");
            if (imageList_ != null && imageList_.size() > 0) {
                // Only the first path is used; the matching URI, when there is one, is preferred
                // by MakeTemplateTask from Android Q on, with the path as fallback.
                imageFilePath = imageList_.get(0);
                imageUri = (uriList_ != null && uriList_.size() > 0) ? uriList_.get(0) : null;
                makeTemplate();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Nothing to colour yet: the screen closes.
            if (imageList.size() <= 0) {
                finish();
            }
        }
        // Sent for every result except 9, including a cancel that leaves an earlier drawing on
        // screen.
        GaTrackerData.GaSendTapDataImageSelect(this, data, mGaTrackerData);
    }

    /** Turns the chosen photo into the line drawings of every strength, in the background. */
    private void makeTemplate() {
        // While a conversion runs, a newly picked photo is dropped.
        if (templateTask != null) {
            return;
        }
        setCtrolState(false);
        mHandler.sendEmptyMessage(PREVIEW_LOAD_DIALOG_SHOW);
        templateTask = new MakeTemplateTask();
        templateTask.executeJob();
    }

    private void selectTemplateMode(int mode) {
        // Tapping the current strength, or one whose file is not written yet, only restores the
        // highlight; for example tapping row 2 before coloringbook_2.jpg exists leaves currentMode
        // as it was.
        if (mode == currentMode || templateFiles[mode] == null) {
            galleryAdapter.setSelection(currentMode);
            return;
        }
        currentMode = mode;
        galleryAdapter.setSelection(currentMode);
        mHandler.sendEmptyMessage(LOAD_PREVIEW);
    }

    /** Shows the drawing of the current strength on the paper of the print settings. */
    private void loadPreview() {
        String file = templateFiles[currentMode];
        if (file == null) {
            return;
        }
        mHandler.sendEmptyMessage(PREVIEW_LOAD_DIALOG_SHOW);
        // Both lists get the one file, and setImage builds the preview from index 0 with
        // RESET_PREVIEW.
        imageList.clear();
        imageListRotate.clear();
        imageList.add(file);
        imageListRotate.add(file);
        previewImageView.setLayout(currentLayout);
        previewImageView.setColor(currentColor);
        previewImageView.setPaper(currentPaperSize);
        previewImageView.setImageList(imageList, imageListRotate);
        boolean shown;
        try {
            shown = previewImageView.setImage(0, EPPreviewImageView.RESET_PREVIEW);
        } catch (OutOfMemoryError e) {
            EpLog.e("ColoringBook", "preview: " + e);
            shown = false;
        }
        previewImageView.invalidate();
        mHandler.sendEmptyMessage(PREVIEW_LOAD_DIALOG_DISMISS);
        setCtrolState(true);
        // setCtrolState may have turned printing on; a preview that failed turns it off again.
        if (!shown) {
            printButton.setEnabled(false);
        }
    }

    /**
     * Writes the drawing shown as the print image, at the printable size of the paper (turned
     * when the paper lies landscape), then hands it to PrintProgress.
     */
    private void startPrint() {
        setCtrolState(false);
        mHandler.sendEmptyMessage(PREVIEW_LOAD_DIALOG_SHOW);
        // The image is taken on the main thread; the worker reads only it and the current paper
        // fields.
        final EPImage epimage = previewImageView.getCurrentImage();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileName = null;
                if (epimage != null) {
                    // Unknown paper size gives null, so no file is made and PRINT_END restores the
                    // controls.
                    Info_paper paper = new MediaInfo.PaperSize_constants().getStringId(currentPaperSize);
                    if (paper != null) {
                        boolean borderless = (currentLayout == 1);
                        int width = borderless ? paper.getPaper_width_boderless() : paper.getPaper_width_boder();
                        int height = borderless ? paper.getPaper_height_boderless() : paper.getPaper_height_boder();
                        // Landscape swaps the sides: for example 100 by 150 becomes 150 by 100.
                        if (epimage.isPaperLandScape) {
                            int tmp = width;
                            width = height;
                            height = tmp;
                        }
                        // The folder is made before writing; createPrintImage returns the path it
                        // wrote, or null.
                        new File(PRINT_FOLDER).mkdirs();
                        fileName = new EPImageCreator().createPrintImage(epimage, width, height, currentPaperSize,
                                currentLayout, 0, borderless);
                    }
                }
                mHandler.sendEmptyMessage(PREVIEW_LOAD_DIALOG_DISMISS);
                // The file must exist, not just have a name, before PrintProgress is started.
                if (fileName != null && new File(fileName).exists()) {
                    printDataFileName = fileName;
                    mHandler.sendEmptyMessage(PRINT_START);
                } else {
                    EpLog.e("ColoringBook", "print image not made");
                    mHandler.sendEmptyMessage(PRINT_END);
                }
            }
        }).start();
    }

    protected void setCtrolState(boolean enable) {
        selectphotoButton.setEnabled(enable);
        // Rotating needs a drawing on screen.
        rotateButton.setEnabled(enable && imageList.size() > 0);
        // Printing needs a drawing and a printer.
        printButton.setEnabled(enable && imageList.size() > 0
                && !currentPrinterName.equals(getString(R.string.str_lbl_title_scan)));
        gallery.setEnabled(enable);
    }

    /** Reads the print settings; true when the paper, layout or colour changed. */
    private boolean loadPrintSetting() {
        SharedPreferences prefs = getSharedPreferences("PrintSetting", MODE_PRIVATE);
        String country = Locale.getDefault().getCountry();
        // Default paper size is 1 when the device country is the US or Canada, 0 otherwise.
        int defaultSize = (country.equals(Locale.US.getCountry()) || country.equals(Locale.CANADA.getCountry())) ? 1 : 0;
        currentPrinterName = prefs.getString("PRINTER_NAME", getString(R.string.str_lbl_title_scan));
        int paperSize = prefs.getInt("PAPER_SIZE", defaultSize);
        int paperType = prefs.getInt("PAPER_TYPE", 0);
        int color = prefs.getInt("COLOR", 0);
        // Layout is not read back; it is derived from printer, paper size and type, then written
        // as LAYOUT for the other screens.
        int layout = ColoringBookUtils.getColoringBookLayout(currentPrinterName, paperSize, paperType);
        // Printer name and paper type are left out of the test: a change of type alone that keeps
        // the layout returns false and keeps the preview.
        boolean changed = paperSize != currentPaperSize || layout != currentLayout || color != currentColor;
        currentPaperSize = paperSize;
        currentPaperType = paperType;
        currentLayout = layout;
        currentColor = color;
        prefs.edit().putInt("LAYOUT", currentLayout).commit();
        return changed;
    }

    private String getPaperSizeName() {
        return getString(new MediaInfo.PaperSize().getStringId(currentPaperSize));
    }

    /** Copies the paper settings between this function's store and "PrintSetting". */
    public boolean copyPreference(String srcName, String dstName) {
        SharedPreferences srcPrefs = getSharedPreferences(srcName, MODE_PRIVATE);
        SharedPreferences dstPrefs = getSharedPreferences(dstName, MODE_PRIVATE);
        // Nothing is copied when the source has no PAPER_SIZE, so an empty function store leaves
        // "PrintSetting" as it is; only the three paper keys move.
        if (srcPrefs == null || dstPrefs == null || !srcPrefs.contains("PAPER_SIZE")) {
            return false;
        }
        SharedPreferences.Editor editor = dstPrefs.edit();
        editor.putInt("PAPER_SIZE", srcPrefs.getInt("PAPER_SIZE", 0));
        editor.putInt("PAPER_TYPE", srcPrefs.getInt("PAPER_TYPE", 0));
        editor.putInt("PAPER_SOURCE", srcPrefs.getInt("PAPER_SOURCE", 0));
        editor.commit();
        return true;
    }

    /**
     * Line drawings of the photo in every strength: each is written as a JPEG in the preview
     * folder, and a small copy is kept for the gallery.
     */
    private class MakeTemplateTask extends JavaConcurrent<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // preGetTemplateImage loads the photo once, postGetTemplateImage then gives one
            // drawing per mode, and the finally block frees the effect on success, error or
            // cancel.
            ColoringBookEffect effect = new ColoringBookEffect();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && imageUri != null) {
                    effect.preGetTemplateImage(imageUri);
                } else {
                    effect.preGetTemplateImage(imageFilePath);
                }
                File folder = new File(TEMP_VIEW_FOLDER);
                folder.mkdirs();
                for (int mode = 0; mode < TEMPLATE_MODE_COUNT; mode++) {
                    // Cancelling is checked between strengths; files already written keep their
                    // entries.
                    if (isCancelled()) {
                        return false;
                    }
                    Bitmap template = effect.postGetTemplateImage(mode);
                    // Names are fixed per mode, so a new photo overwrites the previous drawings;
                    // JPEG quality is 95.
                    File file = new File(folder, "coloringbook_" + mode + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        template.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    } finally {
                        out.close();
                    }
                    // For example a 1200 by 800 drawing scales by 160/1200 to a 160 by 107
                    // thumbnail; each side is at least 1.
                    float scale = (float) GALLERY_THUMBNAIL_SIZE / Math.max(template.getWidth(), template.getHeight());
                    Bitmap thumbnail = Bitmap.createScaledBitmap(template,
                            Math.max(1, Math.round(template.getWidth() * scale)),
                            Math.max(1, Math.round(template.getHeight() * scale)), true);
                    // The full drawing is released once written and shrunk; only its path is kept.
                    template.recycle();
                    // A thumbnail from an earlier photo is released before being replaced.
                    if (templateThumbnails[mode] != null) {
                        templateThumbnails[mode].recycle();
                    }
                    templateThumbnails[mode] = thumbnail;
                    templateFiles[mode] = file.getPath();
                }
                return true;
            } catch (IOException | RuntimeException e) {
                EpLog.e("ColoringBook", "template: " + e);
                return false;
            } finally {
                effect.freeGetTemplateImage();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Cleared first so the next photo is accepted, even when the screen is closing and the
            // views are left alone.
            templateTask = null;
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // The gallery is refreshed even on failure, showing whatever thumbnails were made.
            galleryAdapter.notifyDataSetChanged();
            if (result != null && result) {
                mHandler.sendEmptyMessage(LOAD_PREVIEW);
            } else {
                mHandler.sendEmptyMessage(TEMPLATE_ERROR);
            }
        }
    }
}

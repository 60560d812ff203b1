/*
 * Shows a stationery preview and prints it. The frame data comes from JSON and image assets under
 * "pspdb/". The user picks a frame from a horizontal gallery. Depending on current_categoryNo, the
 * user also places a photo (category 2), sees a generated month calendar (category 3), or toggles
 * between two layout types (categories 3, 4 and 5). onCreate reads the category, builds
 * PSPFrameDBData, restores per-category frame numbers from "Prefs_PSP" and posts LOAD_ALL_IMAGE;
 * mHandler then drives loading, redraw after rotation and the start and end of printing on the
 * main looper. A print click runs printExecuteThread, which writes a full-size BMP band by band
 * and then launches PrintProgress through mHandler. The static bPrintDataMaking flag lets the
 * cancel button stop that thread, and print settings move between the shared "PrintSetting"
 * preferences and a per-category "Prefs_PSP_<n>" copy.
 */
package com.epson.mobilephone.creative.variety.personalstationeryprint.print;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.common.escpr.EscprLib;
import com.epson.mobilephone.common.escpr.MediaInfo;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.print.PrintProgress;
import com.epson.mobilephone.creative.common.util.AppReviewIndicator;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.common.util.EpFileCP;
import com.epson.mobilephone.creative.common.util.JavaConcurrent;
import com.epson.mobilephone.creative.common.widgets.SimpleGalleryRecyclerViewAdapter;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.variety.layoutprint.TabTextView;
import com.epson.mobilephone.creative.variety.personalstationeryprint.main.SKU_CHECK;
import com.epson.mobilephone.creative.variety.personalstationeryprint.printsetting.PersonalStationeryPrintSettingScr;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;
import com.epson.sd.common.util.EpLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Implementing CommonDefine lets the class use its constants unqualified; for example,
 * makeScheduleBmp writes to PRINT_FOLDER directly.
 */
public class PersonalStationeryPrintActivityViewImageSelect extends ActivityIACommon implements CommonDefine {
    static
    {
        // The OpenCV native library must be loaded before any Mat is built. createCalendarMat and
        // makeScheduleBmp make native calls that would otherwise fail, so loading it at class
        // initialisation covers every instance.
        System.loadLibrary("opencv_java3");
    }

	/**
	 * Printer names matched exactly and case-sensitively by needCheckLionelQualityForSetting. A
	 * name here triggers the check whenever the paper type is 0, whatever medias is.
	 */
	static public final String[] F2LionelPrinters = 
		 {
			"EW-M571T Series",
			"ET-2750 Series",
			"ET-2760 Series",
			"ET-2700 Series",
			"L4150 Series",
			"L4160 Series",
			"ST-2000 Series",
			};

	/**
	 * Second printer-name list. Both checks consult it, but only when medias is 1; setPreviewMode
	 * passes currentLayout as medias, and currentLayout is 1 when the frame's border type is not
	 * "B".
	 */
	static public final String[] microTFPLionelPrinters = 
		 {
			 "ET-3700 Series",
		 	"ET-3710 Series",
		 	"L6160 Series",
		 	"ET-3750 Series",
		 	"ET-3760 Series",
		 	"L6170 Series",
		 	"EW-M670FT Series",
		 	"ET-4750 Series",
		 	"ET-4760 Series",
		 	"L6190 Series",
		 	"EW-M630T Series",
		 	"ST-3000 Series",
		 	"ST-4000 Series",
		};
 
	/**
	 * Returns true only for paper type 0, and then only if the printer is in F2LionelPrinters, or
	 * is in microTFPLionelPrinters with medias 1. Example: a name found only in the second list
	 * gives false with medias 2 and true with medias 1. setPreviewMode uses a true result to force
	 * the quality code to 2. printerName must not be null, because equals is called on it.
	 */
	static public boolean needCheckLionelQualityForSetting(String printerName, int paper_type, int medias)
	{
		if(paper_type==0)
		{
			for(int i=0; i<F2LionelPrinters.length;i++)
			{
				if(printerName.equals(F2LionelPrinters[i]))
				{
					return true;
				}
			}
			if (medias==1)
			{
				for(int i=0; i<microTFPLionelPrinters.length;i++)
				{
					if(printerName.equals(microTFPLionelPrinters[i]))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Stricter than the setting check: it requires paper type 0 and medias 1, and looks only at
	 * microTFPLionelPrinters. A name found only in F2LionelPrinters therefore gives false here
	 * even though the setting check returns true for it.
	 */
	static public boolean needCheckLionelQualityForPrintJob(String printerName, int paper_type, int medias)
	{
		if (paper_type==0 && medias==1)
		{
			for(int i=0; i<microTFPLionelPrinters.length;i++)
			{
				if(printerName.equals(microTFPLionelPrinters[i]))
				{
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Cancel flag shared by printExecuteThread and the make* methods. run() sets it true, the
     * overridden interrupt() sets it false, and the band writers test it between steps and return
     * "" once it is false. It is static, so it is shared by every instance of this activity.
     */
    private static boolean bPrintDataMaking;

    /**
     * Orientation recorded when the layout was last handled. PRINT_END compares it with the live
     * orientation to decide whether the preview must be rebuilt after printing.
     */
    private int currentOrientation;
    private int current_categoryNo;
    /**
     * Orientation captured when AllReloadTask starts. If RELOAD_ALL_IMAGE arrives while that task
     * still runs and the orientation differs, the message is re-posted after a second so the load
     * is redone for the new orientation.
     */
    private int loadOrientation;
    private GaTrackerData mGaTrackerData;
    /**
     * File written by the print thread and passed to PrintProgress as "PrintSimpleImage". An empty
     * string means a cancelled build and sends PRINT_END instead of PRINT_START.
     */
    private String printDataFileName;

    /**
     * Message codes handled by mHandler. RESIZE_EVENT is not sent from this class; mHandler is
     * handed to previewImageView as its resize handler, so that view can report layout changes on
     * this handler.
     */
    private final int PREVIEW_LOAD_DIALOG_SHOW = 0;
    private final int PREVIEW_LOAD_DIALOG_DISMISS = 1;
    private final int LOAD_ALL_IMAGE = 3;
    private final int RELOAD_ALL_IMAGE = 4;
    private final int PRINT_START = 5;
    private final int PRINT_END = 6;
    private final int INIT_DRAW = 10;
    private final int RELOAD_FRAME = 11;
    private final int RESIZE_EVENT = 50;

    /**
     * Selects how updateGalleryAndPreview positions the photo in category 2. INIT centres it at
     * scale 1.0 with no rotation. CONT restores the centre, scale and rotation saved in
     * "Prefs_PSP". MOVE reuses the centre held in trans. After an INIT or CONT draw the mode
     * becomes MOVE.
     */
    private final int REDRAW_MODE_INIT = 0;  // 初期描画
    private final int REDRAW_MODE_CONT = 1;  // フレーム変更後の初描き続き
    private final int REDRAW_MODE_MOVE = 2;  // フレーム変更後の描き継ぎ

    /**
     * Index into the category's layout list (lt); categories 3 to 5 switch it between 0 and 1.
     */
    private int current_layoutTypeNo = 0;
    /**
     * Index into the current layout's frame list (fn), which is also the gallery position.
     */
    private int current_frameNo = 0;

    private RecyclerView gallery = null;
    private SimpleGalleryRecyclerViewAdapter galleryAdapter = null;
    private EPPreviewImageView previewImageView = null;
    private ImageView scheduleImageView = null;
    private Button selectphotoButton = null;
    private Button rotateButton = null;
    private Button printButton = null;
    private Button changetypeButton = null;
    private Button yearMonthSelectButton = null;
    /**
     * Both lists always receive the same entries in the same order, and AllReloadTask hands them
     * to previewImageView together.
     */
    private EPImageList imageList = new EPImageList();
    private EPImageList imageListRotate = new EPImageList();

    private String currentPrinterName = "";
    /**
     * 2 when the selected frame's border type is "B" and 1 otherwise, as set in setPreviewMode;
     * also compared with the "LAYOUT" setting returned from the settings screen.
     */
    private int currentLayout = 2;
    private int currentPaperSize = 0;
    private int currentPaperType = 0;
    private int currentPaperSource = 0;
    private int currentColor = 0;

    private TabTextView subtitleTextView = null;
    private TextView papersizeTextView = null;

    /**
     * Path of the chosen photo for category 2, persisted as "PSP_ImageFile". An empty value means
     * no photo, which keeps the print and rotate buttons disabled.
     */
    private String imageFilePath = "";
    private Uri imageUri = null;
    /**
     * Type per category, 0 or 1, flipped by changeCategoryType. Only categories 3 to 5 change it,
     * so categories 1 and 2 always use layout 0.
     */
    private int category1_type = 0;
    private int category2_type = 0;
    private int category3_type = 0;
    private int category4_type = 0;
    private int category5_type = 0;
    /**
     * Remembered frame index per category and type, so that toggling a type back restores the
     * frame chosen before. saveFrameNo and changeCategoryType write these fields, and
     * savePreferences persists them.
     */
    private int category1_type1_frameNo = 0;
    private int category2_type1_frameNo = 0;
    private int category3_type1_frameNo = 0;
    private int category3_type2_frameNo = 0;
    private int category4_type1_frameNo = 0;
    private int category4_type2_frameNo = 0;
    private int category5_type1_frameNo = 0;
    private int category5_type2_frameNo = 0;

    /**
     * Besides the loading spinner, a null value marks the activity as closing: mHandler's reload
     * branches and onConfigurationChanged do nothing while it is null.
     */
    private ProgressDialog loadDialog = null;
    private PSPFrameDBData framedbdata = null;
    private Context context = null;
    private Activity activity = null;
    /**
     * Progress numerator and denominator for the print dialog. The click handler sets progress_max
     * to twice the band count plus 2, which equals the number of progress_update calls one
     * makePrint* run makes.
     */
    private int progress_count = 0;
    private int progress_max = 0;

    private int redrawMode = REDRAW_MODE_CONT;
    /**
     * trans holds the photo centre used by the MOVE redraw. itemSelected captures it from the
     * preview before a frame change so the photo keeps its place.
     */
    private Point basePoint = new Point();
    private Point trans = new Point();
    /**
     * While false, the print button stays disabled whenever the printer name equals the
     * placeholder string str_lbl_title_scan.
     */
    private boolean bDebugPrintButton = false;
    /**
     * Set by onConfigurationChanged and cleared when a reload finally runs. While true, the reload
     * messages wait for countResizeEvent to reach 0.
     */
    private boolean bConfigChange = false;
    /**
     * Countdown of one-second waits after a rotation. It starts at 10, and each RELOAD_ALL_IMAGE
     * or RELOAD_FRAME message decrements it and re-posts. A RESIZE_EVENT sets it to 0, so the next
     * message proceeds at once; with no resize event the reload waits about ten seconds.
     */
    private int countResizeEvent = 0;

    private final int OPERATION_STATUS_IDLE = 1;
    private final int OPERATION_STATUS_IMAGE_PROCESSING = 2;
    private final int OPERATION_STATUS_MAKE_PREVIEW = 3;
    private final int OPERATION_STATUS_RELOAD_PREVIEW = 4;
    private final int OPERATION_STATUS_PRINT_CREATE_DATA = 5;
    private final int OPERATION_STATUS_PRINT_SEND_DATA = 6;
    /**
     * onConfigurationChanged reloads the preview only while the status is idle or one of the
     * loading states; during the two print states it adjusts view visibility only.
     */
    private int operationStatus = OPERATION_STATUS_IDLE;

    /**
     * Source of the printer's supported paper sizes and of the paper types and sources per size
     * index. setPreviewMode and resetPaperConsistency use these lists.
     */
    private final EscprLib mEscprLib = EscprLib.getInstance();
    /**
     * Non-null from LOAD_ALL_IMAGE until INIT_DRAW. While set, LOAD_ALL_IMAGE starts nothing and
     * RELOAD_ALL_IMAGE only checks for rotation.
     */
    private AllReloadTask reloadTask = null;
    private boolean isInitWork = true;
    /**
     * calendar_month is 1-based (1 to 12); Calendar and DatePicker months are converted by adding
     * or subtracting 1.
     */
    private int calendar_year = 0;
    private int calendar_month = 0;

    /**
     * One slot of bitmap infos. Each frame keeps one slot per entry of its sial list: a slot holds
     * one thumbnail or preview, or the pd_count print bands in band order.
     */
    public class PSPFrameDBBitmapInfoAL {
        public ArrayList<PSPFrameDBBitmapInfo> bial = null;
        PSPFrameDBBitmapInfoAL() {
            bial = new ArrayList<PSPFrameDBBitmapInfo>();
        }
    }

    /**
     * One frame of a layout. sr holds the option lists, and sial holds one entry per paper size.
     * bitialal, bipialal and bipdalal are slot lists parallel to sial for thumbnails, previews and
     * print bands; they are filled lazily.
     */
    public class PSPFrameDBFrame {
        public SR sr = null;
        public ArrayList<SI> sial = null;

        /**
         * Descriptive fields copied from the frame's "AI" object (keys DS, FC, FT, FD) in
         * InitMetaData.
         */
        public class AI {
            String frameDate = null;
            String frameType = null;
            String frameCode = null;
            String description = null;

            AI() {
            }
        }
        public AI ai = null;

        public ArrayList<PSPFrameDBBitmapInfoAL> bitialal = null;
        public ArrayList<PSPFrameDBBitmapInfoAL> bipialal = null;
        public ArrayList<PSPFrameDBBitmapInfoAL> bipdalal = null;

        PSPFrameDBFrame() {
            sr = new SR();
            ai = new AI();
        }
        /**
         * Appends to slot index when it already exists; otherwise it inserts a new slot at index.
         * ArrayList.add(index, …) requires index to be at most the current size, so callers must
         * fill slots in ascending order starting at 0, as the sial loops do. Negative indexes are
         * ignored.
         */
        public void setBIti(int index, PSPFrameDBBitmapInfo info) {
            if(bitialal == null) {
                bitialal = new ArrayList<PSPFrameDBBitmapInfoAL>();
            }
            if(index >= 0) {
                if(index < bitialal.size()) {
                    bitialal.get(index).bial.add(info);
                }else {
                    PSPFrameDBBitmapInfoAL bial = new PSPFrameDBBitmapInfoAL();
                    bial.bial.add(info);
                    bitialal.add(index, bial);
                }
            }
        }
        /**
         * Same slot rule as setBIti. A null info is stored too, as done for "NO_FRAME", so the
         * slot exists but its first entry is null and getFramePreviewImage returns null for it.
         */
        public void setBIpi(int index, PSPFrameDBBitmapInfo info) {
            if(bipialal == null) {
                bipialal = new ArrayList<PSPFrameDBBitmapInfoAL>();
            }
            if(index >= 0) {
                if(index < bipialal.size()) {
                    bipialal.get(index).bial.add(info);
                }else {
                    PSPFrameDBBitmapInfoAL bial = new PSPFrameDBBitmapInfoAL();
                    bial.bial.add(info);
                    bipialal.add(index, bial);
                }
            }
        }
        /**
         * Expects bipdalal to be allocated already and index to be in range. getFramePrintData
         * fills bipdalal itself rather than going through this method.
         */
        public void setBIpd(int index, PSPFrameDBBitmapInfo info) {
            PSPFrameDBBitmapInfoAL bial = bipdalal.get(index);
            if(bial == null) {
                bial = new PSPFrameDBBitmapInfoAL();
            }
            bial.bial.add(info);
        }

        /**
         * Creates an empty SI for InitMetaData to fill field by field before addSI stores it.
         */
        public SI newSI() {
            return new SI();
        }
        /**
         * Entries keep JSON order; that order defines the paper-size index used by
         * getPaperSizeIndex and by all three slot lists.
         */
        public void addSI(SI si) {
            if(sial == null) {
                sial = new ArrayList<SI>();
            }
            sial.add(si);
        }
    }

    /**
     * Frames of one layout. onCreate subtracts one from df to get the default frame index when no
     * saved index exists.
     */
    public class PSPFrameDBLayout {
        public ArrayList<PSPFrameDBFrame> fn = null;
        public int df = 0;

        public void AddData(PSPFrameDBFrame frame) {
            if(fn == null) {
                fn = new ArrayList<PSPFrameDBFrame>();
            }
            fn.add(frame);
        }
        /**
         * Returns 0 when no frame was added, so the gallery shows no items for that layout.
         */
        public int getFrameCount() {
            if(fn != null) {
                return fn.size();
            }
            return 0;
        }
    }

    /**
     * Layouts of one category. onCreate uses dl minus one as the default type for categories 3 to
     * 5.
     */
    public class PSPFrameDBCategory {
        public ArrayList<PSPFrameDBLayout> lt = null;
        public int dl = 0;

        public void AddData(PSPFrameDBLayout layout) {
            if(lt == null) {
                lt = new ArrayList<PSPFrameDBLayout>();
            }
            lt.add(layout);
        }
    }

    /**
     * Location of one image. dataIndex and dataSize give a byte range inside a packed image file,
     * imageData holds the bytes once read, and imageName also forms the asset path
     * "pspdb/<imageName>.png".
     */
    public class PSPFrameDBBitmapInfo {
        int dataSize = 0;
        int dataIndex = 0;
        String imageType = null;
        byte[] imageData = null;
        int sourceWidth = 0;
        int sourceHeight = 0;
        String imageName = null;
    }

    /**
     * Loads and serves the frame database for one SKU and category. InitMetaData must run first,
     * because every lookup dereferences category. The JSON comes either from one combined
     * "pspdb/PSPFrameDB.json" with FI, BI and CD sections, or from per-category split files;
     * images come either from packed bytes or from individual PNG assets.
     */
    public class PSPFrameDBData {
        private Context appContext = null;
        private PSPFrameDBCategory category = null;
        private String sku = null;
        private int categoryNo = 0;

        private JSONObject jsonFI = null;
        private JSONObject jsonBI = null;
        private JSONObject jsonCD = null;
        private InputStream isimage = null;
        private int bandDivision = 0;
        private int bandThreshold = 0;
        private HashMap<String, Bitmap> partsMap = null;

        /**
         * Both formats are decided once in the constructor and never change afterwards.
         */
        private Boolean bFrameDBTypeFDB = false;
        private Boolean bImageDBTypeFDB = false;

        PSPFrameDBData(Context context, String sku, int categoryNo) {
            appContext = context;
            this.sku = sku;
            this.categoryNo = categoryNo;
            bFrameDBTypeFDB = checkFrameDBType();
            bImageDBTypeFDB = checkImageDBType();
        }

        /**
         * Closes the shared packed-image stream, if one was opened, when the object is collected.
         */
        @Override
        protected void finalize() throws Throwable {
            try {
                super.finalize();
            } finally {
                if (isimage != null) {
                    isimage.close();
                }
            }
        }

        /**
         * Returns true only when the combined JSON asset can be opened; the stream is closed
         * straight away.
         */
        private Boolean checkFrameDBType() {
            Boolean bRet = false;
            Resources resources = getResources();
            AssetManager assets = resources.getAssets();
            InputStream inputStream;
            try {
                inputStream = assets.open("pspdb/PSPFrameDB.json");
                bRet = true;
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bRet;
        }

        /**
         * As written it always returns false, so bImageDBTypeFDB is false: getImagedbIS opens
         * per-image PNG assets and loadImageData clears imageData instead of reading packed bytes.
         */
        private Boolean checkImageDBType() {
            Boolean bRet = false;

            Resources resources = getResources();
            resources.getAssets();

            return bRet;
        }

        /**
         * Opens the packed image file once and caches it in isimage. loadImageData rewinds this
         * shared stream with reset before each read.
         */
        public InputStream getImagedbIS_FDB(){
            if(isimage==null) isimage = getImagedbIS_Open("pspdb/PSPImageDB.DBF");
            return isimage;
        }
        /**
         * Opens the image's own PNG asset and, on success, clears dataIndex and imageData on bi so
         * no stale packed data is used. The caller must close the returned stream; it is null when
         * the asset is missing.
         */
        public InputStream getImagedbIS_SDB(PSPFrameDBBitmapInfo bi){
            InputStream inputStream = getImagedbIS_Open("pspdb/" + bi.imageName + ".png");
            if(inputStream!=null) {
                bi.dataIndex = 0;
                bi.imageData = null;
            }
            return inputStream;
        }

        /**
         * Returns null when the asset cannot be opened; the IOException is logged only.
         */
        public InputStream getImagedbIS_Open(String path){
            InputStream inputStream = null;
            Resources resources = getResources();
            AssetManager assets = resources.getAssets();
            try {
                inputStream = assets.open(path);
                inputStream.mark(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return inputStream;
        }

        /**
         * Each call returns a new stream: a view over bi's in-memory bytes in packed mode,
         * otherwise a freshly opened asset. makeBitmapfromMemory closes it after decoding.
         */
        public InputStream getImagedbIS(PSPFrameDBBitmapInfo bi) {
            InputStream inputStream;
            if(bImageDBTypeFDB) {
                inputStream = new ByteArrayInputStream(bi.imageData, 0, bi.dataSize);
            }else {
                inputStream = getImagedbIS_SDB(bi);
            }

            return inputStream;
        }

        /**
         * Expects a non-null stream; an IOException on close is logged only.
         */
        public void closeImagedbIS(InputStream inputStream) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Loads the FI section only on the first call. In combined mode the same document also
         * supplies BI and CD, so getFramedbJSbi and getFramedbJScd later find them already set.
         * The split file name uses the activity's current_categoryNo; for example, category 3 and
         * SKU "XX" give "pspdb/PSPFrameDB-FI-03-XX.json".
         */
        public void getFramedbJS() {
            String frameDBJsonStr = null;
            if(jsonFI == null) {
                InputStream inputStream = null;
                Resources resources = getResources();
                AssetManager assets = resources.getAssets();
                try {
                    if(bFrameDBTypeFDB) {
                        inputStream = assets.open("pspdb/PSPFrameDB.json");
                    }else {
                        inputStream = assets.open(String.format("pspdb/PSPFrameDB-FI-%02d-%s.json", current_categoryNo, sku));
                    }
                    inputStream.mark(0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                frameDBJsonStr = getFrameDB(inputStream);
                try {
                    JSONObject jsonDoc = new JSONObject(frameDBJsonStr);
                    jsonFI = jsonDoc.getJSONObject("FI");
                    if(bFrameDBTypeFDB) {
                        jsonBI = jsonDoc.getJSONObject("BI");
                        jsonCD = jsonDoc.getJSONObject("CD");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(inputStream!=null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Loads CD from "pspdb/PSPFrameDB-CD-<nn>.json" only when jsonCD is still null. On any
         * failure jsonCD stays null, and makePrintBitmap_FrameCustomDraw then draws no custom
         * items.
         */
        public void getFramedbJScd() {
            String frameDBJsonStr = null;
            if(jsonCD == null) {
                InputStream inputStream = null;
                Resources resources = getResources();
                AssetManager assets = resources.getAssets();
                try {
                    inputStream = assets.open(String.format("pspdb/PSPFrameDB-CD-%02d.json", current_categoryNo));
                    inputStream.mark(0);
                    frameDBJsonStr = getFrameDB(inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(frameDBJsonStr != null) {
                    try {
                        JSONObject jsonDoc = new JSONObject(frameDBJsonStr);
                        jsonCD = jsonDoc.getJSONObject("CD");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(inputStream!=null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Loads BI from "pspdb/PSPFrameDB-BI-<nn>.json" only when jsonBI is still null; in
         * combined mode getFramedbJS has already filled it.
         */
        public void getFramedbJSbi() {
            String frameDBJsonStr = null;
            if(jsonBI == null) {
                InputStream inputStream = null;
                Resources resources = getResources();
                AssetManager assets = resources.getAssets();
                try {
                    inputStream = assets.open(String.format("pspdb/PSPFrameDB-BI-%02d.json", current_categoryNo));
                    inputStream.mark(0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                frameDBJsonStr = getFrameDB(inputStream);
                if(inputStream!=null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    JSONObject jsonDoc = new JSONObject(frameDBJsonStr);
                    jsonBI = jsonDoc.getJSONObject("BI");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds the category tree from FI. Keys are numbered from 1 with fixed widths: category
         * 3, layout index 0 and frame index 11 map to "CN03", "LT01" and "FN0012". Any
         * JSONException is logged and sets category to null, which later lookups treat as "no
         * data".
         */
        public boolean InitMetaData() {
            // レイアウトを1つ以上読み込めた時点でtrue
            boolean bRet = false;

            getFramedbJS();
            try {
                // BD and BT must be read before the SI entries, because calcBandSize divides by
                // bandDivision for each of them.
                bandDivision = jsonFI.getInt("BD");
                bandThreshold = jsonFI.getInt("BT");

                JSONObject jsonSKU = jsonFI.getJSONObject(sku);
                int CN_COUNT = jsonSKU.getInt("CN_COUNT");
                // The category number must lie between 1 and CN_COUNT; anything else returns false
                // with category left null.
                if(categoryNo > 0 && categoryNo <= CN_COUNT) {
                    category = new PSPFrameDBCategory();
                }else {
                    return false;
                }
                JSONObject jsonCN = jsonSKU.getJSONObject(String.format("CN%02d", categoryNo));
                int LT_COUNT = jsonCN.getInt("LT_COUNT");
                category.dl = jsonCN.getInt("DL");
                for(int i=0; i < LT_COUNT; i++) {
                    PSPFrameDBLayout layout = new PSPFrameDBLayout();

                    JSONObject jsonLT = jsonCN.getJSONObject(String.format("LT%02d", i+1));
                    int FN_COUNT = jsonLT.getInt("FN_COUNT");
                    layout.df = jsonLT.getInt("DF");
                    for(int j=0; j < FN_COUNT; j++) {
                        PSPFrameDBFrame frame = new PSPFrameDBFrame();

                        JSONObject jsonFN = jsonLT.getJSONObject(String.format("FN%04d", j+1));

                        // Each SR array is copied string by string into frame.sr, in JSON order,
                        // for the print settings screen.
                        JSONObject jsonSR = jsonFN.getJSONObject("SR");
                        // Paper Size
                        JSONArray jsonArrayPS = jsonSR.getJSONArray("PS");
                        for(int k=0, len = jsonArrayPS.length(); k < len; k++) {
                            String strPS = jsonArrayPS.getString(k);
                            frame.sr.addPS(strPS);
                        }
                        JSONArray jsonArrayPT = jsonSR.getJSONArray("PT");
                        for(int k=0, len = jsonArrayPT.length(); k < len; k++) {
                            String strPT = jsonArrayPT.getString(k);
                            frame.sr.addPT(strPT);
                        }
                        // Border Type
                        JSONArray jsonArrayBT = jsonSR.getJSONArray("BT");
                        for(int k=0, len = jsonArrayBT.length(); k < len; k++) {
                            String strBT = jsonArrayBT.getString(k);
                            frame.sr.addBT(strBT);
                        }
                        // Print Quality
                        JSONArray jsonArrayPQ = jsonSR.getJSONArray("PQ");
                        for(int k=0, len = jsonArrayPQ.length(); k < len; k++) {
                            String strPQ = jsonArrayPQ.getString(k);
                            frame.sr.addPQ(strPQ);
                        }
                        JSONArray jsonArrayST = jsonSR.getJSONArray("ST");
                        for(int k=0, len = jsonArrayST.length(); k < len; k++) {
                            String strST = jsonArrayST.getString(k);
                            frame.sr.addST(strST);
                        }
                        JSONArray jsonArrayCP = jsonSR.getJSONArray("CP");
                        for(int k=0, len = jsonArrayCP.length(); k < len; k++) {
                            String strCP = jsonArrayCP.getString(k);
                            frame.sr.addCP(strCP);
                        }
                        // Color Mode
                        JSONArray jsonArrayCM = jsonSR.getJSONArray("CM");
                        for(int k=0, len = jsonArrayCM.length(); k < len; k++) {
                            String strCM = jsonArrayCM.getString(k);
                            frame.sr.addCM(strCM);
                        }
                        JSONArray jsonArrayPO = jsonSR.getJSONArray("PO");
                        for(int k=0, len = jsonArrayPO.length(); k < len; k++) {
                            String strPO = jsonArrayPO.getString(k);
                            frame.sr.addPO(strPO);
                        }

                        // One SI per supported paper size. Its position in this array becomes the
                        // paper-size index that selects thumbnails, previews and print bands.
                        JSONArray jsonArraySI = jsonFN.getJSONArray("SI");
                        for(int k=0, len = jsonArraySI.length(); k < len; k++) {
                            SI si = frame.newSI();

                            JSONObject jsonSI = jsonArraySI.getJSONObject(k);
                            si.cl = jsonSI.getString("CLID");
                            si.ct = jsonSI.getString("CTID");
                            si.ps = jsonSI.getString("PS");
                            si.pt = jsonSI.getString("PT");
                            si.bt = jsonSI.getString("BT");
                            si.pq = jsonSI.getString("PQ");
                            si.st = jsonSI.getString("ST");
                            si.cp = jsonSI.getString("CP");
                            si.cm = jsonSI.getString("CM");
                            si.po = jsonSI.getString("PO");
                            si.pd = jsonSI.getString("PD");
                            si.pi = jsonSI.getString("PI");
                            si.ti = jsonSI.getString("TI");
                            si.iw = jsonSI.getInt("IW");
                            si.ih = jsonSI.getInt("IH");
                            // The band count is derived from the image height here, not read from
                            // JSON. See calcBandSize for the rounding rule.
                            si.pd_count = calcBandSize(si.ih);
                            try {
                                si.cd = jsonSI.getString("CD");
                            }catch (JSONException e) {
                                // CDは省略可能
                            }

                            frame.addSI(si);
                        }
                        JSONObject jsonAI = jsonFN.getJSONObject("AI");
                        frame.ai.description = jsonAI.getString("DS");
                        frame.ai.frameCode = jsonAI.getString("FC");
                        frame.ai.frameType = jsonAI.getString("FT");
                        frame.ai.frameDate = jsonAI.getString("FD");

                        layout.AddData(frame);
                    }
                    category.AddData(layout);
                    bRet = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                category = null;
            }
            return bRet;
        }

        /**
         * Preloads thumbnails and previews for every frame of every layout. A preview is fetched
         * only when that entry's thumbnail info was found, and "NO_FRAME" stores a null preview
         * slot.
         */
        public boolean InitImageData() {
            boolean bRet = false;
            if(category != null) {
                int layoutCount = category.lt.size();
                for(int i=0; i < layoutCount; i++) {
                    int frameCount = category.lt.get(i).fn.size();
                    for(int j=0; j < frameCount; j++) {
                        int sialCount = category.lt.get(i).fn.get(j).sial.size();
                        for(int k=0; k < sialCount; k++) {
                            PSPFrameDBBitmapInfo bi = getSIImageData(category.lt.get(i).fn.get(j).sial.get(k).ti);
                            if (bi != null) {
                                loadImageData(bi);
                                category.lt.get(i).fn.get(j).setBIti(k,  bi);
                            }

                            String piN = category.lt.get(i).fn.get(j).sial.get(k).pi;
                            if (!piN.equals("NO_FRAME")) {
                                if (bi != null) {
                                    bi = getSIImageData(piN);
                                    loadImageData(bi);
                                    category.lt.get(i).fn.get(j).setBIpi(k, bi);
                                }
                            } else {
                                category.lt.get(i).fn.get(j).setBIpi(k, null);
                            }
                        }
                    }
                }
            }
            return bRet;
        }

        /**
         * Preloads thumbnails only, and only for one layout; any layoutNo at or beyond the layout
         * count is ignored.
         */
        public boolean InitImageData(int layoutNo) {
        	boolean bRet = false;
        	if(category != null && layoutNo < category.lt.size()) {
		        int frameCount = category.lt.get(layoutNo).fn.size();
		        for(int j=0; j < frameCount; j++) {
			        int sialCount = category.lt.get(layoutNo).fn.get(j).sial.size();
			        for(int k=0; k < sialCount; k++) {
				        PSPFrameDBBitmapInfo bi = getSIImageData(category.lt.get(layoutNo).fn.get(j).sial.get(k).ti);
				        if(bi != null) {
					        loadImageData(bi);
					        category.lt.get(layoutNo).fn.get(j).setBIti(k, bi);
				        }
			        }
		        }
	        }
            return bRet;
        }

        /**
         * In packed mode it rewinds the shared stream, skips to dataIndex, reads dataSize bytes
         * and stores them in bi.imageData, which is also returned (null after an IOException). In
         * PNG mode it clears imageData and dataIndex and returns null, so later reads go through
         * the asset named by imageName.
         */
        private byte[] loadImageData(PSPFrameDBBitmapInfo bi) {
            byte[] pBuffer = null;
            if(bImageDBTypeFDB) {
                InputStream is = getImagedbIS_FDB();
                if (is != null) {
                    pBuffer = new byte[bi.dataSize];
                    try {
                        is.reset();
                        is.skip(bi.dataIndex);
                        is.read(pBuffer, 0, bi.dataSize);
                    } catch (IOException e) {
                        e.printStackTrace();
                        pBuffer = null;
                    }
                    bi.imageData = pBuffer;
                    // The shared stream stays open for later lookups; finalize closes it.
                    if (is != null) {
                        if (!bImageDBTypeFDB) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }else {
                bi.imageData = null;
                bi.dataIndex = 0;
            }

            return pBuffer;
        }

        /**
         * Creates an info carrying only the image name. In combined mode it also reads SZ, IX, TP,
         * SW and SH from the BI entry of that name, and returns null when the entry or any of
         * these fields is missing. In split mode BI is not consulted, so the result always has a
         * name only.
         */
        public PSPFrameDBBitmapInfo getSIImageData(String title) {
            PSPFrameDBBitmapInfo bi = new PSPFrameDBBitmapInfo();
            bi.imageName = title;
            if(bFrameDBTypeFDB) {
                getFramedbJSbi();
                try {
                    JSONObject jsonFN = jsonBI.getJSONObject(bi.imageName);
                    try {
                        bi.dataSize = jsonFN.getInt("SZ");
                        bi.dataIndex = jsonFN.getInt("IX");
                        bi.imageType = jsonFN.getString("TP");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        bi = null;
                    }
                    if (bi != null) {
                        try {
                            bi.sourceWidth = jsonFN.getInt("SW");
                            bi.sourceHeight = jsonFN.getInt("SH");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            bi = null;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return bi;
        }

        /**
         * layoutNo must be a valid index when category is set; there is no range check here.
         */
        public PSPFrameDBLayout getFrameDBLayout(int layoutNo) {
            PSPFrameDBLayout framedbLayout = null;
            if(category != null) {
                framedbLayout = category.lt.get(layoutNo);
            }
            return framedbLayout;
        }

        /**
         * Reads the whole stream in 1 KB chunks into memory, closes it and decodes the bytes as
         * UTF-8. Returns null for a null stream or a failed read.
         */
        private String getFrameDB(InputStream inputStream) {
            if(inputStream == null) return null;

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int ln;
            try {
                while ((ln = inputStream.read(buf)) >= 0) {
                    bos.write(buf, 0, ln);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            byte[] buf2 = bos.toByteArray();
            String frameDB = null;
            try {
                frameDB = new String(buf2, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return frameDB;
        }

        /**
         * Returns 0 for a negative or out-of-range layout or when metadata failed to load.
         */
        public int getFrameCount(int layoutNo) {
            int count = 0;
            if(layoutNo >= 0) {
                if(category !=null && layoutNo < category.lt.size()) {
                    count = category.lt.get(layoutNo).fn.size();
                }
            }
            return count;
        }

        /**
         * Returns the band count of the SI matching the paper size, or 0 when the frame has no
         * entry for that size. The print button uses it to size the progress.
         */
        public int getFrameDivCount(int layoutNo, int frameNo, int paper_size) {
            int divCount = 0;
            if(layoutNo >= 0) {
                if(category !=null && layoutNo < category.lt.size()) {
                    if(frameNo >= 0 && frameNo < category.lt.get(layoutNo).fn.size()) {
                        int paperSizeIndex = getPaperSizeIndex(layoutNo, frameNo, paper_size);
                        if (paperSizeIndex > -1) {
                            divCount = category.lt.get(layoutNo).fn.get(frameNo).sial.get(paperSizeIndex).pd_count;
                        }
                    }
                }
            }
            return divCount;
        }

        /**
         * Every band is bandDivision rows except the last. If the remainder is below the
         * threshold, the last band absorbs it; otherwise the remainder forms the last band.
         * Example with BD 300 and BT 50: ih 1000 gives 4 bands of 300, 300, 300 and 100, while ih
         * 920 gives 3 bands of 300, 300 and 320. Indexes at or beyond the count return 0.
         */
        public int getFrameDivBandSize(int layoutNo, int frameNo, int paper_size, int divIndex) {
            int bandSize = 0;
            if(layoutNo >= 0) {
                if(category !=null && layoutNo < category.lt.size()) {
                    if(frameNo >= 0 && frameNo < category.lt.get(layoutNo).fn.size()) {
                        int paperSizeIndex = getPaperSizeIndex(layoutNo, frameNo, paper_size);
                        if (paperSizeIndex > -1) {
                            int divCount = category.lt.get(layoutNo).fn.get(frameNo).sial.get(paperSizeIndex).pd_count;
                            int imageHeight = category.lt.get(layoutNo).fn.get(frameNo).sial.get(paperSizeIndex).ih;
                            int bandHeight = bandDivision;
                            int lastBandHeight = imageHeight % bandHeight;

                            if (divIndex < divCount) {
                                if (divIndex + 1 == divCount) {
                                    if (lastBandHeight < bandThreshold) {
                                        bandHeight += lastBandHeight;
                                    } else {
                                        bandHeight = lastBandHeight;
                                    }
                                }
                                bandSize = bandHeight;
                            }
                        }
                    }
                }
            }
            return bandSize;
        }

        /**
         * Unlike the other getters, it falls back to the first SI when the paper size has no
         * entry. setPreviewMode relies on this to switch currentPaperSize to a size the frame
         * supports.
         */
        public SI getFrameSI(int layoutNo, int frameNo, int paper_size) {
            SI si = null;
            if(layoutNo >= 0) {
                if(category !=null && layoutNo < category.lt.size()) {
                    if(frameNo >= 0 && frameNo < category.lt.get(layoutNo).fn.size()) {
                        int paperSizeIndex = getPaperSizeIndex(layoutNo, frameNo, paper_size);
                        if(paperSizeIndex > -1) {
                            si = category.lt.get(layoutNo).fn.get(frameNo).sial.get(paperSizeIndex);
                        }else{
                            si = category.lt.get(layoutNo).fn.get(frameNo).sial.get(0);
                        }
                    }
                }
            }
            return si;
        }

        /**
         * Returns the frame's whole SI list, which the settings screen receives as "FrameSIAL".
         */
        public ArrayList<SI> getFrameSIAL(int layoutNo, int frameNo) {
            ArrayList<SI> sial = null;
            if(layoutNo >= 0) {
                if(category !=null && layoutNo < category.lt.size()) {
                    if(frameNo >= 0 && frameNo < category.lt.get(layoutNo).fn.size()) {
                        sial = category.lt.get(layoutNo).fn.get(frameNo).sial;
                    }
                }
            }
            return sial;
        }

        public SR getFrameSR(int layoutNo, int frameNo) {
            SR sr = null;
            if(layoutNo >= 0) {
                if(category !=null && layoutNo < category.lt.size()) {
                    if(frameNo >= 0 && frameNo < category.lt.get(layoutNo).fn.size()) {
                        sr = category.lt.get(layoutNo).fn.get(frameNo).sr;
                    }
                }
            }
            return sr;
        }

        /**
         * On first use it loads every thumbnail of the frame into bitialal. It then returns the
         * first entry of the slot matching the paper size, or of slot 0 when no SI matches.
         */
        public PSPFrameDBBitmapInfo getFrameThumbnailImage(int layoutNo, int frameNo, int paper_size) {
            PSPFrameDBBitmapInfo bi = null;

            if(category != null && layoutNo >= 0 && layoutNo < category.lt.size()) {
                if (frameNo >= 0 && frameNo < category.lt.get(layoutNo).fn.size()) {
                    if (category.lt.get(layoutNo).fn.get(frameNo).bitialal == null) {
                        int sialCount = category.lt.get(layoutNo).fn.get(frameNo).sial.size();
                        for (int i = 0; i < sialCount; i++) {
                            bi = getSIImageData(category.lt.get(layoutNo).fn.get(frameNo).sial.get(i).ti);
                            if (bi != null) {
                                loadImageData(bi);
                                category.lt.get(layoutNo).fn.get(frameNo).setBIti(i, bi);
                            }
                        }
                    }
                    int paperSizeIndex = getPaperSizeIndex(layoutNo, frameNo, paper_size);
                    if (paperSizeIndex > -1) {
                        bi = category.lt.get(layoutNo).fn.get(frameNo).bitialal.get(paperSizeIndex).bial.get(0);
                    } else {
                        bi = category.lt.get(layoutNo).fn.get(frameNo).bitialal.get(0).bial.get(0);
                    }
                }
            }

            return bi;
        }

        /**
         * Returns null when the paper size has no SI, or when that entry's preview is "NO_FRAME",
         * because the slot then holds null. All previews of the frame are loaded together the
         * first time.
         */
        public PSPFrameDBBitmapInfo getFramePreviewImage(int layoutNo, int frameNo, int paper_size) {
            PSPFrameDBBitmapInfo bi = null;
            if(category != null && layoutNo >= 0 && layoutNo < category.lt.size()) {
                if(frameNo >= 0 && frameNo < category.lt.get(layoutNo).fn.size()) {
                    int paperSizeIndex = getPaperSizeIndex(layoutNo, frameNo, paper_size);
                    if (paperSizeIndex > -1) {
                        if(category.lt.get(layoutNo).fn.get(frameNo).bipialal == null) {
                            int sialCount = category.lt.get(layoutNo).fn.get(frameNo).sial.size();
                            for(int i=0; i < sialCount; i++) {
                                String piN = category.lt.get(layoutNo).fn.get(frameNo).sial.get(i).pi;
                                if(!piN.equals("NO_FRAME")) {
                                    bi = getSIImageData(piN);
                                    if (bi != null) {
                                        loadImageData(bi);
                                        category.lt.get(layoutNo).fn.get(frameNo).setBIpi(i, bi);
                                    }
                                }else {
                                    category.lt.get(layoutNo).fn.get(frameNo).setBIpi(i, null);
                                }
                            }
                        }
                        bi = category.lt.get(layoutNo).fn.get(frameNo).bipialal.get(paperSizeIndex).bial.get(0);
                    }
                }
            }
            return bi;
        }

        /**
         * Loads the print bands named by the SI's pd value plus a two-digit suffix, "<pd>_01" up
         * to "<pd>_<pd_count>". It creates one empty slot per SI before the first append and adds
         * each band to the slot for this paper size. progress_count advances once per band whether
         * or not the band was found. It returns null for "NO_FRAME" or when no SI matches.
         */
        public PSPFrameDBBitmapInfoAL getFramePrintData(int layoutNo, int frameNo, int paper_size, Handler mHdl) {
            PSPFrameDBBitmapInfoAL bipdal = null;
            if(category != null && layoutNo >= 0 && layoutNo < category.lt.size()) {
                if(frameNo >= 0 && frameNo < category.lt.get(layoutNo).fn.size()) {
                    PSPFrameDBFrame frame = category.lt.get(layoutNo).fn.get(frameNo);
                    int paperSizeIndex = getPaperSizeIndex(layoutNo, frameNo, paper_size);
                    if (paperSizeIndex > -1) {
                        String piN = frame.sial.get(paperSizeIndex).pd;
                        if(!piN.equals("NO_FRAME")) {
                            // Bands are reloaded only when nothing is cached for this paper size;
                            // releaseFramePrintData drops them after each print.
                            if(frame.bipdalal == null || frame.bipdalal.get(paperSizeIndex).bial.size() <= 0) {
                                int pd_count = frame.sial.get(paperSizeIndex).pd_count;
                                for(int i=0; i < pd_count; i++) {
                                    PSPFrameDBBitmapInfo bi = getSIImageData(piN+String.format("_%02d", i+1));
                                    if(bi != null) {
                                        loadImageData(bi);
                                        if(frame.bipdalal == null) {
                                            frame.bipdalal = new ArrayList<PSPFrameDBBitmapInfoAL>();
                                        }
                                        if(frame.bipdalal.size() == 0) {
                                            int paperSizeIndexSize = getPaperSizeIndexSize(layoutNo, frameNo, paper_size);
                                            for (int j=0; j < paperSizeIndexSize; j++) {
                                                PSPFrameDBBitmapInfoAL pdb = new PSPFrameDBBitmapInfoAL();
                                                frame.bipdalal.add(pdb);
                                            }
                                        }
                                        frame.bipdalal.get(paperSizeIndex).bial.add(bi);
                                    }
                                    progress_count++;
                                    progress_update(mHdl, progress_count);
                                }
                            }
                            bipdal = frame.bipdalal.get(paperSizeIndex);
                        }
                    }
                }
            }
            return bipdal;
        }
        /**
         * Drops all cached print bands of the frame so the large band images can be collected; the
         * next print reloads them.
         */
        public void releaseFramePrintData(int layoutNo, int frameNo, int paper_size) {
            if(category != null && layoutNo >= 0 && layoutNo < category.lt.size()) {
                if(frameNo >= 0 && frameNo < category.lt.get(layoutNo).fn.size()) {
                    if(category.lt.get(layoutNo).fn.get(frameNo).bipdalal != null) {
                        category.lt.get(layoutNo).fn.get(frameNo).bipdalal = null;
                    }
                }
            }
        }

        /**
         * Decodes a part image by name and caches the bitmap in partsMap. Its raw bytes are
         * cleared after decoding. A failed decode is not cached, so a later call tries again.
         */
        public Bitmap getFramePartsBitmap(String fontName) {
            if(partsMap==null) partsMap = new HashMap<String, Bitmap> ();
            Bitmap bmp = null;
            if(partsMap != null) {
                bmp = partsMap.get(fontName);
                if(bmp == null) {
                    PSPFrameDBBitmapInfo bi = getSIImageData(fontName);
                    if (bi != null) {
                        loadImageData(bi);
                        bmp = makeBitmapfromMemory(bi);
                        bi.imageData = null;
                        if(bmp != null) {
                            partsMap.put(fontName, bmp);
                        }
                    }
                }
            }
            return bmp;
        }
        /**
         * Recycles and removes one cached part; partsMap must not be null when this is called.
         */
        public void releaseFramePartsBitmap(String fontname){
            Bitmap bmp = partsMap.get(fontname);
            if(bmp!=null) {
                bmp.recycle();
                partsMap.remove(fontname);
            }
        }

        /**
         * Writes the photo print image as a BMP, band by band, from the last band to the first
         * while resizeIndex counts up from 0. Each band takes a lightened photo strip, draws the
         * frame band over it and writes the result. progress_update runs once at the start, once
         * per band loaded, once per band written and once at the end: 2·pd_count+2 steps. Returns
         * out_path, or "" once bPrintDataMaking turns false. Calls go through the activity's
         * framedbdata field, the instance built in onCreate.
         */
        public String makePrintBitmap_FrameAndPhoto(int layoutNo, int frameNo, int paper_size, Handler mHdl,
                                                    String photo_path, int sourceWidth, int sourceHeight, android.graphics.Rect scaleSrcRect, int imageWidth, int imageHeight, android.graphics.Rect scaleDstRect) {
            int resizeIndex = 0;

            progress_count = 0;
            progress_update(mHdl, ++progress_count);
            // Each cancellation check returns "" before starting the next costly step; inside the
            // band loop a check breaks instead, so the BMP is still closed and the band data
            // released.
            if (bPrintDataMaking == false) return "";
            String out_path = CommonDefine.PRINT_FOLDER + "/" + "_psp_pd.bmp";
            PSPFrameDBBitmapInfoAL bipdal = framedbdata.getFramePrintData(layoutNo, frameNo, paper_size, mHdl);
            if (bPrintDataMaking == false) return "";
            SI si = framedbdata.getFrameSI(layoutNo, frameNo, paper_size);
            if (si != null) {
                if (bPrintDataMaking == false) return "";
                BMPFile bmpFile = new BMPFile();
               	BMPFile.CBmakeBitmapInfo mbiInfo = bmpFile.CBmakeBitmapStart(out_path, si.iw, si.ih);
                BMPFile.CBresizeBandInfo rbInfo = bmpFile.CBresizeBandStart(photo_path, sourceWidth, sourceHeight, scaleSrcRect, imageWidth, imageHeight, scaleDstRect);

                int divHtPrev = framedbdata.getFrameDivBandSize(layoutNo, frameNo, paper_size, si.pd_count-1);
                int divHtPprv = framedbdata.getFrameDivBandSize(layoutNo, frameNo, paper_size, si.pd_count-2);
                // The shared pixel buffer must fit the tallest band. That is either the last band,
                // which may be bandDivision plus the remainder, or a regular band. For a
                // single-band frame, index −1 yields bandDivision.
                int bufferHt = (divHtPrev <= divHtPprv) ? divHtPprv : divHtPrev;
                int[] bufferPixels = new int [bufferHt * imageWidth];

               	for(int i=si.pd_count-1; i >= 0; i--) {
                    int divHtCurr = framedbdata.getFrameDivBandSize(layoutNo, frameNo, paper_size, i);

                    progress_update(mHdl, ++progress_count);
                    if (bPrintDataMaking == false) break;

                    // Tells the resizer the size of the strip to produce for this band: full image
                    // width by this band's height.
                    rbInfo.RZmem_W = si.iw;
                    rbInfo.RZmem_H = divHtCurr;
                    bmpFile.CBresizeBandGet(rbInfo, resizeIndex, bufferPixels);
                    if(rbInfo.RZdst != null) {
   	                    Bitmap bmp_outside = Bitmap.createBitmap(si.iw, divHtCurr, Bitmap.Config.ARGB_8888);
					    if(bmp_outside != null) {
						    Canvas cnv_outside = new Canvas(bmp_outside);
						    Paint mPaint = new Paint();
						    // LightingColorFilter computes each channel as c·55/255+200, so black
						    // becomes 200 and white stays 255. The photo is lightened before the
						    // frame is drawn over it.
						    float bright = 200;
						    float dark = 55;
						    LightingColorFilter lightingColorFilter = new LightingColorFilter(Color.rgb((int)dark, (int)dark, (int)dark), Color.rgb((int)bright, (int)bright, (int)bright));
						    mPaint.setColorFilter(lightingColorFilter);
                            Bitmap bmpPhoto = Bitmap.createBitmap(rbInfo.RZdst, si.iw, divHtCurr, Bitmap.Config.ARGB_8888);
                            if (bmpPhoto != null) {
	                            cnv_outside.drawBitmap(bmpPhoto, 0, 0, mPaint);
	                            bmpPhoto.recycle();
                            }
					        if(bipdal != null) {
					        	// Band i of the frame overlay; it lines up with band i of the
					        	// output only because every band image was found.
					        	Bitmap bmpFrame = makeBitmapfromMemory(bipdal.bial.get(i));
					        	if (bmpFrame != null) {
					        		cnv_outside.drawBitmap(bmpFrame, 0, 0, null);
					        		bmpFrame.recycle();
					        	}
					        }
					        bmpFile.CBmakeBitmapWrite(mbiInfo, bmp_outside, si.iw, divHtCurr, bufferPixels);
                            bmp_outside.recycle();
					    }
                	}
                    resizeIndex++;
               	}
               	bmpFile.CBmakeBitmapEnd(mbiInfo);
               	System.gc();
            }
            // Band images are released even after a cancel, because the loop breaks rather than
            // returns.
            releaseFramePrintData(layoutNo, frameNo, paper_size);
            if (bPrintDataMaking == false) return "";
            progress_update(mHdl, ++progress_count);

            return out_path;
        }

        /**
         * Writes a frame-only print image in bands, from last to first, with the same progress
         * steps as the photo version. Category 5 starts each band white, draws the custom items
         * and puts the frame band on top. Other categories draw the frame band first and the
         * custom items over it. Returns "" once cancelled.
         */
        public String makePrintBitmap_FrameCustomDraw(int layoutNo, int frameNo, int paper_size, Handler mHdl) {
            progress_count = 0;
            progress_update(mHdl, ++progress_count);
            if (bPrintDataMaking == false) return "";
            String out_path = CommonDefine.PRINT_FOLDER + "/" + "_psp_pd.bmp";
            PSPFrameDBBitmapInfoAL bipdal = framedbdata.getFramePrintData(layoutNo, frameNo, paper_size, mHdl);
            if (bPrintDataMaking == false) return "";
            SI si = framedbdata.getFrameSI(layoutNo, frameNo, paper_size);
            if (si != null) {
                if (bPrintDataMaking == false) return "";
                int cdCount = 0;
                getFramedbJScd();
                if(jsonCD != null) {
                    // The count returned by si.getCDData bounds the loop over si.dcal; it stays 0
                    // when no CD data could be loaded.
                    cdCount = si.getCDData(jsonCD);
	            }
                BMPFile bmpFile = new BMPFile();
               	BMPFile.CBmakeBitmapInfo mbiInfo = bmpFile.CBmakeBitmapStart(out_path, si.iw, si.ih);
               	android.graphics.Rect rectSrc = new android.graphics.Rect();
               	android.graphics.Rect rectDst = new android.graphics.Rect();
               	for(int i=si.pd_count - 1; i >= 0; i--) {
                    int divHtCurr = framedbdata.getFrameDivBandSize(layoutNo, frameNo, paper_size, i);

                    progress_update(mHdl, ++progress_count);
                    if (bPrintDataMaking == false) break;

                    Bitmap bmp = Bitmap.createBitmap(si.iw, divHtCurr, Bitmap.Config.ARGB_8888);
				    if(bmp != null) {
                        Canvas cnv = new Canvas(bmp);
                        if (current_categoryNo != 5) {
	                        if(bipdal != null) {
	                        	Bitmap bmpFrame = makeBitmapfromMemory(bipdal.bial.get(i));
	                        	if (bmpFrame != null) {
	                        		cnv.drawBitmap(bmpFrame, 0, 0, null);
	                        		bmpFrame.recycle();
	                        	}
	                        }
                        }else {
                        	bmp.eraseColor(Color.WHITE);
                        }
				    	// Item coordinates are in full-image space, so each is shifted up by
				    	// bandDivision·i into the band. Example with BD 300: an item at y 650
				    	// lands at y 50 in band 2. "DP" scales a part bitmap into the rectangle
				    	// x1,y1–x2,y2; "DL" draws a line with the item's ARGB colour and width.
				    	for(int j=0; j < cdCount; j++) {
				    		DC cd = si.dcal.get(j);
				    		if(cd.ct.equals("DP")) {
						    	Bitmap cdBmp = getFramePartsBitmap(cd.fn);
						    	if(cdBmp != null) {
					                rectSrc.set(0, 0, cdBmp.getWidth(), cdBmp.getHeight());
					                rectDst.set(cd.x1, cd.y1, cd.x2, cd.y2);
					                rectDst.offset(0, -(bandDivision*i));
					                cnv.drawBitmap(cdBmp, rectSrc, rectDst, null);
						    	}
				    		}else if(cd.ct.equals("DL")) {
				    			Paint paint = new Paint();
				    			paint.setARGB(cd.ca, cd.cr, cd.cg, cd.cb);
	                        	paint.setStrokeWidth(cd.lw);
	                            cnv.drawLine(cd.x1, cd.y1-(bandDivision*i), cd.x2, cd.y2-(bandDivision*i), paint);
				    		}
				    	}
                        if (current_categoryNo == 5) {
	                        if(bipdal != null) {
	                        	Bitmap bmpFrame = makeBitmapfromMemory(bipdal.bial.get(i));
	                        	if (bmpFrame != null) {
	                        		cnv.drawBitmap(bmpFrame, 0, 0, null);
	                        		bmpFrame.recycle();
	                        	}
	                        }
                        }
                       	bmpFile.CBmakeBitmapWrite(mbiInfo, bmp, si.iw, divHtCurr);
                        bmp.recycle();
				    }
                    System.gc();
               	}
               	bmpFile.CBmakeBitmapEnd(mbiInfo);
               	// Parts are released only after every band is written, so a part that spans
               	// several bands is decoded once.
               	if(partsMap !=null) {
	    	    	for(int j=0; j < cdCount; j++) {
	    	    		releaseFramePartsBitmap(si.dcal.get(j).fn);
	    	    	}
	    	    	partsMap.clear();
	    	    	partsMap = null;
               	}
               	System.gc();
            }
            releaseFramePrintData(layoutNo, frameNo, paper_size);
            if (bPrintDataMaking == false) return "";
            progress_update(mHdl, ++progress_count);

            return out_path;
        }

        /**
         * Maps paper size codes to the ps strings stored in the SI entries: 0 "A4", 1 "LT", 62
         * "A3", 64 "USB", 3 "A5". Any other code yields an empty string.
         */
        public String getPaperSizeID(int paper_size) {
            String papersize = "";
            if(paper_size == 0)
                papersize = "A4";
            else if(paper_size == 1)
                papersize = "LT";
            else if(paper_size == 62)
                papersize = "A3";
            else if(paper_size == 64)
                papersize = "USB";
            else if(paper_size == 3)
                papersize = "A5";
            return papersize;
        }
        /**
         * Returns the number of SI entries of the frame; paper_size is not consulted.
         * getFramePrintData uses it to allocate one slot per entry.
         */
        public int getPaperSizeIndexSize(int layoutNo, int frameNo, int paper_size) {
            return category.lt.get(layoutNo).fn.get(frameNo).sial.size();
        }
        /**
         * Returns the index of the first SI whose ps equals the code's ID, or −1. Example: paper
         * size 62 looks for "A3". Layout and frame must be valid indexes.
         */
        public int getPaperSizeIndex(int layoutNo, int frameNo, int paper_size) {
            String papersize = getPaperSizeID(paper_size);
            for(int i=0; i < category.lt.get(layoutNo).fn.get(frameNo).sial.size(); i++) {
                if(category.lt.get(layoutNo).fn.get(frameNo).sial.get(i).ps.equals(papersize)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Decodes the image through getImagedbIS and always closes the stream. Returns null when
         * the stream is missing or decoding fails.
         */
        public Bitmap makeBitmapfromMemory(PSPFrameDBBitmapInfo bi) {
    	    Bitmap bmp = null;
       	    InputStream inputstream = getImagedbIS(bi);
       	    if (inputstream != null) {
       		    BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
       		    bmp = BitmapFactory.decodeStream(inputstream, null, sampleOptions);
       		    closeImagedbIS(inputstream);
       	    }
    	    return bmp;
        }

        /**
         * Example with BD 300 and BT 50: 1000 rows give 3 full bands, and the remainder 100
         * reaches the threshold, so 4; 920 rows leave 20, so 3, and the last band absorbs the
         * extra rows. bandDivision must be non-zero.
         */
        public int calcBandSize(int imageHeight) {
        	int bands = imageHeight / bandDivision;
        	if((imageHeight % bandDivision) >= bandThreshold) bands += 1;
        	return bands;
        }

    }

    /**
     * The background step only returns true. The useful work happens in onPostExecute, which
     * installs the image lists in the preview and sends INIT_DRAW. The context argument is not
     * kept.
     */
    public class AllReloadTask extends JavaConcurrent<Void, Integer, Boolean> {
	    private int index = 0;

        public AllReloadTask(Context context) {
        }

        @Override
	    protected void onPreExecute() {
            // ここでは何もしない
        }

        @Override
	    protected Boolean doInBackground(Void... args) {

            return true;
        }

        @Override
	    protected void onProgressUpdate(Integer... values) {
        	// なし
        }

        @Override
	    protected void onPostExecute(Boolean result) {
            // The lists must be installed before setImage selects entry 0.
            previewImageView.setImageList(imageList, imageListRotate);
            previewImageView.setImage(0, 1);
            mHandler.sendEmptyMessage(INIT_DRAW);
        }
    }

    /**
     * Main-looper state machine. Loading, rotation handling and print start and end all pass
     * through here, so view updates stay on the UI thread even when printExecuteThread sends the
     * message.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            // Both dialog branches check the current showing state, so repeated messages are
            // harmless.
            if (what == PREVIEW_LOAD_DIALOG_SHOW) {
                if (loadDialog != null && !loadDialog.isShowing()) {
                    loadDialog.show();
                }
            } else if (what == PREVIEW_LOAD_DIALOG_DISMISS) {
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
            } else if (what == LOAD_ALL_IMAGE) {
                EpLog.d("PSP", "LOAD_ALL_IMAGE " + reloadTask);
                // Starts at most one load at a time and none while the activity is closing. It
                // clears bConfigChange and records the orientation that RELOAD_ALL_IMAGE later
                // compares against.
                if (reloadTask == null && loadDialog != null) {
                    bConfigChange = false;
                    reloadTask = new AllReloadTask(context);
                    if (reloadTask != null) {
                        if (loadDialog != null && !loadDialog.isShowing()) {
                            loadDialog.show();
                        }
                        loadOrientation = getResources().getConfiguration().orientation;
                        try {
                            reloadTask.executeJob(new Void[0]);
                        } catch (RejectedExecutionException e) {
                            // 実行できない場合は何もしない
                        }
                    }
                }
            } else if (what == RELOAD_ALL_IMAGE) {
                EpLog.d("PSP", "RELOAD_ALL_IMAGE: bConfigChange = " + String.valueOf(bConfigChange)
                        + " : countResizeEvent = " + String.valueOf(countResizeEvent) + " " + reloadTask);
                if (loadDialog != null) {
                    // While a rotation is settling it waits one second per step. With no load
                    // running, it rebuilds both image lists from imageFilePath as a single entry
                    // and requests a new load. With a load running, it retries only if the
                    // orientation changed since that load started.
                    if (bConfigChange && countResizeEvent > 0) {
                        countResizeEvent--;
                        mHandler.sendEmptyMessageDelayed(RELOAD_ALL_IMAGE, 1000);
                    } else if (reloadTask == null) {
                        imageList.clear();
                        imageListRotate.clear();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            imageList.add(imageFilePath, imageUri);
                            imageListRotate.add(imageFilePath, imageUri);
                        } else {
                            imageList.add(imageFilePath);
                            imageListRotate.add(imageFilePath);
                        }
                        mHandler.sendEmptyMessage(LOAD_ALL_IMAGE);
                    } else {
                        int orientation = getResources().getConfiguration().orientation;
                        EpLog.d("PSP", "RELOAD_ALL_IMAGE: bConfigChange = " + String.valueOf(bConfigChange)
                                + " : loadOrientation = " + loadOrientation + " orientation = " + orientation);
                        // 読み込み中に回転した場合は読み込み完了後にやり直す
                        if (loadOrientation != orientation) {
                            mHandler.sendEmptyMessageDelayed(RELOAD_ALL_IMAGE, 1000);
                        }
                    }
                }
            } else if (what == PRINT_START) {
                // Sets "A5_Print_From" to 1 just before printing; the print result callback,
                // onActivityResult and onDestroy each call EPCommonUtil.removeA5PrintFrom
                // afterwards.
                SharedPreferences.Editor editor = getSharedPreferences("PrintSetting", MODE_PRIVATE).edit();
                if (editor != null) {
                    editor.putInt("A5_Print_From", 1);
                    editor.commit();
                }
                operationStatus = OPERATION_STATUS_PRINT_SEND_DATA;
                Intent intent = new Intent(PersonalStationeryPrintActivityViewImageSelect.this, PrintProgress.class);
                intent.putExtra("PrintSimpleImage", printDataFileName);
                intent.putExtra("PRINT_SIMPLE", true);
                requestPrintLauncher.launch(intent);
            } else if (what == PRINT_END) {
                // An unchanged orientation simply re-enables the controls. A rotation during
                // printing triggers the same reload as onConfigurationChanged, with the photo
                // re-centred for category 2.
                int orientation = getResources().getConfiguration().orientation;
                if (currentOrientation == orientation) {
                    operationStatus = OPERATION_STATUS_IDLE;
                    setCtrolState(true, -1, true);
                } else {
                    currentOrientation = orientation;
                    if (current_categoryNo == 2) {
                        redrawMode = REDRAW_MODE_INIT;
                        mHandler.sendEmptyMessage(RELOAD_ALL_IMAGE);
                    } else {
                        mHandler.sendEmptyMessage(RELOAD_FRAME);
                    }
                }
            } else if (what == INIT_DRAW) {
                // Clearing reloadTask first lets later LOAD_ALL_IMAGE messages start a load.
                // itemSelected then redraws the preview for the current frame.
                reloadTask = null;
                itemSelected(current_frameNo);
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                papersizeTextView.setVisibility(View.VISIBLE);
                subtitleTextView.setVisibility(View.VISIBLE);
                operationStatus = OPERATION_STATUS_IDLE;
                setCtrolState(true, -1, true);
            } else if (what == RELOAD_FRAME) {
                EpLog.d("PSP", "RELOAD_FRAME: bConfigChange = " + String.valueOf(bConfigChange)
                        + " : countResizeEvent = " + String.valueOf(countResizeEvent));
                // Waits like RELOAD_ALL_IMAGE but needs no image reload. Once the countdown ends
                // it clears bConfigChange and redraws through INIT_DRAW.
                if (bConfigChange) {
                    if (countResizeEvent > 0) {
                        countResizeEvent--;
                        mHandler.sendEmptyMessageDelayed(RELOAD_FRAME, 1000);
                        return true;
                    }
                    bConfigChange = false;
                }
                mHandler.sendEmptyMessage(INIT_DRAW);
            } else if (what == RESIZE_EVENT) {
                EpLog.d("PSP", "RESIZE_EVENT: bConfigChange = " + String.valueOf(bConfigChange)
                        + " : countResizeEvent = " + String.valueOf(countResizeEvent));
                // A real resize ends the rotation countdown, so the next re-posted reload message
                // proceeds at once.
                if (bConfigChange) {
                    countResizeEvent = 0;
                }
            }
            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is never restored from saved state. It returns result 9 and finishes;
        // requestSelectPhotoActivityResult treats the same code as a request to finish.
        if (savedInstanceState != null) {
            setResult(9);
            finish();
            return;
        }
        setContentView(R.layout.personalstationeryprint_preview);
        mGaTrackerData = GaTrackerData.getInstance(this);
        setActionBar(R.string.str_personalstationeryprint_title_preview, true);
        setWindowInsets((Toolbar) findViewById(R.id.navigation_bar), (RelativeLayout) findViewById(R.id.relative_layout));
        operationStatus = OPERATION_STATUS_IDLE;
        context = this;
        activity = this;
        subtitleTextView = (TabTextView) findViewById(R.id.sub_title);
        subtitleTextView.setSingleTabMode(true);
        papersizeTextView = (TextView) findViewById(R.id.btn_paper_size);
        selectphotoButton = (Button) findViewById(R.id.btn_select_photo);
        rotateButton = (Button) findViewById(R.id.btn_rotate);
        changetypeButton = (Button) findViewById(R.id.btn_change_type);
        printButton = (Button) findViewById(R.id.btn_print);
        scheduleImageView = (ImageView) findViewById(R.id.scheduleImageView);
        yearMonthSelectButton = (Button) findViewById(R.id.btn_select_year_month);

        Intent intent = getIntent();
        current_categoryNo = intent.getIntExtra("PSP_CATEGORY", 1);
        // A StartActivityFrom of 11, 12 or 13 forces category 2 whatever PSP_CATEGORY says.
        switch (intent.getIntExtra("StartActivityFrom", 0)) {
            case 11:
            case 12:
            case 13:
                current_categoryNo = 2;
                break;
            default:
                break;
        }
        // Loads this category's remembered paper settings into the shared "PrintSetting" before
        // they are read below; onDestroy copies them back.
        copyPreference("Prefs_PSP_" + String.valueOf(current_categoryNo), "PrintSetting");
        String sku = new SKU_CHECK().getSKU();
        framedbdata = new PSPFrameDBData(this, sku, current_categoryNo);
        // Later code dereferences framedbdata.category without a check, so the metadata for this
        // SKU and category must load here.
        framedbdata.InitMetaData();

        SharedPreferences printSettingPrefs = getSharedPreferences("PrintSetting", MODE_PRIVATE);
        if (printSettingPrefs != null) {
            currentPrinterName = printSettingPrefs.getString("PRINTER_NAME", getString(R.string.str_lbl_title_scan));
            currentPaperSize = printSettingPrefs.getInt("PAPER_SIZE", 0);
            currentPaperType = printSettingPrefs.getInt("PAPER_TYPE", 0);
            currentPaperSource = printSettingPrefs.getInt("PAPER_SOURCE", 128);
            // Adjusts the stored paper size, type and source to what the printer lists, and writes
            // them back only when something changed.
            if (resetPaperConsistency()) {
                SharedPreferences.Editor editor = printSettingPrefs.edit();
                if (editor != null) {
                    editor.putInt("PAPER_SIZE", currentPaperSize);
                    editor.putInt("PAPER_TYPE", currentPaperType);
                    editor.putInt("PAPER_SOURCE", currentPaperSource);
                    editor.commit();
                }
            }
        }

        SharedPreferences prefs = getSharedPreferences("Prefs_PSP", MODE_PRIVATE);
        int savedOrientation;
        if (prefs != null) {
            // The JSON defaults are 1-based, hence the minus one. Categories 3 to 5 read
            // lt.get(1), so their data must define at least two layouts.
            int defaultType = framedbdata.category.dl - 1;
            if (current_categoryNo == 1) {
                category1_type1_frameNo = prefs.getInt("PSP_Category1Type1FrameNo", framedbdata.category.lt.get(0).df - 1);
            } else if (current_categoryNo == 2) {
                category2_type1_frameNo = prefs.getInt("PSP_Category2Type1FrameNo", framedbdata.category.lt.get(0).df - 1);
            } else if (current_categoryNo == 3) {
                category3_type = prefs.getInt("PSP_Category3Type", defaultType);
                category3_type1_frameNo = prefs.getInt("PSP_Category3Type1FrameNo", framedbdata.category.lt.get(0).df - 1);
                category3_type2_frameNo = prefs.getInt("PSP_Category3Type2FrameNo", framedbdata.category.lt.get(1).df - 1);
            } else if (current_categoryNo == 4) {
                category4_type = prefs.getInt("PSP_Category4Type", defaultType);
                category4_type1_frameNo = prefs.getInt("PSP_Category4Type1FrameNo", framedbdata.category.lt.get(0).df - 1);
                category4_type2_frameNo = prefs.getInt("PSP_Category4Type2FrameNo", framedbdata.category.lt.get(1).df - 1);
            } else if (current_categoryNo == 5) {
                category5_type = prefs.getInt("PSP_Category5Type", defaultType);
                category5_type1_frameNo = prefs.getInt("PSP_Category5Type1FrameNo", framedbdata.category.lt.get(0).df - 1);
                category5_type2_frameNo = prefs.getInt("PSP_Category5Type2FrameNo", framedbdata.category.lt.get(1).df - 1);
            }
            imageFilePath = prefs.getString("PSP_ImageFile", "");
            imageUri = Uri.parse(prefs.getString("PSP_ImageUri", ""));
            savedOrientation = prefs.getInt("PSP_deviceOrientation", 0);
        } else {
            savedOrientation = 0;
        }
        // A different orientation from the one saved with the photo state makes the saved centre
        // invalid, so the photo is re-centred instead of restored.
        currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation != savedOrientation) {
            redrawMode = REDRAW_MODE_INIT;
        }

        selectphotoButton.setVisibility(View.GONE);
        rotateButton.setVisibility(View.GONE);
        changetypeButton.setVisibility(View.INVISIBLE);
        subtitleTextView.setVisibility(View.INVISIBLE);
        scheduleImageView.setVisibility(View.INVISIBLE);
        // Calendar.MONTH is zero-based; adding 1 gives the 1-based month the calendar code uses.
        if (current_categoryNo == 3) {
            Calendar calendar = Calendar.getInstance();
            calendar_year = calendar.get(Calendar.YEAR);
            calendar_month = calendar.get(Calendar.MONTH) + 1;
        }
        // Must run before setPreviewMode, because it sets current_frameNo and current_layoutTypeNo
        // for this category.
        setCategoryData();

        previewImageView = (EPPreviewImageView) findViewById(R.id.previewImageView);
        previewImageView.setWatermarkMode(true);
        previewImageView.setImageList(null);
        setPreviewMode();
        // The placeholder printer name means no printer is chosen yet, so printing stays disabled.
        if (currentPrinterName.equals(getString(R.string.str_lbl_title_scan)) && !bDebugPrintButton) {
            printButton.setEnabled(false);
        }
        printButton.setOnClickListener(new onClickListenerForPrintBtn());

        // Without a photo, category 2 cannot print or rotate until the picker returns one.
        if (current_categoryNo == 2) {
            if ("".equals(imageFilePath)) {
                printButton.setEnabled(false);
                rotateButton.setEnabled(false);
            }
            selectphotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectPhotoActivity(11);
                }
            });
            rotateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is disabled during the call so that repeated taps cannot stack
                    // rotations.
                    rotateButton.setEnabled(false);
                    if (previewImageView != null) {
                        previewImageView.rotateImage(90);
                    }
                    rotateButton.setEnabled(true);
                }
            });
        } else if (current_categoryNo == 3) {
            previewImageView.setVisibility(View.INVISIBLE);
            scheduleImageView.setVisibility(View.VISIBLE);
            changetypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeCategoryType();
                }
            });
            yearMonthSelectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectCalendarInDialog();
                }
            });
        } else if (current_categoryNo == 4 || current_categoryNo == 5) {
            changetypeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeCategoryType();
                    // Changing the type changes current_layoutTypeNo, and getItemCount reads that
                    // field, so the gallery must refresh its items.
                    galleryAdapter.notifyDataSetChanged();
                }
            });
        }
        previewImageView.setResizeEventHandler(mHandler);
        papersizeTextView.setText(getPaperSizeName());
        papersizeTextView.setVisibility(View.INVISIBLE);

        // The loading dialog cannot be cancelled; INIT_DRAW or the DISMISS message closes it.
        loadDialog = new ProgressDialog(this);
        loadDialog.setMessage(getString(R.string.str_load));
        loadDialog.setCancelable(false);

        if (current_categoryNo == 3) {
            gallery = (RecyclerView) findViewById(R.id.gallery);
            gallery.setVisibility(View.GONE);
            ((ViewGroup) findViewById(R.id.galleryLinearLayout)).setVisibility(View.GONE);
        } else {
            gallery = (RecyclerView) findViewById(R.id.gallery);
            // The adapter reads the frame count and thumbnails live from framedbdata using the
            // current layout, so it follows type changes after notifyDataSetChanged.
            galleryAdapter = new SimpleGalleryRecyclerViewAdapter(this) {
                @Override
                public int getItemCount() {
                    if (framedbdata != null) {
                        return framedbdata.getFrameCount(current_layoutTypeNo);
                    }
                    return 0;
                }

                @Override
                protected void OnClickListener(int position) {
                    itemSelected(position);
                }

                @Override
                protected Bitmap getThumbnail(int position) {
                    // Thumbnails follow the current paper size and fall back to the first SI's
                    // thumbnail when the size has no entry.
                    PSPFrameDBBitmapInfo bi = framedbdata.getFrameThumbnailImage(current_layoutTypeNo, position, currentPaperSize);
                    if (bi != null) {
                        InputStream inputStream = framedbdata.getImagedbIS(bi);
                        if (inputStream != null) {
                            return BitmapFactory.decodeStream(inputStream);
                        }
                    }
                    return null;
                }

                @Override
                protected float getScale() {
                    return 0.9f;
                }
            };
            // A one-row horizontal grid gives a side-scrolling strip of frames.
            gallery.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
            gallery.setAdapter(galleryAdapter);
        }

        // Photos handed in by the caller are used only by category 2; on Android Q and later the
        // URI list must line up index by index with the path list.
        ArrayList<String> imageList_ = intent.getStringArrayListExtra("imageList");
        ArrayList<Uri> uriList_ = intent.getParcelableArrayListExtra("uriList");
        if (current_categoryNo == 2) {
            if (imageList_ != null && imageList_.size() > 0) {
                for (int i = 0; i < imageList_.size(); i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uriList_ != null) {
                        imageList.add(imageList_.get(i), uriList_.get(i));
                        imageListRotate.add(imageList_.get(i), uriList_.get(i));
                    } else {
                        imageList.add(imageList_.get(i));
                        imageListRotate.add(imageList_.get(i));
                    }
                }
                // Reopening with the same photo keeps the saved position; a new photo is
                // re-centred and persisted.
                if (imageFilePath.equals(imageList_.get(0))) {
                    // 写真に変更なし
                    redrawMode = REDRAW_MODE_CONT;
                } else {
                    redrawMode = REDRAW_MODE_INIT;
                    imageFilePath = imageList_.get(0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uriList_ != null && uriList_.size() > 0) {
                        imageUri = uriList_.get(0);
                    }
                    savePreferences_ImageFile();
                }
            } else if (!"".equals(imageFilePath)) {
                // If the saved photo file no longer exists, it is forgotten and the picker opens.
                // The method returns before LOAD_ALL_IMAGE; the picker result then requests the
                // reload.
                if (!new File(imageFilePath).exists()) {
                    imageFilePath = "";
                    savePreferences_ImageFile();
                    selectPhotoActivity(12);
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && imageUri != null) {
                    imageList.add(imageFilePath, imageUri);
                    imageListRotate.add(imageFilePath, imageUri);
                } else {
                    imageList.add(imageFilePath);
                    imageListRotate.add(imageFilePath);
                }
                redrawMode = REDRAW_MODE_CONT;
            } else {
                // With no photo at all it opens the picker, unless the launch came from
                // StartActivityFrom 13, in which case it backs out instead.
                if (intent.getIntExtra("StartActivityFrom", 0) != 13) {
                    selectPhotoActivity(13);
                    return;
                }
                onBackPressed();
            }
        }
        // Starts the first load; INIT_DRAW then draws the preview and enables the controls.
        mHandler.sendEmptyMessage(LOAD_ALL_IMAGE);
    }

    private void setSelection(int frameno) {
        galleryAdapter.setSelection(frameno);
        gallery.scrollToPosition(frameno);
    }

    /**
     * Only a real frame change in category 2 captures the current photo centre into trans, so the
     * next MOVE redraw keeps the photo where the user left it.
     */
    private void itemSelected(int position) {
        if(current_frameNo != position) {
            if(current_categoryNo == 2) {
	            trans.x = previewImageView.getCenterPos().x;
	            trans.y = previewImageView.getCenterPos().y;
            }
        }
        current_frameNo = position;
        updateGalleryAndPreview();
    }

    /**
     * Result 9 finishes the activity. RESULT_OK with paths adds them and requests a full reload. A
     * cancel with no loaded image nulls loadDialog, which stops pending handler work, and
     * finishes.
     */
    protected void requestSelectPhotoActivityResult(ActivityResult result) {
        int resultCode = result.getResultCode();
        Intent data = result.getData();

        if(resultCode == 9) {
            finish();
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> imageList_ = data.getStringArrayListExtra("imageList");
            ArrayList<Uri> uriList_ = data.getParcelableArrayListExtra("uriList");
            if(current_categoryNo == 2) {
                if(imageList_ != null && imageList_.size() > 0) {
                    for(int i=0; i < imageList_.size(); i++) {
                    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    		// On Android Q and later, uriList_ must be present and at least as
                    		// long as imageList_.
                    		imageList.add(imageList_.get(i), uriList_.get(i));
                    		imageListRotate.add(imageList_.get(i), uriList_.get(i));
                    	}else {
                    		imageList.add(imageList_.get(i));
                    		imageListRotate.add(imageList_.get(i));
                    	}
                    }
                    if(imageFilePath.equals(imageList_.get(0))) {
    					// 写真に変更なし
    					redrawMode = REDRAW_MODE_CONT;
    				}else {
    					redrawMode = REDRAW_MODE_INIT;
    					imageFilePath = imageList_.get(0);
    					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    						if(uriList_ != null && uriList_.size() > 0) {
    							imageUri = uriList_.get(0);
    						}
    					}
    					savePreferences_ImageFile();
    				}
                    // Whatever the comparison above chose, the mode ends as INIT, so a photo
                    // returned from the picker is always re-centred.
                    redrawMode = REDRAW_MODE_INIT;
                    mHandler.sendEmptyMessage(RELOAD_ALL_IMAGE);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if(imageList == null || imageList.size() <= 0) {
                EpLog.d("***finish***");
                loadDialog = null;
                finish();
            }
        }

		// Sends the analytics tap event for every result except code 9, including cancels; data
		// may be null.
		GaTrackerData.GaSendTapDataImageSelect(this, data, this.mGaTrackerData);
    }

    protected ActivityResultLauncher requestSelectPhotoLauncher = registerForActivityResult(
   		 new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
   			@Override
   			public void onActivityResult(ActivityResult result) {
   				requestSelectPhotoActivityResult(result);
   			}
   		 });

    /**
     * Builds the image-select intent with fixed arguments and launches it through
     * requestSelectPhotoLauncher, so the result arrives in requestSelectPhotoActivityResult.
     */
    public void selectPhotoActivity(int from) {
	    Intent intent = ImageSelectActivity.startAddImageSelect(
			    this,
			    1,
			    null,
			    1,
			    1,
			    -1);

		requestSelectPhotoLauncher.launch(intent);
    }

    /**
     * Results of the registered launchers go to their own callbacks; this override only calls
     * EPCommonUtil.removeA5PrintFrom.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EPCommonUtil.removeA5PrintFrom(this);

    }

    /**
     * On RESULT_OK it compares each stored setting with the current one. A change of printer,
     * layout, paper size or colour triggers a redraw; paper type and source are only stored. The
     * redraw reaches setPreviewMode through INIT_DRAW, which re-derives the settings from the
     * frame's SI and saves them back.
     */
    private ActivityResultLauncher requestSettingLauncher = registerForActivityResult(
   		 new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
   			@Override
   			public void onActivityResult(ActivityResult result) {
                EPCommonUtil.removeA5PrintFrom(getApplicationContext());
	           if(result.getResultCode() == RESULT_OK) {
	               printButton.setEnabled(true);
	               SharedPreferences sharedPrefrences = getSharedPreferences("PrintSetting", MODE_PRIVATE);
	               getString(R.string.str_lbl_title_scan);
	     			if(sharedPrefrences!=null) {
	     				boolean redraw = false;
	     				final String printerName = sharedPrefrences.getString("PRINTER_NAME", getString(R.string.str_lbl_title_scan));
	     				final int paperSize = sharedPrefrences.getInt("PAPER_SIZE", 0);
	     				final int paperType = sharedPrefrences.getInt("PAPER_TYPE", 0);
	     				final int paperSource = sharedPrefrences.getInt("PAPER_SOURCE", 128);
	     				final int layout = sharedPrefrences.getInt("LAYOUT", 2);
	     				final int color = sharedPrefrences.getInt("COLOR", 0);
	                	// プリンターの変化を調べる
	                	if(!currentPrinterName.equals(printerName)) {
	                	    currentPrinterName = printerName;
	                	    redraw = true;
	                	}
	                	// レイアウトの変化を調べる
	                	if(currentLayout != layout) {
	                		currentLayout = layout;
	                		previewImageView.setLayout(currentLayout);
	                		redraw = true;
	                	}
	                	// 用紙サイズの変化を調べる
	                	if(currentPaperSize != paperSize) {
	                		currentPaperSize = paperSize;
	                		boolean isA5Paper = false;
                            if (current_categoryNo == 2 && currentPaperSize == 3) {
                                isA5Paper = true;
                            }
                            previewImageView.setPaper(paperSize, isA5Paper);
                            papersizeTextView.setText(getString(new MediaInfo.PaperSize().getStringId(paperSize)));
                            previewImageView.setPaper(currentPaperSize, isA5Paper);
	                		// The paper size changes category 4's texts, since A5 (code 3) uses
	                		// alternate labels, so the category texts are rebuilt.
	                		setCategoryData();
	                		
	                		redraw = true;
	                	}
	                	// 色の変化を調べる
	                	if(currentColor != color) {
	                		currentColor = color;
	                		previewImageView.setColor(currentColor);
	                		redraw = true;
	                	}
	                	// 用紙タイプの変化を調べる
	                	if(currentPaperType != paperType) {
	                		currentPaperType = paperType;
	                	}
	                	// 用紙ソースの変化を調べる
	                	if(currentPaperSource != paperSource) {
	                		currentPaperSource = paperSource;
	                	}
	                	// The print button enabled above is disabled again when the placeholder
	                	// printer name is selected.
	                	if(printerName.equals(getString(R.string.str_lbl_title_scan))) {
	                		if(!bDebugPrintButton) printButton.setEnabled(false);
	                	}
	                	if(redraw) {
	                		if(current_categoryNo == 2) {
	                    		redrawMode = REDRAW_MODE_INIT;
	                    		mHandler.sendEmptyMessage(RELOAD_ALL_IMAGE);
	                		}else {
	                            mHandler.sendEmptyMessage(RELOAD_FRAME);
	                		}
	                	}
	     			}
	     		}
   			}
   		 });

    /**
     * Result code 4 is reported to mGaTrackerData as a finished print with the copy count and may
     * trigger a review request. On RESULT_CANCELED only the copies before the current one are
     * reported: cancelling during copy 3 reports 2, and cancelling during copy 1 reports nothing.
     * PRINT_END is always sent afterwards.
     */
    private ActivityResultLauncher requestPrintLauncher = registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
             @Override
             public void onActivityResult(ActivityResult result) {
                 EPCommonUtil.removeA5PrintFrom(getApplicationContext());
                 Intent data = result.getData();
                 printButton.setEnabled(true);
                 if (data != null) {
                     final int RESULT_CURCOPY = data.getIntExtra("RESULT_CURCOPY", -1);
                     String paperTypeStr = null;
                     if(current_categoryNo == 1) {
                     	paperTypeStr = "Line Papers";
                     }else if(current_categoryNo == 2) {
                     	paperTypeStr = "Writing Papers";
                     }else if(current_categoryNo == 3) {
                     	paperTypeStr = "Schedule";
                     }else if(current_categoryNo == 4) {
                     	paperTypeStr = "Message Card";
                     }else if(current_categoryNo == 5) {
                     	paperTypeStr = "Origami";
                     }else {
                     	paperTypeStr = "Line Papers";
                     }

                     SI sheetInfo = framedbdata.getFrameSI(current_layoutTypeNo, current_frameNo, currentPaperSize);
                     String colorStr = "";
                     if(sheetInfo != null) {
                         // Takes characters 1 to 4 of the SI's ct value, so ct must be at least 5
                         // characters long.
                         colorStr = sheetInfo.ct.substring(1, 5);
                     }

                     if (result.getResultCode() == 4) {
                         mGaTrackerData.sendPrintData(getApplicationContext(), paperTypeStr, colorStr, null, null, RESULT_CURCOPY);
                         // レビュー 表示可否判断
                         AppReviewIndicator appReviewIndicator = new AppReviewIndicator();
                         appReviewIndicator.requestReviewIfNeeded(activity);
                     } else if(result.getResultCode() == RESULT_CANCELED) {
                         if(RESULT_CURCOPY-1 > 0) {
		                     mGaTrackerData.sendPrintData(getApplicationContext(), paperTypeStr, colorStr, null, null, RESULT_CURCOPY-1);
                         }
                     }
                 }
                 mHandler.sendEmptyMessage(PRINT_END);
             }
         });

    /**
     * Category 1 only: when the window regains focus after the printer was changed elsewhere, it
     * refreshes the gallery and preview so the paper and quality rules are recomputed for the new
     * printer.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (current_categoryNo == 1 && hasFocus) {
            SharedPreferences sharedPrefrences = getSharedPreferences("PrintSetting", MODE_PRIVATE);
            if (sharedPrefrences != null) {
                String printerName = sharedPrefrences.getString("PRINTER_NAME", getString(R.string.str_lbl_title_scan));
                EpLog.d("PSP", "onWindowFocusChanged = currentPrinterName : " + currentPrinterName + " / PrinterName : " + printerName);
                if (!currentPrinterName.equals(printerName)) {
                    currentPrinterName = printerName;
                    updateGalleryAndPreview();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.Menu_Show_PrintSettings) {
            // The settings screen receives the current frame's option lists and all of its SI
            // entries; its result arrives in requestSettingLauncher.
            SR frameSR = framedbdata.getFrameSR(current_layoutTypeNo, current_frameNo);
            ArrayList<SI> frameSIAL = framedbdata.getFrameSIAL(current_layoutTypeNo, current_frameNo);
            Intent intent = new Intent(this, PersonalStationeryPrintSettingScr.class);
            intent.putExtra("FrameSR", frameSR);
            intent.putExtra("FrameSIAL", frameSIAL);
            intent.putExtra("SHEETS", 1);
            intent.putExtra("PRINTAREA", false);
            intent.putExtra("PSP_CATEGORY", current_categoryNo);
            requestSettingLauncher.launch(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared and inflated again each time it is prepared, so entries never
        // accumulate.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    /**
     * Enables or disables the buttons for this category and the print button. Visibility is
     * restored only when enabling, because disabling during a rotation hides both preview views
     * first. The color argument is not consulted.
     */
    protected void setCtrolState(boolean enable, int color, boolean sizeChangeMode) {
        if (current_categoryNo == 2) {
            selectphotoButton.setEnabled(enable);
            rotateButton.setEnabled(enable);
        } else if (current_categoryNo == 3 || current_categoryNo == 4 || current_categoryNo == 5) {
            changetypeButton.setEnabled(enable);
        }
        printButton.setEnabled(enable);
        if (enable) {
            if (current_categoryNo == 3) {
                previewImageView.setVisibility(View.INVISIBLE);
                scheduleImageView.setVisibility(View.VISIBLE);
            } else {
                previewImageView.setVisibility(View.VISIBLE);
                scheduleImageView.setVisibility(View.INVISIBLE);
            }
        }
        previewImageView.setSizeChangMode(sizeChangeMode);
    }

    private String getPaperSizeName() {
        MediaInfo.PaperSize paperSize = new MediaInfo.PaperSize();
        SharedPreferences sharedPrefrences = getSharedPreferences("PrintSetting", MODE_PRIVATE);
        String country = Locale.getDefault().getCountry();
        EpLog.d("PSP", "getPaperSizeID(): strCountry = " + country);
        int paperSizeId;
        // US and Canada default to paper code 1, all other locales to 0, when no size is stored.
        if (country.equals(Locale.US.getCountry()) || country.equals(Locale.CANADA.getCountry())) {
            paperSizeId = sharedPrefrences.getInt("PAPER_SIZE", 1);
        } else {
            paperSizeId = sharedPrefrences.getInt("PAPER_SIZE", 0);
        }
        return getString(paperSize.getStringId(paperSizeId));
    }

    /**
     * Loads the frame index and layout index for the current category and type, and sets the
     * button labels and subtitle. category1_type and category2_type are never assigned elsewhere,
     * so categories 1 and 2 always use layout 0.
     */
    private void setCategoryData() {
	    String subTitleText = null;
    	if(current_categoryNo == 1) {
		    current_frameNo = category1_type1_frameNo;
		    current_layoutTypeNo = category1_type;
		    subTitleText = getString(R.string.str_personalstationeryprint_category1_btn);
	    }else if(current_categoryNo == 2) {
	    	selectphotoButton.setVisibility(View.VISIBLE);
	    	rotateButton.setVisibility(View.VISIBLE);
		    current_frameNo = category2_type1_frameNo;
		    current_layoutTypeNo = category2_type;
		    subTitleText = getString(R.string.str_personalstationeryprint_category2_btn);
	    }else if(current_categoryNo == 3) {
		    subTitleText = getString(R.string.str_personalstationeryprint_category3_btn);
		    changetypeButton.setVisibility(View.VISIBLE);
			if(category3_type == 0) {
				yearMonthSelectButton.setVisibility(View.INVISIBLE);
			    current_frameNo = category3_type1_frameNo;
			    changetypeButton.setText(getString(R.string.str_personalstationeryprint_category3_type1_btn));
			    subTitleText = getString(R.string.str_personalstationeryprint_category3_type1);
			}else {
				yearMonthSelectButton.setVisibility(View.VISIBLE);
				yearMonthSelectButton.setText(String.valueOf(calendar_year) + "/" + String.valueOf(calendar_month));
			    current_frameNo = category3_type2_frameNo;
			    changetypeButton.setText(getString(R.string.str_personalstationeryprint_category3_type2_btn));
			    subTitleText = getString(R.string.str_personalstationeryprint_category3_type2);
			}
		    current_layoutTypeNo = category3_type;
	    }else if(current_categoryNo == 4) {
		    subTitleText = getString(R.string.str_personalstationeryprint_category4_btn);
		    changetypeButton.setVisibility(View.VISIBLE);
			if(category4_type == 0) {
			    current_frameNo = category4_type1_frameNo;
			    // Paper code 3 (A5) selects alternate labels for category 4, both here and for the
			    // second type's subtitle below.
			    if(currentPaperSize == 3) {
			        changetypeButton.setText(getString(R.string.str_personalstationeryprint_category4_type3_btn));
			    }else {
			        changetypeButton.setText(getString(R.string.str_personalstationeryprint_category4_type1_btn));
			    }
			    subTitleText = getString(R.string.str_personalstationeryprint_category4_type1);
			}else {
			    current_frameNo = category4_type2_frameNo;
			    changetypeButton.setText(getString(R.string.str_personalstationeryprint_category4_type2_btn));
			    if(currentPaperSize == 3) {
			        subTitleText = getString(R.string.str_personalstationeryprint_category4_type3);
			    }else {
			        subTitleText = getString(R.string.str_personalstationeryprint_category4_type2);
			    }
			}
		    current_layoutTypeNo = category4_type;
	    }else if(current_categoryNo == 5) {
		    subTitleText = getString(R.string.str_personalstationeryprint_category5_btn);
		    changetypeButton.setVisibility(View.VISIBLE);
			if(category5_type == 0) {
			    current_frameNo = category5_type1_frameNo;
			    changetypeButton.setText(getString(R.string.str_personalstationeryprint_category5_type1_btn));
			    subTitleText = getString(R.string.str_personalstationeryprint_category5_type1);
			}else {
			    current_frameNo = category5_type2_frameNo;
			    changetypeButton.setText(getString(R.string.str_personalstationeryprint_category5_type2_btn));
			    subTitleText = getString(R.string.str_personalstationeryprint_category5_type2);
			}
		    current_layoutTypeNo = category5_type;
	    }
	    subtitleTextView.setText(subTitleText);
    }

    private class onClickListenerForPrintBtn implements View.OnClickListener {
        Thread thread_copy = null;
        Handler mHdl;

        @Override
        public void onClick(View arg0) {
        	// Marks the print state so that a rotation during the build does not reload the
        	// preview.
        	operationStatus = OPERATION_STATUS_PRINT_CREATE_DATA;
        	setCtrolState(false, Color.GRAY, false);

    	    // BMP作成処理は、バックグラウンドで実行、プログレスダイアログ表示
    		progress_max = framedbdata.getFrameDivCount(current_layoutTypeNo, current_frameNo, currentPaperSize);
    		// Doubling the band count and adding 2 matches the number of progress_update calls in
    		// a makePrint* run. Example: 4 bands give 10, which is 1 + 4 loaded + 4 written + 1.
    		progress_max += progress_max;
    		progress_max += 2;

    	    ProgressDialog progressDialog = new ProgressDialog(PersonalStationeryPrintActivityViewImageSelect.this);
    	    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	    progressDialog.setMessage(getString(R.string.str_personalstationeryprint_create_print_image));
    	    progressDialog.setMax(100);
    	    progressDialog.setProgress(0);
    	    progressDialog.setCancelable(false);
    	    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE ,getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
               	// interrupt is overridden to clear bPrintDataMaking; the band writers stop at
               	// their next check and return "".
               	if(thread_copy!=null) thread_copy.interrupt();
               	progressDialog.cancel();
               }
            });

    	    Looper lp = Looper.getMainLooper();
    	    Handler.Callback cbk = new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// Converts the step count to a percentage: step 5 of 10 shows 50. A negative
					// arg1 closes the dialog and sets progress_max to 0, so any later message is
					// ignored.
					if(progress_max > 0) {
		                if (msg.arg1 < 0) {
		                    progress_max = 0;
		                    progressDialog.dismiss();
		                } else {
		                    int progressRatio = (100 * msg.arg1)/progress_max;
		                    progressDialog.setProgress(progressRatio);
		                }
					}
	            	return true;
				}
            };
    	    mHdl = new Handler(lp, cbk);

    	    thread_copy = new printExecuteThread(mHdl);
    	    progressDialog.show();
    	    thread_copy.start();
        }
    }

    /**
     * Background print builder. It produces printDataFileName for the current category, brings the
     * dialog to 100% and closes it, then tells mHandler to start printing or to end.
     */
    public class printExecuteThread extends Thread {
	    Handler h;

	    printExecuteThread(Handler handler) {
	        h = handler;
	    }

	    @Override
	    public void run() {
	        System.gc();
	        // Set before any work, so the cancel button can stop the build through interrupt at
	        // any time after this.
	        bPrintDataMaking = true;
	        EpFileCP.createTempFolder(CommonDefine.PRINT_FOLDER);
	        if (current_categoryNo == 2) {
	            SI bsi = framedbdata.getFrameSI(current_layoutTypeNo, current_frameNo, currentPaperSize);
	            if (bsi != null) {
	            	EPImage epimage = previewImageView.getCurrentImage();
	            	EPImageCreator epImageCreator = new EPImageCreator();
	            	// Maps the user's photo placement onto the print image. The source rectangle
	            	// comes from the preview's current image, and the destination spans the whole
	            	// SI image with inclusive end coordinates.
	            	android.graphics.Rect srcRect = epImageCreator.createPrintImage(epimage, bsi.iw, bsi.ih, currentPaperSize, currentLayout, 0);
	            	android.graphics.Rect dstRect = new android.graphics.Rect(0, 0, bsi.iw-1, bsi.ih-1);
	                printDataFileName = framedbdata.makePrintBitmap_FrameAndPhoto(current_layoutTypeNo, current_frameNo, currentPaperSize, h,
	                			       epimage.decodeImageFileName, epimage.decodeWidth, epimage.decodeHeight, srcRect,
	            			           bsi.iw, bsi.ih, dstRect);
	            }
	        } else if (current_categoryNo == 3) {
                // The calendar is rendered at print size and saved through OpenCV rather than
                // through the band writer.
                Mat mat = createCalendarMat(true, calendar_year, calendar_month);
                printDataFileName = makeScheduleBmp(mat);
	        }else {
	            imageList.clear();
	            printDataFileName = framedbdata.makePrintBitmap_FrameCustomDraw(current_layoutTypeNo, current_frameNo, currentPaperSize, h);
	        }
	        // Sends the final step first, then −1, which progress_update delays by 500 ms; the bar
	        // therefore reaches 100% before the dialog closes.
	        progress_update(h, progress_max);
	        progress_update(h, -1);
	        // The makePrint* methods return the literal "" on cancel, and Java interns string
	        // literals, so this reference comparison detects those results.
	        if (printDataFileName != "") {
	            mHandler.sendEmptyMessage(PRINT_START);
	    	} else {
	            mHandler.sendEmptyMessage(PRINT_END);
	    	}
	    }

        /**
         * A cancel both interrupts the thread and clears the shared flag that the band writers
         * actually poll.
         */
        @Override
        public void interrupt() {
	        super.interrupt();
	        bPrintDataMaking = false;
	    }
    }

    public void progress_update(Handler handler, int progress) {
	    Message msg = handler.obtainMessage();
	    msg.arg1 = progress;
	    if (progress >= 0) {
	        handler.sendMessage(msg);
	    }else {
	        // 終了通知は少し遅らせて送る
	        handler.sendMessageDelayed(msg, 500);
	    }
    }

	/**
	 * Category 3 redraws only the calendar. Other categories save the frame index, select it in
	 * the gallery and reapply the paper, layout and colour through setPreviewMode. Category 2 then
	 * positions the photo by redrawMode, and finally the frame overlay for the current paper size
	 * is shown.
	 */
	protected void updateGalleryAndPreview() {
        if(current_categoryNo == 3) {
            setPreviewMode();
            showPreviewCalendarOnImageView();
        }else {
            // カテゴリ別フレームデータインデックス保持
            saveFrameNo();
            // ギャラリーセレクト
            setSelection(current_frameNo);

            // プレビュー
            setPreviewMode();
            if(current_categoryNo == 2) {
	            if(redrawMode == REDRAW_MODE_INIT) {
		            // フレーム切り替え後の初描き
		            trans.x = previewImageView.getCenterPos().x;
		            trans.y = previewImageView.getCenterPos().y;
		            previewImageView.redraw(trans.x, trans.y, 1.0f, 0);
            		redrawMode = REDRAW_MODE_MOVE;
		            EpLog.d("PSP", "updateGalleryAndPreview: REDRAW_MODE_INIT :  trans = "+String.valueOf(trans));
	            }else if(redrawMode == REDRAW_MODE_CONT) {
	    	        // フレーム切り替え後の初描き 続き
		            SharedPreferences prefs = getSharedPreferences("Prefs_PSP", MODE_PRIVATE);
		            if (prefs != null) {
	                    trans.x = prefs.getInt("PSP_basePoint_x", 0);
	                    trans.y = prefs.getInt("PSP_basePoint_y", 0);
                        float scaleFactor = prefs.getFloat("PSP_scaleFactor", 1.0f);
	                    int previewRatate = prefs.getInt("PSP_previewRatate", 0);
			            previewImageView.redraw(trans.x, trans.y, scaleFactor, previewRatate);
	                	redrawMode = REDRAW_MODE_MOVE;
			            EpLog.d("PSP", "updateGalleryAndPreview: REDRAW_MODE_CONT :  trans = "+String.valueOf(trans));
		            }
	            }else if(redrawMode == REDRAW_MODE_MOVE) {
		            // フレーム切り替え後の描き継ぎ
		            previewImageView.redraw(trans.x, trans.y);
		            EpLog.d("PSP", "updateGalleryAndPreview: REDRAW_MODE_MOVE :  trans = "+String.valueOf(trans));
	            }
            }
            { // フレーム画像の表示
	            PSPFrameDBBitmapInfo bi = framedbdata.getFramePreviewImage(current_layoutTypeNo, current_frameNo, currentPaperSize);
	            if (bi != null) {
	                try {
	            	    if (bi.imageData != null) {
	            			previewImageView.setFrameImage(bi.imageData);
	            	    }else {
			                String path = "pspdb/"+bi.imageName+".png";
	            			previewImageView.setFrameImage(path);
	            	    }
	            	    previewImageView.invalidate();
	                } catch (OutOfMemoryError e) {
	                    e.printStackTrace();
	                } catch (NullPointerException e) {
	                    e.printStackTrace();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }else {
	            	previewImageView.resetFrameImage();
	            }
            }
        }
	}
    /**
     * Stores current_frameNo into the field for the active category and type; category 1 and any
     * unknown category use the category 1 field.
     */
    private void saveFrameNo() {
	    if(current_categoryNo == 2) {
		    category2_type1_frameNo = current_frameNo;
	    }else if(current_categoryNo == 3) {
		    if(category3_type == 0) {
			    category3_type1_frameNo = current_frameNo;
		    }else {
			    category3_type2_frameNo = current_frameNo;
		    }
	    }else if(current_categoryNo == 4) {
		    if(category4_type == 0) {
			    category4_type1_frameNo = current_frameNo;
		    }else {
			    category4_type2_frameNo = current_frameNo;
		    }
	    }else if(current_categoryNo == 5) {
		    if(category5_type == 0) {
			    category5_type1_frameNo = current_frameNo;
		    }else {
			    category5_type2_frameNo = current_frameNo;
		    }
	    }else {
		    category1_type1_frameNo = current_frameNo;
	    }
    }
    /**
     * Saves the current frame under the outgoing type, flips the type between 0 and 1, and lets
     * setCategoryData load the incoming type's frame. Categories 4 and 5 then redraw the overlay
     * directly; a null preview info raises the NullPointerException caught below.
     */
    private void changeCategoryType() {
	    if(current_categoryNo == 3) { // スケジュール
	        if(category3_type == 0) {
		    	category3_type1_frameNo = current_frameNo;
		    	category3_type = 1;
		    }else {
		    	category3_type2_frameNo = current_frameNo;
		    	category3_type = 0;
		    }
	    }else if(current_categoryNo == 4) { // メッセージカード
	        if(category4_type == 0) {
		    	category4_type1_frameNo = current_frameNo;
		    	category4_type = 1;
		    }else {
		    	category4_type2_frameNo = current_frameNo;
		    	category4_type = 0;
		    }
	    }else if(current_categoryNo == 5) { // 折り紙
	        if(category5_type == 0) {
		    	category5_type1_frameNo = current_frameNo;
		    	category5_type = 1;
		    }else {
		    	category5_type2_frameNo = current_frameNo;
		    	category5_type = 0;
		    }
	    }

        if(current_categoryNo == 3 || current_categoryNo == 4 || current_categoryNo == 5 ) {
            setCategoryData();
            if(current_categoryNo == 3) {
            	showPreviewCalendarOnImageView();
            }else {
		        setSelection(current_frameNo);
		        previewImageView.setPaper(currentPaperSize, false);
		        // プレビュー
		        try {
		            PSPFrameDBBitmapInfo bi = framedbdata.getFramePreviewImage(current_layoutTypeNo, current_frameNo, currentPaperSize);
		            if (bi.imageData != null) {
		                previewImageView.setFrameImage(bi.imageData);
		            }else {
		                String path = "pspdb/"+bi.imageName+".png";
		                previewImageView.setFrameImage(path);
		            }
		        } catch (OutOfMemoryError e) {
			        e.printStackTrace();
		        } catch (NullPointerException e) {
			        e.printStackTrace();
		        } catch (IOException e) {
			        e.printStackTrace();
		        }
		        previewImageView.invalidate();
	    	}
        }
    }
    /**
     * Adapts the paper, layout, colour and quality settings to the selected frame's SI. The paper
     * size is forced to the SI's size and falls back when the printer does not list it; the result
     * is saved to "PrintSetting". Example: an SI of "A3" gives code 62; if the printer lists only
     * 0 and 1, the size falls back to 0 (or 1 when isEAI), and resetPaperConsistency then realigns
     * type and source.
     */
    private void setPreviewMode() {
        if(current_categoryNo == 3) {
        	previewImageView.setVisibility(View.INVISIBLE);
        	scheduleImageView.setVisibility(View.VISIBLE);
        }else {
        	previewImageView.setVisibility(View.VISIBLE);
        	scheduleImageView.setVisibility(View.INVISIBLE);
        }
        SI si = framedbdata.getFrameSI(current_layoutTypeNo, current_frameNo, currentPaperSize);
        if (si != null) {
			// At most one of these matches, since ps holds one string; an unknown ps leaves
			// currentPaperSize as it was.
			if (si.ps.equals("A4")) {
				if (currentPaperSize != 0) {
					currentPaperSize = 0;
				}
			}
			if (si.ps.equals("LT")) {
				if (currentPaperSize != 1) {
					currentPaperSize = 1;
				}
			}
			if (si.ps.equals("A3")) {
				if (currentPaperSize != 62) {
					currentPaperSize = 62;
				}
			}
			if (si.ps.equals("USB")) {
				if (currentPaperSize != 64) {
					currentPaperSize = 64;
				}
			}
			if (si.ps.equals("A5")) {
				if (currentPaperSize != 3) {
					currentPaperSize = 3;
				}
			}
			// プリンターが対応していない用紙サイズの場合は既定サイズに戻す
			int[] paperSizeList = mEscprLib.get_paper_size();
			boolean bFindPaperSize = false;
			if (paperSizeList != null && paperSizeList.length > 0) {
				for(int i=0; i<paperSizeList.length; i++) {
					if(paperSizeList[i] == currentPaperSize) {
						bFindPaperSize = true;
						break;
					}
				}
			}
			if(bFindPaperSize == false) {
				SKU_CHECK skuCheck = new SKU_CHECK();
				if(skuCheck.isEAI()) {
					currentPaperSize = 1;
				}else {
					currentPaperSize = 0;
				}
				resetPaperConsistency();
			}

			papersizeTextView.setText(getString(new MediaInfo.PaperSize().getStringId(currentPaperSize)));

			if(si.bt.equals("B")) {
				currentLayout = 2;
			}else {
				currentLayout = 1;
			}
			previewImageView.setLayout(currentLayout);

			// Quality code 4 applies only when the SI's pq is "B"; otherwise, or when
			// needCheckLionelQualityForSetting matches, the code is 2.
			int qualityCode = 4;
			if(!si.pq.equals("B")) qualityCode = 2;
			if(needCheckLionelQualityForSetting(currentPrinterName, currentPaperType, currentLayout))
			{
				qualityCode = 2;
			}

			if(si.cm.equals("C")) {
				currentColor = 0; // カラー
			}else {
				currentColor = 1; // モノクロ
			}
			previewImageView.setColor(currentColor);

			boolean isA5Paper = false;
			if (current_categoryNo == 2) {
				if(currentPaperSize == 3) isA5Paper = true;
			}
			previewImageView.setPaper(currentPaperSize, isA5Paper);

            SharedPreferences sharedPrefrences = getSharedPreferences(
                    "PrintSetting", MODE_PRIVATE);
            if (sharedPrefrences != null) {
                SharedPreferences.Editor editor = sharedPrefrences.edit();
                editor.putInt("PAPER_SIZE", currentPaperSize);
                editor.putInt("PAPER_TYPE", currentPaperType);
                editor.putInt("LAYOUT", currentLayout);
                editor.putInt("COLOR", currentColor);
                editor.putInt("QUALITY", qualityCode);
                editor.putInt("PAPER_SOURCE", currentPaperSource);
                editor.commit();
            }
        }
    }

    /**
     * Picks a paper size the printer lists: first the current one, then the locale default (1 for
     * US and Canada, otherwise 0), then A5 (3). A type from that size's list follows, keeping the
     * current type if it is listed, else the first. The source keeps its value only when the size
     * did not change, else the first listed. Returns true when any of the three values changed;
     * with a null or empty size list nothing changes.
     */
    private boolean resetPaperConsistency() {
    	boolean isMediaChanged = false;

    	int oldPaperSize = currentPaperSize;
    	int oldPaperType = currentPaperType;
    	int oldPaperSource = currentPaperSource;

    	// 用紙情報更新
    	int[] paperSizeList = mEscprLib.get_paper_size();
    	if(paperSizeList != null && paperSizeList.length > 0) {
	    	// Example: the list holds 0 and 3, the size is 62 and the locale is not US: 62 is
	    	// absent, the default 0 is at index 0, so the size becomes 0.
	    	int sizeIndex = checkListValue(paperSizeList, currentPaperSize);
	    	if(sizeIndex == -1) {
	    		// 現在設定されている用紙サイズと一致無し
	    		int defaultPaperSize;
	    		if(Locale.getDefault().getCountry().equals(Locale.US.getCountry()) || Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())) {
	        		defaultPaperSize = 1;
	    		}else {
	        		defaultPaperSize = 0;
	    		}
	    		sizeIndex = checkListValue(paperSizeList, defaultPaperSize);
	    		if (sizeIndex == -1) {
	    			// 推奨サイズがサポートされない場合、A5を探す
	    			sizeIndex = checkListValue(paperSizeList, 3);
	    			if (sizeIndex == -1) {
	    				// A5も無い場合は推奨サイズの値をそのままインデックスとして使う
	    				sizeIndex = defaultPaperSize < paperSizeList.length ? defaultPaperSize : 0;
	    			}
	    		}
	    	}
			// If neither the preferred size, the locale default nor A5 is found, the default value
			// itself is used as an index. This is index 0 or 1 into the list, or 0 when the list is
			// too short.
			currentPaperSize = paperSizeList[sizeIndex];
	    	// The size's position in the printer list, not its code, selects the paper type list.
	    	int[] paperTypeList = mEscprLib.get_paper_type(sizeIndex);
	    	if(paperTypeList != null) {
		    	int typeindex = checkListValue(paperTypeList, currentPaperType);
		    	if(typeindex == -1) {
		    		// 現在設定されている用紙タイプと一致無し
		    		typeindex = 0;
		    	}
		    	currentPaperType = paperTypeList[typeindex];
		    	int[] paperSourceList = mEscprLib.get_paper_source(sizeIndex, typeindex);
		    	if(paperSourceList != null && paperSourceList.length > 0) {
			    	int sourceindex = 0;
			    	if(oldPaperSize == currentPaperSize) {
			    		// 用紙サイズ変化無しの場合
			    		sourceindex = checkListValue(paperSourceList, currentPaperSource);
			    		if(sourceindex == -1) {
			    			// 現在設定されている給紙トレイと一致無し
			    			sourceindex = 0;
			    		}
			    	}
			    	currentPaperSource = paperSourceList[sourceindex];
		    	}
	    	}
    	}

    	if (oldPaperSize != currentPaperSize || oldPaperType != currentPaperType || oldPaperSource != currentPaperSource) {
    		isMediaChanged = true;
    	}
    	return isMediaChanged;
    }
    /**
     * Returns the first index holding value, or −1; an empty array gives −1.
     */
    private int checkListValue(int[] dataList, int value) {
    	int index = -1;
    	for(int i=0; i<dataList.length; i++) {
    		if(dataList[i] == value) {
    			index = i;
    			break;
    		}
    	}
    	return index;
    }

    /**
     * While idle or loading, a configuration change hides both previews, disables the controls and
     * starts the ten-step wait before reloading. While printing, only visibility is adjusted;
     * PRINT_END later sees the orientation change and reloads. A null loadDialog means the
     * activity is closing, so nothing is done.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EpLog.d("PSP", "onConfigurationChanged = " + String.valueOf(newConfig.orientation) + " currentOrientation = "
                + String.valueOf(currentOrientation) + " operationStatus = " + String.valueOf(operationStatus));
        if (loadDialog == null) {
            EpLog.i("noAction");
            return;
        }
        if (operationStatus == OPERATION_STATUS_IDLE || operationStatus == OPERATION_STATUS_IMAGE_PROCESSING
                || operationStatus == OPERATION_STATUS_MAKE_PREVIEW || operationStatus == OPERATION_STATUS_RELOAD_PREVIEW) {
            currentOrientation = newConfig.orientation;
            bConfigChange = true;
            countResizeEvent = 10;
            scheduleImageView.setVisibility(View.INVISIBLE);
            previewImageView.setVisibility(View.INVISIBLE);
            setCtrolState(false, Color.GRAY, true);
            if (current_categoryNo == 2) {
                redrawMode = REDRAW_MODE_INIT;
                mHandler.sendEmptyMessage(RELOAD_ALL_IMAGE);
            } else {
                mHandler.sendEmptyMessage(RELOAD_FRAME);
            }
        }
        if (operationStatus == OPERATION_STATUS_PRINT_CREATE_DATA || operationStatus == OPERATION_STATUS_PRINT_SEND_DATA) {
            if (newConfig.orientation != currentOrientation) {
                previewImageView.setVisibility(View.INVISIBLE);
                scheduleImageView.setVisibility(View.INVISIBLE);
            } else if (current_categoryNo == 3) {
                previewImageView.setVisibility(View.INVISIBLE);
                scheduleImageView.setVisibility(View.VISIBLE);
            } else {
                previewImageView.setVisibility(View.VISIBLE);
                scheduleImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EpLog.d("onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Saves the frame state, copies "PrintSetting" back into this category's preferences (the
     * reverse of onCreate), and calls EPCommonUtil.removeA5PrintFrom before releasing.
     */
    @Override
    protected void onDestroy() {
        savePreferences();
        copyPreference("PrintSetting", "Prefs_PSP_" + String.valueOf(current_categoryNo));
        EPCommonUtil.removeA5PrintFrom(this);
        ReleaseResources();
        super.onDestroy();
    }

    /**
     * Persists the type and frame indexes of the current category. For category 2 with an image it
     * also saves the photo's rotation, centre, scale and the device orientation; REDRAW_MODE_CONT
     * and onCreate read these back.
     */
    protected void savePreferences() {
        SharedPreferences prefs = getSharedPreferences("Prefs_PSP", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (current_categoryNo == 1) {
                editor.putInt("PSP_Category1Type1FrameNo", category1_type1_frameNo);
            } else if (current_categoryNo == 2) {
                editor.putInt("PSP_Category2Type1FrameNo", category2_type1_frameNo);
                if (imageList != null && imageList.size() > 0) {
                    if (previewImageView != null) {
                        EPImage currentImage = previewImageView.getCurrentImage();
                        if (currentImage != null) {
                            editor.putInt("PSP_previewRatate", currentImage.rotate);
                            editor.putBoolean("PSP_isPaperLandScape", currentImage.isPaperLandScape);
                            editor.putInt("PSP_basePoint_x", currentImage.previewImageRectCenterX);
                            editor.putInt("PSP_basePoint_y", currentImage.previewImageRectCenterY);
                            editor.putFloat("PSP_scaleFactor", currentImage.scaleFactor);
                            editor.putInt("PSP_deviceOrientation", getResources().getConfiguration().orientation);
                        }
                    }
                }
            } else if (current_categoryNo == 3) {
                editor.putInt("PSP_Category3Type", category3_type);
                editor.putInt("PSP_Category3Type1FrameNo", category3_type1_frameNo);
                editor.putInt("PSP_Category3Type2FrameNo", category3_type2_frameNo);
            } else if (current_categoryNo == 4) {
                editor.putInt("PSP_Category4Type", category4_type);
                editor.putInt("PSP_Category4Type1FrameNo", category4_type1_frameNo);
                editor.putInt("PSP_Category4Type2FrameNo", category4_type2_frameNo);
            } else if (current_categoryNo == 5) {
                editor.putInt("PSP_Category5Type", category5_type);
                editor.putInt("PSP_Category5Type1FrameNo", category5_type1_frameNo);
                editor.putInt("PSP_Category5Type2FrameNo", category5_type2_frameNo);
            }
            editor.commit();
        }
    }

    /**
     * On Android Q and later, imageUri must be non-null, because its string form is stored.
     */
    protected void savePreferences_ImageFile() {
        SharedPreferences prefs = getSharedPreferences("Prefs_PSP", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PSP_ImageFile", imageFilePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                editor.putString("PSP_ImageUri", imageUri.toString());
            }
            editor.commit();
        }
    }

    /**
     * Copies only paper size, type and source. The size defaults to 1 in US and Canada and to 0
     * elsewhere, and the source defaults to 0 here. Returns false only when either preference set
     * cannot be obtained.
     */
    public boolean copyPreference(String srcName, String dstName) {
        SharedPreferences srcPrefs = getSharedPreferences(srcName, MODE_PRIVATE);
        SharedPreferences dstPrefs = getSharedPreferences(dstName, MODE_PRIVATE);
        if (srcPrefs != null && dstPrefs != null) {
            int paperSize = srcPrefs.getInt("PAPER_SIZE", 0);
            int paperType = srcPrefs.getInt("PAPER_TYPE", 0);
            if (Locale.getDefault().getCountry().equals(Locale.US.getCountry())
                    || Locale.getDefault().getCountry().equals(Locale.CANADA.getCountry())) {
                paperSize = srcPrefs.getInt("PAPER_SIZE", 1);
                paperType = srcPrefs.getInt("PAPER_TYPE", 0);
            }
            int paperSource = srcPrefs.getInt("PAPER_SOURCE", 0);
            SharedPreferences.Editor editor = dstPrefs.edit();
            if (editor != null) {
                editor.putInt("PAPER_SIZE", paperSize);
                editor.putInt("PAPER_TYPE", paperType);
                editor.putInt("PAPER_SOURCE", paperSource);
                editor.commit();
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a white RGBA image of the calendar at preview or print size. The image is drawn in
     * horizontal bands of about 5 MB: each band bitmap is shifted up by its top, the full calendar
     * is drawn into it, and the band is copied into its slice of the Mat. Example: width 2480
     * gives bands of 5242880/9920 = 528 rows; height 3508 gives 6 bands, the last one 3508 % 2640
     * = 868 rows, for 5·528 + 868 = 3508.
     */
    private Mat createCalendarMat(Boolean isPrint, int year, int month) {
        DrawCalendar drawCalendar = new DrawCalendar();
        int[] sizeAndMargin = drawCalendar.getScheduleImageSizeAndMargin(isPrint, currentPaperSize);
        int width = sizeAndMargin[0];
        int height = sizeAndMargin[1];
        Mat mat = new Mat(height, width, CvType.CV_8UC4, Scalar.all(255.0));
        // 1バンドのビットマップが5MB程度に収まる高さに分割して描画する
        int bandHeight = 5242880 / (width * 4);
        int bandCount = (int) Math.ceil(height / bandHeight);
        int lastBandHeight = bandCount != 1 ? height % ((bandCount - 1) * bandHeight) : height;
        int top = 0;
        for (int band = 1; band <= bandCount; band++) {
            int currentBandHeight;
            if (band == bandCount) {
                currentBandHeight = lastBandHeight;
            } else {
                currentBandHeight = bandHeight;
            }
            Rect rect = new Rect(0, top, width, currentBandHeight);
            Bitmap bitmap = Bitmap.createBitmap(width, currentBandHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(0.0f, -top);
            drawCalendar.draw(context, isPrint, currentPaperSize, category3_type, new SKU_CHECK().getSKU(), canvas, year, month);
            Mat bandMat = mat.submat(rect);
            // Passing true unpremultiplies alpha while copying the band into the Mat slice.
            Utils.bitmapToMat(bitmap, bandMat, true);
            bitmap.recycle();
            bandMat.release();
            top += currentBandHeight;
        }
        return mat;
    }

    /**
     * Posted to the view so that its size is known. The scale fits the whole calendar inside the
     * view and then shrinks it to 90%. Example: view 1000×1600 and calendar 2480×3508: 1.6 ≥ 1.41,
     * so the width decides, scale 0.403, and the output is about 900×1273. Nothing is drawn while
     * the view width is 0.
     */
    private void showPreviewCalendarOnImageView() {
        scheduleImageView.post(new Runnable() {
            @Override
            public void run() {
                yearMonthSelectButton.setText(calendar_year + "/" + calendar_month);
                Mat mat = createCalendarMat(false, calendar_year, calendar_month);
                int matWidth = mat.width();
                int matHeight = mat.height();
                int viewWidth = scheduleImageView.getWidth();
                int viewHeight = scheduleImageView.getHeight();
                if (viewWidth != 0) {
                    float viewH = viewHeight;
                    float viewW = viewWidth;
                    float matH = matHeight;
                    float matW = matWidth;
                    float scale;
                    if (viewH / viewW >= matH / matW) {
                        scale = viewW / matW;
                    } else {
                        scale = viewH / matH;
                    }
                    int dstWidth = (int) (matW * scale * 0.9f);
                    int dstHeight = (int) (matH * scale * 0.9f);
                    Mat resizedMat = new Mat(dstHeight, dstWidth, CvType.CV_8UC4, Scalar.all(255.0));
                    Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
                    Imgproc.resize(mat, resizedMat, new Size(dstWidth, dstHeight));
                    Utils.matToBitmap(resizedMat, bitmap);
                    mat.release();
                    resizedMat.release();
                    scheduleImageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Converts the calendar to three-channel BGR, rotates it 90° clockwise by transposing and
     * flipping around the vertical axis, and writes it to the shared print file name, with the
     * format taken from the .bmp extension. Each intermediate Mat is released once used, and the
     * input Mat is released here too.
     */
    public String makeScheduleBmp(Mat mat) {
        String path = PRINT_FOLDER + "/_psp_pd.bmp";
        Mat bgrMat = new Mat(mat.rows(), mat.cols(), CvType.CV_8UC3);
        // RGBA -> BGR
        Imgproc.cvtColor(mat, bgrMat, 3);
        mat.release();
        // Size takes width then height, so passing rows then cols gives the swapped dimensions the
        // transposed image needs.
        Size size = new Size(bgrMat.rows(), bgrMat.cols());
        Mat transposedMat = new Mat(size, CvType.CV_8UC3);
        Core.transpose(bgrMat, transposedMat);
        bgrMat.release();
        // 転置と左右反転で90度回転する
        Mat rotatedMat = new Mat(size, CvType.CV_8UC3);
        Core.flip(transposedMat, rotatedMat, 1);
        transposedMat.release();
        Imgcodecs.imwrite(path, rotatedMat);
        rotatedMat.release();
        return path;
    }

    /**
     * DatePicker months are zero-based, so the stored month goes in minus 1 and comes back plus 1.
     * The day value 0 is only a start value, since the day field is hidden and only year and month
     * matter.
     */
    void SelectCalendarInDialog() {
        DatePickerDialog dialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar_year = year;
                        calendar_month = month + 1;
                        showPreviewCalendarOnImageView();
                    }
                }, calendar_year, calendar_month - 1, 0);
        // 年月のみ選択させる
        dialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"))
                .setVisibility(View.GONE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    protected void ReleaseResources() {

    }
}

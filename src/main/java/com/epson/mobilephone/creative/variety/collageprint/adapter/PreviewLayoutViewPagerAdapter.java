/*
 * Renders a read-only preview of each collage page inside a ViewPager, with one inflated frame per
 * page position. instantiateItem builds a draw engine and layout view for each page, then waits
 * for layout to give the view a size before drawing. getBitmap then scales the paper rectangle to
 * fit, draws the collage, and can darken it with an OpenCV lookup table; a gray color filter is
 * added for mode color 1. The mode setters store the requested values and call
 * notifyDataSetChanged, and because getItemPosition returns POSITION_NONE, every live page is then
 * rebuilt with the new modes. The index of the visible page is passed back to the CollagePrint as
 * its current page.
 */
package com.epson.mobilephone.creative.variety.collageprint.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.params.CollagePrintParamsData;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintLayoutView;

import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

/**
 * Pager adapter that renders a read-only preview of each page of the collage document, applying a
 * grayscale filter for monochrome.
 */
public class PreviewLayoutViewPagerAdapter extends PagerAdapter {
    String LOGTAG = "EditLayoutViewPagerAdapter";

    private Context mContext;
    private CollagePrint mCollagePrint;
    /**
     * Shared with the layout listener in instantiateItem. The pager also creates neighbouring
     * pages, so this field and mCollagePrintDrawEngine hold whichever page was created last until
     * a listener points them back at its own page.
     */
    private CollagePrintLayoutView mCollagePrintLayoutView;
    private CollagePrintParamsData mCollagePrintParamsData;
    private CollageDocumentData mCollageDocumentData;
    private ArrayList<CollagePageData> mPageDataList;

    private LayoutInflater mInflater;

    private CollagePrintLayoutView.OnEventListener mEventListener;
    private CollagePrintDrawEngine mCollagePrintDrawEngine;

    private CollagePrintDrawEngine.DRAW_MODE mDrawMode;
    private CollagePrintDrawEngine.DRAW_PAPER mDrawPaper;
    private CollagePrintDrawEngine.DRAW_TRAY mDrawTray;
    private CollagePrintDrawEngine.CANVAS_CLIP mCanvasClip;
    private CollagePrintDrawEngine.COORDINATE_ORIGIN mCoordinateOrigin;


    private boolean mInitFlag;
    /**
     * Requested preview modes, written by the setters and read during rendering. An mModeApf of 0
     * turns the engine's APF mode on, and an mModeColor of 1 selects gray display. An mDensity of
     * 0 leaves tones unchanged, 1 uses gamma 0.7 and any larger value uses gamma 0.4.
     */
    private int mModeApf;
    private int mModeColor;
    private int mDensity;

    // 直前まで設定していたもの
    private int mCurrentModeApf;
    private int mCurrentModeColor;
    private int mCurrentDensity;

    /**
     * Holds the most recently rendered bitmap of any page; each page's layout listener overwrites
     * it.
     */
    private Bitmap mPreviewBitmap;

    /**
     * Each output color channel is 0.25·R + 0.5·G + 0.25·B and alpha is kept, so a pixel (200,
     * 100, 0) becomes (100, 100, 100).
     */
    private float[] grayMatrix = {
                                        0.25f, 0.5f, 0.25f, 0.0f, 0.0f,
                                        0.25f, 0.5f, 0.25f, 0.0f, 0.0f,
                                        0.25f, 0.5f, 0.25f, 0.0f, 0.0f,
                                        0.0f, 0.0f, 0.0f, 1.0f, 0.0f
                                 };
    private ColorMatrix grayCM = new ColorMatrix( grayMatrix );
    private ColorMatrixColorFilter grayFilter = new ColorMatrixColorFilter( grayCM );

    static {
        // Loads the OpenCV native library when the class is initialized, before
        // convertBitmapGammaOpenCV creates any Mat.
        System.loadLibrary("opencv_java3");
    }

    /**
     * Keeps the draw settings to pass to every page's engine, and starts with mModeApf 1, color 0
     * and density 0. If the document data is null, mPageDataList stays null and getCount reports
     * zero pages.
     */
    public PreviewLayoutViewPagerAdapter(Context context, CollagePrint collagePrint,
                                         CollagePrintDrawEngine.DRAW_MODE drawMode,
                                         CollagePrintDrawEngine.DRAW_PAPER drawPaper,
                                         CollagePrintDrawEngine.DRAW_TRAY drawTray,
                                         CollagePrintDrawEngine.CANVAS_CLIP canvasClip,
                                         CollagePrintDrawEngine.COORDINATE_ORIGIN coordinateOrigin)
    {
        super();
        mContext = context;
        mCollagePrint = collagePrint;

        mDrawMode = drawMode;
        mDrawPaper = drawPaper;
        mDrawTray = drawTray;
        mCanvasClip = canvasClip;
        mCoordinateOrigin = coordinateOrigin;

        mCollagePrintParamsData = mCollagePrint.getCollagePrintParamsData();
        mCollageDocumentData = mCollagePrint.getDocumentData();

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEventListener = null;

        if (mCollageDocumentData != null) {
            mPageDataList = mCollageDocumentData.getPageDataList();
        }

        mPreviewBitmap = null;

        // mInitFlag marks the first layout pass as a change even though the current and
        // requested modes start out equal.
        mInitFlag = true;
        mCurrentModeApf = 1;
        mModeApf = 1;
        mCurrentModeColor = 0;
        mModeColor = 0;
        mCurrentDensity = 0;
        mDensity = 0;
    }

    @Override
    public int getCount() {
        // Returns 0 while there is no page list.
        int ret = 0;

        if (mPageDataList != null) {
            ret = mPageDataList.size();
        }
        return ret;
    }

    /**
     * Pagerにセットされたインスタンスと、pager内で表示を行うviewが同一のものかを返す
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated frame itself as the page key, so the view must be
        // that same object.
        return view.equals(object);
    }

    /**
     * viewを生成、破棄していく場合
     * PagerはsetCurrentItemで指定されたページとその前後1つのview、
     * つまり、現在表示しているページの前後含めて＋-１ずつのviewを保持
     * setCurrentItemを考慮して実装する必要がある
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The frame is inflated without attaching it (false), and it is added to the container
        // explicitly further down.
        FrameLayout layout = (FrameLayout) mInflater.inflate(R.layout.collageprint_edit_pager_layout, container, false);

        // The document's current page follows the primary (visible) page; see setPrimaryItem.
        CollagePageData collagePageData = mPageDataList.get(position);

        String documentName = mCollageDocumentData.getDocumentName();
        // 作成ページ
        final CollagePrintDrawEngine drawEngine = mCollagePrintDrawEngine = new CollagePrintDrawEngine(
                mContext,
                mDrawMode,
                mDrawPaper,
                mDrawTray,
                mCanvasClip,
                mCoordinateOrigin,
                collagePageData,
                documentName,
                mCollagePrint,
                EpApp.getCollageCache());
        // Editing is turned off because this pager only shows previews.
        final CollagePrintLayoutView layoutView = mCollagePrintLayoutView = (CollagePrintLayoutView) layout.findViewById(R.id.edit_page_layout);
        mCollagePrintLayoutView.setEditEnable(false);
        // The bitmap size comes from the view's measured width and height, so rendering waits
        // until layout has run. This listener removes itself after the first layout pass.
        mCollagePrintLayoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first, so rendering runs once per view even if later
                // layout passes fire.
                layoutView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Points the shared fields back at this page's engine and view, because getBitmap
                // reads these fields instead of taking arguments.
                mCollagePrintDrawEngine = drawEngine;
                mCollagePrintLayoutView = layoutView;
                // Each page renders its own preview bitmap from its own draw engine.
                isChengeBitmap();
                mPreviewBitmap = getBitmap();
                // モノクロ指定時はグレースケールで表示
                if (1 == mModeColor) {
                    // The filter only changes how the view draws; the stored bitmap keeps its
                    // original colors.
                    layoutView.setColorFilter(grayFilter);
                }
                layoutView.setImageBitmap(mPreviewBitmap);
            }
        });

        // The view must be in the container before it can be laid out, and that layout pass
        // triggers the listener above.
        container.addView(layout);

        return layout;
    }

    /**
     * 前回の設定のものと比較し、異なる場合にtrueを返す
     */
    private boolean isChengeBitmap() {
        boolean retVal = false;
        boolean initFlag = mInitFlag;
        boolean apfFlag = (mModeApf != mCurrentModeApf);
        boolean densityFlag = (mCurrentDensity != mDensity);

        // The current values are overwritten before returning, so a second call with no setter
        // call in between yields false.
        mInitFlag = false;
        mCurrentModeApf = mModeApf;
        mCurrentModeColor = mModeColor;
        mCurrentDensity = mDensity;

        if (initFlag || apfFlag || densityFlag) {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Fits the paper rectangle into the view using the smaller of the two scale factors, draws the
     * page into a bitmap of that size, then applies the density gamma. For a 1000x800 view and a
     * 500x200 paper, ratioWidth is 2 and ratioHeight is 4, so ratio is 2 and the bitmap is
     * 1000x400.
     */
    private Bitmap getBitmap() {
        Bitmap ret = null;
        float canvasWidth = mCollagePrintLayoutView.getWidth();
        float canvasHeight = mCollagePrintLayoutView.getHeight();
        float ratio;

        CollageDocumentData documentData = mCollageDocumentData;
        ArrayList<CollagePageData> pageDataList = documentData.getPageDataList();
        // The paper size and orientation always come from page 0 of the document, whichever page
        // is being rendered.
        CollagePageData pageData = pageDataList.get(0);
        String orient = pageData.getOrient();
        TYPE_RECT framePaper = pageData.getPaperData().getPaperBL(orient);
        float ratioWidth = canvasWidth / framePaper.width();
        float ratioHeight = canvasHeight / framePaper.height();
        if (ratioWidth < ratioHeight) {
            ratio = ratioWidth;
        } else {
            ratio = ratioHeight;
        }
        ret = Bitmap.createBitmap((int) (framePaper.width() * ratio), (int) (framePaper.height() * ratio), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ret);
        // Clears the new bitmap to fully transparent before drawing.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The canvas size and APF mode must be set before loadContents and drawLayoutCanvas, which
        // draw using these settings.
        mCollagePrintDrawEngine.setDrawLayoutCanvasSize(canvas.getWidth(), canvas.getHeight());
        mCollagePrintDrawEngine.setApfMode(mModeApf == 0);
        mCollagePrintDrawEngine.loadContents();
        mCollagePrintDrawEngine.drawLayoutCanvas(canvas);
        if (mDensity > 0) {
            double gamma;
            if (mDensity == 1) {
                gamma = 0.7d;
            } else {
                gamma = 0.4d;
            }
            // The conversion recycles the source bitmap, so ret is replaced with the returned one.
            ret = convertBitmapGammaOpenCV(ret, gamma);
        }
        return ret;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every live page, which is
        // how a new preview mode gets rendered.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((FrameLayout) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Keeps the CollagePrint's current page in step with the page the pager shows.
        mCollagePrint.setDocumentCurrentPageNo(position);
    }

    /**
     * プリビューモード更新
     */
    public void setPreviewMode(int modeApf, int modeColor, int density) {
        // The setters only store values; the redraw happens in the layout listeners of the
        // recreated pages.
        mModeApf = modeApf;
        mModeColor = modeColor;
        mDensity = density;
        notifyDataSetChanged();
    }

    /**
     * プリビューAPFモード更新
     */
    public void setModeApf(int modeApf) {
        mModeApf = modeApf;
        notifyDataSetChanged();
    }

    /**
     * プリビューカラーモード更新
     */
    public void setModeColor(int modeColor) {
        mModeColor = modeColor;
        notifyDataSetChanged();
    }

    /**
     * プリビュー濃度モード更新
     */
    public void setModeDensity(int density) {
        mDensity = density;
        notifyDataSetChanged();
    }

    /**
     * プリビュー濃度調整処理
     */
    private Bitmap convertBitmapGamma(Bitmap src, double gamma) {
        Bitmap ret = null;
        if (gamma == 1.0) {
            return src;
        }
        int[] power = new int[256];
        for (int i = 0; i <= 0xff; i++) {
            double d = ((double) i / 255.0);
            d = Math.pow(d, (1d / gamma));
            d *= 255.0;

            if (d < 0x00) {
                power[i] = 0x00;
            } else if (d > 0xff) {
                power[i] = 0xff;
            } else {
                power[i] = (int) (d);
            }
        }
        try {
            ret = src.copy(Bitmap.Config.ARGB_8888, true);
            int width = src.getWidth();
            int height = src.getHeight();
            int[] pixels = new int[width * height];
            int[] pixelsNew = new int[width * height];
            src.getPixels(pixels, 0, width, 0, 0, width, height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pix = (y * width + x);
                    int r = Color.red(pixels[pix]);
                    int g = Color.green(pixels[pix]);
                    int b = Color.blue(pixels[pix]);

                    if ((r >= 0xfe) && (g >= 0xfe) && (b >= 0xfe)) {
                        r = Color.red(pixels[pix]);
                        g = Color.green(pixels[pix]);
                        b = Color.blue(pixels[pix]);
                        int a = Color.alpha(pixels[pix]);
                        pixelsNew[pix] = Color.argb(a, r, g, b);
                    } else {
                        r = Color.red(pixels[pix]);
                        g = Color.green(pixels[pix]);
                        b = Color.blue(pixels[pix]);
                        int a = Color.alpha(pixels[pix]);
                        pixelsNew[pix] = Color.argb(a, power[r], power[g], power[b]);
                    }
                }
            }
            ret.setPixels(pixelsNew, 0, width, 0, 0, width, height);
            src.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * Darkens the image when gamma is below 1 by mapping each channel value v to
     * 255·(v/255)^(1/gamma) through a 256-entry lookup table. With gamma 0.7 the mid value 128
     * maps to about 95; with gamma 0.4 it maps to about 46.
     */
    private Bitmap convertBitmapGammaOpenCV(Bitmap src, double gamma) {
        Bitmap ret = null;
        Mat srcMat = new Mat(src.getHeight(), src.getWidth(), CvType.CV_8UC3, Scalar.all(255));
        // bitmapToMat replaces the preallocated Mat with a four-channel 8-bit RGBA one, and the
        // true argument makes it un-premultiply alpha.
        Utils.bitmapToMat(src, srcMat, true);
        // src is recycled here, so callers must use only the returned bitmap.
        src.recycle();

        // One row of 256 8-bit entries, indexed by the input channel value.
        Mat gammaMat = new Mat(1, 256, CvType.CV_8UC1);
        gammaMat.setTo(new Scalar(0));
        for(int i = 0; i < 256; i++) {
            double f = (double) (i * 1.0) / 255.0;
            f = Math.pow(f, 1.0 / gamma);
            f *= 255.0;
            gammaMat.put(0, i, f);
        }
        // A single-channel table is applied to all four channels. Alpha values of 0 and 255 map to
        // themselves, because 0 and 1 stay fixed under any power.
        Core.LUT(srcMat, gammaMat, srcMat);

        // The output bitmap takes the Mat's size, which matches the source bitmap.
        ret = Bitmap.createBitmap(srcMat.cols(), srcMat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(srcMat, ret);
        return ret;
    }
}

/*
 * Gives a ViewPager one view per page of the collage document, and each page is drawn by its own
 * CollagePrintDrawEngine. The constructor records the drawing settings and reads the document and
 * its page list from the CollagePrint. instantiateItem inflates a frame for a position, attaches
 * an engine built from those settings and that page's data, and allows editing only in
 * MODE_EDIT_AND_DRAW. setPrimaryItem writes the shown position back as the document's current
 * page. Because getItemPosition always returns POSITION_NONE, notifyDataSetChanged destroys and
 * rebuilds every page, picking up new page data and the current event listener.
 */
package com.epson.mobilephone.creative.variety.collageprint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.params.CollagePrintParamsData;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintLayoutView;

import java.util.ArrayList;

/**
 *  Adapter class for the ViewPager that selects layouts<br>
 *  レイアウトを選択するViewPagerのアダプタクラス
 *
 */
public class EditLayoutViewPagerAdapter extends PagerAdapter {

    String LOGTAG = "EditLayoutViewPagerAdapter";

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Passed to every page's drawing engine, and it receives the current page number from
     * setPrimaryItem.
     */
    private CollagePrint mCollagePrint;
    private CollagePrintParamsData mCollagePrintParamsData;

    private CollageDocumentData mCollageDocumentData;
    /**
     * Read once in the constructor. It stays null if the document was null, and the pager is then
     * empty.
     */
    private ArrayList<CollagePageData> mPageDataList;

    /**
     * These five settings are shared by all pages. The draw mode also decides whether a page
     * accepts edits.
     */
    private CollagePrintDrawEngine.DRAW_MODE mDrawMode;
    private CollagePrintDrawEngine.DRAW_PAPER mDrawPaper;
    private CollagePrintDrawEngine.DRAW_TRAY mDrawTray;
    private CollagePrintDrawEngine.CANVAS_CLIP mCanvasClip;
    private CollagePrintDrawEngine.COORDINATE_ORIGIN mCoordinateOrigin;

    private CollagePrintLayoutView.OnEventListener mEventListener;


    /**
     * Constructor<br>
     * コンストラクタ
     *
     * @param context
     * @param collagePrint
     * @param drawMode
     * @param drawPaper
     * @param drawTray
     * @param canvasClip
     * @param coordinateOrigin
     */
    public EditLayoutViewPagerAdapter(Context context, CollagePrint collagePrint, CollagePrintDrawEngine.DRAW_MODE drawMode, CollagePrintDrawEngine.DRAW_PAPER drawPaper, CollagePrintDrawEngine.DRAW_TRAY drawTray, CollagePrintDrawEngine.CANVAS_CLIP canvasClip, CollagePrintDrawEngine.COORDINATE_ORIGIN coordinateOrigin) {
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

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Pages created before setOnEventListener is called get a null listener.
        mEventListener = null;

        // When there is no document, the page list stays null, getCount returns 0, and
        // instantiateItem is never reached with a null document.
        if (mCollageDocumentData != null) {
            mPageDataList = mCollageDocumentData.getPageDataList();
        }
    }


    @Override
    public int getCount() {
        return mPageDataList != null ? mPageDataList.size() : 0 ;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated frame itself as the page key, so a view matches its
        // key only when they are the same object.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The document's current page follows the primary (visible) page; see setPrimaryItem.
        // Only called for positions below getCount, so the page list is non-null here.
        CollagePageData pageData = mPageDataList.get(position);

        // The frame is not attached at inflation; it is added to the container explicitly below.
        FrameLayout layout = (FrameLayout)mInflater.inflate(R.layout.collageprint_edit_pager_layout, container, false);

        // Setting of the layout drawing engine for the layout view
        // レイアウトビューへのレイアウト描画エンジン設定
        CollagePrintLayoutView layoutView = layout.findViewById(R.id.edit_page_layout);
        // Each page gets a new engine for its own page data, together with the document name and
        // the shared cache from EpApp.getCollageCache.
        layoutView.setLayoutDrawEngine(new CollagePrintDrawEngine(mContext,
                mDrawMode, mDrawPaper, mDrawTray, mCanvasClip, mCoordinateOrigin, pageData, mCollageDocumentData.getDocumentName(), mCollagePrint, EpApp.getCollageCache()));
        layoutView.setOnEventListener(mEventListener);

        // Specifies Edit mode and Draw only mode settings.
        // 編集モードと描画のみモードの設定指定
        ((CollagePrintLayoutView)(layout.findViewById(R.id.edit_page_layout)))
                .setEditEnable(mDrawMode.equals(CollagePrintDrawEngine.DRAW_MODE.MODE_EDIT_AND_DRAW));

        // PagerAdapter requires instantiateItem to add the page view to the container itself, or
        // the page stays blank.
        container.addView(layout);

        return layout;
    }

    /**
     * The cast assumes the adapter is attached to a ViewPager. Removing the frame undoes the
     * addView in instantiateItem.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((FrameLayout) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager may call this repeatedly with the same position, and each call sets the
        // document's current page again.
        mCollagePrint.setDocumentCurrentPageNo(position);
    }

    /**
     * Only pages created after this call use the new listener. Existing pages keep the old one
     * until notifyDataSetChanged rebuilds them.
     */
    public void setOnEventListener(CollagePrintLayoutView.OnEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public int getItemPosition(Object object) {
        // Lets pagerAdapter.notifyDataSetChanged() refresh all pages of the ViewPager.
        // viewPagerAdapter.notifyDataSetChanged(); を呼び出すことでViewPagerの一括更新をおこなう
        return POSITION_NONE;
    }


}

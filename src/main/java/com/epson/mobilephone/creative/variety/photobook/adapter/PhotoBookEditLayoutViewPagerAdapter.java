/*
 * Supplies the photo book editor's ViewPager pages, one for each entry in the document's page
 * list. Each page is an inflated frame holding a layout view, drawn by a new
 * PhotoBookPrintDrawEngine built for that page's data and position. The constructor captures the
 * drawing options and the page list. instantiateItem builds a page and records a random UUID for
 * its position in pageIdMap; destroyItem removes that entry, and getCollagePrintLayoutViewId looks
 * it up. Call setOnEventListener before pages are created, because each page only receives the
 * listener held at that moment. Since getItemPosition returns POSITION_NONE, notifyDataSetChanged
 * rebuilds every live page.
 */
package com.epson.mobilephone.creative.variety.photobook.adapter;

import android.content.Context;
import android.util.Log;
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
import com.epson.mobilephone.creative.variety.photobook.draw.PhotoBookPrintDrawEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class PhotoBookEditLayoutViewPagerAdapter extends PagerAdapter {

    String LOGTAG = "PhotoBookEditLayoutViewPagerAdapter";

    private Context mContext;
    private CollagePrint mCollagePrint;
    private LayoutInflater mInflater;

    // 表示モード(編集モードか表示モードか)
    private CollagePrintDrawEngine.DRAW_MODE mDrawMode;
    // 用紙サイズ
    private CollagePrintDrawEngine.DRAW_PAPER mDrawPaper;
    // とり可能エリア表示
    private CollagePrintDrawEngine.DRAW_TRAY mDrawTray;
    // Canvasの領域クリッピング
    private CollagePrintDrawEngine.CANVAS_CLIP mCanvasClip;
    // Canvasの座標系
    private CollagePrintDrawEngine.COORDINATE_ORIGIN mCoordinateOrigin;

    private CollagePrintParamsData mCollagePrintParamsData = null;
    private CollageDocumentData mCollageDocumentData = null;
    /**
     * Stays null when the document data is null; getCount then returns 0, so the pager never asks
     * for a page.
     */
    private ArrayList<CollagePageData> mPageDataList;
    private CollagePrintLayoutView.OnEventListener mEventListener;
    /**
     * Maps a pager position to the UUID stored as the tag of that page's frame, while the page is
     * live.
     */
    private HashMap<Integer, UUID> pageIdMap;

    public PhotoBookEditLayoutViewPagerAdapter(Context context, CollagePrint collagePrint, CollagePrintDrawEngine.DRAW_MODE drawMode, CollagePrintDrawEngine.DRAW_PAPER drawPaper, CollagePrintDrawEngine.DRAW_TRAY drawTray, CollagePrintDrawEngine.CANVAS_CLIP canvasClip, CollagePrintDrawEngine.COORDINATE_ORIGIN coordinateOrigin) {
        mContext = context;
        mCollagePrint = collagePrint;

        // 表示モード(編集モードか表示モードか)を保持
        mDrawMode = drawMode;
        // 用紙サイズを保持
        mDrawPaper = drawPaper;
        // とり可能エリア表示を保持
        mDrawTray = drawTray;
        // Canvasの領域クリッピングを保持
        mCanvasClip = canvasClip;
        // Canvasの座標系を保持
        mCoordinateOrigin = coordinateOrigin;

        mCollagePrintParamsData = mCollagePrint.getCollagePrintParamsData();
        mCollageDocumentData = mCollagePrint.getDocumentData();

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // イベントリスナーをNULLで初期化しておく
        mEventListener = null;

        if (mCollageDocumentData != null) {
            mPageDataList = mCollageDocumentData.getPageDataList();
        }

        // ページ位置とViewのIDの対応表
        pageIdMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        if(mPageDataList != null) {
            return mPageDataList.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the frame view itself, so a page matches
        // only its own frame.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The position ranges from 0 to getCount() - 1, so mPageDataList is non-null here.
        CollagePageData currentPageData = mPageDataList.get(position);
        Log.d(LOGTAG, "instantiateItem() called. position == " + position);

        FrameLayout layout;
        // attachToRoot is false, so the frame itself is returned rather than the container; the
        // explicit addView further down attaches it.
        layout = (FrameLayout) mInflater.inflate(R.layout.collageprint_edit_pager_layout, container, false);

        // CollagePrintLayoutViewを取得
        CollagePrintLayoutView cpview = layout.findViewById(R.id.edit_page_layout);

        String currentFileName = mCollageDocumentData.getDocumentName();

        // DrawengineをPhotoBook用に変更
        PhotoBookPrintDrawEngine photoBookPrintDrawEngine = new PhotoBookPrintDrawEngine(
                mContext,
                mDrawMode,
                mDrawPaper,
                mDrawTray,
                mCanvasClip,
                mCoordinateOrigin,
                currentPageData,
                currentFileName,
                mCollagePrint,
                EpApp.getCollageCache(),
                position,
                true);

        // Each page gets its own engine instance, built with this page's data and position and the
        // shared collage cache.
        cpview.setLayoutDrawEngine(photoBookPrintDrawEngine);
        // The listener held at this moment is used, so pages created before setOnEventListener
        // keep the earlier value, which may be null.
        cpview.setOnEventListener(mEventListener);

        CollagePrintLayoutView editCpview = layout.findViewById(R.id.edit_page_layout);
        // Editing is enabled only in MODE_EDIT_AND_DRAW; any other draw mode gives a page that can
        // only be viewed.
        editCpview.setEditEnable(mDrawMode.equals(CollagePrintDrawEngine.DRAW_MODE.MODE_EDIT_AND_DRAW));

        // A fresh UUID is made on every instantiation, even when the same position is rebuilt
        // after notifyDataSetChanged.
        UUID id = UUID.randomUUID();
        layout.setTag(id);

        // 新規情報だったら追加
        if (!pageIdMap.containsKey(position)) {
            pageIdMap.put(position, id);
            Log.d(LOGTAG, "instantiateItem() Map put ID == " + id + ", position == " + position);
        }

        container.addView(layout);

        // This frame is the key object the pager later passes to isViewFromObject and destroyItem.
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FrameLayout layout = (FrameLayout) object;
        UUID id = (UUID) layout.getTag();

        // Mapからもid削除
        pageIdMap.remove(Integer.valueOf(position));

        Log.d(LOGTAG, "destroyItem() called. position == " + position + ", id == " + id);

        // The cast assumes the adapter is attached to a ViewPager; any other container type throws
        // ClassCastException.
        ViewPager vp = (ViewPager) container;

        vp.removeView(layout);
    }

    public void setOnEventListener(CollagePrintLayoutView.OnEventListener listener) {
        mEventListener = listener;
    }

    /**
     * Returns null when no page is currently instantiated at the position.
     */
    public UUID getCollagePrintLayoutViewId(int position) {
        if (!pageIdMap.containsKey(position)) {
            return null;
        }
        return pageIdMap.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // タブにタイトルを表示する際に、getPageTitle()にてテキストをreturnする。

        if ( position == 0 )
        {
            // Position 0 gets the first slot string, and every other position gets the second.
            return EpApp.getAppContext().getString(R.string.str_slot1);
        }
        else
        {
            return EpApp.getAppContext().getString(R.string.str_slot2);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // ページを再描画させるための処理
        return POSITION_NONE;
    }

}

/*
 * Lets the user pick a frame for a photo book page from a three-column grid of thumbnails and
 * returns its grid position to the caller. onCreate loads the frame thumbnails for paper 48
 * through CBDataManager into mThumbnails, which the grid adapter and onDestroy both use. A tap
 * goes to selectFrame. Ordinary frames finish at once, while the calendar frame first opens the
 * month dialog and finishes only after a month is picked. onDestroy recycles the bitmaps, so
 * nothing may draw them after the activity is gone.
 */
package com.epson.mobilephone.creative.variety.photobook.frame;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.variety.photobook.data.CBContentManager;
import com.epson.mobilephone.creative.variety.photobook.data.CBDataManager;
import com.epson.mobilephone.creative.variety.photobook.data.CBPageFrameInfo;
import com.epson.mobilephone.creative.variety.photobook.print.ActivityViewImageSelect;
import com.epson.sd.common.util.EpLog;

import java.util.ArrayList;

/**
 * Frame choice for a new photo book page. Shows the frames of the photo book paper and returns
 * the chosen position as "SelectFrameNo"; the calendar frame (21) first asks for the month with
 * DateSelectDialog, which is kept in "PreferenceCalendar".
 */
public class ActivitySelectFrame extends ActivityIACommon implements CommonDefine {

    /** Result extra: position of the chosen frame. */
    public static final String EXTRA_SELECT_FRAME_NO = "SelectFrameNo";
    /** Position of the calendar frame in the frame list. */
    public static final int FRAME_NO_CALENDAR = 21;

    /**
     * Paper size code passed both to CBDataManager and to CBContentManager.getFrameData, so the
     * thumbnails and the calendar frame info are read for the same paper.
     */
    private static final int PHOTOBOOK_PAPER_SIZE = 48;

    private CBDataManager mDataManager = null;
    /**
     * Starts as an empty list so the adapter and onDestroy still work when no thumbnails could be
     * loaded.
     */
    private ArrayList<Bitmap> mThumbnails = new ArrayList<>();
    private GridView mGridView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photobook_select_frame);
        setActionBar(R.string.str_photobook_select_frame_title, true);

        mDataManager = new CBDataManager(this, PHOTOBOOK_PAPER_SIZE);
        ArrayList<Bitmap> thumbnails = mDataManager.GetFrameThumbnailAll();
        // A null result keeps the empty list, which gives an empty grid instead of a
        // NullPointerException in getCount.
        if (thumbnails != null) {
            mThumbnails = thumbnails;
        }
        EpLog.d("ActivitySelectFrame", "frames: " + mThumbnails.size());

        mGridView = (GridView) findViewById(R.id.photobook_frame_grid_view);
        // Three square cells across the screen width less 30dp; for example a 1080 px screen at 3x
        // density gives (1080 - 90) / 3 = 330 px per cell.
        final int cellSize = (getResources().getDisplayMetrics().widthPixels - EPCommonUtil.dp2px(getResources(), 30)) / 3;
        mGridView.setColumnWidth(cellSize);
        mGridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mThumbnails.size();
            }

            @Override
            public Object getItem(int position) {
                return mThumbnails.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the view the grid hands back when scrolling, so a new ImageView is made
                // only when there is none to reuse.
                ImageView imageView = (convertView instanceof ImageView) ? (ImageView) convertView : new ImageView(ActivitySelectFrame.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageBitmap(mThumbnails.get(position));
                return imageView;
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectFrame(position);
            }
        });
    }

    private void selectFrame(final int frameNo) {
        // The grid position is what is compared and returned, so the thumbnail order has to match
        // the frame numbering the caller uses.
        if (frameNo != FRAME_NO_CALENDAR) {
            finishWithFrame(frameNo);
            return;
        }
        CBPageFrameInfo frameInfo = null;
        // The frame info only tells the dialog which paper folder holds the calendar sheets. If
        // the list is missing or shorter than the position, null is passed and the dialog uses the
        // first paper folder that has sheets.
        ActivityViewImageSelect.CBFrameInfoList frames = CBContentManager.getFrameData(getResources(), PHOTOBOOK_PAPER_SIZE);
        if (frames != null && frameNo < frames.mFrameInfoList.size()) {
            frameInfo = frames.mFrameInfoList.get(frameNo);
        }
        DateSelectDialog.getInstance().createDateSelectDialog(this, getResources(), frameInfo,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen list position is stored before finishing so that
                        // DateSelectDialog.getFrameName can map it back to a sheet name later;
                        // commit writes synchronously, so the value is saved before the result
                        // goes out.
                        SharedPreferences prefs = getSharedPreferences(DateSelectDialog.PREFS_CALENDAR, MODE_PRIVATE);
                        prefs.edit().putInt(DateSelectDialog.KEY_CALENDAR_ITEM_NO, which).commit();
                        dialog.dismiss();
                        finishWithFrame(frameNo);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Back to the frame list.
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Finishing without this path, for example with back, leaves the default RESULT_CANCELED and
     * no frame extra.
     */
    private void finishWithFrame(int frameNo) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SELECT_FRAME_NO, frameNo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Null entries are skipped before recycling, and the list is then cleared so the adapter
        // cannot hand out a recycled bitmap.
        for (Bitmap bitmap : mThumbnails) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        mThumbnails.clear();
        super.onDestroy();
    }
}

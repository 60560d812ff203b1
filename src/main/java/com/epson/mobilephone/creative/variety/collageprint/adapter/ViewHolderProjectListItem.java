/*
 * Caches the child views of one project-grid cell and provides setters that change their content
 * and visibility; the grid adapter calls them on each bind. The progress bar shows from creation
 * until a bitmap is set. Either the title text or the date and paper-size texts are visible,
 * depending on whether setTitle or setDateTimeSize ran last. A click on the menu button reports
 * the index from setIndex to the callback given at construction.
 */
package com.epson.mobilephone.creative.variety.collageprint.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;

class ViewHolderProjectListItem {
    private TextView mInfomationTxtView;
    private FrameLayout mMenuFrame;
    private ImageView mMenuButton;
    private ImageView mImageView;
    private ImageView mPaperMismatch;
    private TextView mTxtView;
    private TextView mDateTimeTxtView;
    private TextView mPaperSizeTxtView;
    private ProgressBar mProgressBar;
    /**
     * The index reported on a menu tap. It is only as current as the last setIndex call.
     */
    private int mIndex;

    public interface ViewHolderProjectListItemCallback {
        void notifyMenuButton(int index);
    }
    private ViewHolderProjectListItemCallback mViewHolderProjectListItemCallback;

    ViewHolderProjectListItem(View itemView, final ViewHolderProjectListItemCallback projectListItemCallback) {
        mInfomationTxtView = (TextView)itemView.findViewById(R.id.grid_infomation_textView);
        mMenuFrame = (FrameLayout) itemView.findViewById(R.id.grid_frame_menu);
        mMenuButton = (ImageView) itemView.findViewById(R.id.grid_item_menu);
        // The listener reads the callback and index fields at click time, so assigning them after
        // this line still works.
        mMenuButton.setOnClickListener(getClickListener());
        mImageView = (ImageView)itemView.findViewById(R.id.grid_item_thumbnailView);
        mPaperMismatch = (ImageView)itemView.findViewById(R.id.grid_item_paper_mismatch);
        mTxtView = (TextView)itemView.findViewById(R.id.grid_item_textView);
        mDateTimeTxtView = (TextView)itemView.findViewById(R.id.grid_datetime_textView);
        mPaperSizeTxtView = (TextView)itemView.findViewById(R.id.grid_papsesize_textView);
        // visible at first time
        mProgressBar = (ProgressBar)itemView.findViewById(R.id.grid_item_progress);
        mProgressBar.setVisibility(View.VISIBLE);
        mViewHolderProjectListItemCallback = projectListItemCallback;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setInfomation(boolean isAutoSave) {
        mInfomationTxtView.setVisibility(isAutoSave? View.VISIBLE : View.INVISIBLE);
    }

    void setDeleteIcon(boolean isShow) {
        // INVISIBLE keeps the frame's space in the layout.
        mMenuFrame.setVisibility(isShow?View.VISIBLE:View.INVISIBLE);        
    }
    
    void setPaperMismatch(boolean isShow) {
        mPaperMismatch.setVisibility(isShow?View.VISIBLE:View.INVISIBLE);
    }

    public void setBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
        // The bar is hidden even for a null bitmap, so a failed load shows an empty image rather
        // than the progress bar.
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows only the title text and hides the date and size texts, the reverse of setDateTimeSize.
     */
    public void setTitle() {
        mTxtView.setVisibility(View.VISIBLE);
        mDateTimeTxtView.setVisibility(View.INVISIBLE);
        mPaperSizeTxtView.setVisibility(View.INVISIBLE);
    }

    void setDateTimeSize(String dateTime, String paperSize) {
        mDateTimeTxtView.setText(dateTime);
        mPaperSizeTxtView.setText(paperSize);
        mTxtView.setVisibility(View.INVISIBLE);
        mDateTimeTxtView.setVisibility(View.VISIBLE);
        mPaperSizeTxtView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the title text without changing visibility; setTitle is what shows it.
     */
    public void setText(String title) {
        mTxtView.setText(title);
    }

    private View.OnClickListener getClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback, the tap does nothing.
                if(mViewHolderProjectListItemCallback != null) {
                    mViewHolderProjectListItemCallback.notifyMenuButton(mIndex);
                }
            }
        };
    }
}

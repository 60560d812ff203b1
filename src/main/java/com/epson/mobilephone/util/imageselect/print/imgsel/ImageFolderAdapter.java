/*
 * Backs the folder list. Each row pairs an ImageFolderInfo with an optional thumbnail and shows
 * the folder's last path segment, its image count and the thumbnail. Rows are appended through
 * addItem and are all dropped by releaseResource. releaseResource also recycles the bitmaps, so no
 * row may be drawn from those bitmaps afterwards.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.epson.mobilephone.util.imageselect.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Folder list adapter
 */
public class ImageFolderAdapter extends BaseAdapter {


    /**
     * One row of the list: a folder together with its thumbnail, which may be null.
     */
    public static class FolderInfoAndThumbnail {
        public ImageFolderInfo mImageFolderInfo;
        public Bitmap mBitmap;
        public FolderInfoAndThumbnail(ImageFolderInfo imageFolderInfo, Bitmap bitmap) {
            mImageFolderInfo = imageFolderInfo;
            mBitmap = bitmap;
        }
    }

    protected LayoutInflater mLayoutInflater;
    protected Resources mResources;
    protected List<FolderInfoAndThumbnail> mFolderList = new ArrayList<FolderInfoAndThumbnail>();
    /**
     * Fill color painted in place of a missing thumbnail.
     */
    protected int mBackgroundColor;

    public ImageFolderAdapter(Context context) {
        super();
        mLayoutInflater = LayoutInflater.from(context);
        mResources = context.getResources();
        mBackgroundColor = ContextCompat.getColor(context, R.color.all_white);
    }

    @Override
    public int getCount() {
        return mFolderList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFolderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // A new row is inflated only when no recycled row is offered; otherwise the recycled
            // row's views are overwritten below.
            convertView = mLayoutInflater.inflate(R.layout.listitem_image_folder, parent, false);
        }
        TextView folderNameTextView = convertView.findViewById(R.id.imgsel_folderNameText);

        FolderInfoAndThumbnail folderInfoAndThumbnail = mFolderList.get(position);
        if (folderInfoAndThumbnail == null) {
            return convertView;
        }
        String canonicalName = folderInfoAndThumbnail.mImageFolderInfo.mCanonicalName;
        File dir = new File(canonicalName);
        // Only the last path segment is shown: for /sdcard/DCIM/Camera the row reads Camera.
        String folderName = dir.getName();
        folderNameTextView.setText(folderName);

        // 画像枚数を表示
        int imageVolume = folderInfoAndThumbnail.mImageFolderInfo.getImageCount();
        TextView imageVolumeTextView = convertView.findViewById(R.id.imgsel_imageVolumeText);
        if (imageVolume > 0) {
            imageVolumeTextView.setVisibility(View.VISIBLE);
            imageVolumeTextView.setText(mResources.getString(R.string.memcard_file_num_format, imageVolume));
        } else {
            // INVISIBLE rather than GONE keeps the row layout the same whether or not a count is
            // shown.
            imageVolumeTextView.setVisibility(View.INVISIBLE);
        }

        ImageView thumbnailImageView = convertView.findViewById(R.id.imgsel_imageView);
        if (folderInfoAndThumbnail.mBitmap != null) {
            thumbnailImageView.setImageBitmap(folderInfoAndThumbnail.mBitmap);
        } else {
            // The image is cleared explicitly because a recycled row may still hold another
            // folder's thumbnail.
            thumbnailImageView.setImageBitmap(null);
            thumbnailImageView.setBackgroundColor(mBackgroundColor);
        }


        return convertView;
    }

    public void addItem(ImageFolderInfo imageFolderInfo, Bitmap bitmap) {
        FolderInfoAndThumbnail folderInfoAndThumbnail = new FolderInfoAndThumbnail(imageFolderInfo, bitmap);
        mFolderList.add(folderInfoAndThumbnail);
        // Notifies at once, so each folder appears as soon as FolderFindTask publishes it.
        notifyDataSetChanged();
    }

    public ImageFolderInfo getFolderInfo(int position) {
        if (mFolderList != null) {
            // Positions at or past the end give null, which folderSelected treats as no selection.
            if (position < mFolderList.size()) {
                FolderInfoAndThumbnail folderInfoAndThumbnail = mFolderList.get(position);
                return folderInfoAndThumbnail.mImageFolderInfo;
            }
        }
        return null;
    }

    public void releaseResource() {
        for(FolderInfoAndThumbnail folderInfoAndThumbnail:mFolderList) {
            if (folderInfoAndThumbnail.mBitmap != null) {
                // A recycled bitmap can no longer be drawn, so the list is cleared right after;
                // callers must notify the view themselves, as reload does.
                folderInfoAndThumbnail.mBitmap.recycle();
                folderInfoAndThumbnail.mBitmap = null;
            }
        }
        mFolderList.clear();
    }
}

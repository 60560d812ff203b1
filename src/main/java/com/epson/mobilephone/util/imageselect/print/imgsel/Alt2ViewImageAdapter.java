/*
 * Grid adapter that shows ImageItem thumbnails and puts a check mark on selected items. Items are
 * appended with add and read back by position. getView reuses recycled cells and draws the item's
 * bitmap, or a light-gray placeholder when it has none. For a missing bitmap it also asks the
 * owning ImageGridFragment to move that item up in thumbnail loading. The fragment is held only
 * weakly, so once it is gone that request is skipped. getFileList and getUriList copy paths or
 * Uris in display order.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.print.CommonDefine;
import com.epson.mobilephone.util.imageselect.print.ImageItem;
import com.epson.mobilephone.util.imageselect.print.Util.EpLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Alt2ViewImageAdapter extends BaseAdapter implements CommonDefine {
    private final static String TAG = "ViewImageAdapter";
    private LayoutInflater mLayoutInflater;
    private final Context mContext;
    private AbsListView.LayoutParams mLayoutParams;
    private List<ImageItem> mImageItemList = new ArrayList<>();
    Bitmap mSelectPictureBitmap = null;
    /**
     * Weak so the adapter does not keep the fragment alive; get() may return null, and callers
     * must check it.
     */
    WeakReference<ImageGridFragment> mFragmentReference;
    /**
     * Picks the check drawable: 1 selects the blue variant, and any other value selects the
     * default one.
     */
    private int mBaseColor;

    public Alt2ViewImageAdapter(ImageGridFragment fragment) {
        mFragmentReference = new WeakReference<>(fragment);

        // The context is the fragment's activity at construction, so the fragment must be attached
        // when the adapter is created.
        mContext = fragment.getActivity();
        mLayoutInflater = LayoutInflater.from(mContext);
        mLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

        // inScaled=false decodes the drawable at its stored pixel size without density scaling. An
        // OutOfMemoryError is logged and leaves mSelectPictureBitmap null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        try {
            mSelectPictureBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.select_picture, options);
        } catch (OutOfMemoryError e) {
            EpLog.e(TAG,"BitmapFactory.decodeResource Error "  + e.getMessage());
        }
    }

    /**
     * Only cells inflated after this call get the new height, because layout params are applied
     * only when a new view is inflated.
     */
    public void setHeight(int itemHeight) {
        mLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
    }

    @Override
    public int getCount() {
        return mImageItemList.size();
    }

    public int getPosition(ImageItem item) {
        return mImageItemList.indexOf(item);
    }

    @Override
    public Object getItem(int position) {
        return mImageItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids follow list order and are not tied to a particular
        // item across clear and re-add.
        return position;
    }

    //Viewを値設定 , 表示状態を指定 , 背景の指定を同時に行う。
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View viewItem;
        ImageView item;
        ImageView checkIcon;

        // A recycled cell keeps its earlier layout params and contents; only newly inflated cells
        // receive mLayoutParams.
        if(convertView == null) {
            viewItem = mLayoutInflater.inflate(R.layout.grid_item_imgsel, parent, false);
            viewItem.setLayoutParams(mLayoutParams);

        } else{
            viewItem = convertView;
        }

        item =  viewItem.findViewById(R.id.imgsel_imageThumbnail);

        ImageItem select = null;

        // A position at or past the end leaves select null. The cell is then returned unchanged
        // and, if recycled, still shows whatever it last held.
        if(mImageItemList.size() >= 0){
            if(mImageItemList.size() > position) {
                try {
                    select = mImageItemList.get(position);
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                    return viewItem;
                }
            }
        }
        if(select==null){
            return viewItem;
        }

        try {
            if (select.getBitmap() != null) {
                item.setImageBitmap(select.getBitmap());
            } else {
                // Clearing the image first stops a recycled cell from showing another item's
                // thumbnail while this item's bitmap is loading.
                item.setImageBitmap(null);
                item.setBackgroundColor(Color.LTGRAY);
                EpLog.v("null", "bitmap is null");
                ImageGridFragment thumbnailOpeners = mFragmentReference.get();
                if (thumbnailOpeners != null) {
                    thumbnailOpeners.changeThumnailPriority(select);
                }
            }


        } catch ( NullPointerException ne ) {
            EpLog.v("null pointer Exception", "line 61 <> View Image Adapter");
            ne.printStackTrace();
        }

        checkIcon = viewItem.findViewById(R.id.imgsel_checkIcon);

        // Any non-zero selection value counts as selected. INVISIBLE rather than GONE hides the
        // icon but keeps its space in the layout.
        if(select.getSelected() != 0){
            int resSelected = R.drawable.check_selected;
            if(mBaseColor == 1) {
                resSelected = R.drawable.check_selected_blue;
            }
            checkIcon.setImageResource(resSelected);
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.INVISIBLE);
        }

        return viewItem;
    }

    public ImageItem getImageItem(int position) {
        return this.mImageItemList.get(position);
    }

    public void add(ImageItem item) {
        this.mImageItemList.add(item);
    }

    public void clearImageItem() {
        mImageItemList.clear();
    }

    /**
     * Releases each item before emptying the list, whereas clearImageItem only empties it.
     */
    public void recycleBitmap() {
        for (ImageItem item : mImageItemList) {
            item.release();
        }
        mImageItemList.clear();
    }

    /**
     * Builds a new list in display order, so later changes to the adapter do not alter the
     * returned copy.
     */
    public ArrayList<String> getFileList() {
        ArrayList<String> fileList = new ArrayList<>();

        for (ImageItem item : mImageItemList) {
            fileList.add(item.getPath());
        }
        return fileList;
    }
    public ArrayList<Uri> getUriList() {
        ArrayList<Uri> fileList = new ArrayList<>();

        for (ImageItem item : mImageItemList) {
            fileList.add(item.getUri());
        }
        return fileList;
    }

    public void setBaseColor(int color) {
        this.mBaseColor = color;

    }

}

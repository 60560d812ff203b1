package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.mobilephone.util.imageselect.common.JavaConcurrent;
import com.epson.mobilephone.util.imageselect.print.ImageItem;
import com.epson.mobilephone.util.imageselect.print.Util.EpLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * サムネイル作成タスク
 * Makes the grid's thumbnails one by one from a queue that the grid fills while the image search
 * runs. It keeps waiting for more items until the grid calls setFinish(true) and the queue is empty.
 */
public class ImageThumbnailTask extends JavaConcurrent<Void, ImageItem, Void> {

    protected WeakReference<ImageGridFragment> mFragmentReference;
    protected Context mApplicationContext;
    /**
     * Shared by the grid's thread and the background loop; every access goes through the
     * synchronized methods.
     */
    private final LinkedList<ImageItem> mItemQueue = new LinkedList<>();

    /** The grid has no more items to add. */
    protected volatile boolean finish = false;
    /** Paused while the grid is not in the foreground. */
    protected volatile boolean suspend = false;

    public ImageThumbnailTask(ImageGridFragment fragment) {
        mFragmentReference = new WeakReference<>(fragment);
        // The fragment must be attached here; only the application context is kept, and the
        // fragment only through a weak reference.
        mApplicationContext = fragment.getActivity().getApplicationContext();
    }

    /**
     * 末尾に追加
     */
    public synchronized void addLast(ImageItem item) {
        mItemQueue.addLast(item);
    }

    /**
     * 表示中のアイテムを先に作成する
     */
    public synchronized void moveToFirst(ImageItem item) {
        // Only items still waiting are moved; one already taken or never added is left alone.
        if (mItemQueue.remove(item)) {
            mItemQueue.addFirst(item);
        }
    }

    /**
     * @return 先頭アイテム (キューが空なら null)
     */
    protected synchronized ImageItem getFirst() {
        // poll gives null on an empty queue instead of throwing.
        return mItemQueue.poll();
    }

    public void setSuspend(boolean suspend) {
        this.suspend = suspend;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ImageItem item;
        while (true) {
            item = getFirst();
            // Ends only when the queue is empty and finish is set, so items added before
            // setFinish(true) are still made; cancel stops at once.
            if ((item == null && finish) || isCancelled()) {
                break;
            }
            if (item == null) {
                // More items may still come from the image search.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop.
                    break;
                }
                continue;
            }

            Bitmap thumbnail = null;
            try {
                thumbnail = AltThumbnailCache.createThumbnail(mApplicationContext, item.getPath(),
                        mApplicationContext.getContentResolver(), item.getDatabaseId());
            } catch (IOException e) {
                EpLog.w("ImageThumbnailTask", "createThumbnail " + e.getMessage());
            }
            // Published even without a thumbnail; the grid then keeps the empty cell.
            publishProgress(new ImageItem(thumbnail, 0, item.getPath(), item.getDatabaseId(), item.getUri()));

            // The pause is checked after each item, once a second; cancel ends it.
            while (suspend && !isCancelled()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(ImageItem... values) {
        ImageGridFragment fragment = mFragmentReference.get();
        // The fragment may be gone; the result is then dropped.
        if (fragment == null || values == null || values.length <= 0) {
            return;
        }
        fragment.updateItem(values[0]);
    }
}

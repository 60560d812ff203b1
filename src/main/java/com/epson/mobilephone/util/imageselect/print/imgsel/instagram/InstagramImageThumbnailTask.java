/*
 * Background loop of an AsyncTask subclass that drains the queue from the inherited getFirst,
 * decodes each queued file and publishes an ImageItem carrying the bitmap, path and database id.
 * While the queue is empty it polls every 100 ms until the inherited finish flag is set or the
 * task is cancelled. After each published item, the suspend flag pauses work, rechecked every
 * second.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.epson.mobilephone.util.imageselect.print.ImageItem;
import com.epson.mobilephone.util.imageselect.print.Util.EpLog;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageGridFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageThumbnailTask;

public class InstagramImageThumbnailTask extends ImageThumbnailTask {

    public InstagramImageThumbnailTask(ImageGridFragment fragment) {
        super(fragment);
    }

    @Override
    protected Void doInBackground(Void... params) {
        EpLog.d("ImageThumbnailTask", "Enter doInBackground");

        ImageItem item;
        while (true) {
            item = getFirst();
            // Keeps going while items are queued or the producer has not set finish. Cancellation
            // stops it at once, even with items left.
            if ((item != null || !finish) && !isCancelled()) {
                if (item != null) {
                    EpLog.d("ImageThumbnailTask", "createThumbnail " + item.getPath());
                    Bitmap thumbnailBmp = null;
                    try {
                        // Decodes the whole file with no sampling. On failure the bitmap stays
                        // null, and the item is still published so the receiver learns the path.
                        thumbnailBmp = BitmapFactory.decodeFile(item.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    publishProgress(new ImageItem(thumbnailBmp, 0, item.getPath(), item.getDatabaseId()));

                    if (suspend) {
                        EpLog.d("ImageThumbnailTask", "Enter suspend");

                        while (suspend && !isCancelled()) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                // An interrupt ends only the pause, not the loop.
                                break;
                            }
                        }
                        EpLog.d("ImageThumbnailTask", "Leave suspend");
                    }
                } else {
                    EpLog.d("ImageThumbnailTask", "Wait doInBackground");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                break;
            }
        }
        EpLog.d("ImageThumbnailTask", "Leave doInBackground");
        return null;
    }
}

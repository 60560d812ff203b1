/*
 * Supplies the Instagram folder list, which holds a single "you" entry labelled from resources, or
 * with a literal when there is no context; the per-directory lookup returns null.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.content.ContentResolver;
import android.content.Context;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFileInfo;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFinder;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFolderInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InstagramImageFinder implements ImageFinder {
    @SuppressWarnings("unused")
    private static final String TAG = "InstagramImageFinder";

    private Context mContext;

    public InstagramImageFinder(Context context) {
        mContext = context;
    }

    @Override
    public Collection<ImageFolderInfo> getFolderPhotoList(Canceller canceller, ContentResolver resolver) {
        List<ImageFolderInfo> folderList = new ArrayList<ImageFolderInfo>();
        // 今は YOU のみを表示。
        if(mContext != null) {
            // The find task only recognises this resource label as the "you" folder.
            folderList.add(0, new ImageFolderInfo(mContext.getString((R.string.instagram_item_you))));
        } else {
            folderList.add(0, new ImageFolderInfo("YOU"));
        }
        return folderList;
    }


    @Override
    public List<ImageFileInfo> findImageInDirectory(String directoryPath, ContentResolver resolver, Canceller canceller) {
       // Per-directory listing is not provided here; callers receive null.
       return null;
  }
}

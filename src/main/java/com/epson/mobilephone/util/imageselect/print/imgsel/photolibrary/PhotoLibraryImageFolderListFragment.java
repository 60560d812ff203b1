package com.epson.mobilephone.util.imageselect.print.imgsel.photolibrary;

import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFolderListFragment;

/**
 * Folder list of the album tab.
 */
public class PhotoLibraryImageFolderListFragment extends ImageFolderListFragment {
    /** Whether the caller wants the photo library shown ("photolib_draw"). */
    protected boolean mPhotoLibDraw = true;

    /**
     * The flag stays true until a caller passes false.
     */
    public void setmPhotoLibDraw(boolean mPhotoLibDraw) {
        this.mPhotoLibDraw = mPhotoLibDraw;
    }
}

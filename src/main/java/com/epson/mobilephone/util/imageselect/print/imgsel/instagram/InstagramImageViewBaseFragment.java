/*
 * Pager page that shows one Instagram image. If the local file named by the inherited mFileName
 * exists it is shown directly. Otherwise the image URL from the arguments goes to the host
 * activity's downloader, which saves into the same directory and calls
 * onInstagramDownloadImageFinished, and that method loads the file through the activity's resizer.
 * onShowErrorMessage turns error codes into an alert dialog, and newInstance picks the single or
 * multi-select subclass.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.os.Bundle;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageViewBaseFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageViewPagerActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.LocalAlertDialogFragment;

import java.io.File;

public class InstagramImageViewBaseFragment extends ImageViewBaseFragment {
    protected static final String ARG_IMAGEURL = "arg_image_url";
    protected static final String ARG_DRAWFLAG = "arg_draw_flag";
    protected static final String FRAGMENT_TAG_INSTAGRAM_ERROR_DIALOG = "instagram_error_dialog";

    private String mImageUrl = null;
    private InstagramImageDownloader.InstagramPreviewImageFindTask mDownloadTask = null;

    /**
     * The index is passed on only in single mode.
     */
    public static InstagramImageViewBaseFragment newInstance(String imagePath, String imageUrl, boolean inSingleMode, int index, boolean needDraw) {
        InstagramImageViewBaseFragment fragment;
        if (inSingleMode) {
            fragment = InstagramImageViewSingleFragment.newInstance(imagePath, imageUrl, index, needDraw);
        } else {
            fragment = InstagramImageViewMultiSelectFragment.newInstance(imagePath, imageUrl, needDraw);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            mImageUrl = args.getString(ARG_IMAGEURL, null);
        }
    }

    /**
     * Loading waits until here because onPageSelected casts getActivity(). With needDraw false
     * nothing loads until a later onPageSelected call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            boolean needDraw = args.getBoolean(ARG_DRAWFLAG, false);
            if (needDraw) {
                onPageSelected();
            }
        }
    }

    public void onPageSelected() {
        File file = new File(mFileName);
        if (file.exists()) {
            onInstagramDownloadImageFinished(mFileName);
        } else {
            // Keeps the directory with its trailing slash: "/a/b/c.jpg" gives index 4 and "/a/b/".
            // A name without a slash gives an empty path.
            int startIndex = mFileName.lastIndexOf("/");
            String filePath = mFileName.substring(0, startIndex + 1);

            // The host must be an InstagramImageViewPagerActivity, or this cast throws.
            InstagramImageViewPagerActivity activity = (InstagramImageViewPagerActivity) getActivity();
            mDownloadTask = activity.getImageDownloader().load(this, filePath, mImageUrl);
        }
    }

    public void onInstagramDownloadImageFinished(String imagePath) {
        // A null path leaves mFileName unchanged and loads nothing.
        if (imagePath != null) {
            mFileName = imagePath;
            File file = new File(mFileName);
            if (file.exists()) {
                ImageViewPagerActivity activity = (ImageViewPagerActivity) getActivity();
                mLoadTask = activity.getImageResizer().load(activity, mFileName, this);
            }
        }
    }

    public void onShowErrorMessage (int errorCode) {
        String errorMessage;
        switch (errorCode) {
            case 0:
                // Network error
                errorMessage = getString(R.string.instagram_error_network_offline);
                break;
            case 2:
                // Access token expired
                errorMessage = getString(R.string.instagram_accesstoken_expired);
                break;
            default:
                errorMessage = getString(R.string.instagram_error_access_error);
                break;
        }
        // The dialog also receives the error code, so it can react differently per error.
        LocalAlertDialogFragment.newInstance(errorMessage, errorCode)
                .show(getChildFragmentManager(), FRAGMENT_TAG_INSTAGRAM_ERROR_DIALOG);
    }
}

/*
 * Shows one Instagram image in the pager for single-selection mode, with a button that picks that
 * image and reports the choice. The button stays invisible until the base fragment delivers the
 * bitmap through setBitmap. A click replaces the whole selection with this file and its file URI,
 * then calls the listener's onSingleModeItemSelected. The button colour comes from the hosting
 * InstagramImageViewPagerActivity.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelector;

import java.io.File;

public class InstagramImageViewSingleFragment extends InstagramImageViewBaseFragment implements View.OnClickListener {

    public static InstagramImageViewSingleFragment newInstance(String file_name, String imageUrl, int messageType, boolean isFirstPosition) {
        InstagramImageViewSingleFragment fragment = new InstagramImageViewSingleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("file_name", file_name);
        bundle.putString("arg_image_url", imageUrl);
        bundle.putBoolean("arg_draw_flag", isFirstPosition);
        // Message type 1 changes the button label in onCreateView. Any other value, including a
        // missing one (default 0), keeps the layout's own text.
        bundle.putInt("message_type", messageType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public InstagramImageViewSingleFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFileName = getArguments().getString("file_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_view_single, container, false);
        mImageView = view.findViewById(R.id.imgsel_imageView);
        mProgressBar = view.findViewById(R.id.imgsel_imageLoadProgressBar);
        mSelectButton = view.findViewById(R.id.imgsel_selectButton);
        mSelectButton.setVisibility(View.INVISIBLE);
        InstagramImageViewPagerActivity activity = (InstagramImageViewPagerActivity)getActivity();
        mSelectButton.setBackgroundColor(getResources().getColor(activity.getBorderColorId()));
        mSelectButton.setOnClickListener(this);
        Bundle bundle = getArguments();
        if(bundle != null) {
            int messageType = bundle.getInt("message_type", 0);
            if(messageType == 1) {
                mSelectButton.setText(R.string.imgsel_view_pager_toggle_photo_copy);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        selectImageOnSingleFileMode();
    }

    private void selectImageOnSingleFileMode() {
        ImageSelector selector = mListener.getSelector();
        // Clearing first makes single mode hold at most this one image.
        selector.clear();
        // The URI is added and the listener notified only if the selector accepts the file name;
        // otherwise nothing further happens.
        if(selector.add(mFileName)) {
            mFileUri = Uri.fromFile(new File(mFileName));
            selector.add(mFileUri);
            onSingleModeItemSelected();
        }
    }

    private void onSingleModeItemSelected() {
        if (mListener != null) {
            mListener.onSingleModeItemSelected();
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Showing the button only after the image has loaded prevents selecting a page whose image
        // is not yet displayed.
        super.setBitmap(bitmap);
        mSelectButton.setVisibility(View.VISIBLE);
    }
}

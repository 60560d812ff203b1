/*
 * Shows one Instagram image in a pager page with an on/off toggle that adds the image to, or
 * removes it from, the shared multi-image selection. When the view is built, the toggle starts
 * checked if the selector holds the file under either its grid path or its preview path. A tap
 * goes from MyToggleButton to selectImageOnMultiFileMode, which changes the selector and then
 * refreshes the activity's options menu. The toggle's background, checkbox and text colours come
 * from the hosting InstagramImageViewPagerActivity, so the fragment must be attached to that
 * activity type.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelector;
import com.epson.mobilephone.util.imageselect.print.imgsel.LocalAlertDialogFragment;

import java.io.File;

public class InstagramImageViewMultiSelectFragment extends InstagramImageViewBaseFragment {

    /**
     * Created in onCreateView, so it is null until the view exists; selectImageOnMultiFileMode
     * checks for null before reverting it.
     */
    protected MyToggleButton mMyToggleButton;

    /**
     * The arguments are stored under the same keys the single-select fragment uses, presumably so
     * the shared base fragment can read them.
     */
    public static InstagramImageViewMultiSelectFragment newInstance(String imageFile, String imageUrl, boolean isFirstPosition) {
        InstagramImageViewMultiSelectFragment fragment = new InstagramImageViewMultiSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putString("file_name", imageFile);
        bundle.putString("arg_image_url", imageUrl);
        bundle.putBoolean("arg_draw_flag", isFirstPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    public InstagramImageViewMultiSelectFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_view_multi, container, false);

        mImageView = view.findViewById(R.id.imgsel_imageView);
        mProgressBar = view.findViewById(R.id.imgsel_imageLoadProgressBar);

        ImageSelector selector = mListener.getSelector();

        // Builds the same image's name under the other folder. A name containing the grid path
        // maps to the preview path plus the base file name, and any other name maps to the grid
        // path plus the base name, so a selection made from either folder is recognised.
        String previewName;
        if (mFileName.indexOf(InstagramAccessManager.INSTAGRAM_IMAGE_GRID_MYPHOTO_PATH) >= 0) {
            previewName = InstagramAccessManager.INSTAGRAM_IMAGE_PREVIEW_MYPHOTO_PATH + new File(mFileName).getName();
        } else {
            previewName = InstagramAccessManager.INSTAGRAM_IMAGE_GRID_MYPHOTO_PATH + new File(mFileName).getName();
        }

        boolean initChecked = selector.isSelected(mFileName) || selector.isSelected(previewName);

        View myToggle = view.findViewById(R.id.imgsel_myToggle);
        mMyToggleButton = new MyToggleButton(this, myToggle, initChecked);

        InstagramImageViewPagerActivity activity = (InstagramImageViewPagerActivity)getActivity();
        ImageView toggleImage = view.findViewById(R.id.myToggleImage);

        int drawableId = R.drawable.imgsel_multi_checkbox;
        int backGroundId = R.drawable.imgsel_pager_sel_button_multi_back;
        // Base colour 1 swaps both the background and the checkbox to blue. Colours 2 and 3 change
        // only the background, and any other value keeps the default drawables.
        switch (activity.getBaseColor()) {
            case 1:
                backGroundId = R.drawable.imgsel_pager_sel_button_multi_back_blue;
                drawableId = R.drawable.imgsel_multi_checkbox_blue;
                break;
            case 2:
                backGroundId = R.drawable.imgsel_pager_sel_button_multi_back_akako;
                break;
            case 3:
                backGroundId = R.drawable.imgsel_pager_sel_button_multi_back_orange;
                break;
        }

        myToggle.setBackground(getResources().getDrawable(backGroundId));

        toggleImage.setImageDrawable(getResources().getDrawable(drawableId));
        TextView text = view.findViewById(R.id.imgsel_myToggleText);
        text.setTextColor(getResources().getColor(activity.getBorderColorId()));
        return view;
    }

    /**
     * Called only from the toggle when its state really changes, with the new checked state.
     */
    private void selectImageOnMultiFileMode(boolean isChecked) {
        ImageSelector selector = mListener.getSelector();
        if(isChecked) {
            // When the selector is full, the toggle is reverted with forceSetChecked, which does
            // not call back here, so no remove is issued. The method then returns before
            // invalidateOptionsMenu because nothing changed.
            if(selector.canAdd()) {
                selector.add(mFileName);
                // On Android 10 and later the selection is also kept by URI
                if (Build.VERSION.SDK_INT >= 29) {
                    selector.add(createUri(mFileName));
                }
            } else {
                if (mMyToggleButton != null) {
                    mMyToggleButton.forceSetChecked(false);
                }

                LocalAlertDialogFragment dialog =
                        LocalAlertDialogFragment.newInstance(getString(R.string.max_image), 2);
                // DialogFragment.show throws IllegalStateException if the fragment manager has
                // already saved its state; here the limit alert is then dropped silently.
                try {
                    dialog.show(getChildFragmentManager(), "alert dialog");
                } catch (IllegalStateException e) {
                }
                return;
            }
        } else {
            // If the file name was not in the selection, the image was probably selected under its
            // other-folder name, so that name and, on API 29+, its file URI are removed instead.
            if(!selector.remove(mFileName)) {
                String previewName;
                if (mFileName.indexOf(InstagramAccessManager.INSTAGRAM_IMAGE_GRID_MYPHOTO_PATH) >= 0) {
                    previewName = InstagramAccessManager.INSTAGRAM_IMAGE_PREVIEW_MYPHOTO_PATH + new File(mFileName).getName();
                } else {
                    previewName = InstagramAccessManager.INSTAGRAM_IMAGE_GRID_MYPHOTO_PATH + new File(mFileName).getName();
                }
                selector.remove(previewName);
                if (Build.VERSION.SDK_INT >= 29) {
                    selector.remove(createUri(previewName));
                }
            }
            // The file URI of the name itself is always removed on API 29+, matching the URI that
            // the add branch stored.
            if (Build.VERSION.SDK_INT >= 29) {
                selector.remove(createUri(mFileName));
            }
        }
        // Rebuilds the options menu so it reflects the changed selection.
        getActivity().invalidateOptionsMenu();
    }

    private Uri createUri(String fileName) {
        return Uri.fromFile(new File(fileName));
    }

    /**
     * Keeps the checked flag and shows it through the image's selected state and the on/off label.
     * Only user taps reach the fragment callback.
     */
    static class MyToggleButton {
        private InstagramImageViewMultiSelectFragment mImageViewMultiSelectFragment = null;

        private ImageView mToggleImage;
        private TextView mToggleText;
        private boolean mMyToggleChecked;

        public MyToggleButton(InstagramImageViewMultiSelectFragment fragment, View view, boolean initChecked) {
            this.mImageViewMultiSelectFragment = fragment;
            init(view, initChecked);
        }
        public void init(View myToggle, boolean initChecked) {
            // The image and label are made non-clickable so taps fall through to the container,
            // which owns the click listener.
            mToggleImage = myToggle.findViewById(R.id.myToggleImage);
            mToggleImage.setClickable(false);
            mToggleText = myToggle.findViewById(R.id.imgsel_myToggleText);
            mToggleText.setClickable(false);

            myToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                toggleCheckStatus();
                }
            });
            // Sets the initial state without running the callback, so building the view never
            // changes the selection.
            forceSetChecked(initChecked);
        }

        private void toggleCheckStatus() {
            // Reads the current state from the image's selected flag, which forceSetChecked keeps
            // equal to mMyToggleChecked.
            boolean beChecked = !(mToggleImage.isSelected());
            setMyChecked(beChecked);
        }

        /**
         * Updates the flag, the label and the image without notifying the fragment. It is used for
         * the initial state and to undo a rejected check.
         */
        public void forceSetChecked(boolean checked) {
            mMyToggleChecked = checked;
            syncTextState();
            mToggleImage.setSelected(mMyToggleChecked);
        }

        private void setMyChecked(boolean checked) {
            // Skipping an unchanged state avoids a duplicate add or remove in the selector.
            if(checked == mMyToggleChecked) {
                return;
            }
            forceSetChecked(checked);
            execCallback();

        }

        private void execCallback() {
            if (mImageViewMultiSelectFragment != null) {
                mImageViewMultiSelectFragment.selectImageOnMultiFileMode(mMyToggleChecked);
            }
        }

        private void syncTextState() {
            if(mMyToggleChecked) {
                mToggleText.setText(R.string.imgsel_view_pager_toggle_on);
            } else {
                mToggleText.setText(R.string.imgsel_view_pager_toggle_off);
            }
        }
    }
}

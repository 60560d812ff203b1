/*
 * A page is built from the Bundle that newInstance fills, read back in onCreate and onCreateView.
 * onCreateView picks the single or multi layout and asks the host activity's ImageResizer to load
 * the photo, passing this fragment as the BitmapDrawer, so the loaded picture comes back through
 * setBitmap, which swaps the progress bar for the image. Every page reads and edits the same
 * ImageSelector, which the host gives out through ImageViewListener, so a change made on one page
 * is seen by the others and by the options menu. The load task is kept so that onDestroyView can
 * cancel it.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.common.ScalableImageView;

/**
 * 画像詳細画面の1ページ
 * Shows one photo of the device, loaded through the pager's ImageResizer. In single mode a select
 * button chooses this photo and ends the pager; otherwise a toggle adds the photo to or removes it
 * from the selection, refusing to add once the limit is reached.
 */
public class ImageViewBaseFragment extends Fragment implements ImageResizer.BitmapDrawer {
    protected static final String ARG_FILE_NAME = "file_name";
    protected static final String ARG_FILE_URI = "file_uri";
    protected static final String ARG_SINGLE_MODE = "single_mode";
    protected static final String ARG_MESSAGE_TYPE = "message_type";

    protected String mFileName;
    protected Uri mFileUri;
    protected ScalableImageView mImageView;
    protected ProgressBar mProgressBar;
    protected Button mSelectButton;
    protected ImageViewListener mListener;
    protected ImageResizer.ResizeTask mLoadTask;

    private ImageView mToggleImage;
    private TextView mToggleText;

    /**
     * 画像詳細画面 (Activity) が実装する
     */
    public interface ImageViewListener {
        ImageSelector getSelector();

        void onSingleModeItemSelected();
    }

    /**
     * The values go into the arguments Bundle rather than fields, so a fragment the system
     * recreates still has its file, Uri and mode.
     */
    public static ImageViewBaseFragment newInstance(String fileName, Uri fileUri, boolean singleMode, int messageType) {
        ImageViewBaseFragment fragment = new ImageViewBaseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILE_NAME, fileName);
        args.putParcelable(ARG_FILE_URI, fileUri);
        args.putBoolean(ARG_SINGLE_MODE, singleMode);
        args.putInt(ARG_MESSAGE_TYPE, messageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the interface, mListener stays null and both select
        // handlers return without doing anything.
        if (context instanceof ImageViewListener) {
            mListener = (ImageViewListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the page no longer uses the old activity after detaching; the select handlers
        // check for null.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mFileName = args.getString(ARG_FILE_NAME);
            mFileUri = args.getParcelable(ARG_FILE_URI);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A missing Bundle means multi mode, so inside the single branch args is always non-null
        // when it is read again.
        boolean singleMode = (args != null) && args.getBoolean(ARG_SINGLE_MODE, false);
        // The cast ties this page to ImageViewPagerActivity; any other host throws
        // ClassCastException here.
        ImageViewPagerActivity activity = (ImageViewPagerActivity) getActivity();
        View view;

        if (singleMode) {
            view = inflater.inflate(R.layout.fragment_image_view_single, container, false);
            mSelectButton = view.findViewById(R.id.imgsel_selectButton);
            // Shown once the photo has loaded.
            mSelectButton.setVisibility(View.INVISIBLE);
            mSelectButton.setBackgroundColor(ContextCompat.getColor(activity, activity.getBorderColorId()));
            // Only message type 1 changes the button text; every other value keeps the text from
            // the layout.
            if (args.getInt(ARG_MESSAGE_TYPE, 0) == 1) {
                mSelectButton.setText(R.string.imgsel_view_pager_toggle_photo_copy);
            }
            mSelectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectImageOnSingleFileMode();
                }
            });
        } else {
            view = inflater.inflate(R.layout.fragment_image_view_multi, container, false);
            View toggle = view.findViewById(R.id.imgsel_myToggle);
            mToggleImage = view.findViewById(R.id.myToggleImage);
            mToggleText = view.findViewById(R.id.imgsel_myToggleText);

            int drawableId = R.drawable.imgsel_multi_checkbox;
            int backGroundId = R.drawable.imgsel_pager_sel_button_multi_back;
            // Colour 1 swaps both the background and the checkbox drawable, 2 and 3 swap only the
            // background, and 0 or any other value keeps the defaults set above.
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
            toggle.setBackgroundResource(backGroundId);
            mToggleImage.setImageResource(drawableId);
            mToggleText.setTextColor(ContextCompat.getColor(activity, activity.getBorderColorId()));

            // The toggle starts from the shared selector, so a page recreated while swiping shows
            // whether the photo is already chosen.
            setToggleChecked(mListener.getSelector().isSelected(mFileName));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wanted state is the opposite of what the checkbox shows now; the
                    // checkbox changes only after selectImageOnMultiFileMode accepts it, so a
                    // refused add leaves it off.
                    selectImageOnMultiFileMode(!mToggleImage.isSelected());
                }
            });
        }

        mImageView = view.findViewById(R.id.imgsel_imageView);
        mProgressBar = view.findViewById(R.id.imgsel_imageLoadProgressBar);

        // The returned task is kept so onDestroyView can cancel it; the finished bitmap arrives
        // through setBitmap.
        mLoadTask = activity.getImageResizer().load(activity, mFileName, mFileUri, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (mLoadTask != null) {
            // Cancelling with interrupt lets a page that scrolls out of the pager stop its load
            // instead of finishing it for a view that is gone.
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        super.onDestroyView();
    }

    /**
     * 読み込んだ画像を表示
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        if (mImageView != null) {
            mImageView.setImageBitmap(bitmap);
            mImageView.invalidate();
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        // mSelectButton is set only in single mode, so in multi mode this stays null and only the
        // image and progress bar change.
        if (mSelectButton != null) {
            mSelectButton.setVisibility(View.VISIBLE);
        }
    }

    private void selectImageOnSingleFileMode() {
        if (mListener == null) {
            return;
        }
        ImageSelector selector = mListener.getSelector();
        // Clearing first means single mode ends with at most one file; with a limit of 1 or more,
        // add then fails only when mFileName is null.
        selector.clear();
        if (selector.add(mFileName)) {
            // The Uri is added only after the file is accepted; a null Uri is refused, and the
            // result then carries the file with an empty Uri list.
            selector.add(mFileUri);
            mListener.onSingleModeItemSelected();
        }
    }

    private void selectImageOnMultiFileMode(boolean isChecked) {
        if (mListener == null) {
            return;
        }
        ImageSelector selector = mListener.getSelector();
        if (isChecked) {
            // The limit counts file paths: with a limit of 3 and 3 chosen, checking a fourth shows
            // the dialog and returns, leaving the toggle off.
            if (!selector.canAdd()) {
                LocalAlertDialogFragment dialog =
                        LocalAlertDialogFragment.newInstance(getString(R.string.max_image), ImageGridFragment.DIALOG_CODE_NOTIFY);
                try {
                    // show throws IllegalStateException once the activity state is saved; the
                    // error is dropped, so that tap only does nothing.
                    dialog.show(getChildFragmentManager(), "alert dialog");
                } catch (IllegalStateException ignored) {
                }
                return;
            }
            // Return values are ignored: a photo already in the lists is not added twice, and the
            // toggle is shown checked anyway.
            selector.add(mFileName);
            selector.add(mFileUri);
        } else {
            selector.remove(mFileName);
            selector.remove(mFileUri);
        }
        setToggleChecked(isChecked);
        // The selected count in the menu changes.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Used only in multi mode, where mToggleImage and mToggleText are set; the selected state
     * switches the checkbox drawable.
     */
    private void setToggleChecked(boolean checked) {
        mToggleImage.setSelected(checked);
        mToggleText.setText(checked ? R.string.imgsel_view_pager_toggle_on : R.string.imgsel_view_pager_toggle_off);
    }
}

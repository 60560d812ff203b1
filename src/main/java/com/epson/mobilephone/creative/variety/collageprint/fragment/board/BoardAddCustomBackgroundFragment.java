/*
 * Board for adding or editing a custom background image inside StageEditLayoutDataFragment.
 * onCreateView reads its arguments and builds a CustomImageController over the inflated view,
 * either loading a new image by path, by path and URI, or by URI, or reopening a saved one by ID.
 * Execute saves through the controller, and its callback closes the board with the saved ID; the
 * close button and the back key close it with an empty string. While open, the board registers a
 * back-press listener on the parent fragment, and every close clears that listener before
 * reporting to the parent.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.controller.CustomImageController;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;

import java.util.ArrayList;

public class BoardAddCustomBackgroundFragment extends CollageBoardFragment {
    String LOGTAG = "FMB_AddCustom";

    public CustomImageController mCustomImageController;
    private String mEditId;
    /**
     * True only when opened with an edit ID and no image lists. It is passed to the parent on
     * close, so the parent can tell a new background from an edited one.
     */
    protected boolean bEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.collageprint_fragment_board_add_image, container, false);

        ArrayList<String> pathList = null;
        ArrayList<Uri> uriList = null;
        // An empty ID means no edit when the arguments carry no EDIT_ID.
        mEditId = "";

        Bundle bundle = getArguments();
        if (bundle != null) {
            pathList = bundle.getStringArrayList("PATH_LIST");
            uriList = bundle.getParcelableArrayList("URI_LIST");
            mEditId = bundle.getString("EDIT_ID", "");
        }

        bEdit = false;
        // The path list takes precedence. When both lists are present, the first path and the
        // first URI are paired; the URI list is used alone only when no paths came in.
        if ((pathList != null) && (!pathList.isEmpty())){
            mCustomImageController = new CustomImageController(getContext(), (ViewGroup)view, LayoutImageData.IMAGE_DATA_TYPE.TYPE_CUSTOM_BACKGROUND, EpApp.getCollageCache());
            if (uriList != null) {
                mCustomImageController.setImage(pathList.get(0), uriList.get(0));
            } else {
                mCustomImageController.setImagePath(pathList.get(0));
            }
        } else if ((uriList != null) && (!uriList.isEmpty())){
            mCustomImageController = new CustomImageController(getContext(), (ViewGroup)view, LayoutImageData.IMAGE_DATA_TYPE.TYPE_CUSTOM_BACKGROUND, EpApp.getCollageCache());
            mCustomImageController.setImageUri(uriList.get(0));
        } else {
            // With no new image, a non-empty EDIT_ID loads the saved background with that ID from
            // the document data.
            if (!mEditId.isEmpty()) {
                bEdit = true;
                mCustomImageController = new CustomImageController(getContext(), (ViewGroup)view, LayoutImageData.IMAGE_DATA_TYPE.TYPE_CUSTOM_BACKGROUND, EpApp.getCollageCache());
                mCustomImageController.setCustomName(mEditId, getDocumentData());
            }
        }

        view.findViewById(R.id.execute_button).setOnClickListener(this);
        view.findViewById(R.id.close_button).setOnClickListener(this);

        disableBoardTouch(view);
        // Registers the back handler with the parent so that back closes this board.
        setOnEventBackPressed();

        return view;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.execute_button:
                // Locks editing and the buttons and hides the execute button before saving starts,
                // so the image cannot change and execute cannot be tapped again mid-save.
                mCustomImageController.setEditMode(false);
                mCustomImageController.setButtonEnable(false);
                view.setVisibility(View.INVISIBLE);
                execute();
                break;

            case R.id.close_button:
                close("");
                break;

            default:
                break;
        }
    }

    private void execute() {
        // The back handler is removed so a back press while saving cannot close the board with an
        // empty ID.
        setOnEventBackPressed(null);
        mCustomImageController.saveCustomImageData(getCustomImageControllerCallback());
    }

    protected void close(String data) {
        // After this the parent no longer routes back presses to this board.
        setOnEventBackPressed(null);
        Fragment fragment = getParentFragment();
            // Empty data means the board was cancelled; otherwise data is the ID of the saved
            // image.
            if ((fragment != null) && (fragment instanceof StageEditLayoutDataFragment)) {
                ((StageEditLayoutDataFragment) fragment).boardCustomBackgroundReturn(bEdit, data);
            }
    }

    private CustomImageController.CustomImageControllerCallback getCustomImageControllerCallback() {
        return new CustomImageController.CustomImageControllerCallback() {
            @Override
            public void notifyCustomImageControllerCallback(int requestCode, LayoutImageData data) {
                // 設定
                // 保存されたIDを戻す
                close(data.getId());
            }
        };
    }

    protected void setOnEventBackPressed() {
        setOnEventBackPressed(getNotifyBackPressedListener());
    }

    /**
     * Passing null removes the handler. Nothing happens when the parent is not a
     * StageEditLayoutDataFragment.
     */
    private void setOnEventBackPressed(StageEditLayoutDataFragment.OnNotifyBackPressedListener listener) {
        Fragment fragment = getParentFragment();
        if ((fragment != null) && (fragment instanceof StageEditLayoutDataFragment)) {
            ((StageEditLayoutDataFragment) fragment).setOnNotifyBackPressedListener(listener);
        }
    }

    private StageEditLayoutDataFragment.OnNotifyBackPressedListener getNotifyBackPressedListener() {
        return new StageEditLayoutDataFragment.OnNotifyBackPressedListener() {
            @Override
            public void OnNotifyBackPressed() {
                // Close Fragment
                close("");
            }
        };
    }

}

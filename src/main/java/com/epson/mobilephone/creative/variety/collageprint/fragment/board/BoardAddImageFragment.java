/*
 * Shows a board where the user picks one custom image, either to add a new layout image or to
 * replace the one whose id arrives as EDIT_ID, and then hands the saved result to the parent
 * stage. onCreate registers the image picker launcher. onCreateView builds a CustomImageController
 * over the inflated view and preloads the image from the arguments. A change-image tap opens the
 * picker, and its result goes through updateImageFromSelection. The execute button removes the
 * background, saves the image, and the save callback closes the board and calls addImage or
 * updateImage on the parent depending on mEditId.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.controller.CustomImageController;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class BoardAddImageFragment extends CollageBoardFragment {

    String LOGTAG = "FMB_AddImage";

    private ActivityResultLauncher<Intent> mImagePickerLauncher;

    public CustomImageController mCustomImageController;

    private String mEditId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launcher has to be registered here, during creation. androidx rejects
        // registerForActivityResult once the fragment has reached the started state, so moving
        // this into a click handler would throw.
        mImagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::handleImageSelection
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.collageprint_fragment_board_add_image, container, false);
        ArrayList<String> imageList = null;
        ArrayList<Uri> uriList = null;
        // An empty string means "add a new image" and any other value means "edit that id". The
        // save callback reads it again to choose between addImage and updateImage.
        mEditId = "";

        Bundle bundle = getArguments();
        if (bundle != null) {
            imageList = bundle.getStringArrayList("PATH_LIST");
            uriList = bundle.getParcelableArrayList("URI_LIST");
            mEditId = bundle.getString("EDIT_ID", "");
        }

        mCustomImageController = new CustomImageController(
                getContext(),
                (ViewGroup) view,
                LayoutImageData.IMAGE_DATA_TYPE.TYPE_CUSTOM_IMAGE,
                EpApp.getCollageCache()
        );

        mCustomImageController.setOnChangeImageistener((v) -> openImagePicker());

        // When editing, the layout's image list is scanned for an id equal to mEditId ignoring
        // case. If nothing matches, the bare id is passed to setCustomImage instead of a
        // LayoutImageData.
        if (!mEditId.isEmpty()) {
            CollageLayoutData layoutData = getDocumentCurrentLayoutData();
            String documentCode = layoutData.getDocumentName();
            LayoutImageData imageData = null;

            for (LayoutImageData item : layoutData.getImageDataList()) {
                if (item.getId().equalsIgnoreCase(mEditId)) {
                    imageData = item;
                    break;
                }
            }

            if (imageData != null) {
                mCustomImageController.setCustomImage(imageData, documentCode);
            } else {
                mCustomImageController.setCustomImage(mEditId, documentCode);
            }
        }

        // A URI list wins over a path list, and only the first element is used. With three URIs
        // and two paths, only uriList.get(0) is loaded.
        if (uriList != null && !uriList.isEmpty()) {
            mCustomImageController.setImageUri(uriList.get(0));
        } else if (imageList != null && !imageList.isEmpty()) {
            mCustomImageController.setImagePath(imageList.get(0));
        }

        View executeButton = view.findViewById(R.id.execute_button);
        executeButton.setOnClickListener(this);

        setCloseListener(view, R.id.close_button);

        disableBoardTouch(view);

        return view;
    }

    private void openImagePicker() {
        Intent intent = new Intent(getActivity(), ImageSelectActivity.class);

        intent.putExtra("param_select_mode", 1);
        intent.putExtra("param_scr_ori_smart", 1);

        mImagePickerLauncher.launch(intent);
    }

    private void handleImageSelection(ActivityResult result) {
        // A cancelled picker or a result without an Intent leaves the currently loaded image
        // untouched.
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }

        Intent data = result.getData();

        if (data == null) {
            return;
        }

        ArrayList<String> imageList = data.getStringArrayListExtra("imageList");

        ArrayList<Uri> uriList = data.getParcelableArrayListExtra("uriList");

        updateImageFromSelection(imageList, uriList);
    }

    /**
     * Uses the same URI-over-path precedence and first-element rule as the initial load in
     * onCreateView, but passes true as the second argument. If both lists are null or empty,
     * nothing changes.
     */
    public void updateImageFromSelection(ArrayList<String> imageList, ArrayList<Uri> uriList) {
        if (uriList != null && !uriList.isEmpty()) {
            mCustomImageController.setImageUri(uriList.get(0), true);
        } else if(imageList != null && !imageList.isEmpty()) {
            mCustomImageController.setImagePath(imageList.get(0), true);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int idx = view.getId();

        if (idx == R.id.execute_button) {
            // The button is hidden before saving starts, so it cannot be tapped a second time for
            // the same image.
            view.setVisibility(View.INVISIBLE);

            execute();
        }
    }

    /**
     * Background removal is requested before the save, so the save runs on the controller's state
     * after removal.
     */
    private void execute() {
        // 背景削除
        mCustomImageController.setToRemovedBackgroundBitmap();

        // 画像保存
        mCustomImageController.saveCustomImageData(getCustomImageControllerCallback());
    }

    /**
     * The callback ignores the result code and closes the board before notifying the parent. The
     * cast assumes the parent is a StageEditLayoutDataFragment; any other parent type throws
     * ClassCastException.
     */
    private CustomImageController.CustomImageControllerCallback getCustomImageControllerCallback() {
        return new CustomImageController.CustomImageControllerCallback() {

            @Override
            public void notifyCustomImageControllerCallback(int result, LayoutImageData data) {

                // 完了
                closeBoardFragment();

                Fragment fragment = getParentFragment();
                if (fragment != null) {

                    if (mEditId.isEmpty()) {
                        ((StageEditLayoutDataFragment) fragment).addImage(data);
                    } else {
                        ((StageEditLayoutDataFragment) fragment).updateImage(data, mEditId);
                    }
                }
            }
        };
    }
}

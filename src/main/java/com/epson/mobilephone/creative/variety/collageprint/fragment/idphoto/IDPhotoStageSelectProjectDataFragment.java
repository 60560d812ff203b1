/*
 * Lists saved ID-photo projects in a grid and, when one is tapped, checks feature support, paper
 * sizes and free storage before opening it as a document. onCreateView clears the cache, builds
 * the grid adapter with the collage-mode support flag, starts the user-file search and drops the
 * saved frame-size preferences. The click listener shares mCollageModeSupported, mPaperInfo,
 * mUserFileInfo and the grid with the helper methods. Each tap disables the grid, and in this file
 * only the not-supported dialog's OK button enables it again.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.idphoto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectProjectGridViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageUserFileInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.idphoto.IDPhotoPaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_Ok;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageSelectProjectDataFragment;

import java.io.File;
import java.util.ArrayList;

public class IDPhotoStageSelectProjectDataFragment extends StageSelectProjectDataFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        cleanupsCache();

        // Computed before the adapter is built because the adapter takes this flag; the click
        // listener reads it again on each tap.
        mCollageModeSupported = isCollageModeSupported();

        // The adapter starts with a null project list and the current collage mode of the shared
        // collage print object.
        mSelectProjectGridViewAdapter = new SelectProjectGridViewAdapter (
                getActivity(), // Context ctx,
                null, // ArrayList<CollageUserFileInfo> list,
                getCollagePrint().getCollageMode(), // int currentCollageMode,
                EpApp.getCollageCache(),
                getNotifyListener(),
                mCollageModeSupported
        );

        View v = inflater.inflate(R.layout.collageprint_fragment_stage_select_project_data, container, false);

        mProgress = (ProgressBar)v.findViewById(R.id.progress);

        mSelectProjectGridView = (GridView)v.findViewById(R.id.select_project_grid_view);
        // The column count follows the current configuration, and both spacings are 5 pixels.
        mSelectProjectGridView.setNumColumns(getGridColumn(getResources().getConfiguration()));
        mSelectProjectGridView.setOnItemClickListener(getItemClickListener());
        mSelectProjectGridView.setVerticalSpacing(5);
        mSelectProjectGridView.setHorizontalSpacing(5);

        mSelectProjectGridView.setAdapter(mSelectProjectGridViewAdapter);

        // Runs after setAdapter, so the grid already has its adapter when the user-file search
        // starts.
        findUserFiles();

        deleteFrameValuePreferences();

        return v;
    }

    @Override
    protected void findUserFiles(){
        // Passes 18 to the inherited overload.
        findUserFiles(18);
    }

    @Override
    protected AdapterView.OnItemClickListener getItemClickListener() {
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view, int position, long id) {

                // Blocks further taps while this one is checked; the early returns below leave the
                // grid disabled.
                mSelectProjectGridView.setEnabled(false);

                if (!mCollageModeSupported) {
                    new Dialog_AlertMessage_Ok(IDPhotoStageSelectProjectDataFragment.this, R.string.str_non_supported_feature);
                    return;
                }

                // Must run before the paper-size check further down, because it creates mPaperInfo
                // when it is null; an empty paper-size list stops the tap here.
                if (!isPaperSizeListSupported()) {
                    showDialogNotSupportedFunction();
                    return;
                }

                ArrayList<CollageUserFileInfo> collageUserFileInfoArrayList = mSelectProjectGridViewAdapter.getUserFileInfoList();
                // position indexes the adapter's current list, so the tapped cell maps to the
                // project at the same index.
                mUserFileInfo = collageUserFileInfoArrayList.get(position);

                String fileName = mUserFileInfo.getUserFilePath();
                File file = new File(fileName);
                // 必要な空き容量: (ファイルサイズ + 1MB) × 2 + 50MB
                long needSpace = 1024L * 1024L + file.length();
                needSpace *= 2L;
                needSpace += (50L * 1024L * 1024L); // マージンを見ておく
                long leftSpace = EPCommonUtil.getFreeSpace(fileName);
                // The project opens only when free space is strictly greater than the need, so
                // exactly equal space counts as too little.
                if ((leftSpace - needSpace) <=0L) {
                    new Dialog_AlertMessage_Ok(IDPhotoStageSelectProjectDataFragment.this, R.string.file_save_error_message);
                    return;
                }

                // Both modes are set on the shared collage print object before either open path
                // runs.
                getCollagePrint().setDocumentMode(2);
                getCollagePrint().setCreateMode(2);
                // A paper size that fails the check goes through openDocumentCheckPaperSize;
                // otherwise adapter taps are turned off and the document opens directly.
                if (!mPaperInfo.checkPaperSize(mUserFileInfo.mPaperSizeId)) {
                    openDocumentCheckPaperSize();
                } else {
                    mSelectProjectGridViewAdapter.setEnableTap(false);
                    openDocument();
                }
            }
        };

        return clickListener;
    }

    /**
     * Removes the width, height and inch-flag keys from the IDPhotoPrintSetting preferences;
     * apply() commits asynchronously.
     */
    private void deleteFrameValuePreferences() {

        SharedPreferences sp = EpApp.getAppContext().getSharedPreferences("IDPhotoPrintSetting", Context.MODE_PRIVATE);

        // 保存済みの枠サイズを削除する
        SharedPreferences.Editor editor=sp.edit();
        editor.remove("IDPhoto_Frame_Width");
        editor.remove("IDPhoto_Frame_Height");
        editor.remove("IDPhoto_Frame_Is_Inch");
        editor.apply();
    }

    /**
     * Creates mPaperInfo on first use, then reports whether its paper-size list has at least one
     * entry.
     */
    private boolean isPaperSizeListSupported() {
        if (mPaperInfo == null) {
            mPaperInfo = new IDPhotoPaperInfo();
        }
        int supportedSize = mPaperInfo.getPaperSizeList().size();
        if (0 == supportedSize) {
            return false;
        }

        return true;
    }

    private void showDialogNotSupportedFunction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.creative_main_error_not_supprted_function));
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mSelectProjectGridView.setEnabled(true);
            }
        });
        // The dialog cannot be cancelled, so the OK button is the only way this path enables the
        // grid again.
        builder.setCancelable(false);
        builder.create().show();
    }
}

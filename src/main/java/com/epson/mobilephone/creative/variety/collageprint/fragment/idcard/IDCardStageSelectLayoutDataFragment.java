/*
 * Lets the user pick an ID-card layout and starts a new document for it. Before the board of
 * layouts is shown, it checks that a paper size list exists, and if not it shows a blocking dialog
 * that backs out of the screen. When an item is picked, the layout id and a fixed paper size are
 * saved to preferences, a document with one page of that layout is built on the shared
 * CollagePrint, and the stage listener is told to change stage when the activity is on stage 1.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.idcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDocumentData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageSelectLayoutDataFragment;

public class IDCardStageSelectLayoutDataFragment extends StageSelectLayoutDataFragment {

    @Override
    protected void showBoardSelectLayout() {
        // The check runs before the board is shown, so with an empty list the dialog appears over
        // the board, and its only button leaves the screen.
        checkPaperSizeList();
        showBoardFragment(
                new CollageBaseFragment.BoardFragmentParams(
                        IDCardBoardSelectLayoutFragment.class,
                        C_DARK_MASK,
                        true,
                        null
                )
        );
    }

    @Override
    public void onItemClick(CollageItemInfo itemInfo) {
        // The same fixed size is written to the print-setting preferences and passed to document
        // creation, so the two always agree.
        int paper_size=35;
        String layoutId = itemInfo.getId();
        // The layout id is stored under the "idcard" key, separate from the layouts of other print
        // kinds.
        CollagePrintSettings.setCurrentLayoutId(getContext(),"idcard", layoutId);

        setDefaultPrintSetting(paper_size);
        CollagePrint collagePrint = getCollagePrint();
        collagePrint.createDocumentDataForPhotoBook(getContext(), layoutId, paper_size);
        CollageDocumentData collageDocumentData = collagePrint.getDocumentData();
        // addNewPage runs only after createDocumentDataForPhotoBook, so the new page is added to
        // the document just created for this layout.
        collagePrint.addNewPage(getContext(), layoutId);
        // The stage change is sent only when a document now exists and the activity reports stage
        // position 1. The cast assumes the host activity is a CollagePrintActivity.
        if ((collageDocumentData != null) && (((CollagePrintActivity) getActivity()).getCurrentStagePosition() == 1)) {
            mNotifyStageFragmentListener.onNotifyChangeStage(1, null);
        }
    }

    private void setDefaultPrintSetting(int paper_size) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("IDCardPrintSetting", Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putInt("PAPER_SIZE", paper_size);
            // commit() writes synchronously, so the paper size is stored before the document is
            // built.
            editor.commit();
        }

    }

    private void checkPaperSizeList() {
        // A fresh CollagePaperInfo is created on each call, so the list is re-read every time the
        // board is shown.
        if (new CollagePaperInfo().getPaperSizeList().isEmpty()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setMessage(getString(R.string.creative_main_error_not_supprted_function));
            dialog.setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog,int which){
                    requireActivity().onBackPressed();
                }
            });
            // With cancelling disabled, the OK button is the only way to close the dialog, and it
            // always leaves the screen.
            dialog.setCancelable(false);
            dialog.create().show();
        }
    }
}

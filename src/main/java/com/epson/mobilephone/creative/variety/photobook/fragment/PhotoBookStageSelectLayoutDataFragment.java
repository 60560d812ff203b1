/*
 * Runs the photo book layout selection stage, with print settings kept in the
 * "PhotobookPrintSetting" shared preferences. When the view is created it clears the per-page
 * frame photo path and Uri maps, checks that some paper size is supported, and deletes old
 * temporary photo book files. Picking a layout stores its ID and then takes one of two paths. In
 * add-page mode the layout must match the first page's orientation before a page is appended.
 * Otherwise the saved paper size is normalized and its default settings are written, then a new
 * document is created and duplex is set from the orientation. Moving to stage 1 happens only when
 * the activity is at stage position 1.
 */
package com.epson.mobilephone.creative.variety.photobook.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.AlertDialog_Fragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_Ok;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageSelectLayoutDataFragment;
import com.epson.mobilephone.creative.variety.photobook.common.PhotoBookUtils;
import com.epson.mobilephone.creative.variety.photobook.data.PhotoBookPaperInfo;

import java.util.ArrayList;

/**
 * フォトブック レイアウト選択のStage
 */
public class PhotoBookStageSelectLayoutDataFragment extends StageSelectLayoutDataFragment implements AlertDialog_Fragment.OnDialogClickListener {

    // ページ追加のモードフラグ（バンドルキー）
    public final static String BUNDLE_KEY_ADD_PAGE_MODE =
            "PhotoBookStageSelectLayoutDataFragment.BUNDLE_KEY_ADD_PAGE_MODE";

    /**
     * Stops a second orientation dialog from opening while one is showing; it is cleared when the
     * dialog reports a click.
     */
    private boolean mDialogshow = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //フォトブックの画像情報をリセット
        getCollagePrint().clearSelectedFramePhotoPathForPhotoBook();
        //フォトブックの画像Uri情報をリセット
        getCollagePrint().clearSelectedFramePhotoUriForPhotoBook();

        // 対応用紙をチェック
        checkPaperSizeList();

        // 一時フォルダの古いファイルを削除
        PhotoBookUtils.deleteOldPhotoBookFile(requireContext());
    }

    @Override
    protected void showBoardSelectLayout() {
        // フォトブックカテゴリでレイアウト選択画面を表示
        showBoardFragment(new CollageBaseFragment.BoardFragmentParams(PhotoBookBoardSelectLayoutFragment.class, C_DARK_MASK, true, null));
    }

    @Override
    public void onEventBackPressed() {
        // In add-page mode, back returns to stage 1 at the page passed in, or page 0 when none was
        // passed.
        if (getArguments() != null && getArguments().getBoolean(BUNDLE_KEY_ADD_PAGE_MODE, false)) {
            Bundle args = new Bundle();
            // ページ追加時、どのページに戻るか指定
            args.putInt("PhotoBookStageEditLayoutDataFragment.BUNDLE_KEY_LAST_SHOW_PAGE_NUM", getArguments().getInt("PhotoBookStageEditLayoutDataFragment.BUNDLE_KEY_LAST_SHOW_PAGE_NUM", 0));
            mNotifyStageFragmentListener.onNotifyChangeStage(1, args);
        } else if (getCollagePrint().getFunctionLaunchFrom() == 1) {
            // トップ画面からの起動＝ここより前の画面がない
            mNotifyStageFragmentListener.onNotifyFinish();
        } else {
            mNotifyStageFragmentListener.onNotifyChangeStage(-1, null);
        }
    }

    @Override
    public void onItemClick(CollageItemInfo itemInfo) {
        String layoutId = itemInfo.getId();
        // 選択レイアウトを保持する
        CollagePrintSettings.setCurrentLayoutId(getContext(), "collage", layoutId);

        // A missing argument bundle means normal layout selection, not page adding.
        boolean addMode =
                getArguments() != null && getArguments().getBoolean(BUNDLE_KEY_ADD_PAGE_MODE);
        if (addMode) {
            CollagePrint print = getCollagePrint();

            // 追加ページの方向チェック
            String firstPageOrient = print.getDocumentData().getPageDataList().get(0).getOrient();
            String layoutOrient = print.getLayoutOrientation(getContext(), layoutId);
            if (!firstPageOrient.equals(layoutOrient)) {
                if (!mDialogshow) {
                    mDialogshow = true;
                    //フォトブックの印刷方向を確認するダイアログを表示
                    new Dialog_AlertMessage_Ok(this, R.string.str_layout_direction_error_message);
                }
                // On an orientation mismatch no page is added, whether or not the dialog was just
                // shown.
                return;
            }
            print.addNewPage(getContext(), layoutId);

            Bundle args = new Bundle();
            // ページ編集画面でページ追加処理を行うことを指定
            args.putBoolean("PhotoBookStageEditLayoutDataFragment.BUNDLE_KEY_ADD_PAGE", true);
            // The page is added even when the activity is not at position 1; only the stage change
            // is skipped.
            if (((CollagePrintActivity) getActivity()).getCurrentStagePosition() == 1) {
                mNotifyStageFragmentListener.onNotifyChangeStage(1, args);
            }
        } else {
            SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("PhotobookPrintSetting", Context.MODE_PRIVATE);
            // An unset paper size reads as 0.
            int paperSizeType = mSharedPreferences.getInt("PAPER_SIZE", 0);
            PhotoBookPaperInfo pbPaperInfo = new PhotoBookPaperInfo();
            if (itemInfo != null) {
                // 0 = A4, 48 = A5
                if((paperSizeType == 0) && (pbPaperInfo.isOnlyA5())) {
                    setDefaultPrintSetting(48);
                } else if((paperSizeType == 48) && (pbPaperInfo.isOnlyA4())) {
                    setDefaultPrintSetting(0);
                }
                else {
                    setDefaultPrintSetting(paperSizeType);
                }
            }
            // Read again because setDefaultPrintSetting may have changed the stored size; commit
            // writes synchronously, so the new value is visible here.
            paperSizeType = mSharedPreferences.getInt("PAPER_SIZE", 0);

            CollagePrint print = getCollagePrint();
            print.createDocumentDataForPhotoBook(getContext(), layoutId, paperSizeType);
            // If no document was created, duplex is left as is and the stage does not change.
            if (print.getDocumentData() != null) {
                setDuplexSetting();
                if (((CollagePrintActivity) getActivity()).getCurrentStagePosition() == 1) {
                    mNotifyStageFragmentListener.onNotifyChangeStage(1, null);
                }
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which, String action, Bundle bundle, int from) {
        mDialogshow = false;
    }

    private void setDefaultPrintSetting(int paperSizeType) {
        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("PhotobookPrintSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        if(editor != null) {
            editor.putInt("PAPER_SIZE", paperSizeType);
            // Only sizes 0 and 48 get type, source, duplex and range values; any other size writes
            // just PAPER_SIZE and APF.
            if (paperSizeType == 0) {
                editor.putInt("PAPER_TYPE", 90);
                editor.putInt("PAPER_SOURCE", 128);
                editor.putInt("DUPLEX", 1);
                editor.putBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", true);
            } else if (paperSizeType == 48) {
                editor.putInt("PAPER_TYPE", 5);
                editor.putInt("PAPER_SOURCE", 16);
                editor.putInt("DUPLEX", 0);
                editor.putBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", false);
            }
            editor.putInt("APF", 0);
            editor.commit();
        }
    }



    private void setDuplexSetting() {
        // レイアウトの１ページ目の向きに応じて自動で片面／両面を変更する
        CollagePrint print = getCollagePrint();

        ArrayList<CollagePageData> pageDataList = print.getDocumentData().getPageDataList();
        String layoutOrient = pageDataList.get(0).getOrient();
        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("PhotobookPrintSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // PrintSettingのDuplex設定を書き換え（設定レイアウトの向きに応じて）
        if(editor != null) {
            // Non-A4 paper gets 0; on A4 a first page with orientation "P" gives 1 and any other
            // orientation gives 2.
            int duplex = 0;
            if(mSharedPreferences.getInt("PAPER_SIZE",  0) == 0) {
                duplex = layoutOrient.equals("P") ? 1 : 2;
            }
            editor.putInt("DUPLEX", duplex);
            editor.commit();
        }

    }

    private void checkPaperSizeList() {
        // 対応用紙サイズリスト
        PhotoBookPaperInfo info = new PhotoBookPaperInfo();
        // With an empty list, a dialog that cannot be cancelled is shown, and its OK button
        // triggers the activity's back handling.
        ArrayList<Integer> list = info.getPaperSizeList();
        // アプリが対応している用紙サイズがプリンタの対応用紙サイズリストに一つも含まれない場合
        if (list.size() == 0) {
            // エラーメッセージを表示して後続処理を行わない
            AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
            ad.setMessage(getString(R.string.creative_main_error_not_supprted_function));
            ad.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PhotoBookStageSelectLayoutDataFragment.this.requireActivity().onBackPressed();
                }
            });
            ad.setCancelable(false);
            ad.create().show();
        }
    }
}

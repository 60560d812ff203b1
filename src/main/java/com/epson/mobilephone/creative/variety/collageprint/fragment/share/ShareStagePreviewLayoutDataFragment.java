/*
 * Adjusts the collage preview screen for share mode. The home button is relabelled as an
 * exit-share button. Leaving asks for confirmation with a Yes/No dialog when EpApp reports unsaved
 * work. The exit path clears the current page's stamp, background and stroke history before it
 * tells the stage listener to finish.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.share;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.data.jsonfile.CollageJsonHistoryData;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageStagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_YesNo;

/****************************************************/
/****** レイアウトデータプレビューフラグメント   *****/
/****************************************************/
public class ShareStagePreviewLayoutDataFragment extends CollageStagePreviewLayoutDataFragment {


    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ ホーム メニュー
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    public void gotoHomeMenu() {

        // The confirmation dialog is shown only when EpApp.isNeedtoSave() is true; otherwise
        // gotoHomeProcess runs at once without a prompt.
        if (EpApp.isNeedtoSave()) {
            // 終了確認ダイアログ
            new Dialog_AlertMessage_YesNo(this
                    , R.string.str_confirm_exit_message_share, true);
        } else {
            gotoHomeProcess();
        }
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ 画面作成
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The parent builds the whole view, and its layout must contain select_home. Only that
        // button's label changes here; its click handling is left as it was.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // ボタン名修正
        Button button = (Button) v.findViewById(R.id.select_home);

        button.setText(R.string.str_exit_share);

        return v;
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ ダイアログのボタン処理
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    public void onClick(DialogInterface dialog, int which, String tag, Bundle bundle, int requestCode){

        // Passes every dialog button event unchanged to the parent, including those from the exit
        // confirmation.
        super.onClick(dialog, which, tag, bundle, requestCode);
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ ホーム へ移動
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    protected void gotoHomeProcess() {

        // カスタマイズ用（スタンプ）情報削除
        deleteCustomImageData();

        // スタンプデータ及び一時保管されたスタンプ・背景・ストロークを削除
        CollageJsonHistoryData collageJsonHistoryData = new CollageJsonHistoryData();
        // deleteCustomImageData and these three resets all run before onNotifyFinish, so the stage
        // is told to finish only after the current page's stamp, background and stroke data are
        // reset; a fresh CollageJsonHistoryData is built just for these calls.
        collageJsonHistoryData.resetCurrentPageStamp(getContext());
        collageJsonHistoryData.resetCurrentPageBackgroundCollage(getContext());
        collageJsonHistoryData.resetCurrentPageStrokeCollage(getContext());

        // ホーム移動 通知
        mNotifyStageFragmentListener.onNotifyFinish();
    }

}

/*
 * Shows a cancelable list dialog of project item actions for one project item, reusing
 * AlertDialog_Fragment. The chosen row's position comes back to the fragment's
 * OnDialogClickListener together with the bundle built below.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.dialog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDialogParams;

/**
 * プロジェクト項目メニュー選択ダイアログ
 */
public class Dialog_SelectProjectItemMenu extends AlertDialog_Fragment {

    // ダイアログのフラグメントTAG
    public static String TAG_SelectProjectItemMenu = "Dialog_SelectProjectItemMenu";

    /**
     * コンストラクタ
     * @param fragment
     * @param item_index
     */
    public Dialog_SelectProjectItemMenu(Fragment fragment, int item_index) {
        // リザルトに渡す引数のセット
        fragment.getResources();
        CollageDialogParams params = new CollageDialogParams();
        // Cancelable: the back key or an outside tap closes the dialog without calling the
        // listener.
        params.cancelable = true;
        params.itemsarrayid = R.array.str_collage_project_item_menu_array_title;

        // ダイアログ作成
        AlertDialog_Fragment dialog = AlertDialog_Fragment.newInstance(fragment);

        // ダイアログへ渡す引数
        Bundle arguments = new Bundle();
        arguments.putParcelable("DialogParams", params);
        // Stored next to the params because the listener receives the whole bundle, which tells it
        // which item the menu was opened for.
        arguments.putInt("ItemIndex", item_index);
        dialog.setArguments(arguments);

        // ダイアログ表示
        dialog.show(fragment.getFragmentManager(),TAG_SelectProjectItemMenu);
    }
}

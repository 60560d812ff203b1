/*
 * Builds the disc label edit menu. Three parallel arrays of icons, function ids and titles are
 * walked by index, entries that do not suit the current page are dropped, and the rest become
 * BoardMenu items. Setup also turns off the activity's back navigation button.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardEditMenuFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;

import java.util.ArrayList;

public class DiscLabelBoardEditMenuFragment extends BoardEditMenuFragment {
    String LOGTAG = "FMDB_EditMenu";

    @Override
    protected void initialSetting() {
        // ボード上に配置したイメージ群
        BOARD_MENU_ICON_LIST = new int[]{
                R.drawable.floating_photos_add,
                R.drawable.board_menu_add_text,
                R.drawable.board_menu_add_stamp,
                R.drawable.floating_addphoto_edit,
                R.drawable.floating_selectlayout_edit,
                R.drawable.floating_selectbackground_edit,
                R.drawable.floating_disclabel_setup // ディスクレーベルオプション
        };
        BOARD_MENU_ITEM_ID = new String[]{
                FUNC_SELECT_PHOTO,
                FUNC_ADD_TEXT,
                FUNC_ADD_STAMP,
                FUNC_ADD_IMAGE,
                FUNC_CHANGE_LAYOUT,
                FUNC_CHANGE_BACKGROUND,
                FUNC_DISCLABEL_OPTION
        };
        // Titles pair with icons and ids by position, so this string array needs at least seven
        // entries in the same order.
        BOARD_MENU_TITLE_LIST = getResources().getStringArray(R.array.str_disclabel_edit_menu_array_title);
        // 表示するメニューのリストを作成
        mBoardMenuList = new ArrayList<>();
        for (int i = 0; i < BOARD_MENU_ITEM_ID.length; i++) {
            boolean bar = true;

            // 枠なしの時は「枠調整メニュー」は表示しない
            if ((BOARD_MENU_ITEM_ID[i].equals(FUNC_ADJUSTMENT_VERGE)) &&
                    (! getDocumentCurrentPage().isBorder())) {
                bar = false;
            }

            // テンプレートは背景変更メニューなし
            if (BOARD_MENU_ITEM_ID[i].equals(FUNC_CHANGE_BACKGROUND)) {
                // Template pages drop the background entry, e.g. seven entries shrink to six. The
                // remaining entries keep their own title and icon because all three arrays are
                // read with the same i.
                bar = ! getDocumentCurrentPage().isTemplate();
            }

            if (bar) {
                CollageBoardFragment.BoardMenu boardMenu = new CollageBoardFragment.BoardMenu(BOARD_MENU_TITLE_LIST[i], BOARD_MENU_ICON_LIST[i], BOARD_MENU_ITEM_ID[i]);
                mBoardMenuList.add(boardMenu);
            }
        }

        // アクティビティの戻るボタンを無効にする
        setDisableNavigationBackButton(true);
    }

    /**
     * getActivity is null when the fragment is not attached, and then nothing happens. Otherwise
     * the host activity must be a CollagePrintActivity for the cast to work.
     */
    public void setDisableNavigationBackButton(boolean isDisable) {
        CollagePrintActivity activity = (CollagePrintActivity)getActivity();
        if (activity != null) {
            activity.setDisableNavigationBackButton(isDisable);
        }
    }

    @Override
    protected int [] getSeparator() {
        // A new array is created on each call.
        return new int [] {0,3,4};
    }
}

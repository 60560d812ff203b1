/*
 * Builds the photo book edit menu from three arrays of eight entries each (icons, function IDs,
 * titles), then disables the activity's back navigation. Each entry is kept or dropped depending
 * on the current page. Verge adjustment appears only for pages with a border, paper size change
 * only when two or more sizes are usable, and background change only for pages that are not
 * templates. All other entries are always shown.
 */
package com.epson.mobilephone.creative.variety.photobook.board;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardEditMenuFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;
import com.epson.mobilephone.creative.variety.photobook.data.PhotoBookPaperInfo;

import java.util.ArrayList;

public class PhotoBookBoardEditMenuFragment extends BoardEditMenuFragment {

    @Override
    protected void initialSetting() {
        // 使用するメニューのアイコン
        BOARD_MENU_ICON_LIST = new int[]{
                R.drawable.floating_photos_add,
                R.drawable.board_menu_add_text,
                R.drawable.board_menu_add_stamp,
                R.drawable.floating_addphoto_edit,
                R.drawable.floating_selectlayout_edit,
                R.drawable.floating_selectsize_edit,
                R.drawable.floating_selectbackground_edit,
                R.drawable.floating_selectborder_edit,
        };
        // 使用するメニューのID
        BOARD_MENU_ITEM_ID = new String[]{
                FUNC_SELECT_PHOTO,
                FUNC_ADD_TEXT,
                FUNC_ADD_STAMP,
                FUNC_ADD_IMAGE,
                FUNC_CHANGE_LAYOUT,
                FUNC_CHANGE_PAPER_SIZE,
                FUNC_CHANGE_BACKGROUND,
                FUNC_ADJUSTMENT_VERGE,
        };

        // 使用するメニューのタイトル
        BOARD_MENU_TITLE_LIST = getResources().getStringArray(R.array.str_collage_edit_menu_array_title);

        // 各モデルではこの中で独自に処理し、mBoardMenuListに値をつめる
        mBoardMenuList = new ArrayList<>();

        // Each ID matches at most one of the checks below, so covered stays true for all IDs
        // except the three conditional ones.
        for (int i = 0; i < BOARD_MENU_ITEM_ID.length; i++) {
            boolean covered = true;

            if (BOARD_MENU_ITEM_ID[i].equals(FUNC_ADJUSTMENT_VERGE)) {
                // 裁ち落とし調整は裁ち落し有りの時のみ表示する
                covered = getDocumentCurrentPage().isBorder();
            }
            // For example, if the page reports only one usable size ID, the size is 1 and 1 < 2,
            // so the paper size entry is left out.
            if (BOARD_MENU_ITEM_ID[i].equals(FUNC_CHANGE_PAPER_SIZE)) {
                // 「用紙サイズ変更」は選択できる用紙が2つ以上の時のみ表示する
                covered = getCurrentPagePaperSizeList(false).size() >= 2;
            }
            if (BOARD_MENU_ITEM_ID[i].equals(FUNC_CHANGE_BACKGROUND)) {
                // 「背景変更」は、現在がテンプレートの時は表示しない
                covered = !getDocumentCurrentPage().isTemplate();
            }

            if (covered) {
                mBoardMenuList.add(new CollageBoardFragment.BoardMenu(BOARD_MENU_TITLE_LIST[i], BOARD_MENU_ICON_LIST[i], BOARD_MENU_ITEM_ID[i]));
            }
        }

        // 戻るボタンを無効にする
        setDisableNavigationBackButton(true);
    }

    public void setDisableNavigationBackButton(boolean isDisable) {
        // getActivity() is null when the fragment is detached; in that case the back button state
        // is left unchanged.
        CollagePrintActivity collagePrintActivity = ((CollagePrintActivity) getActivity());
        if (collagePrintActivity != null) {
            collagePrintActivity.setDisableNavigationBackButton(isDisable);
        }
    }

    /**
     * isFromMenu is ignored; the result is the page's usable size IDs among the list from
     * PhotoBookPaperInfo(false).
     */
    @Override
    public ArrayList<Integer> getCurrentPagePaperSizeList(boolean isFromMenu) {

        // PhotoBookのページごとの用紙サイズ情報から変更可能リストを取得
        return getDocumentCurrentPage().getUsablePaperSizeId(new PhotoBookPaperInfo(false).getPaperSizeList());
    }

    @Override
    protected int[] getSeparator() {
        return new int[] {
                0,
                3,
                5
        };
    }
}

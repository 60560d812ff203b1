/*
 * Builds the collage edit menu from eight candidate entries, keeping only those that the current
 * page and collage mode permit. Each entry starts enabled and is checked by the one rule whose
 * function ID matches it. CreativePlus and shared-from-Etdx modes restrict layout, paper size and
 * the add items, and a template page blocks background changes outside those modes. getSeparator
 * supplies fixed group breaks. Back navigation is switched off on the hosting activity once the
 * menu is built.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.collage;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardEditMenuFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;

import java.util.ArrayList;

public class CollageBoardEditMenuFragment extends BoardEditMenuFragment {
    String LOGTAG = "FMCB_EditMenu";


    protected void initialSetting() {
        BOARD_MENU_ICON_LIST = new int[]{R.drawable.floating_photos_add
                , R.drawable.board_menu_add_text
                , R.drawable.board_menu_add_stamp
                , R.drawable.floating_addphoto_edit
                , R.drawable.floating_selectlayout_edit
                , R.drawable.floating_selectsize_edit
                , R.drawable.floating_selectbackground_edit
                , R.drawable.floating_selectborder_edit};

        BOARD_MENU_ITEM_ID = new String[]{FUNC_SELECT_PHOTO, FUNC_ADD_TEXT, FUNC_ADD_STAMP, FUNC_ADD_IMAGE
                , FUNC_CHANGE_LAYOUT, FUNC_CHANGE_PAPER_SIZE, FUNC_CHANGE_BACKGROUND, FUNC_ADJUSTMENT_VERGE};

        BOARD_MENU_TITLE_LIST = getResources().getStringArray(R.array.str_collage_edit_menu_array_title);
        mBoardMenuList = new ArrayList<>();
        // The loop is bounded by the ID array, so the title resource must hold at least eight
        // entries in the same order as the icon and ID arrays.
        for (int i = 0; i < BOARD_MENU_ITEM_ID.length; i++) {
            // 既定では全て許可
            boolean isEnabled = true;
            // Margin/bleed adjustment is offered only when the current page reports isBorder.
            if (BOARD_MENU_ITEM_ID[i].equals(FUNC_ADJUSTMENT_VERGE)) {
                isEnabled = getDocumentCurrentPage().isBorder();    // 余白・裁ち落しを設定できるかを取得
            }
            // Paper size stays only outside both restricted modes and when the page offers at
            // least two sizes; for example, a page with a single size hides this entry.
            if (BOARD_MENU_ITEM_ID[i].equals(FUNC_CHANGE_PAPER_SIZE)) {
                isEnabled = (!getCollagePrint().isModeCollageCreativePlus()
                        && !getCollagePrint().isModeCollageSharedFromEtdx()
                        && getCurrentPagePaperSizeList(false).size() >= 2);
            }
            // Layout changes are hidden in either restricted mode; otherwise the entry keeps its
            // default of enabled.
            if (BOARD_MENU_ITEM_ID[i].equals(FUNC_CHANGE_LAYOUT)) {
                if (getCollagePrint().isModeCollageCreativePlus() || getCollagePrint().isModeCollageSharedFromEtdx()) {      // クリエイティブの場合はレイアウトは編集しない
                    isEnabled = false;
                }
            }

            // CreativePlus時は編集に制限有り
            if (BOARD_MENU_ITEM_ID[i].equals(FUNC_ADD_IMAGE)) {
                if (getCollagePrint().isModeCollageCreativePlus() || getCollagePrint().isModeCollageSharedFromEtdx()) {
                    isEnabled = getCollagePrint().getCollageRestrictionInfo().isSupportAddPhoto();      // 写真の追加が許可されているかどうかで判断
                }
            }
            if (BOARD_MENU_ITEM_ID[i].equals(FUNC_ADD_TEXT)) {
                if (getCollagePrint().isModeCollageCreativePlus() || getCollagePrint().isModeCollageSharedFromEtdx()) {
                    isEnabled = getCollagePrint().getCollageRestrictionInfo().isSupportMessages();
                }
            }
            if (BOARD_MENU_ITEM_ID[i].equals(FUNC_ADD_STAMP)) {
                if (getCollagePrint().isModeCollageCreativePlus() || getCollagePrint().isModeCollageSharedFromEtdx()) {
                    isEnabled = getCollagePrint().getCollageRestrictionInfo().isSupportClipart();
                }
            }
            // In the restricted modes the collage's background flag decides; otherwise template
            // pages hide the entry.
            if (BOARD_MENU_ITEM_ID[i].equals(FUNC_CHANGE_BACKGROUND)) {
                if (getCollagePrint().isModeCollageCreativePlus() || getCollagePrint().isModeCollageSharedFromEtdx()) {     // CreativePlus時は背景が選択できるかどうかで操作を判断
                    isEnabled = getCollagePrint().isCreateplusBackgroundCanChanges();
                } else {
                    isEnabled = !getDocumentCurrentPage().isTemplate();                 // テンプレートの場合は背景選択を停止する
                }
            }

            // Only enabled entries are added, so the list can be shorter than eight and later
            // entries move to lower positions.
            if (isEnabled) {
                mBoardMenuList.add(new CollageBoardFragment.BoardMenu(BOARD_MENU_TITLE_LIST[i], BOARD_MENU_ICON_LIST[i], BOARD_MENU_ITEM_ID[i]));
            }
        }

        // メニューを開いている間はバックボタンを無効にする
        setDisableNavigationBackButton(true);

    }

    /**
     * Returns fixed positions 0, 3 and 5; they are not recomputed when entries are filtered out
     * above.
     */
    @Override
    protected int[] getSeparator() {
        return new int[]{0, 3, 5};
    }


    // バックボタンの有効無効を設定
    public void setDisableNavigationBackButton(boolean disabled) {
        // getActivity is null when the fragment is detached, and the call is then skipped. The
        // cast requires the host to be a CollagePrintActivity.
        CollagePrintActivity activity = (CollagePrintActivity) getActivity();
        if (activity != null) {
            activity.setDisableNavigationBackButton(disabled);
        }
    }


}

/*
 * Sets up the ID-photo board's edit menu with a single entry for adding photos, and disables the
 * activity's navigation back button while this menu is in use.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.idphoto;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardEditMenuFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;

import java.util.ArrayList;

public class IDPhotoBoardEditMenuFragment extends BoardEditMenuFragment {
    String LOGTAG = "FMCB_EditMenu";

    @Override
    protected void initialSetting() {
        BOARD_MENU_ICON_LIST = new int[]{R.drawable.floating_photos_add};
        BOARD_MENU_ITEM_ID = new String[]{FUNC_SELECT_PHOTO};
        // Titles come from the shared title array by position, so only its first entry is used.
        // The array must have at least as many entries as there are item ids.
        BOARD_MENU_TITLE_LIST = getResources().getStringArray(R.array.str_collage_edit_menu_array_title);
        mBoardMenuList = new ArrayList<CollageBoardFragment.BoardMenu>();
        // The number of menu entries follows the id array, which here holds one id.
        for (int i = 0; i < BOARD_MENU_ITEM_ID.length; i++) {
            mBoardMenuList.add(new CollageBoardFragment.BoardMenu(BOARD_MENU_TITLE_LIST[i], BOARD_MENU_ICON_LIST[i], BOARD_MENU_ITEM_ID[i]));
        }
        // The back button is disabled each time the menu is initialised.
        setDisableNavigationBackButton(true);
    }

    public void setDisableNavigationBackButton(boolean isDisable) {
        CollagePrintActivity collagePrintActivity = (CollagePrintActivity)getActivity();
        // getActivity() is null once the fragment is detached, and in that case the call is
        // skipped. The cast assumes the host is a CollagePrintActivity.
        if (collagePrintActivity != null) {
            collagePrintActivity.setDisableNavigationBackButton(isDisable);
        }
    }

    @Override
    protected int[] getSeparator() {
        return new int[]{1};
    }
}

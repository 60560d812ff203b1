/*
 * Builds the collage page-action menu of four entries (add, delete, list and save page) by pairing
 * titles from a string resource with fixed drawable icons and function IDs. The resulting
 * mBoardMenuList is left for the inherited board menu to show.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.collage;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardActionPageFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;

import java.util.ArrayList;

public class CollageBoardActionPageFragment extends BoardActionPageFragment {
    String LOGTAG = "FMCB_AdjustDiscLabel";


    protected void initialSetting() {
        BOARD_MENU_ICON_LIST = new int[]{R.drawable.board_menu_page_add
                , R.drawable.board_menu_page_del
                , R.drawable.board_menu_page_list
                , R.drawable.board_menu_page_save};

        BOARD_MENU_ITEM_ID = new String[]{FUNC_PAGE_ADD, FUNC_PAGE_DEL, FUNC_PAGE_LIST, FUNC_PAGE_SAVE};

        BOARD_MENU_TITLE_LIST = getResources().getStringArray(R.array.str_collage_page_menu_array_title);
        mBoardMenuList = new ArrayList<>();
        // The loop is bounded by the title resource, so that array may hold at most four entries;
        // the icon and ID arrays are read at the same index, so all three must stay in the same
        // order.
        for (int i = 0; i < BOARD_MENU_TITLE_LIST.length; i++) {
            mBoardMenuList.add(new CollageBoardFragment.BoardMenu(BOARD_MENU_TITLE_LIST[i], BOARD_MENU_ICON_LIST[i], BOARD_MENU_ITEM_ID[i]));
        }
    }


}

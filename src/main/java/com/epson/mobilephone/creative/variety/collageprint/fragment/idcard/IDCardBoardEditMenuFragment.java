/*
 * Builds the edit menu for the ID card board from three parallel arrays of icons, function IDs and
 * resource titles, keeping only the entries that apply here. Setup also turns off the activity's
 * navigation back button. Paper sizes come from the current page's usable IDs, and the separator
 * position is fixed at 2.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.idcard;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardEditMenuFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;

import java.util.ArrayList;

public class IDCardBoardEditMenuFragment extends BoardEditMenuFragment {

    @Override
    protected void initialSetting(){
        // The icon, ID and title arrays are read by the same index, so their order must match; the
        // title resource array needs at least eight entries.
        BOARD_MENU_ICON_LIST = new int[]{
                R.drawable.floating_photos_add
                , R.drawable.board_menu_add_text
                , R.drawable.board_menu_add_stamp
                , R.drawable.floating_addphoto_edit
                , R.drawable.floating_selectlayout_edit
                , R.drawable.floating_selectsize_edit
                , R.drawable.floating_selectbackground_edit
                , R.drawable.floating_selectborder_edit
        };

        BOARD_MENU_ITEM_ID = new String[]{
                FUNC_SELECT_PHOTO
                , FUNC_ADD_TEXT
                , FUNC_ADD_STAMP
                , FUNC_ADD_IMAGE
                , FUNC_CHANGE_LAYOUT
                , FUNC_CHANGE_PAPER_SIZE
                , FUNC_CHANGE_BACKGROUND
                , FUNC_ADJUSTMENT_VERGE
        };

        BOARD_MENU_TITLE_LIST = getResources().getStringArray(R.array.str_collage_edit_menu_array_title);

        mBoardMenuList = new ArrayList<>();
        for(int i = 0; i < BOARD_MENU_ITEM_ID.length; i++) {
            // Skips photo selection (0), layout change (4) and paper size change (5), leaving five
            // items: text, stamp, image, background and verge.
            if(i == 0 || i == 4 || i == 5) {    // 使わないものをフィルターアウト
                continue;
            }
            mBoardMenuList.add(new CollageBoardFragment.BoardMenu(BOARD_MENU_TITLE_LIST[i], BOARD_MENU_ICON_LIST[i], BOARD_MENU_ITEM_ID[i]));
        }
        setDisableNavigationBackButton(true);
    }

    public void setDisableNavigationBackButton(boolean isDisable) {
        // Before the fragment is attached, getActivity() gives null and the call does nothing.
        CollagePrintActivity activity = (CollagePrintActivity)getActivity();
        if (activity != null) {
            activity.setDisableNavigationBackButton(isDisable);
        }
    }

    @Override
    public ArrayList<Integer> getCurrentPagePaperSizeList(boolean isItemSelected) {
        CollagePaperInfo paperInfo = new CollagePaperInfo();
        // Returns the IDs from the full paper size list that the current page can use; the
        // selection flag plays no part in the result.
        ArrayList<Integer> usablePaperSizeId = getDocumentCurrentPage().getUsablePaperSizeId(paperInfo.getPaperSizeList());
        return usablePaperSizeId;
    }

    @Override
    protected int[] getSeparator() {
        // The single value 2 is an index into the five kept items.
        return new int[]{2};
    }
}

/*
 * Collage-specific editing stage that routes the board edit menu to its sub-boards and finishes a
 * paper-size change once the user answers the confirmation dialog. The menu listener maps each
 * item id to a board opener, and every opener it calls gets isChange true, so each opener calls
 * changeBoardFragment rather than showBoardFragment. Most items also lock the activity's
 * navigation back button first. The paper-size dialog acts on a layout change already registered
 * on the current page. A positive answer applies and stores it and refreshes the views; any other
 * answer unregisters it.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.collage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardEditMenuFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;

public class CollageStageEditLayoutDataFragment extends StageEditLayoutDataFragment {

    String LOGTAG = "CSFM_EditLayoutData";

    @Override
    public void onClick(DialogInterface dialog, int which, String tag, Bundle data, int message) {

        // The base handler runs first for every dialog; only the paper-size confirmation,
        // identified by its message string resource, is handled further here.
        super.onClick(dialog, which, tag, data, message);
        /*===== StageEditLayout =====*/
        if (message == R.string.str_change_paper_size_message){
            // The pending layout change is held by the current page, so both branches act on this
            // same page object.
            CollagePageData currentPage = getDocumentCurrentPage();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Runs before applyChangeLayoutData, so the draw engine feeds its contents back
                // while the page still holds the old layout.
                getCurrentPageDrawEngine().feedbackContents();
                CollageLayoutData layoutData = currentPage.applyChangeLayoutData();
                // Stores the id of the layout just applied, under the "collage" key.
                CollagePrintSettings.setCurrentLayoutId(getContext(), "collage", layoutData.getId());

                /* Update Paper Size Name View */
                updatePaperSize();
                // The paper name label is looked up in this fragment's own view and refreshed
                // after updatePaperSize.
                updatePaperSizeName((TextView)getView().findViewById(R.id.paper_info));

                // Order here is layout settings first, then the layout view, then the page
                // contents, and only then is the board hidden.
                initLayoutSetting();
                updateLayoutView(currentPage, true);
                loadContentsExecute();

                hideBoardFragment();

            } else {
                // Any button other than positive calls unRegisteChangeLayoutData, so the
                // registered change is not applied.
                currentPage.unRegisteChangeLayoutData();
            }
        }
    }

    /**
     * Shows the board edit menu.
     */
    @Override
    protected void boardEditMenu(){

        // The returned board is cast to the collage menu class so its listener can be attached;
        // the menu sits on a transparent background with animation type B.
        final CollageBoardEditMenuFragment fragment = (CollageBoardEditMenuFragment)showBoardFragment(
                new CollageBaseFragment.BoardFragmentParams(
                        CollageBoardEditMenuFragment.class, C_TRANSPARENT, false, null, ANIME_TYPE_B));

        // Dispatch is by string equality on the item's id; an id matching none of the constants
        // does nothing.
        fragment.setOnBoardEditMenuListener(new BoardEditMenuFragment.OnNotifyBoardEditMenuFragmentListener(){
            @Override
            public void onNotifyItemClick(int position, CollageBoardFragment.BoardMenu menu) {
                if (menu.mItemId.equals(FUNC_SELECT_PHOTO)){
                    // Photo selection, adding text and page actions leave the navigation back
                    // button enabled; every other branch locks it before opening its board.
                    boardSelectPhoto(true);

                } else if (menu.mItemId.equals(FUNC_ADD_TEXT)){
                    boardAddText();

                } else if (menu.mItemId.equals(FUNC_ADD_STAMP)){
                    setDisableNavigationBackButton(true);
                    boardSelectStamp(true);

                } else if (menu.mItemId.equals(FUNC_ADD_IMAGE)){
                    setDisableNavigationBackButton(true);
                    boardAddImage(true);

                } else if (menu.mItemId.equals(FUNC_CHANGE_LAYOUT)){
                    setDisableNavigationBackButton(true);
                    boardSelectLayou(true);

                } else if (menu.mItemId.equals(FUNC_CHANGE_PAPER_SIZE)){
                    setDisableNavigationBackButton(true);
                    boardSelectPaperSize(true);

                } else if (menu.mItemId.equals(FUNC_CHANGE_BACKGROUND)){
                    setDisableNavigationBackButton(true);
                    boardSelectBackground(true);

                } else if (menu.mItemId.equals(FUNC_ADJUSTMENT_VERGE)){
                    setDisableNavigationBackButton(true);
                    boardAdjustVerge(true);

                } else if (menu.mItemId.equals(FUNC_ACTION_PAGE)){
                    boardActionPage(true);

                }
            }
        });
    }

    @Override
    public void setDisableNavigationBackButton(boolean isDisable){
        // When getActivity returns null the call is skipped; the cast requires the host to be a
        // CollagePrintActivity.
        CollagePrintActivity activity = (CollagePrintActivity)getActivity();
        if (activity != null){
            activity.setDisableNavigationBackButton(isDisable);
        }
    }

    @Override
    protected void boardSelectLayou(boolean isChange){
        // Only the layout board also receives SELECT_MODE, set to layout edit, and only it uses
        // the dark mask; the other openers pass just CLOSE_BUTTON over a transparent background.
        Bundle args = new Bundle();
        args.putBoolean("CLOSE_BUTTON", true);
        args.putSerializable("SELECT_MODE", SelectItemRecyclerViewAdapter.SELECT_MODE.SELECT_MODE_LAYOUT_EDIT);
        // isChange true swaps the board in through changeBoardFragment, false opens it through
        // showBoardFragment.
        if (isChange){
            changeBoardFragment(
                    new CollageBaseFragment.BoardFragmentParams(CollageBoardSelectLayoutFragment.class, C_DARK_MASK, false, args, ANIME_TYPE_B));
        }else {
            showBoardFragment(
                    new CollageBaseFragment.BoardFragmentParams(CollageBoardSelectLayoutFragment.class, C_DARK_MASK, false, args, ANIME_TYPE_B));
        }
    }

    @Override
    protected void boardSelectBackground(boolean isChange){
        Bundle args = new Bundle();
        args.putBoolean("CLOSE_BUTTON", true);

        if (isChange){
            changeBoardFragment(
                    new CollageBaseFragment.BoardFragmentParams(CollageBoardSelectBackgroundFragment.class, C_TRANSPARENT, false, args, ANIME_TYPE_B));
        }else {
            showBoardFragment(
                    new CollageBaseFragment.BoardFragmentParams(CollageBoardSelectBackgroundFragment.class, C_TRANSPARENT, false, args, ANIME_TYPE_B));
        }
    }

    @Override
    protected void boardSelectPaperSize(boolean isChange){
        Bundle args = new Bundle();
        args.putBoolean("CLOSE_BUTTON", true);

        if (isChange){
            changeBoardFragment(
                    new CollageBaseFragment.BoardFragmentParams(CollageBoardSelectPaperSizeFragment.class, C_TRANSPARENT, false, args, ANIME_TYPE_B));
        }else {
            showBoardFragment(
                    new CollageBaseFragment.BoardFragmentParams(CollageBoardSelectPaperSizeFragment.class, C_TRANSPARENT, false, args, ANIME_TYPE_B));
        }
    }

    @Override
    protected void boardSelectStamp(boolean isChange){
        Bundle args = new Bundle();
        args.putBoolean("CLOSE_BUTTON", true);

        if (isChange){
            changeBoardFragment(
                    new CollageBaseFragment.BoardFragmentParams(CollageBoardSelectStampFragment.class, C_TRANSPARENT, false, args, ANIME_TYPE_B));
        }else {
            showBoardFragment(
                    new CollageBaseFragment.BoardFragmentParams(CollageBoardSelectStampFragment.class, C_TRANSPARENT, false, args, ANIME_TYPE_B));
        }
    }

    /**
     * return palette fragment for bg changed.
     */
    @Override
    protected Fragment getPaletteViewFragment(){
        // The background board is looked up with its class name as tag; null comes back when no
        // child fragment has that tag.
        String findTag = CollageBoardSelectBackgroundFragment.class.getName();
        Fragment fragment = getChildFragmentManager().findFragmentByTag(findTag);
        return fragment;
    }
}

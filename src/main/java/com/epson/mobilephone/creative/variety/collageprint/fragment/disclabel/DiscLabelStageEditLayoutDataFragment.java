/*
 * Routes each item of the disc label edit menu to a board panel and opens the disc label versions
 * of the layout, background and stamp panels. The layout, background and stamp openers share one
 * pattern: with isChange true they replace the open board through changeBoardFragment, and with
 * false they open it through showBoardFragment. When a layout-change dialog is confirmed, the
 * applied layout id is also written to the settings under "disclabel". getPaletteViewFragment
 * finds the background panel by its class name tag, so it returns null while that panel is not
 * attached.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.disclabel;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.CollagePrintActivity;
import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardEditMenuFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;

/**
 * Disc label edit stage: opens the disc label board panels for each edit menu item, including the
 * inner and outer diameter option.
 */
public class DiscLabelStageEditLayoutDataFragment extends StageEditLayoutDataFragment {

    String LOGTAG = "DSFM_EditLayoutData";

    @Override
    public void onClick(DialogInterface dialog, int which, String tag, Bundle data, int message) {

        // super runs first so that getCurrentLayoutId below already returns the layout the base
        // stage just applied.
        super.onClick(dialog, which, tag, data, message);
        // The base stage applies a confirmed layout change; the applied layout id is also kept
        // under "disclabel", where the disc label layout board looks for the current layout.
        if ((message == R.string.str_change_layout_message || message == R.string.str_change_layout_message_reset)
                && which == DialogInterface.BUTTON_POSITIVE) {
            CollagePrintSettings.setCurrentLayoutId(getContext(), "disclabel", getCollagePrint().getCurrentLayoutId());
        }
    }

    /**
     * Shows the board edit menu.
     */
    @Override
    protected void boardEditMenu() {

        // The cast relies on showBoardFragment returning an instance of the class passed in the
        // params. The menu is shown over a transparent background, not a dark mask.
        final DiscLabelBoardEditMenuFragment fragment = (DiscLabelBoardEditMenuFragment) showBoardFragment(
                new CollageBaseFragment.BoardFragmentParams(
                        DiscLabelBoardEditMenuFragment.class, C_TRANSPARENT, false, null, ANIME_TYPE_B));
        // showBoardFragment returns null when the menu was already open (it closes it instead).
        if (fragment == null) {
            return;
        }

        // Items are matched by equals on mItemId; an id that matches none of the constants does
        // nothing.
        fragment.setOnBoardEditMenuListener(new BoardEditMenuFragment.OnNotifyBoardEditMenuFragmentListener() {
            @Override
            public void onNotifyItemClick(int position, CollageBoardFragment.BoardMenu menu) {
                if (menu.mItemId.equals(FUNC_SELECT_PHOTO)) {
                    // Every call here passes true, so the chosen panel replaces the menu board
                    // instead of opening beside it. The photo and text items leave the back button
                    // as it is, while the other five items disable it before switching.
                    boardSelectPhoto(true);

                } else if (menu.mItemId.equals(FUNC_ADD_TEXT)) {
                    boardAddText();

                } else if (menu.mItemId.equals(FUNC_ADD_STAMP)) {
                    setDisableNavigationBackButton(true);
                    boardSelectStamp(true);

                } else if (menu.mItemId.equals(FUNC_ADD_IMAGE)) {
                    setDisableNavigationBackButton(true);
                    boardAddImage(true);

                } else if (menu.mItemId.equals(FUNC_CHANGE_LAYOUT)) {
                    setDisableNavigationBackButton(true);
                    boardSelectLayou(true);

                } else if (menu.mItemId.equals(FUNC_CHANGE_BACKGROUND)) {
                    setDisableNavigationBackButton(true);
                    boardSelectBackground(true);

                } else if (menu.mItemId.equals(FUNC_DISCLABEL_OPTION)) {
                    setDisableNavigationBackButton(true);
                    boardDiscLabelOption(true);

                }
            }
        });
    }

    @Override
    public void setDisableNavigationBackButton(boolean isDisable) {
        // getActivity returns null once the fragment is detached, and then the call does nothing.
        CollagePrintActivity activity = (CollagePrintActivity) getActivity();
        if (activity != null) {
            activity.setDisableNavigationBackButton(isDisable);
        }
    }

    @Override
    protected void boardSelectLayou(boolean isChange) {
        Bundle args = new Bundle();
        args.putBoolean("CLOSE_BUTTON", true);
        // The edit-mode flag goes only with this opener; DiscLabelStageSelectLayoutDataFragment
        // opens the same panel with no arguments.
        args.putSerializable("SELECT_MODE", SelectItemRecyclerViewAdapter.SELECT_MODE.SELECT_MODE_LAYOUT_EDIT);
        if (isChange) {
            // Example: from the edit menu isChange is true, so the menu board is swapped for the
            // layout panel over a dark mask.
            changeBoardFragment(
                    new CollageBaseFragment.BoardFragmentParams(DiscLabelBoardSelectLayoutFragment.class, C_DARK_MASK, false, args, ANIME_TYPE_B));
        } else {
            showBoardFragment(
                    new CollageBaseFragment.BoardFragmentParams(DiscLabelBoardSelectLayoutFragment.class, C_DARK_MASK, false, args, ANIME_TYPE_B));
        }
    }

    @Override
    protected void boardSelectBackground(boolean isChange) {
        Bundle args = new Bundle();
        args.putBoolean("CLOSE_BUTTON", true);

        // The background panel uses C_TRANSPARENT, unlike the layout panel's C_DARK_MASK.
        if (isChange) {
            changeBoardFragment(
                    new CollageBaseFragment.BoardFragmentParams(DiscLabelBoardSelectBackgroundFragment.class, C_TRANSPARENT, false, args, ANIME_TYPE_B));
        } else {
            showBoardFragment(
                    new CollageBaseFragment.BoardFragmentParams(DiscLabelBoardSelectBackgroundFragment.class, C_TRANSPARENT, false, args, ANIME_TYPE_B));
        }
    }

    @Override
    protected void boardSelectStamp(boolean isChange) {
        Bundle args = new Bundle();
        args.putBoolean("CLOSE_BUTTON", true);

        if (isChange) {
            changeBoardFragment(
                    new CollageBaseFragment.BoardFragmentParams(DiscLabelBoardSelectStampFragment.class, C_TRANSPARENT, false, args, ANIME_TYPE_B));
        } else {
            showBoardFragment(
                    new CollageBaseFragment.BoardFragmentParams(DiscLabelBoardSelectStampFragment.class, C_TRANSPARENT, false, args, ANIME_TYPE_B));
        }
    }

    /**
     * return palette fragment for bg changed.
     */
    @Override
    protected Fragment getPaletteViewFragment() {
        // The panel class name serves as the fragment tag, so this lookup finds the background
        // panel only while it is attached as a child fragment.
        String findTag = DiscLabelBoardSelectBackgroundFragment.class.getName();
        return getChildFragmentManager().findFragmentByTag(findTag);
    }
}

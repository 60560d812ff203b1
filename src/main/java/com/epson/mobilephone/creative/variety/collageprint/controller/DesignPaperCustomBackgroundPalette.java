/*
 * Adapts the custom background palette to the design-paper screens. While it is open it disables
 * the parent fragment's navigation back button and menu, and on close it turns them back on and
 * resumes the current fragment's custom background palette. It leaves the container size as
 * inflated, and it keeps the close button hidden after closing.
 */
package com.epson.mobilephone.creative.variety.collageprint.controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.fragment.designpaper.DesignPaperBoardSelectBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.designpaper.DesignPaperStagePreviewDesignPaperFragment;

public class DesignPaperCustomBackgroundPalette extends CustomBackgroundPalette {
    public DesignPaperCustomBackgroundPalette(Context context, View view, Fragment parentFragment, Fragment currentFragment) {
        // The base constructor has already shown the palette by this point; the parent has to be a
        // DesignPaperStagePreviewDesignPaperFragment or these casts throw.
        super(context, view, parentFragment, currentFragment);
        ((DesignPaperStagePreviewDesignPaperFragment)mParentFragment).setDisableNavigationBackButton(true);
        ((DesignPaperStagePreviewDesignPaperFragment)mParentFragment).setEnableMenu(false);
    }
    /**
     * Empty, so the container keeps the layout params it was inflated with instead of being
     * resized to the stage.
     */
    @Override
    protected void changeViewSize(FrameLayout paletteContainer, View stageView) {

    }

    @Override
    protected void closePaletteView() {
        super.closePaletteView();
        // The base close makes the close button visible; this hides it again, then restores
        // navigation and the menu for the design-paper screen.
        mFragmentView.findViewById(R.id.close_button).setVisibility(View.INVISIBLE);
        ((DesignPaperBoardSelectBackgroundFragment)mCurrentFragment).resumeCustomBackgroundPalette();
        ((DesignPaperStagePreviewDesignPaperFragment)mParentFragment).setDisableNavigationBackButton(false);
        ((DesignPaperStagePreviewDesignPaperFragment)mParentFragment).setEnableMenu(true);
    }
}

/*
 * Hands the result of the custom-background screen back to an enclosing
 * StagePreviewDesignPaperFragment and routes that parent's back press through this fragment.
 * setOnEventBackPressed() registers a listener on the parent whose back press calls close with an
 * empty path. close first unregisters that listener, then passes bEdit and the path to the parent.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.designpaper;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardAddCustomBackgroundFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StagePreviewDesignPaperFragment;

public class DesignPaperBoardAddCustomBackgroundFragment extends BoardAddCustomBackgroundFragment {

    @Override
    protected void close(String backgroundPath) {

        // The parent's listener is cleared before the result is returned, so a later back press no
        // longer reaches close on this fragment.
        setOnEventBackPressed(null);

        Fragment parent = getParentFragment();
        if((parent != null) && (parent instanceof StagePreviewDesignPaperFragment)) {
            ((StagePreviewDesignPaperFragment) parent).boardCustomBackgroundReturn(bEdit, backgroundPath);
        }
    }

    @Override
    protected void setOnEventBackPressed() {
        setOnEventBackPressed(getNotifyBackPressedListener());
    }

    private void setOnEventBackPressed(StagePreviewDesignPaperFragment.OnNotifyBackPressedListener listener) {
        Fragment parent = getParentFragment();
        if((parent != null) && (parent instanceof StagePreviewDesignPaperFragment)) {
            ((StagePreviewDesignPaperFragment)parent).setOnNotifyBackPressedListener(listener);
        }
    }

    private StagePreviewDesignPaperFragment.OnNotifyBackPressedListener getNotifyBackPressedListener() {

        return new StagePreviewDesignPaperFragment.OnNotifyBackPressedListener() {
            @Override
            public void OnNotifyBackPressed() {
                // A back press reports an empty path in place of a chosen background.
                close("");
            }
        };
    }
}

/*
 * Adjusts the verge for one photo book page whose number comes from the fragment arguments.
 * onCreateView reads that number before handing off to the base view creation.
 * getDocumentCurrentPageNo reports the number in place of the document's current page.
 * updateLayoutView asks the parent stage fragment to apply the verge data.
 */
package com.epson.mobilephone.creative.variety.photobook.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardAdjustVergeFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;

public class PhotoBookBoardAdjustVergeFragment extends BoardAdjustVergeFragment {

    public static final String BUNDLE_KEY_CURRENT_PAGE = "PhotoBookBoardAdjustVergeFragment.BUNDLE_KEY_CURRENT_PAGE";

    private int currentPageNumber = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 引数から対象のページを取得する。
        Bundle args = getArguments();
        if (args != null) {
            // 必須ではないがデフォルト値を入れておく
            currentPageNumber = args.getInt(BUNDLE_KEY_CURRENT_PAGE, 0);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initialSetting() {

    }

    @Override
    protected void updateLayoutView() {
        Fragment parentFragment = getParentFragment();
        // The parent is cast to CollageStageFragment, so any other parent type throws
        // ClassCastException; without a parent, nothing is updated.
        if (parentFragment != null) {
            ((CollageStageFragment) parentFragment).setVergeData();
        }
    }

    @Override
    public int getDocumentCurrentPageNo() {
        return currentPageNumber;
    }
}

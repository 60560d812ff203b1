/*
 * Collage paper-size board that lists the current page's sizes and forwards a chosen size to the
 * hosting stage fragment. The parent is routed by reflection to either the photo-book or the
 * collage handler.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.collage;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectPaperSizeRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectPaperSizeFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.photobook.fragment.PhotoBookStageEditLayoutDataFragment;

import java.util.ArrayList;

public class CollageBoardSelectPaperSizeFragment extends BoardSelectPaperSizeFragment {
    String LOGTAG = "FMCB_SelectPaperSize";


    protected void initialSetting() {
    }

    protected ArrayList<Integer> getPaperSizeList() {
        // Uses the same list as the edit menu, which offers this board only when the list has two
        // or more sizes.
        return getCurrentPagePaperSizeList(false);
    }

    protected SelectPaperSizeRecyclerViewAdapter.OnNotifyListener getNotifyListener() {
        return new SelectPaperSizeRecyclerViewAdapter.OnNotifyListener() {
            @Override
            public void onNotifyClickItem(int position, int paperID) {
                Fragment fragment = getParentFragment();
                if (fragment != null) {
                    // The parent matches only when its superclass or grand-superclass is exactly
                    // StageEditLayoutDataFragment. A class X extending Y extending
                    // StageEditLayoutDataFragment matches through the grandparent, while
                    // StageEditLayoutDataFragment itself does not.
                    Class<? extends Fragment> parentFragID = fragment.getClass();
                    Class<?> parentClass = parentFragID.getSuperclass();                // 親クラスを取得
                    Class<?> grandparentFragment = parentClass.getSuperclass();         // 更にその上の親クラスを取得
                    if (parentClass.equals(StageEditLayoutDataFragment.class) || grandparentFragment.equals(StageEditLayoutDataFragment.class)) {
                        // The exact class is compared, so a subclass of
                        // PhotoBookStageEditLayoutDataFragment takes the collage branch and must
                        // then be a CollageStageEditLayoutDataFragment.
                        if (parentFragID.equals(PhotoBookStageEditLayoutDataFragment.class)) {
                            ((PhotoBookStageEditLayoutDataFragment) fragment).onItemClickPaperSize(paperID);
                        } else {
                            ((CollageStageEditLayoutDataFragment) fragment).onItemClickPaperSize(paperID);
                        }
                    }
                }
            }
        };
    }
}

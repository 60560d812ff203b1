/*
 * Lets the user choose a paper size for the photo book. The choices come from PhotoBookPaperInfo,
 * and the current size is read from CollagePrint. A listener passes the chosen size to the parent
 * fragment, choosing the handler by the parent's exact class.
 */
package com.epson.mobilephone.creative.variety.photobook.board;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectPaperSizeRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectPaperSizeFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageStageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.photobook.data.PhotoBookPaperInfo;
import com.epson.mobilephone.creative.variety.photobook.fragment.PhotoBookStageEditLayoutDataFragment;

import java.util.ArrayList;

public class PhotoBookBoardSelectPaperSizeFragment extends BoardSelectPaperSizeFragment {

    @Override
    protected void initialSetting() {

    }

    @Override
    protected int getCurrentPaperSize() {
        // Reads the size from CollagePrint, not from the target page.
        return getCollagePrint().getCurrentPaperSize();
    }

    @Override
    protected ArrayList<Integer> getPaperSizeList() {

        // 各用紙サイズを選択するために用紙サイズIDを含むArrayListを取得する
        return new PhotoBookPaperInfo().getPaperSizeList();
    }

    // PaperSizeを変更したことを親のステージへ通知する
    @Override
    protected SelectPaperSizeRecyclerViewAdapter.OnNotifyListener getNotifyListener() {
        return new SelectPaperSizeRecyclerViewAdapter.OnNotifyListener() {

            @Override
            public void onNotifyClickItem(int prevSize, int nowSize) {

                // 自分の親Fragmentを取得する
                Fragment master = getParentFragment();
                // Without a parent fragment, the selection is not forwarded anywhere.
                if (master != null) {

                    // 孫クラス名を取得する。
                    Class<?> subClass = master.getClass();
                    // 親クラス名を取得する。
                    Class<?> mainClass = subClass.getSuperclass();

                    // 親クラスの親クラスの型を調べる必要がある。
                    // 孫クラスが直接「StageEditLayoutDataFragment」を継承している場合は、親の親クラスがそれ自体になる。
                    Class<?> mainMainClass = mainClass.getSuperclass();

                    // Accepts a parent whose direct superclass, or the superclass above that, is
                    // StageEditLayoutDataFragment; deeper subclasses are not matched.
                    if ((mainClass.equals(StageEditLayoutDataFragment.class)) || (mainMainClass.equals(StageEditLayoutDataFragment.class))) {

                        // 孫が「CollageStageEditLayoutDataFragment」だった場合。(コラージュルート)
                        if (subClass.equals(CollageStageEditLayoutDataFragment.class)) {
                            ((CollageStageEditLayoutDataFragment) master).onItemClickPaperSize(nowSize);
                        }
                        // 孫が「PhotoBookStageEditLayoutDataFragment」だった場合。(フォトブックルート)
                        else if (subClass.equals(PhotoBookStageEditLayoutDataFragment.class)) {
                            ((PhotoBookStageEditLayoutDataFragment) master).onItemClickPaperSize(nowSize);
                        }
                    }
                }
            }
        };
    }
}

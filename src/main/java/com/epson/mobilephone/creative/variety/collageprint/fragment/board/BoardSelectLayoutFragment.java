/*
 * Builds on the selection base for layout picking. The select mode is read from the fragment
 * arguments. A click listener passes a chosen layout to the itemClick hook and then to the parent
 * fragment, whose handler is chosen by inspecting the parent's class hierarchy. Rotation calls the
 * regenerateSelector hook after the base records the current page.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageSelectLayoutDataFragment;

/**
 * レイアウト選択の親フラグメント
 *
 */
public class BoardSelectLayoutFragment extends BoardSelectFragment
        implements View.OnClickListener {
    String LOGTAG = "FMB_SelectLayout";

    protected String mCurrentLayoutId;

    /**
     * Returns UNDEFINED only when there are no arguments; arguments without a SELECT_MODE entry
     * yield null.
     */
    public SelectItemRecyclerViewAdapter.SELECT_MODE getSelectMode()
    {
        SelectItemRecyclerViewAdapter.SELECT_MODE selectMode = SelectItemRecyclerViewAdapter.SELECT_MODE.SELECT_MODE_UNDEFINED;
        Bundle arg = getArguments();
        if( arg != null ) {
            selectMode = (SelectItemRecyclerViewAdapter.SELECT_MODE)arg.get("SELECT_MODE");
        }
        return selectMode;
    }

    // 置き換えレイアウト選択結果受け取り
    protected SelectItemRecyclerViewAdapter.OnNotifyClickItemListener getClickItemListener() {
        return new SelectItemRecyclerViewAdapter.OnNotifyClickItemListener () {
            @Override
                    public void onNotifyClickItem(CollageItemInfo collageItemInfo) {

                        // A null item is ignored, so neither the hook nor the parent is notified.
                        if( collageItemInfo != null ) {
                            itemClick(collageItemInfo);

                            // 親フラグメントに通知を行う
                            Fragment fragment = BoardSelectLayoutFragment.this.getParentFragment();
                            if( fragment != null ) {
                                // Only the parent's superclass and its superclass are compared,
                                // not the parent's own class. The parent must therefore be a
                                // subclass one or two levels below StageSelectLayoutDataFragment
                                // or StageEditLayoutDataFragment; any other parent gets no
                                // notification.
                                Class parentClass = fragment.getClass();
                                Class superClass = parentClass.getSuperclass();
                                Class superSuperClass = superClass.getSuperclass();
                                // 親フラグメントの実際のクラスと、スーパークラスクラスを取得
                                // 指定クラスと一致した場合にスーパークラスへキャスト、一致しない場合は異なるフラグメントのキャスト
                                if (superClass.equals(StageSelectLayoutDataFragment.class)
                                        || superSuperClass.equals(StageSelectLayoutDataFragment.class)) {
                                    ((StageSelectLayoutDataFragment) fragment).onItemClick(collageItemInfo);
                                }else if(superClass.equals(StageEditLayoutDataFragment.class)
                                        || superSuperClass.equals(StageEditLayoutDataFragment.class)){
                                    ((StageEditLayoutDataFragment) fragment).onItemClickLayout(collageItemInfo);
                                }
                            }
                        }
                    }
                };
    }

    // 置き換えレイアウトを選択
    protected void itemClick(CollageItemInfo collageItemInfo){
    }

    // 画面回転時の処理
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Runs after the base has recorded mCurrentpage, so subclasses rebuilding the selector can
        // restore that page.
        regenerateSelector();
    }

    protected void regenerateSelector() {
    }
}

/*
 * Layout picker for the Instagram flow. It reads the current layout id stored under the instagram
 * key. It forwards a tapped layout to the stage fragment that hosts it, whether that stage is for
 * selection or editing.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.instagram;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectLayoutFragment;

public class InstagramBoardSelectLayoutFragment extends BoardSelectLayoutFragment {

	String LOGTAG = "FMIB_SelectLayout";


	@Override
	protected void initialSetting() {
		// 現在選択されているレイアウトのデータを取得します。
		mCurrentLayoutId = CollagePrintSettings.getCurrentLayoutId(getContext(), "instagram");
	}

	@Override
	protected SelectItemRecyclerViewAdapter.OnNotifyClickItemListener getClickItemListener() {
		// A new listener is built on each call; it looks up the parent when the click happens, so
		// the current host receives the item.
		return new SelectItemRecyclerViewAdapter.OnNotifyClickItemListener() {
			@Override
			public void onNotifyClickItem(CollageItemInfo collageItemInfo) {
				// Null items and fragments with no parent are ignored; a parent of any other type
				// also drops the click.
				if(collageItemInfo != null) {
					Fragment dcur = getParentFragment();
					if(dcur != null) {
						// The parent is chosen by its type, including any subclass of it.
						if (dcur instanceof InstagramStageSelectLayoutDataFragment) {
							((InstagramStageSelectLayoutDataFragment) dcur).onItemClick(collageItemInfo);
						} else
							if (dcur instanceof InstagramStageEditLayoutDataFragment) {
							((InstagramStageEditLayoutDataFragment) dcur).onItemClickLayout(collageItemInfo);
						}
					}
				}
			}
		};
	}

}

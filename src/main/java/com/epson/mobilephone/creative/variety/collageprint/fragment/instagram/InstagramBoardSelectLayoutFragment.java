package com.epson.mobilephone.creative.variety.collageprint.fragment.instagram;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.variety.collageprint.adapter.SelectItemRecyclerViewAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.BoardSelectLayoutFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageSelectLayoutDataFragment;

public class InstagramBoardSelectLayoutFragment extends BoardSelectLayoutFragment {

	/**
	 * Tag used in log output.
	 */
	String LOGTAG = "FMIB_SelectLayout";


	@Override
	protected void initialSetting() {
		// 現在選択されているレイアウトのデータを取得します。
		mCurrentLayoutId = CollagePrintSettings.getCurrentLayoutId(getContext(), "instagram");
	}

	@Override
	protected SelectItemRecyclerViewAdapter.OnNotifyClickItemListener getClickItemListener() {
		return new SelectItemRecyclerViewAdapter.OnNotifyClickItemListener() {
			@Override
			public void onNotifyClickItem(CollageItemInfo collageItemInfo) {
				if(collageItemInfo != null) {
					Fragment dcur = getParentFragment();
					if(dcur != null) {
						// The parent is chosen by its direct superclass, so a parent one more
						// subclass removed matches neither branch and the click is ignored.
						Class pcls = dcur.getClass().getSuperclass();
						if (pcls == StageSelectLayoutDataFragment.class) {
							((InstagramStageSelectLayoutDataFragment) dcur).onItemClick(collageItemInfo);
						} else
							if (pcls == StageEditLayoutDataFragment.class) {
							((InstagramStageEditLayoutDataFragment) dcur).onItemClickLayout(collageItemInfo);
						}
					}
				}
			}
		};
	}

}

/*
 * Shows a seek bar that edits the verge rate of the current page's layout on a 0–100 scale. The
 * starting value comes from the layout's current rate. Every seek bar event writes the progress
 * back through setVergeRate, together with the paper size for the layout's orientation, and then
 * calls the updateLayoutView hook. The value is also forwarded to the parent when the parent is an
 * IDCardStageEditLayoutDataFragment.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.fragment.idcard.IDCardStageEditLayoutDataFragment;

public class BoardAdjustVergeFragment extends CollageBoardFragment {

    String LOGTAG = "FMB_AdjustVerge";
    
	private SeekBar mAdjustSpace;

	private TextView mAdjustValue;

	private int mProgressMin;
	private int mProgressMax;
	private int mProgressVal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.collageprint_fragment_board_adjust_verge, container, false);

		mAdjustSpace = (SeekBar) view.findViewById(R.id.adjust_space);
		mAdjustSpace.setOnSeekBarChangeListener(getSeekBarChangeListener());

		mAdjustValue = (TextView) view.findViewById(R.id.adjust_value);

		// プログレス読み込み
		CollageLayoutData layoutData = getDocumentCurrentLayoutData();

		mProgressMin = 0;
		mProgressMax = 100;
		// The stored rate is truncated to an int, so 12.7 becomes 12. Because the minimum is 0,
		// the progress value equals the rate.
		mProgressVal = (int) layoutData.getVergeRate();

		mAdjustSpace.setMax(mProgressMax - mProgressMin);
		// The listener is already attached, so this call fires onProgressChanged whenever the
		// value differs from the bar's current progress. That writes the truncated value back into
		// the layout; for example, 12.7 is saved as 12.0.
		mAdjustSpace.setProgress(mProgressVal - mProgressMin);

		mAdjustValue.setText(String.valueOf(mProgressVal - mProgressMin));

        setCloseListener(view, R.id.close_button);

        disableBoardTouch(view);

        return view;
    }

	private SeekBar.OnSeekBarChangeListener getSeekBarChangeListener() {

		SeekBar.OnSeekBarChangeListener seekBarChange = new SeekBar.OnSeekBarChangeListener() {

			// All three callbacks refresh the label and write the rate, so the rate is saved on
			// touch start, while dragging and on release.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				mAdjustValue.setText(String.valueOf(progress));

				setVergeRate(seekBar);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress();
				mAdjustValue.setText(String.valueOf(progress));

				setVergeRate(seekBar);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mAdjustValue.setText(String.valueOf(progress));

				setVergeRate(seekBar);
			}
		};

		return seekBarChange;
	}

	private void setVergeRate(SeekBar seekBar) {
		float progress = (float) seekBar.getProgress();

		CollagePageData pageData = getDocumentCurrentPage();
		CollageLayoutData layoutData = pageData.getLayoutData();

		// The paper size depends on the layout orientation, and setVergeRate needs its width and
		// height along with the rate.
		TYPE_RECT paperPS = pageData.getPaperData().getPaperPS(layoutData.getOrient());

		// progress値を余白率としてセット
		layoutData.setVergeRate(progress, paperPS.width(), paperPS.height());

		updateLayoutView();

		// 親の編集画面へ値を通知
		setValueToEditFragment(progress);
	}

	/**
	 * Hook called after every rate change. It does nothing here, so subclasses can override it to
	 * redraw.
	 */
	protected void updateLayoutView() {
		// 何もしない
	}

	/**
	 * Only an IDCardStageEditLayoutDataFragment parent receives the value together with the
	 * current page number; any other parent is ignored.
	 */
	private void setValueToEditFragment(float verge) {
		Fragment fragment = getParentFragment();
		if (fragment != null) {
			if (fragment instanceof IDCardStageEditLayoutDataFragment) {
				((IDCardStageEditLayoutDataFragment) fragment).setVergeValue(getDocumentCurrentPageNo(), verge);
			}
		}
	}
}

/*
 * Shows a zoom board for either the selected frame photo or the selected draw object. The current
 * scale is read from the parent stage's draw engine and mapped linearly from [0.5, maxScale] onto
 * seek bar values 1–10000. Each progress change is mapped back to a scale and reported to the
 * listener taken from a StageEditLayoutDataFragment parent in onAttach. The board closes itself on
 * any configuration change.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.draw.DrawText;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;

/**
 * 画像拡縮のFragment
 */
public class BoardAdjustZoomFragment extends CollageBoardFragment {
    private TextView mAdjustValue;

	/**
	 * This stays false when there are no arguments, but becomes true when arguments exist without
	 * the key, because true is the default passed to getBoolean.
	 */
	private boolean isSelectedFramePhoto;

	private final int MAX_SCALE = 10000;
	private final int MIN_SCALE = 1;
	private final int DIVIDER = MAX_SCALE / 100;
	/**
	 * The upper end of the scale range: 5 for a frame photo or a DrawText object, and 4 for other
	 * draw objects.
	 */
	private int maxScale;

	private OnSeekBarSelectedListener onSeekBarSelectedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.collageprint_fragment_board_adjust_zoom, container, false);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.adjust_space);
        seekBar.setOnSeekBarChangeListener(getSeekBarChangeListener());
        mAdjustValue = (TextView) view.findViewById(R.id.adjust_value);

		if (getArguments() != null) {
			isSelectedFramePhoto = getArguments().getBoolean("selected_frame_photo", true);
		}

		Fragment fragment = getParentFragment();
		if (fragment != null) {
			// The cast assumes the parent is a CollageStageFragment. When there is no parent or no
			// engine, the bar keeps its layout defaults and the label stays as inflated.
			CollagePrintDrawEngine engine = ((CollageStageFragment) fragment).getCurrentPageDrawEngine();

			if (engine != null) {
				double rate;
				if (isSelectedFramePhoto) {
					rate = engine.getScaleFramePhoto();
					maxScale = 5;
				} else {
					rate = engine.getScaleDrawObject();
					if (engine.getSelectDrawObject() instanceof DrawText){
						maxScale = 5;
					} else {
						maxScale = 4;
					}
				}

				seekBar.setMin(MIN_SCALE);
				seekBar.setMax(MAX_SCALE);
				// Worked example: a rate of 1.0 with maxScale 5 gives (0.5 × 9999 / 4.5) + 1 =
				// 1112. The label then shows ceil(11.12) = 12. Because the listener is already
				// attached, setProgress reports the round-tripped scale of 1.0 back to the
				// listener.
				int progress = mapScaleToSeekBarValue(rate, maxScale);
				seekBar.setProgress(progress);
				mAdjustValue.setText(String.format("%d", (int) Math.ceil(progress / 100.0)));
			}
		}

        setCloseListener(view, R.id.close_button);

        disableBoardTouch(view);

        return view;
    }

	private SeekBar.OnSeekBarChangeListener getSeekBarChangeListener() {
		SeekBar.OnSeekBarChangeListener seekBarChange = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label shows ceil(progress / 100), so progress 1 displays 1 and progress
				// 10000 displays 100.
				double rate = mapSeekBarValueToScale(progress, maxScale);
				mAdjustValue.setText(String.format("%d", (int) Math.ceil(progress / 100.0)));
				setZoomRate(rate);
			}
		};

		return seekBarChange;

	}


	// 倍率を通知する
	private void setZoomRate(double rate) {
		if (onSeekBarSelectedListener != null) {
			onSeekBarSelectedListener.onSeekBarSelected(rate, isSelectedFramePhoto);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		Fragment fragment = getParentFragment();
		// The listener is only taken from a StageEditLayoutDataFragment parent and is cleared
		// again in onDetach, so changes made while detached are dropped.
		if (fragment instanceof StageEditLayoutDataFragment) {
			onSeekBarSelectedListener = ((StageEditLayoutDataFragment) fragment).onSeekBarSelectedListener;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.onSeekBarSelectedListener = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		closeBoardFragment();
	}

	public interface OnSeekBarSelectedListener {
		public void onSeekBarSelected(double rate, boolean isSelectedFramePhoto);
	}

	/**
	 * スケールの値をSeekBarに表示する値に変換
	 */
	private int mapScaleToSeekBarValue(double scale, int maxScale) {
		// [0.5, maxScale] → [1, MAX_SCALE] の線形写像
		// y = (x - A) * B / C + D
		double A = 0.5;
		double B = MAX_SCALE - 1;
		double C = maxScale - 0.5;
		double D = 1;

		// The cast truncates toward zero. Scales at the bottom and top of the range map to 1 and
		// 10000 respectively.
		return (int) ((scale - A) * B / C + D);
	}

	/**
	 * SeekBarに表示された値をスケールに変換
	 */
	private double mapSeekBarValueToScale(int seekBar, int maxScale) {
		// [1, MAX_SCALE] → [0.5, maxScale] の線形写像
		// y = (x - A) * B / C + D
		double A = 1;
		double B = maxScale - 0.5;
		double C = MAX_SCALE - 1;
		double D = 0.5;

		// Inverse of mapScaleToSeekBarValue: progress 1 gives 0.5 and progress 10000 gives
		// maxScale. For example, with maxScale 4, progress 10000 gives 4.0.
		return (seekBar - A) * B / C + D;
	}
}

/*
 * Shows a board for the stroke of the selected drawing, where a 0–100 seek bar controls a
 * thickness of 0–50 and a button opens the stroke colour board. The board's height is set to a
 * quarter of the display height before any content is loaded. The current thickness and colour are
 * read from the parent stage's draw engine. Dragging only updates the label, and the thickness is
 * sent to the listener from onAttach when the touch ends. A zero thickness is replaced by progress
 * 30, which is sent immediately.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageEditLayoutDataFragment;

public class BoardApplyStrokeFragment extends CollageBoardFragment {

    private TextView mAdjustValue;

    // ボードの高さ
    protected int rllp_height;

    private FrameLayout mColorButton;

    private int mProgress;

    private OnSeekBarSelectedListener onSeekBarSelectedListener;

    private final int MAX_SEEKBAR_SCALE = 100;
    private final int MIN_SEEKBAR_SCALE = 0;

    private final int mMaxThickness = 50;
    private final int mMinThickness = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.collageprint_fragment_board_apply_stroke, container, false);

        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.board_framelayout); // FrameLayout
        mColorButton = (FrameLayout) view.findViewById(R.id.button_change_color);

        Context context = EpApp.getAppContext();
        // For example, a display 2400 pixels tall gives a board height of 600.
        calcViewParams(context);
        adjustViewParams(viewGroup);  // FrameLayoutの高さ設定

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.adjust_space);
        seekBar.setOnSeekBarChangeListener(getSeekBarChangeListener());

        mAdjustValue = (TextView) view.findViewById(R.id.adjust_value);

        // 設定データを読み込んでくる
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            CollagePrintDrawEngine engine = ((CollageStageFragment) fragment).getCurrentPageDrawEngine();
            if (engine != null) {
                float strokeThickness = engine.getStrokeThickness();

                int strokeColor = engine.getStrokeColor();


                seekBar.setMin(MIN_SEEKBAR_SCALE);
                seekBar.setMax(MAX_SEEKBAR_SCALE);
                int progress = mapValueToSeekBarProgress(strokeThickness, mMinThickness, mMaxThickness, MIN_SEEKBAR_SCALE, MAX_SEEKBAR_SCALE);
                seekBar.setProgress(progress);
                mAdjustValue.setText(String.valueOf(progress));

                mColorButton.setBackgroundColor(strokeColor);
                // When the engine reports exactly 0, the bar is moved to 30 and the matching
                // thickness is sent at once. This differs from later changes, which are sent only
                // on release. onAttach has already run by this point, so the listener is
                // available.
                if (strokeThickness == 0f) {
                    progress = 30;
                    mAdjustValue.setText(String.valueOf(progress));
                    seekBar.setProgress(progress);

                    double initialThickness = mapSeekBarProgressToValue(progress, mMinThickness, mMaxThickness, MIN_SEEKBAR_SCALE, MAX_SEEKBAR_SCALE);
                    setStrokeSize((float) initialThickness);
                }
            }
        }

        setCloseListener(view, R.id.close_button);
        disableBoardTouch(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /*
         * 線の色を変更するボタンのリスナー
         * */
        mColorButton.setOnClickListener((View v) -> {
            Fragment fragment = getParentFragment();
            if (fragment != null) {
                Bundle bundle = new Bundle();
                // Asks the colour board to show its close button.
                bundle.putBoolean("CLOSE_BUTTON", true);

                CollageBaseFragment.BoardFragmentParams param = new CollageBaseFragment.BoardFragmentParams(BoardSelectStrokeColorFragment.class,
                        C_TRANSPARENT, false, bundle, ANIME_TYPE_R);

                ((CollageStageFragment) fragment).changeBoardFragment(param);
            }
        });
    }

    private SeekBar.OnSeekBarChangeListener getSeekBarChangeListener() {
        SeekBar.OnSeekBarChangeListener seekBarChange = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reads mProgress, the last value seen by onProgressChanged, so the thickness sent
                // matches the final position of the drag.
                double thickness = mapSeekBarProgressToValue(mProgress, mMinThickness, mMaxThickness, MIN_SEEKBAR_SCALE, MAX_SEEKBAR_SCALE);
                setStrokeSize((float) thickness);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgress = progress;
                mAdjustValue.setText(String.format("%d", Math.round(progress)));
            }
        };

        return seekBarChange;

    }

    // 線の太さをセットし、更新
    private void setStrokeSize(float thickness) {
        if (onSeekBarSelectedListener != null) {
            onSeekBarSelectedListener.onSeekBarSelected(thickness);
        }
    }

    // SeekBarをいじった時に呼ばれるコールバックをセットする
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();
        if (fragment instanceof StageEditLayoutDataFragment) {
            // This reads onSeekBarSelectedListenerr, a different field from the
            // onSeekBarSelectedListener used by the zoom board.
            onSeekBarSelectedListener = ((StageEditLayoutDataFragment) fragment).onSeekBarSelectedListenerr;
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

        // 縦横切り替わった時の処理
        closeBoardFragment();
    }

    protected void calcViewParams(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.rllp_height = (int) (dm.heightPixels * 0.25f);
    }

    protected void adjustViewParams(ViewGroup viewGroup) {
        // Only the height of the layout params the FrameLayout received from inflation is
        // replaced; the other params stay as inflated.
        ViewGroup.LayoutParams rllp = viewGroup.getLayoutParams();
        rllp.height = this.rllp_height;
        viewGroup.setLayoutParams(rllp);

    }

    public interface OnSeekBarSelectedListener {
        public void onSeekBarSelected(float thickness);
    }
}

package com.epson.mobilephone.creative.common.textinput;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.view.CustomSeekBar;

/**
 * Fragment that holds the Slider and Toggle ui-controls for modifying the decorations in a text.
 */
public class TextDecorationsFragment extends Fragment {

    // The min and max slider values. These represent 0% and 100% respectively on the slider.
    // NOTE: Make sure to make the values symmetrical relative to the config back-end text spacing low value
    // and high value;
    //   Symmetric: MIN_LTR_SPACING_VAL = -100 and MAX_LTR_SPACING_VAL = 300.
    //   Asymmetric: MIN_LTR_SPACING_VAL = -200 and MAX_LTR_SPACING_VAL = 200.
    private static final int MIN_LTR_SPACING_VAL = -100;
    private static final int MAX_LTR_SPACING_VAL = 300;

    OnLtrSpacingSliderListener mLtrSpacingSliderListener;
    OnTextBoldBtnListener mTextBoldBtnListener;

    // Holds the slider ltr spacing value. Initializes to default ltr spacing value.
    private int mLtrSpacingValue;
    private boolean isFontSupportsBold = true;
    private boolean isBoldEnabled = false;

    CustomSeekBar mSbAdjustLtrSpacing;
    TextView mTvValueLtrSpacing;

    Switch mSwTextBoldBtn;
    LinearLayout mLlTextBold;

    View mSeparatorTextBold;

    /**
     * A callback to allow the main activity to listen and handle ltr spacing adjustments made using the
     * slider ui-control in this fragment.
     */
    public interface OnLtrSpacingSliderListener {
        /**
         * Triggered when the user adjusts the ltr spacing slider. The value is mapped to a range of
         * -0.3em(letter space) to 0.9em.
         * @param ltrSpacingValue the adjusted ltr spacing value that is mapped to values in the em
         *                        range based on slider progress.
         */
        void onLtrSpacingSliderListener(float ltrSpacingValue);
    }

    /**
     * Callback to implement by the activity to receive changes of the bold toggle.
     */
    public interface OnTextBoldBtnListener {
        void onTextBoldBtnListener(boolean boldEnabled);
    }

    // ===============================================================================================
    // vvv Override methods vvv
    // ===============================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text_decorations, container, false);

        // Initialize views
        mLlTextBold = rootView.findViewById(R.id.ll_text_bold);
        mSeparatorTextBold = rootView.findViewById(R.id.dummy_separator_text_bold);

        mSbAdjustLtrSpacing = rootView.findViewById(R.id.sb_adjust_ltr_spacing);
        mTvValueLtrSpacing = rootView.findViewById(R.id.tv_value_ltr_spacing);

        mSbAdjustLtrSpacing.setOnSeekBarChangeListener(getSeekBarChangeListener());
        // Progress runs 0..400 because the seek bar starts at 0; a spacing value v is shown at
        // progress v - MIN_LTR_SPACING_VAL.
        mSbAdjustLtrSpacing.setMax(MAX_LTR_SPACING_VAL - MIN_LTR_SPACING_VAL);
        // Set the 0% progress point for the slider.
        mSbAdjustLtrSpacing.setZeroPointPercent(getRelativePercentage(0, MIN_LTR_SPACING_VAL, MAX_LTR_SPACING_VAL));
        // Initialize the slider progress (offset by the minimum) and the text value.
        mSbAdjustLtrSpacing.setProgress(mLtrSpacingValue - MIN_LTR_SPACING_VAL);
        mTvValueLtrSpacing.setText(String.valueOf(mLtrSpacingValue));

        mSwTextBoldBtn = rootView.findViewById(R.id.sw_text_bold);
        // Set the checked state before attaching the listener so restoring the saved state does
        // not notify the activity.
        mSwTextBoldBtn.setChecked(isBoldEnabled);

        mSwTextBoldBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isBoldEnabled = isChecked;

            mTextBoldBtnListener.onTextBoldBtnListener(isBoldEnabled);
        });

        // A true argument hides the bold row, so it is shown while the font supports bold and
        // hidden when it does not.
        hideViewTextBold(!isFontSupportsBold);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both callbacks are required; attaching to a context that lacks either one throws.
        if (context instanceof OnLtrSpacingSliderListener) {
            mLtrSpacingSliderListener = (OnLtrSpacingSliderListener) context;
        } else {
            throw new ClassCastException("The activity does not implement OnLtrSpacingSliderListener");
        }
        if (context instanceof OnTextBoldBtnListener) {
            mTextBoldBtnListener = (OnTextBoldBtnListener) context;
        } else {
            throw new ClassCastException("The activity does not implement OnTextBoldBtnListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Map the args ltr spacing text value to the slider progress range and set mLtrSpacingVal
            mLtrSpacingValue = mapLtrSpacingToSlider(args.getFloat("textLtrSpacing",0), MIN_LTR_SPACING_VAL, MAX_LTR_SPACING_VAL);
            isFontSupportsBold = args.getBoolean("fontSupportsBold", true);
            isBoldEnabled = args.getBoolean("textBoldEnabled", false);
        } else {
            // Map the default ltr spacing text value to the slider progress range and set it.
            mLtrSpacingValue = mapLtrSpacingToSlider(0, MIN_LTR_SPACING_VAL, MAX_LTR_SPACING_VAL);
            isFontSupportsBold = true;
            isBoldEnabled = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        if (args != null) {
            // Rechecks the font flag on every resume so the bold row follows the latest arguments.
            hideViewTextBold(!args.getBoolean("fontSupportsBold", true));
        }
    }

    // ===============================================================================================
    // vvv Helper methods vvv
    // ===============================================================================================

    /**
     * Provides a listener that listens to progress changes in the seek bar, to update the text
     * as well as notify the attached activity of new ltr spacing values.
     * @return An initialized OnSeekBarChangeListener
     */
    private SeekBar.OnSeekBarChangeListener getSeekBarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Set the text to equivalent slider progress value and notify the parent container activity.
                int progressVal = progress - 100;
                mTvValueLtrSpacing.setText(String.valueOf(progressVal));
                if (mLtrSpacingSliderListener != null) {
                    // Notify the parent activity listener of the new adjusted ltr spacing value
                    float newLtrSpacingVal = mapSliderToLtrSpacing(progressVal, MIN_LTR_SPACING_VAL, MAX_LTR_SPACING_VAL);
                    mLtrSpacingSliderListener.onLtrSpacingSliderListener(newLtrSpacingVal);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {/* Intentionally blank */ }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {/* Intentionally blank */ }
        };
    }

    /**
     * Maps the given ltr spacing value to the relative value in the slider progress range.
     *    The values are assumed to have a range of -0.3em to 0.9em.
     *
     * @param ltrSpacingVal is the value of the text ltr spacing to be mapped.
     *                      NOTE: Values are assumed to have a min = -0.3 and a max = 0.9.
     * @param lowerEnd is the lower end of the slider progress values.
     * @param higherEnd is the higher end of the slider progress values.
     *
     * @return the relative value of the given ltr spacing value in the slider progress range.
     */
    private int mapLtrSpacingToSlider(float ltrSpacingVal, int lowerEnd, int higherEnd) {
        // Inverse of mapSliderToLtrSpacing. Example: 0.9em gives -100 + 1.2/1.2*400 = 300. Inputs
        // outside -0.3..0.9 map outside the slider range.
        return Math.round(lowerEnd + (ltrSpacingVal - (-0.3f)) / 1.2f * (higherEnd - lowerEnd));
    }

    public void hideViewTextBold(boolean isVisiable){
        if(isVisiable) {
            mLlTextBold.setVisibility(View.GONE);
            mSeparatorTextBold.setVisibility(View.GONE);
        } else {
            mLlTextBold.setVisibility(View.VISIBLE);
            mSeparatorTextBold.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the mapping of the given value to a relative percentage in the range of minVal to maxVal.
     *
     * @param val is the value to be checked.
     * @param minVal is the absolute minimum value of the range.
     * @param maxVal is the absolute maximum value of the range.
     *
     * @return the relative value of val in the range of minVal to maxVal.
     */
    private float getRelativePercentage(int val, int minVal, int maxVal) {
        // Example: (0 - (-100)) / 400 = 0.25. If minVal equals maxVal, the float division gives
        // NaN or infinity.
        return (float) (val - minVal) / (float) ((maxVal - minVal));
    }

    /**
     * Map the ltr spacing value chosen on the slider to the actual ltr spacing value (-0.3em - 0.9em).
     *    e.g.  With min = -0.3em and max = 0.9em
     *          mapSliderToLtrSpacing(0,0,200) => -0.3 + (0-0)/200 * 1.2 => -0.3
     *          mapSliderToLtrSpacing(10,0,200) => -0.3 + (10-0)/200 * 1.2 => -0.3 + 0.06 => -0.24
     *          mapSliderToLtrSpacing(100,0,200) => -0.3 + (100-0)/200 * 1.2 => -0.3 + 0.6 => 0.3
     *          mapSliderToLtrSpacing(200,0,200) => -0.3 + (200-0)/200 * 1.2 => -0.3 + 1.2 => 0.9
     *
     * @param sliderVal is the value chosen by the user on the slider.
     * @param minSliderVal is the min of the slider values.
     * @param maxSliderVal is the max of the slider values.
     * @return The letter spacing value corresponding to the given slider val.
     */
    private float mapSliderToLtrSpacing(int sliderVal, int minSliderVal, int maxSliderVal) {
        // Linear map from the slider value range onto -0.3em..0.9em. The two ends give -0.3 and
        // 0.9.
        return (-0.3f) + ((float) (sliderVal - minSliderVal)) / ((float) (maxSliderVal - minSliderVal)) * (1.2f);
    }
}

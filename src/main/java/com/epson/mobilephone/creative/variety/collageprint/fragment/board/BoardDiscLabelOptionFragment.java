/*
 * Lets the user pick a disc label's outer and inner diameter in millimetres by stepping through
 * two fixed tables with plus and minus buttons. onCreateView wires the four step buttons and the
 * reset button, then initView reads the current layout's disc label data and maps each diameter to
 * a table index. Each accepted click moves an index, refreshes the text and button enablement
 * through updateViewOuter or updateViewInner, and pushes both table values to the parent
 * CollageStageFragment. The two indices are the shared state that every handler reads and writes.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.board;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.widgets.LongTapRepeatAdapter;
import com.epson.mobilephone.creative.common.widgets.PlusMinusButton;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutDiscLabelData;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;

import java.util.Locale;

public class BoardDiscLabelOptionFragment extends CollageBoardFragment {
    String LOGTAG = "FMB_DiscLabelOption";

    private PlusMinusButton mOuterDiameterPlusImageView;
    private PlusMinusButton mOuterDiameterMinusImageView;
    private PlusMinusButton mInnerDiameterPlusImageView;
    private PlusMinusButton mInnerDiameterMinusImageView;

    private TextView mOuterDiameterTextView;
    private TextView mInnerDiameterTextView;

    /**
     * Current positions in the two tables; every click handler checks the bounds before moving, so
     * they stay within 0..length-1.
     */
    private int mOuterDiameterIndex;
    private int mInnerDiameterIndex;
    /**
     * Fallback indices used by reset and when the document's diameter is not in a table: index 2
     * gives 116 mm outer and index 25 gives 43 mm inner.
     */
    private int mOuterDiameterDefaultIndex = 2;
    private int mInnerDiameterDefaultIndex = 25;

    /**
     * Selectable diameters in millimetres, one step apart; the outer table holds seven values and
     * the inner table twenty-nine.
     */
    private float[] mOuterDiameterTable = {114.0f,115.0f,116.0f,117.0f,118.0f,119.0f,120.0f};
    private float[] mInnerDiameterTable = {18.0f,19.0f,20.0f,21.0f,22.0f,23.0f,24.0f,25.0f,26.0f,27.0f,28.0f,29.0f,30.0f,31.0f,32.0f,33.0f,34.0f,35.0f,36.0f,37.0f,38.0f,39.0f,40.0f,41.0f,42.0f,43.0f,44.0f,45.0f,46.0f};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.collageprint_fragment_board_disclabel_option, container, false);

        mOuterDiameterPlusImageView = (PlusMinusButton) view.findViewById(R.id.option_outer_diameter_plus_button);
        mOuterDiameterPlusImageView.setOnClickListener(getClickListenerOuterDiameterPlus());
        mOuterDiameterMinusImageView = (PlusMinusButton) view.findViewById(R.id.option_outer_diameter_minus_button);
        mOuterDiameterMinusImageView.setOnClickListener(getClickListenerOuterDiameterMinus());
        mInnerDiameterPlusImageView = (PlusMinusButton) view.findViewById(R.id.option_inner_diameter_plus_button);
        mInnerDiameterPlusImageView.setOnClickListener(getClickListenerInnerDiameterPlus());
        mInnerDiameterMinusImageView = (PlusMinusButton) view.findViewById(R.id.option_inner_diameter_minus_button);
        mInnerDiameterMinusImageView.setOnClickListener(getClickListenerInnerDiameterMinus());

        view.findViewById(R.id.option_reset).setOnClickListener(getClickListenerOptionReset());

        //長押し連打アダプタを取り付け
        LongTapRepeatAdapter.bless(mOuterDiameterPlusImageView);
        LongTapRepeatAdapter.bless(mOuterDiameterMinusImageView);
        LongTapRepeatAdapter.bless(mInnerDiameterPlusImageView);
        LongTapRepeatAdapter.bless(mInnerDiameterMinusImageView);

        // initView must run after the buttons are assigned, because updateViewOuter and
        // updateViewInner toggle their enabled state.
        initView(view);

        setCloseListener(view, R.id.close_button);
        disableBoardTouch(view);

        return view;
    }

    private View.OnClickListener getClickListenerOuterDiameterPlus() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the last index (120 mm) the click is ignored, so a held repeating press stops
                // there instead of running past the table.
                if (mOuterDiameterIndex < (mOuterDiameterTable.length - 1)) {
                    mOuterDiameterIndex++;
                    float diameter = mOuterDiameterTable[mOuterDiameterIndex];
                    updateViewOuter(diameter);
                    updateDisclabelOption();
                }
            }
        };
        return listener;
    }

    private  View.OnClickListener getClickListenerOuterDiameterMinus() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the plus case: at index 0 (114 mm) nothing changes and nothing is sent
                // to the stage.
                if (mOuterDiameterIndex > 0) {
                    mOuterDiameterIndex--;
                    float diameter = mOuterDiameterTable[mOuterDiameterIndex];
                    updateViewOuter(diameter);
                    updateDisclabelOption();
                }
            }
        };
        return listener;
    }

    private View.OnClickListener getClickListenerInnerDiameterPlus() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the last index (46 mm) the click does nothing; otherwise the inner value
                // grows by 1 mm.
                if (mInnerDiameterIndex < (mInnerDiameterTable.length - 1)) {
                    mInnerDiameterIndex++;
                    float diameter = mInnerDiameterTable[mInnerDiameterIndex];
                    updateViewInner(diameter);
                    updateDisclabelOption();
                }
            }
        };
        return listener;
    }

    private View.OnClickListener getClickListenerInnerDiameterMinus() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 0 (18 mm) the click does nothing, so the smallest inner diameter is a
                // hard stop.
                if (mInnerDiameterIndex > 0) {
                    mInnerDiameterIndex--;
                    float diameter = mInnerDiameterTable[mInnerDiameterIndex];
                    updateViewInner(diameter);
                    updateDisclabelOption();
                }
            }
        };
        return listener;
    }

    /**
     * Builds one ACTION_UP at (0,0) timestamped now and dispatches it to all four step buttons, so
     * a press held on any of them sees a release.
     */
    protected void deleteLongTapMessage() {
        //回転前に長押し処理がでねーようにダミーのイベントを送る
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 10, MotionEvent.ACTION_UP, 0, 0, 0);
        mOuterDiameterPlusImageView.dispatchTouchEvent(event);
        mOuterDiameterMinusImageView.dispatchTouchEvent(event);
        mInnerDiameterPlusImageView.dispatchTouchEvent(event);
        mInnerDiameterMinusImageView.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after the superclass has handled the change, so a step button held during rotation
        // receives the release.
        deleteLongTapMessage();
    }

    private View.OnClickListener getClickListenerOptionReset() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset restores both default indices, refreshes both rows, and sends 116 mm and
                // 43 mm to the stage in one call.
                mOuterDiameterIndex = mOuterDiameterDefaultIndex;
                mInnerDiameterIndex = mInnerDiameterDefaultIndex;

                float diameter = mOuterDiameterTable[mOuterDiameterIndex];
                updateViewOuter(diameter);

                diameter = mInnerDiameterTable[mInnerDiameterIndex];
                updateViewInner(diameter);

                updateDisclabelOption();
            }
        };
        return listener;
    }

    //ドキュメントのディスクレーベル設定に基づいて表示を初期化
    private void initView(View view) {
        mOuterDiameterTextView = (TextView)view.findViewById(R.id.option_outer_diameter_value_text);
        mInnerDiameterTextView = (TextView)view.findViewById(R.id.option_inner_diameter_value_text);

        LayoutDiscLabelData layoutDiscLabelData = getDocumentCurrentLayoutData().getDiscLabelData();
        float outer = layoutDiscLabelData.getOuter();
        float inner = layoutDiscLabelData.getInner();

        // getIndex returns -1 for a value not in the table, e.g. an outer of 121 mm; the default
        // index is then used and the shown value becomes 116 mm. This fallback only changes the
        // display, since the stage is not told until a button is pressed.
        mOuterDiameterIndex = getIndex(outer, mOuterDiameterTable);
        if (mOuterDiameterIndex < 0) {
            mOuterDiameterIndex = mOuterDiameterDefaultIndex;
            outer = mOuterDiameterTable[mOuterDiameterIndex];
        }
        mInnerDiameterIndex = getIndex(inner, mInnerDiameterTable);
        if (mInnerDiameterIndex < 0) {
            mInnerDiameterIndex = mInnerDiameterDefaultIndex;
            inner = mInnerDiameterTable[mInnerDiameterIndex];
        }

        updateViewOuter(outer);
        updateViewInner(inner);
    }

    private void updateViewOuter(float diameter) {
        String text = getDiameterText(diameter);
        mOuterDiameterTextView.setText(text);

        // Both buttons are re-enabled first so one disabled at an end becomes usable again after
        // moving away; then the button at the current end is disabled. The text comes from the
        // argument while enablement comes from mOuterDiameterIndex, so callers set the index
        // first.
        mOuterDiameterMinusImageView.setEnabled(true);
        mOuterDiameterPlusImageView.setEnabled(true);
        if (mOuterDiameterIndex == 0) {
            mOuterDiameterMinusImageView.setEnabled(false);
        } else if (mOuterDiameterIndex == (mOuterDiameterTable.length - 1)) {
            mOuterDiameterPlusImageView.setEnabled(false);
        }
    }

    private void updateViewInner(float diameter) {
        String text = getDiameterText(diameter);
        mInnerDiameterTextView.setText(text);

        // Same enablement rule as the outer row: the minus button is off at 18 mm and the plus
        // button is off at 46 mm.
        mInnerDiameterMinusImageView.setEnabled(true);
        mInnerDiameterPlusImageView.setEnabled(true);
        if (mInnerDiameterIndex == 0) {
            mInnerDiameterMinusImageView.setEnabled(false);
        } else if (mInnerDiameterIndex == (mInnerDiameterTable.length - 1)) {
            mInnerDiameterPlusImageView.setEnabled(false);
        }
    }

    private String getDiameterText(float mm) {
        // Locale.US keeps the decimal point a dot; e.g. 116 mm gives "116 mm / 4.57 inch" since
        // 116 / 25.4 ≈ 4.567.
        String text = String.format(Locale.US, "%.0f mm / %.2f inch", mm, mm / 25.4f);
        return text;
    }

    /**
     * Linear search with exact float equality, returning the first matching index or -1 when
     * nothing matches, including an empty table.
     */
    private int getIndex(float mm, float[] table) {
        int index = -1;
        for (int i = 0; i < table.length; i++) {
            if (table[i] == mm) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void updateDisclabelOption() {
        // Reads both current table values so the stage gets the full pair even when only one
        // diameter changed.
        float outer = mOuterDiameterTable[mOuterDiameterIndex];
        float inner = mInnerDiameterTable[mInnerDiameterIndex];
        setDisclabelOption(outer, inner);
    }

    private void setDisclabelOption(float outer, float inner) {
        // When this board has no parent fragment the change is dropped without any effect.
        CollageStageFragment fragment = (CollageStageFragment) getParentFragment();
        if (fragment != null) {
            fragment.setDisclabelOption(outer, inner);
        }
    }
}

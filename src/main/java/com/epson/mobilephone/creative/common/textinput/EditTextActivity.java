/*
 * Holds the style of one text in five fields, plus the text in the entry field. They are filled in
 * onCreate from saved state or the start extras, changed through the option fragments' listener
 * callbacks, saved in onSaveInstanceState and returned by returnText. Each change calls
 * updatePreview so the entry field shows the current style. showTab swaps in the option fragment
 * for a tab and passes it the current value as arguments.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;

/**
 * Text entry for a text element of a collage: the text itself and its font, colour, alignment,
 * letter spacing and bold, shown as they are chosen. Started with the current values as extras
 * ("text", "color", "font", "text_alignment", "text_ltr_spacing", "text_bold"), or none for a new
 * text; the OK button returns the same extras with RESULT_OK. OK is only enabled while the text has
 * characters other than spaces.
 */
public class EditTextActivity extends ActivityIACommon implements
        TextFontFragment.OnTextFontEditListener,
        TextColorFragment.OnTextColorEditListener,
        TextAlignmentFragment.OnFragmentInteractionListener,
        TextDecorationsFragment.OnLtrSpacingSliderListener,
        TextDecorationsFragment.OnTextBoldBtnListener {

    /**
     * These keys serve for the start extras, the saved state and the result, so onCreate reads all
     * of them with one piece of code.
     */
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_COLOR = "color";
    public static final String EXTRA_FONT = "font";
    public static final String EXTRA_ALIGNMENT = "text_alignment";
    public static final String EXTRA_LTR_SPACING = "text_ltr_spacing";
    public static final String EXTRA_BOLD = "text_bold";

    /**
     * Set only in saved state. A start intent without it opens on the font tab.
     */
    private static final String STATE_TAB = "edit_text_tab";

    private static final int TAB_FONT = 0;
    private static final int TAB_COLOR = 1;
    private static final int TAB_ALIGNMENT = 2;
    private static final int TAB_DECORATION = 3;

    private EditText mEditText;
    private Button mOkButton;

    private String mFontName;
    private int mColor;
    private int mAlignment;
    private float mLtrSpacing;
    private boolean mBold;
    /**
     * Remembered so that a recreated screen returns to the tab last shown.
     */
    private int mTab = TAB_FONT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edittext_activity);

        Toolbar toolbar = findViewById(R.id.navigation_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Saved state is read first, so after recreation the edited values are used rather than
        // the ones the screen started with.
        Bundle values = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // Defaults for a new text: empty, the default font, black, left aligned, spacing 0 and not
        // bold. Each one stays whenever its key is missing.
        String text = "";
        mFontName = FontUtil.getDefaultFontName();
        mColor = Color.BLACK;
        mAlignment = TextAlignmentFragment.TEXT_ALIGNMENT_LEFT;
        mLtrSpacing = 0f;
        mBold = false;
        if (values != null) {
            text = values.getString(EXTRA_TEXT, "");
            String font = values.getString(EXTRA_FONT);
            // A missing font keeps the default name, so mFontName never becomes null.
            if (font != null) {
                mFontName = font;
            }
            mColor = values.getInt(EXTRA_COLOR, Color.BLACK);
            mAlignment = values.getInt(EXTRA_ALIGNMENT, TextAlignmentFragment.TEXT_ALIGNMENT_LEFT);
            mLtrSpacing = values.getFloat(EXTRA_LTR_SPACING, 0f);
            mBold = values.getBoolean(EXTRA_BOLD, false);
            mTab = values.getInt(STATE_TAB, TAB_FONT);
        }

        // Must be assigned before setText, because setText runs the filter, whose callback enables
        // this button.
        mOkButton = findViewById(R.id.edit_text_ok);
        mOkButton.setOnClickListener(v -> returnText());

        mEditText = findViewById(R.id.edit_text_input);
        mEditText.setFilters(new InputFilter[]{new TextLengthFilter(
                length -> mOkButton.setEnabled(length > 0))});
        mEditText.setText(text);
        // Puts the cursor after the last character.
        mEditText.setSelection(mEditText.getText().length());
        // The starting state comes from hasText on the whole text.
        mOkButton.setEnabled(hasText(text));

        findViewById(R.id.edit_text_tab_font).setOnClickListener(v -> showTab(TAB_FONT));
        findViewById(R.id.edit_text_tab_color).setOnClickListener(v -> showTab(TAB_COLOR));
        findViewById(R.id.edit_text_tab_alignment).setOnClickListener(v -> showTab(TAB_ALIGNMENT));
        findViewById(R.id.edit_text_tab_decoration).setOnClickListener(v -> showTab(TAB_DECORATION));

        updatePreview();
        // On recreation the fragment manager restores the option fragment itself. Calling showTab
        // again would replace the restored fragment.
        if (savedInstanceState == null) {
            showTab(mTab);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_TEXT, mEditText.getText().toString());
        outState.putString(EXTRA_FONT, mFontName);
        outState.putInt(EXTRA_COLOR, mColor);
        outState.putInt(EXTRA_ALIGNMENT, mAlignment);
        outState.putFloat(EXTRA_LTR_SPACING, mLtrSpacing);
        outState.putBoolean(EXTRA_BOLD, mBold);
        outState.putInt(STATE_TAB, mTab);
    }

    /** The same rule as TextLengthFilter: lines of spaces only do not count. */
    private static boolean hasText(String text) {
        for (String line : text.split("\n", -1)) {
            if (!line.replaceAll(" ", "").replaceAll("\u3000", "").isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private void showTab(int tab) {
        mTab = tab;
        Fragment fragment;
        Bundle args = new Bundle();
        // Each fragment gets the current value under the key it reads. The decoration tab always
        // allows bold.
        switch (tab) {
            case TAB_COLOR:
                fragment = new TextColorFragment();
                args.putInt("textColor", mColor);
                fragment.setArguments(args);
                break;
            case TAB_ALIGNMENT:
                fragment = TextAlignmentFragment.newInstance(mAlignment);
                break;
            case TAB_DECORATION:
                fragment = new TextDecorationsFragment();
                args.putFloat("textLtrSpacing", mLtrSpacing);
                args.putBoolean("fontSupportsBold", true);
                args.putBoolean("textBoldEnabled", mBold);
                fragment.setArguments(args);
                break;
            case TAB_FONT:
            default:
                fragment = new TextFontFragment();
                args.putString("textFont", mFontName);
                fragment.setArguments(args);
                break;
        }
        // Replacing keeps a single option fragment in the container. commitAllowingStateLoss
        // applies the switch even after the state has been saved, but such a switch is not kept in
        // the saved state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.edit_text_option_container, fragment)
                .commitAllowingStateLoss();
        // Exactly one tab button is shown as selected.
        findViewById(R.id.edit_text_tab_font).setSelected(tab == TAB_FONT);
        findViewById(R.id.edit_text_tab_color).setSelected(tab == TAB_COLOR);
        findViewById(R.id.edit_text_tab_alignment).setSelected(tab == TAB_ALIGNMENT);
        findViewById(R.id.edit_text_tab_decoration).setSelected(tab == TAB_DECORATION);
    }

    /** The entry field shows the text as it will look. */
    private void updatePreview() {
        Typeface typeface = FontUtil.getNameToFont(this, mFontName);
        // A font name that FontUtil cannot resolve falls back to the system default typeface.
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        mEditText.setTypeface(typeface, mBold ? Typeface.BOLD : Typeface.NORMAL);
        mEditText.setTextColor(mColor);
        // The spacing is in ems, the unit that setLetterSpacing uses.
        mEditText.setLetterSpacing(mLtrSpacing);
        int gravity;
        // Center maps to CENTER_HORIZONTAL and right to END. Any other value, left included, maps
        // to START, and TOP keeps the text at the top.
        switch (mAlignment) {
            case TextAlignmentFragment.TEXT_ALIGNMENT_CENTER:
                gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case TextAlignmentFragment.TEXT_ALIGNMENT_RIGHT:
                gravity = Gravity.END;
                break;
            default:
                gravity = Gravity.START;
                break;
        }
        mEditText.setGravity(gravity | Gravity.TOP);
    }

    /**
     * Returns all six values under the same keys the screen reads at start, so the result can be
     * passed back in to edit the text again.
     */
    private void returnText() {
        Intent data = new Intent();
        data.putExtra(EXTRA_TEXT, mEditText.getText().toString());
        data.putExtra(EXTRA_COLOR, mColor);
        data.putExtra(EXTRA_FONT, mFontName);
        data.putExtra(EXTRA_ALIGNMENT, mAlignment);
        data.putExtra(EXTRA_LTR_SPACING, mLtrSpacing);
        data.putExtra(EXTRA_BOLD, mBold);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back returns no data, so the caller keeps its previous values.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /* choices of the option fragments */

    @Override
    public void OnTextFontEdit(String fontName) {
        // The value is applied to the preview now but reaches the caller only when OK is pressed.
        mFontName = fontName;
        updatePreview();
    }

    @Override
    public void OnTextColorEdit(int colorCode) {
        mColor = colorCode;
        updatePreview();
    }

    @Override
    public void onTextAlignmentSelected(int alignment) {
        mAlignment = alignment;
        updatePreview();
    }

    @Override
    public void onLtrSpacingSliderListener(float ltrSpacingValue) {
        mLtrSpacing = ltrSpacingValue;
        updatePreview();
    }

    @Override
    public void onTextBoldBtnListener(boolean boldEnabled) {
        mBold = boldEnabled;
        updatePreview();
    }
}

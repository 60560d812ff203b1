package com.epson.mobilephone.creative.common.printsetting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;

/**
 * Page range screen: the first and last page to print, between 1 and the "SHEETS" extra, the
 * first never after the last. Done stores them as START_PAGE and END_PAGE in "PrintSetting",
 * where the setting screen and the print functions read them; back leaves them as they were.
 */
public class PageRangeSetting extends ActivityIACommon implements View.OnClickListener {
    public static final String PREFS_NAME = "PrintSetting";

    protected int sheets;
    protected int startPage;
    protected int endPage;

    protected TextView startPageValue;
    protected TextView endPageValue;
    protected Button startPageMinus;
    protected Button startPagePlus;
    protected Button endPageMinus;
    protected Button endPagePlus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_range_setting);
        setActionBar(R.string.str_page_range, true);
        setWindowInsets((Toolbar) findViewById(R.id.navigation_bar), findViewById(R.id.page_range_root));

        sheets = Math.max(1, getIntent().getIntExtra("SHEETS", 1));

        SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        startPage = clamp(pref.getInt("START_PAGE", 1), 1, sheets);
        endPage = clamp(pref.getInt("END_PAGE", sheets), startPage, sheets);

        startPageValue = findViewById(R.id.start_page_value);
        endPageValue = findViewById(R.id.end_page_value);
        startPageMinus = findViewById(R.id.start_page_minus_button);
        startPagePlus = findViewById(R.id.start_page_plus_button);
        endPageMinus = findViewById(R.id.end_page_minus_button);
        endPagePlus = findViewById(R.id.end_page_plus_button);
        startPageMinus.setOnClickListener(this);
        startPagePlus.setOnClickListener(this);
        endPageMinus.setOnClickListener(this);
        endPagePlus.setOnClickListener(this);

        updateViews();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_page_minus_button) {
            startPage = clamp(startPage - 1, 1, endPage);
        } else if (id == R.id.start_page_plus_button) {
            startPage = clamp(startPage + 1, 1, endPage);
        } else if (id == R.id.end_page_minus_button) {
            endPage = clamp(endPage - 1, startPage, sheets);
        } else if (id == R.id.end_page_plus_button) {
            endPage = clamp(endPage + 1, startPage, sheets);
        }
        updateViews();
    }

    /** Shows both pages; a button that cannot move its page any further is disabled. */
    protected void updateViews() {
        startPageValue.setText(String.valueOf(startPage));
        endPageValue.setText(String.valueOf(endPage));
        startPageMinus.setEnabled(startPage > 1);
        startPagePlus.setEnabled(startPage < endPage);
        endPageMinus.setEnabled(endPage > startPage);
        endPagePlus.setEnabled(endPage < sheets);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuSettingsDone) {
            onDoneClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onDoneClick() {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        editor.putInt("START_PAGE", startPage);
        editor.putInt("END_PAGE", endPage);
        editor.commit();
        setResult(Activity.RESULT_OK);
        finish();
    }
}

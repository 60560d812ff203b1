/*
 * Lets the user choose between printing all pages or only the current page, marking the option
 * passed in through the BUNDLE_KEY_IS_PRINT_RANGE_ALL extra. Tapping either area writes the choice
 * back under that key, returns it with RESULT_OK and closes the screen.
 */
package com.epson.mobilephone.creative.variety.photobook.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;

public class PhotoBookPrintRange extends ActivityIACommon implements View.OnClickListener{

    /**
     * Stays false when the intent has no extras; if extras exist but lack the key, the default
     * makes it true.
     */
    private boolean isAll = false;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView(R.layout.activity_photo_book_print_range);

        Bundle argumentBundle = getIntent().getExtras();
        if ( null != argumentBundle ) {
            isAll = argumentBundle.getBoolean("BUNDLE_KEY_IS_PRINT_RANGE_ALL", true );
        }

        ImageView allAreaView = findViewById(R.id.print_range_all_selected_icon );
        ImageView selectedAreaView = findViewById(R.id.print_range_current_page_selected_icon );

        // Exactly one of the two check icons is visible, matching the incoming setting.
        if( isAll ){
            allAreaView.setVisibility( View.VISIBLE);
            selectedAreaView.setVisibility( View.INVISIBLE);
        }else{
            allAreaView.setVisibility( View.INVISIBLE);
            selectedAreaView.setVisibility( View.VISIBLE);
        }

        // 各ボタンにクリックリスナーを設定する
        setClickListener();

        //ツールバー周辺の設定
        setActionBar( R.string.Printing_Range,true );
        Toolbar toolbarInsets = findViewById( R.id.navigation_bar );
        LinearLayout layoutInsets = findViewById(R.id.linear_layout);
        setWindowInsets( toolbarInsets, layoutInsets );
    }

    /** 各ボタンにクリックリスナーを設定する */
    private void setClickListener() {
        LinearLayout allArea = findViewById(R.id.print_range_all_area);
        LinearLayout currentPageArea = findViewById(R.id.print_range_current_page_area);

        allArea.setOnClickListener(this);
        currentPageArea.setOnClickListener(this);
    }

    /** {@inheritDoc} */
    @Override
    public void onClick( View v ) {
        // Dispatches by view id; taps from any other view are ignored.
        int i = v.getId();
        if (i == R.id.print_range_all_area) {
            updateSetting(true);
        } else if (i == R.id.print_range_current_page_area) {
            updateSetting(false);
        }
    }

    private void updateSetting(boolean isAll) {
        // The launching intent is reused, so any extras it already carried go back to the caller
        // with the result.
        Intent intent = getIntent();
        intent.putExtra("BUNDLE_KEY_IS_PRINT_RANGE_ALL", isAll);
        setResult(Activity.RESULT_OK, intent);
        // setResult runs before finish so the caller receives the choice when this screen closes.
        this.finish();
    }
}

/*
 * Base activity for the app's screens. On create it locks phones to portrait and leaves tablets
 * free to rotate. setActionBar installs the layout's navigation_bar toolbar as the action bar, and
 * the toolbar's home button is routed to back navigation. Subclasses must set a content view that
 * contains R.id.navigation_bar before calling setActionBar, because the view is looked up at that
 * moment.
 */
package com.epson.mobilephone.creative.common.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.main.ViewUtils;

import javax.annotation.Nullable;

public abstract class ActivityIACommon extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(EPCommonUtil.isTablet(this)){
            // UNSPECIFIED hands the orientation choice back to the system, so tablets follow the
            // device's normal rotation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected void setActionBar(int resId,boolean showHomeAsUp){
        setActionBar(getResources().getString(resId), showHomeAsUp);
    }

    protected void setActionBar(String title, boolean showHomeAsUp){
        // The title is set before the toolbar is installed, so it is already the activity title
        // when the toolbar becomes the action bar.
        setTitle(title);
        setSupportActionBar((Toolbar)findViewById(R.id.navigation_bar));
        if(showHomeAsUp)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    protected void setWindowInsets(@Nullable View actionBarView, @Nullable View menuView){
        ViewUtils.applyWindowInsets(actionBarView, menuView, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The Up arrow enabled by setActionBar arrives as android.R.id.home. It is consumed
            // here and behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

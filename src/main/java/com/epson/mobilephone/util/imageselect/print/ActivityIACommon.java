/*
 * Base activity for the image-selection screens that applies a screen orientation chosen by device
 * size and sets up a toolbar as the action bar. A device counts as a tablet when its smallest
 * screen width is at least 600dp. The tablet or phone orientation is requested in onCreate and
 * again whenever setScreenOrientation changes the two values. Subclasses call setActionBar after
 * their layout is set, since it looks up the toolbar and border views by id.
 */
package com.epson.mobilephone.util.imageselect.print;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.epson.mobilephone.util.imageselect.R;

public abstract class ActivityIACommon extends AppCompatActivity {

    /**
     * -1 equals SCREEN_ORIENTATION_UNSPECIFIED, so the system picks the orientation until a
     * subclass sets these, either before calling super.onCreate or through setScreenOrientation.
     */
    protected int mScreenOrientationSmart = -1;
    protected int mScreenOrientationTablet = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isTablet(this)) {
            setRequestedOrientation(mScreenOrientationTablet);
        } else {
            setRequestedOrientation(mScreenOrientationSmart);
        }
    }


    public static boolean isTablet(Context context) {
        Configuration cfg = context.getResources().getConfiguration();

        int scrWidth = cfg.smallestScreenWidthDp;

        return (scrWidth >= 600);
    }

    protected void setActionBar(int titleResId, boolean showHomeAsUp) {
        setActionBar(getResources().getString(titleResId), showHomeAsUp);
    }

    protected void setActionBar(String title, boolean showHomeAsUp) {
        setActionBar(title, showHomeAsUp, R.color.app_key_color);
    }

    // borderResId is the color resource applied to the border line under the toolbar.
    protected void setActionBar(String title, boolean showHomeAsUp, int borderResId) {
        setTitle(title);
        setSupportActionBar((Toolbar) findViewById(R.id.navigation_bar_imgsel));
        View lineView = findViewById(R.id.imgsel_border_line);
        if (lineView != null) {
            lineView.setBackgroundColor(getResources().getColor(borderResId));
        }

        if (showHomeAsUp) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button, shown when showHomeAsUp is true, behaves like the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void setScreenOrientation(int orientationSmart, int orientationTablet) {
        mScreenOrientationSmart = orientationSmart;
        mScreenOrientationTablet = orientationTablet;
        if(isTablet(this)) {
            setRequestedOrientation(mScreenOrientationTablet);
        } else {
            setRequestedOrientation(mScreenOrientationSmart);
        }
    }


    public int getScreenOrientationSmart() {
        return mScreenOrientationSmart;
    }

    public int getScreenOrientationTablet() {
        return mScreenOrientationTablet;
    }
}

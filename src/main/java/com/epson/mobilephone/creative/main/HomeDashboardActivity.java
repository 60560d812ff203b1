/*
 * Hosts the home dashboard: a three-page ViewPager2 holding Home, Create+ and stored-data
 * fragments, switched only through the bottom navigation bar because swiping is turned off. A
 * selection in the bar moves the pager, the page-change callback records the position and tells
 * that page's fragment it was selected, and back presses go first to that fragment. Both calls
 * reach a fragment only if it implements BottomNavFragmentInterface. On every resume a one-shot
 * flag in the "prefs_navigation" preferences can send the user back to the Home tab.
 */
package com.epson.mobilephone.creative.main;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.pushnotif.NotificationUtils;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.main.dashboard.CreatePlusFragment;
import com.epson.mobilephone.creative.main.dashboard.SavedDataFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class HomeDashboardActivity extends ActivityIACommon implements CommonDefine {
    private GaTrackerData mGaTrackerData;

    BottomNavigationView bottomNavigationView;
    private ViewPager2 viewPager2;
    /**
     * Read from the launching intent ("license_display" and "Function") before the adapter is
     * created, and passed to the Home fragment when it is built.
     */
    public boolean isLicenseChecked;
    public int sharedOpenFunction;

    /**
     * -1 until a page has been selected; back handling looks up the fragment at this position.
     */
    private int lastPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_dashboard);
        NotificationUtils.clearNotifications(getApplicationContext());
        isLicenseChecked = getIntent().getBooleanExtra("license_display", false);
        sharedOpenFunction = getIntent().getIntExtra("Function", 0);

        setActionBar(R.string.app_name,false);
        Toolbar toolbar = findViewById(R.id.navigation_bar);
        setWindowInsets(toolbar, null); // Apply insets to the toolbar

        mGaTrackerData = GaTrackerData.getInstance(this);
        viewPager2=findViewById(R.id.dashboard_container);
        MyFragmentStateAdapter pagerAdapter=new MyFragmentStateAdapter(this);
        viewPager2.setAdapter(pagerAdapter);
        // Swiping is disabled, so only the bottom navigation bar changes pages.
        viewPager2.setUserInputEnabled(false);

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Stored before notifying the fragment so onBackPressed targets the page now
                // shown; if the pager has not added that fragment yet the lookup gives null and no
                // notification is sent.
                lastPosition = position;
                Fragment currentFragment = getActiveFragment(position);
                if (currentFragment instanceof BottomNavFragmentInterface) {
                    ((BottomNavFragmentInterface) currentFragment).onTabSelected();
                }
            }
        });

        // Wires the bottom bar listener after the pager exists, since the listener drives
        // viewPager2.
        fragmentTransition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkGoToHomeTab();
    }


    /**
     * checks a flag in navigation shared preference to switch to
     * home screen bottom navigation bar view
     */
    private void checkGoToHomeTab() {
        SharedPreferences preferences = getSharedPreferences("prefs_navigation", MODE_PRIVATE);
        boolean goHome = preferences.getBoolean("go_to_home_tab", false);
        if (goHome) {
            // Selecting the Home item runs the bar's item-selected listener, which sets the title
            // and moves the pager; the flag is then cleared so the switch happens only on the
            // first resume after it was set.
            switchToHomeScreen();
            // reset the flag
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("go_to_home_tab", false);
            editor.apply();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        Fragment activeFragment = getActiveFragment(lastPosition);
        // The fragment handles back first and returning true consumes it; if there is no fragment
        // at lastPosition (for example -1 before any page is selected) or it does not implement
        // the interface, default back handling runs.
        if (!(activeFragment instanceof BottomNavFragmentInterface)
                || !((BottomNavFragmentInterface) activeFragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void fragmentTransition(){
        bottomNavigationView=findViewById(R.id.bottom_nav_view);
        // Each branch acts only when the pager is not already on that page, so reselecting the
        // current tab does nothing; the listener always returns true so the tapped item shows as
        // selected. Pages change without animation, and only the Create+ and stored-data tabs send
        // a tap event.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            int menuId = item.getItemId();
            if (menuId == R.id.menuHome && viewPager2.getCurrentItem() != FragmentPositions.HOME){
                        setTitle(R.string.app_name);
                viewPager2.setCurrentItem(FragmentPositions.HOME, false);
            } else if (menuId == R.id.menuCreatePlus && viewPager2.getCurrentItem() != FragmentPositions.CREATE_PLUS) {
                        setTitle(R.string.str_create_plus);
                viewPager2.setCurrentItem(FragmentPositions.CREATE_PLUS, false);
                        GaSendTapData("TabBar-Create+");
            } else if (menuId == R.id.menuSavedData && viewPager2.getCurrentItem() != FragmentPositions.STORED_DATA) {
                        setTitle(R.string.str_stored_data);
                viewPager2.setCurrentItem(FragmentPositions.STORED_DATA,false);
                        GaSendTapData("TabBar-SavedData");
                    }
            return true;
                });
            }

    public void switchToHomeScreen(){
        // Looks the bar up again, so this works even if called before fragmentTransition has
        // assigned the field.
        bottomNavigationView=findViewById(R.id.bottom_nav_view);
        bottomNavigationView.setSelectedItemId(R.id.menuHome);
    }
    /**
     * Skips the event when no tracker instance was obtained.
     */
    private void GaSendTapData(String tapData) {
        if (mGaTrackerData != null) {
            mGaTrackerData.sendTapData(this,tapData);
        }
    }

    /**
     * Pager positions; they must match the cases in createFragment and stay below the count
     * returned by getItemCount.
     */
    private static class FragmentPositions {
        static final int HOME = 0;
        static final int CREATE_PLUS = 1;
        static final int STORED_DATA = 2;
    }

    private class MyFragmentStateAdapter extends FragmentStateAdapter {
        public MyFragmentStateAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case FragmentPositions.HOME:
                    return IprintHome.newInstance(isLicenseChecked,sharedOpenFunction);
                case FragmentPositions.CREATE_PLUS:
                    return new CreatePlusFragment();
                case FragmentPositions.STORED_DATA:
                    return new SavedDataFragment();
                default:
                    // Any other position falls back to a new Home fragment; with an item count of
                    // 3 only positions 0 to 2 are requested.
                    return IprintHome.newInstance(isLicenseChecked,sharedOpenFunction);
            }
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }

    private Fragment getActiveFragment(int position) {
        // FragmentStateAdapter adds each page fragment with tag "f" followed by its item id, which
        // by default equals the position, so position 1 maps to "f1"; the result is null if that
        // page has not been created.
        String tag = "f" + position;
        return getSupportFragmentManager().findFragmentByTag(tag);
    }
}

/*
 * Hosts a tabbed image picker: a ViewPager whose pages come from a list of PagerAdapterItem built
 * in onCreate from the select-mode bit flags, with a TabLayout bound to it. Most calls (grid
 * navigation, reload, back handling, activity results) look up the fragment under the selected
 * tab, cast it to TabItemFragment and delegate to it, so mTabLayout and mSectionsPagerAdapter must
 * have been set by onCreate first. The activity ends through goNext with RESULT_OK and the chosen
 * files and URIs, or through cancel_exit with RESULT_CANCELED. Both report the two tap counters
 * kept in fields.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.print.Util.EpLog;
import com.epson.mobilephone.util.imageselect.print.Util.IActivityResult;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.TabItemFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.photolibrary.PhotoLibraryImageFolderListFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Implements the dialog callback so that any callback from a LocalAlertDialogFragment hides the
 * progress dialog.
 */
public class ImageSelectActivity extends PhotoImageSelectActivity implements LocalAlertDialogFragment.DialogCallback {
    public static final String PARAM_SELECT_MODE = "param_select_mode";
    public static final String PARAM_PHOTOLIB_DRAW = "photolib_draw";
    /**
     * Result code set when the activity is recreated from saved state and finishes at once instead
     * of rebuilding its tabs.
     */
    private static final int RESULT_APP_TERMINATE = 9;
    private static final String DIALOG_TAG = "executing_dialog_tag";
    /**
     * Bit flags read from the PARAM_SELECT_MODE extra and tested with a bitwise AND when pages are
     * built; defaults to SELECT_MODE_IPRINT.
     */
    protected int mSelectMode = ImageSelectActivity.SELECT_MODE_IPRINT;
    /**
     * Read from PARAM_PHOTOLIB_DRAW and handed to the photo library fragment; true when the extra
     * is absent.
     */
    protected boolean mPhotoLibDraw = true;
    /**
     * This class assigns these keys only their null initializers; the getters at the end return
     * whatever they hold.
     */
    protected String mInstaApiKey = null;
    protected String mInstaSecKey = null;
    public final static int SELECT_MODE_IPRINT = 0x1;
    public static final String PAGER_ITEM_TAG_ALBUM = "pager_item_tag_album";
    public static final String ARG_PAGER_ADAPTER_ITEM = "arg_pager_adapter_item";
    /**
     * Registered in a field initializer because AndroidX requires registerForActivityResult before
     * the activity is started; the callback sends every result to the selected tab.
     */
    private ActivityResultLauncher activityResultLauncherImagePager = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(final ActivityResult result) {
                    launcherActivityResultImagePager(result);
                }
            }
    );
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    @Override
    public void runActivityLauncher(Intent intent, int requestCode) {
        // Only REQUEST_CODE_IMAGE_PAGER is launched; any other code is silently ignored, so callers
        // must pass it for the image pager result to be routed back through
        // launcherActivityResultImagePager.
        if (requestCode == ImageGridFragment.REQUEST_CODE_IMAGE_PAGER) {
            activityResultLauncherImagePager.launch(intent);
        }
    }
    private ImageSectionPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;

    private TabLayout mTabLayout;
    /**
     * Index of the album page; it is the only page onCreate adds, so it is always position 0 when
     * present.
     */
    public final static int TABLAYOUT_POSITION_ARBUM = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system recreated the activity, so it finishes with code 9
        // and skips all view setup, leaving mTabLayout and the adapter null.
        if(savedInstanceState != null){
            // restored after the process was killed: end this activity
            setResult(RESULT_APP_TERMINATE);
            finish();
            return;
        }else {
            // activity onCreate
            Intent intent = getIntent();
            if(intent != null) {
                mSelectMode = intent.getIntExtra(PARAM_SELECT_MODE, SELECT_MODE_IPRINT);
                mPhotoLibDraw = intent.getBooleanExtra(PARAM_PHOTOLIB_DRAW, true);
            }

            // pagerItems
            ArrayList<PagerAdapterItem> pagerItems = new ArrayList<>();
            // Bit test, e.g. mode 1 gives 1 & 1 = 1 and the album page is added; mode 0 gives 0
            // and the pager stays empty.
            if ((SELECT_MODE_IPRINT & mSelectMode) != 0) {
                PhotoLibraryImageFolderListFragment photoLibOptionsFragment =
                        new PhotoLibraryImageFolderListFragment();
                photoLibOptionsFragment.setmPhotoLibDraw(mPhotoLibDraw);
                pagerItems.add(new PagerAdapterItem(photoLibOptionsFragment,
                        getString(R.string.tab_item_album), PAGER_ITEM_TAG_ALBUM));
            }

            // adapter setting
            FragmentManager fm = getSupportFragmentManager();
            mSectionsPagerAdapter = new ImageSectionPagerAdapter(fm, this, pagerItems);

            // pager setting
            mViewPager = (ViewPager)findViewById(R.id.container);
            mViewPager.setAdapter(mSectionsPagerAdapter);

            // tabLayout setting
            mTabLayout = (TabLayout)findViewById(R.id.image_selector_tab);
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            mTabLayout.setBackgroundResource(R.color.clean);

            // Creates one tab per adapter page, titled from the adapter, and keeps tab and page
            // selection in sync.
            mTabLayout.setupWithViewPager(mViewPager);


            // Exact comparison, not a bit test: mode 1 hides the tab bar, while a mode with extra
            // bits set, such as 3, keeps it visible.
            if (mSelectMode == SELECT_MODE_IPRINT) {
                mTabLayout.setVisibility(View.GONE);

            }

            // On selection, hides the soft keyboard when the album tab is chosen, reloads that
            // tab's fragment, moves the pager to it with animation and refreshes the title.
            mTabLayout.addOnTabSelectedListener(
                    new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            int position = tab.getPosition();
                            InputMethodManager inputManager;
                            if (position == TABLAYOUT_POSITION_ARBUM && mTabLayout != null) {

                                inputManager = (InputMethodManager) ImageSelectActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.hideSoftInputFromWindow(mTabLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            // Assumes every adapter page is a TabItemFragment; any other fragment
                            // type throws ClassCastException here.
                            TabItemFragment tabItemFragment = (TabItemFragment) mSectionsPagerAdapter.getItem(position);
                            tabItemFragment.reload();
                            mViewPager.setCurrentItem(tab.getPosition(), true);
                            updateTitle(null);
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {

                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    }
            );

            // Counters start at zero for each new session and are reported back in goNext or
            // cancel_exit.
            mPhotoLibraryTapCount = 0;
            mLibraryCopyTapCount = 0;
        }
    }

    /**
     * Returns a new PhotoImageFinder whichever tab is selected, and also when no tab layout
     * exists.
     */
    @Override
    public ImageFinder getImageFinder() {
        if (mTabLayout != null) {
            int pager_position = mTabLayout.getSelectedTabPosition();
            return new PhotoImageFinder();
        }
        return new PhotoImageFinder();
    }

    /**
     * Enables the thumbnail-type action only while the selected page carries the album tag; the
     * inflated menu must contain that item, and no page for the position leaves the menu
     * unchanged.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        int pager_position = mTabLayout.getSelectedTabPosition();
        PagerAdapterItem item = mSectionsPagerAdapter.getPagerItem(pager_position);
        if (item != null) {
            MenuItem menuItem = menu.findItem(R.id.action_thumbnail_type_select);

            String tag = item.getTag();
            if (PAGER_ITEM_TAG_ALBUM.equals(tag)) {
                menuItem.setEnabled(true);
            } else {
                menuItem.setEnabled(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the picker only at folder level, when cancel_exit finds no open grid;
        // otherwise the superclass handles it.
        if (id == android.R.id.home) {
            if (cancel_exit()) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        // Back on key down follows the same rule as home: it finishes with RESULT_CANCELED only
        // when no grid is open.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                {
                    if (cancel_exit()) {
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
/*****
 ******************************** private method *********************************
 *****/
private void launcherActivityResultImagePager(final ActivityResult result){
    // Forwards the image pager's result to the selected tab's fragment as an IActivityResult,
    // always with request code 2 whatever code was used to launch.
    int pager_position = mTabLayout.getSelectedTabPosition();
    IActivityResult item = (TabItemFragment) mSectionsPagerAdapter.getItem(pager_position);
    if (item != null) {
        item.runActivityResult(result, 2);
    }
}
    /**
     * Only builds the intent, so the caller must start it. PARAM_PHOTOLIB_DRAW is not set, so
     * onCreate falls back to true.
     */
    public static Intent startAddImageSelect(Activity context,
                                             int max_select_num,
                                             ArrayList<String> selected_items,
                                             int select_mode,
                                             int scr_ori_smart,
                                             int scr_ori_tablet) {
        Intent intent = new Intent(context,
                ImageSelectActivity.class);

        intent.putExtra("selected_files", selected_items);
        intent.putExtra("param_max_select_number", max_select_num);
        intent.putExtra(PARAM_SELECT_MODE, select_mode);
        intent.putExtra("param_scr_ori_smart", scr_ori_smart);
        intent.putExtra("param_scr_ori_tablet", scr_ori_tablet);

        return intent;
    }

    /**
     * Same as the overload above, but also passes the already selected content URIs under
     * "selected_uri".
     */
    public static Intent startAddImageSelect(Activity context,
                                             int max_select_num,
                                             ArrayList<String> selected_items,
                                             ArrayList<Uri> selected_uri,
                                             int select_mode,
                                             int scr_ori_smart,
                                             int scr_ori_tablet) {
        Intent intent = new Intent(context,
                ImageSelectActivity.class);

        intent.putExtra("selected_files", selected_items);
        intent.putExtra("selected_uri", selected_uri);
        intent.putExtra("param_max_select_number", max_select_num);
        intent.putExtra(PARAM_SELECT_MODE, select_mode);
        intent.putExtra("param_scr_ori_smart", scr_ori_smart);
        intent.putExtra("param_scr_ori_tablet", scr_ori_tablet);

        return intent;
    }

    /**
     * Opens a grid for the given folder inside the selected tab; nothing happens if the adapter
     * returns no fragment.
     */
    @Override
    public void startImageGridFragment(String folderTitle) {
        int pager_position = mTabLayout.getSelectedTabPosition();
        TabItemFragment fragment = (TabItemFragment) mSectionsPagerAdapter.getItem(pager_position);
        if (fragment != null) {
            fragment.startImageGridFragment(folderTitle);
        }
    }
    /**
     * Opens a grid from an explicit list of image paths inside the selected tab.
     */
    @Override
    public void startImageGridFragment(ArrayList<String> imagePathArrayList) {
        int pager_position = mTabLayout.getSelectedTabPosition();
        TabItemFragment fragment = (TabItemFragment) mSectionsPagerAdapter.getItem(pager_position);
        if (fragment != null) {
            fragment.startImageGridFragment(imagePathArrayList);
        }
    }

    /**
     * The only tab lookup that checks for null fields, so it returns null safely after the
     * saved-state path. A null result means folder level, which cancel_exit relies on.
     */
    @Override
    protected ImageGridFragment getGridFragment() {
        ImageGridFragment gridFragment = null;
        if (null != mTabLayout && mSectionsPagerAdapter != null) {
            int pager_position = mTabLayout.getSelectedTabPosition();
            TabItemFragment fragment = (TabItemFragment) mSectionsPagerAdapter.getItem(pager_position);
            if (fragment != null) {
                gridFragment = fragment.getGridFragment();
            }
        }
        return gridFragment;
    }

    /**
     * Returns false when there is no fragment; otherwise it returns the fragment's own answer
     * about whether it popped back toward the folder view.
     */
    @Override
    protected boolean popFragmentStackToFolderView() {
        int pager_position = mTabLayout.getSelectedTabPosition();
        TabItemFragment fragment = (TabItemFragment) mSectionsPagerAdapter.getItem(pager_position);
        if (fragment != null) {
            return fragment.popFragmentStackToFolderView();
        }
        return false;
    }

    /**
     * If nothing could be popped, the activity finishes without calling setResult, so the caller
     * gets Android's default RESULT_CANCELED with no extras and no tap counts.
     */
    @Override
    public void onBackPressed() {
        if (!popFragmentStackToFolderView()) {
            super.finish();
        }
    }

    /**
     * Reloads only the fragment under the selected tab; other pages keep their state.
     */
    @Override
    protected void reloadFragment() {
        int pager_position = mTabLayout.getSelectedTabPosition();
        TabItemFragment fragment = (TabItemFragment) mSectionsPagerAdapter.getItem(pager_position);
        if (fragment != null) {
            fragment.reloadFragment();
        }
    }

    /**
     * Index-based lookup on the adapter; throws NullPointerException if called after the
     * saved-state path, where the adapter stays null.
     */
    public PagerAdapterItem getPagerItem(int index) {
        return mSectionsPagerAdapter.getPagerItem(index);
    }


    /**
     * Returns the selector's file paths and URIs with RESULT_OK. "epson_color_mode" is always
     * true, and both tap counters are included.
     */
    @Override
    public void goNext() {
        EpLog.i("");
        Intent resultIntent = new Intent();
        ArrayList<String> file_list = getImageSelector().getFileArrayList();
        ArrayList<Uri> uri_list = getImageSelector().getUriArrayList();
        resultIntent.putExtra("imageList",file_list);
        resultIntent.putExtra("uriList",uri_list);
        resultIntent.putExtra("epson_color_mode", true);
        resultIntent.putExtra("PhotoLibrary", mPhotoLibraryTapCount);
        resultIntent.putExtra("LibraryCopy",mLibraryCopyTapCount);
        setResult(Activity.RESULT_OK,resultIntent);
        finish();
    }

    /**
     * Returns true only when it has set RESULT_CANCELED and finished, which happens when no grid
     * fragment is open. With a grid open it returns false so the caller falls through to default
     * handling.
     */
    private boolean cancel_exit() {
        boolean matched = false;
        ImageGridFragment fr = getGridFragment();
        if (fr == null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("PhotoLibrary", mPhotoLibraryTapCount);
            resultIntent.putExtra("LibraryCopy",mLibraryCopyTapCount);
            setResult(Activity.RESULT_CANCELED, resultIntent);
            finish();
            matched = true;
        }
        return matched;
    }

    /**
     * Ignores requestCode; every dialog callback just hides the progress dialog.
     */
    @Override
    public void onDialogCallback(int requestCode) {
        enableProgress(false);
    }

    /**
     * Passing true dismisses any dialog already shown before showing a new one, so at most one is
     * tracked. Passing false dismisses it, prints any dismiss exception instead of throwing, and
     * always clears the field.
     */
    public void enableProgress(boolean showFlag) {
        if (showFlag) {
            if (null != dialog) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = new ExecutingDialogFragment();
            dialog.show(getSupportFragmentManager(), DIALOG_TAG);
        } else {
            if (null != dialog) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dialog = null;
        }
    }

    // TAP Count
    private int mPhotoLibraryTapCount;
    /**
     * Bumped through the public increment methods and sent back under "LibraryCopy";
     * mPhotoLibraryTapCount is sent under "PhotoLibrary".
     */
    private int mLibraryCopyTapCount;
    /**
     * The progress dialog currently shown, or null; only enableProgress sets or clears it.
     */
    private ExecutingDialogFragment dialog = null;

    /**
     * Called from outside this class; the count survives until the result intent is built.
     */
    public void incrementPhotoLibraryTapCount() {
        mPhotoLibraryTapCount++;
    }

    public void incrementLibraryCopyTapCount() {
        mLibraryCopyTapCount++;
    }

    /**
     * Returns the stored key unchanged, null unless some other code has assigned it.
     */
    public String getInstaApiKey() {
        return mInstaApiKey;
    }

    public String getInstaSecKey() {
        return mInstaSecKey;
    }
}

/*
 * Hosts an image picker with two possible pages, an album folder list and an Instagram folder
 * list, in a ViewPager with a tab bar. Bit flags in the select-mode extra decide which pages are
 * added. Most navigation calls from the base activity, such as opening a grid, popping back to
 * folders, reloading and activity results, are handed to the TabItemFragment of the selected tab.
 * Back and home finish with RESULT_CANCELED only while no grid is showing, and goNext finishes
 * with RESULT_OK and the chosen files; both results carry two tap counters. enableProgress shows
 * and hides a single progress dialog, and onDialogCallback hides it and refreshes the Instagram
 * page.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.print.Util.EpLog;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFinder;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageGridFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSectionPagerAdapter;
import com.epson.mobilephone.util.imageselect.print.imgsel.LocalAlertDialogFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.PagerAdapterItem;
import com.epson.mobilephone.util.imageselect.print.imgsel.PhotoImageFinder;
import com.epson.mobilephone.util.imageselect.print.imgsel.PhotoImageSelectActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.photolibrary.PhotoLibraryImageFolderListFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class InstagramImageSelectActivity extends PhotoImageSelectActivity implements LocalAlertDialogFragment.DialogCallback {

    /**
     * These positions match the pages only when both pages are present; with a single page,
     * whichever page exists sits at position 0.
     */
    public static final int TABLAYOUT_POSITION_ARBUM = 0;
    public static final int TABLAYOUT_POSITION_INSTAGRAM = 1;

    public static final String ARG_PAGER_ADAPTER_ITEM = "arg_pager_adapter_item";
    public static final String PAGER_ITEM_TAG_ALBUM = "pager_item_tag_album";
    public static final String PAGER_ITEM_TAG_INSTAGRAM = "pager_item_tag_instagram";

    /**
     * Read as bit flags: 1 adds the album page, 2 adds the Instagram page, and 3 adds both.
     */
    public static final String PARAM_SELECT_MODE = "param_select_mode";
    public static final int SELECT_MODE_IPRINT = 1;
    public static final int SELECT_MODE_INSTAGRAM = 2;
    protected int mSelectMode = SELECT_MODE_IPRINT;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private ImageSectionPagerAdapter mSectionsPagerAdapter;
    /**
     * Both counters start at zero in onCreate, grow through the increment methods and are returned
     * in the result intents of goNext and cancel_exit.
     */
    private int mPhotoLibraryTapCount;
    private int mLibraryCopyTapCount;

    private final static String DIALOG_TAG = "executing_dialog_tag";
    /**
     * At most one progress dialog is tracked here; enableProgress replaces or clears it.
     */
    private ExecutingDialogFragment dialog = null;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent src_intent = this.getIntent();
        if (src_intent != null) {
            // Without the extra, the album-only mode stays in effect.
            mSelectMode = src_intent.getIntExtra(PARAM_SELECT_MODE, SELECT_MODE_IPRINT);
        }

        ArrayList<PagerAdapterItem> list = new ArrayList<>();
        // Example: mode 3 puts the album at position 0 and Instagram at position 1, while mode 2
        // puts only Instagram at position 0.
        if((mSelectMode & SELECT_MODE_IPRINT) != 0)
            list.add(new PagerAdapterItem(new PhotoLibraryImageFolderListFragment(), getString(R.string.tab_item_album), PAGER_ITEM_TAG_ALBUM));
        if((mSelectMode & SELECT_MODE_INSTAGRAM) != 0)
            list.add(new PagerAdapterItem(new InstagramImageFolderListFragment(), getString(R.string.tab_item_instagram), PAGER_ITEM_TAG_INSTAGRAM));

        // The adapter owns the page list, and every lookup by selected tab position below goes
        // through it.
        mSectionsPagerAdapter = new ImageSectionPagerAdapter(getSupportFragmentManager(), InstagramImageSelectActivity.this, list);

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mTabLayout = (TabLayout) findViewById(R.id.image_selector_tab);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setBackgroundResource(R.color.clean);
        mTabLayout.setupWithViewPager(mViewPager);

        // Only the two single-page values hide the bar; mode 3 keeps both tabs visible.
        if(mSelectMode == SELECT_MODE_IPRINT || mSelectMode == SELECT_MODE_INSTAGRAM) {
            // 1つしかない場合非表示にする
            mTabLayout.setVisibility(View.GONE);
        }

        // Runs after the pager has its adapter, so an Instagram-only pager can be marked as in the
        // foreground and shown at once.
        checkInstagramFragmentTop();

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                int position = tab.getPosition();

                // アルバムタブが選択された場合キーボードを隠す
                if (position == TABLAYOUT_POSITION_ARBUM && mTabLayout != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(mTabLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Assumes every page fragment implements TabItemFragment; the page is reloaded
                // before the pager moves to it.
                TabItemFragment item = (TabItemFragment) mSectionsPagerAdapter.getItem(position);
                item.reload();

                mViewPager.setCurrentItem(tab.getPosition(), true);

                updateTitle(null);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mPhotoLibraryTapCount = 0;
        mLibraryCopyTapCount = 0;

    }

    /**
     * With exactly one page, checks whether that page is the Instagram folder list by exact class
     * match, which leaves out subclasses. If it is, the page is marked as in the foreground and
     * shown. With two pages this does nothing.
     */
    private void checkInstagramFragmentTop() {
        try {
            if (mSectionsPagerAdapter.getCount() == 1) {
                Fragment item = mSectionsPagerAdapter.getPagerItem(0).getFragment();
                if (item.getClass() == getClass().getClassLoader().loadClass("com.epson.mobilephone.util.imageselect.print.imgsel.instagram.InstagramImageFolderListFragment")) {
                    ((InstagramImageFolderListFragment)item).setmIsFragmentForground(true);
                    mViewPager.setCurrentItem(0,true);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * In Instagram-only mode the single page sits at position 0, so the position is forced to the
     * Instagram constant. Example: mode 2 with selected tab 0 yields an InstagramImageFinder. Any
     * position other than 1 yields a PhotoImageFinder, as does a call made before the tab bar
     * exists.
     */
    @Override
    public ImageFinder getImageFinder() {
        ImageFinder ret;
        if(mTabLayout != null) {
            int position = mTabLayout.getSelectedTabPosition();
            if (mSelectMode == SELECT_MODE_INSTAGRAM) {
                position = TABLAYOUT_POSITION_INSTAGRAM;
            }
            switch (position) {
                case TABLAYOUT_POSITION_ARBUM:
                default:
                    ret = new PhotoImageFinder();
                    break;
                case TABLAYOUT_POSITION_INSTAGRAM:
                    ret = new InstagramImageFinder(this);
                    break;
            }
        }else{
            ret = new PhotoImageFinder();
        }
        return ret;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The thumbnail-type action is enabled only while the album page is selected.
        int selectedtab = mTabLayout.getSelectedTabPosition();

        PagerAdapterItem item = mSectionsPagerAdapter.getPagerItem(selectedtab);
        if (item != null) {
            MenuItem menuitem = menu.findItem(R.id.action_thumbnail_type_select);
            if (PAGER_ITEM_TAG_ALBUM.equals(item.getTag())) {
                menuitem.setEnabled(true);
            }else{
                menuitem.setEnabled(false);
            }

            Fragment fragment = item.getFragment();
            if (fragment != null) {
                try {
                    if (fragment.getClass() == getClass().getClassLoader().loadClass("com.epson.mobilephone.util.imageselect.print.imgsel.instagram.InstagramImageFolderListFragment")) {
                        // Pager child views need not line up with tab positions, so an index past
                        // the last child falls back to the first child.
                        if (selectedtab >= mViewPager.getChildCount()) {
                            selectedtab = 0;
                        }

                        // If the first child inside this page's FrameLayout holds exactly two
                        // views, the fragment gets setShowLayout(true); otherwise showLayout() is
                        // called.
                        FrameLayout frameLayout1 = (FrameLayout) mViewPager.getChildAt(selectedtab);
                        boolean showLayout = false;
                        if (frameLayout1 != null) {
                            FrameLayout frameLayout2 = (FrameLayout) frameLayout1.getChildAt(0);
                            if (frameLayout2 != null && frameLayout2.getChildCount() == 2) {
                                showLayout = true;
                            }
                        }
                        InstagramImageFolderListFragment instagramImageFolderListFragment = (InstagramImageFolderListFragment) fragment;
                        if (showLayout) {
                            instagramImageFolderListFragment.setShowLayout(true);
                        } else {
                            instagramImageFolderListFragment.showLayout();
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Home closes the activity only when no grid is shown; otherwise the base class handles
        // it.
        if (id == android.R.id.home) {
            if (cancel_exit()) {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    // ハードキーイベントリスナ
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no grid showing finishes with RESULT_CANCELED and consumes the event;
        // otherwise the key goes on to the base class.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (cancel_exit()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the low 16 bits of the request code equal 32769 and the result is not OK, the
        // activity closes and the result is not forwarded.
        if ((requestCode & 0xffff) == 32769 && resultCode != Activity.RESULT_OK) {
            finish();
            return;
        }
        // All other results are passed to the fragment of the selected page.
        int selectedtab = mTabLayout.getSelectedTabPosition();
        TabItemFragment tabItemFragment = (TabItemFragment)mSectionsPagerAdapter.getItem(selectedtab);
        if (tabItemFragment != null) {
            tabItemFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * mode takes the PARAM_SELECT_MODE flags, and addlist and iMaxSelectNum go out under fixed
     * string keys. requestCode comes back to the caller's onActivityResult with the result set by
     * goNext or cancel_exit.
     */
    public static void startAddImageSelect(Activity activity, int iMaxSelectNum, ArrayList<String> addlist, int mode, int requestCode) {
        Intent intent = new Intent(activity, InstagramImageSelectActivity.class);
        intent.putExtra("selected_files", addlist);
        intent.putExtra("param_max_select_number", iMaxSelectNum);
        intent.putExtra(PARAM_SELECT_MODE, mode);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startImageGridFragment(String item) {
        // Opening a folder's grid happens inside the selected page, not in this activity.
        int selectedtab = mTabLayout.getSelectedTabPosition();
        TabItemFragment tabItemFragment = (TabItemFragment)mSectionsPagerAdapter.getItem(selectedtab);
        if (tabItemFragment != null) {
            tabItemFragment.startImageGridFragment(item);
        }

    }

    @Override
    protected ImageGridFragment getGridFragment() {
        // A null result here is what lets cancel_exit close the activity.
        int selectedtab = mTabLayout.getSelectedTabPosition();
        TabItemFragment tabItemFragment = (TabItemFragment)mSectionsPagerAdapter.getItem(selectedtab);
        if (tabItemFragment != null) {
            return tabItemFragment.getGridFragment();
        }
        return null;
    }

    @Override
    protected boolean popFragmentStackToFolderView(){
        int selectedtab = mTabLayout.getSelectedTabPosition();
        TabItemFragment tabItemFragment = (TabItemFragment)mSectionsPagerAdapter.getItem(selectedtab);
        if (tabItemFragment != null) {
            return tabItemFragment.popFragmentStackToFolderView();
        }
        return false;
    }

    @Override
    public void onBackPressed(){
        // The selected page pops its own fragment stack first, and the default back action runs
        // only when there was nothing to pop.
        if(popFragmentStackToFolderView() == false) {
            super.onBackPressed();
        }
    }


    @Override
    protected void reloadFragment(){
        int selectedtab = mTabLayout.getSelectedTabPosition();
        TabItemFragment tabItemFragment = (TabItemFragment)mSectionsPagerAdapter.getItem(selectedtab);
        if (tabItemFragment != null) {
            tabItemFragment.reloadFragment();
        }
    }

    public PagerAdapterItem getPagerItem(int position){
        return mSectionsPagerAdapter.getPagerItem(position);
    }

    @Override
    public void goNext() {

        EpLog.i("");

        // imageList carries the file list held by the base class's image selector.
        Intent intent = new Intent();
        intent.putExtra("imageList",getImageSelector().getFileArrayList());
        intent.putExtra("epson_color_mode", true);
        intent.putExtra("PhotoLibrary", mPhotoLibraryTapCount);
        intent.putExtra("LibraryCopy", mLibraryCopyTapCount);

        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    /**
     * Returns true after finishing when no grid is shown; false lets the caller fall through to
     * the base handling.
     */
    private boolean cancel_exit() {
        ImageGridFragment grid = getGridFragment();
        if(grid == null) {
            // キャンセル
            Intent intent = new Intent();
            intent.putExtra("PhotoLibrary", mPhotoLibraryTapCount);
            intent.putExtra("LibraryCopy", mLibraryCopyTapCount);
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDialogCallback(int FLAG_EXEC) {
        // The progress dialog is always hidden first; flags 0 and 1 share one path, and any other
        // value does nothing more.
        enableProgress(false);

        switch (FLAG_EXEC) {
            case 0:
            case 1: {
                int selectedtab = mTabLayout.getSelectedTabPosition();

                PagerAdapterItem item = mSectionsPagerAdapter.getPagerItem(selectedtab);
                if (item != null) {
                    Fragment fragment = item.getFragment();
                    // Acts only when the selected page is the Instagram folder list.
                    if (fragment != null && (fragment instanceof InstagramImageFolderListFragment)) {

                        // Instagramの画像が表示されているか
                        ImageGridFragment gridFragment = getGridFragment();
                        if (gridFragment != null && (gridFragment instanceof InstagramImageGridFragment)) {

                            // Instagramの画像を表示している場合、Instagramの画像フォルダを表示する
                            TabItemFragment tabItemFragment = (TabItemFragment) mSectionsPagerAdapter.getItem(selectedtab);
                            if (tabItemFragment != null) {
                                tabItemFragment.popFragmentStackToFolderView();
                            }

                        } else {
                            // With no Instagram grid showing, the folder list is flagged to reload
                            // instead.
                            InstagramImageFolderListFragment instagramImageFolderListFragment = (InstagramImageFolderListFragment) fragment;
                            instagramImageFolderListFragment.setReload(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * true dismisses any existing dialog before showing a new one, so at most one is on screen.
     * false dismisses the dialog, logs any exception from dismiss, and clears the reference either
     * way.
     */
    public void enableProgress(boolean onoff) {
        if (onoff) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            // ダイアログ表示
            dialog = new ExecutingDialogFragment();
            if (dialog != null) {
                dialog.show(getSupportFragmentManager(), DIALOG_TAG);
            }
        } else {
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            dialog = null;
        }
    }

    /**
     * Counted under the PhotoLibrary key in both result intents; only onCreate resets it.
     */
    public void incrementPhotoLibraryTapCount(){
        mPhotoLibraryTapCount++;
    }

    /**
     * Counted under the LibraryCopy key in both result intents; only onCreate resets it.
     */
    public void incrementLibraryCopyTapCount(){
        mLibraryCopyTapCount++;
    }
}

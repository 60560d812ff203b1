/*
 * onCreate reads the extras, builds the shared ImageSelector from saved state or from
 * PathPreferencesUtil, and creates an ImageResizer that the pages load their photos through. The
 * adapter makes one ImageViewBaseFragment per file path; pages change the selector through
 * getSelector and call invalidateOptionsMenu, which makes onPrepareOptionsMenu check the selection
 * again. Every exit path (back, the menu item and single-mode select) puts a copy of the
 * selector's lists into the result through makeResultData. onResume and onPause tell the resizer
 * whether this screen is in the foreground.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.print.ActivityIACommon;
import com.epson.mobilephone.util.imageselect.print.Util.PathPreferencesUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 画像詳細画面
 * Pages through the photos of the grid, starting at the tapped one. The file and Uri lists and the
 * current selection come through PathPreferencesUtil (set by the grid). The selection is returned
 * as "return_selector" / "return_selector_uri"; RESULT_GO_NEXT asks the grid to end the picker.
 *
 * Intent parameters: "position", "single_file_mode", "message_type", "select_max_number",
 * "border_color", "param_scr_ori_smart", "param_scr_ori_tablet".
 */
public class ImageViewPagerActivity extends ActivityIACommon implements ImageViewBaseFragment.ImageViewListener {
    /**
     * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell "go on" from a
     * plain back press that only returns the selection.
     */
    public static final int RESULT_GO_NEXT = 10;

    /**
     * Keys of the saved instance state, read back in getParamsFromIntent when the screen is
     * recreated.
     */
    private static final String KEY_FILE_LIST = "file_list";
    private static final String KEY_URI_LIST = "uri_list";
    private static final String KEY_SELECT_FILE_LIST = "select_file_list";
    private static final String KEY_SELECT_URI_LIST = "select_uri_list";

    protected ArrayList<String> mFileList;
    protected ArrayList<Uri> mUriList;
    protected int mFirstPosition;
    protected boolean mSingleFileMode;
    protected int mMessageType;
    protected int mBaseColor;
    protected ImageSelector mImageSelector;

    private ImageResizer mImageResizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Both fields are set before super.onCreate, so they already hold the extras while the
        // base class's onCreate runs; -1 is used when an extra is absent.
        mScreenOrientationSmart = intent.getIntExtra("param_scr_ori_smart", -1);
        mScreenOrientationTablet = intent.getIntExtra("param_scr_ori_tablet", -1);
        super.onCreate(savedInstanceState);

        getParamsFromIntent(intent, savedInstanceState);

        setContentView(R.layout.activity_temp_image_pager);
        setActionBar("", true, getBorderColorId());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The longer screen side is the size limit, e.g. 1080 x 2340 gives 2340 in either
        // orientation; previews are cached under the imgsel_preview folder of the app cache.
        mImageResizer = ImageResizer.getInstance(Math.max(metrics.widthPixels, metrics.heightPixels),
                new File(getCacheDir(), "imgsel_preview"));

        final ViewPager viewPager = findViewById(R.id.imgsel_pager);
        viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
        // The current item is set before the listener is added, so onPageSelected does not run for
        // the first page, which is why updateTitle is called directly below.
        viewPager.setCurrentItem(mFirstPosition);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
        updateTitle(mFirstPosition);
    }

    /**
     * 起動パラメータの取得
     */
    protected void getParamsFromIntent(Intent intent, Bundle savedInstanceState) {
        mFirstPosition = intent.getIntExtra("position", 0);
        mSingleFileMode = intent.getBooleanExtra("single_file_mode", false);
        mMessageType = intent.getIntExtra("message_type", 0);
        mBaseColor = intent.getIntExtra("border_color", 0);
        // Without the extra the limit is 1.
        mImageSelector = new ImageSelector(intent.getIntExtra("select_max_number", 1));

        ArrayList<String> selectFileList;
        ArrayList<Uri> selectUriList;
        if (savedInstanceState != null) {
            // The preferences are read once only, so a recreated screen takes the lists it saved.
            mFileList = savedInstanceState.getStringArrayList(KEY_FILE_LIST);
            mUriList = savedInstanceState.getParcelableArrayList(KEY_URI_LIST);
            selectFileList = savedInstanceState.getStringArrayList(KEY_SELECT_FILE_LIST);
            selectUriList = savedInstanceState.getParcelableArrayList(KEY_SELECT_URI_LIST);
        } else {
            mFileList = PathPreferencesUtil.getFileList(this);
            mUriList = PathPreferencesUtil.getUriList(this);
            selectFileList = PathPreferencesUtil.getSelectFileList(this);
            selectUriList = PathPreferencesUtil.getSelectUriList(this);
        }
        // A missing file list becomes empty, so the pager has no pages and updateTitle does
        // nothing; mUriList may stay null, which the adapter allows.
        if (mFileList == null) {
            mFileList = new ArrayList<>();
        }
        // replaceFiles copies the lists as they are, without the null, duplicate and limit checks
        // of add; with no saved selection the selector stays empty.
        if (selectFileList != null) {
            mImageSelector.replaceFiles(selectFileList, selectUriList);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All four lists are saved because the preferences are not read again on recreation.
        outState.putStringArrayList(KEY_FILE_LIST, mFileList);
        outState.putParcelableArrayList(KEY_URI_LIST, mUriList);
        outState.putStringArrayList(KEY_SELECT_FILE_LIST, mImageSelector.getFileArrayList());
        outState.putParcelableArrayList(KEY_SELECT_URI_LIST, mImageSelector.getUriArrayList());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mImageResizer.setActivityForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mImageResizer.setActivityForeground(false);
    }

    public ImageResizer getImageResizer() {
        return mImageResizer;
    }

    /**
     * @return 選択色 (0: 標準, 1: 青, 2: 赤, 3: オレンジ)
     */
    public int getBaseColor() {
        return mBaseColor;
    }

    /**
     * @return 選択色の色リソース
     */
    public int getBorderColorId() {
        // Unknown values fall back to the standard colour, the same rule the pages use for their
        // drawables.
        switch (mBaseColor) {
            case 1:
                return R.color.app_key_color_blue;
            case 2:
                return R.color.app_key_color_akako;
            case 3:
                return R.color.app_key_color_orange;
            default:
                return R.color.app_key_color;
        }
    }

    @Override
    public ImageSelector getSelector() {
        return mImageSelector;
    }

    @Override
    public void onSingleModeItemSelected() {
        // Sends the selection back with RESULT_GO_NEXT and closes the pager in one step.
        setResult(RESULT_GO_NEXT, makeResultData());
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity; a result set
        // after finishing would not reach the caller.
        setResult(Activity.RESULT_OK, makeResultData());
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_view_pager, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem nextItem = menu.findItem(R.id.action_go_preview);
        // In single mode the select button on the page ends the pager.
        nextItem.setVisible(!mSingleFileMode);
        // Disabled while nothing is selected; pages call invalidateOptionsMenu after each change
        // so this runs again.
        nextItem.setEnabled(!mImageSelector.getFileArrayList().isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_go_preview) {
            setResult(RESULT_GO_NEXT, makeResultData());
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateTitle(int position) {
        // Guards against a position outside the list, e.g. any position when the list is empty,
        // leaving the title unchanged.
        if (position >= 0 && position < mFileList.size()) {
            setTitle(new File(mFileList.get(position)).getName());
        }
    }

    private Intent makeResultData() {
        Intent data = new Intent();
        // Both getters return copies, so later changes to the selector do not alter the returned
        // Intent.
        data.putStringArrayListExtra("return_selector", mImageSelector.getFileArrayList());
        data.putParcelableArrayListExtra("return_selector_uri", mImageSelector.getUriArrayList());
        return data;
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        ImagePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // The Uri list may be null or shorter than the file list; a page with no matching Uri
            // gets null.
            Uri uri = (mUriList != null && position < mUriList.size()) ? mUriList.get(position) : null;
            return ImageViewBaseFragment.newInstance(mFileList.get(position), uri, mSingleFileMode, mMessageType);
        }

        @Override
        public int getCount() {
            // The page count follows the file paths only.
            return mFileList.size();
        }
    }
}

/*
 * Hosts a swipeable pager of Instagram images, one fragment per entry in the inherited file list,
 * and starts on the inherited first position. It reads a parallel list of image URLs from stored
 * preferences, paired with the file list by index. It also creates one InstagramImageDownloader
 * that the page fragments reach through getImageDownloader. Any callback from a local alert dialog
 * closes the screen as if Back were pressed.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.print.Util.PathPreferencesUtil;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageViewPagerActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.LocalAlertDialogFragment;

import java.util.ArrayList;

public class InstagramImageViewPagerActivity extends ImageViewPagerActivity implements LocalAlertDialogFragment.DialogCallback {
    public static final String PARAMS_KEY_IMAGE_URL_LIST = "image_url_arraylist";

    private InstagramPagerAdapter mAdapter = null;
    private ViewPager mViewPage = null;
    /**
     * Indexed in parallel with mFileList, so it must have at least as many entries as the file
     * list or getItem fails.
     */
    private ArrayList<String> mImageUrlList = null;

    private InstagramImageDownloader mImageDownloader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPage = this.findViewById(R.id.imgsel_pager);
        // Keeps two pages on each side of the current one alive, so their fragments and images are
        // not recreated on short swipes.
        mViewPage.setOffscreenPageLimit(2);
        mAdapter = new InstagramPagerAdapter(getSupportFragmentManager(), mFileList);
        mViewPage.setAdapter(mAdapter);
        mViewPage.setCurrentItem(mFirstPosition);
        mViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // getItem returns the cached fragment when there is one, so the page already shown
                // is told that it became the selected page.
                InstagramImageViewBaseFragment fragment = (InstagramImageViewBaseFragment) mAdapter.getItem(position);
                if (fragment != null) {
                    mViewPage.setCurrentItem(position);
                    fragment.onPageSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mImageDownloader = new InstagramImageDownloader();

    }

    @Override
    protected void getParamsFromIntent(Intent intent, Bundle savedInstanceState) {
        super.getParamsFromIntent(intent, savedInstanceState);
        if (intent != null) {
            // The URL list comes from preferences, not from the intent, but it is loaded only when
            // an intent is present.
            mImageUrlList = PathPreferencesUtil.getImageUriList(getBaseContext());
        }
    }

    public InstagramImageDownloader getImageDownloader() {
        return mImageDownloader;
    }

    @Override
    public void onDialogCallback(int result_code) {
        this.onBackPressed();
    }

    private class InstagramPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * A cache with one slot per file, filled on demand, so getItem can return the same
         * fragment again instead of making a new one.
         */
        private InstagramImageViewBaseFragment[] fragments = null;
        private ArrayList<String> mFileList = null;

        public InstagramPagerAdapter(FragmentManager fragmentManager, ArrayList<String> fileList) {
            super(fragmentManager);
            mFileList = fileList;
            fragments = new InstagramImageViewBaseFragment[mFileList.size()];
        }

        @Override
        public Fragment getItem(int position) {
            if ((fragments != null) && (position < fragments.length) && (fragments[position] != null)) {
                return fragments[position];
            }
            InstagramImageViewBaseFragment fragment = null;
            // Only the page at the starting position is flagged, so just that fragment gets the
            // first-position draw flag.
            boolean isFirstPosition = (position == mFirstPosition);
            fragment = InstagramImageViewBaseFragment.newInstance(
                    mFileList.get(position),
                    mImageUrlList.get(position),
                    mSingleFileMode, mMessageType,
                    isFirstPosition);
            fragments[position] = fragment;
            return fragment;
        }

        /**
         * FragmentStatePagerAdapter may hand back a fragment restored from saved state instead of
         * calling getItem. Storing it here keeps the cache in line with the fragment actually
         * displayed.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            fragments[position] = (InstagramImageViewBaseFragment) item;
            return item;
        }

        @Override
        public int getCount() {
            return mFileList.size();
        }
    }
}

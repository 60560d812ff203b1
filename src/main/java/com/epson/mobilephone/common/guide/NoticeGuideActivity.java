/*
 * Shows a paged guide whose pages are HTML paths passed in the launching Intent, one
 * GuideWebviewFragment per page in a MyViewPager, with a row of dot images marking the current
 * page. In auto mode it compares the Intent's guide version with the one stored in default
 * SharedPreferences and closes if the guide is not newer. Closing through back, the fragment's
 * close callback, OK or Cancel stores the version in auto mode. An optional bottom dialog sets
 * RESULT_OK or RESULT_CANCELED before closing. Its message and buttons area hides in landscape
 * when full dialog mode is on.
 */
package com.epson.mobilephone.common.guide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.epson.guidelib.R;

import java.util.ArrayList;
import java.util.Locale;

public class NoticeGuideActivity extends AppCompatActivity implements GuideWebviewFragment.MyClickListener {

    public static String KEY_HTML_PATH = "HTML_PATH";
    public static int MODE_MANUAL = 10000;
    public static int MODE_AUTO = 10001;
    public static String KEY_BOOT_MODE = "BOOT_MODE";

    public static String KEY_BOOT_GROUP = "BOOT_GROUP";

    /**
     * Defaults to 0 when the extra is missing, which matches neither mode, so no version is
     * checked or saved.
     */
    private int boot_mode;

    private String boot_group;

    public static String KEY_DIALOG_MODE = "DIALOG_MODE";
    public static String KEY_DIALOG_TITLE = "DIALOG_TITLE";
    public static String KEY_DIALOG_BUTTON_YES = "DIALOG_YES";
    public static String KEY_DIALOG_BUTTON_NO = "DIALOG_NO";

    public static String KEY_GUIDE_VER = "GUIDE_VER";

    public static int DIALOG_MODE_ON = 20000;
    public static int DIALOG_MODE_OFF = 20001;

    public static int DIALOG_MODE_ONLY_BUTTON = 20002;

    private int dialog_mode;
    private int version;
    private LinearLayout mPageDisplayView;
    private MyViewPager mViewPager;
    private MyFragmentStatePagerAdapter mAdapter;

    private LinearLayout mGuideDialogView;

    private View mGrayLine_Hor;
    private TextView mDialogText;
    private Button mOK;
    private Button mCancel;

    private ArrayList<String> htmlpath = new ArrayList<>();

    private String mDialogTextMessage = "";
    private String mDialogButtonYes = "";
    private String mDialogButtonNo = "";

    /**
     * Instance field, extended in onCreate per boot group: group "A" gives the key
     * "GuideVersion-A", so each group keeps its own version.
     */
    public String SP_KEY_GUIDE_VER = "GuideVersion";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_guide);

        Intent intent = getIntent();
        if(intent != null) {
            htmlpath = intent.getStringArrayListExtra(KEY_HTML_PATH);
            // finish() only schedules the close; the rest of onCreate still runs.
            if(htmlpath.size() == 0){
                finish();
            }
            boot_mode = intent.getIntExtra(KEY_BOOT_MODE, 0);
            boot_group = intent.getStringExtra(KEY_BOOT_GROUP);

            dialog_mode = intent.getIntExtra(KEY_DIALOG_MODE, 0);
            version = intent.getIntExtra(KEY_GUIDE_VER, 0);

            mDialogTextMessage = intent.getStringExtra(KEY_DIALOG_TITLE);
            mDialogButtonYes = intent.getStringExtra(KEY_DIALOG_BUTTON_YES);
            mDialogButtonNo = intent.getStringExtra(KEY_DIALOG_BUTTON_NO);

            if (boot_group != null) {
                SP_KEY_GUIDE_VER = SP_KEY_GUIDE_VER + "-" + boot_group;
            }
        }

        if(boot_mode == MODE_AUTO){
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // With a stored 3, an incoming version of 3 closes the guide while 4 shows it. A
            // missing entry reads as 0, so a guide of version 0 never shows in auto mode.
            if(version <= sharedPref.getInt(SP_KEY_GUIDE_VER, 0)) {
                finish();
            }
        }


        // This adapter only drives the dot indicator; the pages come from mAdapter.
        final MyPageAdapter myPageAdapter = new MyPageAdapter();
        mAdapter = new MyFragmentStatePagerAdapter(getSupportFragmentManager(), htmlpath);
        mViewPager = (MyViewPager)findViewById(R.id.guideViewPager);
        mViewPager.setAdapter(mAdapter);

        // Keeps two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);

        // ページ表示順序が変わった時に行う処理
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                myPageAdapter.changePage(position);
            }
        });

        mPageDisplayView = (LinearLayout)findViewById( R.id.pageDisplayViewGroup );
        // アダプタにページ最大サイズを渡す
        myPageAdapter.setPageSize(mPageDisplayView, mAdapter.getCount());
        // 現在のページでページ表示を初期化する
        myPageAdapter.changePage(this.mViewPager.getCurrentItem());

        mGuideDialogView = (LinearLayout) findViewById(R.id.guide_dialog_layout);
        mGrayLine_Hor = findViewById(R.id.guide_dialog_horizon_gray_line);
        mDialogText = (TextView) findViewById(R.id.guide_dialog_message);
        // The dialog view is made visible only in these two modes; otherwise it keeps the
        // visibility set in the layout.
        if( (dialog_mode == DIALOG_MODE_ON) || (dialog_mode == DIALOG_MODE_ONLY_BUTTON) ){
            mGuideDialogView.setVisibility(View.VISIBLE);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mGuideDialogView.getLayoutParams();

            // Width is the web view size plus the 32 dp margin, turned into pixels: a 300 dp web
            // view gives 332 dp.
            lp.width = (int) Utils.dptopx(Utils.getWebViewDP(this, getApplicationContext()) + Utils.LAYOUT_MEARGIN, getApplicationContext());
            mGuideDialogView.setLayoutParams(lp);

            mOK = (Button) findViewById(R.id.ok_button);
            mCancel = (Button) findViewById(R.id.cancel_btn);

            // A missing extra leaves the button text set in the layout.
            if( mDialogButtonYes != null ){
                mOK.setText( mDialogButtonYes );
            }

            if( mDialogButtonNo != null ){
                mCancel.setText( mDialogButtonNo );
            }

            mOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(RESULT_OK);
                    onClickClose();
                }
            });
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(RESULT_CANCELED);
                    onClickClose();
                }
            });

            if( dialog_mode == DIALOG_MODE_ON ){
                if( mDialogTextMessage != null ){
                    mDialogText.setText( mDialogTextMessage );
                }
            }

            // Button-only mode hides the message and its divider and gives the two buttons left
            // and right shaped backgrounds.
            if( dialog_mode == DIALOG_MODE_ONLY_BUTTON ){
                mGrayLine_Hor.setVisibility(View.GONE);
                mDialogText.setVisibility(View.GONE);
                // set buttonのbackgroundを変更する
                mOK.setBackground(getResources().getDrawable(R.drawable.rectangle_left_button));
                mCancel.setBackground(getResources().getDrawable(R.drawable.rectangle_right_button));
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        onClickClose();
    }

    @Override
    public void onClickClose() {
        // Saving the version only in auto mode means the next auto launch with the same version
        // closes at once.
        if(boot_mode == MODE_AUTO) {
            SharedPreferences guide = PreferenceManager.getDefaultSharedPreferences(this);
            guide.edit().putInt(SP_KEY_GUIDE_VER, version).apply();
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Only full dialog mode toggles the view; button-only mode keeps its buttons in both
        // orientations.
        switch (newConfig.orientation){
            case Configuration.ORIENTATION_PORTRAIT:
                if(dialog_mode == DIALOG_MODE_ON) {
                    mGuideDialogView.setVisibility(View.VISIBLE);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if(dialog_mode == DIALOG_MODE_ON) {
                    mGuideDialogView.setVisibility(View.GONE);
                }
                break;
        }
        super.onConfigurationChanged(newConfig);
    }

    static public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> HTML_PAGE = new ArrayList<>();
        private int PAGE_LENGTH = 0;

        private MyFragmentStatePagerAdapter(FragmentManager fm, ArrayList<String> pagehtml) {
            super(fm);
            // The page count is fixed when the adapter is built.
            PAGE_LENGTH = pagehtml.size();
            HTML_PAGE = pagehtml;
        }

        @Override
        public Fragment getItem(int position) {
            // Each path is a format pattern filled with the 1-based page number: "page%d.html" at
            // position 0 becomes "page1.html". Locale.US keeps the digits ASCII.
            return GuideWebviewFragment.newInstance(String.format(Locale.US, HTML_PAGE.get(position), position + 1));
        }

        @Override
        public int getCount() {
            return PAGE_LENGTH;
        }
    }

    class MyPageAdapter {
        private ImageView[] mPagePosition;

        private MyPageAdapter() {
        }

        // ページ数分のImageViewを追加する
        private void setPageSize(ViewGroup viewGroup, int pageSize) {
            // Dots are inserted from index 1, so they follow the group's first existing child.
            this.mPagePosition = new ImageView[ pageSize ];
            for( int i = 0; i < pageSize; ++i ) {
                ImageView view = new ImageView( getApplicationContext() );
                // cycle03 is "full" and cycle02 is "empty"
                view.setImageResource( R.drawable.cycle02 );
                viewGroup.addView( view, i + 1 );
                mPagePosition[ i ] = view;
            }
        }

        void changePage( int position ){
            for( int i = 0; i < mPagePosition.length; ++i ) {
                // The null check skips unfilled slots in the array.
                if ( mPagePosition[ i ] == null) {
                    continue;
                }
                if( position == i ) {
                    // change in full
                    mPagePosition[ i ].setImageResource( R.drawable.cycle03 );
                } else {
                    // change in empty
                    mPagePosition[ i ].setImageResource( R.drawable.cycle02 );
                }
            }
        }
    }
}

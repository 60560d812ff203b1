/*
 * Runs the photo book layout editor: a swipeable pager of book pages, a horizontal gallery of
 * frame layouts for the current page, and a small tool palette that opens over a touched photo
 * frame and hides itself after a timeout. All book state lives in one CBDataManager, which the
 * pager adapter, the gallery adapter and the sub-screens work against. UI events and results from
 * other activities (page editing, frame choice for a new page, photo picking, saving, print
 * preview, permission request) come back through onActivityResult request codes. Background work
 * posts numeric message codes to a static Handler, which passes them to ExecuteMessage on the
 * current instance. initialWork runs once from onResume, and only after write-storage permission
 * is granted. onSaveInstanceState serializes the book to a private file, and onCreate reloads it
 * when the saved-state flag is set.
 */
package com.epson.mobilephone.creative.variety.photobook.print;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.util.WholeSurfaceProgressDialog;
import com.epson.mobilephone.creative.common.widgets.AlertCustomDialog;
import com.epson.mobilephone.creative.common.widgets.SimpleGalleryRecyclerViewAdapter;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.main.IprintHome;
import com.epson.mobilephone.creative.variety.layoutprint.TabTextView;
import com.epson.mobilephone.creative.variety.photobook.data.CBBookDataInfo;
import com.epson.mobilephone.creative.variety.photobook.data.CBDataManager;
import com.epson.mobilephone.creative.variety.photobook.data.CBPageDataInfo;
import com.epson.mobilephone.creative.variety.photobook.data.CBPageFrameInfo;
import com.epson.mobilephone.creative.variety.photobook.data.CBPageView;
import com.epson.mobilephone.creative.variety.photobook.data.CBPageViewPagerAdapter;
import com.epson.mobilephone.creative.variety.photobook.data.EPImagePhotoBookList;
import com.epson.mobilephone.creative.variety.photobook.frame.ActivitySelectFrame;
import com.epson.mobilephone.creative.variety.photobook.frame.DateSelectDialog;
import com.epson.mobilephone.creative.variety.photobook.page.ActivitySelectPage;
import com.epson.mobilephone.creative.variety.photobook.project.ActivitySaveProject;
import com.epson.mobilephone.util.imageselect.common.permissions.ActivityRequestPermission;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.InstagramImageManager;
import com.epson.sd.common.util.EpLog;
import com.epson.sd.common.util.EpPref;
import com.epson.sd.common.util.Gp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Handles the clicks of the palette, paging, edit, save and next buttons in onClick. It also
 * drives the pager through PageViewManager and the CBPageViewPagerAdapter set up in SetViewPager.
 */
public class ActivityViewImageSelect extends ActivityIACommon implements CommonDefine, View.OnClickListener {

    /**
     * MODE_DEBUG_OFF and MODE_DEBUG_ON double as context menu item ids in onCreateContextMenu and
     * onContextItemSelected. The two dialog codes are handled in ExecuteMessage to show and
     * dismiss mProgressDialog.
     */
    private final int
            MODE_DEBUG_OFF  = 0,
            MODE_DEBUG_ON   = 1,
            MSG_PREVIEW_LOAD_DIALOG_SHOW    = 100,
            MSG_PREVIEW_LOAD_DIALOG_DISMISS = 101
    ;
    /**
     * These are the msg.what codes that ExecuteMessage switches on. Several calls in this class
     * use the bare numbers instead: 541 is MSG_PREVIEW_RELOAD_PHOTO and 552 is
     * MSG_PREVIEW_PAGE_CURRENT. The same handler is handed to the pager adapter in SetViewPager.
     */
    public static final int
            MSG_PREVIEW_SELECT_PHOTO_FRAME_MODE_1   = 501,
            MSG_PREVIEW_SELECT_PHOTO_FRAME_MODE_2   = 502,
            MSG_PREVIEW_ACTIVE_PHOTO_FRAME_MODE_1   = 511,
            MSG_PREVIEW_ACTIVE_PHOTO_FRAME_MODE_2   = 512,
            MSG_PREVIEW_DESELECT_PHOTO_FRAME        = 520, //パレット非表示（Photo Frameの選択解除）
            // Preview（画像読み込み）
            MSG_PREVIEW_LOAD_PHOTO      = 530,
            MSG_PREVIEW_RELOAD_PHOTO    = 541,
            MSG_PREVIEW_REFRESH         = 542,
            MSG_PREVIEW_MAKE_PAGE_THUMBNAIL = 543,
            //ページ送り
            MSG_PREVIEW_PAGE_REWIND     = 550,
            MSG_PREVIEW_PAGE_FOWARD     = 551,
            MSG_PREVIEW_PAGE_CURRENT    = 552,
            MSG_PREVIEW_PAGE_TURNING    = 555,
            //メニュー機能
            MSG_PREVIEW_QUIT            = 570,
            MSG_INSTANTIATE_PAGE_ITEM   = 580,
            MSG_ACTION_MENU             = 600
    ;
    /**
     * MESSAGE_SEND_MESSAGE_DATA is the what value set by MessageData.SendMessage. The three box
     * types decide which buttons MessageBox adds to the dialog.
     */
    private static final int
        MESSAGE_SEND_MESSAGE_DATA   = 700,
        MESSAGE_BOX_TYPE_YES_NO     = 701,
        MESSAGE_BOX_TYPE_OK         = 702,
        MESSAGE_BOX_TYPE_CANCEL     = 703
    ;

    /**
     * Holds the open book, its pages, the current page and frame, and the selected photo frame. It
     * is created in onCreate and set to null in onDestroy when permission is held, and nearly
     * every method here reaches it through getDataManager() without a null check.
     */
    private CBDataManager mDataManager = null;
    //プリント画像のプレビュー画面
    private RelativeLayout mRelativeLayoutBase = null;
    /**
     * One-row horizontal gallery of frame thumbnails. Tapping an item applies that frame to the
     * current page through ChangeFrame.
     */
    private RecyclerView mGallery = null;
    private SimpleGalleryRecyclerViewAdapter mGalleryAdapter = null;

    /**
     * ツールパレット
     */
    private LinearLayout mToolPalette = null;
    /**
     * PageView用LinearLayout
     */
    private LinearLayout mLinearLayout = null;
    /**
     * 写真選択ボタン
     */
    private Button mButtonPhotoSelect = null;
    /**
     * 写真回転ボタン
     */
    private Button mButtonPhotoRotate = null;
    /**
     * 写真削除ボタン
     */
    private Button mButtonPhotoRemove = null;

    /**
     * Created in onCreate after the pager exists, because PaletteClose also touches mPageViewPager
     * and mPageViewManager.
     */
    private PaletteControl mPaletteControl = null;

    /**
     * テンプレート選択・編集
     */
    private Button mButtonEdit = null;
    /**
     * プレビュー　ページ戻し
     */
    private ImageButton mButtonPageRewind = null;
    /**
     * プレビュー　ページ送り
     */
    private ImageButton mButtonPageFoward = null;
    /**
     * プレビュー　ページ総ページ数表示
     */
    private TextView mTextPageNumber = null;
    /**
     * 保存
     */
    private Button mButtonSave = null;
    /**
     * 次へ（プリント）
     */
    private Button mButtonNext = null;
    /**
     * ギャラリータイトル
     */
    private TabTextView mTextGalleryTitle = null;

    /**
     * Made non-cancelable in onCreate, and shown and dismissed through the
     * MSG_PREVIEW_LOAD_DIALOG_* codes.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Full-screen progress dialog that AsyncSaveTask creates anew for each save;
     * cancelExecutingDialog sets it back to null after dismissing it.
     */
    private WholeSurfaceProgressDialog whellDialog;

    protected EPImagePhotoBookList mPageThumbnailList = null;

    /**
     * Pager, adapter and PageViewManager are always built together in SetViewPager, so they share
     * the same data manager and handler.
     */
    private CustomViewPager mPageViewPager;
    private CBPageViewPagerAdapter mPageViewPagerAdapter;
    private PageViewManager mPageViewManager;

    private GaTrackerData mGaTrackerData;

    /**
     * The dialog most recently built by MessageBox; each call replaces the reference.
     */
    private AlertDialog mMessageDialog = null;
    /** ActivityViewImageSelect */
    private static ActivityViewImageSelect mActivityViewImageSelect = null;
    /** Activity */
    private static WeakReference<Activity> mActivity= null;
    /**
     * Stays true until initialWork has run once from onResume. onResume clears it while permission
     * is missing, a granted permission result (32769 or 32770 with RESULT_OK) sets it back so the
     * next onResume runs initialWork, and adding a page in case 248 clears it.
     */
    private boolean isInitWork = true;
    /**
     * True from the moment the permission screen is launched until a RESULT_OK permission result
     * arrives. While it is true, onSaveInstanceState neither sets the restore flag nor writes the
     * book file.
     */
    private boolean isPermissonCheck = false;

    /**
     * Monitor shared by the save body in onSaveInstanceState and the page-add branch (case 248) of
     * onActivityResult.
     */
    private Object lock = new Object();
    /**
     * コンストラクタ
     */
    public ActivityViewImageSelect() {
        super();
    }

    public CBDataManager getDataManager() {
        return mDataManager;
    }

    public void setDataManager(CBDataManager dataManager) {
        mDataManager = dataManager;
    }

    /**
     * The Handler is static, so it outlives any single activity instance; it forwards each message
     * to whichever instance mActivityViewImageSelect points to. Its no-argument constructor binds
     * it to the Looper of the thread that initializes the class.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;

            // Once onDestroy has cleared the static instance, messages still queued, such as from
            // a finishing load thread or palette timer, are dropped here.
            if(mActivityViewImageSelect !=null){
                mActivityViewImageSelect.ExecuteMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photobook_photo_preview);
        //GA
        mGaTrackerData = GaTrackerData.getInstance(this);
        setActionBar(R.string.str_photobook_edit_layout_title, true);

        EpLog.d(":"+savedInstanceState);
        // The newest instance becomes the message target. onDestroy clears the static field only
        // if it still points to itself, so an older instance being destroyed after a newer one was
        // created leaves the newer one hooked up.
        mActivity = new WeakReference<Activity>(this);
        mActivityViewImageSelect = (ActivityViewImageSelect)mActivity.get();
        //プレビュー画面
        mRelativeLayoutBase = (RelativeLayout) this.findViewById( R.id.RelativeLayoutBase );
        mGallery = (RecyclerView) findViewById( R.id.gallery );
        mToolPalette = (LinearLayout)findViewById( R.id.tool_palette );
        mLinearLayout = (LinearLayout)findViewById( R.id.linear_preview );

        mButtonPhotoSelect = (Button)findViewById( R.id.tool_palett_button_photo_select );
        mButtonPhotoRotate = (Button)findViewById( R.id.tool_palett_button_photo_rotate );
        mButtonPhotoRemove = (Button)findViewById( R.id.tool_palett_button_photo_remove );

        mButtonEdit         = (Button)findViewById( R.id.btn_edit );
        mButtonPageRewind   = (ImageButton)findViewById( R.id.btn_pre );
        mButtonPageFoward   = (ImageButton)findViewById( R.id.btn_next );
        mTextPageNumber     = (TextView)findViewById( R.id.btn_page_number );
        mButtonSave         = (Button)findViewById( R.id.btn_save );
        mButtonNext         = (Button)findViewById( R.id.btn_add );
        mTextGalleryTitle   = (TabTextView)findViewById( R.id.modeTextView );
        // The title view is used with a single tab only.
        mTextGalleryTitle.setSingleTabMode( true );

        //ツールパレットは最初は隠しておく
        mToolPalette.setVisibility( View.INVISIBLE );

        mButtonPhotoSelect.setOnClickListener(this);
        mButtonPhotoRotate.setOnClickListener(this);
        mButtonPhotoRemove.setOnClickListener(this);
        mButtonEdit.setOnClickListener(this);
        mButtonPageRewind.setOnClickListener(this);
        mButtonPageFoward.setOnClickListener(this);
        mButtonSave.setOnClickListener( this );
        mButtonNext.setOnClickListener( this );

        // Not cancelable, so the back key cannot dismiss the load progress dialog while it shows.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);

        // Must come before SetViewPager below, which passes getDataManager() to the adapter;
        // swapping the two would give the adapter a null manager.
        setDataManager( new CBDataManager( this, 48));

        if(savedInstanceState!=null) {
            EpLog.i("", "SetBookDataInstance");
            // The "CBBookDataInfo" flag is written only by onSaveInstanceState, so it is present
            // only when the activity is recreated after a state save.
            boolean restore = savedInstanceState.getBoolean("CBBookDataInfo", false);

            if (restore) {
                mDataManager.LoadAndRemoveBookData();
            }
        }

        //プレビュー
        CustomViewPager pageViewPager = new CustomViewPager(this);

        // The pager is created in code and added into the preview layout before SetViewPager wires
        // its adapter and page-change listener.
        mLinearLayout.addView(pageViewPager);
        SetViewPager(pageViewPager);
        //DebugMode Setting
        mDebuggable = isDebuggable(this);
        // isDebuggable returns false for any context, so as shown this block does not run and the
        // context menu is not registered.
        if(mDebuggable) {
            mDebugMode = true;
            mPageViewPagerAdapter.SetDebugMode(true);
            registerForContextMenu( mRelativeLayoutBase );
        }

        // The constructor calls Hide, so the palette starts invisible, and it keeps the static
        // handler to post MSG_PREVIEW_DESELECT_PHOTO_FRAME when its timer expires.
        mPaletteControl = new PaletteControl( mToolPalette, mHandler );

        // Both overrides fetch the frame thumbnail list from the data manager on every call, so
        // the gallery follows whatever list the manager currently returns; a null or empty list
        // yields zero items.
        mGalleryAdapter = new SimpleGalleryRecyclerViewAdapter( this )
        {
            @Override
            public int getItemCount()
            {
                int mCount = 0;
                ArrayList<String> mFrameThumbnailList = getDataManager().GetFrameThumbnailPathList();
                if ( mFrameThumbnailList != null)
                {
                    mCount = mFrameThumbnailList.size();
                }
                return    mCount;
            }

            @Override
            protected void OnClickListener( int _position )
            {
                // Highlights the tapped item first. ChangeFrame then does nothing if the tapped
                // frame is already the page's frame.
                setSelection( _position );
                ChangeFrame( _position );
            }

            @Override
            protected Bitmap getThumbnail( int position )
            {
                // Thumbnails are decoded from the app's assets using the list entry as the asset
                // path. An out-of-range position or an IOException returns null instead of
                // throwing.
                Bitmap mThumbnail = null;
                ArrayList<String> mFrameThumbnailList = getDataManager().GetFrameThumbnailPathList();
                if ( mFrameThumbnailList != null )
                {
                    if ( ( 0 < mFrameThumbnailList.size() ) && ( position < mFrameThumbnailList.size() ) )
                    {
                        String fileName = mFrameThumbnailList.get( position );
                        try
                        {
                            InputStream  inputStream = getResources().getAssets().open( fileName );
                            mThumbnail = BitmapFactory.decodeStream( inputStream );
                        }
                        catch ( IOException e )
                        {
                            e.printStackTrace();
                        }
                    }
                }
                return mThumbnail;
            }
        };

        // One span with horizontal orientation gives a single scrolling row.
        mGallery.setLayoutManager( new GridLayoutManager( this, 1, GridLayoutManager.HORIZONTAL, false ) );
        mGallery.setAdapter( mGalleryAdapter );
        // Caches the colour setting so case 254 of onActivityResult can tell whether it changed
        // while another screen was open.
        mColorMode = GetPrintPreferences();
    }

    /**
     * Keeps the adapter's highlighted item and the visible scroll position on the same index.
     */
    private void setSelection( int _position)
    {
        mGalleryAdapter.setSelection( _position );
        mGallery.scrollToPosition( _position );
    }

    //初回動作
    private void initialWork()
    {
        Intent intent = getIntent();

        String project = null;
        ArrayList<String> imageList = null;
        try
        {
            // A failure reading the extra leaves imageList null, which sends control to the
            // project-path branch below.
            imageList = intent.getStringArrayListExtra("imageList");
        }
        catch(Exception e)
        {
        }
        // A book restored in onCreate is kept as it is. Otherwise a non-empty imageList means a
        // new book that starts from the first picked photo, and without one cached files are
        // deleted and an optional project path is opened. If none of these applies, nothing is
        // loaded and the later branch falls back to frame 0.
        if(getDataManager().GetBookDataInstance()!=null)
        {
            // mInitSelectPhoto is read by MSG_PREVIEW_REFRESH. When it is true, the first refresh
            // after the photo load also builds the page thumbnail and then clears the flag.
            mInitSelectPhoto = false;
        }
        else if(imageList!=null&&imageList.size()>0)
        {
            mInitSelectPhoto = true;
            //テンプレートデータの読み込み
            getDataManager().LoadBookData();
            // ページ更新
            PageViewUpdate();

            // The colour mode from the print settings is applied to the pages right after the book
            // data is loaded.
            getDataManager().UpdatePageColorMode(mColorMode);

            //フレームに写真(1枚目)の挿入
            getDataManager().SetPhotoFramePhoto(imageList.get(0));
        }
        else
        {
            mInitSelectPhoto = false;
            // Cached files are cleared before an existing project is opened.
            getDataManager().DeleteCacheFileAll();
            try
            {
                project = intent.getStringExtra("Project");
            }
            catch(Exception e)
            {

            }
            // A null or empty "Project" extra loads nothing, and GetCurrentPage below then decides
            // the fallback.
            if(project!=null&&project.length()>0)
            {
                //プロジェクトファイルの存在確認
                File file = new File(project);
                if(!file.exists())
                {
                    // With true, the dialog's OK button calls ActivityQuit, so a missing project
                    // file closes this screen.
                    projectError(true);
                }
                else {

                    //テンプレートデータの読み込み
                    getDataManager().LoadBookData(project);
                    // ページ更新
                    PageViewUpdate();

                    getDataManager().UpdatePageColorMode(mColorMode);
                }
            }
        }
        // A current page of -1 means no book was loaded, so frame 0 becomes the default layout.
        // Otherwise the book must report more than zero total pages and more than zero page size,
        // or an error dialog ends the activity; for example page 0 with a total of 0 calls
        // projectOpenError(true).
        int currentPage = getDataManager().GetCurrentPage();
        int currentFrame = getDataManager().GetCurrentPageFrame();
        if(currentPage > -1) {
            if (getDataManager().GetBookTotalPage() > 0) {
                if (getDataManager().GetBookPageSize() > 0) {
                    // The selection is cleared before jumping to the saved page, so no palette
                    // state carries over.
                    getDataManager().ResetSelectObject();
                    //現在ページに移動
                    mPageViewPager.setCurrentItem(currentPage, true);
                    //現在フレーム選択
                    setSelection(currentFrame);

                    // When images still need loading, 541 (MSG_PREVIEW_RELOAD_PHOTO) loads them on
                    // a worker thread, which then posts MSG_PREVIEW_PAGE_TURNING. Otherwise the
                    // page buttons are updated at once.
                    if (getDataManager().ChackLoadImage() > 0) {
                        mHandler.sendEmptyMessage(541);
                    } else {
                        SetPageTurningButton();
                    }
                } else {
                    projectOpenError(true);
                }
            } else {
                projectOpenError(true);
            }
        } else {
            //ギャラリーを一番前へ
            setSelection( 0 );
            //デフォルトフレームを設定する
            ChangeFrame(0);
        }
    }

    /**
     * A non-cancelable error dialog. With result true its OK button quits the activity; with false
     * OK only closes the dialog.
     */
    private void projectOpenError(boolean result){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.str_error_ms);
        builder.setCancelable(false);
        if (result) {
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityQuit();
                }
            };
            builder.setPositiveButton(getString(R.string.str_ok), cancelListener);
        }else{
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int which) {
                }
            };
            builder.setPositiveButton(getString(R.string.str_ok), cancelListener);
        }
        builder.show();
    }


    /**
     * Same dialog shape as projectOpenError, but with the project-not-found message. AsyncSaveTask
     * passes false after a failed save, so the user stays on this screen.
     */
    private void projectError(boolean result){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.d_error_project_not_found);
        builder.setCancelable(false);
        if (result) {
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityQuit();
                }
            };
            builder.setPositiveButton(getString(R.string.str_ok), cancelListener);
        }else{
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int which) {
                }
            };
            builder.setPositiveButton(getString(R.string.str_ok), cancelListener);
        }
        builder.show();
    }

//* ライフサイクル関連（ここから） **************************
    @Override
    public void onRestart() {
        super.onRestart();
        EpLog.d("Activity", "onRestart");
    }
    @Override
    public void onStart() {
        super.onStart();
        EpLog.d("Activity", "onStart");
    }
    /**
     * The permission check runs on every resume. Without write-storage permission it opens the
     * permission screen and skips initialWork; with it, initialWork runs only while isInitWork is
     * true.
     */
    @Override
    public void onResume() {
        super.onResume();
        EpLog.d("Activity", "onResume");
        String type = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String[] permissionkey = {type};
        String[] title = {ActivityRequestPermission.getTitle(this)};
        String[] message = {ActivityRequestPermission.getMessage(this)};
        String[] messagePromptSetting = {ActivityRequestPermission.getMessagePromptSetting(this)};
        if(!ActivityRequestPermission.checkPermission(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            //権限なし、パーミッション画面へ遷移する
            isInitWork= false;
            isPermissonCheck = true;
            EpLog.e("","権限ない");
            // The result of this request comes back as case 32769 in onActivityResult.
            startActivityForResult(ActivityRequestPermission.requestPermission(this,permissionkey,title,message,messagePromptSetting),32769);
            return;
        } else if(isInitWork) {
            // isInitWork is cleared after initialWork, so later resumes, for example returning
            // from a sub-screen, do not reload the book.
            initialWork();
            isInitWork = false;
        }


    }
    @Override
    public void onPause() {
        super.onPause();
        EpLog.d("Activity", "onPause");
    }
    @Override
    public void onStop() {
        super.onStop();
        EpLog.d("Activity", "onStop");
    }
    @Override
    protected  void onDestroy() {
        EpLog.d("Activity", "onDestroy");
        if(mActivityViewImageSelect == this)
            mActivityViewImageSelect = null;
        // Hide also stops and waits for a running palette timer thread, so none is left posting to
        // the handler.
        if(mPaletteControl.isShow())
            mPaletteControl.Hide();
        if(getDataManager()!= null) {
            // The caches are released and the manager is dropped only when write-storage
            // permission is held; otherwise the manager stays set.
            if (ActivityRequestPermission.checkPermission(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                getDataManager().ResetAllImageCache(false);
                setDataManager(null);
                // The book saved by onSaveInstanceState stays for the recreated activity.
                if (isFinishing()) {
                    EpApp.resetPhotoBookTemporary();
                }
            }
        }
        super.onDestroy();
    }
    /**
     * Does not call super, so back always goes through ActivityQuit, which deletes cached files
     * before finishing.
     */
    public void onBackPressed() {
        EpLog.d("Activity", "onBackPressed");
        ActivityQuit();
    }
    private void ActivityQuit() {
        getDataManager().DeleteCacheFileAll();
        finish();
    }
    /**
     * The restore flag and the book file are written only when no permission request is pending.
     * The static counter icount only feeds the log line.
     */
    protected void onSaveInstanceState( Bundle outState) {
        super.onSaveInstanceState(outState);
        EpLog.d("Activity", "onSaveInstanceState");
        EpLog.i("" + (++icount));


        EpLog.i("isPermissonCheck:" +
                isPermissonCheck);
        if(!isPermissonCheck) {
            if (outState != null) {
                outState.putBoolean("CBBookDataInfo", true);

                // The book data is written before onSaveInstanceState returns, so it is complete
                // before onDestroy releases the data manager. It holds lock, which case 248 of
                // onActivityResult also takes, so a new page is not added while the snapshot is
                // being serialized.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {

                            EpLog.i("save");
                            CBBookDataInfo bookData = mDataManager.GetBookDataInstance();
                            // Order within the save: the book data is saved first, then its update
                            // flag is cleared, the book thumbnail is built, and the total page
                            // count is taken from the page list. For example, a page list of 5
                            // entries sets mTotalPage to 5 before the object is serialized.
                            mDataManager.SaveBookData();
                            bookData.mBookDataHeader.mUpdateFlag = false;
                            MakeBookThumbnail();
                            if (bookData.mBookDataBody.mPageDataList != null) {
                                bookData.mBookDataHeader.mTotalPage = bookData.mBookDataBody.mPageDataList.size();
                            }
                            // Overwrites the single private file used by store with the data
                            // manager's book instance.
                            store(EpApp.getAppContext(), mDataManager.GetBookDataInstance());

                            EpLog.i("saved*****");
                        }
                    }
                }).run();
            }
        }
    }
    protected void onRestoreInstanceState( Bundle savedInstanceState) {
        super.onRestoreInstanceState( savedInstanceState);
        EpLog.d("Activity", "onRestoreInstanceState");
    }
    static int icount = 0;
    /**
     * Each case matches a request code passed to startActivityForResult in this class. The
     * permission codes 32769 and 32770 intentionally fall through into case 254.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        EpLog.d( "Activity", "onActivityResult = " + requestCode );
        switch ( requestCode )
        {
            case 246://ページ選択・編集からの戻り
            {
                // A cancelled page editor or one with no result data leaves the book unchanged.
                if ( data != null && resultCode == RESULT_OK )
                {
                    getDataManager().LoadAndRemoveBookData();
                    // ページ更新
                    PageViewUpdate();
                    int pageNo = data.getIntExtra("page_no", -1);
                    // Clamps the returned page into range. For example, with 4 pages, page_no 7
                    // becomes 3, -1 becomes 0, and 2 stays 2.
                    int page = pageNo > -1
                            ? (pageNo >= getDataManager().GetBookTotalPage() ? getDataManager().GetBookTotalPage() - 1 : pageNo)
                            : 0;
                    getDataManager().SetCurrentPage(page);
                    setSelection(getDataManager().GetCurrentPageFrame());
                    SetPageTurningButton();
                    // Reloads images for the new current page if needed. Message 552
                    // (MSG_PREVIEW_PAGE_CURRENT) then moves the pager to that page after the
                    // adapter has been notified.
                    if (getDataManager().ChackLoadImage() > 0) {
                        mHandler.sendEmptyMessage(541);
                    }
                    mHandler.sendEmptyMessage(552);
                }
                break;
            }
            case 248://ページ追加・フレーム選択
            {
                // Shares lock with the save in onSaveInstanceState, so pages are not
                // added while that save is serializing the book.
                synchronized( lock ) {
                    if (data != null) {
                        // A missing extra or -1 means no frame was chosen, and no page is added.
                        int frameNo = data.getIntExtra("SelectFrameNo", -1);
                        if (frameNo > -1) {
                            // The adapter is notified of the new page before setCurrentItem, so
                            // the pager already knows the higher count when it moves to the new
                            // last page.
                            getDataManager().AddPageData(frameNo);
                            // ページ更新
                            PageViewUpdate();
                            //新しいページに移動
                            mPageViewPager.setCurrentItem(getDataManager().GetCurrentPage(), true);
                            //現在フレーム選択
                            setSelection(getDataManager().GetCurrentPageFrame());
                            //Page送り表示更新
                            SetPageTurningButton();
                            // Keeps the onResume that follows this result from running initialWork
                            // and reloading the book over the new page.
                            isInitWork = false;
                            PageViewUpdate();
                        }
                    }
                    // This break leaves the whole switch, not only the synchronized block, so case
                    // 248 does not fall into case 250.
                    break;
                }
            }
            case 250://保存画面からの戻り
                if(resultCode == RESULT_OK)
                {
                    // Only a confirmed save clears the book's modified state.
                    getDataManager().ResetModifyBook();
                }
                break;
            case 253://写真選択からの戻り
            {

                if(resultCode == RESULT_OK)
                {
                    // Only the first picked image and its Uri are used; they fill the currently
                    // selected photo frame.
                    ArrayList<String> imageList = data.getStringArrayListExtra("imageList");
                    ArrayList<Uri> uriList = data.getParcelableArrayListExtra("uriList");
                    if(imageList!=null && imageList.size()> 0){
                        //フレームに写真の挿入
                        mDataManager.SetPhotoFramePhoto(imageList.get(0), uriList.get(0));
                        mHandler.sendEmptyMessage(541);
                    }
                }
                // Sent whether or not the picker returned RESULT_OK. The palette is then closed,
                // which resets the frame selection.
                GaTrackerData.GaSendTapDataImageSelect(this,data,mGaTrackerData);
                //Photo Frameの解除
                PaletteClose();
                break;
            }
            case 32769://パーミッション要求からの戻り
                // A denial other than 32771 returns to the home screen with CLEAR_TOP and
                // SINGLE_TOP and finishes here. For 32771, result 9 is set and the normal back
                // path runs. With no break, control then continues into cases 32770 and 254.
                if ( resultCode != RESULT_OK )
                {
                    if ( resultCode != 32771 )
                    {
                        Intent in = new Intent( this, IprintHome.class );
                        in.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        in.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                        startActivity( in );
                        finish();
                        return;
                    }
                    setResult( 9 );
                    onBackPressed();
                }
            case 32770:
                // A granted result re-arms initialWork for the next onResume and clears the
                // pending-permission flag, then falls through to the colour check.
                if ( resultCode == RESULT_OK )
                {
                    isInitWork = true;
                    isPermissonCheck = false;
                }
            case 254:
            {
                // Pages are recoloured and redrawn only when the COLOR preference changed since it
                // was last read.
                final int colorMode = GetPrintPreferences();
                if(mColorMode!=colorMode)
                {
                    mColorMode = colorMode;
                    getDataManager().UpdatePageColorMode(mColorMode);
                    mPageViewManager.RefreshPage();
                }
                break;
            }
            case 255://プレビュー
            {
                if (resultCode != RESULT_CANCELED )
                {
                    // Reads the "APF" int from the same "PrintSetting" preferences file. A stored
                    // 0 rebuilds the current page thumbnail; the default 1 skips the rebuild.
                    boolean normal = EpPref.getPrefInt(EpApp.getAppContext(), "PrintSetting", "APF", 1) == 0;
                    if (normal) {
                        forceReMakePageThumbnail(false);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

//* ライフサイクル関連（ここまで） **************************

//* UI Event Method ********************************************************************************

    @Override
    public void onClick(View v) {
        // Handles the palette buttons for the selected photo frame, page navigation, page editing,
        // saving and moving on to print preview.
        switch ( v.getId() ){
            //写真選択
            case R.id.tool_palett_button_photo_select:
                // The picker opens only when a photo frame is selected (index -1 means none).
                if (getDataManager().GetSelectObjectNo() > -1)
                    SelectPhotoActivity();
                break;
            //写真回転
            case R.id.tool_palett_button_photo_rotate:
                // Resets the palette timeout and shows the palette again before rotating, so it
                // stays up during repeated rotations.
                PaletteActive(true);
                if (getDataManager().CheckSelectObject()){
                    getDataManager().SetPhotoFrameRotate();
                    mPageViewManager.RefreshPage();
                }
                break;
            //写真削除
            case R.id.tool_palett_button_photo_remove:
                // Removes the photo only when a frame is selected; the palette closes either way.
                if ( getDataManager().GetSelectObjectNo() > -1 )
                    getDataManager().RemovePhotoFramePhoto();
                PaletteClose();
                break;
            //プレビュー画面へ
            case R.id.btn_add:
            {
                // The final current-page thumbnail is rebuilt before the print preview starts,
                // which receives GetFakePageData as "PageData" and reports back as request 255.
                EpApp.setView(this);

                // プレビュー画像の最終作成
                forceReMakePageThumbnail(false);
                CBPageDataInfo cb    = getDataManager().GetFakePageData();
                Intent intent   = new Intent(this, ActivityPrintPreview.class);
                intent.putExtra("PageData",cb);
                startActivityForResult(intent, 255);
                break;
            }

            case R.id.btn_edit:
            {
                //プレビューのフレーム情報を確定
                MakePageThumbnail();
                //作成中の本を保存
                getDataManager().SaveBookData();
                Intent intent = new Intent( this, ActivitySelectPage.class);
                startActivityForResult(intent, 246);
                break;
            }
            case R.id.btn_pre:
                // No first-page check here, unlike PageRewind; SetPageTurningButton makes this
                // button invisible on the first page.
                mPageViewPager.setCurrentItem( getDataManager().GetCurrentPage() - 1, true );
                break;
            case R.id.btn_next:
                // On the last page, this button adds a page: the current thumbnail is built and
                // frame selection opens (request 248). Otherwise it moves one page forward.
                if ( getDataManager().IsPageLast() )
                {
                    //新規ページ追加のタイミングでサムネイル生成
                    MakePageThumbnail();
                    Intent intent = new Intent( this, ActivitySelectFrame.class);
                    startActivityForResult(intent, 248);
                }
                else
                {
                    mPageViewPager.setCurrentItem( getDataManager().GetCurrentPage() + 1, true );
                }
                break;
            case R.id.btn_save:
                // Stays disabled until AsyncSaveTask.onPostExecute re-enables it, so a second save
                // cannot start while one is running.
                this.mButtonSave.setEnabled( false );
                new AsyncSaveTask( this ).execute();
                break;
            default:
                break;
        }
    }

    /**
     * Public entry to rebuild the current page thumbnail, passing flag on to
     * forceReMakePageThumbnail.
     */
    public void TransitToPreview(boolean flag)
    {
        //プレビュー画像の最終作成
        forceReMakePageThumbnail(flag);
    }


    //Handler(UIスレッドの表示処理)
    private void ExecuteMessage(Message msg) {
        // Runs on the static handler's thread for each queued message, and gives worker threads
        // and the palette timer a way to update views.
        switch (msg.what) {
            case MSG_PREVIEW_LOAD_DIALOG_SHOW://プレビューダイアログ表示
                LoadProgressShow();
                break;
            case MSG_PREVIEW_LOAD_DIALOG_DISMISS://プレビューダイアログ非表示
                LoadProgressHide();
                break;

            //プレビュー、ボタンＯＮ／ＯＦＦ関連
            case MSG_PREVIEW_SELECT_PHOTO_FRAME_MODE_1:
            case MSG_PREVIEW_SELECT_PHOTO_FRAME_MODE_2:
                // arg2 > -1 means a photo frame was hit. If the frame passes CheckPhotoFrame the
                // palette is placed and shown; otherwise the photo picker opens directly. A
                // negative arg2 closes the palette.
                if(msg.arg2 > -1) {
                    //写真セレクト画面にスキップするか、パレットを表示するかの判断をする
                    if(getDataManager().CheckPhotoFrame()) {
                        //フレームの下に、ページ内に収まるようにパレットを配置する
                        RectF   rectPhotoFrame = getDataManager().GetPreviewPhotoFrameRect();
                        // The pager's bounds in its parent are used to turn page-relative
                        // coordinates into parent coordinates and to keep the palette inside the
                        // page.
                        RectF  rectPageView    = new RectF(mPageViewPager.getLeft(),mPageViewPager.getTop(),mPageViewPager.getRight(),mPageViewPager.getBottom());

                        RectF  rectPaletteOffset  = mPaletteControl.GetPaletteRect();
                        // Places the palette 1 px below the frame and centres it horizontally. For
                        // example, with a frame from x=100 to 300 with bottom 400, a palette 120
                        // wide at (0,0), and the pager at left 20 and top 50, left becomes
                        // 100+(200-120)/2=140 and the palette moves to (160,451).
                        float top = rectPhotoFrame.bottom + 1;
                        float left = (rectPhotoFrame.width() > rectPaletteOffset.width())?
                                (rectPhotoFrame.left + (rectPhotoFrame.width() - rectPaletteOffset.width())/2) :
                                (rectPhotoFrame.left - (rectPaletteOffset.width() - rectPhotoFrame.width())/2);
                        rectPaletteOffset.offset(left - rectPaletteOffset.left + rectPageView.left, top - rectPaletteOffset.top + rectPageView.top);
                        // Clamping: if the palette sticks out past the pager's right edge it moves
                        // left by the overflow, or else, if its left is negative, right to 0. If
                        // its bottom is below the pager's bottom it moves up by the difference.
                        // For example, a palette right edge of 540 against a pager right of 500
                        // shifts it 40 left.
                        float oleft = (rectPaletteOffset.left < 0)? - rectPaletteOffset.left : 0;
                        float otop = (rectPageView.bottom < rectPaletteOffset.bottom)?  rectPageView.bottom - rectPaletteOffset.bottom : 0;
                        rectPaletteOffset.offset((rectPageView.right < rectPaletteOffset.right)? rectPageView.right - rectPaletteOffset.right : oleft , otop);


                        // Stores the computed position; PaletteShowVisibile later uses it as the
                        // palette's layout margins.
                        mPaletteControl.SetPaletteShowRect(rectPaletteOffset);

                        // Passes the message code on so that MODE_2 starts the timeout without
                        // making the palette visible yet.
                        PaletteOpen(msg.what);

                    }else {
                        SelectPhotoActivity();
                    }
                }else{
                    PaletteClose();
                }
                break;

            case MSG_PREVIEW_ACTIVE_PHOTO_FRAME_MODE_1:
                // MODE_1 hides the palette and MODE_2 shows it. Either way the timeout is
                // restarted, and PaletteVisibile acts only while the timer thread is alive.
                PaletteActive(false);
            break;
            case MSG_PREVIEW_ACTIVE_PHOTO_FRAME_MODE_2:
                PaletteActive(true);
            break;
            case MSG_PREVIEW_DESELECT_PHOTO_FRAME://パレット非表示（Photo Frameの選択解除）
                PaletteClose();
                break;

            //Phase.1 フレームの写真を読み込む
            case MSG_PREVIEW_RELOAD_PHOTO:
                    // LoadImageAllFrame runs off the UI thread; the refresh and button updates are
                    // posted back through the handler. A nonzero result raises an OK-only
                    // file-not-found box with no title and no follow-up action.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int result = getDataManager().LoadImageAllFrame();
                            mHandler.sendEmptyMessage(MSG_PREVIEW_REFRESH);
                            mHandler.sendEmptyMessage(MSG_PREVIEW_PAGE_TURNING);
                            if(result != 0){
                                new MessageData(mHandler, MESSAGE_BOX_TYPE_OK, -1, R.string.d_error_file_not_found, -1).SendMessage();
                            }
                        }
                    }).start();
                break;

            //Phase.2　サムネイル作成
            case MSG_PREVIEW_REFRESH:
                // Redraws the current page after a load. On the first load that came from a picked
                // photo, it also queues a one-time page thumbnail build.
                mPageViewManager.RefreshPage();
                if ( mInitSelectPhoto ){
                    mInitSelectPhoto = false;
                    mHandler.sendEmptyMessage(MSG_PREVIEW_MAKE_PAGE_THUMBNAIL);
                }
                break;

            case MSG_PREVIEW_MAKE_PAGE_THUMBNAIL:
                MakePageThumbnail();
                break;

            //ページ操作
            case MSG_PREVIEW_PAGE_REWIND:
                PageRewind();
                break;
            case MSG_PREVIEW_PAGE_FOWARD:
                PageFoward();
                break;
            case MSG_PREVIEW_PAGE_CURRENT:
                PageCurrent();
                break;
            case  MSG_PREVIEW_PAGE_TURNING:
                SetPageTurningButton();
                break;

            case MSG_PREVIEW_QUIT:
                ActivityQuit();
                break;

            case MESSAGE_SEND_MESSAGE_DATA: {//プレビューからのメッセージ
                // An empty string means the MessageData was built with a resource id, so the int
                // overload of MessageBox is used.
                MessageData data = (MessageData) msg.obj;
                if (data.mMessage_string.length() > 0)
                    MessageBox(data.mType, data.mTitle, data.mMessage_string, data.mAction);
                else
                    MessageBox(data.mType, data.mTitle, data.mMessage_no, data.mAction);
            }
            break;

            case MSG_ACTION_MENU:
                break;

            default:
                break;
        }
    }

    //Preview 画像の再生成
    void forceReMakePageThumbnail(boolean cache) {
        PaletteClose();
        //APFの選択状態のキャッシュを作る
        mPageViewManager.GetPageView().setAPFbmp(cache);

        mPageViewManager.GetPageView().setReMake(true);
        getDataManager().MakePageThumbnail(mPageViewManager.GetPageView());
        mPageViewManager.GetPageView().setAPFbmp(false);
        mPageViewManager.GetPageView().setReMake(false);
    }

    int    mColorMode;
    boolean mInitSelectPhoto;

//* 設定関係 *********************************************************************
    private int GetPrintPreferences(){
        // Reads the COLOR int from the "PrintSetting" preferences, defaulting to 0 when unset.
        SharedPreferences prefs = getSharedPreferences("PrintSetting", MODE_PRIVATE);
        int colorType = 0;
        if(prefs!=null)  colorType = prefs.getInt("COLOR", 0);
        return colorType;
    }
//********************************************************************************

//* プレビュー画像更新 ***********************************************************************************

    private void ChangeFrame(final int frame)
    {
        // Tapping the frame the page already uses does nothing, so the palette and page are left
        // alone.
        if ( frame != getDataManager().GetCurrentPageFrame() )
        {
        PaletteClose();
            //カレンダーの場合は特殊操作（ダイアログ表示）
            if(frame==21){
                showDatePickerDialog();
            }else {
                int loadResult = getDataManager().SetFrame(frame);

                // ページ更新
                PageViewUpdate();
                // SetFrame returning 0 means no images need loading, so only the page buttons are
                // updated; any other value queues the background photo reload.
                if (loadResult == 0) {//LoadImageが発生しなかった
                    SetPageTurningButton();
                } else {
                    mHandler.sendEmptyMessage(541);
                }
            }
        }
    }

    private void PageViewUpdate(){
        // Notifies the pager adapter so page views are recreated after the book's pages change.
        if(mPageViewPagerAdapter!=null)
            mPageViewPagerAdapter.notifyDataSetChanged();
    }
//********************************************************************************

//* ImageAdd or Image Select ***********************************************************************************
    private void SelectPhotoActivity(){
        // The Instagram image manager is initialised with this activity before the image picker
        // opens. The result comes back as request 253.
        InstagramImageManager.getInstance().init( this );
        startActivityForResult( ImageSelectActivity.startAddImageSelect( this,
                1,
                null,
                3,
                1,
                -1),
                253 );
    }


//********************************************************************************

//* ProgressDialog関連 ***********************************************************************************
    private void LoadProgressShow() {
        // Checks the showing state first, so repeated show or dismiss messages do not stack
        // dialogs or dismiss a dialog that is not showing.
        if( mProgressDialog!=null&&!mProgressDialog.isShowing() )
            mProgressDialog.show();
    }

    private void LoadProgressHide() {
        if( mProgressDialog!=null&&mProgressDialog.isShowing() )
            mProgressDialog.dismiss();
    }
//********************************************************************************


//* Page turning ***********************************************************************************

    private void PageRewind(){
        // Does nothing on the first page, unlike the btn_pre click handler.
        if (!getDataManager().IsPageFirst()){
            mPageViewPager.setCurrentItem( getDataManager().GetCurrentPage() - 1, true );
        }
    }
    private void MakePageThumbnail(){
        //プレビューのフレーム情報を確定
        PaletteClose();
        getDataManager().MakePageThumbnail(mPageViewManager.GetPageView());
    }
    private void MakeBookThumbnail(){
        // Uses the field directly; it is called from AsyncSaveTask.doInBackground and from the
        // save in onSaveInstanceState.
        mDataManager.MakeBookThumbnail();
    }
    private void PageFoward(){
        if (!getDataManager().IsPageLast()){
            mPageViewPager.setCurrentItem( getDataManager().GetCurrentPage() + 1, true );
        }
    }
    private void PageCurrent(){
        // Re-syncs the pager to the data manager's current page, for example after the page editor
        // returns.
        mPageViewPager.setCurrentItem( getDataManager().GetCurrentPage(), true );
    }
//********************************************************************************

    private void PaletteOpen(int type){
        // Sets the pager's scroll mode to true while the palette is open; PaletteClose sets it
        // back to false.
        mPageViewPager.SetScrollMode( true );
        mPaletteControl.Show(type);
    }

    /**
     * パレットを閉じて、SelectObjectをリセットする
     */
    private void PaletteClose(){
        if(mPaletteControl.isShow())
            mPaletteControl.Hide();

        //SelectObjectのリセット処理
        if ( getDataManager() != null )
        {
            getDataManager().ResetSelectObject();
            mPageViewManager.ResetEditFrame();
            mPageViewManager.RefreshPage();
        }
        mPageViewPager.SetScrollMode( false );

    }

    /**
     * パレットの表示時間を延長し、表示・非表示を切り替える
     * @param type true:表示 false:非表示
     */
    private void PaletteActive(boolean type){
        // Restarts the 2000 ms timeout before changing visibility, so showing or hiding the
        // palette also keeps it alive.
        mPaletteControl.TimeExtension();
        mPaletteControl.PaletteVisibile(type);
    }

    class PaletteControl {

        /**
         * Time in milliseconds the palette stays open after the last Show or TimeExtension before
         * the timer posts MSG_PREVIEW_DESELECT_PHOTO_FRAME.
         */
        private static final int SHOW_TIME = 2000;
        private LinearLayout mPalette;
        private Thread mTimer;
        private Handler mHandler;
        /**
         * mBreak stops the timer thread without posting the deselect message. mStartTime is the
         * reference for the timeout, and Show and TimeExtension move it forward.
         */
        private boolean mBreak;
        private long mStartTime,mNewTime;
        /**
         * mPaletteRectBase is the palette's original layout bounds, read once. mPaletteRectShow is
         * that rectangle moved to where the palette should appear.
         */
        private Rect mPaletteRectBase, mPaletteRectShow;
        /**
         * コンストラクタ
         */
        public PaletteControl(LinearLayout palette , Handler handle) {
            mPalette = null;
            mTimer = null;
            mHandler = null;
            mPaletteRectBase = new Rect();
            mPaletteRectShow = new Rect();

            mPalette = palette;
            mHandler = handle;
            mBreak = false;
            mPaletteRectBase.setEmpty();
            mPaletteRectShow.setEmpty();
            // mTimer is still null here, so Hide only makes the palette invisible.
            Hide();
        }

        public RectF GetPaletteRect(){
            RectF rectf = new RectF();
            // The palette's bounds are read only while the cached rectangle is empty. Later calls
            // keep returning the original position even after margins have moved the palette,
            // which the placement math in ExecuteMessage needs as its origin. An unmeasured
            // palette gives an empty rectangle, which is read again next time.
            if(mPaletteRectBase.isEmpty())
                mPaletteRectBase.set(
                        mToolPalette.getLeft(),
                        mToolPalette.getTop(),
                        mToolPalette.getRight(),
                        mToolPalette.getBottom()
                );
            rectf.set(mPaletteRectBase.left,mPaletteRectBase.top,mPaletteRectBase.right,mPaletteRectBase.bottom);
            return rectf;
        }


        public void SetPaletteShowRect(RectF rect){
            mPaletteRectShow.set(mPaletteRectBase);
            // Translates the base rectangle so its top-left lands on rect's, truncating floats to
            // int. For example, a base at (0,0,120,60) and rect.left 160.7 give a left of 160.
            mPaletteRectShow.offset(((int)rect.left - mPaletteRectBase.left), (int)rect.top - mPaletteRectBase.top);
        }

        public void Show(int type){
            // With no live timer, the palette is shown and a new timer thread starts. With one
            // running, only the start time moves, so the existing thread counts SHOW_TIME from
            // now.
            if(mTimer == null || !mTimer.isAlive()) {
                //新規でタイマー起動
                PaletteShow(type);
                mStartTime = System.currentTimeMillis();
                Timer(SHOW_TIME);
            }
            else{
                //タイマーの延長
                mStartTime = System.currentTimeMillis();
                PaletteShow(type);
            }
        }

        public void Hide(){
            // Sets mBreak and spins until the timer thread ends. The thread checks mBreak about
            // every 100 ms, so this can block the caller for up to about that long. mBreak stays
            // true until Timer resets it, so later Hide calls skip the wait.
            if(!mBreak) {
                if (mTimer != null && mTimer.isAlive()) {
                    mBreak = true;
                    while (mTimer.isAlive()) ;
                }
            }
            mPalette.setVisibility(View.INVISIBLE);
        }


        public void PaletteVisibile(boolean type){
            // Has an effect only while the timeout thread is running; after it ends, the palette's
            // visibility is left as it is.
            if(mTimer != null && mTimer.isAlive()) {
                if(type)
                    PaletteShowVisibile();
                else
                    mPalette.setVisibility(View.INVISIBLE);
            }
        }

        public void TimeExtension(){
            mStartTime = System.currentTimeMillis();
        }
        public void TimeBreak(){
            if(mTimer.isAlive())
                mBreak = true;
        }

        public boolean isShow(){
            if(mPalette.getVisibility() == View.VISIBLE) return true;
            return false;
        }

        private void PaletteShow(int type){
            // MODE_2 opens the palette logically (the timer starts) but keeps it invisible until a
            // later PaletteVisibile(true).
            if(type != MSG_PREVIEW_SELECT_PHOTO_FRAME_MODE_2) {
                PaletteShowVisibile();
            }
        }
        private void PaletteShowVisibile(){
            RelativeLayout.MarginLayoutParams params =
                    (RelativeLayout.MarginLayoutParams)mPalette.getLayoutParams();
            // The palette is positioned with left and top margins taken from the computed show
            // rectangle, plus one extra pixel at the top.
            params.setMargins(mPaletteRectShow.left, mPaletteRectShow.top + 1,0,0);
            mPalette.setLayoutParams(params);
            mPalette.setVisibility(View.VISIBLE);
        }

        /**
         * Polls every 100 ms until mStartTime + show_time has passed or mBreak is set. For
         * example, a Show at t=0 and a TimeExtension at t=1500 close the palette at about t=3500
         * to 3600.
         */
        private void Timer(final int show_time) {
            mBreak = false;
            mTimer = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!mBreak) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mNewTime = System.currentTimeMillis();
                        if((mStartTime + show_time) <= mNewTime){
                            break;
                        }
                    }
                    EpLog.d("PaletteControl", "Timer: "+ mBreak);
                    // A timeout posts the deselect message, which runs PaletteClose on the handler
                    // thread. A break from Hide posts nothing.
                    if (!mBreak)
                        mHandler.sendEmptyMessage(MSG_PREVIEW_DESELECT_PHOTO_FRAME);
                }
            });
            mTimer.start();
        }


    }

    public void showDatePickerDialog()
    {
        // The dialog is built around the current page's frame info.
        DateSelectDialog.getInstance().createDateSelectDialog( ActivityViewImageSelect.this, getResources(),
                getDataManager().GetPageData().mPageFrameInfo,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface _dialog, int _which )
                    {
                        // The positive button stores the chosen item index under "CalendarItemNo"
                        // in the "PreferenceCalendar" preferences before applying frame 21 and
                        // reloading the photos.
                        SharedPreferences prefs = getSharedPreferences( "PreferenceCalendar", MODE_PRIVATE );
                        if ( prefs != null )
                        {
                            SharedPreferences.Editor editor = prefs.edit();
                            if ( editor != null )
                            {
                                editor.putInt( "CalendarItemNo", _which );
                                editor.commit();
                            }
                        }
                        getDataManager().SetFrame( 21 );

                        // ページ更新
                        PageViewUpdate();
                        SetPageTurningButton();
                        mHandler.sendEmptyMessage( MSG_PREVIEW_RELOAD_PHOTO );

                        _dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface _dialog, int _which )
                    {
                        // The gallery was already moved to item 21 by the tap, so on cancel the
                        // selection goes back to the page's real frame unless that frame already
                        // is 21.
                        if ( getDataManager().GetCurrentPageFrame() != 21 )
                        {
                            setSelection( getDataManager().GetCurrentPageFrame() );
                        }
                        _dialog.cancel();
                    }
                } ).show();
    }

    //前のページへボタン・次のページへボタンの表示切替
    private void SetPageTurningButton() {
        // The back button is hidden on the first page. On the last page the forward button becomes
        // an add-page button, or is hidden when IsPageLimit reports the page limit; otherwise it
        // is a normal next button.
        if ( getDataManager().IsPageFirst() ) {
            mButtonPageRewind.setVisibility( View.INVISIBLE );
        }
        else {
            mButtonPageRewind.setVisibility( View.VISIBLE );
        }
        if (getDataManager().IsPageLast()) {
            //最終ページ：上限なら非表示、それ以外は追加ボタン
            if(getDataManager().IsPageLimit()){
                mButtonPageFoward.setVisibility( View.INVISIBLE );
            }else {
                Gp.setBackground( mButtonPageFoward, ResourcesCompat.getDrawable( getResources(), R.drawable.add_btn_bg, null ));
                mButtonPageFoward.setVisibility(View.VISIBLE);
            }
        }
       else {
            Gp.setBackground( mButtonPageFoward, ResourcesCompat.getDrawable( getResources(), R.drawable.next_btn_bg, null ));
            mButtonPageFoward.setVisibility( View.VISIBLE );
        }

        //page number
        ShowPageNumber();
    }
    private void ShowPageNumber()
    {
        // Shows the 0-based current page plus one over GetCount. For example, page index 2 of 5
        // pages displays "3 / 5".
        mTextPageNumber.setText( String.format( "%d / %d", getDataManager().GetCurrentPage()+1, getDataManager().GetCount() ) );

    }

//********************************************************************************
//* エラーハンドリング *********************************************************************************

    class MessageData{
        /**
         * Carries the arguments of a MessageBox call from a worker thread to the handler, which
         * then builds the dialog on its own thread.
         */
        Handler mHandler;
        int mType;
        int mTitle;
        int mMessage_no;
        /**
         * Defaults to empty so ExecuteMessage can tell a resource-id message (empty string) from a
         * text message.
         */
        String mMessage_string = "";
        int mAction;

        MessageData(Handler handler, int type, int title, int message, int action){
            mHandler = handler;
            mType = type;
            mTitle = title;
            mMessage_no = message;
            mAction = action;
        }

        MessageData(Handler handler, int type, int title, String message, int action){
            mHandler = handler;
            mType = type;
            mTitle = title;
            mMessage_string = message;
            mAction = action;
        }

        void SendMessage(){
            Message msg = new Message();
            msg.what = MESSAGE_SEND_MESSAGE_DATA;
            // The object itself travels as msg.obj, and ExecuteMessage casts it back when it sees
            // MESSAGE_SEND_MESSAGE_DATA.
            msg.obj = (MessageData)this;
            mHandler.sendMessage(msg);
        }
    }

    private void MessageBox(int type, int title,int message, int action){
        // Resolves the string resource and delegates to the String overload.
        MessageBox(type,title,getResources().getString(message),action);
    }
    private void MessageBox(int type, int title, String message, int action){
        AlertCustomDialog.Builder adb = new AlertCustomDialog.Builder(this);

        adb.setCancelable(false);
        // A title of -1 means no title, and a null message sets no text.
        if (title != -1) adb.setTitle(title);
        if (message != null) adb.setMessage(message);
        // OKボタンのイベント
        DialogInterface.OnClickListener OKButtonListener = null;
        DialogInterface.OnClickListener CancelButtonListener = null;
        // With action -1 both listeners stay null, so the buttons only close the dialog. Otherwise
        // OK or Yes posts action as a what code to the handler, and No or Cancel does nothing
        // more.
        if(action != -1){
            OKButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int size) {
                    mHandler.sendEmptyMessage(action);
                }
            };

            CancelButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int size) {
                }
            };
        }

        // YES_NO adds both buttons, OK only a positive button and CANCEL only a negative one. Any
        // other type shows a dialog with no buttons and, being non-cancelable, it cannot be
        // closed.
        if(type ==  MESSAGE_BOX_TYPE_YES_NO){
            adb.setPositiveButton(R.string.yes, OKButtonListener);
            adb.setNegativeButton(R.string.no, CancelButtonListener );
        }
        else if(type ==  MESSAGE_BOX_TYPE_OK){
            adb.setPositiveButton(R.string.ok, OKButtonListener);
        }
        else if(type == MESSAGE_BOX_TYPE_CANCEL){
            adb.setNegativeButton(R.string.cancel, CancelButtonListener);
        }
        mMessageDialog = adb.create();
        mMessageDialog.show();

    }

    private void LogMemory(String message){
        LogMemory(message,false);
    }
    private void LogMemory(String message,boolean mess){

        if(!mDebugMode) return;
        Runtime r = Runtime.getRuntime();
        float max, total, free, use;
        max = (float)r.maxMemory();
        total = (float)r.totalMemory();
        free = (float)r.freeMemory();
        use = total - free;
        String strLog = String.format("max:%.2fMB total:%.2fMB free:%.2fMB used:%.2fMB %s", max/(1024*1024), total/(1024*1024), free/(1024*1024), use/(1024*1024), message);
        EpLog.d("LogMemory", strLog);
        if(mess){
            Toast.makeText(this, strLog, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ページビューマネージャー
     */
    public class PageViewManager{
        /**
         * One slot per page index, fixed at 50 entries. Every accessor expects page indices from 0
         * to 49 and treats -1 or an empty slot as "no view".
         */
        private CBPageView[] mPageViewList;

        public PageViewManager(){
            mPageViewList = new CBPageView[ 50 ];
        }

        /**
         * Returns the view for the data manager's current page, or null when there is no current
         * page or no view created for it yet.
         */
        public CBPageView GetPageView(){
            int cPage = getDataManager().GetCurrentPage();
            if(cPage > -1&&mPageViewList[cPage] != null){
                return mPageViewList[cPage];
            }
            return null;
        }

        public CBPageView GetPageView(int page){
            if(page > -1 && mPageViewList[page] != null){
                return mPageViewList[page];
            }
            return null;
        }

        /**
         * Redraws the page view through invalidate. A missing view is silently skipped, as are the
         * other calls in this manager.
         */
        public void RefreshPage(){
            int cPage = getDataManager().GetCurrentPage();
            if(cPage > -1&&mPageViewList[cPage] != null){
                mPageViewList[cPage].invalidate();
            }
        }
        public void RefreshPage(int page){
            if(page > -1 && mPageViewList[page] != null){
                mPageViewList[page].invalidate();
            }
        }

        /**
         * Clears the frame being edited on the page view, used by PaletteClose together with
         * ResetSelectObject.
         */
        public void ResetEditFrame(){
            int cPage = getDataManager().GetCurrentPage();
            if(cPage > -1&&mPageViewList[cPage] != null){
                mPageViewList[cPage].ResetEditFrame();
            }
        }
        public void ResetEditFrame(int page){
            if(page > -1 && mPageViewList[page] != null){
                mPageViewList[page].ResetEditFrame();
            }
        }

        /**
         * Overwrites the slot without calling Cleanup on a previous view, unlike RemovePageView.
         * The manager is handed to the pager adapter in SetViewPager.
         */
        public void SetPageView(int page, CBPageView pageView){
            if(page > -1){
                mPageViewList[page] = pageView;
            }
        }
        public void RemovePageView(int page){
            if(page > -1 && mPageViewList[page] != null){
                // Cleanup runs before the slot is emptied, so the removed page view releases its
                // resources.
                mPageViewList[page].Cleanup();
                mPageViewList[page] = null;
            }
        }

    }//End of PageViewManager

    public void SetViewPager(CustomViewPager pageViewPager){

        // The manager is created before the adapter so the adapter can be given the data manager,
        // handler and manager in one place.
        mPageViewManager = new PageViewManager();
        mPageViewPagerAdapter = new CBPageViewPagerAdapter(this);
        mPageViewPagerAdapter.SetDataManager( getDataManager() );
        mPageViewPagerAdapter.SetMessageHandler( mHandler );
        mPageViewPagerAdapter.SetPageViewManager(mPageViewManager);

        mPageViewPager  = pageViewPager;
        mPageViewPager.setAdapter( mPageViewPagerAdapter );
        mPageViewPager.setVisibility( View.VISIBLE );
        mPageViewPager.setEnabled( true );
        // The pager keeps a 50 px gap between pages and keeps one page on each side of the current
        // one alive.
        mPageViewPager.setPageMargin(50);
        mPageViewPager.setOffscreenPageLimit( 1 );
        mPageViewPager.addOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener()
        {
            /**
             * スクロール状態の変化時に、ページが変わっていればサムネイルとギャラリー選択を更新する。
             *
             * @param state スクロール状態
             */
            @Override
            public void onPageScrollStateChanged( int state )
            {
                // setPage is the data manager's current page and drawPage is the pager's. If they
                // differ when settling starts, the thumbnail is built from the view the data
                // manager still treats as current, before onPageSelected moves it to the new page.
                int setPage = getDataManager().GetCurrentPage( );
                int drawPage = mPageViewPager.getCurrentItem();
                switch ( state ) {
                    case ViewPager.SCROLL_STATE_SETTLING:
                        // The frame of the page being scrolled to is highlighted in the gallery,
                        // and the image caches are reset.
                        int frame = getDataManager().GetPageFrame( drawPage );
                        if ( drawPage != setPage ) {
                            //プレビューイメージフレーム確定（サムネイル更新）
                            MakePageThumbnail();
                            setSelection( frame );
                            //フレーム、割り付け確定のタイミングでキャッシュ初期化
                            getDataManager().ResetAllImageCache(true);

                        }
                        break;
                }
            }
            @Override
            public void onPageSelected(int position)
            {
                int setPage = getDataManager().GetCurrentPage( );
                int drawPage = mPageViewPager.getCurrentItem();
                // Guards against pager callbacks that would set the same page again. When images
                // are missing, the background reload later posts the page-button update; otherwise
                // the buttons are updated at once.
                if ( drawPage != setPage ) {
                    getDataManager().SetCurrentPage( drawPage );
                    // 該当ページのイメージロード
                    if ( getDataManager().ChackLoadImage() > 0 )
                    {
                        mHandler.sendEmptyMessage( MSG_PREVIEW_RELOAD_PHOTO );
                    }
                    else {
                        SetPageTurningButton();
                    }
                }
            }
            @Override
            public void onPageScrolled(int  arg0, float arg1, int arg2)
            {
            }
        } );
    }

    /**
     * Saves the book without blocking the UI. onPreExecute runs on the UI thread, shows the
     * full-screen dialog and builds the current page thumbnail from the page view. doInBackground
     * builds the book thumbnail and saves. onPostExecute re-enables the save button, closes the
     * dialog, and opens the save project screen (request 250) on success or a non-quitting error
     * dialog on failure.
     */
    public class AsyncSaveTask extends AsyncTask<Void,Void,Boolean> {
        private Context mCon;
        /**
         * コンストラクタ
         */
        public AsyncSaveTask(Context context) {
            super();
            mCon = context;
        }
        protected  void onPreExecute(){
            // A new non-cancelable dialog for each save, stored in the outer class's field so
            // cancelExecutingDialog can dismiss it.
            whellDialog = new WholeSurfaceProgressDialog( mCon , false);
            whellDialog.setCancelable( false );
            showExecutingDialog();

            MakePageThumbnail();
        }

        protected Boolean doInBackground(Void... data) {
            EpLog.i("doInBackground");
            MakeBookThumbnail();
            // The Boolean from SaveBookData decides the branch taken in onPostExecute.
            return getDataManager().SaveBookData();
        }
        protected void onPostExecute(Boolean result){

            EpLog.i("onPostExecute");
            mButtonSave.setEnabled( true );
            cancelExecutingDialog();
            if(result){
                Intent intent = new Intent( ActivityViewImageSelect.this, ActivitySaveProject.class);
                startActivityForResult(intent, 250);
            } else {
                projectError(false);
            }
        }


        public void showExecutingDialog() {
            if ( whellDialog != null )
            {
                whellDialog.show();
            }
        }
        public void cancelExecutingDialog() {
            // Dismisses only a dialog that is still showing and then drops the reference, so a
            // second call does nothing.
            if ( (whellDialog != null) && (whellDialog.isShowing()) )
            {
                EpLog.i("cancelExecutingDialog");
                whellDialog.dismiss();
                whellDialog = null;
            }
        }
    }

    /**
     * Writes data with Java serialization to a private app file, replacing any earlier content.
     * Null data is only logged before the write. A failed open or write is printed and swallowed,
     * so the caller gets no error.
     */
    public static void store(Context context,Serializable data){
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;

        if(data==null)
            EpLog.e("","ERROR*******");
        try {
            fileOutputStream = context.openFileOutput("hogetemp.dat",MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);

            objectOutputStream.writeObject(data);
            objectOutputStream.close();
            EpLog.i("","SAVE*******");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Reads back the object written by store. Returns null if the file is missing or unreadable or
     * its class cannot be found, with the exception printed and not thrown.
     */
    public static  Object load(Context context){
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        Object data= null;
        try{

            fileInputStream = context.openFileInput("hogetemp.dat");
            objectInputStream = new ObjectInputStream(fileInputStream);
            data = objectInputStream.readObject();
            objectInputStream.close();
            if(data==null)
                EpLog.e( "");

        }catch (IOException e){
            e.printStackTrace();
        }catch (ClassNotFoundException e){
            e.printStackTrace();
        }
        return data;
    }

    /*
     * デバッグメニューが起動するかチェック
     * @param context
     * @return
     */
    boolean mDebuggable = false;
    boolean mDebugMode  = false;
    private boolean isDebuggable(Context context) {
        return  false;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if(mDebuggable) {
            menu.setHeaderTitle("Debug Mode");
            menu.add(0, MODE_DEBUG_OFF, 0,"Off");
            menu.add(0, MODE_DEBUG_ON, 0,"On");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean mode;
        // Item ids 0 and 1 choose off and on; any other item goes to super. The mode changes only
        // if the pager adapter exists, so the adapter and mDebugMode stay in step.
        switch (item.getItemId()) {
            case MODE_DEBUG_OFF:
                mode = false;
                break;
            case MODE_DEBUG_ON:
                mode = true;
                break;
            default:
                return super.onContextItemSelected(item);
        }
        if(mode != mDebugMode) {
            if (mPageViewPagerAdapter != null) {
                mDebugMode = mode;
                mPageViewPagerAdapter.SetDebugMode(mode);
            }
        }
        return true;
    }

    //モデル

    public static class CBFrameInfoList
    {
        public CBFrameInfoList() {}
        public int mPaperSize;
        /**
         * Both lists start empty, so code that fills them does not need to create them first.
         */
        public ArrayList<CBPageFrameInfo>   mFrameInfoList      = new ArrayList<>();
        public ArrayList<String>             mFrameThumbnailList = new ArrayList<>();

    }
}

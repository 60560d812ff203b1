/*
 * Shows the images of one folder, or on API 29 and later also a folder list, as a square-thumbnail
 * grid and lets the user select them or open them in a full-screen pager. onCreate reads the
 * folder arguments and the saved selection mode; onCreateView builds the adapter and grid, takes
 * the shared ImageSelector from the host activity and starts the find task. The public addItem,
 * updateItem, updateData, changeThumnailPriority and clearItem methods feed found items into the
 * adapter and the thumbnail task. onPause/onResume suspend and resume thumbnail work, and onDetach
 * cancels both tasks and frees the bitmaps. The host must be an ImageSelectMasterActivity that
 * also implements ImageGridListener, because both casts are made without checks.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.common.JavaConcurrent;
import com.epson.mobilephone.util.imageselect.print.ImageItem;
import com.epson.mobilephone.util.imageselect.print.Util.EpLog;
import com.epson.mobilephone.util.imageselect.print.Util.IActivityResult;
import com.epson.mobilephone.util.imageselect.print.Util.PathPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener, IActivityResult {
    public static final int DIALOG_CODE_NOTIFY = 3;

    /**
     * Request code passed with the pager launch and matched again in runActivityResult.
     */
    protected static final int REQUEST_CODE_IMAGE_PAGER = 2;

    public static final int PHOTO_SELECTION_MODE_DEFAULT = 0;
    public static final int PHOTO_SELECTION_MODE_MULTISELECT = 1;
    /**
     * Holds the same value as the default mode, so storing either writes 0 and onItemClick treats
     * both alike by opening the pager.
     */
    public static final int PHOTO_SELECTION_MODE_ZOOM = PHOTO_SELECTION_MODE_DEFAULT;

    protected String mPhotoFolderPath;

    protected GridView mGridView;
    /**
     * Loaded in onCreate from the "PHOTO_SELECT_MODE" preference and written back there by
     * setPhotoSelectionMode.
     */
    protected int mPhotoSelectionMode = PHOTO_SELECTION_MODE_DEFAULT;
    /**
     * Set while a click is handled so a second tap is ignored; every exit path of onItemClick
     * clears it, and onResume clears it as well.
     */
    protected boolean mDoubleClickGuard;

    protected static final String ARG_PHOTO_FOLDER_PATH = "photo_folder_path";
    protected static final String ARG_PHOTO_FOLDER_LIST = "photo_folder_list";

    protected ArrayList<String> mPhotoFolderList;

    protected ImageSelector mImageSelector;
    protected Alt2ViewImageAdapter mAdapter;

    //画像ファイル収集
    protected ImageFindTask mImageFindTask;
    protected ImageThumbnailTask mImageThumbnailTask;

    public interface ImageGridListener {
        ImageSelector getImageSelector();
        ImageFinder getImageFinder();
    }

    /**
     * Private preferences file that both onCreate and setPhotoSelectionMode use, so the mode
     * survives new fragment instances.
     */
    protected static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("PREFS_PHOTO", Context.MODE_PRIVATE);
    }

    public int getPhotoSelectionMode() {
        return mPhotoSelectionMode;
    }

    /**
     * commit writes synchronously; getActivity must be non-null, so call this only while the
     * fragment is attached.
     */
    public void setPhotoSelectionMode(int mode) {
        mPhotoSelectionMode = mode;
        SharedPreferences preferences = getPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("PHOTO_SELECT_MODE", mPhotoSelectionMode);
        editor.commit();
    }

    /**
     * インスタンス
     * @param photoFolderPath フォルダパス
     * @return インスタンス
     */
    public static ImageGridFragment newInstance(String photoFolderPath) {
        ImageGridFragment fragment = new ImageGridFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHOTO_FOLDER_PATH, photoFolderPath);
        fragment.setArguments(args);
        return fragment;
    }

    public ImageGridFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPhotoFolderPath = getArguments().getString(ARG_PHOTO_FOLDER_PATH);

            // If no single path was given, the first entry of this list becomes the folder path,
            // so the list must then hold at least one entry.
            mPhotoFolderList = getArguments().getStringArrayList(ARG_PHOTO_FOLDER_LIST);

            if(mPhotoFolderPath==null){
                mPhotoFolderPath = mPhotoFolderList.get(0);
            }
        }

        SharedPreferences preferences = getPreferences(getActivity());
        // Restores the last chosen mode; it falls back to the default mode when nothing has been
        // saved yet.
        mPhotoSelectionMode = preferences.getInt("PHOTO_SELECT_MODE",
                PHOTO_SELECTION_MODE_DEFAULT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_grid, container, false);

        mGridView = (GridView) view.findViewById(R.id.imgsel_gridView);

        mAdapter = new Alt2ViewImageAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        int horizontalSpacing = getActivity().getResources().getDimensionPixelSize(
                R.dimen.image_selector_grid_thumbnail_spacing);

        // Column width is only known after layout, so row height is set from this listener rather
        // than here.
        MyGridLayoutListener mGridLayoutListener =
                new MyGridLayoutListener(mGridView, mAdapter, horizontalSpacing);

        ViewTreeObserver observer = mGridView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(mGridLayoutListener);

        // Throws ClassCastException if the host activity does not implement ImageGridListener; the
        // selector is shared with the host, so selections made here are seen there.
        mImageSelector = ((ImageGridListener)getActivity()).getImageSelector();

        getActivity().invalidateOptionsMenu();

        // A new find task and thumbnail task are made each time the view is built, replacing any
        // earlier references.
        restartImageFindTask();

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EpLog.i("");
        // The adapter is null after onDetach, and the guard rejects a tap while an earlier one is
        // still being handled.
        if(mAdapter==null||mDoubleClickGuard){return;}
        mDoubleClickGuard = true;

        ImageItem item = mAdapter.getImageItem(position);
        // アイテムまたはセレクタがない場合は終了
        if(item==null||mImageSelector==null){
            mDoubleClickGuard = false;
            return;
        }

        ImageSelectMasterActivity parentActivity = (ImageSelectMasterActivity) getActivity();
        // Toggles selection in place only in multi-select mode with the host not in single-image
        // mode; every other case opens the pager at this position.
        if(mPhotoSelectionMode == PHOTO_SELECTION_MODE_MULTISELECT && !parentActivity.singleImageMode()) {
            // Only adding is blocked when the selector is full; tapping an already selected item
            // still deselects it.
            if (item.getSelected() == 0 && !mImageSelector.canAdd()) {
                final LocalAlertDialogFragment dialog =
                        LocalAlertDialogFragment.newInstance(getString(R.string.max_image), DIALOG_CODE_NOTIFY);
                try {
                    // show can throw IllegalStateException once the fragment's state has been
                    // saved; the alert is then dropped.
                    dialog.show(getChildFragmentManager(), "alert dialog");
                } catch (IllegalStateException ignored) {
                }

                mDoubleClickGuard = false;
                return;
            }

            // The selector is toggled by path and by Uri, and the item's own flag is flipped to
            // match, e.g. 1 becomes 0 and 0 becomes 1.
            mImageSelector.toggleSelect(item.getPath());
            mImageSelector.toggleSelect(item.getUri());
            item.setSelected((item.getSelected() != 0) ? 0 : 1);
            mAdapter.notifyDataSetChanged();
            getActivity().invalidateOptionsMenu();
        } else {
            startViewPagerActivity(position);
        }
        mDoubleClickGuard = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.d("ImageGridFragment", "onDetach()");
        //非同期
        if(mImageFindTask !=null){
            // Both tasks are cancelled and dropped so that no late callback reaches this fragment
            // after it is detached.
            mImageFindTask.cancel(true);
            mImageFindTask=null;
        }
        if(mImageThumbnailTask !=null) {
            mImageThumbnailTask.cancel(true);
            mImageThumbnailTask = null;
        }
        if(mAdapter !=null){
            // Bitmaps are released first; the grid is then cleared of the adapter so no view keeps
            // it or its items alive.
            mAdapter.recycleBitmap();
            // ビットマップの参照削除
            mAdapter=null;

            // Clear GridView Adapter
            mGridView.setAdapter(null);
        }

        FragmentActivity activity = getActivity();
        if(activity!=null){
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * サムネイルリサイズ
     */
    public static class MyGridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        Alt2ViewImageAdapter mAdapter;
        private GridView mGridView;
        private int mHorizontalSpacing;

        /**
         * コンストラクタ
         * @param GridView ビュー
         * @param adapter アダプタ
         * @param horizontalSpacing スペース
         */
        public MyGridLayoutListener(GridView GridView, Alt2ViewImageAdapter adapter, int horizontalSpacing) {
            mGridView = GridView;
            mAdapter = adapter;
            mHorizontalSpacing = horizontalSpacing;
        }

        @Override
        public void onGlobalLayout() {

            // getNumColumns stays at 0 until the grid has measured its columns; the listener then
            // runs once and removes itself.
            if (mGridView.getNumColumns() > 0) {
                setNewVerticalParams();
                mGridView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            }
        }

        /**
         * 行幅
         */
        private void setNewVerticalParams() {
            // Uses the grid's actual horizontal spacing as the vertical spacing and the column
            // width as the cell height, so thumbnails come out square with even gaps.
            int spacingDpi = mGridView.getHorizontalSpacing();
            mGridView.setVerticalSpacing(spacingDpi);
            int columnWidth = mGridView.getColumnWidth();
            mAdapter.setHeight(columnWidth);
        }
    }

    /**
     * 画像詳細表示画面 起動
     * @param position ポジション
     */
    protected void startViewPagerActivity(int position) {
        // Does nothing after onDetach or before the selector exists.
        if(mAdapter==null||mImageSelector==null){return;}

        // The full and selected path and Uri lists are stored through PathPreferencesUtil rather
        // than put in the intent; only scalar settings travel as extras.
        PathPreferencesUtil.setFileList(getActivity(), mAdapter.getFileList());
        PathPreferencesUtil.setUriList(getActivity(), mAdapter.getUriList());

        PathPreferencesUtil.setSelectFileList(getActivity(), mImageSelector.getFileArrayList());
        PathPreferencesUtil.setSelectUriList(getActivity(), mImageSelector.getUriArrayList());

        Intent intent = new Intent(getActivity(), ImageViewPagerActivity.class);
        intent.putExtra("position", position);
        ImageSelectMasterActivity parentActivity = (ImageSelectMasterActivity) getActivity();
        intent.putExtra("single_file_mode", parentActivity.singleImageMode());
        intent.putExtra("message_type", parentActivity.getMessageType());
        intent.putExtra("select_max_number", mImageSelector.getMaxSelectNumber());
        intent.putExtra("border_color", parentActivity.getColorBase());
        intent.putExtra("param_scr_ori_smart", parentActivity.getScreenOrientationSmart());
        intent.putExtra("param_scr_ori_tablet", parentActivity.getScreenOrientationTablet());

        // The host activity launches the pager; its result comes back through runActivityResult
        // with REQUEST_CODE_IMAGE_PAGER.
        parentActivity.runActivityLauncher(intent, REQUEST_CODE_IMAGE_PAGER);
    }

    public void goNext() {
        EpLog.i("");
        ImageSelectMasterActivity parentActivity = (ImageSelectMasterActivity) getActivity();
        parentActivity.goNext();
    }

    /**
     * 選択情報 更新
     * @param fileList ファイルパス
     */
    protected void updateImageSelector(ArrayList<String> fileList) {
        // A null list leaves the current selection untouched.
        if(fileList==null){
            return;
        }

        // 選択ファイル数が変わるので、ACTION_BARを更新する。
        mImageSelector.replaceFiles(fileList);

        // Every visible item's flag is re-derived from the selector by path, e.g. a path the pager
        // deselected gets 0 here, so the grid shows the new selection.
        if (mAdapter != null) {
            int itemCount = mAdapter.getCount();
            for (int i = 0; i < itemCount; i++) {
                ImageItem item = mAdapter.getImageItem(i);
                item.setSelected(mImageSelector.isSelected(item.getPath()) ? 1 : 0);
            }
            mAdapter.notifyDataSetChanged();
        }

        FragmentActivity activity = getActivity();
        if(activity==null){
            return;
        }
        activity.invalidateOptionsMenu();
    }


    /**
     * 選択情報 更新
     * @param fileList ファイルパス
     * @param uriList Uriリスト
     */
    protected void updateImageSelector(ArrayList<String> fileList,ArrayList<Uri> uriList) {
        // Same as the single-list version, but the selector also takes the Uri list.
        if(fileList==null){
            return;
        }

        // 選択ファイル数が変わるので、ACTION_BARを更新する。
        mImageSelector.replaceFiles(fileList,uriList);

        if (mAdapter != null) {
            int itemCount = mAdapter.getCount();
            for (int i = 0; i < itemCount; i++) {
                ImageItem item = mAdapter.getImageItem(i);
                item.setSelected(mImageSelector.isSelected(item.getPath()) ? 1 : 0);
            }
            mAdapter.notifyDataSetChanged();
        }

        FragmentActivity activity = getActivity();
        if(activity==null){
            return;
        }
        activity.invalidateOptionsMenu();
    }

    @Override
    public void runActivityResult(ActivityResult activityResult, int requestCode) {
        switch (requestCode) {
            //画像詳細表示画面:写真の表示
            case REQUEST_CODE_IMAGE_PAGER: {
                Intent intent2 = activityResult.getData();
                // A null selector list means the pager returned no selection, and the current one
                // is kept.
                ArrayList<String> selectorList = intent2.getStringArrayListExtra("return_selector");
                ArrayList<Uri> selectorUriList = intent2.getParcelableArrayListExtra("return_selector_uri");

                if (selectorList != null) {
                    updateImageSelector(selectorList, selectorUriList);
                }

                // 次の画面へ遷移する。
                if (activityResult.getResultCode() == 10) {
                    goNext();
                }
                break;
            }
            default:break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mDoubleClickGuard = false;

        if(mImageThumbnailTask !=null) {
            // Thumbnail work paused in onPause resumes here.
            mImageThumbnailTask.setSuspend(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mImageThumbnailTask !=null) {
            mImageThumbnailTask.setSuspend(true);
        }
    }

    /**
     * 画像検索タスク・サムネイルタスク 起動
     */
    protected void restartImageFindTask() {
        ImageGridListener listener = (ImageGridListener) getActivity();
        // getActivity returns null when the fragment is not attached, and then no tasks are
        // started.
        if(listener==null){return;}

        // From API 29 the find task also gets the folder list.
        if(Build.VERSION.SDK_INT>=29){
            mImageFindTask=new ImageFindTask(this,mPhotoFolderPath,mPhotoFolderList);
        }else {
            mImageFindTask=new ImageFindTask(this,mPhotoFolderPath);
        }

        mImageFindTask.executeJob(listener.getImageFinder());

        // Created after the find job has started; addItem ignores items while this field is null.
        mImageThumbnailTask =new ImageThumbnailTask(this);
    }

    /**
     * 選択中か？
     * @param path ファイルパス
     * @return TRUE：選択中 FALSE：未選択
     */
    public boolean isImageSelected(String path) {
        return mImageSelector.isSelected(path);
    }

    /**
     * フォルダ名
     * @return フォルダ名
     */
    public String getFolderName() {
        return mPhotoFolderPath;
    }

    /**
     * アイテム追加(作成済みサムネイルなど)
     * @param itemList アイテムリスト
     */
    public void addItem(final List<ImageItem> itemList) {
        // Each item is appended to the adapter and queued at the tail of the thumbnail task;
        // nothing happens if the adapter or the thumbnail task is missing.
        if (itemList != null && mAdapter != null && mImageThumbnailTask !=null) {
            for (ImageItem item : itemList) {
                mAdapter.add(item);
                mImageThumbnailTask.addLast(item);
            }

            mAdapter.notifyDataSetChanged();
            // The thumbnail task is started once, only while it is still PENDING; later batches
            // just join its queue.
            if(mImageThumbnailTask.getStatus()== JavaConcurrent.Status.PENDING) {
                mImageThumbnailTask.executeJob();
            }
        }
    }

    /**
     * アイテム更新(サムネイル０からの更新時)
     * @param item アイテム
     */
    public void updateItem(ImageItem item) {
        if (item != null && mAdapter != null && mGridView!=null) {
            // The adapter's own item at that position gets the bitmap, so the passed item only
            // needs to match it.
            int position = mAdapter.getPosition(item);
            if (position != -1) {
                mAdapter.getImageItem(position).setBitmap(item.getBitmap());
                int start = mGridView.getFirstVisiblePosition();
                int end = mGridView.getLastVisiblePosition();
                //表示範囲内ならDataSetChanged
                if (start <= position && end >= position) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * スキャン完了
     */
    public void updateData() {
        if (mAdapter != null && mGridView!=null && mImageThumbnailTask !=null) {
            mAdapter.notifyDataSetChanged();
            // After a final refresh, the thumbnail task is told through setFinish(true).
            mImageThumbnailTask.setFinish(true);
        }
    }

    /**
     * サムネイルタスク 優先アイテム変更
     * @param item 最優先緯イテム
     */
    public void changeThumnailPriority(ImageItem item){
        if(mImageThumbnailTask ==null){return;}

        //サムネイル作成の優先順位を変更する
        mImageThumbnailTask.moveToFirst(item);
    }

    /**
     * アイテムクリア(更新用)
     */
    public void clearItem(){
        if (mAdapter != null) {
            //ImageItemクリア
            mAdapter.clearImageItem();
            mAdapter.notifyDataSetChanged();
        }else{
            return;
        }
    }


}

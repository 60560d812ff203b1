/*
 * Shows the photo folders and hands the tapped one to the host activity. onResume checks media
 * read permission. If it is granted, onResume calls reload, which clears the adapter and starts a
 * FolderFindTask; otherwise it launches the permission request screen. FolderFindTask fills the
 * adapter through addItem and ends in onFolderFindTaskEnd, which shows a no-photo dialog when
 * nothing was found while in the foreground, and then sets mReloadDone. mReloadDone makes later
 * resumes skip the scan until setReload(true) clears it, and onPause cancels a running scan. The
 * host activity must implement FolderSelectedListener, which supplies the ImageFinder and receives
 * selections.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.common.permissions.ActivityRequestPermission;
import com.epson.mobilephone.util.imageselect.print.Util.IActivityResult;
import com.epson.mobilephone.util.imageselect.print.imgsel.photolibrary.PhotoLibraryCommonDefine;
import com.epson.mobilephone.util.imageselect.print.imgsel.photolibrary.PhotoLibraryUtils;

import java.util.List;

/**
 * 写真フォルダ一覧
 */
public class ImageFolderListFragment extends ListFragment implements IActivityResult{
    protected ImageFolderAdapter mAdapter;
    protected FolderFindTask mFolderFindTask;
    /**
     * True from reload until onPause; the no-photo dialog is shown only while it is true.
     */
    protected boolean mIsFragmentForground;
    /**
     * Set only in onFolderFindTaskEnd, so a scan that never gets there leaves reload enabled for
     * the next resume.
     */
    protected boolean mReloadDone = false;

    protected static final String FRAGMENT_TAG_NO_IMAGE_DIALOG = "no_image_dialog";

    //アプリ終了
    private static final int RESULT_APP_TERMINATE = 9;

    public void setmIsFragmentForground(boolean mIsFragmentForground) {
        this.mIsFragmentForground = mIsFragmentForground;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.fragment_image_list, container, false);
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        //フォルダー選択時の処理実施
        folderSelected(position);
    }

    /**
     * フォルダー選択後の処理
     * @param position フォルダーアイテム位置
     */
    public void folderSelected(int position) {
        if (mAdapter == null) {
            return;
        }

        ImageFolderInfo imageFolderInfo = mAdapter.getFolderInfo(position);
        if (imageFolderInfo != null) {
            // Throws ClassCastException if the host activity does not implement
            // FolderSelectedListener.
            FolderSelectedListener folderSelectedListener = (FolderSelectedListener) getActivity();
            folderSelectedListener.onFolderSelected(imageFolderInfo);

            FragmentActivity activity = getActivity();
            if( activity instanceof ImageSelectActivity) {
                String photoLibPath;
                if (android.os.Build.VERSION.SDK_INT >= 29) {
                    //Qステータスの場合
                    PhotoLibraryUtils photoLibraryUtils = new PhotoLibraryUtils();
                    photoLibPath = photoLibraryUtils.getDirPath();
                } else {
                    //Qより前のステータスの場合
                    photoLibPath = PhotoLibraryCommonDefine.PHOTOLIBRARY_PATH_OLD;
                }
                // A folder counts as the photo library either by its path for this API level or by
                // its folder group name.
                if (   (imageFolderInfo.mCanonicalName != null && imageFolderInfo.mCanonicalName.equals(photoLibPath) )
                        || (imageFolderInfo.mFolderGroup != null && imageFolderInfo.mFolderGroup.equals("EpsonPhotoLibrary") )   ) {
                    ImageSelectActivity imageSelectActivity = (ImageSelectActivity) activity;
                    if( PhotoLibraryUtils.isInstalledPhotoLibrary(imageSelectActivity) ) {
                        // フォトライブラリがインストール済みの場合のみタップ数を数える
                        imageSelectActivity.incrementPhotoLibraryTapCount();
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter exists only between onViewCreated and onDetach; every method that uses it
        // returns early while it is null.
        mAdapter = new ImageFolderAdapter(getActivity());
        setListAdapter(mAdapter);
    }

    public void addItem(ImageFolderInfo imageFolderInfo, Bitmap bitmap) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.addItem(imageFolderInfo, bitmap);
        mAdapter.notifyDataSetChanged();
    }

    public int getItemSize() {
        if (mAdapter == null) {
            return 0;
        }
        return mAdapter.getCount();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cleared before cancelling, so if onFolderFindTaskEnd still runs afterwards, no dialog is
        // shown.
        mIsFragmentForground = false;

        if (mFolderFindTask != null) {
            // Cancelling also makes checkCanceled return true, which lets the finder stop its
            // scan.
            mFolderFindTask.cancel(true);
            mFolderFindTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // ここに長時間処理を書いてはいけない。

        String ALLFILE_PERMISSION_REQUEST_PERMISSIONS;
        // API 33 and later read images through READ_MEDIA_IMAGES; earlier levels check
        // WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= 33) {
            ALLFILE_PERMISSION_REQUEST_PERMISSIONS = Manifest.permission.READ_MEDIA_IMAGES;
        }     else {
            ALLFILE_PERMISSION_REQUEST_PERMISSIONS = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        String[] requestPermissions = new String[]{ALLFILE_PERMISSION_REQUEST_PERMISSIONS};

        // パーミッション確認
        boolean permissionGranted = ActivityRequestPermission.checkPermission(getActivity(), requestPermissions);

        // 写真ファイルアクセス許可状態を更新(Android U 対応)
        boolean isUSelected = false;
        if (Build.VERSION.SDK_INT >= 34) {
            // On API 34 and later, access to user-selected photos alone is enough to start the
            // scan.
            isUSelected = ActivityRequestPermission.checkPermission(getActivity(),
                    new String[]{Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED});
        }

        String[] permissionGrantedMessage = {ActivityRequestPermission.getTitle(getActivity())};
        String[] permissionNotGrantedMessage = {ActivityRequestPermission.getMessage(getActivity())};
        String[] permissionDoNotPromptMessage   = {ActivityRequestPermission.getMessagePromptSetting(getActivity())};

        // パーミッション確認
        if (permissionGranted || isUSelected) {
            // reload does nothing once a scan has finished, unless setReload(true) was called in
            // the meantime.
            reload();
        } else {
            Intent intent = ActivityRequestPermission.requestPermission(this, requestPermissions, permissionGrantedMessage, permissionNotGrantedMessage, permissionDoNotPromptMessage);
            // The outcome of the permission screen comes back through launcherActivityResult.
            activityResultLauncher.launch(intent);
        }
    }

    public void reload() {
        if( mReloadDone ) {
            return;
        }
        dismissNoImageDialog();
        mIsFragmentForground = true;
        mFolderFindTask = null;
        if (mAdapter != null) {
            // Old rows and their bitmaps are freed before the new scan adds rows.
            mAdapter.releaseResource();
            mAdapter.notifyDataSetChanged();
            // Only starts with an adapter, so a reload before onViewCreated starts no scan.
            startFolderFindTask();
        }
    }

    protected void dismissNoImageDialog() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // A fragment of another type under this tag is left in place.
        try {
            LocalAlertDialogFragment fragment = (LocalAlertDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG_NO_IMAGE_DIALOG);
            if (fragment != null) {
                fragment.dismiss();
            }
        } catch (ClassCastException e) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    @Override
    public void onDetach() {
        super.onDetach();

        if (mAdapter != null) {
            // Recycles the thumbnails and drops the adapter, so addItem calls from a late task do
            // nothing.
            mAdapter.releaseResource();
            mAdapter = null;
            setListAdapter(null);
        }
    }

    /**
     * 写真フォルダーを探す
     */
    protected void startFolderFindTask() {
        FolderSelectedListener folderSelectedListener = (FolderSelectedListener)getActivity();
        // Without a host activity no scan is started.
        if (folderSelectedListener == null) {
            return;
        }
        if (mFolderFindTask != null) {
            // A task still referenced here is cancelled before the new one starts.
            mFolderFindTask.cancel(true);
            mFolderFindTask = null;
        }
        mFolderFindTask = new FolderFindTask(this);
        // The ImageFinder is taken from the host activity each time a scan starts.
        mFolderFindTask.executeJobSingle(new ImageFinder[]{folderSelectedListener.getImageFinder()});
    }

    /**
     * FolderFindTask 終了時の処理
     */
    public void onFolderFindTaskEnd() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (mIsFragmentForground) {
            // Checked only while in the foreground, so a scan that ends in the background shows no
            // dialog.
            if (getItemSize() <= 0) {
                String message = activity.getResources().getString(R.string.str_no_photo);
                LocalAlertDialogFragment.newInstance(message, R.string.unknow_error_title, 1)
                        .show(getChildFragmentManager(), FRAGMENT_TAG_NO_IMAGE_DIALOG);
            }
        }

        mReloadDone = true;

    }

    //パーミッション要求画面の結果受け取り
    private ActivityResultLauncher activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // The launcher is registered in a field initializer because the
                            // Activity Result API requires registration before the fragment is
                            // started.
                            launcherActivityResult(result);
                        }
                    });
    // コールバックメソッドでの戻り値処理
    private void launcherActivityResult(ActivityResult result) {
        Activity activity = getActivity();
        // RESULT_OK and the 32771 code both go on to runActivityResult; for 32771 the activity is
        // first given RESULT_APP_TERMINATE and sent back. Any other code only goes back and
        // forwards nothing.
        switch (result.getResultCode()) {
            case Activity.RESULT_OK:
                break;
            case 32771:
                if (activity != null) {
                    activity.setResult(RESULT_APP_TERMINATE);
                    activity.onBackPressed();
                }
                break;
            default:
                if (activity != null) {
                    activity.onBackPressed();
                }
                return;
        }

        runActivityResult(result, 32769);
    }

    @Override
    public void runActivityResult(ActivityResult result, int requestCode) {

        FragmentManager fragmentManager = getChildFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        // Forwards the result to every child fragment that implements IActivityResult.
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof IActivityResult) {
                ((IActivityResult)fragment).runActivityResult(result, requestCode);
            }
        }
    }

    /**
     * 再読み込みが必要か否か。
     * @param isReload 再読み込みが必要ならtrue
     */
    public void setReload(boolean isReload) {
        // Stored inverted: setReload(true) clears mReloadDone, so the next reload scans again.
        this.mReloadDone = !isReload;
    }

    public interface FolderSelectedListener {
        void onFolderSelected(ImageFolderInfo imageFolderInfo);

        ImageFinder getImageFinder();
    }


}

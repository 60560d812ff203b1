/*
 * Shows a grid of Instagram images for one of two folders, loads the next page when the grid is
 * scrolled to its end, and opens a full-screen pager over the loaded images. Each find task gets
 * the current mDataList, and its result comes back through onImageFindTaskFinished. That list is
 * the state shared by the scroll listener, the selection sync and the list builders. The nested
 * AsyncTask waits for the find and thumbnail tasks to finish. It then either starts the pager, or
 * in preview mode maps images to local preview paths, downloads already-selected ones and tells
 * the host activity to go next.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.common.JavaConcurrent;
import com.epson.mobilephone.util.imageselect.print.ImageItem;
import com.epson.mobilephone.util.imageselect.print.Util.EpLog;
import com.epson.mobilephone.util.imageselect.print.Util.PathPreferencesUtil;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageGridFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectMasterActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.LocalAlertDialogFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessErrorException;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessNetworkErrorException;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessTokenExpiredException;

import java.io.File;
import java.util.ArrayList;

// Instagram用のImageGridFragment
public class InstagramImageGridFragment extends ImageGridFragment {
    /**
     * Latest image list. It is handed to each new find task and replaced by the result given to
     * onImageFindTaskFinished. It is null until the first result arrives, and the scroll listener,
     * selection sync and list builders skip their work while it is null.
     */
    private InstagramImageDataList mDataList = null;
    /**
     * Tag under which the error dialog is added to the child fragment manager.
     */
    protected static final String FRAGMENT_TAG_INSTAGRAM_ERROR_DIALOG ="instagram_error_dialog";

    /**
     * Set when a scroll to the end starts a next-page load, and cleared only by a finished
     * callback with isScroll true. While set, further end-of-grid scroll events start no new load.
     */
    private boolean isImageLoad = false;
    /**
     * Guards against opening the pager twice from repeated taps. It is set on the first request
     * and cleared when a new find task starts or when the pager intent is actually sent.
     */
    private boolean mStartViewPagerActivity = false;
    // 0:自分、1:いいね
    private int folderType = 0;

    public InstagramImageGridFragment() {
        // Required empty public constructor
    }

    /**
     * Passes the folder name in the arguments under "photo_folder_path".
     */
    public static InstagramImageGridFragment newInstance(String photoPath) {
        InstagramImageGridFragment fragment = new InstagramImageGridFragment();
        Bundle args = new Bundle();
        args.putString("photo_folder_path", photoPath);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes a list of paths in the arguments under "photo_folder_list" instead of a single folder
     * name.
     */
    public static InstagramImageGridFragment newInstance(ArrayList<String> fileList) {
        InstagramImageGridFragment fragment = new InstagramImageGridFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("photo_folder_list", fileList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ImageSelectMasterActivity mImageSelectMasterActivity
                = (ImageSelectMasterActivity) getActivity();
        // The cast requires the host to be an ImageSelectMasterActivity; its base color tints the
        // adapter's items.
        final int baseColor = mImageSelectMasterActivity.getColorBase();
        mAdapter.setBaseColor(baseColor);


        // The paging listener is attached only when a grid view exists.
        if (mGridView != null) {
            // イベントをセット
            mGridView.setOnScrollListener(new GridViewOnScrollListener());
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mPhotoFolderPath must be non-null here. If it matches neither Instagram folder name,
        // folderType stays 0.
        super.onCreate(savedInstanceState);

        // タイプを判別
        if(mPhotoFolderPath.equals(this.getActivity().getString(R.string.instagram_item_you))) {
            folderType = 0;
        } else if (mPhotoFolderPath.equals(this.getActivity().getString(R.string.instagram_item_likes))) {
            folderType = 1;
        }
    }

    @Override
    protected void restartImageFindTask() {
        // The host activity must implement ImageGridListener. If the fragment is detached,
        // getActivity() is null and no task is started.
        ImageGridListener listener = (ImageGridListener) getActivity();
        if (listener == null) {
            return;
        }

        // A new load makes the pager launchable again, in case a previous request never reached
        // onPostExecute.
        mStartViewPagerActivity = false;

        // The current list goes into the task so that its result can be passed back through
        // onImageFindTaskFinished.
        mImageFindTask = new InstagramImageFindTask(this, mPhotoFolderPath, mDataList);
        mImageFindTask.executeJob(listener.getImageFinder());

        // The thumbnail task is only constructed here; the preview task later waits on its status.
        mImageThumbnailTask = new InstagramImageThumbnailTask(this);
    }

    // 次の画像検索タスクを受け取り
    private void restartNextImageFindTask() {
        // A null pagination URL means no further page exists, so no task is started. mDataList is
        // non-null here because the scroll listener checks it first.
        if(mDataList.getPaginationUrl() == null) {
            return;
        }

        restartImageFindTask();
    }

    /**
     * (コールバック)画像検索タスク終了を受け取り
     */
    public void onImageFindTaskFinished(InstagramImageDataList result, boolean isScroll) {
        // The result replaces the whole list. Only scroll-triggered results unlock the next page
        // load.
        mDataList = result;
        if(isScroll) {
            this.isImageLoad = false;
        }
    }

    /**
     * エラーダイアログを表示します.
     */
    public void onShowErrorMessage(final int errorType) {
        // Error type 2 maps to the expired-token title and 0 to the offline title; any other value
        // keeps the generic access-error title. The raw type is also handed to the dialog.
        String title = getString(R.string.instagram_error_access_error);

        switch (errorType) {
            case 2:
                title = getString(R.string.instagram_accesstoken_expired);
                break;
            case 0:
                title = getString(R.string.instagram_error_network_offline);
                break;
            default:
                break;
        }

        LocalAlertDialogFragment localAlertDialogFragment =
                LocalAlertDialogFragment.newInstance(title, errorType);
        localAlertDialogFragment.show(getChildFragmentManager(),
                FRAGMENT_TAG_INSTAGRAM_ERROR_DIALOG);
    }


    /**
     * Start ViewPagerActivity if not started yet.
     *
     * @param position position of a thumbnail image clicked.
     */
    @Override
    protected void startViewPagerActivity(final int position) {
        // The flag is set before the adapter check, so a launch skipped for lack of an adapter
        // stays blocked until the next find task resets it.
        if (mStartViewPagerActivity) {
            return;
        }
        mStartViewPagerActivity = true;


        // mAdapter, mImageSelector are not null, ImageViewPagerActivity requires them.
        if (mAdapter != null && mImageSelector != null) {
            (new StartViewPagerActivityTask()).execute(position);
        }
    }

    /**
     * Nothing is cleared for Instagram grids.
     */
    @Override
    public void clearItem() {

    }


    /**
     * 選択状態の更新、グリッド表示の更新を行います.
     * @param fileArrayList 選択された画像のファイルリスト.
     */
    @Override
    protected void updateImageSelector(final ArrayList<String> fileArrayList) {

        // A null list leaves both the selector and the grid unchanged.
        if (fileArrayList == null) {
            return;
        }

        // イメージセレクタに変更内容を反映（ビューページャでの選択状態を反映する）
        mImageSelector.replaceFiles(fileArrayList);
        // グリッドビューもビューページャの選択状態に合わせる
        if(mAdapter != null && mDataList != null) {
            // Adapter index i is read against mDataList index i, so both must list the images in
            // the same order. An item counts as selected when either its local standard path or
            // its thumbnail path is in the selector.
            final int length = mAdapter.getCount();
            for (int i=0; i<length; i++) {
                final ImageItem item = mAdapter.getImageItem(i);
                final InstagramImageData data = mDataList.get(i);
                if (item != null && data != null) {
                    if (mImageSelector.isSelected(data.getLocalStandardImagePath())
                            || mImageSelector.isSelected(data.getLocalThumbnailImagePath())) {
                        item.setSelected(1);
                    } else {
                        item.setSelected(0);
                    }
                }
            }
            // Redraws the grid so the new selection marks appear.
            mAdapter.notifyDataSetChanged();
        }

        // 選択状態の更新をオプションメニューに反映させる
        FragmentActivity activity = getActivity();
        // The menu reflects the selection count, but it can only be refreshed while the fragment
        // is attached.
        if(activity == null) {
            return;
        }
        activity.invalidateOptionsMenu();
    }

    /**
     * Listener of GridView's OnScroll event.
     */
    public class GridViewOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstItem, int visibleItemCount, int totalItem) {
            // Nothing to page until the first result has arrived.
            if(mDataList == null) {
                return;
            }

            // True when the last visible row is the last item. For example, with 30 items, the
            // first visible at index 18 and 12 visible, 18 + 12 = 30, so the next page is
            // requested.
            if(totalItem == firstItem + visibleItemCount) {
                // 一番最後にスクロールされているときに、画像の取得を行う
                if(!isImageLoad) {
                    isImageLoad = true;
                    restartNextImageFindTask();
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int state) {

        }
    }

    /**
     * Runs the task in preview mode so the selected images are downloaded and the host's goNext is
     * called afterwards.
     */
    public void makeImageList (ImageSelectMasterActivity imgsel) {
        (new StartViewPagerActivityTask(imgsel)).execute(StartViewPagerActivityTask.MODE_PREVIEW_IMAGE);    // 画像作成モードで実行
    }

    public class StartViewPagerActivityTask extends AsyncTask<Integer, Void, Integer> {

        /**
         * Marks a preview run. Real grid positions are 0 or more, so -1 cannot collide with a tap.
         */
        public final static int MODE_PREVIEW_IMAGE = -1;
        /**
         * Only set by the preview constructor; it stays null for tap-started runs.
         */
        ImageSelectMasterActivity imgsel;

        public StartViewPagerActivityTask() {}

        public StartViewPagerActivityTask(ImageSelectMasterActivity imgsel) {
            this.imgsel = imgsel;
        }

        @Override
        protected Integer doInBackground(Integer... integers) {

            // A null varargs array falls back to position 0.
            int position = 0;

            if (null != integers) {
                position =  integers[0];
            }

            // Wait (up to 30 seconds) until the image find task has finished.
            if (null != mImageFindTask) {
                // Polls once per second, up to 30 times per task, so the two waits together can
                // block for about 60 seconds. An interrupt is only logged and the polling
                // continues.
                for (int cnt = 0; cnt < 30; cnt++) {
                    if (JavaConcurrent.Status.FINISHED == mImageFindTask.getStatus()) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Wait (up to 30 seconds) until the thumbnail task has finished.
            if (null != mImageThumbnailTask) {
                for (int cnt = 0; cnt < 30; cnt++) {
                    if (JavaConcurrent.Status.FINISHED == mImageThumbnailTask.getStatus()) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 画像作成モードであればダウンロードしてリストを作る
            if (MODE_PREVIEW_IMAGE == position) {
                //  ダウンロードファイルリスト
                ArrayList<String> fileList = new ArrayList<>();
                // These lists are only filled for their side effects; the preview mode uses the
                // file and URL lists.
                ArrayList<String> urlList = new ArrayList<>();
                ArrayList<Uri> uriList = new ArrayList<>();

                // Besides filling the lists, this writes each image's local preview path into
                // mDataList.
                makeListWork(fileList, urlList, uriList);

                // そしてすでに選択済みの画像があればダウンロードしたものに置き換える
                checkImageFile(fileList, urlList);
            }

            // Returned so onPostExecute can tell a preview run from a tap on a grid position.
            return position;
        }

        @Override
        protected void onPostExecute(Integer position) {
            // A tap on a grid position starts the pager. The selection and image lists are handed
            // over through preferences, and the remaining options go as intent extras.
            if (MODE_PREVIEW_IMAGE != position) {
                // Create and start ViewPagerActivity.
                // 本来のViewPagerActivity起動処理
                Intent instagramImageViewPagerActivity = new Intent(getActivity(), InstagramImageViewPagerActivity.class);
                ArrayList<String> fileArrayList = new ArrayList<>();
                ArrayList<Uri> uriArrayList = new ArrayList<>();
                ArrayList<String> urlArrayList = new ArrayList<>();

                // The lists are rebuilt on the main thread because only the preview mode built
                // them in the background.
                makeListWork(fileArrayList, urlArrayList, uriArrayList);

                // Init selected image lists
                PathPreferencesUtil.setFileList(getActivity(), fileArrayList);
                // Below API level 29 the URI list stays empty, because makeListWork adds URIs only
                // from API level 29.
                PathPreferencesUtil.setUriList(getActivity(), uriArrayList);
                PathPreferencesUtil.setSelectFileList(getActivity(), mImageSelector.getFileArrayList());
                PathPreferencesUtil.setSelectUriList(getActivity(), mImageSelector.getUriArrayList());
                PathPreferencesUtil.setImageUriList(getActivity(), urlArrayList);

                // Intent Data
                instagramImageViewPagerActivity.putExtra("position", position);

                ImageSelectMasterActivity mImageSelectMasterActivity =
                        (ImageSelectMasterActivity) getActivity();
                instagramImageViewPagerActivity.putExtra(
                        "single_file_mode",
                        mImageSelectMasterActivity.singleImageMode());
                instagramImageViewPagerActivity.putExtra(
                        "message_type",
                        mImageSelectMasterActivity.getMessageType());
                instagramImageViewPagerActivity.putExtra(
                        "select_max_number",
                        mImageSelector.getMaxSelectNumber());
                instagramImageViewPagerActivity.putExtra(
                        "border_color",
                        mImageSelectMasterActivity.getColorBase());
                instagramImageViewPagerActivity.putExtra(
                        "param_scr_ori_smart",
                        mImageSelectMasterActivity.getScreenOrientationSmart());
                instagramImageViewPagerActivity.putExtra(
                        "param_scr_ori_tablet",
                        mImageSelectMasterActivity.getScreenOrientationTablet());

                // Reset before launching so the next tap after returning can open the pager again.
                mStartViewPagerActivity = false;
                // The pager is started from the host activity with request code 2, so the result
                // is delivered to that activity rather than to this fragment.
                mImageSelectMasterActivity.startActivityForResult(instagramImageViewPagerActivity,
                        2);
            } else {
                EpLog.i("");

                // imgsel is null for tap-started runs, but those never reach this branch.
                if (null != imgsel) {
                    imgsel.goNext();    // 起動元から呼び出されたときは次へ処理を行う
                }
            }
        }

        /**
         * Builds lists that stay index-aligned with mDataList, holding the local preview path and
         * the standard URL for each image. For an image whose URL ends in /p/abc.jpg?sig=1, the
         * file part is "abc.jpg?sig=1". Cutting after ".jpg" then gives the preview path prefix +
         * "abc.jpg".
         */
        private void makeListWork(ArrayList<String> fileArrayList, ArrayList<String> urlArrayList, ArrayList<Uri> uriArrayList) {
            if ((null == mDataList)
                    || (null == fileArrayList)
                    || (null == urlArrayList)) {
                return;
            }

            // If uriArrayList is not null-checked, any exceptions from it surface only on API
            // level 29 and above, where it is used.
            for (int cnt = 0; cnt < mDataList.size(); cnt++) {
                InstagramImageData data = mDataList.get(cnt);

                String str_url = data.getStandardImageURL();
                // Takes everything after the last slash, including any query text.
                String fname = str_url.substring(str_url.lastIndexOf("/") + 1);
                String local = InstagramImageManager.INSTAGRAM_IMAGE_PREVIEW_MYPHOTO_PATH + fname;

                // 拡張子の位置と長さ
                int rst = local.indexOf(".jpg");
                // Checks ".jpg" before ".jpeg", ".bmp", ".png" and ".heic"; the length kept is 4
                // for the first, third and fourth, and 5 for ".jpeg" and ".heic".
                int extLength;
                if (0 > rst) {
                    rst = local.indexOf(".jpeg");
                    if (0 > rst) {
                        rst = local.indexOf(".bmp");
                        if (0 > rst) {
                            rst = local.indexOf(".png");
                            if (0 > rst) {
                                rst = local.indexOf(".heic");
                                if (0 > rst) {
                                    // Makes the cut below keep the whole path when no extension is
                                    // found.
                                    rst = local.length();
                                    extLength = 0;
                                } else {
                                    extLength = 5;
                                }
                            } else {
                                extLength = 4;
                            }
                        } else {
                            extLength = 4;
                        }
                    } else {
                        extLength = 5;
                    }
                } else {
                    extLength = 4;
                }

                // When no known extension is found, the whole path is kept. The search runs over
                // the whole path, so an extension string inside the directory prefix is matched
                // first.
                String preview = local.substring(0, rst + extLength);

                // The liked folder uses its own directory with the raw file part, so no extension
                // trimming applies there and query text stays in the name.
                if (folderType == 1) {
                    str_url = data.getStandardImageURL();
                    fname = str_url.substring(str_url.lastIndexOf("/") + 1);
                    preview = InstagramImageManager.INSTAGRAM_IMAGE_PREVIEW_LIKED_PATH + fname;
                }

                // The file and URL lists get one entry per image, in list order.
                fileArrayList.add(preview);
                urlArrayList.add(data.getStandardImageURL());
                data.setLocalStandardImagePath(preview);
                // File URIs are recorded only from API level 29.
                if (29 <= Build.VERSION.SDK_INT) {
                    Uri iUri = Uri.fromFile(new File(preview));
                    uriArrayList.add(iUri);
                    data.setLocalStandardImageUri(iUri);
                }

                // Writes the updated item back at the same index.
                mDataList.set(cnt, data);
            }
        }

        /**
         * Rebuilds the selection in its existing order. Each selected path whose file name equals
         * a preview file name is replaced by that preview path, and the file is downloaded if it
         * is missing; unmatched paths are kept as they are. For example, a selected ".../abc.jpg"
         * becomes prefix + "abc.jpg" when that name is in fileList.
         */
        private void checkImageFile(ArrayList<String> fileList, ArrayList<String> urlList) {

            ArrayList<String> alist = new ArrayList<String>();

            //  既に選択済みのImageSelectorがプレビューファイル
            ArrayList<String> filelist = mImageSelector.getFileArrayList();
            for (int pcnt = 0; pcnt < filelist.size(); pcnt++) {
                File f = new File(filelist.get(pcnt));

                String selName = f.getName();

                // Declared outside the loop so it can show afterwards whether a match was found.
                int findcnt = 0;
                for (findcnt = 0; findcnt < fileList.size(); findcnt++) {
                    File file = new File(fileList.get(findcnt));

                    String pre = file.getName();

                    if (selName.equals(pre)) {
                        EpLog.d("見つけた：" + selName);

                        alist.add(fileList.get(findcnt));
                        downloadCheck(fileList.get(findcnt), urlList.get(findcnt));
                        break;
                    }
                }
                // The loop ran to the end without a break, so no preview name matched.
                if (findcnt == fileList.size()) {
                    alist.add(filelist.get(pcnt));
                }
            }

            // Replaces the whole selection with the rebuilt list.
            mImageSelector.replaceFiles(alist);
        }

        public void downloadCheck(String local, String str_url) {

            File file = new File(local);
            // Existing files are reused; download errors are only printed, so the path stays in
            // the selection even when no file was written.
            if(!file.exists()) {
                try {
                    String fName = str_url.substring(str_url.lastIndexOf("/") + 1);
                    InstagramImageManager.getInstance().downloadImage(str_url,local, false);
                } catch (AccessTokenExpiredException e) {
                    e.printStackTrace();
                } catch (AccessErrorException e) {
                    e.printStackTrace();
                } catch (AccessNetworkErrorException e) {
                    e.printStackTrace();
                }
            }

        }

    }
}

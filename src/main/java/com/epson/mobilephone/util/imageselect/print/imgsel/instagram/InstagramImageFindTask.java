/*
 * Fetches one page of Instagram images for the "you" or "likes" folder in the background,
 * downloads each thumbnail to a local cache path, and feeds them to the grid fragment one at a
 * time. Each fetched entry is added to a shared InstagramImageDataList, which also stores the
 * next-page URL. onPostExecute hands this list back to the fragment, so a later task built with
 * the same list continues from that URL instead of the first page. onPreExecute and onPostExecute
 * turn the host activity's progress mark on and off. Access-layer exceptions become error codes 0,
 * 1 or 2 on an InstagramImageGridFragment.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.print.ImageItem;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFindTask;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFinder;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageGridFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessErrorException;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessNetworkErrorException;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessTokenExpiredException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstagramImageFindTask extends ImageFindTask {

    /**
     * Collects every entry fetched so far, together with the next-page URL; it is returned to the
     * fragment when the task finishes.
     */
    private InstagramImageDataList imageDataList = null;

    private boolean progressShowStatus = false;

    public InstagramImageFindTask(ImageGridFragment fragment, String folderPath) {
        super(fragment, folderPath);
        // Page size passed as the count to both getImageUrlList overloads.
        IMAGE_QUERY_LIMIT = 50;

        // The access manager is initialised with the activity before any request is made; this is
        // skipped when there is no fragment.
        if(fragment != null) {
            Activity activity = fragment.getActivity();
            InstagramAccessManager.getInstance().init(activity);
        }
    }

    /**
     * Continues from a caller-owned list; a null list is replaced by a fresh one so that
     * doInBackground can always add to it.
     */
    public InstagramImageFindTask(ImageGridFragment fragment, String folderPath, InstagramImageDataList imageDataList) {
        super(fragment, folderPath);
        IMAGE_QUERY_LIMIT = 50;

        if(fragment != null) {
            Activity activity = fragment.getActivity();
            InstagramAccessManager.getInstance().init(activity);
        }

        this.imageDataList = imageDataList;
        if (imageDataList == null) {
            this.imageDataList = new InstagramImageDataList(); // テンポラリ用
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressShowStatus = true;
        enableProgress(true);
    }

    @Override
    protected Boolean doInBackground(ImageFinder... params) {

        // Only the first finder is used, and it must be non-null.
        if (params == null || params.length <= 0) {
            return false;
        }
        ImageFinder finder = params[0];
        if (isCancelled() || finder == null) {
            return false;
        }

        // Note: fragmentがGCによって既に破棄されている場合は何もせず終了する
        ImageGridFragment fragment = mFragmentReference.get();
        if (fragment == null) {
            return false;
        }
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return false;
        }

        // Checked again after resolving the fragment and activity, before any network work starts.
        if (isCancelled()) {
            return false;
        }

        try {
            InstagramImageDataList imageDataListOfParam = null;
            int type = 0;
            // Maps the localized folder label to a request type (0 for "you", 1 for "likes") and
            // replaces mFolderPath with that folder's local grid cache directory. Any other label
            // keeps type 0 and leaves mFolderPath unchanged.
            if (mFolderPath.equals(activity.getString(R.string.instagram_item_you))) {
                type = 0;
                mFolderPath = InstagramImageManager.INSTAGRAM_IMAGE_GRID_MYPHOTO_PATH;
            } else if (mFolderPath.equals(activity.getString(R.string.instagram_item_likes))) {
                type = 1;
                mFolderPath = InstagramImageManager.INSTAGRAM_IMAGE_GRID_LIKED_PATH;
            }

            // A stored pagination URL means an earlier page was loaded, so the next page is
            // requested from that URL; otherwise the first page is requested by type.
            String paginationUrl = null;
            if (imageDataList != null) {
                paginationUrl = imageDataList.getPaginationUrl();
            }
            if (paginationUrl == null) {
                imageDataListOfParam = InstagramImageManager.getInstance().getImageUrlList(type, IMAGE_QUERY_LIMIT);
            } else {
                imageDataListOfParam = InstagramImageManager.getInstance().getImageUrlList(paginationUrl, IMAGE_QUERY_LIMIT);
            }

            List<ImageItem> imageItemList = new ArrayList<>();
            for (int i = 0; i < imageDataListOfParam.size(); i++) {

                InstagramImageData imageData = null;
                String path = null;
                imageData = imageDataListOfParam.get(i);

                if (imageData != null) {
                    String url = imageData.getThumbnailImageURL();

                    // The file name is the last URL segment cut right after the first recognised
                    // extension. For example, "abc.jpg?x=1" gives index 3 and pick 4, so the name
                    // is "abc.jpg". ".jpg" does not match "a.jpeg", so ".jpeg" is reached with
                    // pick 5. A name with none of these extensions ends the whole task with false,
                    // but items already published stay in the grid.
                    String name = url.substring(url.lastIndexOf("/") + 1);
                    int index = 0;
                    int pick = 4;
                    index = name.indexOf(".jpg");
                    if (index >= 0) {
                        pick = 4;
                    } else {
                        index = name.indexOf(".jpeg");
                        if (index >= 0) {
                            pick = 5;
                        } else {
                            index = name.indexOf(".bmp");
                            if (index >= 0) {
                                pick = 4;
                            } else {
                                index = name.indexOf(".png");
                                if (index >= 0) {
                                    pick = 4;
                                } else {
                                    index = name.indexOf(".heic");
                                    if (index >= 0) {
                                        pick = 5;
                                    } else {
                                        return false;    // 対象外ファイル形式は停止
                                    }
                                }
                            }
                        }
                    }
                    name = name.substring(0, index + pick);

                    // The local cache path, inside the grid directory chosen above.
                    path = mFolderPath + name;

                    // 画像のダウンロード
                    InstagramImageManager.getInstance().downloadImage(url, path, true);

                    // Records where the thumbnail was downloaded, so later consumers of the data
                    // list can find the local file.
                    imageData.setLocalThumbnailImagePath(path);
                    imageDataList.add(imageData);

                    // The next-page URL is refreshed with each item, so the list carries it even
                    // if the loop stops early.
                    imageDataList.setPaginationUrl(imageDataListOfParam.getPaginationUrl());

                    int selectedFlag = 0;
                    // ここでも選択チェックをしておく。
                    if (isCancelled()) {
                        return false;
                    }
                    // An item counts as selected if either its grid-cache path or its
                    // preview-cache path is already selected. "likes" uses the liked grid path,
                    // while the preview path is the my-photo one for both types.
                    String grid_name = InstagramAccessManager.INSTAGRAM_IMAGE_GRID_MYPHOTO_PATH + name;
                    String preview_name = InstagramAccessManager.INSTAGRAM_IMAGE_PREVIEW_MYPHOTO_PATH + name;
                    if (type == 1) {
                        grid_name = InstagramAccessManager.INSTAGRAM_IMAGE_GRID_LIKED_PATH + name;
                    }
                    if (isImageSelected(grid_name) || isImageSelected(preview_name)) {
                        selectedFlag = 1;
                    }

                    // From Android Q on, the item also gets a file Uri built from the local path.
                    // The item id is path.hashCode() in both cases.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        Uri link = createUri(path);
                        imageItemList.add(new ImageItem(null, selectedFlag, path, path.hashCode(), link));
                    } else {
                        imageItemList.add(new ImageItem(null, selectedFlag, path, path.hashCode()));    // リンクは未設定
                    }

                    // Each image is published on its own as a one-element list, so the grid grows
                    // while downloads continue.
                    publishProgress(imageItemList);
                    imageItemList = new ArrayList<>();    // こちらのリストを使い回すとバッティングしてしまう。新しく生成する。
                }

            }

        } catch (AccessTokenExpiredException e) {
            // Token expiry is reported as code 2, other access errors as 1 and network errors as
            // 0. If the fragment is not an InstagramImageGridFragment, no message is shown and
            // execution falls through to return true.
            e.printStackTrace();
            // アクセストークンの期限が切れた際のエラーメッセージ
            if ((fragment != null) && (fragment instanceof InstagramImageGridFragment)) {
                InstagramImageGridFragment instagramImageGridFragment = (InstagramImageGridFragment) fragment;
                instagramImageGridFragment.onShowErrorMessage(2);
                return false;
            }
        } catch (AccessErrorException e) {
            e.printStackTrace();
            // ネットワークエラー以外が発生した際のエラーメッセージ
            if ((fragment != null) && (fragment instanceof InstagramImageGridFragment)) {
                InstagramImageGridFragment instagramImageGridFragment = (InstagramImageGridFragment) fragment;
                instagramImageGridFragment.onShowErrorMessage(1);
                return false;
            }
        } catch (AccessNetworkErrorException e) {
            e.printStackTrace();
            // ネットワークエラーが発生した際のエラーメッセージ
            if ((fragment != null) && (fragment instanceof InstagramImageGridFragment)) {
                InstagramImageGridFragment instagramImageGridFragment = (InstagramImageGridFragment) fragment;
                instagramImageGridFragment.onShowErrorMessage(0);
                return false;
            }
        }

        // Reached after a full page, or after a caught error when the fragment was not an
        // InstagramImageGridFragment.
        return true;
    }

    @Override
    protected void onProgressUpdate(List<ImageItem>... values) {
        // 画像を読み込む毎にアダプタの更新
        ImageGridFragment fragment = mFragmentReference.get();

        // Updates that arrive after the fragment is gone are dropped.
        if (fragment == null) {
            return;
        }

        if (values != null && values.length > 0) {
            fragment.addItem(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The cast assumes the task was created for an InstagramImageGridFragment. The returned
        // list lets the fragment request the next page later.
        InstagramImageGridFragment fragment = (InstagramImageGridFragment) mFragmentReference.get();
        if (fragment != null) {
            fragment.onImageFindTaskFinished(imageDataList, result);
        }
        progressShowStatus = false;
        enableProgress(false);
    }

    /**
     * Forwards to the activity only when it is an ImageSelectActivity; otherwise nothing is shown.
     */
    private void enableProgress(boolean enable) {
        // ProgressMarkの表示
        InstagramImageGridFragment fragment = (InstagramImageGridFragment) mFragmentReference.get();
        if (fragment != null) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null && activity instanceof ImageSelectActivity) {
                ((ImageSelectActivity) activity).enableProgress(enable);
            }
        }
    }

    /**
     * Builds a file-scheme Uri for the downloaded thumbnail.
     */
    private android.net.Uri createUri(String path) {
        File file = new File(path);
        return android.net.Uri.fromFile(file);
    }
}

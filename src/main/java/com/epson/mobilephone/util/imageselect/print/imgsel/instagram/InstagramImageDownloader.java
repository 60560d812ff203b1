/*
 * Downloads one Instagram image into a local folder on a background task. load builds an
 * InstagramPreviewImageFindTask for the target fragment and folder and starts it with the URL.
 * doInBackground derives a file name from the URL, downloads through InstagramImageManager and
 * returns the local path, or null on a handled failure. onPostExecute gives that path to the
 * fragment's onInstagramDownloadImageFinished if the fragment is still held.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.os.AsyncTask;

import com.epson.mobilephone.util.imageselect.print.imgsel.ImageViewBaseFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessErrorException;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessNetworkErrorException;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessTokenExpiredException;

import java.lang.ref.WeakReference;

public class InstagramImageDownloader {

  /**
   * Page size for media list queries; InstagramFindTask uses it to fetch a single item.
   */
  protected static final int IMAGE_QUERY_LIMIT = 1;

  /*
   * Request to download the image at the specified URL.
   * @targetFolderPath :Folder the image is saved to
   * @imageUrl         :URL of the image to be downloaded
   *
   * Return value: Task(to cancel)
   */
  public InstagramPreviewImageFindTask load(InstagramImageViewBaseFragment targetFragment,
                               String targetFolderPath, String imageUrl) {
    // Start Load Instagram Image Data.
    InstagramPreviewImageFindTask task =
        new InstagramPreviewImageFindTask(targetFragment, targetFolderPath);
    // AsyncTask.execute runs on the default serial executor, so these downloads queue one after
    // another.
    task.execute(imageUrl);
    return task;
  }

  /**
   * A non-static inner class, so each task also keeps its InstagramImageDownloader reachable. The
   * fragment is held only weakly, so a closed screen can still be collected.
   */
  public class InstagramPreviewImageFindTask extends AsyncTask<String, Void, String> {
    protected WeakReference<InstagramImageViewBaseFragment> mFragmentReference;
    /**
     * Used as a plain prefix for the file name, so it must end with a path separator, as the
     * folder paths in InstagramAccessManager do.
     */
    protected String mFolderPath;

    public InstagramPreviewImageFindTask(
        InstagramImageViewBaseFragment targetFragment, String targetFolderPath) {
      mFragmentReference = new WeakReference<InstagramImageViewBaseFragment>(targetFragment);
      mFolderPath = targetFolderPath;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... params) {
      String imageUrl = null;
      String localImagePath = null;
      // With no URL or an empty array, the task returns null without touching the network.
      if (params != null) {
        if (params.length > 0) {
          // Cancelling...
          if(this.isCancelled()) {
            return null;
          }
          // Typed as the base class here, so the catch blocks below check for the Instagram
          // subtype before reporting.
          ImageViewBaseFragment targetFragment = mFragmentReference.get();
          if(targetFragment == null) {
            return null;
          }
          // If it is canceled, stop.
          if(this.isCancelled()) {
            return null;
          }
          try {
            // Get image URL.
            imageUrl = params[0];
            // get image path.
            String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
            // Cuts the name after the first known extension, for example "p.png?s=2" becomes
            // "p.png". A name with no such extension is kept whole.
            int filePos = fileName.indexOf(".jpg");
            // For example, "photo.jpeg?a" has no ".jpg", so ".jpeg" is found at 5 with fileExtLen
            // 5, and substring(0, 10) gives "photo.jpeg".
            int fileExtLen = 0;
            if (filePos < 0) {
              filePos = fileName.indexOf(".jpeg");
              if(filePos < 0) {
                filePos = fileName.indexOf(".bmp");
                if(filePos < 0) {
                  filePos = fileName.indexOf(".png");
                  if (filePos < 0) {
                    filePos = fileName.indexOf(".heic");
                    if(filePos < 0) {
                      // Not support type: the whole name is kept.
                      filePos = fileName.length();
                    }else{
                      fileExtLen = 5;
                    }
                  }else{
                    fileExtLen = 4;
                  }
                }else{
                  fileExtLen = 4;
                }
              }else{
                fileExtLen = 5;
              }
            }else{
              fileExtLen = 4;
            }
            fileName = fileName.substring(0, filePos + fileExtLen);
            // Set before the download, so on success this is the path that is returned.
            localImagePath = mFolderPath + fileName;
            // download.
            InstagramImageManager imageManager = InstagramImageManager.getInstance();
            imageManager.downloadImage(imageUrl, localImagePath, false);
          }catch (AccessTokenExpiredException e) {
            e.printStackTrace();
            // Each of the three failures reports its code to the fragment and clears the path, so
            // onPostExecute passes null.
            if (targetFragment != null) {
              if (targetFragment instanceof InstagramImageViewBaseFragment) {
                ((InstagramImageViewBaseFragment) targetFragment).onShowErrorMessage(
                    InstagramError.INSTAGRAM_ERR_ACCESS_TOKEN_EXPIRED);
              }
            }
            localImagePath = null;
          } catch (AccessErrorException e) {
            e.printStackTrace();
            if (targetFragment != null) {
              if (targetFragment instanceof InstagramImageViewBaseFragment) {
                ((InstagramImageViewBaseFragment) targetFragment).onShowErrorMessage(
                    InstagramError.INSTAGRAM_ERR_ACCESS_ERROR);
              }
            }
            localImagePath = null;
          } catch (AccessNetworkErrorException e) {
            e.printStackTrace();
            if (targetFragment != null) {
              if (targetFragment instanceof InstagramImageViewBaseFragment) {
                ((InstagramImageViewBaseFragment) targetFragment).onShowErrorMessage(
                    InstagramError.INSTAGRAM_ERR_NETWORK_ERROR);
              }
            }
            localImagePath = null;
          }
        }
      }
      return localImagePath;
    }

    @Override
    protected void onPostExecute(String s) {
      super.onPostExecute(s);
      // Runs on the main thread. The fragment gets null after a failure or an empty URL list; a
      // cancelled task calls onCancelled instead, so the fragment gets no callback.
      InstagramImageViewBaseFragment targetFragment = mFragmentReference.get();
      if (targetFragment != null) {
        targetFragment.onInstagramDownloadImageFinished(s);
      }
    }
  }
}

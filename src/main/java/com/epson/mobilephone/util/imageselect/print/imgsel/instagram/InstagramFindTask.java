/*
 * Fills the Instagram entry of the image folder list in the background. doInBackground asks
 * InstagramImageManager for the first media item, downloads its thumbnail into the list cache
 * folder and publishes a single "you" folder through taskAddItem, with no thumbnail if nothing
 * came back. Progress is shown in onPreExecute and hidden when that item is published or at the
 * end. onPostExecute then gives the resulting error code to the callback. Access and network
 * failures are mapped to InstagramError codes and are also reported straight to the fragment.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.print.imgsel.FolderFindTask;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFinder;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFolderInfo;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFolderListFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessErrorException;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessNetworkErrorException;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessTokenExpiredException;

public class InstagramFindTask extends FolderFindTask {
	/**
	 * Holds NO_ERROR from onPreExecute until doInBackground catches a failure; read in
	 * onPostExecute.
	 */
	private int mInstagramError;

	public interface InstagramFindTaskCallback {
		void notifyInstagramFindTask(int instagramError);
	}

	private InstagramFindTaskCallback mInstagramFindTaskCallback = null;
	/**
	 * Lets onProgressUpdate hide the progress only once, even if several items are published.
	 */
	private boolean progressShowStatus = false;

	/**
	 * Initialises the access manager so the folder paths and the secure store are ready before the
	 * task runs; with a null fragment that set-up is skipped.
	 */
	public InstagramFindTask(ImageFolderListFragment targetFragment) {
		super(targetFragment);
		if(targetFragment != null) {
			InstagramAccessManager.getInstance().init(targetFragment.getActivity());
		}
	}

	public void setCallback(InstagramFindTaskCallback callback) {
		mInstagramFindTaskCallback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Start Progress
		progressShowStatus = true;
		enableProgress(true);
		mInstagramError = InstagramError.INSTAGRAM_ERR_NO_ERROR;
	}

	@Override
	protected Void doInBackground(ImageFinder... params) {
		if(this.isCancelled()) {
			return null;
		}
		try {
			// Get first image list me.
			InstagramImageManager imageManager = InstagramImageManager.getInstance();
			// Offset 0 with IMAGE_QUERY_LIMIT (1) requests a single item, which is all the folder
			// thumbnail needs.
			InstagramImageDataList instagramImageDataList =
					imageManager.getImageUrlList(
							0,
							InstagramImageDownloader.IMAGE_QUERY_LIMIT);
			// Unless an exception is thrown, exactly one "you" folder is added; the three else
			// branches pass a null path, which taskAddItem turns into a null thumbnail.
			if(instagramImageDataList != null) {
				if(instagramImageDataList.size() > 0) {
					InstagramImageData instagramImageData = instagramImageDataList.get(0);
					if(instagramImageData != null) {
						// Get Thumbnail Image
						String url = instagramImageData.getThumbnailImageURL();
						// download.
						String fileName = url.substring(url.lastIndexOf("/") + 1);
						// Keeps the file name up to and including the first known extension, which
						// strips any query string. For example, "abc.jpg?x=1" becomes "abc.jpg".
						// If no extension matches, the whole name is kept.
						int filePos = fileName.indexOf(".jpg");
						// For example, "img.heic?x" has no .jpg, .jpeg, .bmp or .png but finds
						// ".heic" at 3 with fileExtLen 5, so substring(0, 8) gives "img.heic". The
						// extensions are tried in order .jpg, .jpeg, .bmp, .png, .heic, so the
						// first of these that is found wins.
						int fileExtLen = 0;
						if(filePos < 0) {
							filePos = fileName.indexOf(".jpeg");
							if(filePos < 0) {
								filePos = fileName.indexOf(".bmp");
								if(filePos < 0) {
									filePos = fileName.indexOf(".png");
									if (filePos < 0) {
										filePos = fileName.indexOf(".heic");
										if(filePos < 0) {
											// Not supported type: the whole name is kept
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
								fileExtLen= 5;
							}
						}else{
							fileExtLen = 4;
						}

						String destFileName = fileName.substring(0, filePos + fileExtLen);
						String destFullPath =
								InstagramImageManager.INSTAGRAM_IMAGE_LIST_ROOT_PATH + destFileName;
						imageManager.downloadImage(url, destFullPath, false);
						// Add item to Folder List.

						taskAddItem(mApplicationContext.getString(R.string.instagram_item_you),
								destFullPath);
					}else{
						taskAddItem(mApplicationContext.getString(R.string.instagram_item_you), null);
					}
				}else{
					taskAddItem(mApplicationContext.getString(R.string.instagram_item_you), null);
				}

			}else{
				taskAddItem(mApplicationContext.getString(R.string.instagram_item_you), null);
			}

			if(this.isCancelled()) {
				return null;
			}
		} catch(AccessTokenExpiredException e) {
			e.printStackTrace();
			// Each failure sets the code for onPostExecute and tells the fragment at once; no
			// folder item is added in these cases. The weakly held fragment is cast to
			// InstagramImageFolderListFragment.
			mInstagramError = InstagramError.INSTAGRAM_ERR_ACCESS_TOKEN_EXPIRED;
			InstagramImageFolderListFragment fragment = (InstagramImageFolderListFragment) mFragmentReference.get();
			if(fragment != null) {
				fragment.onShowErrorMessage(InstagramError.INSTAGRAM_ERR_ACCESS_TOKEN_EXPIRED);
			}
		} catch(AccessErrorException e) {
			e.printStackTrace();
			mInstagramError = InstagramError.INSTAGRAM_ERR_ACCESS_ERROR;
			InstagramImageFolderListFragment fragment = (InstagramImageFolderListFragment) mFragmentReference.get();
			if(fragment != null) {
				fragment.onShowErrorMessage(InstagramError.INSTAGRAM_ERR_ACCESS_ERROR);
			}
		} catch(AccessNetworkErrorException e) {
			e.printStackTrace();
			mInstagramError = InstagramError.INSTAGRAM_ERR_NETWORK_ERROR;
			InstagramImageFolderListFragment fragment = (InstagramImageFolderListFragment) mFragmentReference.get();
			if(fragment != null) {
				fragment.onShowErrorMessage(InstagramError.INSTAGRAM_ERR_NETWORK_ERROR);
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// Stop Progress
		if(progressShowStatus) {
			progressShowStatus = false;
			enableProgress(false);
		}
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		// Stop Progress
		progressShowStatus = false;
		enableProgress(false);

		// Called on success too, with NO_ERROR (-1).
		if(mInstagramFindTaskCallback != null) {
			mInstagramFindTaskCallback.notifyInstagramFindTask(mInstagramError);
		}
	}

	/**
	 * Scales the decoded file to a 96 by 96 bitmap without filtering and publishes it with the
	 * folder name. When the path is null or decoding gives no bitmap, the scaling throws, the
	 * catch leaves thumbnail null and the folder is still published.
	 */
	protected void taskAddItem(String targetFolderName, String targetPath) {
		// Get Thumbnail image.
		Bitmap thumbnail = null;
		try {
			Bitmap first = BitmapFactory.decodeFile(targetPath);
			thumbnail = Bitmap.createScaledBitmap(first, 96, 96, false);
			first.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// update List
		this.publishProgress(new ImageFolderInfo(targetFolderName), thumbnail);
	}

	/**
	 * Progress control.
	 */
	private void enableProgress(boolean enable) {
		// Start/Stop Progress
		InstagramImageFolderListFragment fragment =
				(InstagramImageFolderListFragment)mFragmentReference.get();
		// Does nothing once the fragment is gone, has no activity, or has a host that isn't an
		// ImageSelectActivity.
		if (fragment == null) {
			return;
		}
		FragmentActivity activity = fragment.getActivity();
		if(activity != null) {
			if(activity instanceof ImageSelectActivity) {
				((ImageSelectActivity) activity).enableProgress(enable);
			}
		}
	}
}

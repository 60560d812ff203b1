/*
 * Shows the photos of one Facebook album in a grid and hands the tapped photo on to the next
 * screen. onCreate starts a worker thread that asks FacebookPhoto for the album's photos. Each
 * result arrives in PhotoCallback, which fetches and shrinks it, adds it to listImage (the same
 * list the grid adapter reads) and posts UPDATE. LoadingHandler turns posted codes into grid
 * refreshes, error toasts or the network-error dialog, and holds that dialog back until the window
 * has focus. A tap marks the photo and calls nextActivity, and onActivityResult clears the marks
 * when that screen returns.
 */
package com.epson.mobilephone.creative.variety.facebookprint.selectimage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.facebookprint.common.FacebookPrintUtils;
import com.epson.mobilephone.creative.variety.facebookprint.facebook.FacebookAlbumData;
import com.epson.mobilephone.creative.variety.facebookprint.facebook.FacebookPhoto;
import com.epson.mobilephone.creative.variety.facebookprint.facebook.FacebookPhotoData;
import com.epson.mobilephone.creative.variety.facebookprint.print.ActivityViewImageSelect;
import com.epson.sd.common.util.DevI;
import com.epson.sd.common.util.EpLog;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class ActivitySelectPhoto extends ActivityIACommon implements CommonDefine,
		View.OnClickListener, AdapterView.OnItemClickListener, FacebookPhoto.FacebookPhotoCallback {
	/**
	 * What-codes for LoadingHandler messages; code 4 is also handled there, by its literal value,
	 * and opens the max-image dialog.
	 */
	public static final int	UPDATE					= 1;
	public static final int	ERROR_FINISH			= 3;
	public static final int	PHOTO_LOAD_ERROR		= 5;
	public static final int	BACKONACTIVITY			= 2;

	protected static final int MAX_SELECT_IMAGE_COUNT	= 1;

	public static final String PATH_SAVE = "path_save";

	protected GridView grv_image;
	protected SelectPhotoAdapder imageAdapter;
	/**
	 * Shared by reference with imageAdapter, so photos added here appear in the grid after the
	 * next UPDATE; an entry counts as chosen when its selected field is 1.
	 */
	protected List<FacebookPhotoData> listImage = new ArrayList<FacebookPhotoData>();
	/**
	 * Number of chosen photos: a tap sets it to 1 and a return from the next screen resets it to
	 * 0, and nextActivity only proceeds while it is above 0.
	 */
	protected int count	 			= 0;
	protected int imageInAlbum 		= 0;
	protected ArrayList<String> restore				= new ArrayList<>();
	protected Button btn_next;
	protected boolean runThread_loadImage			= false;
	protected boolean is_mark_all 					= true;
	protected boolean is_unMark_all 				= false;
	protected int oldOrientation 					= -1;
	/**
	 * Screen named by the NextActivity extra; when it is null, nextActivity opens
	 * ActivityViewImageSelect instead.
	 */
	protected Class<?> nextActivity = null;
	protected int startActivityFrom = 0;
	protected Context mContext						= null;
	protected Thread loadThread;
	/**
	 * Network-error dialog built in onCreate; its OK button ends this screen with RESULT_OK and
	 * FacebookIsLogin set to false.
	 */
	protected AlertDialog dialog = null;
	protected FacebookAlbumData mAlbumData = null;
	protected FacebookPhoto mFacebookPhotos = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Bind Layout to Activity
		setContentView(R.layout.view_album_detail);
		mContext = this;
		mFacebookPhotos = new FacebookPhoto(this);
		
		setActionBar(R.string.photo_btn_label, true);
		
		
		dialog = 	new AlertDialog.Builder(mContext)
				.setMessage(R.string.network_error_mes)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.str_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
								Intent mintent = new Intent();
								mintent.putExtra("FacebookIsLogin", false);
								ActivitySelectPhoto.this.setResult(RESULT_OK,mintent);
								finish();
							}
						})
				.create();
		// Without mounted external storage no photos are requested, and only a dialog that closes
		// the screen appears.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			Intent intent = getIntent();
			if(intent!=null) {
				Bundle bundle01 = getIntent().getExtras();

				mAlbumData = intent.getExtras().getParcelable("FacebookAlbumData");
				// Defaults to 5 when the caller gives no StartActivityFrom; the value is passed on
				// only to a custom NextActivity.
				startActivityFrom = intent.getIntExtra("StartActivityFrom", 5);
				String the_3rd_path = intent.getStringExtra("NextActivity");
				if(the_3rd_path != null) {
					try {
						// A class name that cannot be loaded leaves nextActivity null, so the
						// built-in preview screen is used instead.
						nextActivity = Class.forName(the_3rd_path);
					} catch (Exception e) {
						e.printStackTrace();
						nextActivity = null;
					}
				}
				String otherTitle = intent.getStringExtra("SetTitleText");
				if(otherTitle != null) {
					setTitle(otherTitle);
				} else {
					setTitle(mAlbumData.data.name);
				}
				count = 0;
				imageInAlbum = bundle01.getInt("Number_image");

				btn_next = (Button)findViewById(R.id.btn_add);
				((LinearLayout)findViewById(R.id.ln_toolbar)).setVisibility(View.GONE);

				imageAdapter = new SelectPhotoAdapder(this, listImage);
				grv_image = (GridView) findViewById(R.id.grv_album_contain);

				Point dp = DevI.getDefaultDisplaySize(EpApp.getAppContext());

				int w = Math.max(dp.x, dp.y);
				int h = Math.min(dp.y, dp.x);
				EpLog.i("display","dp.w = "+ dp.x + " / dp.h = " + dp.y);

				try {
					grv_image.setAdapter(imageAdapter);
					grv_image.setOnItemClickListener(this);
					loadThread = new Thread() {
						public void run() {
							runThread_loadImage = true;
							try {


								if (mFacebookPhotos != null) {
									// An album with an empty id asks for the photos of "me" rather
									// than of a specific album.
									if(!mAlbumData.data.id.equals("")){
										mFacebookPhotos.getAlbumPhotos(mAlbumData.data.id);
									}else {
										mFacebookPhotos.getAlbumPhotos("me");
									}
								}
							} catch (NullPointerException e) {
								e.printStackTrace();
								errorFinish();
							}
						}
					};
					runThread_loadImage = true;
					loadThread.start();
				} catch (Exception e) {
					e.printStackTrace();
					errorFinish();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					errorFinish();
				}
			}

		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(getString(R.string.str_no_sdcard))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.str_btn_close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Close the activity.
					finish();
				}
			});
			dialog.create().show();

		}
		
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// One photo is taken per tap (MAX_SELECT_IMAGE_COUNT is 1), so the tap sets count to 1,
		// marks the item and moves on at once without a separate confirm step.
		count = 1;
		listImage.get(position).selected = 1;
		nextActivity();
	}

	protected void viewDiaglog() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.max_image))
		.setNegativeButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {}
		});
		dialog.create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the grid each time the screen comes back, picking up photos added or unmarked
		// while it was hidden.
		LoadingHandler.sendEmptyMessage(UPDATE);
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
		runThread_loadImage = false;
	}

	@Override
	protected void onDestroy() {
		if (mFacebookPhotos != null) {
			// Loading is told to stop before releaseResources recycles the thumbnails that the
			// grid draws.
			mFacebookPhotos.breakTask();
		}
		releaseResources();
		super.onDestroy();
	}

	/**
	 * Recycles every thumbnail that is still live; after this the grid must not draw listImage
	 * again, and in this class it is called only from onDestroy.
	 */
	protected void releaseResources() {

		if (listImage != null) {
			for(int i=0; i<listImage.size(); i++) {
				FacebookPhotoData imageP = listImage.get(i);
				if ((imageP != null) && (imageP.thumbnail != null) && !(imageP.thumbnail.isRecycled())) {
					imageP.thumbnail.recycle();
				}
			}
		}

		System.gc();
	}


	@Override
	public void onBackPressed() {
		// Detaches this screen from FacebookPhoto before finishing, then returns result 18, the
		// same code this class sends when the preview screen ends with 22.
		mFacebookPhotos.setCallback(null);
		setResult(18, new Intent());
		finish();
	}

	/**
	 * Starts the next activity with the selected photos.
	 */
	protected void nextActivity() {

		// With nothing chosen, only a toast appears and no screen is opened.
		if(count > 0) {

			btn_next.setEnabled(false);
			btn_next.setTextColor(Color.GRAY);

			// A custom next screen receives only StartActivityFrom; the chosen photos are not
			// passed to it.
			if(nextActivity != null) {
				Intent intent2 = new Intent(this, nextActivity);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.putExtra("StartActivityFrom", startActivityFrom);
				System.gc();
				startActivity(intent2);
			} else {

				Intent intent = new Intent(this, ActivityViewImageSelect.class);

				ArrayList<FacebookPhotoData> listBitmapPhotoData = new ArrayList<FacebookPhotoData>();
				 // Collects each non-null item whose selected is 1, which after a grid tap is the
				 // tapped photo.
				 for(int i=0; i<listImage.size(); i++) {
					 FacebookPhotoData fpd = listImage.get(i);
					 if(fpd!= null && fpd.selected == 1) {
						 listBitmapPhotoData.add(fpd);
					 }
				 }

				intent.putParcelableArrayListExtra("FacebookPhotoData", listBitmapPhotoData);
				intent.putExtra("FacebookAlbumData",mAlbumData);

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("StartActivityFrom", 6);
				System.gc();

				// Request 17 is matched in onActivityResult so the marks can be cleared when the
				// preview returns.
				startActivityForResult(intent, 17);
			}

		} else {
			Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 17) {

			// Result 22 closes this screen with 18 and then falls through into the default branch,
			// which also clears count and every mark; 18 clears the same marks and count but
			// leaves the mark-all flags alone.
			switch (resultCode) {
				case 22: {
					try {
						setResult(18, new Intent());
						finish();

					} catch (NullPointerException e) {
						e.printStackTrace();
						Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
						count = 0;
						setResult(18, new Intent());
						finish();
						for (int i = 0; i < listImage.size(); i++) {
							FacebookPhotoData imData = listImage.get(i);
							imData.selected = 0;
						}
					}
				}
				case RESULT_CANCELED:
				default: {
					count = 0;
					is_mark_all = true;
					is_unMark_all = false;
					for (int i = 0; i < listImage.size(); i++) {
						FacebookPhotoData imData = listImage.get(i);
						imData.selected = 0;
					}
					break;
				}
			case 18:{
				for (int i = 0; i < listImage.size(); i++) {
					FacebookPhotoData imData = listImage.get(i);
					imData.selected = 0;

				}
				count = 0;
			}

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_add:
			nextActivity();
			
			break;
		}
	}
	
	public boolean isAnySelected() {
		for(FacebookPhotoData imData : listImage) {
			if(imData.selected == 1) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Created with the main thread's looper when the activity is built, so worker-thread code
	 * posts these codes instead of touching views itself.
	 */
	final protected Handler LoadingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE: {
					try {
						imageAdapter.notifyDataSetChanged();
					} catch (NullPointerException e) {

						e.printStackTrace();
						errorFinish();

					}

				}
				break;
				case ERROR_FINISH: {
					String strErrMsg = ActivitySelectPhoto.this.getString(R.string.str_err_msg_out_of_memory_title);
					Toast.makeText(ActivitySelectPhoto.this.mContext, strErrMsg, Toast.LENGTH_LONG).show();

					ActivitySelectPhoto.this.finish();
				}
				break;
				case 4: {
					// Too many images selected
					viewDiaglog();
				}
				break;
				// Without window focus the dialog is not shown now; mPhotoLoadError holds the
				// error until onWindowFocusChanged.
				case PHOTO_LOAD_ERROR: {
					if(mHasFocus) {
						if(dialog!=null&&!dialog.isShowing()) {
							dialog.show();
						}
					}else {
						mPhotoLoadError = true;
					}
				}break;
			}
		}
	};

	/**
	 * mHasFocus mirrors the window focus, and mPhotoLoadError records a network error that arrived
	 * while the window was unfocused.
	 */
	protected boolean mHasFocus = false;
	protected boolean mPhotoLoadError = false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.mHasFocus = hasFocus;
		// Shows a held-back network error once; clearing the flag first keeps later focus changes
		// from showing it again.
		if (hasFocus && mPhotoLoadError) {
			mPhotoLoadError = false;

			if(dialog!=null&&!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
	public void errorFinish() {
		LoadingHandler.sendEmptyMessage(ERROR_FINISH);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The search key is swallowed, and back goes to onBackPressed so that result 18 is
		// returned.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_SEARCH) {
			EpLog.e("press key search", "diable hard key search");
			return true;
		}

		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return false;
	}

	@Override
	public void PhotoCallback(FacebookPhotoData f_data) {
		if(f_data!=null) {
			try {
				Bitmap tmp = null;
				BitmapFactory.Options inOp = new BitmapFactory.Options();
				String ImagePath = FacebookPrintUtils.DownloadPhoto(f_data.data.picture);
				inOp.inJustDecodeBounds = true;
				tmp = BitmapFactory.decodeFile(ImagePath, inOp);
				final int factor = 150;
				if (inOp.outWidth > inOp.outHeight) {
					inOp.inSampleSize = inOp.outWidth / factor;
				} else {
					inOp.inSampleSize = inOp.outHeight / factor;
				}
				inOp.inJustDecodeBounds = false;
				tmp = BitmapFactory.decodeFile(ImagePath, inOp);
				f_data.thumbnail = tmp;
				f_data.thumbnailPath = ImagePath;
				// Added on the main thread, where the grid reads the list; the UPDATE message then
				// redraws the grid.
				runOnUiThread(() -> listImage.add(f_data));
				LoadingHandler.sendEmptyMessage(UPDATE);
			}catch (UnknownHostException e) {
				e.printStackTrace();
				LoadingHandler.sendEmptyMessage(PHOTO_LOAD_ERROR);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				LoadingHandler.sendEmptyMessage(ERROR_FINISH);
			} catch (IOException e) {
				e.printStackTrace();
				LoadingHandler.sendEmptyMessage(ERROR_FINISH);
			}
		}else {
			LoadingHandler.sendEmptyMessage(PHOTO_LOAD_ERROR);
		}
	}
}

/*
 * Shows a grid of the photos that sit directly in one folder and lets the user pick one photo, or
 * several up to a limit. onCreate reads the folder, the limit, the paths already chosen and an
 * optional next screen from the intent, then starts a thread that runs LoadImage. LoadImage walks
 * the media store and reuses or writes a cached JPEG thumbnail for each photo. It adds each
 * ImageItem to listImage on the UI thread and posts UPDATE to LoadingHandler. onItemClick toggles
 * marks and keeps imageList and count in step, and nextActivity either starts the configured
 * screen or returns imageList as the result. Load failures go through errorFinish, which posts
 * ERROR_FINISH so the toast and finish run on the main thread.
 */
package com.epson.mobilephone.creative.common.selectimage;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.epson.mobilephone.common.util.epimage.EPImageUtil;
import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.common.util.Photo;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.sd.common.util.DevI;
import com.epson.sd.common.util.EpLog;
import com.epson.sd.common.util.EpS;
import com.epson.mobilephone.util.imageselect.print.ImageItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivityViewImage extends ActivityIACommon implements CommonDefine, View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Filled on the UI thread with the items the loader thread makes, and read there by the
	 * adapter; the adapter holds this same list object, so it must never be reassigned.
	 */
	protected List<ImageItem> listImage = new ArrayList<ImageItem>();

	/**
	 * Paths currently chosen, seeded from the "imageList" extra and handed on to the next screen
	 * or back to the caller; count tracks its size.
	 */
	protected ArrayList<String> imageList = null;
	
	/**
	 * Number of chosen images, compared with MAX_SELECT_IMAGE_COUNT; while it is zero btn_next is
	 * disabled and gray.
	 */
	protected int count = 0;
	protected int imageInAlbum = 0;
	/**
	 * Comes from "album_select_count", default 1; the value 1 is single-pick mode, where the
	 * toolbar is hidden and a tap ends the selection at once.
	 */
	protected int MAX_SELECT_IMAGE_COUNT = 1;
	protected ArrayList<String> restore = new ArrayList<String>();
	
	/**
	 * Set true when the loader starts, cleared when the scan loop ends or in onStop.
	 */
	protected boolean runThread_loadImage = false;
	protected boolean is_mark_all = true;
	protected boolean is_unMark_all = false;
	public static final int BACKONACTIVITY = 1;
	public static final int UPDATE = 0;
	public static final int ERROR_FINISH = 3;

	protected int oldOrientation = -1;
	public static final String PATH_SAVE = "path_save";
	protected ViewImageAdapder imageAdapter;

	protected Thread loadThread;
	protected GridView grv_image;
	protected Button btn_next;
	/**
	 * Folder whose direct children are listed; LoadImage compares each file's parent path to this
	 * folder's absolute path as plain strings.
	 */
	protected File album;

	protected Class<?> nextActivity = null; // activity started with the selection; when null the selection is returned as the result
	protected int startActivityFrom = 0; //the activity which start this activity
	
	protected Context mContext = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_album_detail);

		setActionBar(R.string.DLP_APP_TITLE, true);
		setWindowInsets((Toolbar)findViewById(R.id.navigation_bar), (RelativeLayout)findViewById(R.id.relative_layout));

		mContext = this;
		// The intent is read and loading is started only while external storage is mounted;
		// otherwise a dialog that cannot be cancelled closes the screen.
		boolean bExternalStrageReadable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		
		if(bExternalStrageReadable) {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				album = new File(bundle.getString("album"));
				// Not used for loading; it is passed unchanged to the next activity in
				// nextActivity.
				startActivityFrom = intent.getIntExtra("StartActivityFrom", 5);
				MAX_SELECT_IMAGE_COUNT = intent.getIntExtra("album_select_count", 1);
				String tmpNextActivityClass = intent.getStringExtra("NextActivity");
				if(tmpNextActivityClass != null) {
					try {
						// The class is resolved by name, and a name that fails to resolve leaves
						// nextActivity null, so the selection goes back as a result.
						nextActivity = Class.forName(tmpNextActivityClass);
					}catch( Exception e){
						e.printStackTrace();
						nextActivity = null;
					}
				}
				
				Bundle bundleQ = getIntent().getExtras();
				// Earlier picks are passed in so they show as marked again; LoadImage matches them
				// against each item path whose extension has been lowercased.
				imageList = bundleQ.getStringArrayList("imageList");
				if(imageList == null) {
					imageList = new ArrayList<String>();
				}
				
				String settitle = intent.getStringExtra("SetTitleText");
				if(settitle == null){
					settitle = album.getName();
				}
				setTitle(settitle);

				// count starts from the earlier picks, so they count against the limit.
				count = imageList.size();
				imageInAlbum = bundle.getInt("Number_image");
				btn_next = (Button) findViewById(R.id.btn_add);

				// In single-pick mode the toolbar with the next button is hidden, because a tap
				// finishes the selection.
				if(MAX_SELECT_IMAGE_COUNT == 1){
					LinearLayout ln_toolbar = (LinearLayout)findViewById(R.id.ln_toolbar);
					ln_toolbar.setVisibility(View.GONE);
				}else{
					if (count == 0) {
						btn_next.setEnabled(false);
						btn_next.setTextColor(Color.GRAY);
					}
					btn_next.setOnClickListener(this);
	            }

				// The adapter is given listImage itself, so items the loader appends show up after
				// each UPDATE.
				imageAdapter = new ViewImageAdapder(this, listImage);
				grv_image = (GridView) findViewById(R.id.grv_album_contain);

				Point dp = DevI.getDefaultDisplaySize(EpApp.getAppContext());

				float dp_w = dp.x;
				float dp_h = dp.y;

				EpLog.i("arai", "dp.w = " + dp.x + " / dp.h = " + dp.y);
				// Cell size is chosen by display area: 720×1280 = 921600 is at least 640×960 =
				// 614400 and gets 150-pixel cells, while 480×800 = 384000 gets 96.
				if (dp_w * dp_h >= 640 * 960) {
					imageAdapter.setImageSize(150, 150);
					grv_image.setColumnWidth(150);
				} else {
					imageAdapter.setImageSize(96, 96);
					grv_image.setColumnWidth(96);
				}

				try {
					grv_image.setAdapter(imageAdapter);
					grv_image.setOnItemClickListener(this);
					// LoadImage runs off the UI thread; a NullPointerException or
					// FileNotFoundException from it ends the screen through errorFinish.
					loadThread = new Thread() {
						@Override
						public void run() {
							runThread_loadImage = true;
							try {
								LoadImage();
							} catch (NullPointerException e) {
								e.printStackTrace();
								errorFinish();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								errorFinish();
							}
						}
					};
					// The flag is also set before start so it is already true when onCreate
					// returns, before the thread body runs.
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
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.str_no_sdcard)).setCancelable(
					false).setPositiveButton(getString(R.string.str_btn_close),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Bound to the main looper, so messages sent from the loader thread are handled on the UI
	 * thread, where views may be touched.
	 */
	protected Handler LoadingHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				try {
					imageAdapter.notifyDataSetChanged();
				} catch (NullPointerException e) {
					e.printStackTrace();
					errorFinish();
				}
				break;

			// Sent by onItemClick when the user taps an unmarked image while the limit is already
			// reached.
			case 4:
				viewDiaglog();
				break;

			case ERROR_FINISH:
				String message = getString(R.string.str_err_msg_out_of_memory_title);
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
				finish();

			default:
				break;
			}
		}
	};

	/**
	 * Runs on the loader thread; it queries all images with every column and no filter, then keeps
	 * matching files in Java.
	 */
	protected void LoadImage() throws NullPointerException, FileNotFoundException {

		listImage.clear();

		String path = album.getAbsolutePath();
		ContentResolver cResolver = this.getContentResolver();
		String columnsTest[] = null;
		String whereTest = null;
		String order = null;

		Cursor cursor = cResolver.query(Images.Media.EXTERNAL_CONTENT_URI,
				columnsTest, whereTest, null, order);
		// When the query returns no rows, the else branch interrupts the loader and ends the
		// screen.
		cursor.moveToFirst();
		System.gc();
		if (cursor.getCount() > 0) {
			do {
				// interrupted() both tests and clears the flag; the out-of-memory handler below
				// sets it so the scan stops at the next row.
				if (Thread.interrupted()) {
					break;
				}

				String itemPath = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
				
				if (itemPath != null && !itemPath.equalsIgnoreCase("")) {
					// Only direct children pass, e.g. ".../Camera/a.jpg" has parent ".../Camera"
					// and matches that album, but ".../Camera/sub/b.jpg" does not;
					// Photo.IsFilePhoto filters the rest.
					if (itemPath.substring(0, itemPath.lastIndexOf("/")).equals(path) && Photo.IsFilePhoto(cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA)))) {
						Bitmap theBitmap = null;

						File itemFile = new File(itemPath);
						// Cache file names are the String.hashCode of the source path under
						// THUMBNAIL_FOLDER.
						String thumbnailPath   = THUMBNAIL_FOLDER + "/" +itemPath.hashCode();
						File thumbnailFile  = new File(thumbnailPath);

						if(thumbnailFile.exists()) {
							// A thumbnail is written with its modified time set to the source's,
							// so equal times mean the photo is unchanged; any difference deletes
							// the stale file and a new one is made.
							if(thumbnailFile.lastModified() == itemFile.lastModified()) {
								theBitmap = BitmapFactory.decodeFile(thumbnailPath);
								if (theBitmap != null) {
									// the cached thumbnail is still valid
									ImageItem cachedItem = new ImageItem(theBitmap, 0, cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA)));
									runOnUiThread(() -> listImage.add(cachedItem));
									LoadingHandler.sendEmptyMessage(UPDATE);
									// continue in a do-while goes straight to the moveToNext
									// condition, so a cached hit skips the rebuild below.
									continue;
								}
							} else {
								thumbnailFile.delete();
							}
						}
						
						try {
							long imageID = cursor.getLong(cursor.getColumnIndexOrThrow(Media._ID));

							// Micro thumbnail from the media store, turned by check_rotate using
							// the source file's path.
							theBitmap = Images.Thumbnails.getThumbnail(getContentResolver(), imageID, Images.Thumbnails.MICRO_KIND, null);

							// rotate thumbnail
							theBitmap = EPImageUtil
									.check_rotate(itemPath, theBitmap);
							
							if(theBitmap != null) {
								FileOutputStream outStream;

								outStream = new FileOutputStream( thumbnailPath );
								// Saved as JPEG at quality 80.
								theBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream );
								outStream.flush();
								outStream.close();
								File cacheFile = new File(thumbnailPath);
								// Stamping the cache with the source's modified time is what the
								// check above compares.
								cacheFile.setLastModified(itemFile.lastModified());
							}
							
						} catch (OutOfMemoryError e) {
							// On out of memory, the loader thread is interrupted so the
							// interrupted() check ends the scan; the flag is left set for that
							// check.
							do {
								try {
									loadThread.interrupt();
								} catch (Exception e1) {
								}
							} while (!loadThread.isInterrupted());
						} catch (IOException e) {
							e.printStackTrace();
						}

						// theBitmap can still be null here, e.g. after an out-of-memory error or a
						// missing thumbnail; the item is still added and the adapter fills the
						// cell gray.
						ImageItem imageItem = new ImageItem(theBitmap, 0, cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA)));

						// An earlier pick matches when its path equals this item's path with the
						// extension lowercased.
						for(int i = 0; i < imageList.size(); i++ ) {
							if(imageList.get(i).equals(EpS.toExtentionLowerCase(imageItem.getPath()) )){
								imageItem.setSelected(1);
								break;
							}
						}
						// Appended on the UI thread because the adapter reads listImage there.
						runOnUiThread(() -> listImage.add(imageItem));
						LoadingHandler.sendEmptyMessage(UPDATE);

					}
				}
			} while (cursor.moveToNext());

			runThread_loadImage = false;
		} else {
			if (loadThread != null) {
				do {
					try {
						loadThread.interrupt();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (!loadThread.isInterrupted());
			}
			errorFinish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {

		// Single-pick mode: the tapped path replaces any selection and the screen moves on at
		// once.
		if (MAX_SELECT_IMAGE_COUNT == 1) {
			imageList.clear();
			imageList.add(listImage.get(position).getPath());
			count = 1;
			nextActivity();
			return;
		}

		// Below the limit, a tap toggles the mark and keeps imageList, count and the button state
		// in step.
		if (count < MAX_SELECT_IMAGE_COUNT) {
			if (listImage.get(position).getSelected() == 0) {
				listImage.get(position).setSelected(1);
				imageList.add(listImage.get(position).getPath());
				count++;
				btn_next.setEnabled(true);
				btn_next.setTextColor(Color.WHITE);
				EpLog.v("count ", "count  + " + count);
			} else {
				listImage.get(position).setSelected(0);
				// The exact path is tried first and then the lowercased-extension form, since
				// earlier picks may be stored in that form.
				if (!imageList.remove(listImage.get(position).getPath())) {
					imageList.remove(EpS.toExtentionLowerCase(listImage.get(position).getPath()));
				}
				count--;
				if (count == 0) {
					btn_next.setEnabled(false);
					btn_next.setTextColor(Color.GRAY);
				}
				is_mark_all = true;
			}
		} else {

			// At the limit, tapping an unmarked image only shows the limit dialog; tapping a
			// marked one still unmarks it.
			if (listImage.get(position).getSelected() == 0) {
				is_mark_all = false;
				is_unMark_all = true;
				LoadingHandler.sendEmptyMessage(4);
			} else {
				listImage.get(position).setSelected(0);
				count--;
				if (count == 0) {
					btn_next.setEnabled(false);
					btn_next.setTextColor(Color.GRAY);
				}
				if (!imageList.remove(listImage.get(position).getPath())) {
					imageList.remove(EpS.toExtentionLowerCase(listImage.get(position).getPath()));
				}
				is_mark_all = true;
			}
		}

		try {
			// Message 0 is UPDATE, which redraws the marks.
			LoadingHandler.sendEmptyMessage(0);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells the user the limit is reached; the OK button just closes the dialog.
	 */
	protected void viewDiaglog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.max_image))
		.setNegativeButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// Redraws the grid and enables the next button again after nextActivity disabled it, as
		// long as something is still chosen in multi-pick mode.
		LoadingHandler.sendEmptyMessage(0);
		if (btn_next != null && MAX_SELECT_IMAGE_COUNT != 1 && count > 0) {
			btn_next.setEnabled(true);
			btn_next.setTextColor(Color.WHITE);
		}
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
		runThread_loadImage = false;
	}

	@Override
	protected void onDestroy() {

		releaseResources();
		super.onDestroy();
	}

	/**
	 * Recycles every item's bitmap, after which the items cannot be drawn, so it runs only from
	 * onDestroy.
	 */
	protected void releaseResources() {
		if (listImage != null) {
			for (int i = 0; i < listImage.size(); i++) {
				ImageItem obj = listImage.get(i);
				if (obj != null) {
					Bitmap bitmap;
					bitmap = obj.getBitmap();
					if(bitmap != null){
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
			}
		}
		System.gc();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The current selection goes back so the caller can keep it.
		intent.putStringArrayListExtra("imageList", imageList);
		// ON_BACK means a back return; onActivityResult handles the same code from a child
		// screen.
		setResult(ON_BACK, intent);
		finish();
	}

	protected void nextActivity(){
		// With nothing chosen, only a toast is shown and the screen stays.
		if (imageList.size() > 0) {
            // Disabled so a second tap cannot start the next activity twice; onResume enables it
            // again.
            btn_next.setEnabled(false);
            btn_next.setTextColor(Color.GRAY);
            // When a next screen is set, it gets the selection and StartActivityFrom with
            // FLAG_ACTIVITY_CLEAR_TOP.
            if(nextActivity != null) {
				Intent intent = new Intent(this, nextActivity);
				intent.putStringArrayListExtra("imageList", imageList);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("StartActivityFrom", startActivityFrom);
				System.gc();
				startActivity(intent);
			} else {
				// Without a next screen, the selection is returned with RESULT_OK and this screen
				// closes.
				Intent intent = new Intent();
				intent.putStringArrayListExtra("imageList", imageList);
				setResult(RESULT_OK, intent);
				finish();
			}
        } else {
            Toast.makeText(this, getString(R.string.no_image), Toast.LENGTH_SHORT).show();
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 17: the child screen's list replaces imageList and count.
		case 17:
			imageList = data.getStringArrayListExtra("imageList");
			count = imageList.size();
			switch (resultCode) {
			case ON_BACK:
				// A back return in single-pick mode clears every mark and the selection.
				if (MAX_SELECT_IMAGE_COUNT == 1) {
					for (int i = 0; i < listImage.size(); i++) {
						listImage.get(i).setSelected(0);
					}
					imageList.clear();
					count = 0;
				} else {
					try {
						btn_next.setEnabled(true);
						for (int i = 0; i < listImage.size(); i++) {
							listImage.get(i).setSelected(0);
						}
						// In multi-pick mode the items whose path exactly equals a returned path
						// are marked again.
						for (int i = 0; i < listImage.size(); i++) {
							for (int j = 0; j < imageList.size(); j++) {
								if (imageList.get(j).equals(listImage.get(i).getPath())) {
									listImage.get(i).setSelected(1);
									break;
								}
							}
						}
						
						if(count <= 0){
							btn_next.setEnabled(false);
							btn_next.setTextColor(Color.GRAY);
						}else{
							btn_next.setEnabled(true);
							btn_next.setTextColor(Color.WHITE);
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
						Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
						errorFinish();
						imageList.clear();
						count = 0;

						is_mark_all = true;
						is_unMark_all = false;
						for (int i = 0; i < listImage.size(); i++) {
							listImage.get(i).setSelected(0);
						}
					}
				}
				break;
			// Result code 22 passes the child's list on to this screen's caller as ON_BACK and
			// closes.
			case 22:
				try {
					imageList.size();
					Intent intent = new Intent();
					intent.putStringArrayListExtra("imageList", imageList);
					setResult(ON_BACK, intent);
					finish();
				} catch (NullPointerException e) {
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
					imageList.clear();
					count = 0;

					Intent intent = new Intent();
					intent.putStringArrayListExtra("imageList", imageList);
					setResult(ON_BACK, intent);
					finish();

					is_mark_all = true;
					is_unMark_all = false;
					for (int i = 0; i < listImage.size(); i++) {
						listImage.get(i).setSelected(0);
					}
				}
			// Any other result code clears the selection and all marks.
			default:
				imageList.clear();
				count = 0;
				is_mark_all = true;
				is_unMark_all = false;

				for (int i = 0; i < listImage.size(); i++) {
					listImage.get(i).setSelected(0);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add) {
			nextActivity();
		}
	}

	/**
	 * Scans the items for a mark of 1, independent of count.
	 */
	public boolean isAnySelected() {
		boolean result = false;
		for (ImageItem item : listImage) {
			if (item.getSelected() == 1) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The search key is swallowed; back goes through onBackPressed so the selection is set as
		// the result.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_SEARCH) {
			EpLog.e("press key search", "diable hard key search");
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return false;
	}

	/**
	 * Safe to call from the loader thread, because the message is handled on the main looper.
	 */
	public void errorFinish() {
		LoadingHandler.sendEmptyMessage(ERROR_FINISH);
	}
}

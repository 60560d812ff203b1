/*
 * Fills the cells of an asymmetric grid menu. getView works out the cell's row number and height
 * from the grid's column count, column width and orientation, and stores them in the line and
 * height fields; getActualView and getActualViewItem then read them to bind the icon, label,
 * background color and layout. When cell 0 is bound, getView also sizes the given WebView to the
 * grid's width. A second path starts at getActualViewSetupNavi: after the frame's first layout, a
 * ViewFlipper is filled with asset images from the first item's imagePathList and flips through
 * them on a timer. The in-animation listener stores the shown image's index in animationPosition
 * so the images are always added starting from it, and suspendSetupNavi stops the flipping.
 */
package com.epson.mobilephone.creative.main;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.epson.mobilephone.creative.R;
import com.epson.sd.common.util.DevI;
import com.epson.sd.common.util.EpLog;
import com.felipecsl.asymmetricgridview.library.widget.AsymmetricGridView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * メイン画面のアイコン表示用アダプター
 * The grid's rows are built by the library's AsymmetricGridViewAdapter, which wraps this adapter
 * and asks it for one cell (item) at a time.
 */
public class IconTextArrayAdapter extends ArrayAdapter<IconTextArrayItem> {

	private static final String TAG = "IconTextArrayAdapter";

	private Context context;
	private int    textViewResourceId;
	private List<IconTextArrayItem> itemList;
	private LayoutInflater inflater;

	private ViewGroup viewGroup = null;
	/**
	 * Row number, starting at 1, of the cell being built. getView sets it and getActualViewItem
	 * reads it to pick a background color.
	 */
	private int line = 0;
	/**
	 * Cell content height in pixels for the cell being built. getView sets it from the column
	 * width, and getActualViewItem derives the label's pixel text size from it.
	 */
	private int height = 0;

	/**
	 * The column width divided by these gives the cell height; e.g. a 420 px column gives a 150 px
	 * cell in landscape and a 420 px cell in portrait.
	 */
	private static float LANDSCAPE_RATIO = 2.8f;
	private static float PORTRATE_RATIO = 1f;

	/**
	 * The cell height divided by these gives the label text size in pixels; e.g. a 300 px portrait
	 * cell gives 40 px text.
	 */
	private static float LANDSCAPE_FONTSIZE_RATIO = 4.2f;
	private static float PORTRATE_FONTSIZE_RATIO = 7.5f;

	// ページ切替用ジェスチャーリスナー
	private final GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener(){
		// Counts onScroll events since the last fling; only the first of them turns the page.
		private int mScrollCount = 0;
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.d("LPV_Touch", "onSingleTapConfirmed: " + e);
			return super.onSingleTapConfirmed(e);
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mScrollCount = 0;
			Log.d("LPV_Touch", "onFling: velocityX: " + velocityX + " velocityY: " + velocityY);
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Log.d("LPV_Touch", "onScroll distanceX: " + distanceX + " distanceY: " + distanceY);
			if (0 == mScrollCount) {
				// GestureDetector gives distanceX as the previous x minus the current x, so a
				// positive value means the finger moved left, which steps forward.
				changepage(0 < distanceX ? true : false);
			}
			mScrollCount++;
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		// Steps from the image index stored in the current child's tag; moving forward past the
		// last index wraps to 0. The result is passed to setDisplayedChild.
		private void changepage(boolean scrollDirection) {
			IconTextArrayItem item = itemList.get(0);
			int listMax = item.imagePathList.size();
			int index = -1;
			int changeindex = -1;
			View view = viewFlipper.getCurrentView();
			if (view != null) {
				index = (int)view.getTag();
				if (0 <= index) {
					changeindex = index;
					if (scrollDirection) {
						changeindex++;
						if (listMax == changeindex) {
							changeindex = 0;
						}
					} else {
						changeindex--;
						if (0 > changeindex) {
							changeindex = listMax;
						}
					}
					viewFlipper.setDisplayedChild(changeindex);
				}
			}
			Log.d("LPV_Touch", "changepage index: " + index + " changeindex: " + changeindex + " Direction: " + scrollDirection);
		}
	}; // SimpleOnGestureListener

	/**
	 * Null until onGlobalLayout has run, which is why suspendSetupNavi checks it.
	 */
	private ViewFlipper viewFlipper;

	// 移動時間ミリ秒
	private long durationMillisIn;
	private long durationMillisOut;

	// 表示時間ミリ秒
	private int milliseconds;

	/**
	 * Index into imagePathList of the image that was current when an in-animation last started.
	 * onGlobalLayout adds the children starting from it.
	 */
	private int animationPosition;

	private FrameLayout snFrameLayout;
	private Resources resources;

	private WebView webView;

	public IconTextArrayAdapter(Context context, int textViewResourceId, List<IconTextArrayItem> itemList,
								AsymmetricGridView gridView, WebView webView) {
		// Passes 0 as ArrayAdapter's resource because getView is overridden and inflates
		// textViewResourceId itself.
		super(context, 0, itemList);

		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.itemList = itemList;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resources = context.getResources();

		milliseconds = 4500;
		durationMillisIn = 500;
		durationMillisOut = 500;

		// コンストラクタを抜けた時点で必須
		animationPosition = 0;

		this.webView = webView;
	}

	/**
	 * These hold the same values as the slide and display times set in the constructor.
	 */
	public static final int TIME_MOVE = 500;
	public static final int TIME_HOLD = 4500;

	public View getActualView(int position, View convertView, ViewGroup parent) {

		// Reuses a recycled cell when one is given. Showing the menu button and hiding the flipper
		// frame resets a cell that may have shown the flipper.
		View v = convertView;

		if(v == null) {

			v = inflater.inflate(textViewResourceId, null);

		}

		LinearLayout item = (LinearLayout)v.findViewById(R.id.menu_item_btn);
		FrameLayout flipper = (FrameLayout)v.findViewById(R.id.menu_flipper_btn);

		item.setVisibility(View.VISIBLE);
		flipper.setVisibility(View.GONE);

		// Positionの値を元に設定
		v = getActualViewItem(position, convertView, parent, v);

		return v;
	}

	public View getActualViewSetupNavi(int position, View convertView, ViewGroup parent, View view) {

		// Only registers the layout listener. The flipper is filled later, once the frame has been
		// measured, because its width and height are 0 before layout.
		snFrameLayout = (FrameLayout) view;

		// 高さと幅を取得する
		snFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

		return view;
	}

	/**
	 * Bitmap取得パス
	 */
	private String getPath(IconTextArrayItem item, int position) {
		String path = item.imagePathList.get(position);
		return path;
	}

	/**
	 * assetから画面サイズに合わせて画像を読み込む
	 */
	private Bitmap loadAssetImage(AssetManager assets, String name, int width) {

		// Opens the asset twice: once to read only the bounds, then again to decode the pixels.
		// Returns null if the asset can't be read or its width comes back as 0 or less.
		InputStream is = null;
		Bitmap bitmap = null;
		Rect rect = new Rect();

		try {

			is = assets.open(name);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, rect, options);
			is.close();
			if (0 < options.outWidth) {
				is = assets.open(name);
				// Example: a 2000 px image for a 600 px target gives 2000/600/2 = 1, plus 1 for
				// the remainder, then times 2 = 4, so the image decodes about 500 px wide. A 1200
				// px image gives 1 * 2 = 2.
				options.inSampleSize = options.outWidth / width / 2 + (0 == options.outWidth % width ? 0 : 1);
				options.inSampleSize *= 2;
				// An image narrower than the target decodes at full size; any other image is at
				// least halved.
				if (options.outWidth < width) {
					options.inSampleSize = 1;
				} else {
					if (2 > options.inSampleSize) {
						options.inSampleSize = 2;
					}
				}
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(is, rect, options);
				is.close();
			}

		} catch (IOException e) {

			e.printStackTrace();

		}

		return bitmap;

	}

	/**
	 * TextView調整
	 */
	private void adjustTextView(TextView textView, int width, int height, String action, boolean mode) {

		int gravity;

		// In portrait the label takes a quarter of the flipper's height and is centered; in
		// landscape it takes a third of the width and is left-aligned.
		if (mode) {
			height = height / 4;
			gravity = Gravity.CENTER;
		} else {
			width = width / 3;
			gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		}

		textView.setWidth(width);
		textView.setHeight(height);
		textView.setGravity(gravity);
		textView.setText(action);

		if (DevI.isTablet(context)) {

			// 端末ごとのDensityを取得
			DisplayMetrics metrics = resources.getDisplayMetrics();
			// On tablets only, the dimension in pixels is turned back to dp and scaled by screen
			// diagonal; e.g. 24 px at density 2 on an 8-inch screen gives 12 * 1.6 = 19.
			float dp = metrics.density;

			float textSize = resources.getDimension(R.dimen.main_sn_btn_text_size);

			double d_inch = DevI.getDisplayInchSize(context);
			EpLog.i("inch:" + d_inch);
			if(d_inch <= 8.0){
				textView.setTextSize((int)(textSize / dp * 1.6));
			}else if(d_inch <= 9.8){
				textView.setTextSize((int)(textSize / dp * 1.9));
			}else{
				textView.setTextSize((int)(textSize / dp * 2.2));
			}
		}
	}

	/**
	 * ViewFlipperが動作していれば停止する
	 */
	public void suspendSetupNavi() {
		if (viewFlipper != null && viewFlipper.isFlipping()) {
			viewFlipper.stopFlipping();
		}
	}

	/**
	 * GlobalLayoutリスナー
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {

			// Removed first so the listener runs once and later layouts don't add the images
			// again.
			snFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

			final AssetManager assets = resources.getAssets();

			final Configuration config = resources.getConfiguration();

			// 設定ナビの画面を取得する
			final FrameLayout view = (FrameLayout) snFrameLayout.findViewById(R.id.menu_flipper_btn);

			viewFlipper = (ViewFlipper)view.findViewById(R.id.image_epsonsn);
			// The size is valid here because layout has happened. The width sets the decode sample
			// size.
			int width = viewFlipper.getWidth();
			int height = viewFlipper.getHeight();

			// 先頭アイテムから設定ナビの情報を取得する
			IconTextArrayItem item = itemList.get(0);

			View child;
			ImageView viewImage;

			int num;

			// Adds one child per image, starting at animationPosition and wrapping; e.g. with 4
			// images and animationPosition 2, the order is 2, 3, 0, 1.
			for (int i = 0; i < item.imagePathList.size(); i++) {

				child = inflater.inflate(R.layout.setup_navi_layout, null);

				viewImage = (ImageView)child.findViewById(R.id.view_epsonsn);

				// 現在表示されている画像から順に並べる
				num = animationPosition + i;

				if (num >= item.imagePathList.size()) {
					num -= item.imagePathList.size();
				}

				final String path = getPath(item, num);

				// 画像を設定する
				Bitmap bitmap = loadAssetImage(assets, path, width);
				// If decoding fails, the child keeps whatever image its layout gives it.
				if (null != bitmap) {
					viewImage.setImageBitmap(bitmap);
				}

				// 表示している画像のパス番号を付加する
				child.setTag(num);

				// ViewFlipperに追加する
				viewFlipper.addView(child);

			}

			TextView textView = (TextView)view.findViewById(R.id.text_epsonsn);

			// 処理名を設定する
			String action = resources.getString(item.messageID);

			// Portrait orientation selects the centered, quarter-height label.
			adjustTextView(textView, width, height, action, config.orientation == Configuration.ORIENTATION_PORTRAIT);

			Animation inAnimation  = AnimationUtils.loadAnimation(context, R.anim.setup_navi_lr_in);
			Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.setup_navi_lr_out);

			inAnimation.setDuration(durationMillisIn);
			// Only the in-animation has a listener, which records the index of the incoming image.
			inAnimation.setAnimationListener(mInAnimationListener);
			outAnimation.setDuration(durationMillisOut);

			viewFlipper.setFlipInterval(milliseconds);
			viewFlipper.setInAnimation(inAnimation);
			viewFlipper.setOutAnimation(outAnimation);
			// Auto start is off, so flipping starts only here and stops through suspendSetupNavi.
			viewFlipper.setAutoStart(false);
			viewFlipper.startFlipping();

		}

	};

	/**
	 * インアニメーション開始時に表示中の画像番号を保持するリスナー
	 */
	Animation.AnimationListener mInAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

			View view = viewFlipper.getCurrentView();

			if (view != null) {

				// The tag is the image index set in onGlobalLayout; the cast assumes every child
				// carries one.
				animationPosition = (int)view.getTag();

			}

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	};

	/**
	 * リストアイテムデータ更新
	 */
	public void updateItems(List<IconTextArrayItem> itemList) {
		// Replaces both the list the view code indexes and ArrayAdapter's own copy, so both give
		// the same item for a position.
		this.itemList = itemList;
		clear();
		addAll(itemList);
	}

	public View getActualViewItem(int position, View convertView, ViewGroup parent, View v) {

		LinearLayout snFrameLayout;

		View view;
		View textArea;
		TextView textView;

		// 行ごとに背景色を変える
		switch (line){
			case 1:
				v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.home_line1));
				break;
			case 2:
				v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.home_line2));
				break;
			case 3:
				v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.home_line3));
				break;
			case 4:
				v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.home_line4));
				break;
			case 5:
				v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.home_line5));
				break;
			case 6:
				v.setBackgroundColor(ContextCompat.getColor(v.getContext(), R.color.home_line6));
				break;
			default:
		}

		// In landscape the button lays out image and text side by side; a width of 0 is the form
		// used with LinearLayout weights.
		if (v.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			snFrameLayout = (LinearLayout)v.findViewById(R.id.menu_item_btn);
			snFrameLayout.setOrientation(LinearLayout.HORIZONTAL);

			view = v.findViewById(R.id.screen_image);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.width = 0;
			params.height = LinearLayout.LayoutParams.MATCH_PARENT;
			view.setLayoutParams(params);
			view.requestLayout();

			textArea = v.findViewById(R.id.rl_text);
			params = textArea.getLayoutParams();
			params.width = 0;
			params.height = LinearLayout.LayoutParams.MATCH_PARENT;
			textArea.setLayoutParams(params);
			view.requestLayout();
		}

		IconTextArrayItem item = itemList.get(position);

		// The label and icon are found by tag, not by id.
		textView = (TextView)v.findViewWithTag("text");
		textView.setText(item.menuId);
		// Example: a landscape height of 200 px gives 200 / 4.2 ≈ 47.6 px text. Orientations other
		// than these two keep the previous size.
		switch (v.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / LANDSCAPE_FONTSIZE_RATIO);
				textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / PORTRATE_FONTSIZE_RATIO);
		}

		ImageView imageView = (ImageView)v.findViewWithTag("icon");
		imageView.setImageResource(item.imageID);

		return v;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// getActualViewItem reads line and height as fields, so both must be set before
		// getActualView builds the cell. position is the item's index: the row is its index over
		// the column count.
		line = position / Math.max(1, ((AsymmetricGridView)parent).getNumColumns()) + 1;

		switch (parent.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				height = (int)(((AsymmetricGridView)parent).getColumnWidth() / LANDSCAPE_RATIO);
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				height = (int)(((AsymmetricGridView)parent).getColumnWidth() / PORTRATE_RATIO);
		}

		View view = getActualView(position, convertView, parent);
		// The row height is forced onto the first child of each of the cell's children.
		for (int i = 0, cnt = ((ViewGroup)view).getChildCount(); i < cnt; ++i) {
			// Each direct child of the cell must be a ViewGroup with at least one child, or the
			// cast or getChildAt(0) fails.
			ViewGroup setting = (ViewGroup)(((ViewGroup)view).getChildAt(i));
			ViewGroup.LayoutParams layoutParams = setting.getChildAt(0).getLayoutParams();
			layoutParams.height = height;
			setting.getChildAt(0).setLayoutParams(layoutParams);
			setting.getChildAt(0).requestLayout();

			// Runs once for each child of the cell, with the same result each time. Example: a
			// grid 1024 px wide gives a WebView 132 px high in landscape and 430 px high in
			// portrait.
			if (0 == position && null != webView) {
				int heightpx = (int)(((AsymmetricGridView)parent).getWidth());
				ViewGroup.LayoutParams params = webView.getLayoutParams();
				if (parent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					params.width  = heightpx;
					params.height = (int)((float)params.width * 0.12890625);
				} else {
					params.width  = heightpx;
					params.height = (int)((float)params.width * 0.42);
				}
				webView.setLayoutParams(params);
				webView.requestLayout();
			}
		}


		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every position reports disabled, so the grid gives no item click or selection for any
		// cell.
		return false;
	}
}

/*
 * Draws a text view as a tab with a curved top and arranges its sibling tabs inside a parent
 * FrameLayout so that they overlap. The selected tab is moved to the end of the parent's child
 * list, so it is drawn over its neighbours, and it gets full height while the others get 95%. On
 * the first layout each tab after the first is shifted to overlap the tab before it, and then the
 * tabs are sorted. A single tap selects the tab unless single-tab mode is on, and then reports the
 * view id to the callback. Every child of the parent must be a TabTextView, because the casts are
 * unchecked.
 */
package com.epson.mobilephone.creative.variety.layoutprint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.epson.mobilephone.creative.R;

import java.util.ArrayList;

public class TabTextView extends AppCompatTextView {

	public interface TabTextViewCallback {
		void notifyTabTextView(int id);
	}

	private TabTextViewCallback mTabTextViewCallback;
	private GestureDetector mGestureDetector;
	private boolean mSelected;
	private boolean mModeSingle;
	private RectF mViewRect;
	private Path mViewPath;
	private Paint mViewPaintSelected;
	private Paint mViewPaintUnselected;
	/**
	 * Runs only once, because it removes itself at its end.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			int leftMargin = 0;
			float ratio = 0;

			// Saves this view's bounds; setTabHeight later takes the full tab height from them.
			mViewRect.set(getLeft(), getTop(), getRight(), getBottom());

			FrameLayout frameLayoutParent = (FrameLayout)getParent();
			if(frameLayoutParent != null){
				TabTextView tab = null;
				// Each tab after the first gets a left margin equal to the previous tab's right
				// edge minus 10% of that tab's height. For example, if tab 0 has right edge 200
				// and height 100, tab 1 gets a margin of 190 and overlaps tab 0 by 10 px.
				for(int ii=0; ii<frameLayoutParent.getChildCount();ii++ ){
					tab = (TabTextView)frameLayoutParent.getChildAt(ii);
					if(ii > 0) {
						setTabMargins(tab, (int) (leftMargin - ratio), 0, 0, 0);
					}
					int left = tab.getLeft();
					int top = tab.getTop();
					leftMargin = tab.getRight();
					int bottom = tab.getBottom();
					ratio = tab.getHeight() * 0.1f;
				}
				// Only the view whose id matches the last child's id sorts, so the tabs are
				// restacked once after the loop and not by every tab.
				if(tab != null && tab.getId() == getId()) {
					sortTabView();
				}
			}
			getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
	};

	private final GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener(){
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// In single-tab mode the tap changes no selection, but the callback is still notified.
			if(!mModeSingle) {
				setSelected();
			}
			if( mTabTextViewCallback != null ) {
				mTabTextViewCallback.notifyTabTextView(getId());
			}
			return super.onSingleTapConfirmed(e);
		}
	};

	public TabTextView(Context context) {
		super(context);
		init(context);
	}

	public TabTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		mViewPaintSelected = new Paint();
		mViewPaintSelected.setStyle(Paint.Style.FILL_AND_STROKE);
		mViewPaintSelected.setColor(ContextCompat.getColor(context, R.color.home_line5) );
		mViewPaintSelected.setStrokeCap(Paint.Cap.ROUND);
		mViewPaintSelected.setStrokeJoin(Paint.Join.ROUND);
		mViewPaintSelected.setStrokeWidth(5);
		mViewPaintSelected.setAntiAlias(true);

		mViewPaintUnselected = new Paint();
		mViewPaintUnselected.setStyle(Paint.Style.FILL_AND_STROKE);
		mViewPaintUnselected.setColor(ContextCompat.getColor(context, R.color.photo_black) );
		mViewPaintUnselected.setStrokeCap(Paint.Cap.ROUND);
		mViewPaintUnselected.setStrokeJoin(Paint.Join.ROUND);
		mViewPaintUnselected.setStrokeWidth(5);
		mViewPaintUnselected.setAntiAlias(true);

		mViewRect = new RectF();
		mViewPath = new Path();
		mGestureDetector = new GestureDetector(context, mSimpleOnGestureListener);
		mSelected = false;
		mModeSingle=false;

		getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
	}

	public void setCallback(TabTextViewCallback tabTextViewCallback){
		mTabTextViewCallback = tabTextViewCallback;
	}

	public void setSingleTabMode(boolean mode){
		mModeSingle=mode;
	}

	private void setTabMargins(TabTextView viewTextTabParam, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)viewTextTabParam.getLayoutParams();
		mlp.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		viewTextTabParam.setLayoutParams(mlp);
	}

	private void setTabSelectMargin(TabTextView viewTextTabParam, boolean select){
		viewTextTabParam.setTabHeight(select);
	}

	private void setTabHeight(boolean select){
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)getLayoutParams();
		// Uses the height saved at first layout; a 100 px tab becomes 95 px when unselected.
		mlp.height = (int)(select ? mViewRect.height() : mViewRect.height() * 0.95f);
		setLayoutParams(mlp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so the view keeps receiving the rest of the gesture, which the
		// detector needs to confirm a single tap.
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	public void setSelect(boolean select){
		mSelected = select;
	}

	public boolean getSelectState(){
		return(mSelected);
	}

	private void setSelected() {
		// Order matters: sortTabView reads the selection flags that changeSelectState has just
		// set.
		changeSelectState();
		sortTabView();
	}

	private void changeSelectState(){
		FrameLayout frameLayoutParent = (FrameLayout)getParent();
		if(frameLayoutParent != null){
			for(int ii=0; ii<frameLayoutParent.getChildCount();ii++ ){
				TabTextView tabTextView = (TabTextView)frameLayoutParent.getChildAt(ii);
				// View does not override equals, so this is a reference match, and only the tapped
				// view becomes selected.
				boolean matchId = tabTextView.equals(this);
				tabTextView.setSelect(matchId);
			}
		}
	}

	private void sortTabView(){
		FrameLayout frameLayoutParent = (FrameLayout)getParent();
		if(frameLayoutParent != null){
			ArrayList<TabTextView> arrayList = new ArrayList<TabTextView>();
			TabTextView selectTabTextView = null;
			for(int ii=0; ii<frameLayoutParent.getChildCount();ii++ ){
				TabTextView tabTextView = (TabTextView)frameLayoutParent.getChildAt(ii);
				if(tabTextView.getSelectState()) {
					tabTextView.setSelect(true);
					// The selected tab is held aside so that it can be added back last, after the
					// unselected ones.
					selectTabTextView = tabTextView;
				}
				else{
					arrayList.add(tabTextView);
					tabTextView.setSelect(false);
				}
			}
			// Removing all children and adding them back in the new order puts the selected tab
			// last, so it is drawn on top of the overlapping tabs.
			frameLayoutParent.removeAllViews();
			for (TabTextView tabTextView : arrayList) {
				setTabSelectMargin(tabTextView, false);
				frameLayoutParent.addView(tabTextView);
			}
			if(selectTabTextView != null) {
				setTabSelectMargin(selectTabTextView, true);
				frameLayoutParent.addView(selectTabTextView);
			}
			frameLayoutParent.invalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		final float width = getWidth();
		final float height = getHeight();
		// Example: width 200 and height 100 give deltaParallel 15, deltaCircular 7.5, pointRight
		// 185 and coreRight 192.5.
		final float deltaParallel = height * 0.15f;
		final float deltaCircular = deltaParallel * 0.5f;
		final float pointRight = width - deltaParallel;
		final float coreRight = pointRight + deltaCircular;

		canvas.drawColor( 0x00000000 );
		mViewPath.reset();
		// The path runs from the top middle, curves down to the bottom right, goes straight to the
		// bottom left and curves back to the top; the left curve's control points (coreLeft 7.5,
		// pointLeft 15) mirror the right curve's.
		mViewPath.moveTo(width*0.5f, 0);
		mViewPath.cubicTo(pointRight, 0, coreRight, 0, width, height);
		mViewPath.lineTo(0, height);
		final float coreLeft = width - coreRight;
		final float pointLeft = deltaParallel;
		mViewPath.cubicTo(coreLeft, 0, pointLeft, 0, width*0.5f, 0);

		// In single-tab mode the unselected paint is always used, whatever mSelected says.
		final Paint paint = mModeSingle ? mViewPaintUnselected : ( mSelected ? mViewPaintSelected : mViewPaintUnselected );
		canvas.drawPath( mViewPath, paint );
		// Called after the tab shape is drawn, so the text lies on top of it.
		super.onDraw(canvas);
	}
}

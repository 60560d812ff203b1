/*
 * Acts as a plain FrameLayout until setTouchEventCancel(true) arms it. From then on it consumes
 * every touch itself, and the first event inside its own bounds calls the OnNotifyListener once.
 * After that call ini() resets every field, which ends cancel mode and drops the listener, so both
 * must be set again before another notification can happen.
 */
package com.epson.mobilephone.creative.variety.collageprint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CustomDummyFrameLayout extends FrameLayout {
	String LOGTAG = "CustomDummyFrameLayout";
	
	private	boolean				mTouchEventCancel;
	private OnNotifyListener	mOnNotifyListener;
	private	RectF				mViewRect;
	private	RectF				mChildRect;
	private	RectF				mTouchRect;

	public interface OnNotifyListener {
		public void onNotifyClick();
	}
	
	public CustomDummyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ini();
	}

	public CustomDummyFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		ini();
	}

	public CustomDummyFrameLayout(Context context) {
		super(context);
		ini();
	}

	public void setOnNotifyListener(OnNotifyListener listener) {
		mOnNotifyListener = listener;
	}
	
	private void ini() {
		mTouchEventCancel = false;
		mOnNotifyListener = null;

		mViewRect  = new RectF();
		mChildRect = new RectF();
		mTouchRect = new RectF();
		mTouchRect.setEmpty();
	}
	
	public void setTouchEventCancel(boolean cancel) {
		mTouchEventCancel = cancel;
		// Disarming by hand also drops the listener, so re-arming needs a new setOnNotifyListener
		// call.
		if (cancel == false) {
			mOnNotifyListener = null;
		}
	}

	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchEventCancel) {
			// Any action can count as a hit, so the call usually comes on touch-down. True is
			// returned even on a miss or with no listener, and once ini() has run, later events of
			// the same gesture take the normal path.
			if (checkHit(event)) {
				if (mOnNotifyListener != null) {
					mOnNotifyListener.onNotifyClick();
					ini();
				}
			}
			return true;
		} else {
			boolean ret = false;
			ret = super.onTouchEvent(event);
			Log.d(LOGTAG, "onTouchEvent: mTouchEventCancel: " + mTouchEventCancel + " ret: " + ret);
			return ret;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	private void	checkArea() {
		mViewRect.set(0f,
				0f,
				(float)getWidth(),
				(float)getHeight()
				);

		// The hit area is the view's own local bounds, from (0,0) up to but not including (width,
		// height).
		mTouchRect.set(0f,
				0f,
				(float)getWidth(),
				(float)getHeight()
				);
	}

	private boolean checkHit(MotionEvent event) {
		checkArea();
		boolean ret = false;
		ret = mTouchRect.contains(event.getX(), event.getY());
		return ret;
	}
}

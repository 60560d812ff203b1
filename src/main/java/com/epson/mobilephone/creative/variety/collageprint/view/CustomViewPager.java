/*
 * A ViewPager that never intercepts touches, so its children see them first and it cannot steal a
 * drag from them. When scroll mode is on, touches that reach the pager are consumed without
 * paging. Both constructors start with scroll mode off.
 */
package com.epson.mobilephone.creative.variety.collageprint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
	private boolean	mScrollMode;

	public CustomViewPager(Context context) {
		super(context);
		mScrollMode = false;
		setScrollMode(mScrollMode);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScrollMode = false;
		setScrollMode(mScrollMode);
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mScrollMode) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	public void setScrollMode(boolean on) {
		mScrollMode = on;
	}
}

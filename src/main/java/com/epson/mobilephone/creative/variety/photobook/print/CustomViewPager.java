/*
 * A ViewPager whose swipe paging is blocked unless both the class-wide lock and the per-instance
 * scroll mode are off.
 */
package com.epson.mobilephone.creative.variety.photobook.print;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    /***************************
     * ViewPagerのスクロールロック・アンロック指定
	 ***************************
	 *true   スクロールロックをかける
	 *false  スクロールロックを解除
	 ***************************
	*/
    private static boolean mPageScrollLock = true;

    /**
     * Set through SetScrollMode; true also blocks swiping on this instance.
     */
    private boolean mScrollMode = false;

    public CustomViewPager(Context context) {
		super(context);
        // スクロールロック設定固定 共通処理
        if(isDebuggable(context)){
            mPageScrollLock = false;
        } else {
            mPageScrollLock = true;
        }
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
        // スクロールロック設定固定 共通処理
        if(isDebuggable(context)){
            mPageScrollLock = false;
        } else {
            mPageScrollLock = true;
        }
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false never takes over the touch stream, so touches stay with the child views
        // and the pager does not swipe.
        if((mPageScrollLock == false)&&(mScrollMode == false)) {
            // スクロールロック無効時のみ
            return super.onInterceptTouchEvent(event);
        } else {
            // スクロールロック有効時に false
            return false;
        }
	}

	public void SetScrollMode(boolean mode) {
		mScrollMode = mode;
	}

    // スクロールロック設定固定 個別処理
    // ※ スクロールロックをかける場合は、false を返す
    public boolean isDebuggable(Context context) {
        return false;
    }
}

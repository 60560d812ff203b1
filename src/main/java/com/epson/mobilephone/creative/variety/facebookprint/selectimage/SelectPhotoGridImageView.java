/*
 * Image view for grid cells whose height always follows its width: onMeasure takes the width the
 * parent allows and uses it for both sides, ignoring the height spec, so a 240-pixel-wide column
 * gives a 240×240 cell. The other overrides only call the base class, and init does nothing.
 */
package com.epson.mobilephone.creative.variety.facebookprint.selectimage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SelectPhotoGridImageView extends AppCompatImageView {


	public SelectPhotoGridImageView(Context context) {
		super(context);
		init(context);
	}

	public SelectPhotoGridImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SelectPhotoGridImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	// Square cell: height follows width
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		
		final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		setMeasuredDimension(width, width);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);
		
	}

	
	private void init(Context context) {

	}
}

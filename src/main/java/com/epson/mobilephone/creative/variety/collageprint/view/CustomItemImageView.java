/*
 * Keeps the measured height equal to the measured width, so the image view is always square and
 * sized from the width spec alone.
 */
package com.epson.mobilephone.creative.variety.collageprint.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CustomItemImageView extends AppCompatImageView {
	
	public CustomItemImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomItemImageView(Context context) {
		super(context);
	}
	
	@Override
    public void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {
		
		// getDefaultSize gives the spec size for exact or at-most specs and the suggested minimum
		// when the spec is unspecified.
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		
		setMeasuredDimension(w, w);
    }
}

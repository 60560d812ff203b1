/*
 * Builds a drop-shadow copy of a bitmap. The source's alpha shape is painted in the shadow colour
 * onto a canvas enlarged by a blur margin on each side, and blurred when the blur level is
 * positive. The original image is then drawn on top, shifted by the composite rates. One lazily
 * created instance holds the settings; setParam (run with defaults by the constructor) builds the
 * paint, radius and margin that makeShadowBitmap reads.
 */
package com.epson.mobilephone.creative.variety.collageprint.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Arrays;

public class CollageShadowBitmap {
	
	private float mDensity;

	private static final float DEFAULT_SHADOW_RADIUS = 8.0f;
	/**
	 * Created on the first getInstance call, so the density comes from the first caller's Context
	 * and later contexts are ignored.
	 */
	private static CollageShadowBitmap mShadowBitmap = null;

	private int mAlphaThreshold;
	private int mBlurLevel;
	private boolean mComposite;
	private float mCompositePositionHorizontalRate;
	private float mCompositePositionVerticalRate;
	private int mShadowColor;
	private Paint mBlurPaint;
	private BlurMaskFilter mBlurMaskFilter;
	private float mBlurRadius;
	private int mBlurDifference;

	public static CollageShadowBitmap getInstance(Context context) {
		if (mShadowBitmap == null) {
			mShadowBitmap = new CollageShadowBitmap(context);
		}

		return mShadowBitmap;
	}
	
	public static Bitmap convertShadowBitmap(
			Context con,Bitmap src) {
		Bitmap retBmp = null;
		if(src != null)
		{
			retBmp = getInstance(con).makeShadowBitmap(src);
			if(retBmp != null)
			{
				// The source is recycled only when a result exists, so callers must stop using src
				// after a non-null return; on a null return src is left untouched.
				src.recycle();
			}
		}
		return retBmp;
	}
	
	public static void resetDefaultParam(Context con) {
		getInstance(con).setDefaultParam();
	}
	
	public static float getCurrentRadius(Context con) {
	    return getInstance(con).getExpandSize();
	}

	public CollageShadowBitmap(Context context) {
		Resources res = context.getResources();
		mDensity = res.getDisplayMetrics().density;
		
		setDefaultParam();
	}

	public void setDefaultParam() {
        // With density 2, level 1 gives a NORMAL blur of radius 16 px and margin 16, and the -70
        // rates place the image at 16 - 0.7*16 = 4.8 px from the top and left.
        setParam(Color.rgb(0x90, 0x90, 0x90), 250, 1, true, -70.0f, -70.0f);
    }

	public float setParam(int shadowColor, int alphaThreshold, int blurLevel,
			boolean composite, float compositePositionHorizontalRate,
			float compositePositionVerticalRate) {

		mShadowColor = shadowColor;
		mAlphaThreshold = alphaThreshold;
		mBlurLevel = blurLevel;
		mComposite = composite;
		mCompositePositionHorizontalRate = compositePositionHorizontalRate;
		mCompositePositionVerticalRate = compositePositionVerticalRate;

		float radius = DEFAULT_SHADOW_RADIUS * mDensity;
		BlurMaskFilter.Blur style = BlurMaskFilter.Blur.NORMAL;

		// Levels 1 to 4 pick the NORMAL, SOLID, OUTER and INNER styles at 8 dp. Any other level
		// keeps NORMAL at 8 dp unless it is above 0xFFFF.
		switch (mBlurLevel) {
		case 1:
			radius = DEFAULT_SHADOW_RADIUS * mDensity;
			style = BlurMaskFilter.Blur.NORMAL;
			break;
		case 2:
			radius = DEFAULT_SHADOW_RADIUS * mDensity;
			style = BlurMaskFilter.Blur.SOLID;
			break;
		case 3:
			radius = DEFAULT_SHADOW_RADIUS * mDensity;
			style = BlurMaskFilter.Blur.OUTER;
			break;
		case 4:
			radius = DEFAULT_SHADOW_RADIUS * mDensity;
			style = BlurMaskFilter.Blur.INNER;
			break;
		default:
			// Upper 16 bits carry the radius, lower 16 bits the blur style index
			if(mBlurLevel > 0xFFFF){
				// For example, 0x000A0002 gives radius 10 * density and style index 2, which is
				// OUTER. An index past the enum's length keeps NORMAL.
				radius = ((mBlurLevel & 0xFFFF0000) >> 16) * mDensity;
				BlurMaskFilter.Blur[] styles = BlurMaskFilter.Blur.values();
				int index = mBlurLevel & 0x0000FFFF; 
				if(index < styles.length){
					style = styles[index];
				}
			}
			break;
		}
		mBlurRadius = radius;
		mBlurMaskFilter = new BlurMaskFilter(radius, style);
		mBlurPaint = new Paint();
		mBlurPaint.setColor(mShadowColor);
		mBlurPaint.setMaskFilter(mBlurMaskFilter);
		
		// The margin is the radius rounded up to whole pixels, e.g. 8 * 1.33 = 10.64 becomes 11,
		// so the blur spread fits inside the enlarged bitmap.
		mBlurDifference = (int)Math.ceil(mBlurRadius);
		return mBlurRadius;
	}
	
	public float getExpandSize(){
		return mBlurRadius;
	}

	Bitmap makeShadowBitmap(Bitmap srcbmp) {

		Bitmap shadowMask = null;
		Bitmap extrudeBitmap = null;

		if (srcbmp != null) {
			int srcwidth = srcbmp.getWidth();
			int srcheight = srcbmp.getHeight();
			Bitmap alphabmp = srcbmp.extractAlpha();
			if (alphabmp != null) {
				// Levels of zero or below skip the mask filter but still get the margin from the
				// radius set in setParam.
				if (mBlurLevel > 0) {
					
					int newwidth =  srcwidth + mBlurDifference * 2;
					int newheight =  srcheight + mBlurDifference * 2;
					
					shadowMask = Bitmap.createBitmap(newwidth, newheight,
							Bitmap.Config.ARGB_8888);
					if (shadowMask != null) {
						Canvas shadowCanvas = new Canvas(shadowMask);
						// An alpha-only bitmap drawn with a paint takes the paint's colour, so the
						// shape is filled with the shadow colour and blurred by the mask filter.
						shadowCanvas.drawBitmap(alphabmp, mBlurDifference, mBlurDifference,
								mBlurPaint);
					}
				} else {
					// Without blur, pixels above the alpha threshold are painted in the shadow colour
					int colorval;
					int pixelscount = srcwidth * srcheight;
					int[] srcbuf = new int[pixelscount];
					int[] extrbuf;
					alphabmp.getPixels(srcbuf, 0, srcwidth, 0, 0, srcwidth,
							srcheight);

					int newwidth = srcwidth + mBlurDifference * 2;
					int newheight = srcheight + mBlurDifference * 2;
					
					extrbuf = new int[newwidth * newheight];
					Arrays.fill(extrbuf, 0);

					for (int cnt = 0; cnt < pixelscount; cnt++) {
						colorval = srcbuf[cnt] ;
						if (Color.alpha(colorval) > mAlphaThreshold) {
							// extrbuf is filled in source row layout. The setPixels call below
							// reads it with stride srcwidth and places it at the margin offset.
							extrbuf[cnt] = mShadowColor;
						}
					}
					shadowMask = Bitmap.createBitmap(newwidth, newheight,
							Bitmap.Config.ARGB_8888);
					if (shadowMask != null) {
						shadowMask.setPixels(extrbuf, 0,
								srcwidth, mBlurDifference, mBlurDifference, srcwidth,
								srcheight);
					}
				}
				alphabmp.recycle();
			} else {
				shadowMask = null;
			}

			if (mComposite & (shadowMask != null)) {
				float pixel_x = 0.0f;
				float pixel_y = 0.0f;

				pixel_x = mBlurDifference;
				pixel_y = mBlurDifference;

				// Rates outside -100..100 are ignored, so the image stays at the margin offset.
				// -100 puts it at the top or left edge, and 100 puts it at twice the margin.
				if ((mCompositePositionHorizontalRate >= -100.0f)
						&& (mCompositePositionHorizontalRate <= 100.0f)) {
					pixel_x += (mCompositePositionHorizontalRate / 100.0f)
							* mBlurDifference;
				}
				if ((mCompositePositionVerticalRate >= -100.0f)
						&& (mCompositePositionVerticalRate <= 100.0f)) {
					pixel_y += (mCompositePositionVerticalRate / 100.0f)
							* mBlurDifference;
				}

				Canvas shadowCanvas = new Canvas(shadowMask);
				shadowCanvas.drawBitmap(srcbmp, pixel_x, pixel_y, null);
			}
		}
		extrudeBitmap = shadowMask;
		return extrudeBitmap;
	}
	
	/**
	 * Returned in dp, unlike getCurrentRadius, which gives the radius in pixels after density
	 * scaling.
	 */
	public static float getDefaultShadowRadius(){
	    return CollageShadowBitmap.DEFAULT_SHADOW_RADIUS;
	}
}

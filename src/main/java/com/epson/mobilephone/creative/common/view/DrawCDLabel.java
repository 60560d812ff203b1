/*
 * Paints a light gray disc-label mask centered on the view: a filled inner circle, plus everything
 * outside an outer circle. The ring between the two radii is left unpainted. Both radii default to
 * 0 and are read only at draw time, so calling a setter does not by itself trigger a redraw.
 */
package com.epson.mobilephone.creative.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import com.epson.mobilephone.creative.common.define.CommonDefine;

public class DrawCDLabel extends View implements CommonDefine {

	private float mRadiusIn = 0;
	private float mRadiusOut = 0;
	private int viewWidth = 0;
	private int viewHeight = 0;
	private Point Center = new Point();

	public DrawCDLabel(Context context) {
        super(context);
	}

	public void setRadiusIn(float Radius_in)
	{
		this.mRadiusIn = Radius_in;
        return;
	}

	public void setRadiusOut(float Radius_out)
	{
		this.mRadiusOut = Radius_out;
        return;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();

        // Integer division, so for odd sizes the center rounds down.
        Center.x = (int)(viewWidth / 2);
        Center.y = (int)(viewHeight / 2);

		// cd_lave
        Paint paint = new Paint();

        paint.setColor(0xFFE2E2E2);
        canvas.drawCircle(Center.x, Center.y, mRadiusIn, paint);

        Path path = new Path();

        path.addCircle(Center.x, Center.y, mRadiusOut, Path.Direction.CCW);
        // Inverse winding fills everything outside the circle, so this path covers the view beyond
        // the outer radius.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, paint);

        return;
    }
}

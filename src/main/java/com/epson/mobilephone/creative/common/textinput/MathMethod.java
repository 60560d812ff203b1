/*
 * Static geometry helpers for dragging, scaling and rotating views. They give the distance and
 * angle between two touch points, test whether a transformed view's outline still overlaps its
 * parent or a given region, apply a minimum-scale rule tied to 18 dp, transform points and check a
 * text-size floor. checkViewSize chains the scale check with the outline check; the other methods
 * stand alone and hold no state.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.View;
import android.view.ViewGroup;

public class MathMethod {

	///**********************************************************
	// 2点間の距離を求める
	//**********************************************************
	public static float culcDistance( float x1, float y1, float x2, float y2 )
	{
		return (float)Math.sqrt( (x1-x2)*(x1-x2) + (y1-y2)*(y1-y2) );
	}

	///**********************************************************
	// 2点間における角度を求める
	//**********************************************************
	public static float calcAngle( float x1, float y1, float x2, float y2 )
	{
		// Returns degrees from -180 to 180, measured from the positive x axis towards positive y.
		return (float)Math.toDegrees( Math.atan2( y2 - y1, x2 - x1 ) );
	}

	///**********************************************************
	// 拡大・回転・移動後のViewが親Viewの範囲内に掛かるか判定する
	//**********************************************************
	public static boolean isIn( View v, int deltaX, int deltaY, float nowScale, float rotate, int iconWidth )
	{
		// The corners start at the view's own origin, so any placement within the parent must
		// arrive through deltaX and deltaY.
		float[]	xy
				= {	0, 0, v.getWidth(), 0,
				v.getWidth(), v.getHeight(), 0, v.getHeight()
		};

		Matrix	moveMatrix
				= new Matrix();
		float	centerX
				= ( v.getWidth() / 2.0f );
		float	centerY
				= ( v.getHeight() / 2.0f );

		//----- 中心点を中心位置に合わせる -----
		moveMatrix.setTranslate( -centerX, -centerY );
		// Each set call resets the matrix, so the five steps apply to the points one after
		// another: centre on the origin, scale, rotate by rotate degrees, move back, then offset.
		moveMatrix.mapPoints( xy );

		//----- 拡大率を乗算 -----
		moveMatrix.setScale( nowScale, nowScale );
		moveMatrix.mapPoints( xy );

		//----- 回転角度を乗算 -----
		moveMatrix.setRotate( rotate );
		moveMatrix.mapPoints( xy );

		//----- 中心点を元の位置に戻す -----
		moveMatrix.setTranslate( centerX, centerY );
		moveMatrix.mapPoints( xy );

		//----- 入力されたオフセット値を乗算 -----
		moveMatrix.setTranslate( deltaX, deltaY );
		moveMatrix.mapPoints( xy );

		Path path = new Path();
		path.moveTo( xy[0], xy[1] );
		path.lineTo( xy[2], xy[3] );
		path.lineTo( xy[4], xy[5] );
		path.lineTo( xy[6], xy[7] );

		ViewGroup	viewParent
				= (ViewGroup)v.getParent();
		if( null == viewParent ){
			// 親Viewが無い場合は範囲外とする
			return false;
		}
		int			parentWidth
				= viewParent.getWidth();
		int			parentHeight
				= viewParent.getHeight();

		Region region = new Region();
		// Region.setPath clips the outline to the parent bounds shrunk by iconWidth on every side;
		// a 1000 x 800 parent with 54 gives (54,54)-(946,746). It returns false only when the
		// clipped area is empty, so any overlap at all counts as inside.
		if( !region.setPath( path, new Region(new Rect( iconWidth, iconWidth, parentWidth - iconWidth, parentHeight - iconWidth ) ) ) )
		{
			return false;
		}

		return true;
	}

	///**********************************************************
	// 拡大・回転・移動後のViewが指定領域に掛かるか判定する
	//**********************************************************
	public static boolean isIn2( View v, int deltaX, int deltaY, float nowScale, float rotate, Region regionParent )
	{
		float[]	xy
				= {	0, 0, v.getWidth(), 0,
				v.getWidth(), v.getHeight(), 0, v.getHeight()
		};

		Matrix	moveMatrix
				= new Matrix();
		float	centerX
				= ( v.getWidth() / 2.0f );
		float	centerY
				= ( v.getHeight() / 2.0f );

		//----- 中心点を中心位置に合わせる -----
		moveMatrix.setTranslate( -centerX, -centerY );
		moveMatrix.mapPoints( xy );

		//----- 拡大率を乗算 -----
		moveMatrix.setScale( nowScale, nowScale );
		moveMatrix.mapPoints( xy );

		//----- 回転角度を乗算 -----
		moveMatrix.setRotate( rotate );
		moveMatrix.mapPoints( xy );

		//----- 中心点を元の位置に戻す -----
		moveMatrix.setTranslate( centerX, centerY );
		moveMatrix.mapPoints( xy );

		//----- 入力されたオフセット値を乗算 -----
		moveMatrix.setTranslate( deltaX, deltaY );
		moveMatrix.mapPoints( xy );

		Path path = new Path();
		path.moveTo( xy[0], xy[1] );
		path.lineTo( xy[2], xy[3] );
		path.lineTo( xy[4], xy[5] );
		path.lineTo( xy[6], xy[7] );

		Region region = new Region();
		// Same test as isIn, but clipped against a region the caller supplies instead of the
		// shrunk parent.
		if( !region.setPath( path, regionParent ) )
		{
			return false;
		}

		return true;
	}

	// 文字列が18以上になるための最低倍率を取得する
	public static float curcMinScale( Context cnt, int width, int height )
	{
		float minScaleRate;
		float oneDp = cnt.getResources().getDisplayMetrics().density;
		// Target edge in pixels: at density 3 this is (int)(54 - 2) = 52.
		int minSize = (int)( 18.0f * oneDp - 2.0f );

		// Divides by the shorter side, so 200 x 400 gives 52 / 200 = 0.26; a zero side gives an
		// infinite scale that no finite scale can reach.
		if( width < height )
		{
			minScaleRate = minSize / (float)width;
		}
		else
		{
			minScaleRate = minSize / (float)height;
		}

		return minScaleRate;
	}

	// 現在の倍率が最低倍率以上か判定する
	public static boolean isOverMinSize( Context cnt, int width, int height, float nowScale )
	{
		float minScale = curcMinScale( cnt, width, height );

		if( minScale <= nowScale )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// ScaleとRotate角度から矩形範囲内におさまっているか判定する
	//**********************************************************
	public static boolean checkViewSize( Context cnt, View v, int deltaX, int deltaY, float nowScale, float rotate )
	{
		float oneDp = cnt.getResources().getDisplayMetrics().density;
		// An 18 dp margin, which is 54 px at density 3, passed to isIn as the inset from each
		// parent edge.
		int TouchArea = (int)( 18.0f * oneDp );

		// The scale check runs first, and the outline test runs only when the size is large
		// enough.
		if( !isOverMinSize( cnt, v.getWidth(), v.getHeight(), nowScale ) )
		{
			// 最低サイズよりも小さくできないようにする
			return false;
		}
		else if( !isIn( v, deltaX, deltaY, nowScale, rotate, TouchArea ) )
		{
			// Viewが親Viewの範囲外に移動できないようにする
			return false;
		}

		return true;
	}

	// 点を原点中心に回転させる（角度はラジアン）
	//**********************************************************
	public static PointF rotate(PointF pt, float angle){
		// The angle is in radians here, whereas isIn and isIn2 take degrees.
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		return new PointF(pt.x * cos - pt.y * sin, pt.x * sin + pt.y * cos);
	}

	public static PointF scale(PointF pt, float nowScale){
		return new PointF(pt.x*nowScale,pt.y*nowScale);
	}

	public static PointF move(PointF pt, PointF moveDistance){
		return new PointF(pt.x+moveDistance.x,pt.y+moveDistance.y);
	}

	//**********************************************************
	// 文字列が数字に変換可能か判定する
	//**********************************************************
	public static boolean isInteger( String number )
	{
		try
		{
			// Fails for null, for non-digits and for values outside the int range such as
			// 2147483648.
			Integer.parseInt( number );
		}
		catch( NumberFormatException e )
		{
			return false;
		}
		return true;
	}
	
	//**********************************************************
	// MRPとして最低サイズ設定文字未満かどうか判定する
	//**********************************************************
	public static boolean isUnderMinTextSize( int textSize, float nowScale )
	{
		// True when the scaled size is below 12, so 20 at scale 0.5 gives 10 and counts as under;
		// a NaN product also counts as under.
		return !( 12.0f <= ( textSize * nowScale ) );
	}
}

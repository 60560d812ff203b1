/*
 * Draws the collage background onto a Canvas, either as one image stretched over the paper area or
 * as a texture repeated across it. The setters copy the paper rectangles, scale, fill color and
 * background options from a DrawPaper and LayoutBackgroundData, so one of them must run before any
 * draw call, because the drawing code reads mPaperScaleRect and mPaperRealRect without null
 * checks. drawObject and drawBackgroundObject choose between the stretched image and a tiled path.
 * The tiled paths end in drawBackgroundPattern, which repeats a bitmap, or colored cells when
 * there is none, with the option scale, angle and a density-based LightingColorFilter. mBitmap,
 * mScale, mMatrix and mMapRect are inherited and shared by every call.
 */
package com.epson.mobilephone.creative.variety.collageprint.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.epson.mobilephone.creative.common.util.EPCommonUtil;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_RECT;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemBackgroundOption;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.ContentItem;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.print.CollagePrintData;

public class DrawBackground extends DrawObject {

	String			LOGTAG = DrawBackground.class.getSimpleName();

	/**
	 * Static, so every DrawBackground shares this one instance; only drawObjectLogic4 uses it, to
	 * build preview backgrounds.
	 */
	private static CollagePrintData mCollagePrintData = new CollagePrintData();
	
	/**
	 * Destination area in canvas coordinates for all paper-sized drawing; set by the two-argument
	 * setBackgroundData and by setBackgroundColor.
	 */
	private TYPE_RECT						mPaperScaleRect;
	/**
	 * Only its width and height are read, to size the offscreen bitmaps in drawObjectLogic2 and
	 * drawObjectLogic3; only the two-argument setBackgroundData sets it.
	 */
	private TYPE_RECT						mPaperRealRect;
	private Paint							mPaintBackground = new Paint();
	private CollageItemBackgroundOption		mBackgroundOption = new CollageItemBackgroundOption();
	
	/**
	 * Reused for every colored cell so the checker loops allocate nothing per cell.
	 */
	private RectF							mColorPatternRect;
	private	boolean							mBackgroundImage;

	/**
	 * Texture used only by drawBackgroundCreatePlus, kept apart from mBitmap.
	 */
	Bitmap mCreateplusBackgroundBitmap;
	
	/**
	 * Reused source and destination rectangles for drawBackgroundImage.
	 */
	private Rect							mSrcRect;
	private RectF							mDstRect;
	
	
	/**
	 * Index 0 is the cell width and index 1 the cell height, used whenever there is no texture
	 * bitmap.
	 */
	private int[]							mBackgroundPatternPixel;
	//リサイズ用(bitmap生成後にリサイズ)
	private TYPE_RECT mUnitRect;
	private TYPE_RECT mResizePaperRect;
	
	/**
	 * Read once at construction; drawObjectLogic3 skips its offscreen path unless this is positive
	 * and both offscreen sides fit within it.
	 */
	private int mMaximumTextureSize; 
	
	//----------------------------------------------
	//----------------------------------------------
	
	
	DrawBackground(float scale, int[] backgroundPatternPixel){
		super(scale);
		mBackgroundPatternPixel = backgroundPatternPixel;
		mColorPatternRect = new RectF();
		mBackgroundImage = false;
		
		mSrcRect = new Rect();
		mDstRect = new RectF();
		
		//リサイズ用(bitmap生成後にリサイズ)
		mUnitRect = new TYPE_RECT(); 
		mResizePaperRect = new TYPE_RECT();
		
		mMaximumTextureSize = EPCommonUtil.getMaximumTextureSize();
	}
	
	void setBackgroundData(LayoutBackgroundData layoutBackgroundData, DrawPaper paper){
		mPaperScaleRect = paper.getPaperScaleRect();
		mPaperRealRect = paper.getPaperRealRect();
		// The paper's scale replaces the constructor value, so later pattern drawing follows the
		// paper.
		mScale = paper.getScale();
		setBackgroundData(layoutBackgroundData);
	}

	/**
	 * Touches neither the rectangles nor mScale, so on its own it relies on an earlier call of the
	 * two-argument overload.
	 */
	void setBackgroundData(LayoutBackgroundData layoutBackgroundData){
		//----------------------------------------------------------------
		//背景オプションを取得
		//----------------------------------------------------------------
		mBackgroundOption = layoutBackgroundData.getBackgroundOption();
		//----------------------------------------------------------------
		mPaintBackground.setColor(layoutBackgroundData.getColor());
		mPaintBackground.setStyle(Paint.Style.FILL);
	}

	//テーマによって背景パターンイメージビットマップがない場合はこのパラメタを使用して矩形を描写
	public void updateBackgroundPatternPixel(int[] backgroundPatternPixel){
		mBackgroundPatternPixel = backgroundPatternPixel;
	}

	void setBackgroundColor(int color, DrawPaper paper){
		mPaperScaleRect = paper.getPaperScaleRect();
		mScale = paper.getScale();
		mPaintBackground.setColor(color);
		mPaintBackground.setStyle(Paint.Style.FILL);
	}

	//-----------------------------------------------------------------------------
	@Override
	public void drawObject(Canvas canvas) {
		//------------------------------------------------------------
		//背景画像をセットしている場合は画像を表示
		//------------------------------------------------------------
		if(mBackgroundImage){
			// Image mode stretches mBitmap over the whole paper instead of tiling it.
			drawBackgroundImage(canvas);

		} else {
			//------------------------------------------------------------
			//背景をテクスチャーで表現
			//------------------------------------------------------------
			drawObjectLogic3(canvas);
		}
		
	}

	public void drawBackgroundObject(Context context, CollagePrint collagePrint, Canvas canvas, int type) {
		if(mBackgroundImage) {
			drawBackgroundImage(canvas);
		} else {
			// Preview path: uses a prebuilt preview bitmap when one can be made, and otherwise
			// falls back to drawObjectLogic3.
			drawObjectLogic4(context, collagePrint, canvas, type);
		}
	}

	//-----------------------------------------------------------------------------
	// 背景パターンを直接描画
	private void drawObjectLogic0(Canvas canvas) {
		// Tiles the texture straight onto the target canvas at paper scale, with no offscreen
		// step.
		drawBackgroundPattern(canvas, mBitmap, mPaperScaleRect, mScale,
				mBackgroundOption.getLayoutType(),
				mBackgroundOption.getOptionScale(),
				mBackgroundOption.getOptionAngle());
	}
	//-----------------------------------------------------------------------------
	// 縦横2倍サイズのビットマップを作成してからタイリング描画
	private void drawObjectLogic1a(Canvas canvas) {
		//ビットマップから4倍サイズのビットマップを作成
		if(mBitmap!=null) {
			int w;
			int h;
			w = mBitmap.getWidth();
			h = mBitmap.getHeight();
			// Builds a 2x2 unit: a 100x80 texture gives a 200x160 bitmap, and at scale 1 the inner
			// call lays out posX=2 and posY=2 cells in it, so a checkered layout keeps cells (0,0)
			// and (1,1).
			int dw = w*2;
			int dh = h*2;
			Bitmap dbmp = Bitmap.createBitmap(dw,  dh, Bitmap.Config.ARGB_8888);
			if(dbmp!=null) {
				Canvas dcanvas = new Canvas(dbmp);
				// White fill makes the cells that a checkered layout skips appear white instead of
				// transparent.
				dcanvas.drawColor(Color.WHITE);
				mUnitRect.set(0, 0, dw, dh);
				drawBackgroundPattern(dcanvas, mBitmap, mUnitRect, 1.0f,
						mBackgroundOption.getLayoutType(),
						1.0f,	//scaleはビットマップそのまま
						mBackgroundOption.getOptionAngle());
				// The angle is 0 here because any rotation is already drawn into the doubled unit;
				// tiling the unit always covers every cell.
				drawBackgroundPattern(canvas, dbmp, mPaperScaleRect, mScale,
						ContentItem.LAYOUT_TYPE.LAYOUT_TIRING,
						mBackgroundOption.getOptionScale(),
						0.0f);
				// The doubled unit is only needed for this call, so it is released at once.
				dbmp.recycle();
			}
		}
		else {
			// With no texture, direct drawing paints colored cells with mPaintBackground.
			drawBackgroundPattern(canvas, mBitmap, mPaperScaleRect, mScale,
					mBackgroundOption.getLayoutType(),
					mBackgroundOption.getOptionScale(),
					mBackgroundOption.getOptionAngle());
		}
	}

	private void drawObjectLogic1b(Canvas canvas) {
		//縦横2倍サイズのビットマップを作成
		int w;
		int h;
		if(mBitmap!=null) {
			w = mBitmap.getWidth();
			h = mBitmap.getHeight();
		}
		else {
			// Without a texture the unit size comes from the pattern cell size, and the inner call
			// paints colored cells into the doubled bitmap.
			w= mBackgroundPatternPixel[0];
			h= mBackgroundPatternPixel[1];
		}
		int dw = w*2;
		int dh = h*2;
		Bitmap dbmp = Bitmap.createBitmap(dw,  dh, Bitmap.Config.ARGB_8888);
		if(dbmp!=null) {
			Canvas dcanvas = new Canvas(dbmp);
			dcanvas.drawColor(Color.WHITE);
			mUnitRect.set(0, 0, dw, dh);
			drawBackgroundPattern(dcanvas, mBitmap, mUnitRect, 1.0f,
					mBackgroundOption.getLayoutType(),
					1.0f,	//scaleはビットマップそのまま
					mBackgroundOption.getOptionAngle());
			drawBackgroundPattern(canvas, dbmp, mPaperScaleRect, mScale,
					ContentItem.LAYOUT_TYPE.LAYOUT_TIRING,
					mBackgroundOption.getOptionScale(),
					0.0f);
			dbmp.recycle();
		}
	}

	//-----------------------------------------------------------------------------
	// 縮小したpaperサイズのビットマップに描画してから拡大描画
	private void drawObjectLogic2(Canvas canvas) {
		boolean bDraw = false;
		if(mBitmap!=null){
			int w = mBitmap.getWidth();
			int h = mBitmap.getHeight();
			// The divisor s shrinks both the texture and the offscreen paper, so the final stretch
			// enlarges everything by about s; a texture exactly 850 pixels wide uses 5 instead of
			// 3.
			float s = 3.0f; //総描画サイズの1/3
			if(w==850) {
				s = 5.0f; //総描画サイズの1/5
			}
			// For example a 2480x3508 real paper with s=3 gives an 826x1169 offscreen bitmap.
			int x = (int)(mPaperRealRect.width() / s);
			int y = (int)(mPaperRealRect.height() / s);
		
			//背景サンプル画像をリサイズする
			Bitmap offCB = Bitmap.createScaledBitmap(mBitmap, (int)(w / s), (int)(h / s),false);
			if(offCB != null) {
				mResizePaperRect.set(0, 0, x, y);
				Bitmap offB = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
				if(offB != null){
					Canvas offC = new Canvas(offB);
					offC.drawColor(Color.WHITE);

					drawBackgroundPattern(offC, offCB, mResizePaperRect, 1,
							mBackgroundOption.getLayoutType(),
							mBackgroundOption.getOptionScale(),
							mBackgroundOption.getOptionAngle());
					Rect sr = new Rect(0,0,x,y);
					// Stretching the whole offscreen bitmap over the paper rectangle undoes the
					// 1/s reduction.
					RectF dr = new RectF(mPaperScaleRect.rl, mPaperScaleRect.rt, mPaperScaleRect.rr, mPaperScaleRect.rb);
					canvas.drawBitmap(offB, sr, dr, null);
	
					offB.recycle();
					bDraw = true;
				}
				offCB.recycle();
			}
		}
		// Any failed allocation, or a missing texture, leaves bDraw false and falls back to
		// drawing directly.
		if(!bDraw){
			drawBackgroundPattern(canvas, mBitmap, mPaperScaleRect, mScale,
					mBackgroundOption.getLayoutType(),
					mBackgroundOption.getOptionScale(),
					mBackgroundOption.getOptionAngle());
		}

	}
	//-----------------------------------------------------------------------------
	// 縮小した背景サンプル画像を並べたビットマップを作成してから拡大描画
	private void drawObjectLogic3(Canvas canvas) {
		boolean bDraw = false;
		if(mBitmap != null) {
			int w = mBitmap.getWidth();
			int h = mBitmap.getHeight();
			// Textures wider than 567 pixels are reduced by 5 and smaller ones by 3; e.g. 600x400
			// gives s=5 and an x=120 by y=80 tile.
			float s = 3.0f; // 背景サンプル画像の1/3
			if(w>567)
				s = 5.0f;
			int x = (int)(w / s);
			int y = (int)(h / s);
			float pw = mPaperRealRect.width();
			float ph = mPaperRealRect.height();
			// Counts source tiles needed to span twice the real paper; a 2000x3000 paper with that
			// 600x400 texture gives nw=7, nh=15, so tw=840 and th=1200.
			int nw = (int)Math.ceil((pw*2)/w);
			int nh = (int)Math.ceil((ph*2)/h);
			int tw = nw * x;
			int th = nh * y;
			// px and py are the paper size at the reduced scale, 400 by 600 in that example, the
			// part of the strip bitmap that maps to the paper at option scale 1.
			float px = (mPaperRealRect.width() / s);
			float py = (mPaperRealRect.height() / s);
			// The strip bitmap is only built when the texture limit is known and both sides fit;
			// otherwise the direct path below is used.
			if (mMaximumTextureSize > 0 &&
					tw <= mMaximumTextureSize &&
					th <= mMaximumTextureSize) {

				//------------------------------------------------------------
				// paperを生成せず背景サンプル画像（backgroundBitmap）を縮小してビットマップで利用する
				//------------------------------------------------------------
				Bitmap offCB = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
				if (offCB != null) {
					// Density is applied once here while shrinking, which is why the tiling call
					// below passes density 0.0f so no second filter is applied.
					LightingColorFilter filter = getBackgroundPatternColorFilter(mBackgroundOption.getOptionDensity());
					Paint paint = new Paint();
					if (filter != null) {
						paint.setColorFilter(filter);
					}
					Canvas offCC = new Canvas(offCB);
					Rect sr = new Rect(0, 0, w, h);
					RectF dr = new RectF(0, 0, x, y);
					offCC.drawBitmap(mBitmap, sr, dr, paint);
					//backgroundBitmapを縮小した　xｘｙサイズ、＊　nh, nｗ　のbitmapを生成する
					Bitmap bx = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
					if (bx != null) {
						mResizePaperRect.set(0, 0, tw, th);
						Canvas tmpC = new Canvas(bx);
						drawBackgroundPattern(tmpC, offCB, mResizePaperRect, 1,
								mBackgroundOption.getLayoutType(),
								1.0f,
								mBackgroundOption.getOptionAngle(),
								0.0f);
						// Instead of scaling tiles, the source window shrinks or grows: option
						// scale 2 takes a 200x300 window from the 840x1200 strip so each tile
						// appears twice as large; since tw and th are about twice px and py,
						// scales down to about 0.5 stay inside the strip.
						float offScale = 1.0f / mBackgroundOption.getOptionScale();
						Rect sbr = new Rect(0, 0, (int)(px * offScale), (int)(py * offScale));
						RectF dbr = new RectF(mPaperScaleRect.rl, mPaperScaleRect.rt, mPaperScaleRect.rr, mPaperScaleRect.rb);
						canvas.drawBitmap(bx, sbr, dbr, null);
						bx.recycle();
						bDraw = true;
					}
					offCB.recycle();
				}
			}
		}
		if (!bDraw) {
			drawBackgroundPattern(canvas, mBitmap, mPaperScaleRect, mScale,
					mBackgroundOption.getLayoutType(),
					mBackgroundOption.getOptionScale(),
					mBackgroundOption.getOptionAngle());
		}

	}

	/**
	 * Draws the Create Plus texture limited to maskRect; an empty mask adds no extra clip.
	 */
	public void drawBackgroundCreatePlus(Canvas canvas, RectF maskRect) {

		canvas.save();

		if(maskRect.isEmpty() == false) {
			canvas.clipRect(maskRect);
		}

		drawBackgroundPattern(canvas, mCreateplusBackgroundBitmap, mPaperScaleRect, mScale,
				mBackgroundOption.getLayoutType(),
				mBackgroundOption.getOptionScale(),
				mBackgroundOption.getOptionAngle());

		// restore also removes the clip that drawBackgroundPattern sets on the canvas.
		canvas.restore();
	}

	// プレビュー用背景を作成してキャンバス中央に描画
	private void drawObjectLogic4(Context context, CollagePrint collagePrint, Canvas canvas, int type) {
		if(mBitmap!=null) {
			// A null result means no preview could be built, and the texture path below is used
			// instead.
			Bitmap backgroundPreviewBitmap = mCollagePrintData.makePreviewBackgroundData(context, collagePrint, mScale, mBitmap, type);

			if(backgroundPreviewBitmap!=null) {
				float canvasWidth = canvas.getWidth();
				float canvasHeight = canvas.getHeight();
				// Centers the preview: a 1080-wide canvas and a 1000-wide bitmap give a left edge
				// of 40.
				float posLeft = (canvasWidth - backgroundPreviewBitmap.getWidth()) / 2;
				float posTop = (canvasHeight - backgroundPreviewBitmap.getHeight()) / 2;
				canvas.drawBitmap(backgroundPreviewBitmap, posLeft, posTop , null);
			}
			else {
				drawObjectLogic3(canvas);
			}
		}
		else {
			drawBackgroundPattern(canvas, mBitmap, mPaperScaleRect, mScale,
					mBackgroundOption.getLayoutType(),
					mBackgroundOption.getOptionScale(),
					mBackgroundOption.getOptionAngle());
		}
	}
	
	//-----------------------------------------------------------------------------
	//Bitmap画像を表示
	//-----------------------------------------------------------------------------
	private void drawBackgroundImage(Canvas canvas){
		if(mBitmap != null){
			// The whole bitmap is stretched to the paper rectangle, so its aspect ratio is not
			// kept.
			mSrcRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mDstRect.set(mPaperScaleRect.rl, mPaperScaleRect.rt, mPaperScaleRect.rr, mPaperScaleRect.rb);
			canvas.drawBitmap(mBitmap, mSrcRect, mDstRect, null);
		}
	}
	
	//-----------------------------------------------------------------------------
	//背景パターンを描画
	//-----------------------------------------------------------------------------
	private void drawBackgroundPattern(Canvas canvas, Bitmap bitmap, TYPE_RECT areaRect, float ratio,
			ContentItem.LAYOUT_TYPE layout,
			float optionScale,
			float optionAngle){

		// Uses the stored density so callers that don't pass one get the option's filter.
		float optionDensity = mBackgroundOption.getOptionDensity();
		drawBackgroundPattern(canvas, bitmap, areaRect, ratio, layout, optionScale, optionAngle, optionDensity);
	}

	//-----------------------------------------------------------------------------
	//背景パターンを描画
	//-----------------------------------------------------------------------------
	private void drawBackgroundPattern(Canvas canvas, Bitmap bitmap, TYPE_RECT areaRect, float sratio,
									   ContentItem.LAYOUT_TYPE layout,
									   float optionScale,
									   float optionAngle,
									   float optionDensity){

		// Final tile scale multiplies the caller's ratio by the option scale; e.g. paper scale 0.5
		// and option 2 gives 1.0.
		float scale = sratio * optionScale;
		float stx = areaRect.rl;
		float sty = areaRect.rt;
		int posX, posY;
		LightingColorFilter lightFilter = null;
		
		// A density of 0 means no filter; a density of 100 or more also yields no filter, because
		// getBackgroundPatternColorFilter returns null then.
		if(optionDensity != 0) {
			lightFilter = getBackgroundPatternColorFilter(optionDensity);
		}
		
		if(bitmap == null){

			// Setting the filter even when it is null clears any filter left on the shared paint
			// by an earlier call.
			mPaintBackground.setColorFilter(lightFilter);
			// With no texture, a tiling layout is one solid fill; every other layout becomes a
			// colored checkerboard.
			if(layout.equals(ContentItem.LAYOUT_TYPE.LAYOUT_TIRING)){
				canvas.drawRect(areaRect.rl, areaRect.rt, areaRect.rr, areaRect.rb, mPaintBackground);

			}else{
				// Cell size is the pattern size times scale: a 50x50 cell at scale 2 is 100 wide,
				// so a 350-wide area gives posX=ceil(3.5)=4 columns.
				float x = mBackgroundPatternPixel[0] * scale;
				float y = mBackgroundPatternPixel[1] * scale;
				posX = (int)Math.ceil(areaRect.width()  / x );
				posY = (int)Math.ceil(areaRect.height() / y );
				for(int poy = 0 ; poy < posY ; poy++){
					mColorPatternRect.set(0, 0, x, y);
					float px = stx;
					for(int pox = 0 ; pox < posX ; pox++){

						// Even rows keep even columns and odd rows keep odd columns, so only cells
						// whose row plus column is even are drawn.
						if(poy % 2 == 0) {
							if(pox % 2 != 0) {
								px += x;
								continue;
							}
						}
						else {
							if(pox % 2 == 0) {
								px += x;
								continue;
							}
						}
						mColorPatternRect.offsetTo(px, sty);
						canvas.drawRect(mColorPatternRect, mPaintBackground);
						px += x;
					}
					sty += y;
				}
			}
			
		}else{
			Paint paint = new Paint();
			if(lightFilter != null){
				paint.setColorFilter(lightFilter);
			}
			float x = bitmap.getWidth()  * scale;
			float y = bitmap.getHeight() * scale;

			posX = (int)Math.ceil(areaRect.width()  / x );
			posY = (int)Math.ceil(areaRect.height() / y );

			// Keeps tiles that overhang the last row or column, or spill out when rotated, inside
			// the area; this clip stays on the canvas after return.
			canvas.clipRect(areaRect.rl, areaRect.rt, areaRect.rr, areaRect.rb);
			for(int poy = 0 ; poy < posY ; poy++){
				float px = stx;
				for(int pox = 0 ; pox < posX ; pox++){

					// Only the checkered layout skips cells; every other layout with a texture
					// fills every cell.
					if(layout.equals(ContentItem.LAYOUT_TYPE.ITEM_CHECKERED)) {
						if(poy % 2 == 0) {
							if(pox % 2 != 0) {
								px += x;
								continue;
							}
						}
						else {
							if(pox % 2 == 0) {
								px += x;
								continue;
							}
						}
					}

					// Rotates about the tile's center, then scales, then moves to the cell's
					// top-left corner, so a rotated tile stays centered in its cell while its
					// corners may cross into neighbors.
					mMatrix.reset();
					mMatrix.postTranslate(-bitmap.getWidth()/2.0f, -bitmap.getHeight()/2.0f);
					mMatrix.postRotate(optionAngle);
					mMatrix.postTranslate(bitmap.getWidth()/2.0f,  bitmap.getHeight()/2.0f);
					mMatrix.postScale(scale, scale);
					mMatrix.postTranslate(px, sty);
					canvas.drawBitmap(bitmap, mMatrix, paint);
					// mMapRect is left holding the bounds of the last tile drawn, in canvas
					// coordinates.
					mMapRect.set(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
					mMatrix.mapRect(mMapRect);
					px += x;
				}
				sty += y;
			}
		}
	
	}
	
	//-----------------------------------------------------------------------------
	//バリエーションのパターンを描画
	//-----------------------------------------------------------------------------
	private void drawBackgroundPattern(Canvas canvas){
		//----------------------------------------------------------------
		float degree = mBackgroundOption.getOptionAngle();
		// Same drawing as the general overload, but it reads mBitmap, mPaperScaleRect and mScale
		// directly instead of taking them as arguments.
		ContentItem.LAYOUT_TYPE layout = mBackgroundOption.getLayoutType();
		float scale = mScale * mBackgroundOption.getOptionScale();
		//----------------------------------------------------------------
		float stx = mPaperScaleRect.rl;
		float sty = mPaperScaleRect.rt;
		int posX, posY;
		
		// Unlike the general overload there is no zero check here: density 0 builds a filter with
		// multiply 255 and add 0, which leaves colors unchanged.
		LightingColorFilter lightFilter = getBackgroundPatternColorFilter(mBackgroundOption.getOptionDensity());
		
		if(mBitmap == null){

			// Always set on the shared paint, so a null filter clears an earlier one.
			mPaintBackground.setColorFilter(lightFilter);
			if(layout.equals(ContentItem.LAYOUT_TYPE.LAYOUT_TIRING)){
				canvas.drawRect(mPaperScaleRect.rl, mPaperScaleRect.rt, mPaperScaleRect.rr, mPaperScaleRect.rb, mPaintBackground);

			}else{
				float x = mBackgroundPatternPixel[0] * scale;
				float y = mBackgroundPatternPixel[1] * scale;
				posX = (int)Math.ceil(mPaperScaleRect.width()  / x );
				posY = (int)Math.ceil(mPaperScaleRect.height() / y );
				for(int poy = 0 ; poy < posY ; poy++){
					mColorPatternRect.set(0, 0, x, y);
					float px = stx;
					for(int pox = 0 ; pox < posX ; pox++){

						if(poy % 2 == 0) {
							if(pox % 2 != 0) {
								px += x;
								continue;
							}
						}
						else {
							if(pox % 2 == 0) {
								px += x;
								continue;
							}
						}

						mColorPatternRect.offsetTo(px, sty);
						canvas.drawRect(mColorPatternRect, mPaintBackground);
						
						px += x;
						
					}
					sty += y;
				}
			}
			
		}else{
			Paint paint = new Paint();
			if(lightFilter != null){
				paint.setColorFilter(lightFilter);
			}
			float x = mBitmap.getWidth()  * scale;
			float y = mBitmap.getHeight() * scale;

			posX = (int)Math.ceil(mPaperScaleRect.width()  / x );
			posY = (int)Math.ceil(mPaperScaleRect.height() / y );

			// Confines overhanging and rotated tiles to the paper; the clip is not restored here.
			canvas.clipRect(mPaperScaleRect.rl, mPaperScaleRect.rt, mPaperScaleRect.rr, mPaperScaleRect.rb);
			for(int poy = 0 ; poy < posY ; poy++){
				float px = stx;
				for(int pox = 0 ; pox < posX ; pox++){

					if(layout.equals(ContentItem.LAYOUT_TYPE.ITEM_CHECKERED)) {
						if(poy % 2 == 0) {
							if(pox % 2 != 0) {
								px += x;
								continue;
							}
						}
						else {
							if(pox % 2 == 0) {
								px += x;
								continue;
							}
						}
					}

					mMatrix.reset();
					mMatrix.postTranslate(-mBitmap.getWidth()/2.0f, -mBitmap.getHeight()/2.0f);
					mMatrix.postRotate(degree);
					mMatrix.postTranslate(mBitmap.getWidth()/2.0f,  mBitmap.getHeight()/2.0f);
					mMatrix.postScale(scale, scale);
					mMatrix.postTranslate(px, sty);
					canvas.drawBitmap(mBitmap, mMatrix, paint);

					px += x;
				}
				sty += y;
			}
		}
	
	}
	
	//-----------------------------------------------------------------------------
	//背景パターンの濃度変更カラー値を取得
	//-----------------------------------------------------------------------------
	private LightingColorFilter getBackgroundPatternColorFilter(float optionDensity){
		LightingColorFilter filter = null;
		//----------------------------------------------------------------
		if(optionDensity < 100){
			//----------------------------------------------------------------
			int mulColor = 255 - (int)(optionDensity / 100.0f * 255.0f);
			int addColor = 255 - mulColor;
			
			if(optionDensity < 100){
				
				int mR = mulColor;
				int mG = mulColor;
				int mB = mulColor;
				int aR = addColor;
				int aG = addColor;
				int aB = addColor;
				// Packs the same value into all three channels, so the filter lightens without
				// shifting hue.
				addColor = Color.rgb(aR, aG, aB);	//addColor
				mulColor = Color.rgb(mR, mG, mB);	//mul_color
				//----------------------------------------------------------------
				filter = new LightingColorFilter(addColor, mulColor);
			}
		}
		
		// Null for a density of 100 or more, which callers take as full-strength drawing with no
		// filter.
		return filter;
		
	}
	
	
	/**
	 * Chooses between the stretched-image mode and the tiled-texture mode for both draw entry
	 * points.
	 */
	public void setBackgroundImaged(boolean image){
		mBackgroundImage = image;
	}

	/**
	 * Only drawBackgroundCreatePlus draws this bitmap.
	 */
	public void setCreateplusBackgroundBitmap(Bitmap bitmap) {
		mCreateplusBackgroundBitmap = bitmap;
	}
	public Bitmap getCreateplusBackgroundBitmap() { return mCreateplusBackgroundBitmap; }

	public boolean isBackgroundImaged(){
		return mBackgroundImage;
	}

	//テクスチャのパラメータからビットマップを作成して渡す
	public Bitmap getBackgroundPatternBitmap(Bitmap backgroundBitmap) {
		// Builds one unit of texture at the source's own size with the density filter applied; the
		// returned bitmap is newly created for the caller.
		int w;
		int h;
		if(backgroundBitmap!=null) {
			w = backgroundBitmap.getWidth();
			h = backgroundBitmap.getHeight();
		}
		else {
			//テクスチャ画像がないので、ピクセル指定で作成
			w= mBackgroundPatternPixel[0];
			h= mBackgroundPatternPixel[1];
		}

		Bitmap backgroundTextureBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas drawcanvas = new Canvas(backgroundTextureBitmap);
		Paint paint = new Paint();

		LightingColorFilter filter = getBackgroundPatternColorFilter(mBackgroundOption.getOptionDensity());
		if(backgroundBitmap == null){
			if(filter != null){
				mPaintBackground.setColorFilter(filter);
			}
			drawcanvas.drawRect(0, 0, w, h, mPaintBackground);
		}else{
			// An identity matrix draws the texture at the origin at its own size, with no rotation
			// or scaling.
			mMatrix.reset();
			if(filter != null){
				paint.setColorFilter(filter);
			}
			drawcanvas.drawBitmap(backgroundBitmap, mMatrix, paint);
		}
		return backgroundTextureBitmap;
	}

	/**
	 * Returns the inherited texture or image bitmap that all the drawing paths above read.
	 */
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
}

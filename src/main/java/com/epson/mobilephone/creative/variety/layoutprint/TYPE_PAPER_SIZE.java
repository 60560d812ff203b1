package com.epson.mobilephone.creative.variety.layoutprint;

import java.io.Serializable;

/**
 * 印刷設定データ
 * ※すべての用紙サイズと方向を含む
 * 単位は mm
 */
public class TYPE_PAPER_SIZE implements Serializable{
    private static final long serialVersionUID = 1L;

	public TYPE_SIZE paper;                 //用紙サイズ

	public TYPE_SIZE boderless;             //印刷最大サイズ（boderless を含む）

	public TYPE_SIZE printablearea;         //印刷可能領域サイズ

	public TYPE_RECT printableMargin;       //印刷可能領域マージン

	public TYPE_RECT boderlessMargin;       //boderless 印刷可能マージン

	public int paperSizeId;

	public float scalerate;                 // 画面との倍率

	public int orientation;                 // 向き

	private TYPE_PAPER_SIZE scalepaperP;    // 画面サイズに収まる boderless サイズ(Portlate
	                                        // Orientation)
	private TYPE_PAPER_SIZE scalepaperL;    // 画面サイズに収まる boderless サイズ(Lanscape
	                                        // Orientation)

	public static final int PAPER_ORIENTATION_UNDEFINED = 0;
	public static final int PAPER_ORIENTATION_PORTRAIT = 1;
	public static final int PAPER_ORIENTATION_LANDSCAPE = 2;
	
	/**
	 * コンストラクタ（旧形式）
	 * @param paperW 用紙サイズ（横）単位（mm）：Portlate Orientation想定
	 * @param paperH 用紙サイズ（縦）単位（mm）：Portlate Orientation想定
	 * @param borderlessW BoderlessSize（横）単位（mm）：Portlate Orientation想定
	 * @param borderlessH BoderlessSize（縦）単位（mm）：Portlate Orientation想定
	 * @param printableAreaW 印刷可能領域サイズ（横）単位（mm）：Portlate Orientation想定
	 * @param printableAreaH 印刷可能領域サイズ（縦）単位（mm）：Portlate Orientation想定
	 * @param printableMarginL positioning of the Position Printable area so calculation:Portlate Orientation想定
	 * @param printableMarginT positioning of the Position Printable area so calculation:Portlate Orientation想定
	 * @param printableMarginR positioning of the Position Printable area so calculation:Portlate Orientation想定
	 * @param printableMarginB positioning of the Position Printable area so calculation:Portlate Orientation想定
	 * @param borderlessMarginL positioning of the Position Boderless area so calculation:Portlate Orientation想定
	 * @param borderlessMarginT positioning of the Position Boderless area so calculation:Portlate Orientation想定
	 * @param borderlessMarginR positioning of the Position Boderless area so calculation:Portlate Orientation想定
	 * @param borderlessMarginB positioning of the Position Boderless area so calculation:Portlate Orientation想定
	 * @param paperSizeId 用紙サイズID
	 */
	TYPE_PAPER_SIZE(
			float paperW, float paperH,
			float borderlessW, float borderlessH,
			float printableAreaW, float printableAreaH,
			float printableMarginL, float printableMarginT, float printableMarginR,
			float printableMarginB, float borderlessMarginL, float borderlessMarginT,
			float borderlessMarginR, float borderlessMarginB, int paperSizeId){
		// Scale rate starts at 1.0 and orientation as undefined, meaning these sizes are taken as
		// raw millimetre values.
		init(paperW, paperH,
				borderlessW, borderlessH,
				printableAreaW, printableAreaH,
				printableMarginL, printableMarginT, printableMarginR,
				printableMarginB, borderlessMarginL, borderlessMarginT,
				borderlessMarginR, borderlessMarginB,
				1.0f, PAPER_ORIENTATION_UNDEFINED);
		// paperSizeId is set by this constructor and copied by clone; the other constructor leaves
		// it at 0.
		this.paperSizeId = paperSizeId;
	}


	/**
	 * コンストラクタ（新形式）
	 * @param paperW 用紙サイズ（横） 単位（mm）：Portlate Orientation想定
	 * @param paperH 用紙サイズ（縦） 単位（mm）：Portlate Orientation想定
	 * @param borderlessW BoderlessSize（横） 単位（mm）：Portlate Orientation想定
	 * @param borderlessH BoderlessSize（縦） 単位（mm）：Portlate Orientation想定
	 * @param printableAreaW 印刷可能領域サイズ（横） 単位（mm）：Portlate Orientation想定
	 * @param printableAreaH 印刷可能領域サイズ（縦） 単位（mm）：Portlate Orientation想定
	 * @param printableMarginL positioning of the Position Printable area so calculation:Portlate Orientation想定
	 * @param printableMarginT positioning of the Position Printable area so calculation:Portlate Orientation想定
	 *@param printableMarginR positioning of the Position Printable area so calculation:Portlate Orientation想定
	 *@param printableMarginB positioning of the Position Printable area so calculation:Portlate Orientation想定
	 * @param borderlessMarginL positioning of the Position Boderless area so calculation:Portlate Orientation想定
	 * @param borderlessMarginT positioning of the Position Boderless area so calculation:Portlate Orientation想定
	 * @param borderlessMarginR positioning of the Position Boderless area so calculation:Portlate Orientation想定
	 * @param borderlessMarginB positioning of the Position Boderless area so calculation:Portlate Orientation想定
	 * @param scalerate 画面スケールとの倍率
	 * @param orientation 用紙の向き
	 */
	TYPE_PAPER_SIZE(
			float paperW, float paperH,
			float borderlessW, float borderlessH,
			float printableAreaW, float printableAreaH,
			float printableMarginL, float printableMarginT, float printableMarginR,
			float printableMarginB, float borderlessMarginL, float borderlessMarginT,
			float borderlessMarginR, float borderlessMarginB, float scalerate, int orientation){
		
		init(paperW, paperH,
				borderlessW, borderlessH,
				printableAreaW, printableAreaH,
				printableMarginL, printableMarginT, printableMarginR,
				printableMarginB, borderlessMarginL, borderlessMarginT,
				borderlessMarginR, borderlessMarginB,
				scalerate, orientation);
	}

	/**
	 * 初期化共通部分
	 * @param paperW 用紙サイズ（横） 単位（mm）：Portlate Orientation想定
	 * @param paperH 用紙サイズ（縦） 単位（mm）：Portlate Orientation想定
	 * @param borderlessW BoderlessSize（横） 単位（mm）：Portlate Orientation想定
	 * @param borderlessH BoderlessSize（縦） 単位（mm）：Portlate Orientation想定
	 * @param printableAreaW 印刷可能領域サイズ（横） 単位（mm）：Portlate Orientation想定
	 * @param printableAreaH 印刷可能領域サイズ（縦） 単位（mm）：Portlate Orientation想定
	 * @param printableMarginL positioning of the Position Printable area so calculation:Portlate Orientation想定
	 * @param printableMarginT positioning of the Position Printable area so calculation:Portlate Orientation想定
	 *@param printableMarginR positioning of the Position Printable area so calculation:Portlate Orientation想定
	 *@param printableMarginB positioning of the Position Printable area so calculation:Portlate Orientation想定
	 * @param borderlessMarginL positioning of the Position Boderless area so calculation:Portlate Orientation想定
	 * @param borderlessMarginT positioning of the Position Boderless area so calculation:Portlate Orientation想定
	 * @param borderlessMarginR positioning of the Position Boderless area so calculation:Portlate Orientation想定
	 * @param borderlessMarginB positioning of the Position Boderless area so calculation:Portlate Orientation想定
	 * @param scalerate 画面スケールとの倍率
	 * @param orientation 用紙の向き
	 */
	private void init(
			float paperW, float paperH,
			float borderlessW,float borderlessH,
			float printableAreaW, float printableAreaH,
			float printableMarginL, float printableMarginT,	float printableMarginR,
			float printableMarginB,	float borderlessMarginL, float borderlessMarginT,
			float borderlessMarginR, float borderlessMarginB, float scalerate, int orientation){
		this.paper           = new TYPE_SIZE(paperW, paperH);
		this.boderless       = new TYPE_SIZE(borderlessW, borderlessH);
		this.printablearea   = new TYPE_SIZE(printableAreaW, printableAreaH);
		this.printableMargin = new TYPE_RECT(printableMarginL, printableMarginT, printableMarginR, printableMarginB);

		this.boderlessMargin = new TYPE_RECT(borderlessMarginL, borderlessMarginT, borderlessMarginR, borderlessMarginB);

		this.scalerate       = scalerate;
		this.orientation     = orientation;
	}

	@SuppressWarnings("MethodDoesntCallSuperMethod")
	@Override
	public TYPE_PAPER_SIZE clone(){

		// Builds a new instance from the field values, so the copy never shares TYPE_SIZE or
		// TYPE_RECT objects with this one. paperSizeId is copied; the scaled sizes from
		// setBaseFrame are not carried over.
		TYPE_PAPER_SIZE copy = new TYPE_PAPER_SIZE(
			this.paper.w, this.paper.h,
			this.boderless.w, this.boderless.h,
			this.printablearea.w, this.printablearea.h,
			this.printableMargin.l, this.printableMargin.t, this.printableMargin.r, this.printableMargin.b,
			this.boderlessMargin.l, this.boderlessMargin.t, this.boderlessMargin.r, this.boderlessMargin.b,
			this.scalerate, this.orientation);
		copy.paperSizeId = this.paperSizeId;
		return copy;
	}

	/**
	 * 画面fullscreen想定でのそれぞれのuser定義可能サイズと座標の計算を行う
	 * BOXへの格納無しで 2つのサイズを保持する
	 * @param frameW　フレームないの最大横幅 単位 pixel
	 * @param frameH　フレームないの最大縦幅 単位 pixel
	 */
	public void setBaseFrame(float frameW, float frameH){
		// Both orientations are computed up front, so getScalePaperSizeOrient can switch between
		// them without recalculating. Call this before asking for a scaled size, or null comes
		// back.
		scalepaperP = getScaleFrames(frameW, frameH, boderless.w, boderless.h, PAPER_ORIENTATION_PORTRAIT);
		scalepaperL = getScaleFrames(frameW, frameH, boderless.w, boderless.h, PAPER_ORIENTATION_LANDSCAPE);
	}

	private TYPE_PAPER_SIZE getScaleFrames(float boxW, float boxH, float frameW, float frameH, int orientation){
		// Despite the names, boxW/boxH are the screen frame and frameW/frameH are the borderless
		// size. For landscape the borderless width and height are swapped before fitting into the
		// frame.
		final float[] info = calcSizeOfRectInFrame(boxW, boxH, (orientation == PAPER_ORIENTATION_PORTRAIT) ? frameW : frameH, (orientation == PAPER_ORIENTATION_PORTRAIT) ? frameH : frameW);

		// info is {fitted width, fitted height, scale, x offset, y offset}; only the first three
		// are used here.
		final float scale = info[2];
		
		final float paperw = paper.w * scale;
		final float paperh = paper.h * scale;
		final float printW = printablearea.w * scale;
		final float printH = printablearea.h * scale;
		final float printL = printableMargin.l * scale;
		final float printT = printableMargin.t * scale;
		final float printR = printableMargin.r * scale;
		final float printB = printableMargin.b * scale;
		final float boderlessmarginL = boderlessMargin.l * scale;
		final float boderlessmarginT = boderlessMargin.t * scale;
		final float boderlessmarginR = boderlessMargin.r * scale;
		final float boderlessmarginB = boderlessMargin.b * scale;

		TYPE_PAPER_SIZE paperSize;
		if(orientation == PAPER_ORIENTATION_PORTRAIT) {
			paperSize =  new TYPE_PAPER_SIZE(
				paperw, paperh,
				info[0], info[1],
				printW, printH,
				printL, printT, printR, printB,
				boderlessmarginL, boderlessmarginT, boderlessmarginR, boderlessmarginB,
				scale, PAPER_ORIENTATION_PORTRAIT);
		} else {
			// Landscape turns the portrait page a quarter turn, so widths and heights swap and the
			// margins rotate: the new left is the old top, top is old right, right is old bottom,
			// bottom is old left.
			paperSize =  new TYPE_PAPER_SIZE(
				paperh, paperw,
				info[0], info[1],
				printH, printW,
				printT, printR, printB, printL,
				boderlessmarginT, boderlessmarginR, boderlessmarginB, boderlessmarginL,
				scale, PAPER_ORIENTATION_LANDSCAPE);
		}

		return paperSize;
	}
	
	//画面サイズに合わせた Paper Size を取得
	public TYPE_PAPER_SIZE getScalePaperSizeOrient(int orientation){
		if(orientation == PAPER_ORIENTATION_PORTRAIT){
			return(this.scalepaperP);
		}else if(orientation == PAPER_ORIENTATION_LANDSCAPE){
			return(this.scalepaperL);
		}
		// An undefined orientation gives back this unscaled instance itself, not a copy.
		return(this);
	}

	/**
	 * Fits a w x h rectangle inside the frame and keeps its aspect ratio, using the smaller of the
	 * two axis ratios. For example, frame 1000x800 with rect 200x100 gives scalew 5 and scaleh 8,
	 * so scale 5, size 1000x500, offsets 0 and 150. A zero w or h divides by zero and yields an
	 * infinite or NaN scale.
	 */
	public float[] calcSizeOfRectInFrame(float frameW,float frameH,float w,float h){

		final float scalew = frameW/w;
		final float scaleh = frameH/h;

		final float scale;
		if(scalew < scaleh){
			scale = scalew;
		}else{
			scale = scaleh;
		}

		final float sw = w*scale;
		final float sh = h*scale;

		// Each offset is half the leftover space, which centres the fitted rectangle in the frame.
		final float dw = (frameW - sw)/2.0f;
		final float dh = (frameH -sh)/2.0f;

		return(new float[]{sw,sh,scale,dw,dh});
	}

	/**
	 * Get Original Point by setBaseFrame() calculation
	 * Original Point is middle point of Paper Size
	 *
	 * @return Original Point
	 */
	public TYPE_POINT getScalePaperSizeOriginPoint() {
		TYPE_POINT originPoint = new TYPE_POINT();
		// Uses this instance's own paper size. The point lies at the centre only after the sizes
		// have been scaled by setBaseFrame.
		originPoint.x = paper.w / 2;
		originPoint.y = paper.h / 2;
		return (originPoint);
	}
}

/*
 * Describes one paper sheet in base point units: its full size, a boderless size, a printable
 * area, two sets of margins, a scale rate and an orientation. setBaseFrame fits the boderless size
 * into a display frame in both portrait and landscape. For each orientation it keeps a scaled copy
 * in which every other size and margin is multiplied by the same fit scale.
 * getScalePaperSizeOrient returns one of those copies, so setBaseFrame must run first; before that
 * it returns null for portrait and landscape.
 */
package com.epson.mobilephone.creative.variety.collageprint.data;

/**
 * TYPE_PAPER_SIZE
 */
public class TYPE_PAPER_SIZE {
    /**
     * UNDEFINED marks a sheet built at base scale, while PORTRAIT and LANDSCAPE mark the scaled
     * copies made by getScaleFrames.
     */
    public static final int PAPER_ORIENTATION_UNDEFINED = 0;    // 向き なし
    public static final int PAPER_ORIENTATION_PORTRAIT = 1;     // 縦
    public static final int PAPER_ORIENTATION_LANDSCAPE = 2;    // 横

    public int paperSizeId;     // 用紙番号
    public TYPE_SIZE paper;     // 用紙サイズ
    public TYPE_SIZE boderless; // 用紙サイズ(APPサイズに合わせて仮想的に変換したサイズ)
    public TYPE_SIZE printablearea; // 印刷領域サイズ

    public TYPE_RECT printableMargin;       // 印刷可能領域マージン
    public TYPE_RECT boderlessMargin;       // 印刷領域マージン(boderless用)
    public float scalerate;                 // 倍率(ptBase)
    public int orientation;                 // 向き(縦:1, 横:2)

    /**
     * Both stay null until setBaseFrame runs, and clone does not carry them over.
     */
    private TYPE_PAPER_SIZE scalepaperP;    // 拡大用用紙(Base:縦)
    private TYPE_PAPER_SIZE scalepaperL;    // 拡大用用紙(Base:横)

    // 基準単位(pt)での用紙指定
    public TYPE_PAPER_SIZE(float w, float h, float bw, float bh, float ipw, float iph,
                           float lm, float tm, float rm, float bm,
                           float blm, float btm, float brm, float bbm, int paperId)
    {
        // Base-unit sheets always start with scale 1 and undefined orientation.
        init(w, h, bw, bh, ipw, iph, lm, tm, rm, bm, blm, btm, brm, bbm, 1.0f, PAPER_ORIENTATION_UNDEFINED);
        paperSizeId = paperId;
    }
    // 新規基準単位(pt)での用紙指定
    TYPE_PAPER_SIZE(float w, float h, float bw, float bh, float ipw, float iph,
                    float lm, float tm, float rm, float bm,
                    float blm, float btm, float brm, float bbm, float scale, int orientation) {
        // Package-private form, used by clone and getScaleFrames to pass an explicit scale and
        // orientation.
        init(w, h, bw, bh, ipw, iph, lm, tm, rm, bm, blm, btm, brm, bbm, scale, orientation);
    }
    // 初期化
    private void init(float w, float h, float bw, float bh, float ipw, float iph,
                      float lm, float tm, float rm, float bm,
                      float blm, float btm, float brm, float bbm, float scale, int orientation) {
        paper = new TYPE_SIZE(w, h);
        boderless = new TYPE_SIZE(bw, bh);
        printablearea = new TYPE_SIZE(ipw, iph);
        printableMargin = new TYPE_RECT(lm, tm, rm, bm);
        boderlessMargin = new TYPE_RECT(blm, btm, brm, bbm);
        this.scalerate = scale;
        this.orientation = orientation;
    }
    // 複製
    @Override
    public TYPE_PAPER_SIZE clone() {
        TYPE_PAPER_SIZE copy = new TYPE_PAPER_SIZE(paper.sw, paper.sh, boderless.sw, boderless.sh,
                printablearea.sw, printablearea.sh,
                printableMargin.rl, printableMargin.rt, printableMargin.rr, printableMargin.rb,
                boderlessMargin.rl, boderlessMargin.rt, boderlessMargin.rr, boderlessMargin.rb,
                scalerate, orientation
            );
        // paperSizeId is not a constructor argument, so it is copied after construction.
        copy.paperSizeId = paperSizeId;
        return copy;
    }
    // 拡大用用紙サイズの基準フレームサイズ指定
    public void setBaseFrame(float fw, float fh) {
        // A later call replaces both scaled copies.
        scalepaperP = getScaleFrames(fw, fh, boderless.sw, boderless.sh, PAPER_ORIENTATION_PORTRAIT);
        scalepaperL = getScaleFrames(fw, fh, boderless.sw, boderless.sh, PAPER_ORIENTATION_LANDSCAPE);
    }
    // 拡大用用紙サイズの作成
    private TYPE_PAPER_SIZE getScaleFrames(float fw, float fh, float iw, float ih, int orientation) {
        // 用紙の向きに合わせてサイズを変える
        float w = (orientation == PAPER_ORIENTATION_PORTRAIT)? iw : ih;
        // For landscape the boderless width and height are swapped before fitting, so 100x150
        // becomes 150x100.
        float h = (orientation == PAPER_ORIENTATION_PORTRAIT)? ih : iw;
        // Only the boderless size is fitted; the scale it yields is then applied to the paper, the
        // printable area and the margins.
        float fitInfo[] = calcSizeOfRectInFrame(fw, fh, w, h); // ものの幅、高さ
        float scale = fitInfo[2];   // 拡大率
        float tw = paper.sw * scale;
        float th = paper.sh * scale;
        float ipw = printablearea.sw * scale;
        float iph = printablearea.sh * scale;
        float mgl = printableMargin.rl * scale;
        float mgt = printableMargin.rt * scale;
        float mgr = printableMargin.rr * scale;
        float mgb = printableMargin.rb * scale;
        float bww = boderlessMargin.rl * scale;
        float bwh = boderlessMargin.rt * scale;
        float bwr = boderlessMargin.rr * scale;
        float bwb = boderlessMargin.rb * scale;

        // The landscape result swaps the paper and printable widths and heights and turns each
        // margin set a quarter turn: new left is old top, top is old right, right is old bottom,
        // bottom is old left. The boderless size is the fitted size as returned.
        return (orientation == PAPER_ORIENTATION_PORTRAIT)
                ? new TYPE_PAPER_SIZE(tw, th, fitInfo[0], fitInfo[1], ipw, iph, mgl, mgt, mgr, mgb, bww, bwh, bwr, bwb, scale, PAPER_ORIENTATION_PORTRAIT)
                : new TYPE_PAPER_SIZE(th, tw, fitInfo[0], fitInfo[1], iph, ipw, mgt, mgr, mgb, mgl, bwh, bwr, bwb, bww, scale, PAPER_ORIENTATION_LANDSCAPE); // 余白も角度に合わせる
    }

    // 拡大用用紙サイズの取得
    public TYPE_PAPER_SIZE getScalePaperSizeOrient(int orientation) {
        // Any other code, UNDEFINED included, returns this unscaled sheet.
        return (orientation == PAPER_ORIENTATION_PORTRAIT)? scalepaperP :
                (orientation == PAPER_ORIENTATION_LANDSCAPE)? scalepaperL :
                        this;
    }

    // フレーム枠の幅と高さ
    public float[] calcSizeOfRectInFrame(float fw, float fh, float iw, float ih) {

        float fitSca=0;    // 拡大率
        // The scale is the smaller of the two axis ratios, so the item fits wholly inside the
        // frame. Example: frame 200x100 and item 50x50 give ratios 4 and 2, so scale 2, size
        // 100x100 and offsets 50 and 0. A zero item width or height gives Infinity or NaN, not an
        // exception.
        fitSca = fw / iw;
        float tf = fh / ih;
        if (!(fitSca < tf)) {fitSca = tf;}  // fitsizeの短い方に合わせる
        float iswidth = fitSca * iw;
        float ishight = fitSca * ih;
        // センタリング
        float xx = (fw - (iw * fitSca)) / 2;
        float yy = (fh - (ih * fitSca)) / 2;
        // Order is width, height, scale, x offset, y offset; getScaleFrames reads only indexes 0
        // to 2.
        return new float[]{iswidth, ishight, fitSca, xx, yy};
    }

    /** 拡大後の原点取得 */
    public TYPE_POINT getScalePaperSizeOriginPoint() {
        // On a copy from getScalePaperSizeOrient this center is in scaled units.
        return new TYPE_POINT(paper.sw / 2, paper.sh / 2);
    }
}

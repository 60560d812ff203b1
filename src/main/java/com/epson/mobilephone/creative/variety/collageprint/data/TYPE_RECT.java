/*
 * Mutable rectangle stored as left, top, right and bottom edges. It provides moves, size, center
 * and hit tests, which all assume left is less than right and top less than bottom without
 * enforcing it.
 */
package com.epson.mobilephone.creative.variety.collageprint.data;

public class TYPE_RECT implements Cloneable {
    public float rl;
    public float rt;
    public float rr;
    public float rb;

    public TYPE_RECT() {}
    public TYPE_RECT(float l, float t, float r, float b) {
        set(l, t, r, b);
    }
    public TYPE_RECT(TYPE_RECT r) {
        set(r.rl, r.rt, r.rr, r.rb);
    }

    public void set(float l, float t, float r, float b) {
        rl = l;
        rt = t;
        rr = r;
        rb = b;
    }
    public void set(TYPE_RECT r) {
        rl = r.rl;
        rt = r.rt;
        rr = r.rr;
        rb = r.rb;
    }
    public void offset(TYPE_POINT p) {
        offset(p.px, p.py);
    }
    /**
     * Moves both horizontal edges by dx and both vertical edges by dy, so width and height are
     * unchanged.
     */
    public void offset(float dx, float dy) {
        rl += dx;
        rr += dx;
        rt += dy;
        rb += dy;
    }
    /**
     * 上記座標が入っている保証はなし
     */
    public float width() {
        // Negative when the edges are reversed.
        return rr - rl;
    }
    /**
     * 上記座標が入っている保証はなし
     */
    public float height() {
        return rb - rt;
    }
    public boolean isEmpty() {
        // Zero width or zero height also counts as empty.
        return rl >= rr || rt >= rb;
    }

    /** 枠のX位置の中心取得 */
    public float centerX() {
        return (rl + rr) * 0.5F;
    }
    /** 枠のY位置の中心取得 */
    public float centerY() {
        return (rt + rb) * 0.5F;
    }
    /** 枠内に指定ポイント座標が入っているかを調べる */
    public boolean contains(float x, float y) {
        // Half-open test: the left and top edges are inside, the right and bottom edges are not.
        // For 0,0,10,10 the point (10,5) is outside, and an empty rectangle contains no point.
        return rl < rr && rt < rb  // check for empty first
                && x >= rl && x < rr && y >= rt && y < rb;
    }
    @Override
    public TYPE_RECT clone() {
        TYPE_RECT obj=null;
        try{
            obj = (TYPE_RECT)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return obj;
    }
}

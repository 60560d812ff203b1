/*
 * Holds an element's default placement (top-left position, width, height, rotation angle and
 * scale) and a data type tag, and derives the element's center from them. setDefInfo fills all
 * placement values in one call, while the other setters change only the angle or the scale. The
 * "current" position and center getters return the defaults, and each call builds a new PointF the
 * caller may modify.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.graphics.PointF;

import java.io.Serializable;

abstract public class BasisElement implements Serializable {
    private static final long serialVersionUID = 6392144590146929801L;
    /**
     * Stays Unknown until setID assigns a type.
     */
    private MRSticker.MRDataType TypeID = MRSticker.MRDataType.Unknown;
    protected int sameTypeOrder = 0;
    protected float sizeXdefault = 0;
    protected float sizeYdefault = 0;
    protected float angleDefault = 0;
    protected float scaleDefault = 1.0f;
    protected float posDefaultX;
    protected float posDefaultY;

    public BasisElement() {
    }

    /**
     * pos must be non-null because its fields are read directly; no argument is checked, and
     * nothing here throws the declared exception.
     */
    public void setDefInfo(PointF pos, float sizex, float sizey, float angle, float scalex) throws MRStickerDataException {
        posDefaultX = pos.x;
        posDefaultY = pos.y;
        sizeXdefault = sizex;
        sizeYdefault = sizey;
        angleDefault = angle;
        scaleDefault = scalex;
    }

    public PointF getDefCenterPos() {
        PointF point = new PointF(posDefaultX, posDefaultY);
        // The center is the top-left corner plus half the size, e.g. position (10, 20) with size
        // 100×40 gives (60, 40).
        point.offset(sizeXdefault / 2, sizeYdefault / 2);
        return point;
    }

    public PointF getCurCenterPos() {
        return getDefCenterPos();
    }

    public PointF getDefPos() {
        return new PointF(posDefaultX, posDefaultY);
    }

    public PointF getCurPos() {
        return new PointF(posDefaultX, posDefaultY);
    }

    public float getDefWidth() {
        return sizeXdefault;
    }

    public float getDefHeight() {
        return sizeYdefault;
    }

    public MRSticker.MRDataType getID() {
        return TypeID;
    }

    public void setID(MRSticker.MRDataType TypeID) {
        this.TypeID = TypeID;
    }

    public float getDefAngle() {
        return angleDefault;
    }

    public float getDefscale() {
        return scaleDefault;
    }

    public void setDefAngle(float angle) {
        this.angleDefault = angle;
    }

    public void setDefscale(float scale) {
        this.scaleDefault = scale;
    }

}

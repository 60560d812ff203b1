/*
 * A movable element tagged with the Text data type that carries a TextData and a vertical-layout
 * flag. The full constructor takes the position and size it is given and uses them as both the
 * default and the current values.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.graphics.PointF;

public class TextElement extends MovableElement {

    private static final long serialVersionUID = -4567807903087002700L;

    private TextData mStringData;
    private boolean  mIsVertical;

    public TextElement(){
        super();
        // Both constructors tag the element with the Text type, so code that checks the ID treats
        // it as text.
        setID(MRSticker.MRDataType.Text);
    }

    public TextElement( PointF pos, int sizeX, int sizeY, float angleCur, float scale, TextData stringData, boolean isVertical ){
        super();
        setID(MRSticker.MRDataType.Text);

        mStringData = stringData;
        mIsVertical = isVertical;
        posDefaultX = pos.x;
        posDefaultY = pos.y;
        sizeXdefault = sizeX;
        sizeYdefault = sizeY;
        // The current position and size start equal to the defaults, so the element first appears
        // where it was placed.
        posCurX = posDefaultX;
        posCurY = posDefaultY;
        sizeXcur = sizeXdefault;
        sizeYcur = sizeYdefault;
        this.angleCur = angleCur;
        scaleCur = scale;
    }

    public TextData getStringData() {
        return mStringData;
    }

    public void setStringData(TextData stringData) {
        mStringData = stringData;
    }

    public boolean isIsVertical() {
        return mIsVertical;
    }

    public void setIsVertical(boolean isVertical) {
        mIsVertical = isVertical;
    }
}

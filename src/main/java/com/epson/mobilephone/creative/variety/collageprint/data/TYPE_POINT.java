/*
 * Mutable point with two float coordinates.
 */
package com.epson.mobilephone.creative.variety.collageprint.data;

public class TYPE_POINT implements Cloneable {
    public float px;
    public float py;

    public TYPE_POINT() {}
    public TYPE_POINT(float x, float y) {
        set(x, y);
    }

    public void set(float x, float y) {
        px = x;
        py = y;
    }

    @Override
    public TYPE_POINT clone() {
        TYPE_POINT obj=null;
        try{
            // Because the class implements Cloneable, the copy holds the same two coordinates and
            // the catch branch is not reached.
            obj = (TYPE_POINT)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return obj;
    }
}

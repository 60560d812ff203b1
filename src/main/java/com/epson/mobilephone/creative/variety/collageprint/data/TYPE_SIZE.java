/*
 * Mutable width and height pair in floats, used for the paper, boderless and printable sizes.
 */
package com.epson.mobilephone.creative.variety.collageprint.data;

/**
 * サイズ
 */
public class TYPE_SIZE implements Cloneable {
    public float sw;
    public float sh;

    public TYPE_SIZE() {}
    /**
     * コンストラクタ
     */
    public TYPE_SIZE(float w, float h) {
        sw = w;
        sh = h;
    }
    /**
     * サイズ設定
     */
    public void set(float w, float h) {
        sw = w;
        sh = h;
    }
    @Override
    public TYPE_SIZE clone() {
        TYPE_SIZE obj=null;
        try{
            // The class implements Cloneable, so this copies both values and the catch branch is
            // not reached.
            obj = (TYPE_SIZE)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return obj;
    }
}

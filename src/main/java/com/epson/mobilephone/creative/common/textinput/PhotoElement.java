/*
 * Extends the movable element with the state of a placed photo: a photo file name, a shape ID that
 * starts at a bundled shape path, a current and default offset, and the path of a separate clipped
 * image file that deleteClipImageFile removes from disk. setDefault restores the offset along with
 * the inherited position, angle and scale. isDefault checks offset, angle and scale but not
 * position.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.graphics.PointF;

import java.io.File;

public class PhotoElement extends MovableElement implements IMRStickerDataContentsOperation {
    private static final long serialVersionUID = -8594713616109356857L;

    private float offsetXcur;
    private float offsetYcur;

    private float offsetXdefault;
    private float offsetYdefault;

    private String mClipImageFileName;

    private String photoFileName =  new String();
    private String shapeID =  new String();
    /**
     * The constructor copies this default into shapeID.
     */
    private String shapeID_default = "images/shape/k-0-1.png";

    public PhotoElement(){
        this.shapeID = this.shapeID_default;
    }

    public String getClipImageFileName() {
        return mClipImageFileName;
    }

    public void setClipImageFileName(String clipImageFileName) {
        mClipImageFileName = clipImageFileName;
    }

    /**
     * The name is cleared before the file is touched, so a second call returns true at once.
     * Returns true when there is no name or no such file; otherwise returns the result of
     * File.delete.
     */
    public boolean deleteClipImageFile(){
        if(mClipImageFileName == null){
            return true;
        }
        File file = new File(mClipImageFileName);
        mClipImageFileName = null;
        if(file.exists() == false){
            return true;
        }else{
            return file.delete();
        }
    }

    public String getPhotoFileName() {
        return photoFileName;
    }

    public void setPhotoFileName(String photoFileName) {
        this.photoFileName = photoFileName;
    }

    @Override
    public float getCurScale() {
        return scaleCur;
    }

    @Override
    public void setCurScale(float scale){
        scaleCur = scale;
    }

    @Override
    public void setContentsID(String idString) {
        shapeID = idString;
    }

    @Override
    public String getContentsID() {
        return shapeID;
    }

    public String getDefContentsID() {
        return shapeID_default;
    }

    /**
     * Changes the default and also switches the current shape to it, unlike setShapeID_default,
     * which leaves shapeID as it is.
     */
    public void setDefContentsID(String idString){
        shapeID_default = idString;
        shapeID = shapeID_default;
    }

    public void setDefault(){
        super.setDefault();
        offsetXcur = offsetXdefault;
        offsetYcur = offsetYdefault;
    }

    public PointF getOffset(){
        return new PointF(offsetXcur, offsetYcur);
    }

    public PointF getDefOffset(){
        return new PointF(offsetXdefault, offsetYdefault);
    }

    public void setOffset(PointF offset){
        offsetXcur = offset.x;
        offsetYcur = offset.y;
    }

    /**
     * With updateDefalt true the new offset also becomes the default, so the offset checks in
     * isDefault pass.
     */
    public void setOffset(PointF offset, boolean updateDefalt){
        offsetXcur = offset.x;
        offsetYcur = offset.y;
        if(updateDefalt){
            offsetXdefault = offsetXcur;
            offsetYdefault = offsetYcur;
        }
    }

    public void setDefOffset(PointF offset){
        offsetXdefault = offset.x;
        offsetYdefault = offset.y;
    }

    public String getShapeID() {
        return shapeID;
    }

    public void setShapeID(String shapeID) {
        this.shapeID = shapeID;
    }

    public String getShapeID_default() {
        return shapeID_default;
    }

    public void setShapeID_default(String shapeID_default) {
        this.shapeID_default = shapeID_default;
    }

    /**
     * Replaces the parent check: offsets are compared instead of position, so a change to posCurX
     * or posCurY alone still counts as default.
     */
    @Override
    public boolean isDefault(){
        if(this.offsetXcur != this.offsetXdefault){
            return false;
        }
        if(this.offsetYcur !=  this.offsetYdefault){
            return false;
        }
        if(this.angleCur != this.angleDefault){
            return false;
        }
        if(this.scaleCur != this.scaleDefault){
            return false;
        }
        return true;
    }

}

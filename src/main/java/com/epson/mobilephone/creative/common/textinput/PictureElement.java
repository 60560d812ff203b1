/*
 * Sticker element that shows either an illustration named by an ID string or a PhotoElement. The
 * setters keep the two apart: setting a contents ID drops the photo, and setting a photo clears
 * the ID. setDefContentsID sets both the default and the current ID.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.graphics.PointF;

import com.epson.sd.common.util.EpLog;

public class PictureElement extends MovableElement implements IMRStickerDataContentsOperation {
    private static final long serialVersionUID = -2713541647482487013L;
    private PhotoElement mPhoto = null;
    private String mIllustID = null;
    private String mIllustIDdefault = null;

    public PictureElement(){
        super();
        this.setID(MRSticker.MRDataType.Picture);
    }

    /**
     * When isDefault is true, the given position, size and ID also become the defaults. The photo
     * is kept only if illustID is null; with both null, neither is set and an info line is logged.
     */
    public PictureElement(PointF pos, float sizeXcur, float sizeYcur, String illustID, PhotoElement photo, Boolean isDefault)
    {
        super();
        this.setID(MRSticker.MRDataType.Picture);
        this.posCurX = pos.x;
        this.posCurY = pos.y;
        this.sizeXcur = sizeXcur;
        this.sizeYcur = sizeYcur;
        this.mIllustID = illustID;
        if(isDefault){
            posDefaultX = this.posCurX;
            posDefaultY = this.posCurY;
            this.sizeXdefault = this.sizeXcur;
            this.sizeYdefault = this.sizeYcur;
            this.mIllustIDdefault = mIllustID;
        }
        if(this.mIllustID == null) {
            if (photo != null) {
                mPhoto = photo;
            }
            else {
                EpLog.i("not Set Pictue and Photo.");
            }
        }

    }

    @Override
    public void setContentsID(String id) {
        this.mIllustID = id;
        mPhoto = null;
    }

    @Override
    public String getContentsID(){
        return mIllustID;
    }

    public void setDefContentsID(String id) {
        this.mIllustIDdefault = id;
        this.mIllustID = mIllustIDdefault;
    }

    @Override
    public String getDefContentsID(){
        return mIllustIDdefault;
    }

    /**
     * Does nothing when no photo is attached.
     */
    public void setPhotoFile(String isolateFile){
        if(mPhoto != null){
            mPhoto.setPhotoFileName(isolateFile);
        }
    }

    public void setPhoto(PhotoElement photo) {
        this.mPhoto = photo;
        this.mIllustID = null;
    }

    public PhotoElement getPhoto(){
        return mPhoto;
    }

    public void clearPhoto() {
        mPhoto = null;
    }
}

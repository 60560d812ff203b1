/*
 * Holds one photo slot of a collage layout: the clip frame (current and default top-left and size,
 * z-order, slot index, X/Y index arrays), the placed image (path or Uri, angle, scale, offset,
 * default center, size) and its crop edit state. Callers use the public fields directly or the
 * getter/setter pairs. The object setters store the reference passed in rather than a copy, so
 * later changes to that object show up in this slot. The copy constructor and clone() make copies
 * of different depth. resetImageParam() clears the image while keeping the clip frame.
 */
package com.epson.mobilephone.creative.variety.collageprint.data.layout;

import android.net.Uri;

import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_POINT;
import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_SIZE;

/**
 * Cloneable is implemented so that clone() below can start from super.clone() and then deep-copy
 * the point and size fields.
 */
public class LayoutPhotoData extends LayoutDrawData implements Cloneable {

    /**
     * The current and default clip frames are held in separate objects, so editing the current
     * frame never moves the default one unless both fields point at the same object via the
     * setters.
     */
    public TYPE_POINT clip_topleft;
    public TYPE_SIZE clip_size;
    public TYPE_POINT clip_default_topleft;
    public TYPE_SIZE clip_default_size;
    public int zindex;
    public int clip_index;
    /**
     * These arrays are not created by the no-arg constructor and stay null until set, so readers
     * must handle null.
     */
    public int[] clip_imagePositionXIndexList;
    public int[] clip_imagePositionYIndexList;

    public String image_imagepath;
    public Uri image_uri;
    public float image_angle;
    public float image_scale;
    public TYPE_POINT image_offset;
    public TYPE_POINT image_defaultCenter;
    public LayoutCropEdit cropEdit;
    public TYPE_SIZE image_size;

    /**
     * mCropRect is final, so setCropRect overwrites its four slots in place instead of replacing
     * the array.
     */
    private int mCropType;
    private final float[] mCropRect = new float[4]; // [0] left, [1] top, [2] right, [3] bottom

    public LayoutPhotoData() {
        this.clip_topleft = new TYPE_POINT();
        this.clip_size = new TYPE_SIZE();
        this.clip_default_topleft = new TYPE_POINT();
        this.clip_default_size = new TYPE_SIZE();

        // The path starts as an empty string rather than null, so the copy constructor's new
        // String(...) works on a freshly built object.
        this.image_imagepath = "";
        this.image_uri = null;
        this.image_angle = 0.0f;
        this.image_scale = 1.0f;
        this.image_offset = new TYPE_POINT(0.0f, 0.0f);
        this.image_defaultCenter = new TYPE_POINT();
        this.cropEdit = new LayoutCropEdit();
        this.image_size = new TYPE_SIZE();
    }

    /**
     * Copies clip points and sizes, index arrays, image fields and cropEdit into new objects, and
     * shares the Uri. zindex, mCropType and mCropRect are not copied and keep their defaults (0
     * and zeros). Inherited LayoutDrawData state comes from the implicit no-arg super() call, not
     * from the source.
     */
    LayoutPhotoData(LayoutPhotoData layoutPhotoData) {
        this.clip_topleft = new TYPE_POINT(layoutPhotoData.clip_topleft.px, layoutPhotoData.clip_topleft.py);
        this.clip_size = new TYPE_SIZE(layoutPhotoData.clip_size.sw, layoutPhotoData.clip_size.sh);
        this.clip_default_topleft = new TYPE_POINT(layoutPhotoData.clip_default_topleft.px, layoutPhotoData.clip_default_topleft.py);
        this.clip_default_size = new TYPE_SIZE(layoutPhotoData.clip_default_size.sw, layoutPhotoData.clip_default_size.sh);

        this.clip_index = layoutPhotoData.clip_index;

        // Copied element by element so the two objects never share an array; a null source array
        // leaves this one null.
        if (layoutPhotoData.clip_imagePositionXIndexList != null) {
            this.clip_imagePositionXIndexList = new int[layoutPhotoData.clip_imagePositionXIndexList.length];
            for (int i = 0; i < layoutPhotoData.clip_imagePositionXIndexList.length; i++) {
                this.clip_imagePositionXIndexList[i] = layoutPhotoData.clip_imagePositionXIndexList[i];
            }
        }
        if (layoutPhotoData.clip_imagePositionYIndexList != null) {
            this.clip_imagePositionYIndexList = new int[layoutPhotoData.clip_imagePositionYIndexList.length];
            for (int i = 0; i < layoutPhotoData.clip_imagePositionYIndexList.length; i++) {
                this.clip_imagePositionYIndexList[i] = layoutPhotoData.clip_imagePositionYIndexList[i];
            }
        }

        // Throws NullPointerException if the source path was set to null through
        // setImagePath(null).
        this.image_imagepath = new String(layoutPhotoData.image_imagepath);
        this.image_uri = layoutPhotoData.image_uri;
        this.image_angle = layoutPhotoData.image_angle;
        this.image_scale = layoutPhotoData.image_scale;
        this.image_offset = new TYPE_POINT(layoutPhotoData.image_offset.px, layoutPhotoData.image_offset.py);
        this.image_defaultCenter = new TYPE_POINT(layoutPhotoData.image_defaultCenter.px, layoutPhotoData.image_defaultCenter.py);
        this.cropEdit = new LayoutCropEdit(layoutPhotoData.cropEdit);
        // image_size is not taken from the source; the copy gets a fresh default size.
        this.image_size = new TYPE_SIZE();
    }

    @Override
    public LayoutPhotoData clone() {
        LayoutPhotoData data = (LayoutPhotoData) super.clone();
        data.clip_topleft = clip_topleft.clone();
        data.clip_size = clip_size.clone();
        data.clip_default_topleft = clip_default_topleft.clone();
        data.clip_default_size = clip_default_size.clone();
        data.image_offset = image_offset.clone();
        data.image_defaultCenter = image_defaultCenter.clone();

        return data;
    }

    public float getImageAngle() {
        return image_angle;
    }

    public void setImageAngle(float angle) {
        this.image_angle = angle;
    }

    /**
     * Returns the live point, so mutating it moves this slot's frame without calling setTopLeft.
     */
    public TYPE_POINT getTopLeft() {
        return clip_topleft;
    }

    public void setTopLeft(TYPE_POINT tp) {
        this.clip_topleft = tp;
    }

    public TYPE_SIZE getSize() {
        return this.clip_size;
    }

    public void setSize(TYPE_SIZE ts) {
        this.clip_size = ts;
    }

    public TYPE_POINT getDefaultTopLeft() {
        return this.clip_default_topleft;
    }

    public void setDefaultTopLeft(TYPE_POINT point) {
        this.clip_default_topleft = point;
    }

    public TYPE_SIZE getDefaultSize() {
        return this.clip_default_size;
    }

    public void setDefaultSize(TYPE_SIZE size) {
        this.clip_default_size = size;
    }

    public int getIndex() {
        return this.clip_index;
    }

    public void setIndex(int index) {
        this.clip_index = index;
    }

    public int[] getImagePositionXIndexList() {
        return clip_imagePositionXIndexList;
    }

    public void setImagePositionXIndexList(int[] positionXIndexList) {
        this.clip_imagePositionXIndexList = positionXIndexList;
    }

    public int[] getImagePositionYIndexList() {
        return clip_imagePositionYIndexList;
    }

    public void setImagePositionYIndexList(int[] positionYIndexList) {
        this.clip_imagePositionYIndexList = positionYIndexList;
    }

    public String getImagePath() {
        return image_imagepath;
    }

    public void setImagePath(String imagePath) {
        this.image_imagepath = imagePath;
    }

    public Uri getImageUri() {
        return image_uri;
    }

    public void setImageUri(Uri uri) {
        this.image_uri = uri;
    }

    public float getImageScale() {
        return this.image_scale;
    }

    public void setImageScale(float scale) {
        this.image_scale = scale;
    }

    public TYPE_POINT getImageOffset() {
        return image_offset;
    }

    public void setImageOffset(TYPE_POINT position) {
        this.image_offset = position;
    }

    /**
     * Writes into the existing offset object. If it was shared through setImageOffset(TYPE_POINT),
     * the caller's point changes too.
     */
    public void setImageOffset(float x, float y) {
        this.image_offset.px = x;
        this.image_offset.py = y;
    }

    public TYPE_POINT getImageDefaultCenter() {
        return this.image_defaultCenter;
    }

    public void setImageDefaultCenter(TYPE_POINT point) {
        this.image_defaultCenter = point;
    }

    /**
     * Replaces any existing crop edit with a new one, discarding earlier edits; getCropEdit then
     * returns this new instance.
     */
    public LayoutCropEdit createCropEdit() {
        this.cropEdit = new LayoutCropEdit();
        return this.cropEdit;
    }

    public LayoutCropEdit getCropEdit() {
        return this.cropEdit;
    }

    public void setCropType(int type) {
        mCropType = type;
    }

    public void setCropRect(float left, float top, float right, float bottom) {
        mCropRect[0] = left;
        mCropRect[1] = top;
        mCropRect[2] = right;
        mCropRect[3] = bottom;
    }

    /**
     * Restores the image fields to the no-arg constructor's values and leaves the clip frame,
     * cropEdit, image_size and crop settings untouched. Offset and default center are zeroed in
     * place, so holders of those references see zeros.
     */
    public void resetImageParam() {
        this.image_imagepath = "";
        this.image_uri = null;
        this.image_angle = 0.0f;
        this.image_scale = 1.0f;
        this.image_offset.set(0.0f, 0.0f);
        this.image_defaultCenter.set(0.0f, 0.0f);
    }
}

/*
 * Holds the edit transform of a drawn object: move offset mp, rotation ra and zoom os. It also
 * holds outline width st and colour stc, which the text drawing uses. The copy constructor copies
 * only offset, angle and zoom. reset restores zero offset, no rotation and zoom 1.
 */
package com.epson.mobilephone.creative.variety.collageprint.draw;

import com.epson.mobilephone.creative.variety.collageprint.data.TYPE_POINT;

public class EditInfo {

    float st;
    int stc;
    TYPE_POINT mp;
    float ra;
    float os;

    EditInfo() {
        mp = new TYPE_POINT(0,0);
        ra = 0f;
        os = 1f;
    }

    EditInfo(EditInfo editInfo) {
        mp = new TYPE_POINT(0,0);
        mp.px = editInfo.mp.px;
        mp.py = editInfo.mp.py;
        ra = editInfo.ra;
        os = editInfo.os;
    }

    public void reset() {
        update(0, 0, 0, 1);
    }

    public void resetZoom() {
        os = 1;
    }
    public void resetMovement() {
        mp.set(0, 0);
    }
    public void update(float px, float py, float angle, float scale) {
        mp.set(px, py);
        ra = angle;
        os = scale;
    }
}

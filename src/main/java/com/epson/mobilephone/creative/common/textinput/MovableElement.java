/*
 * Holds the current placement of a draggable sticker element: top-left position, size, rotation
 * angle in degrees and scale. These sit next to defaults kept in BasisElement. Callers set the
 * values one field at a time or through setCurInfo, which takes a center point and stores the
 * corner; getCurCenterPos converts back. getPointList combines all current values into the four
 * transformed corners. setDefault and isDefault reset or compare position, angle and scale against
 * the defaults.
 */
package com.epson.mobilephone.creative.common.textinput;

import android.graphics.PointF;

import com.epson.sd.common.util.EpLog;

import java.util.ArrayList;
import java.util.List;

public abstract class MovableElement extends BasisElement implements IMRStickerDataMovableOperation {
    private static final long serialVersionUID = -7500792611522252397L;

    protected float posCurX;
    protected float posCurY;

    protected float sizeXcur;
    protected float sizeYcur;

    protected float angleCur;

    protected float scaleCur = 1.0f;

    /**
     * Default angle starts at no rotation and default scale at 1; the default position is not set
     * here.
     */
    public MovableElement(){
        this.angleDefault = 0.0f;
        this.scaleDefault = 1.0f;
    }

    @Override
    public PointF getCurCenterPos() {
        PointF ret = new PointF(posCurX, posCurY);
        EpLog.d("MRT", "Cur Pos == " + ret.x + "," + ret.y);
        EpLog.d("MRT", " sizeXcur = "+sizeXcur+" sizeYcur = "+ sizeYcur);
        // The stored position is the top-left corner, so the center adds half the size: a corner
        // at (10,20) with size 40x30 gives (30,35).
        ret.offset(sizeXcur / 2.0f, sizeYcur / 2.0f);
        EpLog.d("MRT", " == " + ret.x + "," + ret.y);
        return ret;
    }

    @Override
    public PointF getCurPos() {
        return new PointF(posCurX, posCurY);
    }

    public void setCurPos(PointF pos) {
        posCurX = pos.x;
        posCurY = pos.y;
    }

    @Override
    public void setDefault(){
        posCurX = posDefaultX;
        posCurY = posDefaultY;
        angleCur = angleDefault;
        scaleCur = scaleDefault;
    }

    @Override
    public void setCurInfo(PointF centerPos, float curXsize, float curYsize, float angleDeg)
            throws MRStickerDataException
    {
        // Both sizes must be strictly positive; zero or negative throws and leaves every current
        // field unchanged. Example: center (50,50) with size 20x10 stores corner (40,45).
        if ((curXsize > 0.0f) && (curYsize > 0.0f)) {
            // The centerPos argument is converted to the top-left corner, which is how
            // getCurCenterPos treats the current position.
            posCurX = centerPos.x - curXsize / 2.0f;
            posCurY = centerPos.y - curYsize / 2.0f;

            sizeXcur = curXsize;
            sizeYcur = curYsize;

            angleCur = angleDeg;
        }else{
            throw new MRStickerDataException("size error");
        }
    }

    @Override
    public float getCurWidth(){
        return sizeXcur;
    }

    public void setCurWidth(float w){
        sizeXcur = w;
    }

    @Override
    public float getCurHeight() {
        return sizeYcur;
    }

    public void setCurHeight(float h){
        sizeYcur = h;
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
    public float getCurAngle() {
        return angleCur;
    }

    public void setCurAngle(float angle) { angleCur = angle;}

    /**
     * With updateDefault true the same value is also handed to the base class's setDefscale.
     */
    public void setCurScale(float scale, boolean updateDefault){
        scaleCur = scale;
        if(updateDefault){
            super.setDefscale(scale);
        }
    }

    public void setCurAngle(float angle, boolean updateDefault){
        angleCur = angle;
        if(updateDefault){
            super.setDefAngle(angle);
        }
    }

    /**
     * Corners are listed top-left, top-right, bottom-right, bottom-left, with (0,0) at top-left.
     * Each corner then goes through MathMethod.move by minus half the size, rotate by the angle in
     * radians, scale, and move to the current center, in that order.
     */
    public List<PointF> getPointList(){
        List<PointF> ps = new ArrayList<>();
        ps.add(new PointF((float)0.0, (float)0.0));
        ps.add(new PointF( getCurWidth(), (float)0.0));
        ps.add(new PointF( getCurWidth(), getCurHeight()));
        ps.add(new PointF( (float)0.0, getCurHeight()));

        PointF center = new PointF(-getCurWidth()/2, -getCurHeight()/2);
        //回転の中心を原点に合わせる
        for(int i=0;i<ps.size();i++){
            PointF p = ps.get(i);
            p = MathMethod.move(p, center);
            p = MathMethod.rotate(p, (float)Math.toRadians(getCurAngle()));
            p = MathMethod.scale(p, getCurScale());
            p = MathMethod.move(p, getCurCenterPos());
            ps.set(i, p);
        }
        return ps;
    }

    /**
     * Uses exact float equality, so any drift counts as changed; size is not compared.
     */
    public boolean isDefault(){
        if(this.posCurX != this.posDefaultX){
            return false;
        }
        if(this.posCurY !=  this.posDefaultY){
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

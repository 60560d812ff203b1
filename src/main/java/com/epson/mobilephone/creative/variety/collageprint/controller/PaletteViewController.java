/*
 * Shows and hides a palette panel inside a fragment's layout. showPaletteView finds the palette
 * container, sizes it, optionally attaches an entry animation, sets its touch-cancel flag, makes
 * it visible and inflates the given layout into it. closePalette hides the container and clears
 * its content once the exit animation ends, while quickClosePalette hides and clears it at once.
 * The fragment view and context from the last show call are kept in fields and used by the close
 * methods, so a show must come before any close. The animation, sizing and release hooks are empty
 * here, and subclasses supply behaviour by overriding them.
 */
package com.epson.mobilephone.creative.variety.collageprint.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomDummyFrameLayout;

public class PaletteViewController {
    /**
     * Fragment layout from the last showPaletteView call; the close methods look up the palette
     * container in it.
     */
    protected View mFragmentView;

    /**
     * Context from the last show call, used by closePalette to build the exit animation.
     */
    Context mContext;

    /*パレットを表示する*/
    public CustomDummyFrameLayout showPaletteView(final Context context, int id, View fragmentView) {
        // Opens with the entry animation enabled.
        return showPaletteView(context, id, fragmentView, true);
    }

    public CustomDummyFrameLayout showPaletteView(final Context context, int id, View fragmentView, boolean isMotion) {
        // Stored even when null, so a later close on a null view does nothing.
        mFragmentView = fragmentView;
        mContext = context;
        CustomDummyFrameLayout frame = null;

        if (mFragmentView != null) {
            frame = (CustomDummyFrameLayout) mFragmentView.findViewById(R.id.palette_container);
            if (frame != null) {
                // Sized now and again in onAnimationEnd, so the hook runs both before and after
                // the entry animation.
                changeViewSize(mFragmentView);

                if (isMotion) {
                    //前後のアニメーションを設定
                    Animation animation = getAnimetionIn(context);
                    // getAnimetionIn returns null in this class, so no animation is attached
                    // unless a subclass overrides it.
                    if (animation != null) {
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                changeViewSize(mFragmentView);
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }

                            @Override
                            public void onAnimationStart(Animation arg0) {

                            }

                        });
                        frame.setAnimation(animation);
                    }

                }

                // The flag is set true while the palette is open and reset to false in
                // closePaletteView.
                frame.setTouchEventCancel(true);
                frame.setVisibility(View.VISIBLE);

                //パレットの中身を遅延生成
                LayoutInflater.from(context).inflate(id, frame);

            }
        }

        // Null when fragmentView is null or holds no palette container.
        return frame;
    }

    /*パレットのViewサイズをレイアウトに合わせて可変させる*/
    private void changeViewSize(View fragmentView) {
        if (fragmentView != null) {
            CustomDummyFrameLayout frameLayout = (CustomDummyFrameLayout) fragmentView.findViewById(R.id.palette_container);

            if (frameLayout != null) {
                changeViewSize(frameLayout, fragmentView);
            }
        }
    }

    /**
     * Empty hook that receives the container and the fragment view; subclasses can resize the
     * palette here.
     */
    protected void changeViewSize(FrameLayout frameLayout, View fragmentView) {

    }

    /*パレットをアニメーションなしで閉じる*/
    public void quickClosePalette() {
        // Unlike closePalette, this clears the content at once and plays no exit animation.
        if (mFragmentView != null) {
            CustomDummyFrameLayout paletteFrame = (CustomDummyFrameLayout) mFragmentView.findViewById(R.id.palette_container);
            paletteFrame.setVisibility(View.INVISIBLE);

            closePaletteView();
        }
    }

    /*パレットを閉じる*/
    public void closePalette() {
        if (mFragmentView != null) {
            CustomDummyFrameLayout paletteFrame = (CustomDummyFrameLayout) mFragmentView.findViewById(R.id.palette_container);

            //前後のアニメーションを設定

            Animation animation = getAnimetionOut(mContext);

            // When an exit animation exists, content is cleared in onAnimationEnd, so the palette
            // keeps its views while it animates out.
            if (animation != null) {

                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        closePaletteView();
                    }
                });

                paletteFrame.setAnimation(animation);
            }

            paletteFrame.setVisibility(View.INVISIBLE);
        }

    }

    protected void setAnimetion(Context context, FrameLayout frameLayout) {

    }

    protected Animation getAnimetionIn(Context context) {
        return null;
    }

    protected Animation getAnimetionOut(Context context) {
        return null;
    }

    /*パレットを閉じる*/
    protected void closePaletteView() {
        // Both callers check mFragmentView before reaching this method.
        CustomDummyFrameLayout paletteFrame = (CustomDummyFrameLayout) mFragmentView.findViewById(R.id.palette_container);

        paletteFrame.removeAllViews();
        paletteFrame.setTouchEventCancel(false);

        // Runs last, after the inflated content views have been removed.
        releaseView();
    }

    /*遅延生成しているリソースを破棄する*/
    protected void releaseView() {
    }
}

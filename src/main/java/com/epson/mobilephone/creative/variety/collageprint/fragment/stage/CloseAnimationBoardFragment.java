/*
 * Plays a close animation on a board view, hides the view, and hands the next board's parameters
 * to a listener when the animation ends. The caller can therefore open the next board only after
 * the old one has animated away.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.stage;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;

class CloseAnimationBoardFragment {


    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ インターフェース
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    interface OnNotifyListener {
        void onNotify(CollageBaseFragment.BoardFragmentParams params);
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ メンバ変数
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    private CollageBaseFragment.BoardFragmentParams mNextParams;
    private OnNotifyListener mNotifyListener;


    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //＊ 閉じるアニメ
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    CloseAnimationBoardFragment(Context context, View boardFragmentView, int animeId, CollageBaseFragment.BoardFragmentParams nextPage, OnNotifyListener listener) {
        mNotifyListener = listener;

        // アニメーションのロード・セット
        Animation anime = AnimationUtils.loadAnimation(context, animeId);

        // 完了時に通知する
        anime.setAnimationListener(new Animation.AnimationListener() {
            // mNextParams is read when the animation ends, which is after the constructor has
            // stored nextPage, so the listener receives the value that was passed in.
            @Override
            public void onAnimationEnd(Animation animation) {
                // 終了通知
                mNotifyListener.onNotify(mNextParams);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        boardFragmentView.setAnimation(anime);
        // The view is hidden right away, but the attached animation still draws it until the
        // animation finishes; after that it stays hidden.
        boardFragmentView.setVisibility(View.INVISIBLE);

        // Can be null if the caller passed null, and that null is what onNotify then receives.
        mNextParams = nextPage;
    }

}

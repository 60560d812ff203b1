/*
 * Makes a view repeat its click while it is held. A long press starts a main-thread runnable that
 * calls performClick and reposts itself every interval. A touch-up or cancel, or the view becoming
 * disabled, clears the shared flag so the next run stops. Each bless call installs new long-click
 * and touch listeners on the view, replacing any set before.
 */
package com.epson.mobilephone.creative.common.widgets;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * 長押し連続クリック対応
 *  ※ Disable時の停止追加
 *
 */

public class LongTapRepeatAdapter {

    /**
     *  連続処理用、連打間隔ms
     */
    private static final int REPEAT_INTERVAL = 100;

    /**
     * viewに対して連打可能にする
     * @param view  対象View、クリックイベント必須
     */
    public static void bless(View view) {
        bless(REPEAT_INTERVAL, view);
    }

    /**
     * viewに対して連打可能にする
     * @param intervalTimeMillis    間隔 時間ms
     * @param view  対象View、クリックイベント必須
     */
    public static void bless(final int intervalTimeMillis, final View view) {
        // Runs on the main looper so performClick executes on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        // A local class holds the flag because the anonymous classes below can only capture
        // effectively final locals.
        class BooleanWrapper{ // 匿名クラス内から変更できるよう、フラグを包むクラス
            public boolean value;
            public BooleanWrapper(final boolean value) {
                this.value = value;
            }
        }
        final BooleanWrapper doConti = new BooleanWrapper(false);

        final Runnable repeatRunnable = new Runnable() {
            @Override
            public void run() {

                //  無効化されたら停止
                if(!view.isEnabled()) {
                    doConti.value = false;
                }

                if (!doConti.value) {
                    return;
                }
                view.performClick();
                handler.postDelayed(this, intervalTimeMillis);
            }
        };

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                doConti.value = true;
                // The first repeat click comes right after the long press, then one follows
                // roughly every interval ms while the flag stays true.
                handler.post(repeatRunnable);
                return true;
            }
        });

        // タッチイベントを奪わず、解除イベントとして実行
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    doConti.value = false;
                }
                // Returning false leaves normal click and long-click handling in place.
                return false;
            }
        });
    }

}

package com.epson.mobilephone.creative.main;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window insets for screens drawn edge to edge: the action bar keeps clear of the status bar and
 * the content of the navigation bar, and a panel can keep clear of the keyboard. The views' own
 * padding is kept and the insets are added to it.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * @param actionBarView view at the top (the toolbar), padded by the status bar
     * @param menuView      view below it (the content), padded by the navigation bar
     */
    public static void applyWindowInsets(@Nullable View actionBarView, @Nullable View menuView, Activity activity) {
        final int bars = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout();
        if (actionBarView != null) {
            // Padding is captured once, so every inset pass adds to the original values instead of
            // piling up.
            final int left = actionBarView.getPaddingLeft();
            final int top = actionBarView.getPaddingTop();
            final int right = actionBarView.getPaddingRight();
            final int bottom = actionBarView.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(actionBarView, (v, insets) -> {
                Insets inset = insets.getInsets(bars);
                // The toolbar takes the top inset and the content the bottom one. Together they
                // cover each bar once. For example, padding 8 with a 24 status bar gives a top of
                // 32 on every pass.
                v.setPadding(left + inset.left, top + inset.top, right + inset.right, bottom);
                // The insets are returned unconsumed so other views still receive them.
                return insets;
            });
        }
        if (menuView != null) {
            final int left = menuView.getPaddingLeft();
            final int top = menuView.getPaddingTop();
            final int right = menuView.getPaddingRight();
            final int bottom = menuView.getPaddingBottom();
            ViewCompat.setOnApplyWindowInsetsListener(menuView, (v, insets) -> {
                Insets inset = insets.getInsets(bars);
                v.setPadding(left + inset.left, top, right + inset.right, bottom + inset.bottom);
                return insets;
            });
        }
        // Requesting insets runs the new listeners now, even if insets were already dispatched.
        ViewCompat.requestApplyInsets(activity.getWindow().getDecorView());
    }

    /**
     * Pads the bottom of the view by the keyboard while it is shown (by the navigation bar
     * otherwise).
     */
    public static void applyWindowKeyboardInsets(@Nullable View view) {
        if (view == null) {
            return;
        }
        // Only the bottom is managed, so the other sides are read live.
        final int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            int ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            int nav = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            // The keyboard covers the navigation bar, so the larger of the two is used, not their
            // sum. For example, 16 + max(300, 48) gives 316.
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom + Math.max(ime, nav));
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }
}

package com.epson.sd.common.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Small view helpers shared by the screens.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Sets d as the view's background; a null drawable removes it.
     */
    public static void setBackground(View view, Drawable d) {
        // The view is not checked; a null view throws NullPointerException.
        view.setBackground(d);
    }
}

/*
 * Sizes the guide's web view in dp from the display size, and converts between pixels and dp using
 * the display density.
 */
package com.epson.mobilephone.common.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;

public class Utils {
    public static int WEBVIEW_300DP_SIZE = 300;
    public static int WEBVIEW_500DP_SIZE = 500;

    public static int LAYOUT_MEARGIN = 32;

    /**
     * Takes the display's shorter side in dp and uses 70% of it. Results of 532 or more are capped
     * at 500: a 360 x 640 dp screen gives 252, while 800 x 1280 gives 560, which becomes 500. A
     * result between 500 and 531 stays as it is, e.g. 750 dp gives 525. A zero dimension falls
     * back to 300.
     */
    public static int getWebViewDP(Activity activity,Context context)
    {
        int size;
        float dpx = pxtodp(getDisplaySize(activity).x,context); //x dp
        float dpy = pxtodp(getDisplaySize(activity).y,context); //y dp

        if(dpy == 0
                || dpx == 0)
        {
            size = WEBVIEW_300DP_SIZE;
        }
        else
        {
            if(dpy < dpx)
            {
                size = (int)(dpy*0.7); //最短辺の70パーセントにする

                if(size >= WEBVIEW_500DP_SIZE+LAYOUT_MEARGIN)
                {
                    size = WEBVIEW_500DP_SIZE;
                }
            }
            else
            {
                size = (int)(dpx*0.7); //最短辺の70パーセントにする

                if(size >= WEBVIEW_500DP_SIZE+LAYOUT_MEARGIN)
                {
                    size = WEBVIEW_500DP_SIZE;
                }
            }
        }
        return size;
    }

    public static Point getDisplaySize(Activity activity){
        // Returns the display width and height in pixels, as reported by Display.getSize.
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        defaultDisplay.getSize(size);

        return size;
    }

    public static float pxtodp(int px,Context context){
        // px / (dpi/160)
        float dp = px / context.getResources().getDisplayMetrics().density;
        return dp;
    }

    public static float dptopx(int dp,Context context)
    {

        // desity * dp
        float px = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics() );
        return px;
    }
}

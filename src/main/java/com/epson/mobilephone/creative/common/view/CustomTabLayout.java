/*
 * Spreads TabLayout's tabs evenly across the available width by giving each tab view a minimum
 * width before the normal measure pass runs. Any pixels left over from the division go one each to
 * the first tabs, so the tabs fill the whole width.
 */
package com.epson.mobilephone.creative.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {
    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Child 0 is cast to the ViewGroup that holds the tab views; any other child type makes
        // the cast throw.
        ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);

        int childCount = slidingTabStrip.getChildCount();
        if (childCount > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int temp = width / childCount;
            // For example, width 1000 with 3 tabs gives 333 and remainder 1, so the widths are
            // 334, 333 and 333, totaling 1000.
            int remainder = width % childCount;
            // add remainder to  get the whole width in all tabs
            for (int i = 0; i < childCount; i++) {
                View child = slidingTabStrip.getChildAt(i);
                if (remainder > 0) {
                    child.setMinimumWidth(temp + 1);
                    remainder--;
                } else {
                    child.setMinimumWidth(temp);
                }

            }
        }

        // Runs after the minimum widths are set so the measure pass takes them into account.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

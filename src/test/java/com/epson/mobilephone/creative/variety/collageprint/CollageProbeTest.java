package com.epson.mobilephone.creative.variety.collageprint;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.epson.mobilephone.creative.main.HomeDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = ShadowCollageEGLContext.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class CollageProbeTest {
    @Test
    public void probe() throws Exception {
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        HomeDashboardActivity act = Robolectric.buildActivity(HomeDashboardActivity.class).setup().get();
        for (int i = 0; i < 30; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
        dump(act.getWindow().getDecorView(), "");
    }
    static void dump(View v, String ind) {
        String id = ""; try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (RuntimeException e) { id = "#" + v.getId(); }
        System.out.println("PROBE " + ind + v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v.hasOnClickListeners() ? " CLICK" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}

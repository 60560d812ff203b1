package com.epson.mobilephone.creative.variety.collageprint;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleDesignPaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = ShadowCollageEGLContext.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class CollageProbeTest {
    @Test
    public void probe() throws Exception {
        CollageScreen screen = new CollageScreen();
        Intent intent = screen.startFromHome(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.FunctionName_Creative_DesignPaper));
        System.out.println("PROBE intent " + intent);
        screen.start(RoleDesignPaperActivity.class, intent);
        screen.shot("/tmp/dp1.png");
        dump(screen.activity.getWindow().getDecorView(), "");
    }
    static void dump(View v, String ind) {
        String id = ""; try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (RuntimeException e) { id = "#" + v.getId(); }
        System.out.println("PROBE " + ind + v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v.hasOnClickListeners() ? " CLICK" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}

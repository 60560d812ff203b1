package com.epson.mobilephone.creative.variety.collageprint;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.variety.collageprint.activity.RoleCollageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = ShadowCollageEGLContext.class)
public class CollageProbeTest {
    @Test
    public void probe() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RoleCollageActivity.class);
        intent.putExtra("function_launch_from", 1);
        CollagePrint.getInstance(false).setCollageMode(1);
        org.robolectric.android.controller.ActivityController<RoleCollageActivity> c = Robolectric.buildActivity(RoleCollageActivity.class, intent);
        RoleCollageActivity act = c.setup().get();
        settle();
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            System.out.println("FRAG " + f);
            for (Fragment g : f.getChildFragmentManager().getFragments()) System.out.println("  CHILD " + g);
        }
        View root = act.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        settle();
        dump(root, "");
        List<RecyclerView> rvs = new ArrayList<>();
        find(root, RecyclerView.class, rvs);
        for (RecyclerView rv : rvs) System.out.println("RV " + rv.getId() + " items=" + (rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount()) + " children=" + rv.getChildCount());
        View item = root.findViewById(com.epson.mobilephone.creative.R.id.object_item);
        System.out.println("ITEM " + item);
        item.performClick();
        settle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        settle();
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            System.out.println("FRAG2 " + f);
            for (Fragment g : f.getChildFragmentManager().getFragments()) System.out.println("  CHILD2 " + g);
        }
        dump(root, "");
        shot(root, "/tmp/probe-edit.png");
    }
    static void shot(View root, String path) throws Exception {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(path)) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
    }
    static void settle() throws Exception { for (int i = 0; i < 15; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(60); } }
    static <T> void find(View v, Class<T> c, List<T> out) { if (c.isInstance(v)) out.add(c.cast(v)); if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), c, out); }
    static void dump(View v, String ind) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}

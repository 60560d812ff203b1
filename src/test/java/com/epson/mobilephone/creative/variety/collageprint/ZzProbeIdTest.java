package com.epson.mobilephone.creative.variety.collageprint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleDiscLabelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzProbeIdTest {
    @Test
    public void probe() throws Exception {
        Activity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CollagePrint.launchDiscLabelMode(home, 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        RoleDiscLabelActivity editor = Robolectric.buildActivity(RoleDiscLabelActivity.class, intent).setup().get();
        settle(editor);
        editor.findViewById(R.id.object_item).performClick();
        settle(editor);
        dumpFrags(editor);
        View root = editor.getWindow().getDecorView();
        dump(root, "");
        click(editor, R.id.select_menu);
        clickText(editor, "Photo");
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        System.out.println("PICK " + pick.intent);
        File photo = photo(editor);
        Intent picked = new Intent();
        ArrayList<String> list = new ArrayList<>(); list.add(photo.getPath());
        picked.putStringArrayListExtra("imageList", list);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        settle(editor);
        System.out.println("PHOTOS " + CollagePrint.getInstance(false).getDocumentData().getPageDataList().get(0).getLayoutData());
        click(editor, R.id.select_menu);
        clickText(editor, "Disc Options");
        dumpFrags(editor);
        dump(root, "");
        click(editor, R.id.option_outer_diameter_minus_button);
        click(editor, R.id.option_inner_diameter_plus_button);
        System.out.println("DIAM " + CollagePrint.getInstance(false).getDocumentData().getPageDataList().get(0).getLayoutData().getDiscLabelData().getInner()+" "+CollagePrint.getInstance(false).getDocumentData().getPageDataList().get(0).getLayoutData().getDiscLabelData().getOuter());
        click(editor, R.id.close_button);
        click(editor, R.id.select_menu);
        clickText(editor, "Stamp");
        dumpFrags(editor);
        dump(root, "");
        click(editor, R.id.object_item);
        dumpFrags(editor);
        click(editor, R.id.execute_button);
        dumpFrags(editor);
        dump(root, "");
        System.out.println("NEXT " + shadowOf(editor).getNextStartedActivity());
        click(editor, R.id.settings_info_panel);
        System.out.println("NEXT2 " + shadowOf(editor).getNextStartedActivity());
    }

    static File photo(Activity a) throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.rgb(200, 60, 30));
        File f = new File(a.getFilesDir(), "photo.jpg");
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, o); }
        return f;
    }

    static void clickText(FragmentActivity a, String text) throws Exception {
        View v = findText(a.getWindow().getDecorView(), text);
        System.out.println("CLICKTEXT " + text + " " + v);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        settle(a);
    }
    static View findText(View v, String t) {
        if (v instanceof TextView && t.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = findText(((ViewGroup) v).getChildAt(i), t); if (r != null) return r; }
        return null;
    }

    static void click(FragmentActivity a, int id) throws Exception {
        View v = a.findViewById(id);
        System.out.println("CLICK " + v);
        v.performClick();
        settle(a);
    }

    static void settle(Activity a) throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = a.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Thread.sleep(30);
        }
    }
    static void dumpFrags(FragmentActivity act) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            System.out.println("FRAG " + f);
            for (Fragment g : f.getChildFragmentManager().getFragments()) System.out.println("  CHILD " + g);
        }
    }
    static void dump(View v, String ind) {
        String id = v.getId() > 0 ? safeName(v) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
    static String safeName(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "" + v.getId(); } }
}

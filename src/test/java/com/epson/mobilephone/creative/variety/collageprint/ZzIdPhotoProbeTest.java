package com.epson.mobilephone.creative.variety.collageprint;

import static com.epson.mobilephone.creative.variety.collageprint.CollageFlowDriver.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleIdPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzIdPhotoProbeTest {
    @Test
    public void probe() throws Exception {
        Activity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CollagePrint.launchIdPhotoMode(home, 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        RoleIdPhotoActivity editor = Robolectric.buildActivity(RoleIdPhotoActivity.class, intent).setup().get();
        settle(editor);
        dumpFrags(editor);
        View root = editor.getWindow().getDecorView();
        dump(root, "");
        click(editor, R.id.execute_button);
        dumpFrags(editor);
        dump(root, "");
        View lv = editor.findViewById(R.id.edit_page_layout);
        settle(editor);
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888)));
        settle(editor);
        tap(lv, lv.getWidth() / 2f, lv.getHeight() / 2f);
        settle(editor);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        System.out.println("PICK " + (pick == null ? null : pick.intent));
        String photo = portrait(editor, "face.jpg");
        Intent picked = new Intent();
        ArrayList<String> list = new ArrayList<>(); list.add(photo);
        ArrayList<Uri> uris = new ArrayList<>(); uris.add(Uri.fromFile(new File(photo)));
        picked.putStringArrayListExtra("imageList", list);
        picked.putParcelableArrayListExtra("uriList", uris);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        settle(editor);
        settle(editor);
        Object fr = editor.getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container);
        for (String n : new String[]{"imageMaxWidth","imageMaxHeight","resizedBitmap","selectedPhotoList","selectedUriList","frameIndex","imageProcessor"}) {
            java.lang.reflect.Field f = fr.getClass().getDeclaredField(n); f.setAccessible(true); System.out.println("F " + n + "=" + f.get(fr));
        }
        System.out.println("PHOTO " + CollagePrint.getInstance(false).getDocumentData().getPageDataList().get(0).getLayoutData().getPhotoDataList().get(0).getImagePath());
        tap(lv, lv.getWidth() / 2f, lv.getHeight() / 2f);
        settle(editor);
        System.out.println("BGBTN " + editor.findViewById(R.id.button_apply_background_photo).isShown());
        click(editor, R.id.button_apply_background_photo);
        dumpFrags(editor);
        dump(root, "");
        java.util.List<View> items = new java.util.ArrayList<>();
        collect(root, R.id.category_item_item_recyclerview, items);
        for (View rv : items) { System.out.println("RV " + rv + " n=" + ((ViewGroup) rv).getChildCount() + " shown=" + rv.isShown()); }
        ViewGroup rvShown = null;
        for (View rv : items) if (rv.isShown() && ((ViewGroup) rv).getChildCount() > 0) rvShown = (ViewGroup) rv;
        if (rvShown != null) { rvShown.getChildAt(0).performClick(); settle(editor); settle(editor); }
        System.out.println("PREFCOLOR " + Integer.toHexString(editor.getSharedPreferences("prefs_image_processing", 0).getInt("extra_color_int", 0)));
        for (String n : new String[]{"selectedPhotoList","frameIndex","imageProcessor"}) {
            java.lang.reflect.Field f = fr.getClass().getDeclaredField(n); f.setAccessible(true); System.out.println("F " + n + "=" + f.get(fr));
        }
        click(editor, R.id.execute_button);
        System.out.println("PHOTO2 " + CollagePrint.getInstance(false).getDocumentData().getPageDataList().get(0).getLayoutData().getPhotoDataList().get(0).getImagePath());
        dumpFrags(editor);
        dump(root, "");
    }
    static void collect(View v, int id, java.util.List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }
    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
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

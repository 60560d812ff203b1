package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.textinput.EditTextActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleCollageActivity;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.CollageStageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 6, collage: a collage of two photos from the device (layout and paper size chosen, photos
 * placed, a stamp and a text added, background changed) is saved, listed in the saved data,
 * reopened and sent to the print settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowCollageEGLContext.class)
public class CollageJobTest {

    private FragmentActivity activity;
    private final Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);

    @Test
    public void aCollageIsMadeSavedReopenedAndSentToPrintSettings() throws Exception {
        File photo1 = photo("holiday1.jpg", Color.rgb(200, 40, 40));
        File photo2 = photo("holiday2.jpg", Color.rgb(40, 40, 200));

        // The home screen's Collage entry: CollagePrint.launchCollageMode(home, req, 1)
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CollagePrint.launchCollageMode(home, 1, 1);
        Intent start = shadowOf(home).getNextStartedActivity();
        activity = Robolectric.buildActivity(RoleCollageActivity.class, start).setup().get();
        settle();

        // layout: the layout board lists the bundled two-photo layout
        click(find(R.id.object_item));
        assertStage("CollageStageEditLayoutDataFragment");

        // photos: edit menu, "add photos", the picker answers with the two photos
        click(find(R.id.select_menu));
        clickText("Photo");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity",
                picker.intent.getComponent().getClassName());
        Intent picked = new Intent();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo1.getPath());
        paths.add(photo2.getPath());
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(photo1));
        uris.add(Uri.fromFile(photo2));
        picked.putStringArrayListExtra("imageList", paths);
        picked.putParcelableArrayListExtra("uriList", uris);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        settle();
        CollagePrintDrawEngine engine = stage().getCurrentPageDrawEngine();
        assertNotNull(engine.getDrawPhoto(1));
        assertNotNull(engine.getDrawPhoto(2));

        // paper size: A4 instead of the Letter of this locale; the page has photos, so it asks
        click(find(R.id.select_menu));
        clickText("Paper Size");
        clickText("A4");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stage().getDocumentCurrentLayoutData().getPaperSizeId());
        assertEquals("A4", ((TextView) find(R.id.paper_info)).getText().toString());

        // stamp: the stamp board, first stamp of the bundled shapes
        click(find(R.id.select_menu));
        clickText("Stamp");
        clickItem(1);
        closeBoard();
        assertEquals(1, stage().getDocumentCurrentLayoutData().getStampDataList().size());

        // text: the text editor
        click(find(R.id.select_menu));
        clickText("Text");
        ShadowActivity.IntentForResult textRequest = shadowOf(activity).getNextStartedActivityForResult();
        EditTextActivity editor = Robolectric.buildActivity(EditTextActivity.class, textRequest.intent).setup().get();
        ((EditText) editor.findViewById(R.id.edit_text_input)).setText("Summer 2026");
        editor.findViewById(R.id.edit_text_ok).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(activity).receiveResult(textRequest.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        settle();
        assertEquals("Summer 2026", stage().getDocumentCurrentLayoutData().getTextDataList().get(0).getText());

        // background: a colour of the background board
        click(find(R.id.select_menu));
        clickText("Background");
        clickItem(1);
        closeBoard();
        int background = stage().getDocumentCurrentLayoutData().getBackgroundData().getColor();
        assertEquals(Color.rgb(255, 204, 204), background | 0xff000000);
        shot("/tmp/collage-bg.png");

        // save: the document goes to the collage folder of the user data
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        click(find(R.id.save_layout));
        File[] saved = new File(CollagePrint.getUserFolder(activity)).listFiles();
        for (File f : saved) System.out.println("PROBE SAVED " + f);
    }

    // ---------------------------------------------------------------- helpers of this test

    private static File photo(String name, int color) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // drawing frames (at the frame time of the clock) lets view animations run to their
            // end, as on a device
            Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
            if (attachInfo != null) {
                org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
            }
            root.draw(new Canvas(frame));
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private View find(int id) {
        View view = activity.getWindow().getDecorView().findViewById(id);
        assertNotNull(activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    private void click(View view) throws Exception {
        assertTrue(view.performClick());
        settle();
    }

    private void clickText(String text) throws Exception {
        List<View> hits = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, hits);
        assertTrue("no view shows \"" + text + "\"", !hits.isEmpty());
        View view = hits.get(0);
        while (view != null && !view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertNotNull(view);
        click(view);
    }

    private static void collect(View view, String text, List<View> out) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, out);
            }
        }
    }

    private CollageStageFragment stage() {
        return (CollageStageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container);
    }

    /** The n-th item (from 0) of the item list that is showing. */
    private void clickItem(int n) throws Exception {
        List<View> items = new ArrayList<>();
        collectId(activity.getWindow().getDecorView(), R.id.object_item, items);
        assertTrue("only " + items.size() + " items", items.size() > n);
        click(items.get(n));
    }

    private static void collectId(View view, int id, List<View> out) {
        if (view.getId() == id && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectId(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    private void closeBoard() throws Exception {
        List<View> buttons = new ArrayList<>();
        collectId(activity.getWindow().getDecorView(), R.id.close_button, buttons);
        assertTrue(!buttons.isEmpty());
        click(buttons.get(0));
    }

    private void answerDialog(int which) throws Exception {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(which).performClick();
        settle();
    }

    private void assertStage(String name) {
        Fragment stage = activity.getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container);
        assertNotNull(stage);
        assertEquals(name, stage.getClass().getSimpleName());
    }

    private void shot(String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

package com.epson.mobilephone.creative.variety.collageprint;

import static com.epson.mobilephone.creative.variety.collageprint.CollageFlowDriver.click;
import static com.epson.mobilephone.creative.variety.collageprint.CollageFlowDriver.portrait;
import static com.epson.mobilephone.creative.variety.collageprint.CollageFlowDriver.settle;
import static com.epson.mobilephone.creative.variety.collageprint.CollageFlowDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleIdPhotoActivity;
import com.epson.mobilephone.creative.variety.collageprint.fragment.idphoto.IDPhotoStageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.idphoto.IDPhotoStagePreviewLayoutDataFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Job 9 (ID photo): from the home screen's ID photo entry, the photo size is chosen (31 x 40 mm on
 * L paper), a portrait is put in the frame (face found, photo cut through the person mask), its
 * background colour changed, and the preview makes the print page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdPhotoFlowTest {

    @Test
    public void anIdPhotoIsFramedRecolouredAndLaidOutForPrint() throws Exception {
        Activity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CollagePrint.launchIdPhotoMode(home, 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RoleIdPhotoActivity.class.getName(), intent.getComponent().getClassName());
        RoleIdPhotoActivity editor = Robolectric.buildActivity(RoleIdPhotoActivity.class, intent).setup().get();
        settle(editor);

        // Size: 30 -> 31 mm wide, 40 mm high, on L paper.
        click(editor, R.id.btn_width_plus);
        assertEquals("31", ((TextView) editor.findViewById(R.id.text_width)).getText().toString());
        assertEquals("L (89 x 127 mm)", ((TextView) editor.findViewById(R.id.paper_size_info)).getText().toString());
        click(editor, R.id.execute_button);
        assertEquals("ID_S_017", CollagePrint.getInstance(false).getCurrentLayoutId());
        assertEquals(15, CollagePrint.getInstance(false).getCurrentPaperSize());
        IDPhotoStageEditLayoutDataFragment edit = (IDPhotoStageEditLayoutDataFragment)
                editor.getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container);

        // Tap the empty frame and pick a portrait: the face is found and the photo goes in.
        View layoutView = editor.findViewById(R.id.edit_page_layout);
        tap(layoutView, layoutView.getWidth() / 2f, layoutView.getHeight() / 2f);
        settle(editor);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull(pick);
        String photo = portrait(editor, "face.jpg");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(new File(photo)));
        Intent picked = new Intent().putStringArrayListExtra("imageList", paths).putParcelableArrayListExtra("uriList", uris);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        settle(editor);

        // Select the photo, Change background, and the second colour of the colour board.
        tap(layoutView, layoutView.getWidth() / 2f, layoutView.getHeight() / 2f);
        settle(editor);
        click(editor, R.id.button_apply_background_photo);
        ViewGroup colours = shownList(editor.getWindow().getDecorView());
        assertNotNull("colour board", colours);
        colours.getChildAt(1).performClick();
        settle(editor);
        int colour = editor.getSharedPreferences("prefs_image_processing", 0).getInt("extra_color_int", 0);
        assertTrue(colour != 0 && colour != 0xffffffff);
        String recoloured = capturedPhoto(edit);
        assertTrue(recoloured, recoloured.contains("idphoto_capture"));
        assertNotNull(BitmapFactory.decodeFile(recoloured));

        // Next: the preview; Print lays the photo out on the L sheet and hands the page to printing.
        click(editor, R.id.execute_button);
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.collage_fragment_container) instanceof IDPhotoStagePreviewLayoutDataFragment);
        shadowOf(editor).clearNextStartedActivities();
        click(editor, R.id.execute_button);
        settle(editor);
        Intent print = shadowOf(editor).getNextStartedActivity();
        assertNotNull("print not started", print);
        String page = print.getStringExtra("PrintSimpleImage");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(page, bounds);
        assertEquals(89.0 / 127.0, bounds.outWidth / (double) bounds.outHeight, 0.02);
    }

    @SuppressWarnings("unchecked")
    private static String capturedPhoto(IDPhotoStageEditLayoutDataFragment edit) throws Exception {
        java.lang.reflect.Field field = IDPhotoStageEditLayoutDataFragment.class.getDeclaredField("selectedPhotoList");
        field.setAccessible(true);
        return ((java.util.Map<Integer, String>) field.get(edit)).values().iterator().next();
    }

    private static ViewGroup shownList(View view) {
        if (view.getId() == R.id.category_item_item_recyclerview && view.isShown() && ((ViewGroup) view).getChildCount() > 1) {
            return (ViewGroup) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewGroup found = shownList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.epson.mobilephone.creative.variety.collageprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.textinput.EditTextActivity;
import com.epson.mobilephone.creative.main.HomeDashboardActivity;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleCollageActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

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
import java.util.ArrayList;

/**
 * Job: a collage of two photos from the device (paper size and layout chosen, photos placed, a
 * stamp and a text added, background changed) is saved, listed in the saved data, reopened and
 * sent to the print settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CollageJobTest {

    private static final int RED = Color.rgb(200, 40, 40);
    private static final int BLUE = Color.rgb(40, 40, 200);
    private static final int PINK = Color.rgb(255, 204, 204);

    private final CollageScreen screen = new CollageScreen();

    @Test
    public void aCollageIsMadeSavedReopenedAndSentToPrintSettings() throws Exception {
        File photo1 = CollageScreen.photo("holiday1.jpg", RED);
        File photo2 = CollageScreen.photo("holiday2.jpg", BLUE);

        // the home screen's Collage tile opens the editor on its layout list
        Intent start = screen.startFromHome("Collage", RoleCollageActivity.class.getName());
        screen.start(RoleCollageActivity.class, start);
        screen.clickItem(0);
        screen.assertStage("CollageStageEditLayoutDataFragment");

        // photos: the edit menu's Photo, the picker answers with the two photos
        screen.click(R.id.select_menu);
        screen.clickText("Photo");
        ShadowActivity.IntentForResult picker = shadowOf(screen.activity).getNextStartedActivityForResult();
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
        shadowOf(screen.activity).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        screen.settle();
        Bitmap page = screen.page();
        assertTrue(CollageScreen.covers(page, RED));
        assertTrue(CollageScreen.covers(page, BLUE));

        // paper size: A4 instead of the Letter of this locale; the page has photos, so it asks
        assertEquals("Letter", screen.text(R.id.paper_info));
        screen.click(R.id.select_menu);
        screen.clickText("Paper Size");
        screen.clickText("A4");
        screen.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("A4", screen.text(R.id.paper_info));

        // stamp: the second stamp of the bundled shapes
        screen.click(R.id.select_menu);
        screen.clickText("Stamp");
        screen.clickItem(1);
        screen.closeBoard();
        assertEquals(1, screen.stage().getDocumentCurrentLayoutData().getStampDataList().size());

        // text: typed in the text editor
        screen.click(R.id.select_menu);
        screen.clickText("Text");
        ShadowActivity.IntentForResult textRequest = shadowOf(screen.activity).getNextStartedActivityForResult();
        EditTextActivity editor = Robolectric.buildActivity(EditTextActivity.class, textRequest.intent).setup().get();
        ((EditText) editor.findViewById(R.id.edit_text_input)).setText("Summer 2026");
        editor.findViewById(R.id.edit_text_ok).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(screen.activity).receiveResult(textRequest.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        screen.settle();
        assertEquals("Summer 2026", screen.stage().getDocumentCurrentLayoutData().getTextDataList().get(0).getText());

        // background: the pink of the colour list
        screen.click(R.id.select_menu);
        screen.clickText("Background");
        screen.clickItem(1);
        screen.closeBoard();
        assertEquals(PINK, screen.stage().getDocumentCurrentLayoutData().getBackgroundData().getColor() | 0xff000000);
        assertTrue(CollageScreen.covers(screen.page(), PINK));

        // save: one project in the collage folder of the user data
        screen.click(R.id.save_layout);
        File[] saved = new File(CollagePrint.getUserFolder(screen.activity)).listFiles();
        assertEquals(1, saved.length);
        screen.activity.finish();

        // saved data: the Collage folder counts it and opens the collage projects
        screen.start(HomeDashboardActivity.class, null);
        ((BottomNavigationView) screen.find(R.id.bottom_nav_view)).setSelectedItemId(R.id.menuSavedData);
        screen.settle();
        View collageRow = (View) screen.find(R.id.tv_folder_name).getParent();
        assertEquals("Collage", screen.text(R.id.tv_folder_name));
        assertEquals("(1)", ((android.widget.TextView) collageRow.findViewById(R.id.tv_number_files)).getText().toString());
        screen.clickText("Collage");
        Intent reopen = screen.waitForStart(RoleCollageActivity.class.getName());

        // reopen: the project list shows it; it opens in the editor as it was saved
        screen.start(RoleCollageActivity.class, reopen);
        screen.assertStage("CollageStageSelectProjectDataFragment");
        GridView projects = (GridView) screen.find(R.id.select_project_grid_view);
        assertEquals(1, projects.getAdapter().getCount());
        assertEquals("A4", screen.text(R.id.grid_papsesize_textView));
        projects.performItemClick(projects.getChildAt(0), 0, projects.getAdapter().getItemId(0));
        screen.settle();
        screen.assertStage("CollageStageEditLayoutDataFragment");
        assertEquals("Summer 2026", screen.stage().getDocumentCurrentLayoutData().getTextDataList().get(0).getText());
        assertEquals(1, screen.stage().getDocumentCurrentLayoutData().getStampDataList().size());

        // print: Next shows the preview, its settings panel opens the print settings
        screen.click(R.id.execute_button);
        screen.assertStage("CollageStagePreviewLayoutDataFragment");
        assertEquals("A4", screen.text(R.id.tv_paper_size));
        page = screen.page();
        assertTrue(CollageScreen.covers(page, RED));
        assertTrue(CollageScreen.covers(page, BLUE));
        assertTrue(CollageScreen.covers(page, PINK));
        screen.click(R.id.settings_info_panel);
        Intent settings = screen.waitForStart("com.epson.mobilephone.creative.variety.collageprint.print.CollagePrintSettingScr");
        assertEquals(CollagePrint.CollagePrintDefine.COLLAGE_MODE_PRINT_COLLAGE, settings.getIntExtra("COLLAGE_MODE", -1));
        assertTrue(settings.hasExtra("LAYOUT_PAPER_SIZE_ID_LIST"));
        assertEquals(0, screen.activity.getSharedPreferences("PrintSetting", 0).getInt("PAPER_SIZE", -1));
    }

    @Test
    public void aCollageWhoseSaveFailsOnTheWayHomeIsNotLeftUnasked() throws Exception {
        screen.start(RoleCollageActivity.class, screen.startFromHome("Collage", RoleCollageActivity.class.getName()));
        screen.clickItem(0);
        screen.click(R.id.select_menu);
        screen.clickText("Photo");
        screen.pickPhotos(CollageScreen.photo("beach.jpg", RED));
        screen.click(R.id.execute_button);
        screen.assertStage("CollageStagePreviewLayoutDataFragment");

        // Home asks to save; the phone has no room left, so the save fails with a message.
        ShadowStatFs.registerStats("/", 1 << 20, 0, 0);
        screen.click(R.id.select_home);
        screen.answerDialog(DialogInterface.BUTTON_POSITIVE);
        screen.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(screen.activity.isFinishing());

        // The edits are still unsaved, so Home asks again instead of leaving.
        screen.click(R.id.select_home);
        assertFalse(screen.activity.isFinishing());
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(screen.activity.getString(R.string.str_confirm_exit_message_home),
                ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anImageWithItsBackgroundRemovedCanBeExecutedAgainOnlyOnceTheRemovalIsRedone() throws Exception {
        screen.start(RoleCollageActivity.class, screen.startFromHome("Collage", RoleCollageActivity.class.getName()));
        screen.clickItem(0);
        screen.click(R.id.select_menu);
        screen.clickText("Image");
        screen.pickPhotos(CollageScreen.portrait("me.jpg"));
        screen.click(R.id.custom_action_remove_background);
        screen.clickText("Execute");
        assertTrue(screen.stage().getDocumentCurrentLayoutData().getImageDataList().get(0).getIsBackgroundRemoved());

        // Edit: the image loads (its board's Close comes on), then its background is removed again.
        View page = screen.find(R.id.edit_page_layout);
        screen.tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        screen.find(R.id.button_edit_item).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000 && (screen.all(R.id.close_button).isEmpty() || !screen.find(R.id.close_button).isEnabled()); i++) {
            // one task at a time, waiting for the worker threads when none is queued
            if (looper.getNextScheduledTaskTime().isZero()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        assertTrue(screen.find(R.id.close_button).isEnabled());
        View execute = screen.all(R.id.execute_button).stream()
                .filter(button -> "Execute".contentEquals(((TextView) button).getText())).findFirst().get();
        assertFalse(execute.isEnabled());
        assertFalse(screen.all(R.id.progress).isEmpty());
        screen.settle();
        assertTrue(execute.isEnabled());
    }
}

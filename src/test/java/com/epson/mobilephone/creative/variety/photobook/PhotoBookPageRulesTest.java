/*
 * Checks two photo book rules. The page list screen reorders and deletes pages of a saved book and
 * hands the edits back. DateSelectDialog maps the stored calendar choice to a frame name that
 * stays within its list. The page test saves a book through one CBDataManager before opening
 * ActivitySelectPage, and reads the edited book back through a second one after apply.
 */
package com.epson.mobilephone.creative.variety.photobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.photobook.data.CBDataManager;
import com.epson.mobilephone.creative.variety.photobook.frame.ActivitySelectFrame;
import com.epson.mobilephone.creative.variety.photobook.frame.DateSelectDialog;
import com.epson.mobilephone.creative.variety.photobook.page.ActivitySelectPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Rules of the photo book's page list and calendar month. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBookPageRulesTest {

    @Test
    public void pageListMovesAndDeletesPagesOfTheBook() {
        Activity host = Robolectric.buildActivity(ActivitySelectFrame.class).setup().get();
        CBDataManager book = new CBDataManager(host, 48);
        book.SetFrame(0);
        // Three pages in all: the first with frame 0 from SetFrame, then pages added with 1 and 2;
        // the final asserts expect frames 0 and 1 to remain.
        book.AddPageData(1);
        book.AddPageData(2);
        book.SetCurrentPage(0);
        // The page list reads the book that SaveBookData writes, so the book is saved before that
        // screen is created.
        book.SaveBookData();

        ActivitySelectPage pages = Robolectric.buildActivity(ActivitySelectPage.class).setup().get();
        GridView grid = pages.findViewById(R.id.photobook_page_list_grid_view);
        assertEquals(4, grid.getAdapter().getCount());   // a blank first cell, then the 3 pages
        // With the first page chosen there is nothing before it.
        assertFalse(pages.findViewById(R.id.btn_prev).isEnabled());

        // Third page up one place, then the (new) second page deleted.
        grid.getAdapter().getView(3, null, grid).performClick();
        // Cell 3 is the third page, since cell 0 is blank; moving it up gives frame order 0, 2, 1
        // with it still chosen, so delete then removes the page with frame 2.
        pages.findViewById(R.id.btn_prev).performClick();
        pages.findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirm click posted to the main looper, so the deletion is done before
        // apply builds the result.
        ShadowLooper.idleMainLooper();
        shadowOf(pages).clickMenuItem(R.id.menu_page_list_apply);

        Intent result = shadowOf(pages).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(pages).getResultCode());
        assertEquals(1, result.getIntExtra("page_no", -1));
        CBDataManager edited = new CBDataManager(host, 48);
        // Reads the book that the page list saved on apply.
        edited.LoadAndRemoveBookData();
        assertEquals(2, edited.GetBookPageSize());
        assertEquals(0, edited.GetPageFrame(0));
        assertEquals(1, edited.GetPageFrame(1));
        // mPageNo follows the new position: the page with frame 1 went from third to second place
        // and is now numbered 1.
        assertEquals(1, edited.GetPageData(1).mPageNo);
    }

    @Test
    public void calendarMonthFollowsTheChoiceAndStaysInTheList() {
        Context app = RuntimeEnvironment.getApplication();
        DateSelectDialog dates = DateSelectDialog.getInstance();
        app.getSharedPreferences("PreferenceCalendar", Context.MODE_PRIVATE).edit().putInt("CalendarItemNo", 2).commit();
        // Item 2 gives the third name, "202603"; item 0 below gives the first, "202601".
        assertEquals("202603", dates.getFrameName(app, true));
        // A choice past the sheets shipped gives the last one.
        app.getSharedPreferences("PreferenceCalendar", Context.MODE_PRIVATE).edit().putInt("CalendarItemNo", 7).commit();
        // 7 is past the list, so the name is the last one, the same one item 2 gives.
        assertEquals("202603", dates.getFrameName(app, false));
        app.getSharedPreferences("PreferenceCalendar", Context.MODE_PRIVATE).edit().putInt("CalendarItemNo", 0).commit();
        assertEquals("202601", dates.getFrameName(app, false));
    }
}

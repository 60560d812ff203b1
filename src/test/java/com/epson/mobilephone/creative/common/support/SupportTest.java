/*
 * Walks the home screen's information menu: the menu item starts SupportActivity, and for each
 * entry the test finds its row by title, clicks it, takes the started intent and builds that
 * screen, then checks what it shows. next() consumes started intents from the application's
 * shadow, so screens must be asked for in the order they were started. R here is the guide
 * library's; the app's own resources are written out in full.
 */
package com.epson.mobilephone.creative.common.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.guidelib.R;
import com.epson.mobilephone.common.guide.NoticeGuideActivity;
import com.epson.mobilephone.common.license.InfoDisplayActivity;
import com.epson.mobilephone.creative.logger.CreativeInfoDisplayActivity;
import com.epson.mobilephone.creative.main.HomeDashboardActivity;
import com.epson.mobilephone.creative.main.ShellTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * Job 20: the home screen's information menu opens support/about (the app's version), the
 * licence documents, the open source licences and the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @Rule
    public ExternalResource server = ShellTestSupport.emptyServer();

    @Test
    public void informationMenuShowsVersionLicencesAndGuide() throws Exception {
        // license_display is set as in the other home-screen tests, where it marks the licence as
        // agreed.
        Intent toHome = new Intent(RuntimeEnvironment.getApplication(), HomeDashboardActivity.class)
                .putExtra("license_display", true);
        HomeDashboardActivity home = Robolectric.buildActivity(HomeDashboardActivity.class, toHome).setup().get();
        // Runs work posted during setup before the menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home).clickMenuItem(com.epson.mobilephone.creative.R.id.Menu_Show_Information);
        // Drops any other screens the home started and takes the support menu's intent.
        Intent support = next(SupportActivity.class);

        SupportActivity menu = Robolectric.buildActivity(SupportActivity.class, support).setup().get();
        ListView list = menu.findViewById(com.epson.mobilephone.creative.R.id.support_list);

        // About: the version.
        Activity about = open(menu, list, com.epson.mobilephone.creative.R.string.tv_help_about, SupportAboutActivity.class);
        String version = ((TextView) about.findViewById(com.epson.mobilephone.creative.R.id.version)).getText().toString();
        // Only the prefix is fixed; the text inside the parentheses is not checked.
        assertTrue(version, version.startsWith("Version:1.0 ("));

        // The licence agreement: its page.
        Activity eula = open(menu, list, com.epson.mobilephone.creative.R.string.license_eula_title, CreativeInfoDisplayActivity.class);
        WebView page = eula.findViewById(com.epson.mobilephone.creative.R.id.license_document_web);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The agreement is loaded into the WebView from a URL whose path holds "/eula/".
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/eula/"));

        // The open source licences: the text shipped with the app.
        Activity oss = open(menu, list, com.epson.mobilephone.creative.R.string.license_oss_title, InfoDisplayActivity.class);
        String text = ((TextView) oss.findViewById(com.epson.mobilephone.creative.R.id.license_document_text)).getText().toString();
        assertTrue(text, text.contains("Apache License"));
        // The screen also takes the menu entry's title as its own.
        assertEquals(oss.getString(com.epson.mobilephone.creative.R.string.license_oss_title), oss.getTitle().toString());

        // The guide: its first page.
        Activity guide = open(menu, list, com.epson.mobilephone.creative.R.string.support_guide, NoticeGuideActivity.class);
        // Runs the guide's posted page load before the WebView's last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The guide library's ids, unlike the app ids above.
        WebView guidePage = guide.findViewById(R.id.guideWebview);
        assertEquals("file:///android_asset/Guide/en/guide1.html", shadowOf(guidePage).getLastLoadedUrl());
        // The close image finishes the guide.
        guide.findViewById(R.id.closeImage).performClick();
        assertTrue(guide.isFinishing());
    }

    /** Taps the menu row of the title and starts the screen it opens. */
    private static Activity open(SupportActivity menu, ListView list, int title, Class<? extends Activity> screen) throws Exception {
        String name = menu.getString(title);
        int position = -1;
        // Scans every row; if a title appeared twice the last row would be used.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                position = i;
            }
        }
        // Fails with the missing title as its message.
        assertTrue(name, position >= 0);
        // A null view, with the position passed as both position and id.
        list.performItemClick(null, position, position);
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    private static Intent next(Class<?> screen) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // Intents come off the queue one by one and those for other screens are dropped.
        while ((intent = app.getNextStartedActivity()) != null) {
            if (screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        // Also reached when the queue held only other screens.
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }
}

/*
 * Exercises the push path without Firebase delivery: the service's onMessageReceived is called
 * directly with a RemoteMessage built from a Bundle, the posted notification is read from the
 * notification manager's shadow, and its tap is followed through the welcome screen to the home
 * screen. Token registration goes to a StandInServer started in a temporary folder, which records
 * tokens in a JSON file the test reads back; the app's own record is the "key_token" preference.
 * Background work is awaited with waitUntil, which keeps draining the main looper.
 */
package com.epson.mobilephone.creative.common.pushnotif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.epson.mobilephone.creative.common.backend.StandInServer;
import com.epson.mobilephone.creative.common.httpclient.IAHttpClient;
import com.epson.mobilephone.creative.main.HomeDashboardActivity;
import com.epson.mobilephone.creative.main.WellcomeScreenActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Job 19 (push): a push message becomes a notification whose tap opens the app, and the
 * app's push token is registered with the back end (the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Each test gets a fresh server folder, so no tokens carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private File folder;
    private Application app;

    @Before
    public void setUp() throws Exception {
        folder = tmp.newFolder("server");
        // Points the app's HTTP client at the server started in that folder, so registration
        // requests land there.
        server = StandInServer.start(folder).pointAppHere();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        // Tests may set this property themselves, as the unreachable-server test does, so it is
        // cleared to keep it out of the next test.
        System.clearProperty(IAHttpClient.SERVER_PROPERTY);
    }

    @Test
    public void pushMessageBecomesANotificationWhoseTapOpensTheApp() throws Exception {
        // Granted, since without it nothing is posted, as the next test shows.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // create() runs onCreate; the message is then handed straight to onMessageReceived.
        PushNotifServices service = Robolectric.buildService(PushNotifServices.class).create().get();
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        // Title and body go in under the notification keys and come out as the notification's
        // title and text; contents_id and url travel as data.
        message.putString("gcm.notification.title", "New designs");
        message.putString("gcm.notification.body", "Spring cards are here");
        message.putString("contents_id", "c42");
        message.putString("url", "https://example.org/spring");
        service.onMessageReceived(new RemoteMessage(message));

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("New designs", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Spring cards are here", notification.extras.getString(Notification.EXTRA_TEXT));

        // Tapping it starts the launcher, which opens the home dashboard with the message's data.
        notification.contentIntent.send();
        // send() fires the PendingIntent, and Robolectric records the started screen on the
        // application's shadow.
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(WellcomeScreenActivity.class.getName(), tapped.getComponent().getClassName());
        // The welcome screen, started from the tap's intent, passes contents_id and the
        // notification extras on to the home dashboard.
        Activity welcome = Robolectric.buildActivity(WellcomeScreenActivity.class, tapped).setup().get();
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeDashboardActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("c42", home.getStringExtra("contents_id"));
        assertTrue(NotificationUtils.isNotificationExtras(home.getExtras()));
    }

    @Test
    public void withoutNotificationPermissionNothingIsPosted() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PushNotifServices service = Robolectric.buildService(PushNotifServices.class).create().get();
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.notification.title", "New designs");
        service.onMessageReceived(new RemoteMessage(message));
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void aNewTokenReplacesTheRegisteredOne() throws Exception {
        PushNotifManager.registerTokenIfNeeded(app, "token-A");
        // Registration finishes off the main thread, so the test waits for the saved token before
        // reading the server's list.
        waitUntil(() -> "token-A".equals(savedToken()));
        assertEquals("[token-A]", registered());

        // The same token and parameters: nothing is sent again.
        PushNotifManager.registerTokenIfNeeded(app, "token-A");

        PushNotifManager.registerTokenIfNeeded(app, "token-B");
        waitUntil(() -> "token-B".equals(savedToken()));
        // The server holds only the new token, not both, and no retry is pending.
        assertEquals("[token-B]", registered());
        assertFalse(PushNotifManager.isNeedRetryUpdate(app));
    }

    @Test
    public void anUnreachableServerAsksForARetry() throws Exception {
        // Nothing listens on port 1 of this machine.
        System.setProperty(IAHttpClient.SERVER_PROPERTY, "http://127.0.0.1:1");
        // The connection is refused, so the retry flag is set and the token is never saved.
        PushNotifManager.registerTokenIfNeeded(app, "token-C");
        waitUntil(() -> PushNotifManager.isNeedRetryUpdate(app));
        assertTrue(PushNotifManager.isNeedRetryUpdate(app));
        assertEquals(null, savedToken());
    }

    /** The token the app recorded as registered. */
    private String savedToken() {
        // The same preferences file and key the manager writes; null until a registration
        // succeeds.
        return app.getSharedPreferences("PREFS_PUSH_NOTIF", Context.MODE_PRIVATE).getString("key_token", null);
    }

    /** The tokens the stand-in server holds, in order. */
    private String registered() {
        try {
            File file = new File(folder, StandInServer.PUSH_TOKENS_FILE);
            // No file yet means the server has received no token, shown as "[]".
            if (!file.isFile()) {
                return "[]";
            }
            JSONArray tokens = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            StringBuilder list = new StringBuilder("[");
            for (int i = 0; i < tokens.length(); i++) {
                // Joins each entry's "token" field, so a file with entries for a and b gives "[a,
                // b]".
                list.append(i > 0 ? ", " : "").append(tokens.getJSONObject(i).getString("token"));
            }
            return list.append(']').toString();
        } catch (Exception e) {
            // A read or parse failure fails the test with its cause.
            throw new AssertionError(e);
        }
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each round
     * so posted callbacks run; it does not fail on timeout, leaving that to the assertions, and
     * the last idle runs work posted as the condition turned true.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

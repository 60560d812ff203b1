package com.epson.mobilephone.creative.common.pushnotif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.epson.mobilephone.creative.main.HomeDashboardActivity;
import com.epson.mobilephone.creative.main.ShellTestSupport;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

/**
 * Job 19 (push): granting the notification permission on the home screen schedules the token
 * workers, and the one-time worker runs, and the home goes on to its content update check. With the
 * stand-in Firebase settings (stubs/res) no token can be fetched, so the worker asks WorkManager for
 * a retry and counts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenWorkerTest {

    @Rule
    public ExternalResource server = ShellTestSupport.emptyServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShellTestSupport.giveFreeSpace();
    }

    @Test
    public void grantingNotificationsSchedulesTheTokenWorkerWhichRetriesWithoutAToken() throws Exception {
        // What the system does when the app's process starts: the manifest's startup provider
        // initialises WorkManager.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The device is online (WorkManager's CONNECTED constraint wants a validated network).
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);

        // The licence is agreed: the home screen fetches the news, then asks for notifications.
        Robolectric.buildActivity(HomeDashboardActivity.class,
                new Intent(app, HomeDashboardActivity.class).putExtra("license_display", true)).setup();

        WorkManager workManager = WorkManager.getInstance(app);
        WorkInfo token = null;
        // Until the worker has run (the attempt is counted when it starts) and its result is in.
        for (int i = 0; i < 1000 && (token == null || token.getRunAttemptCount() == 0
                || token.getState() == WorkInfo.State.RUNNING); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            List<WorkInfo> infos = workManager.getWorkInfosForUniqueWork("PUSH_NOTIF_TOKEN_REGISTER_WORK").get();
            token = infos.isEmpty() ? null : infos.get(0);
        }
        // The worker ran once and failed to fetch a token: WorkManager holds it for a retry.
        assertEquals(1, token.getRunAttemptCount());
        assertEquals(WorkInfo.State.ENQUEUED, token.getState());
        assertEquals(1, PushNotifManager.getRetryCount(app));
        // The worker has cleared its running flag even though WorkManager keeps the work queued.
        assertFalse(PushNotifManager.isWorkerRunning(app));
        // The home went on: the first start's contents copy is done and the update check follows.
        ShellTestSupport.idleUntil(() -> CollagePrintSettings.getContentsCopy(app) == 1);
        assertEquals(1, CollagePrintSettings.getContentsCopy(app));

        // The periodic refresh waits its 30 days.
        List<WorkInfo> periodic = workManager.getWorkInfosForUniqueWork("PUSH_NOTIF_PERIODIC_REFRESH_WORK").get();
        // Exactly one periodic request, queued but never run.
        assertEquals(1, periodic.size());
        assertEquals(WorkInfo.State.ENQUEUED, periodic.get(0).getState());
        assertEquals(0, periodic.get(0).getRunAttemptCount());
    }
}

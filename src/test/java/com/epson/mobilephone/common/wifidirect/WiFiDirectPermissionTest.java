/*
 * Checks the two permission screens, ActivityRequestLocationPermission and
 * NearbyPermissionManagerActivity. Each is built from the intent the shared activity started for a
 * result, and the test reads the permission request the screen made. It answers that request by
 * calling onRequestPermissionsResult directly, then passes the screen's own result code back to
 * the shared activity. A grant ends with the access point name saved as the "printer" connect
 * info. A refusal leaves nothing saved, and the shared activity goes on to HomeDashboardActivity.
 * When the permission is already held, the nearby screen finishes with RESULT_OK without
 * requesting anything.
 */
package com.epson.mobilephone.common.wifidirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.epson.mobilephone.common.wifidirect.permission.NearbyPermissionManagerActivity;
import com.epson.mobilephone.creative.main.EpsonPrintSharedActivity;
import com.epson.mobilephone.creative.main.HomeDashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * Job: the location / nearby devices permission screens appear when the permission is missing
 * and hand the result back to the screen that asked (EpsonPrintSharedActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiDirectPermissionTest {

    /**
     * Each test method gets a new instance, so granted permissions do not leak between the tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void locationPermissionScreenAsksAndHandsBackTheGrant() {
        // The access point name is passed without the "#P" prefix, and after the grant it is saved
        // in exactly this form.
        EpsonPrintSharedActivity shared = SharedFromIPrint.start("DIRECT-4A-EPSON-XP-8600");
        // With no permission granted yet, the shared activity's first request is the location
        // screen, with request code 15.
        Intent intent = SharedFromIPrint.started(shared, ActivityRequestLocationPermission.class, 15);

        Activity screen = Robolectric.buildActivity(ActivityRequestLocationPermission.class, intent).setup().get();
        // Robolectric shows no system dialog; it records the requestPermissions call made during
        // setup, and the test reads it back here.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The check is only that fine location is among the requested permissions, not that it is
        // the only one.
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // the user allows it
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // One result is needed per requested permission, in the same order; both are granted here.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The screen's own result code is forwarded, so this step fails if the screen had set
        // something other than RESULT_OK.
        shadowOf(shared).receiveResult(intent, shadowOf(screen).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        // the printer's access point is now the saved connection
        assertEquals("DIRECT-4A-EPSON-XP-8600", WiFiDirectManager.getConnectInfo(app, "printer"));
    }

    @Test
    public void nearbyDevicesScreenHandsBackARefusal() {
        // With location already held, the shared activity skips the location screen and asks for
        // nearby devices with request code 31.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EpsonPrintSharedActivity shared = SharedFromIPrint.start("#P" + SharedFromIPrint.PRINTER_NAME);
        Intent intent = SharedFromIPrint.started(shared, NearbyPermissionManagerActivity.class, 31);

        Activity screen = Robolectric.buildActivity(NearbyPermissionManagerActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Unlike the location screen, this request must hold exactly one permission,
        // NEARBY_WIFI_DEVICES.
        assertEquals(Arrays.asList(Manifest.permission.NEARBY_WIFI_DEVICES), Arrays.asList(request.requestedPermissions));
        // the user refuses
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
        // A refusal gives RESULT_CANCELED, which is then passed on to the shared activity
        // unchanged.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        shadowOf(shared).receiveResult(intent, shadowOf(screen).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        // no Wi-Fi Direct connection is kept, and the app goes on without it
        assertNull(WiFiDirectManager.getConnectInfo(app, "printer"));
        // The returned intent is not used; the call serves to check that the shared activity
        // started HomeDashboardActivity with REQUEST_IPRINT.
        SharedFromIPrint.started(shared, HomeDashboardActivity.class, EpsonPrintSharedActivity.REQUEST_IPRINT);
    }

    @Test
    public void aGrantedPermissionEndsTheScreenAtOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        // The intent carries no extras and no caller, so this shows how the screen acts when
        // launched on its own.
        Activity screen = Robolectric.buildActivity(NearbyPermissionManagerActivity.class,
                new Intent(app, NearbyPermissionManagerActivity.class)).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // A null last request shows the screen finished without asking for the permission at all.
        assertNull(shadowOf(screen).getLastRequestedPermission());
    }
}

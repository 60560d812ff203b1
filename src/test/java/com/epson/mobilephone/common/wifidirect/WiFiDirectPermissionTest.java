package com.epson.mobilephone.common.wifidirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.epson.mobilephone.common.wifidirect.permission.NearbyPermissionManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * Job: the location / nearby devices permission screens appear when the permission is missing
 * and hand the result back to the screen that asked.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiDirectPermissionTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void locationPermissionScreenAsksAndHandsBackTheGrant() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(ActivityRequestLocationPermission.canAccessWiFiInfo(caller, 16));

        ActivityRequestLocationPermission.requestLocationPermissionForce(caller, 15);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(15, started.requestCode);
        Activity screen = Robolectric.buildActivity(ActivityRequestLocationPermission.class, started.intent).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // the user allows it
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(ActivityRequestLocationPermission.canAccessWiFiInfo(caller, 16));
    }

    @Test
    public void nearbyDevicesScreenHandsBackARefusal() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(NearbyPermissionManagerActivity.canProcessP2P(caller));

        NearbyPermissionManagerActivity.requestPermissionForce(caller,
                NearbyPermissionManagerActivity.PermissionRequest.NEARBY_WIFI_DEVICES, 31);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(31, started.requestCode);
        Activity screen = Robolectric.buildActivity(NearbyPermissionManagerActivity.class, started.intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.NEARBY_WIFI_DEVICES), Arrays.asList(request.requestedPermissions));

        // the user refuses
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void aGrantedPermissionEndsTheScreenAtOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        Activity screen = Robolectric.buildActivity(NearbyPermissionManagerActivity.class,
                new Intent(app, NearbyPermissionManagerActivity.class)).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(null, shadowOf(screen).getLastRequestedPermission());
    }
}

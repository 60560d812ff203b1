package com.epson.mobilephone.common.wifidirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.epson.mobilephone.creative.main.EpsonPrintSharedActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The way Wi-Fi Direct printers come into the app: another Epson app hands over its printer
 * (name, ID, IP and the Wi-Fi Direct connection string) to EpsonPrintSharedActivity.
 */
final class SharedFromIPrint {
    static final String PRINTER_NAME = "EPSON ET-2850";
    static final String PRINTER_ID = "04AABBCCDDEE";

    private SharedFromIPrint() {
    }

    /** Starts the shared activity with the printer and passes its licence screen. */
    static EpsonPrintSharedActivity start(String connectInfo) {
        // connectInfo is sent as PRINTER_SSID. Per WiFiControlTest, "#P" plus a name means Wi-Fi
        // Direct and a plain or quoted SSID means an access point.
        Intent intent = new Intent(EpsonPrintSharedActivity.INTENT_ACTION)
                .putExtra("Function", "1")
                .putExtra("PRINTER_NAME", PRINTER_NAME)
                .putExtra("PRINTER_ID", PRINTER_ID)
                .putExtra("PRINTER_IP", "192.168.223.1")
                .putExtra("PRINTER_SSID", connectInfo);
        EpsonPrintSharedActivity activity = Robolectric.buildActivity(EpsonPrintSharedActivity.class, intent).setup().get();
        // The first screen opened for a result is the licence screen. Answering it with RESULT_OK
        // lets the activity go on.
        ShadowActivity.IntentForResult license = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(license.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The screen the activity opened for a result, checked by class and request code. */
    static Intent started(Activity caller, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult started;
        // Earlier screens are consumed and skipped. The assertion fails if none of the queued
        // screens is the one wanted.
        do {
            started = shadowOf(caller).getNextStartedActivityForResult();
            assertNotNull("no " + screen.getSimpleName() + " was opened", started);
        } while (!screen.getName().equals(started.intent.getComponent() == null ? null
                : started.intent.getComponent().getClassName()));
        // The request code is checked only on the matching screen.
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }
}

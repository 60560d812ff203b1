/*
 * Checks the news fetch against a local server that StandInServer starts over a temporary folder,
 * whose JSON files are served as the server's answers. Each test writes files under that folder
 * and then calls fetch. fetch runs BackendInfoExecution and turns each callback it gets into a
 * short string such as "new [One, Two]", "empty" or "failed". Every test is bracketed by setup and
 * teardown: the server starts before the test and stops after it, and the server address property
 * is cleared so no test inherits another's address.
 */
package com.epson.mobilephone.creative.common.backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.epson.mobilephone.creative.common.httpclient.IAHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules of the news fetch that the start rests on: at start each news item is reported once,
 * the server's answer in the user's language is preferred, and an unreachable server is reported
 * as a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendInfoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private File folder;
    /**
     * Each callback of the latest fetch adds one entry; fetch clears the list first, so results
     * never carry over between calls.
     */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        folder = tmp.newFolder("server");
        // Two items, ids a and b, which the first fetch at start reports as new.
        write("creative/information.json", "{\"informations\":[{\"id\":\"a\",\"title\":\"One\"},{\"id\":\"b\",\"title\":\"Two\"}]}");
        server = StandInServer.start(folder).pointAppHere();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing here also undoes the port-1 address set by anUnreachableServerIsAFailure.
        System.clearProperty(IAHttpClient.SERVER_PROPERTY);
    }

    @Test
    public void atStartEachItemIsReportedOnce() throws Exception {
        assertEquals("new [One, Two]", fetch(true));
        // The file is unchanged, so ids a and b were already reported at start; nothing is new and
        // the empty callback fires.
        assertEquals("empty", fetch(true));
        write("creative/information.json", "{\"informations\":[{\"id\":\"a\",\"title\":\"One\"},{\"id\":\"c\",\"title\":\"Three\"}]}");
        // Id a was seen before and id c was not, so only Three is reported.
        assertEquals("new [Three]", fetch(true));
        // Outside the start, all current items are reported.
        assertEquals("new [One, Three]", fetch(false));
    }

    @Test
    public void newsInTheUsersLanguageArePreferred() throws Exception {
        // The language file sits beside the default information.json; the fetch reports Local
        // rather than One and Two, so the language file wins.
        write("creative/information_" + java.util.Locale.getDefault().getLanguage() + ".json",
                "{\"informations\":[{\"id\":\"l\",\"title\":\"Local\"}]}");
        assertEquals("new [Local]", fetch(true));
    }

    @Test
    public void anUnreachableServerIsAFailure() throws Exception {
        // Port 1 on the loopback address is expected to refuse the connection, so the fetch ends
        // in onFailed.
        System.setProperty(IAHttpClient.SERVER_PROPERTY, "http://127.0.0.1:1");
        assertEquals("failed", fetch(true));
    }

    private String fetch(boolean boot) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        reports.clear();
        // The parameter list holds one BackendInfoParam; boot chooses between the start rule and
        // reporting every current item.
        new BackendInfoExecution(context, new ArrayList<>(Collections.singletonList(new BackendInfoParam(context))), boot,
                new BackendInfoExecution.IBackendInfoCallback() {
                    @Override
                    public void onNewNotification(ArrayList<BackendServerData.BackendInfoData> infoData) {
                        List<String> titles = new ArrayList<>();
                        for (BackendServerData.BackendInfoData data : infoData) {
                            titles.add(data.title);
                        }
                        reports.add("new " + titles);
                    }

                    @Override
                    public void onEmptyNotification() {
                        reports.add("empty");
                    }

                    @Override
                    public void onFailed() {
                        reports.add("failed");
                    }
                }).execute();
        // Callbacks arrive through the Robolectric main looper, so it is idled each round; the
        // loop gives up after at most 500 rounds of 10 ms, about 5 s.
        for (int i = 0; i < 500 && reports.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Several callbacks are joined with commas; if none came in time, the string is empty and
        // the caller's assertion fails.
        return String.join(",", reports);
    }

    private void write(String relative, String text) throws Exception {
        File file = new File(folder, relative);
        // Creates the creative subfolder on first use, so later writes can overwrite the file in
        // place.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}

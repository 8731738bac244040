/*
 * Exercises the price-point update service against a local PriceServer that answers from a JSON
 * file written by serve(). Before each test the database singleton, the last-check time and the
 * in-progress flag are reset, a version-2 file is written, and the service is pointed at the
 * server with api key "key". The blocking test follows one probe-then-fetch cycle: an unknown key,
 * a first fill, a skip within the day, and a newer version after the check time is moved back. The
 * background test checks that concurrent calls share one check and that the flag clears only on
 * the main looper.
 */
package com.elviza.android.ads.tam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elviza.android.ads.LVDOAdUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import pricesapi.PriceServer;

@RunWith(RobolectricTestRunner.class)
public class TAMPricePointServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Path file;
    private PriceServer server;

    @Before
    public void startServer() throws Exception {
        // The private static singleton is nulled by reflection so each test opens a fresh database
        // instead of finding rows from an earlier test.
        Field instance = TAMPricePointDb.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Static state outlives a single test, so a stale check time could make the daily limit
        // skip the check, and a set flag could block the background check.
        TAMPricePointService.lastPricePointCheck = null;
        TAMPricePointService.getCheckInProgress().set(false);
        file = Files.createTempFile("prices", ".json");
        // The file is written before the server starts, so the first request already finds version
        // 2.
        serve(2, "a");
        server = PriceServer.start(file);
        TAMPricePointService.pricePointBaseUrl = server.baseUrl();
        LVDOAdUtil.setApiKey("key");
    }

    @After
    public void stopServer() throws IOException {
        server.stop();
        Files.delete(file);
    }

    private void serve(int version, String key) throws IOException {
        // Builds one entry under "key" holding a version and two price points, a varying one and a
        // fixed "x"; serve(2, "a") gives a (enc-a, 1.5) and x (enc-x, 0.25).
        Files.writeString(file, "{\"key\": {\"version\": " + version + ", \"pricePoints\": [{\"key\": \"" + key
                + "\", \"encodedKey\": \"enc-" + key + "\", \"price\": 1.5}, {\"key\": \"x\", \"encodedKey\": \"enc-x\", \"price\": 0.25}]}}");
    }

    @Test
    public void blockingCheckFillsTheTableAtMostDailyAndTakesNewerVersions() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // An api key the server doesn't know still sends the version probe, but nothing is stored
        // and the table stays not ready.
        LVDOAdUtil.setApiKey("unknown");
        TAMPricePointService.checkForUpdatesBlocking(app);
        assertFalse(prefs.contains("elviza_pp_db_vers") || prefs.contains("elviza_last_pp_check"));
        assertFalse(TAMPricePointService.isPricePointDbReady(app));

        LVDOAdUtil.setApiKey("key");
        TAMPricePointService.checkForUpdatesBlocking(app);
        // Each accepted check sends a versionOnly=true probe before a versionOnly=false fetch; the
        // unknown key never got past the probe.
        assertEquals(Arrays.asList("unknown?versionOnly=true", "key?versionOnly=true", "key?versionOnly=false"), server.requests);
        assertEquals(2, prefs.getInt("elviza_pp_db_vers", 0));
        assertEquals((long) TAMPricePointService.lastPricePointCheck, prefs.getLong("elviza_last_pp_check", 0));
        assertTrue(TAMPricePointService.isPricePointDbReady(app));
        // Lookups match either the plain key or the encoded key, and null, empty or absent keys
        // give null.
        assertEquals(1.5f, TAMPricePointService.findPricePoint(app, "a").getPrice(), 0);
        assertEquals("x", TAMPricePointService.findPricePoint(app, "enc-x").getKey());
        assertNull(TAMPricePointService.findPricePoint(app, null));
        assertNull(TAMPricePointService.findPricePoint(app, ""));
        assertNull(TAMPricePointService.findPricePoint(app, "b"));

        serve(3, "b");
        TAMPricePointService.checkForUpdatesBlocking(app);
        // Version 3 is now served, yet no request is made because the last check is less than a
        // day old.
        assertEquals(3, server.requests.size());
        // Moves the check time back 86,400,000 ms, one day, so the next call is due.
        TAMPricePointService.lastPricePointCheck -= 24 * 60 * 60 * 1000L;
        TAMPricePointService.checkForUpdatesBlocking(app);
        // Probe and full fetch together add two requests, 3 + 2 = 5.
        assertEquals(5, server.requests.size());
        assertEquals(3, prefs.getInt("elviza_pp_db_vers", 0));
        // The fetch replaces the table rather than merging it: "a" is gone and only b and x
        // remain.
        assertNull(TAMPricePointService.findPricePoint(app, "a"));
        assertEquals("enc-b", TAMPricePointService.findPricePoint(app, "b").getEncodedKey());
        assertEquals(2, TAMPricePointDb.getInstance(app).getCount());
    }

    @Test
    public void backgroundCheckRunsOneAtATimeAndClearsItsFlagOnTheMainLooper() throws Exception {
        TAMPricePointService.checkForUpdates(app);
        TAMPricePointService.checkForUpdates(app);
        // The check time is stored last, just before the update flag clears.
        for (int i = 0; i < 3000 && !(TAMPricePointService.lastPricePointCheck != null
                && TAMPricePointService.lastPricePointCheck > 0 && TAMPricePointService.isPricePointDbReady(app)); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        // The flag is still set because its reset is posted to the main looper, which Robolectric
        // holds paused until it is idled.
        assertTrue(TAMPricePointService.getCheckInProgress().get());
        for (int i = 0; i < 3000 && TAMPricePointService.getCheckInProgress().get(); i++) {
            Thread.sleep(10);
            // Idling runs the posted reset, so the loop ends once the flag clears.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(TAMPricePointService.getCheckInProgress().get());
        assertTrue(TAMPricePointService.isPricePointDbReady(app));
        assertEquals(Arrays.asList("key?versionOnly=true", "key?versionOnly=false"), server.requests);
    }
}

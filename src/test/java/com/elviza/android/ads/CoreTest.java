/*
 * Checks the shared pieces the partner mediators build on, under Robolectric with a paused main
 * looper that only advances when a test idles it. Cache is static and keyed by partner name, size
 * and placement, and holds ad objects that can expire apart from views stored without a lifetime.
 * Mediator.partnerComparator orders Partner objects by yield, and BaseAdListener forwards a
 * partner's callbacks only to the format listener it was built with. AsyncTask splits work between
 * a worker thread and the main looper, and HttpMessage fetches a body over HTTP. Because Cache is
 * static, the cache test removes what it stores.
 */
package com.elviza.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Robolectric's application, used only as the Context for the Views created here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a Partner from the same JSON the library parses, with only partnerName and yield set
     * and every other field absent.
     */
    static Partner partner(String name, double yield) throws Exception {
        return new Partner(new JSONObject().put("partnerName", name).put("yield", yield));
    }

    @Test
    public void cacheKeepsObjectsAndViewsApartUntilTheirLifetimeEnds() {
        View view = new View(app);
        // The last argument is a lifetime: after exactly 1000 ms of idled main-looper time the
        // object must be gone, so its expiry runs as a main-looper task.
        Cache.putAdObject("p", "320x50", "home", "ad", 1000);
        // Same key as the object, but stored separately and with no lifetime.
        Cache.putView("p", "320x50", "home", view);
        assertEquals("ad", Cache.getAdObject("p", "320x50", "home"));
        assertSame(view, Cache.getView("p", "320x50", "home"));
        // All three key parts must match; only the placement differs here, and the lookup misses.
        assertNull(Cache.getAdObject("p", "320x50", "other"));

        // Advances Robolectric's paused clock by 1000 ms and runs whatever falls due, including
        // the object's expiry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(Cache.getAdObject("p", "320x50", "home"));
        // The view outlives the object under the same key, so expiring or removing one never
        // touches the other.
        assertSame(view, Cache.getView("p", "320x50", "home"));

        Cache.removeView("p", "320x50", "home");
        // Without a lifetime argument the entry stays until it is removed explicitly.
        Cache.putAdObject("p", "native0", "home", "kept");
        // Removing under another placement must leave the home entry in place.
        Cache.removeAdObject("p", "native0", "other");
        assertNull(Cache.getView("p", "320x50", "home"));
        assertEquals("kept", Cache.getAdObject("p", "native0", "home"));
        // Removes the last entry this test stored, so the static Cache keeps nothing from it
        // afterwards.
        Cache.removeAdObject("p", "native0", "home");
        assertNull(Cache.getAdObject("p", "native0", "home"));
    }

    @Test
    public void partnersSortHighestYieldFirst() throws Exception {
        // Yields 0.5, 2 and 1 are given out of order, so the sort has to move every element.
        Partner low = partner("low", 0.5), high = partner("high", 2), mid = partner("mid", 1);
        List<Partner> partners = new ArrayList<>(Arrays.asList(low, high, mid));
        // Highest yield first: 2, 1, 0.5 gives high, mid, low.
        partners.sort(Mediator.partnerComparator);
        assertEquals(Arrays.asList(high, mid, low), partners);
        // Raising low to 3, above high's 2, must put it first, so the comparator reads each
        // partner's current yield rather than one fixed when the Partner was built.
        low.setYield(3f, "bidder");
        partners.sort(Mediator.partnerComparator);
        assertSame(low, partners.get(0));
    }

    @Test
    public void baseAdListenerForwardsToTheListenerItWasBuiltWith() throws Exception {
        // Collects every forwarded call in order, so the final list shows what reached each
        // listener and, by absence, what was dropped.
        List<String> heard = new ArrayList<>();
        Partner partner = partner("p", 1);
        View view = new View(app);
        MediationBannerListener banner = new MediationBannerListener() {
            // Comparing with == records whether the same View instance arrived.
            public void onBannerAdLoaded(Mediator m, Object ad) { heard.add("bannerLoaded " + (ad == view)); }
            public void onBannerAdFailed(Mediator m, View v, int code, String text) { heard.add("bannerFailed " + code + " " + text); }
            public void onBannerAdClicked(Mediator m, View v) { heard.add("bannerClicked " + (v == view)); }
            public void onBannerAdClosed(Mediator m, View v) { heard.add("bannerClosed"); }
        };
        MediationInterstitialListener interstitial = new MediationInterstitialListener() {
            public void onInterstitialLoaded(Mediator m, Object ad) { heard.add("iLoaded " + ad); }
            public void onInterstitialFailed(Mediator m, Object ad, int code, String text) { heard.add("iFailed " + code + " " + text); }
            public void onInterstitialShown(Mediator m, Object ad) { heard.add("iShown"); }
            public void onInterstitialClicked(Mediator m, Object ad) { heard.add("iClicked"); }
            public void onInterstitialDismissed(Mediator m, Object ad) { heard.add("iDismissed"); }
        };
        MediationRewardVideoListener rewarded = new MediationRewardVideoListener() {
            public void onRewardedVideoLoaded(Mediator m, Object ad) { heard.add("rLoaded " + ad); }
            public void onRewardedVideoFailed(Mediator m, Object ad, int code, String text) { heard.add("rFailed " + code + " " + text); }
            public void onRewardedVideoShown(Mediator m, Object ad) { heard.add("rShown"); }
            public void onRewardedVideoShownError(Mediator m, Object ad, int code) { heard.add("rShownError " + code); }
            public void onRewardedVideoCompleted(Mediator m, Object ad) { heard.add("rCompleted"); }
            public void onRewardedVideoDismissed(Mediator m, Object ad) { heard.add("rDismissed"); }
        };

        // A banner-built BaseAdListener turns native callbacks into banner ones: loaded, failed
        // with code and text, and clicked all arrive as onBanner calls.
        BaseAdListener toBanner = new BaseAdListener(null, partner, banner);
        toBanner.onNativeLoaded(view);
        toBanner.onNativeAdFailed(null, 2, "net");
        toBanner.onNativeAdClicked(view);
        // Interstitial and rewarded callbacks on the banner-built listener must be dropped; the
        // expected list has nothing for them.
        toBanner.onInterstitialLoaded(null, "x");
        toBanner.onRewardedVideoLoaded(null, "x");

        BaseAdListener toInterstitial = new BaseAdListener(null, partner, interstitial);
        toInterstitial.onInterstitialLoaded(null, "ad");
        // Null text is passed through and appears as the string null in the record.
        toInterstitial.onInterstitialFailed(null, null, 0, null);
        toInterstitial.onInterstitialShown(null, null);
        toInterstitial.onInterstitialClicked(null, null);
        toInterstitial.onInterstitialDismissed(null, null);
        // A native load on the interstitial-built listener must be dropped.
        toInterstitial.onNativeLoaded(view);

        BaseAdListener toRewarded = new BaseAdListener(null, partner, rewarded);
        toRewarded.onRewardedVideoLoaded(null, "ad");
        toRewarded.onRewardedVideoFailed(null, null, 3, "e");
        toRewarded.onRewardedVideoShown(null, null);
        // This form takes no code, yet the expected entry is rShownError 3, so BaseAdListener
        // supplies code 3 when forwarding.
        toRewarded.onRewardedVideoShownError(null, null);
        toRewarded.onRewardedVideoCompleted(null, null);
        toRewarded.onRewardedVideoDismissed(null, null);
        // An interstitial event on the rewarded-built listener crosses formats and must be
        // dropped.
        toRewarded.onInterstitialShown(null, null);

        assertEquals(Arrays.asList("bannerLoaded true", "bannerFailed 2 net", "bannerClicked true",
                "iLoaded ad", "iFailed 0 null", "iShown", "iClicked", "iDismissed",
                "rLoaded ad", "rFailed 3 e", "rShown", "rShownError 3", "rCompleted", "rDismissed"), heard);
    }

    @Test
    public void asyncTaskWorksInTheBackgroundAndPostsItsResultToTheMainLooper() throws Exception {
        // Atomic holders make values written on the worker thread and the main looper visible to
        // the test thread.
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicReference<String> posted = new AtomicReference<>();
        // The package's own AsyncTask with two type parameters, the parameter type and the result
        // type.
        new AsyncTask<String, String>() {
            @Override
            public String doInBackground(String... params) {
                worker.set(Thread.currentThread());
                return params[0] + "!";
            }

            @Override
            public void onPostExecute(String result) {
                // A failing assertion here is thrown while the test thread idles the looper, so it
                // fails the test instead of dying on another thread.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                posted.set(result);
            }
        }.execute("done");
        // Polls for at most 200 rounds of 10 ms, about two seconds, idling the main looper each
        // round so the result posted from the worker is run; the loop stops as soon as posted is
        // set.
        for (int i = 0; i < 200 && posted.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("done!", posted.get());
        // Proves doInBackground did not run on the test thread.
        assertNotEquals(Thread.currentThread(), worker.get());
    }

    @Test
    public void httpMessageFetchesTheBodyAndRefusesAnErrorStatus() throws Exception {
        // Port 0 lets the system pick a free port and backlog 0 takes the system default, so
        // parallel runs do not clash.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the /ok path gets 200; any other path gets 500 with the same body, so the
            // second request shows the status alone causes the failure.
            boolean ok = exchange.getRequestURI().getPath().equals("/ok");
            byte[] body = "{\"version\": 2}".getBytes(StandardCharsets.UTF_8);
            // The declared length equals the body length, so the response is complete when the
            // exchange closes.
            exchange.sendResponseHeaders(ok ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Reads back the port the system picked.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("{\"version\": 2}", new HttpMessage(base + "/ok").getString());
            try {
                new HttpMessage(base + "/fail").getString();
                // Reached only if getString returned a body for a 500 response.
                throw new AssertionError("an error status gave a body");
            } catch (IOException expected) {
                // The expected IOException message carries the status code.
                assertTrue(expected.getMessage().contains("500"));
            }
        } finally {
            // stop(0) shuts down without waiting, and sits in finally so the server is released
            // even when an assertion fails.
            server.stop(0);
        }
    }
}

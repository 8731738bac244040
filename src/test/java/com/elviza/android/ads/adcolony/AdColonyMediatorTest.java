/*
 * Drives AdColonyMediator against the AdColony SDK under Robolectric, recording every callback in
 * one shared Heard so each test compares the exact order of events. Before every test, init
 * configures app id app with zone z1. mediator() gives each instance the same listener, the 320x50
 * size and the home placement, so mediators with the same type and zone meet in the shared Cache.
 * SDK callbacks run only when a test idles the main looper, while a cached result arrives during
 * the call itself.
 */
package com.elviza.android.ads.adcolony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyReward;
import com.elviza.android.ads.AdSize;
import com.elviza.android.ads.Cache;
import com.elviza.android.ads.MediationBannerListener;
import com.elviza.android.ads.MediationInterstitialListener;
import com.elviza.android.ads.MediationRewardVideoListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdColonyMediatorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Heard heard = new Heard();

    /**
     * Listens for all three formats at once: list keeps event names in arrival order, last keeps
     * the most recent ad or view so tests can compare identity, and failures record only their
     * code.
     */
    static class Heard implements MediationBannerListener, MediationInterstitialListener, MediationRewardVideoListener {
        final List<String> list = new ArrayList<>();
        Object last;
        void add(String event, Object ad) { list.add(event); last = ad; }
        public void onBannerAdLoaded(Mediator m, Object ad) { add("loaded", ad); }
        public void onBannerAdFailed(Mediator m, View v, int code, String text) { add("failed " + code, v); }
        public void onBannerAdClicked(Mediator m, View v) { add("clicked", v); }
        public void onBannerAdClosed(Mediator m, View v) { add("closed", v); }
        public void onInterstitialLoaded(Mediator m, Object ad) { add("loaded", ad); }
        public void onInterstitialFailed(Mediator m, Object ad, int code, String text) { add("failed " + code, ad); }
        public void onInterstitialShown(Mediator m, Object ad) { add("shown", ad); }
        public void onInterstitialClicked(Mediator m, Object ad) { add("clicked", ad); }
        public void onInterstitialDismissed(Mediator m, Object ad) { add("dismissed", ad); }
        public void onRewardedVideoLoaded(Mediator m, Object ad) { add("loaded", ad); }
        public void onRewardedVideoFailed(Mediator m, Object ad, int code, String text) { add("failed " + code, ad); }
        public void onRewardedVideoShown(Mediator m, Object ad) { add("shown", ad); }
        public void onRewardedVideoShownError(Mediator m, Object ad, int code) { add("shownError " + code, ad); }
        /**
         * Records whether the completion carries an AdColonyReward, so the test sees the reward
         * object rather than the ad.
         */
        public void onRewardedVideoCompleted(Mediator m, Object ad) { add("completed " + (ad instanceof AdColonyReward), ad); }
        public void onRewardedVideoDismissed(Mediator m, Object ad) { add("dismissed", ad); }
    }

    /**
     * adUnitId carries the app id and zoneId the zone; the type string is passed through as given.
     */
    private static Partner partner(String adUnitId, String type, String zone) throws Exception {
        return new Partner(new JSONObject().put("partnerName", "adcolony").put("adUnitId", adUnitId)
                .put("type", type).put("zoneId", zone));
    }

    /**
     * Sets the package-visible fields directly and points all three listeners at heard.
     */
    private AdColonyMediator mediator(Context context, String type, String zone) throws Exception {
        AdColonyMediator m = new AdColonyMediator(partner("app", type, zone), context);
        m.mBannerListener = heard;
        m.mInterstitialListener = heard;
        m.mMediationRewardVideoListener = heard;
        m.mAdSize = AdSize.BANNER_320_50;
        m.mPlacement = "home";
        return m;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs before each test, so zone z1 under app id app is configured even for tests that never
     * call init.
     */
    @Before
    public void configure() throws Exception {
        Partner partner = partner("app", "t", "z1");
        new AdColonyMediator(partner, app).init(app, List.of(partner));
    }

    @Test
    public void initConfiguresTheAppIdAndEveryZone() throws Exception {
        // A second init with zones zA and zB under two different adUnitId values, on top of the
        // one from configure.
        List<Partner> partners = List.of(partner("app", "t", "zA"), partner("other", "t", "zB"));
        new AdColonyMediator(partners.get(0), app).init(app, partners);
        // zA and zB load but z1 fails with code 0, so the later init replaces the zones set
        // earlier and takes zones from every partner passed, not only the first.
        for (String zone : new String[] {"zA", "zB", "z1"}) {
            mediator(app, "ac-init-" + zone, zone).loadInterstitialAd();
            idle();
        }
        assertEquals(List.of("loaded", "loaded", "failed 0"), heard.list);
    }

    @Test
    public void interstitialIsCachedReusedShownOnceAndExpires() throws Exception {
        AdColonyMediator m = mediator(app, "ac-int", "z1");
        m.loadInterstitialAd();
        idle();
        // The SDK object delivered by the first load, kept to compare identity.
        Object ad = heard.last;
        assertTrue(m.isAdReadyToShow());
        // A fresh mediator with the same type and zone.
        AdColonyMediator again = mediator(app, "ac-int", "z1");
        again.loadInterstitialAd(); // the cached ad, at once
        // The same ad object arrives with no idle in between, which shows the load was served from
        // the cache.
        assertSame(ad, heard.last);
        // Showing consumes the cached ad; after idling, shown and dismissed are recorded and
        // nothing is ready.
        again.showInterstitialAd();
        idle();
        assertFalse(again.isAdReadyToShow());
        again.showInterstitialAd(); // nothing cached
        // The first mediator loads again and gets a new ad, since the cached one was used.
        m.loadInterstitialAd();
        idle();
        assertNotSame(ad, heard.last);
        // An hour of idled looper time lets the new ad expire, so it is no longer ready and
        // showing reports failed 11.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertFalse(m.isAdReadyToShow());
        m.showInterstitialAd();
        assertEquals(List.of("loaded", "loaded", "shown", "dismissed", "failed 3", "loaded", "failed 11"), heard.list);
    }

    @Test
    public void rewardedCompletesWithTheRewardAndFailsWhenNotFilled() throws Exception {
        // Load and show in zone z1 produce shown, a completion carrying an AdColonyReward, then
        // dismissed.
        AdColonyMediator m = mediator(app, "ac-rew", "z1");
        m.loadRewardedAd();
        idle();
        m.showRewardedAd();
        idle();
        // Zone zX was never configured, so loading fails with code 0, and the following show, with
        // nothing loaded, fails with code 3.
        AdColonyMediator notFilled = mediator(app, "ac-rew-none", "zX");
        notFilled.loadRewardedAd();
        idle();
        notFilled.showRewardedAd();
        assertEquals(List.of("loaded", "shown", "completed true", "dismissed", "failed 0", "failed 3"), heard.list);
    }

    @Test
    public void bannerViewIsReusedOnItsContextAndReplacedOnAnother() throws Exception {
        // A fully set up Activity gives a second Context distinct from the application.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mediator(app, "b", "z1").showBannerAd();
        idle();
        View view = (View) heard.last;
        assertTrue(view instanceof AdColonyAdView);
        // The loaded view is cached under partner adcolony, size 320x50 and placement home.
        assertSame(view, Cache.getView("adcolony", "320x50", "home"));
        mediator(app, "b", "z1").showBannerAd(); // same context: the cached view at once
        assertSame(view, heard.last);
        // A different Context does not reuse the cached view, and a new one is loaded.
        mediator(activity, "b", "z1").showBannerAd();
        idle();
        assertNotSame(view, heard.last);
        AdColonyMediator notFilled = mediator(app, "b", "zX");
        // A different placement keeps this lookup away from the cached home view, so the
        // unconfigured zone zX is actually tried and fails with code 0.
        notFilled.mPlacement = "other";
        notFilled.showBannerAd();
        idle();
        assertEquals(List.of("loaded", "loaded", "loaded", "failed 0"), heard.list);
    }
}

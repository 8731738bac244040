/*
 * Tests NimbusMediator under Robolectric for banner, interstitial, rewarded and preroll ads. Each
 * mediator gets a dynamic proxy over four listener interfaces that appends the method name to
 * calls, with code and text added for four-argument calls, and keeps the delivered object in last.
 * Main-looper time is advanced explicitly so that timed behaviour, such as the rewarded close at
 * sixty seconds and the preroll pause and resume, can be stepped. Fullscreen ads are checked
 * through the started-activity intent and the NimbusFullscreenAdActivity built from it. Static
 * init flags and test mode are reset before each test.
 */
package com.elviza.android.ads.nimbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.elviza.android.ads.AdSize;
import com.elviza.android.ads.Cache;
import com.elviza.android.ads.ElviZaAds;
import com.elviza.android.ads.MediationBannerListener;
import com.elviza.android.ads.MediationInterstitialListener;
import com.elviza.android.ads.MediationPrerollVideoListener;
import com.elviza.android.ads.MediationRewardVideoListener;
import com.elviza.android.ads.Partner;
import com.facebook.ads.AdView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import c.b.m.g_2;

@RunWith(RobolectricTestRunner.class)
public class NimbusMediatorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    /**
     * Tests that need an Activity replace this before calling mediator, because the constructor
     * receives it.
     */
    private Context context = app;
    private Object last;

    @Before
    public void reset() throws Exception {
        set(NimbusMediator.class, "initialized", false);
        set(c.b.a.class, "initialized", false);
        // One test enables test mode, so it is switched off here to keep the setting from carrying
        // over.
        ElviZaAds.setTestModeEnabled(false);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void idle(int seconds) {
        // Advances the main looper clock by this many seconds and runs every task that falls due;
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Partner partner(String name, String type, String appKey, String apiKey, String appId) throws Exception {
        return new Partner(new JSONObject().put("partnerName", name).put("type", type).put("appKey", appKey)
                .put("apiKey", apiKey).put("appId", appId));
    }

    private NimbusMediator mediator(String name, String type, String placement, AdSize size) throws Exception {
        NimbusMediator mediator = new NimbusMediator(partner(name, type, "k", "a", "i"), context);
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{
                MediationBannerListener.class, MediationInterstitialListener.class,
                MediationRewardVideoListener.class, MediationPrerollVideoListener.class}, (proxy, method, args) -> {
            // Calls with four arguments also record args[2] and args[3], so a failure with code 3
            // and null text reads "onInterstitialFailed 3 null".
            calls.add(method.getName() + (args.length == 4 ? " " + args[2] + " " + args[3] : ""));
            last = args[1];
            return null;
        });
        mediator.mBannerListener = (MediationBannerListener) listener;
        mediator.mInterstitialListener = (MediationInterstitialListener) listener;
        mediator.mMediationRewardVideoListener = (MediationRewardVideoListener) listener;
        mediator.mPrerollVideoListener = (MediationPrerollVideoListener) listener;
        mediator.mPlacement = placement;
        mediator.mAdSize = size;
        // All mediators share calls and last, even though each gets its own proxy.
        mediator.init(app, Collections.singletonList(mediator.mPartner));
        return mediator;
    }

    private static String sdkLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NimbusLogger");
        // Requires at least one message under NimbusLogger; otherwise get(-1) throws.
        return logs.get(logs.size() - 1).msg;
    }

    private NimbusFullscreenAdActivity launch(boolean rewarded, boolean facebook) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NimbusFullscreenAdActivity.class.getName(), intent.getComponent().getClassName());
        // The default passed to getBooleanExtra is the opposite of the expected value, so a
        // missing extra fails the assertion.
        assertEquals(rewarded, intent.getBooleanExtra("isRewarded", !rewarded));
        assertEquals(facebook, intent.getBooleanExtra("isFacebook", !facebook));
        NimbusFullscreenAdActivity activity = Robolectric.buildActivity(NimbusFullscreenAdActivity.class, intent)
                .setup().get();
        idle(0);
        return activity;
    }

    @Test
    public void initSetsAppInfoAndTheFirstCompletePartnersKeysOnce() throws Exception {
        ElviZaAds.setTestModeEnabled(true);
        NimbusMediator mediator = new NimbusMediator(partner("n1", "banner", "k", "a", "i"), app);
        mediator.mAdSize = AdSize.BANNER_320_50;
        // The first three partners are passed over, two for a bracket in a key and one for an
        // empty appId, so the expected keys are k3 and i3, ahead of k4.
        mediator.init(app, Arrays.asList(partner("n1", "banner", "[k0", "a0", "i0"),
                partner("n1", "banner", "k1", "a1]", "i1"), partner("n1", "banner", "k2", "a2", ""),
                partner("n1", "banner", "k3", "a3", "i3"), partner("n1", "banner", "k4", "a4", "i4")));
        mediator.showBannerAd();
        String bundleAndDomain = " " + app.getPackageName() + " " + app.getPackageName() + " null";
        // Test mode shows as true, and the log ends with the package name twice and then null.
        assertTrue(sdkLog(), sdkLog().contains("app id: i3 publisher: k3 test: true app: ")
                && sdkLog().endsWith(bundleAndDomain));

        // Init is guarded by a static flag, so this second partner list is ignored and the next
        // request still carries i3 and k3.
        mediator.init(app, Collections.singletonList(partner("n1", "banner", "k4", "a4", "i4")));
        mediator.mPlacement = "second";
        mediator.showBannerAd();
        assertTrue(sdkLog(), sdkLog().startsWith("request second static 320x50 app id: i3 publisher: k3"));

        set(NimbusMediator.class, "initialized", false);
        mediator.init(app, Collections.singletonList(partner("n1", "banner", "[k", "a", "i")));
        mediator.mPlacement = "third";
        mediator.showBannerAd();
        // After only the mediator's flag is cleared, a list with no usable partner yields an empty
        // app id and the publisher dev-publisher.
        assertTrue(sdkLog(), sdkLog().contains("app id:  publisher: dev-publisher"));
    }

    @Test
    public void bannerIsCachedAndRenderedOnce() throws Exception {
        NimbusMediator mediator = mediator("n2", "banner", "", AdSize.MEDIUM_RECTANGLE_300_250);
        mediator.showBannerAd();
        idle(0);
        g_2 response = (g_2) last;
        // For a 300x250 banner with placement "", the response has placement id banner-300x250,
        // height 250 and type static, and the partner's yield becomes 1.
        assertEquals("banner-300x250 250 static", response.placementId() + " " + response.height() + " " + response.type());
        assertEquals(1f, mediator.mPartner.getYield(), 0);
        mediator.showBannerAd();
        // The second show delivers the same object synchronously.
        assertSame(response, last);
        FrameLayout view = (FrameLayout) mediator.renderNativeAdView();
        assertSame(response, view.getChildAt(0).getTag());
        // A response renders once, so the second render returns null.
        assertNull(mediator.renderNativeAdView());

        // An object put into Cache under the partner name, the placement id and the placement is
        // used by the next render; with facebook as its last argument, the view becomes an AdView
        // once the looper runs.
        Cache.putAdObject("n2", "banner-300x250", "", new g_2("static", "fb", 300, 250, "bid", 150, "facebook"));
        view = (FrameLayout) mediator.renderNativeAdView();
        idle(0);
        assertTrue(view.getChildAt(0) instanceof AdView);
        Cache.putAdObject("n2", "banner-300x250", "", new g_2("video", "fb", 300, 250, "bid", 150, "Facebook"));
        // After this render and the show on an unstarted placement, the list expects two more
        // failures: code 1 with text 1, then code 0 with null text.
        mediator.renderNativeAdView();

        set(c.b.a.class, "initialized", false);
        mediator.mPlacement = "unstarted";
        mediator.showBannerAd();
        idle(0);
        assertEquals(Arrays.asList("onBannerAdLoaded", "onBannerAdLoaded", "onBannerAdFailed 1 1",
                "onBannerAdFailed 0 null"), calls);
    }

    @Test
    public void interstitialShowsInTheActivityAndItsEventsReachTheListener() throws Exception {
        context = Robolectric.buildActivity(Activity.class).setup().get();
        NimbusMediator mediator = mediator("n3", "interstitial", "inter", AdSize.BANNER_320_50);
        // Showing before any load fails with code 3 and null text.
        mediator.showInterstitialAd();
        mediator.loadInterstitialAd();
        idle(0);
        assertTrue(mediator.isAdReadyToShow());
        Object response = last;
        mediator.showInterstitialAd();
        NimbusFullscreenAdActivity activity = launch(false, false);
        // Launching the fullscreen activity consumes the ad.
        assertFalse(mediator.isAdReadyToShow());
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("interstitial");
        // The clickable view is found by its tag, which is the delivered response.
        dialog.requireView().findViewWithTag(response).performClick();
        idle(0);
        dialog.dismiss();
        idle(0);
        assertTrue(activity.isFinishing());

        // The cache key is the partner name, "interstitial" and an empty placement, not the
        // mediator's placement inter.
        Cache.putAdObject("n3", "interstitial", "", new g_2("static", "fb", 320, 480, "bid", 150, "facebook"));
        mediator.showInterstitialAd();
        // An object marked facebook launches with isFacebook true, and that activity is already
        // finishing once set up, after reporting shown and dismissed.
        assertTrue(launch(false, true).isFinishing());

        mediator.loadInterstitialAd();
        idle(0);
        mediator.showInterstitialAd();
        // After an hour of looper time, the launched activity is already finishing, and instead of
        // shown the list records a failure with code 3 and text nc.
        idle(3600);
        assertTrue(launch(false, false).isFinishing());
        assertEquals(Arrays.asList("onInterstitialFailed 3 null", "onInterstitialLoaded", "onInterstitialShown",
                "onInterstitialClicked", "onInterstitialDismissed", "onInterstitialShown", "onInterstitialDismissed",
                "onInterstitialLoaded", "onInterstitialFailed 3 nc"), calls);
    }

    @Test
    public void rewardedCompletesAndTimesOutAfterSixtySeconds() throws Exception {
        context = Robolectric.buildActivity(Activity.class).setup().get();
        NimbusMediator mediator = mediator("n4", "rewardvideo", "", AdSize.BANNER_320_50);
        mediator.loadRewardedAd();
        idle(0);
        assertEquals("video", ((g_2) last).type());
        mediator.showRewardedAd();
        NimbusFullscreenAdActivity activity = launch(true, false);
        // By thirty seconds the ad has been shown and completed.
        idle(30);
        assertEquals(Arrays.asList("onRewardedVideoLoaded", "onRewardedVideoShown", "onRewardedVideoCompleted"), calls);
        idle(29);
        assertFalse(activity.isFinishing());
        // The activity finishes sixty seconds after launch: it is still open after 59 seconds and
        // finishing after 60, when it reports dismissal.
        idle(1);
        assertTrue(activity.isFinishing());
        assertEquals("onRewardedVideoDismissed", calls.get(3));
    }

    @Test
    public void prerollPlaysInTheContainerAndPausesWithTheMediator() throws Exception {
        NimbusMediator mediator = mediator("n5", "preroll", "pre", AdSize.MEDIUM_RECTANGLE_300_250);
        mediator.loadPreRollAd();
        idle(0);
        FrameLayout container = new FrameLayout(app);
        container.addView(new View(app));
        mediator.showPreRollAd(container);
        // showPreRollAd replaces the container's existing child with one view tagged with the
        // loaded response.
        assertEquals(1, container.getChildCount());
        assertSame(last, container.getChildAt(0).getTag());
        idle(0);
        container.getChildAt(0).performClick();
        idle(10);
        mediator.pause();
        idle(60);
        mediator.resume();
        // No completion arrives during the pause or in the sixty seconds after clear.
        idle(10);
        mediator.clear();
        idle(60);
        assertEquals(Arrays.asList("onPrerollAdLoaded", "onPrerollAdShown", "onPrerollAdClicked"), calls);
        mediator.resume();
        idle(10);
        // Resuming after clear still completes the ad within ten seconds.
        assertEquals("onPrerollAdCompleted", calls.get(3));
        mediator.showPreRollAd(container);
        idle(0);
        // A second show without a new load fails with code 3 and null text.
        assertEquals(Arrays.asList("onPrerollAdFailed 3 null"), calls.subList(4, calls.size()));
    }
}

/*
 * Exercises CriteoMediator against the Criteo SDK under Robolectric. Each test builds mediators
 * whose three listener fields all point at one dynamic proxy, drives load and show calls, runs the
 * main looper so posted callbacks arrive, and compares the recorded event list. The mediator's
 * initialized flag and the SDK singleton are static and outlive a test, so both are cleared before
 * every test. Registered ad units are read back from the SDK by reflection.
 */
package com.elviza.android.ads.criteo;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.criteo.publisher.Bid;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.CriteoBannerView;
import com.elviza.android.ads.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CriteoMediatorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private Object lastAd;
    /**
     * Every listener call lands here. args[1], the ad or view that follows the mediator argument,
     * becomes lastAd, and any later arguments are appended, so onInterstitialFailed(m, ad, 0,
     * null) is recorded as "onInterstitialFailed 0 null".
     */
    private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{
            MediationBannerListener.class, MediationInterstitialListener.class, MediationRewardVideoListener.class},
            (proxy, method, args) -> {
                lastAd = args[1];
                StringBuilder event = new StringBuilder(method.getName());
                for (int i = 2; i < args.length; i++) event.append(' ').append(args[i]);
                heard.add(event.toString());
                return null;
            });

    @Before
    public void resetSdk() throws Exception {
        // Without both resets the static init guard would skip setup, and the previous test's SDK
        // instance, with its registered ad units, would be reused.
        field(CriteoMediator.class, "initialized").set(null, false);
        field(Criteo.class, "instance").set(null, null);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Partner partner(String name, String type, String zone, String size, String account) throws Exception {
        return new Partner(new JSONObject().put("partnerName", name).put("type", type).put("zoneId", zone)
                .put("impliedSize", size).put("accountId", account));
    }

    /**
     * Listeners are wired before init and before any load, so every callback from this mediator
     * reaches the shared proxy; init is given only this mediator's own partner.
     */
    private CriteoMediator mediator(String name, String type, String zone) throws Exception {
        Partner partner = partner(name, type, zone, "320x50", "acc");
        CriteoMediator mediator = new CriteoMediator(partner, app);
        mediator.mBannerListener = (MediationBannerListener) listener;
        mediator.mInterstitialListener = (MediationInterstitialListener) listener;
        mediator.mMediationRewardVideoListener = (MediationRewardVideoListener) listener;
        mediator.mPlacement = "home";
        mediator.mAdSize = AdSize.BANNER_320_50;
        mediator.init(app, asList(partner));
        return mediator;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper so callbacks posted there are delivered before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> units() throws Exception {
        // Sorting the strings makes the comparison independent of registration order.
        return ((List<?>) field(Criteo.class, "adUnits").get(Criteo.getInstance())).stream()
                .map(Object::toString).sorted().collect(Collectors.toList());
    }

    @Test
    public void initRegistersOneUnitPerTypeZoneAndSizeOnce() throws Exception {
        new CriteoMediator(partner("c1", "banner", "z1", "320x50", ""), app).init(app, asList(
                partner("c1", "banner", "z1", "320x50", ""),
                partner("c1", "banner", "z1", "320x50", "acc1"),
                partner("c1", "banner", "z1", "728x90", "acc2"),
                partner("c1", "interstitial", "z2", "320x50", null),
                partner("c1", "rewardvideo", "z2", "320x50", null),
                partner("c1", "preroll", "z3", "640x480", null),
                partner("c1", "native", "z4", "320x50", null)));
        Criteo sdk = Criteo.getInstance();
        // Expected units: the two identical z1 320x50 banners collapse into one, and 728x90 adds a
        // second. Interstitial and rewardvideo on z2 each add an InterstitialAdUnit. Preroll
        // registers a 300x250 banner rather than its 640x480 implied size, and native registers
        // nothing.
        List<String> units = asList("BannerAdUnit(z1, 320x50)", "BannerAdUnit(z1, 728x90)",
                "BannerAdUnit(z3, 300x250)", "InterstitialAdUnit(z2)", "InterstitialAdUnit(z2)");
        assertEquals(units, units());
        // The publisher id is acc1, the first non-empty accountId in the list, since the first
        // partner's is empty.
        assertEquals("acc1", field(Criteo.class, "criteoPublisherId").get(sdk));

        // A second init, for the unregistered zone z5, leaves the singleton and its units
        // unchanged because setup runs only once.
        mediator("c1", "banner", "z5");
        assertSame(sdk, Criteo.getInstance());
        assertEquals(units, units());
    }

    @Test
    public void interstitialBidIsCachedReusedAndShownOnce() throws Exception {
        CriteoMediator mediator = mediator("c2i", "interstitial", "z");
        assertFalse(mediator.isAdReadyToShow());
        mediator.loadInterstitialAd();
        idle();
        Bid bid = (Bid) lastAd;
        assertEquals((float) bid.getPrice(), mediator.mPartner.getYield(), 0);
        assertTrue(mediator.isAdReadyToShow());
        // This load is asserted without idling, so the cached bid is delivered synchronously
        // rather than requested again.
        mediator.loadInterstitialAd();
        assertSame(bid, lastAd);

        mediator.showInterstitialAd();
        idle();
        // Showing consumes the bid, and the second show below adds no event to heard.
        assertFalse(mediator.isAdReadyToShow());
        Dialog ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.dismiss();
        idle();
        mediator.showInterstitialAd();
        idle();
        assertEquals(asList("onInterstitialLoaded", "onInterstitialLoaded", "onInterstitialShown",
                "onInterstitialClicked", "onInterstitialDismissed"), heard);
    }

    @Test
    public void rewardedBidCompletesWhenClosed() throws Exception {
        CriteoMediator mediator = mediator("c2r", "rewardvideo", "z");
        mediator.loadRewardedAd();
        idle();
        assertTrue(mediator.isAdReadyToShow());
        mediator.showRewardedAd();
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.dismiss();
        idle();
        // The click inside the rewarded dialog is not reported; closing the dialog reports
        // completion before dismissal.
        assertEquals(asList("onRewardedVideoLoaded", "onRewardedVideoShown", "onRewardedVideoCompleted",
                "onRewardedVideoDismissed"), heard);
    }

    @Test
    public void noBidFailsWithZero() throws Exception {
        // An empty zone id gets no bid, and each ad type reports failure with code 0 and null
        // text.
        mediator("c2n", "interstitial", "").loadInterstitialAd();
        mediator("c2n", "rewardvideo", "").loadRewardedAd();
        mediator("c2n", "banner", "").showBannerAd();
        idle();
        assertEquals(asList("onInterstitialFailed 0 null", "onRewardedVideoFailed 0 null",
                "onBannerAdFailed 0 null"), heard);
    }

    @Test
    public void bannerBidRendersOnceAndReportsClicks() throws Exception {
        CriteoMediator mediator = mediator("c3", "banner", "z");
        mediator.showBannerAd();
        idle();
        assertTrue(lastAd instanceof Bid);
        // The first render returns the banner view built from the bid and logs onAdReceived; the
        // second render returns null because a bid is rendered only once.
        View view = mediator.renderNativeAdView();
        idle();
        assertTrue(view instanceof CriteoBannerView);
        assertTrue(ShadowLog.getLogsForTag("CriteoMediator").stream().anyMatch(l -> l.msg.contains("onAdReceived")));
        assertNull(mediator.renderNativeAdView());
        view.performClick();
        // Rendering fires no second loaded event, and the click on the view is reported as
        // onBannerAdClicked.
        assertEquals(asList("onBannerAdLoaded", "onBannerAdClicked"), heard);
    }
}

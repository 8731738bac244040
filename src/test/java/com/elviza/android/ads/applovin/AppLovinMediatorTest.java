/*
 * Drives AppLovinMediator's rewarded flow and its ApplovinRewardAdListener under Robolectric. The
 * listener is a dynamic Proxy that records each call as the method name followed by every argument
 * after the mediator and ad, so failures read like onRewardedVideoFailed 2 -1009. mediator() wires
 * the listener, the home placement and any related partners, then calls init with the primary
 * partner alone.
 */
package com.elviza.android.ads.applovin;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elviza.android.ads.MediationRewardVideoListener;
import com.elviza.android.ads.Partner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLovinMediatorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    /**
     * Every interface method lands in this handler; returning null suits their void returns.
     */
    private final MediationRewardVideoListener listener = (MediationRewardVideoListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{MediationRewardVideoListener.class}, (proxy, method, args) -> {
                StringBuilder event = new StringBuilder(method.getName());
                // Starts at index 2 to skip the mediator and ad arguments; args is never null
                // here, because every listener method takes arguments.
                for (int i = 2; i < args.length; i++) event.append(' ').append(args[i]);
                heard.add(event.toString());
                return null;
            });

    /**
     * An empty zoneId is how the waterfall test gets a no fill.
     */
    private static Partner partner(String name, String zone, double yield) throws Exception {
        return new Partner(new JSONObject().put("partnerName", name).put("type", "rewardvideo")
                .put("zoneId", zone).put("yield", yield));
    }

    private AppLovinMediator mediator(Partner partner, Partner... related) {
        AppLovinMediator mediator = new AppLovinMediator(partner, app);
        mediator.mMediationRewardVideoListener = listener;
        mediator.mPlacement = "home";
        // Related partners are added before init, which receives only the primary.
        mediator.getRelatedPartners().addAll(asList(related));
        mediator.init(app, asList(partner));
        return mediator;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rewardedLoadsShowsOnceAndCompletes() throws Exception {
        AppLovinMediator mediator = mediator(partner("al", "zone", 1));
        // Nothing is loaded yet.
        assertFalse(mediator.isAdReadyToShow());
        mediator.loadRewardedAd();
        idle();
        assertTrue(mediator.isAdReadyToShow());
        mediator.showRewardedAd();
        idle();
        assertFalse(mediator.isAdReadyToShow());
        // A second show after the ad was consumed reports a shown error with code 3.
        mediator.showRewardedAd();
        assertEquals(asList("onRewardedVideoLoaded", "onRewardedVideoShown", "onRewardedVideoCompleted",
                "onRewardedVideoDismissed", "onRewardedVideoShownError 3"), heard);
    }

    @Test
    public void noFillMovesDownTheWaterfallThenFailsWithTheMappedCode() throws Exception {
        // al-empty, with yield 2, has an empty zone; al-next, with yield 1, is the primary.
        Partner empty = partner("al-empty", "", 2), next = partner("al-next", "zone", 1);
        AppLovinMediator mediator = mediator(next, empty);
        mediator.loadRewardedAd();
        idle();
        // The empty partner is tried, logged under tag Mediator as no fill and removed from the
        // related list; the primary stays and loads once.
        assertSame(next, mediator.mPartner);
        assertTrue(mediator.getRelatedPartners().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("Mediator").stream().anyMatch(l -> l.msg.contains("no fill. partner: al-empty")));
        assertEquals(asList("onRewardedVideoLoaded"), heard);

        heard.clear();
        // With no partner left after the empty one, loading fails with code 0 and null text.
        mediator = mediator(empty);
        mediator.loadRewardedAd();
        idle();
        // A listener built directly, so raw failure codes can be fed to it.
        ApplovinRewardAdListener appLovin = new ApplovinRewardAdListener(mediator, empty, listener);
        // The test expects -1009 to map to 2, -900 to 1 and 5 to 3, each with the raw code passed
        // on as the text.
        for (int code : new int[]{-1009, -900, 5}) appLovin.failedToReceiveAd(code);
        assertEquals(asList("onRewardedVideoFailed 0 null", "onRewardedVideoFailed 2 -1009",
                "onRewardedVideoFailed 1 -900", "onRewardedVideoFailed 3 5"), heard);
    }

    @Test
    public void completesOnlyAFullyWatchedVideo() throws Exception {
        AppLovinMediator mediator = mediator(partner("al-watch", "zone", 1));
        ApplovinRewardAdListener appLovin = new ApplovinRewardAdListener(mediator, mediator.mPartner, listener);
        // Ending at 50 percent without full viewing gives no completion; only the fully watched
        // call completes.
        appLovin.videoPlaybackEnded(null, 50, false);
        appLovin.videoPlaybackEnded(null, 100, true);
        assertEquals(asList("onRewardedVideoCompleted"), heard);
    }
}

/*
 * Checks that MoPubNativeAdListener turns a loaded native ad into a banner. The banner is a white,
 * full-width RelativeLayout with the ad view centred at a fixed size. Clicks are passed on with
 * the clicked view, and load failures are reported with the native error's int code as text. The
 * mediator is an anonymous subclass whose methods do nothing, so only the listener acts, and the
 * banner callbacks record raw objects in heard.
 */
package com.elviza.android.ads.mopub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.elviza.android.ads.MediationBannerListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class MoPubNativeAdListenerTest {

    @Test
    public void aLoadedNativeAdIsACentredBannerThatReportsClicksAndFailuresPassTheCode() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every abstract method is a no-op, so nothing loads, and the partner carries only a name.
        Mediator mediator = new Mediator(new Partner(new JSONObject().put("partnerName", "mopub")), activity) {
            public void init(Context context, List<Partner> partners) { }
            public void clear() { }
            public void pause() { }
            public void resume() { }
            public void loadInterstitialAd() { }
            public void loadRewardedAd() { }
            public void showBannerAd() { }
            public void showInterstitialAd() { }
            public void showRewardedAd() { }
            public void showPushdownAd() { }
        };
        List<Object> heard = new ArrayList<>();
        mediator.mBannerListener = new MediationBannerListener() {
            public void onBannerAdLoaded(Mediator m, Object ad) { heard.add(ad); }
            // Failures are recorded as "view code text", so a null view prints as null.
            public void onBannerAdFailed(Mediator m, View v, int code, String text) { heard.add(v + " " + code + " " + text); }
            public void onBannerAdClicked(Mediator m, View v) { heard.add(v); }
            public void onBannerAdClosed(Mediator m, View v) { heard.add("closed"); }
        };
        MoPubNativeAdListener listener = new MoPubNativeAdListener(mediator, mediator.mPartner, mediator.mBannerListener);

        listener.onNativeLoad(new NativeAd("unit-1"));
        RelativeLayout container = (RelativeLayout) heard.get(0);
        assertEquals(Color.WHITE, ((ColorDrawable) container.getBackground()).getColor());
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);
        View ad = container.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ad.getLayoutParams();
        assertEquals(600, params.width);
        assertEquals(500, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);

        // The click is reported with the ad view itself, which is checked by identity below.
        ad.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
        assertEquals(3, heard.size());
        assertSame(ad, heard.get(1));
        // The failure carries no view and code 0, with NETWORK_NO_FILL's int code as the text.
        assertEquals("null 0 " + NativeErrorCode.NETWORK_NO_FILL.getIntCode(), heard.get(2));
    }
}

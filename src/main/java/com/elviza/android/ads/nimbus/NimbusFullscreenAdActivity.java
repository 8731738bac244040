/*
 * Shows a cached Nimbus fullscreen ad, either interstitial or rewarded, in its own activity and
 * reports its lifecycle as local broadcasts. onCreate reads the partner name and flags from the
 * launching intent and fetches the cached response keyed by partner name and ad type. It then
 * renders that response either as a dialog fragment or, when the Facebook flag is set, through
 * FANAdRenderer. Each ad event becomes a broadcast carrying an event name and an optional error
 * code. Destroyed and error events finish the activity, and onDestroy releases the
 * Facebook-rendered ad if one was kept.
 */
package com.elviza.android.ads.nimbus;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import c.b.l.f_2;
import c.b.l.g_2;
import c.b.n.d_2;

import com.valtator.render.FANAdRenderer;
import com.elviza.android.ads.Cache;
import com.elviza.android.ads.ChocolateLogger;

import java.util.HashSet;
import java.util.Set;

public final class NimbusFullscreenAdActivity extends AppCompatActivity {
    private static final String TAG = "FSNimbusActivity";

    private String partnerName;
    private String adType;
    private f_2 fullscreenAd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        partnerName = getIntent().getStringExtra(NimbusMediator.EXTRA_PARTNER_NAME);
        final boolean isRewarded = getIntent().getBooleanExtra(NimbusMediator.EXTRA_IS_REWARDED, false);
        // The ad type string is part of the cache key and also the fragment tag, so it must match
        // what the mediator used when caching.
        adType = isRewarded ? "rewardvideo" : "interstitial";
        final boolean isFacebook = getIntent().getBooleanExtra(NimbusMediator.EXTRA_IS_FACEBOOK, false);

        // fetch the partnerName as a key
        c.b.m.g_2 nimbusResponse = (c.b.m.g_2) Cache.getAdObject(partnerName, adType, "");
        // A missing response is reported as error code "nc", and the activity closes without
        // showing anything.
        if (nimbusResponse == null) {
            ChocolateLogger.e(TAG, " showInterstitialAd. nimbusResponse not in cache.");
            sendEvent(NimbusMediator.EVENT_ERROR, "nc"); // not in cache
            finish();
            return;
        }
        // Any failure while rendering, including an Error, is turned into error code "un" so the
        // mediator still receives a result.
        try {
            showFullscreenAd(nimbusResponse, isRewarded, isFacebook);
        } catch (Throwable throwable) {
            ChocolateLogger.e(TAG, "showFullscreenAd", throwable);
            sendEvent(NimbusMediator.EVENT_ERROR, "un");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        destroyAd();
        super.onDestroy();
    }

    private void showFullscreenAd(c.b.m.g_2 nimbusResponse, boolean isRewarded, boolean isFacebook) {
        // Removing the entry before rendering means a cached response is shown at most once, even
        // if rendering later fails.
        Cache.removeAdObject(partnerName, adType, "");
        ChocolateLogger.i(TAG, " showFullscreenAd.  isRewarded: " + isRewarded +
                " content_type: " + nimbusResponse.content_type + " bid_in_cents: " + nimbusResponse.bid_in_cents +
                " network: " + nimbusResponse.network);
        if (!isFacebook) {
            d_2 fullscreenAdDialog = d_2.d(nimbusResponse);
            final Set<f_2.a> adListeners = new HashSet<>();
            adListeners.add(createAdListener());
            fullscreenAdDialog.b(adListeners);
            fullscreenAdDialog.show(getSupportFragmentManager(), adType);
            fullscreenAdDialog.v(true);
            fullscreenAdDialog.setCancelable(false);
            if (isRewarded) {
                // 60 sec for our rewarded ads
                fullscreenAdDialog.i(60000);
            }
        } else {
            // Only this branch stores the rendered ad in fullscreenAd. In the dialog branch the
            // field stays null, so destroyAd does nothing.
            FANAdRenderer renderer = new FANAdRenderer();
            fullscreenAd = renderer.render(nimbusResponse, this);
            fullscreenAd.b().add(createAdListener());
            fullscreenAd.start();
        }
    }

    private f_2.a createAdListener() {
        return new f_2.a() {
            @Override
            public void onAdEvent(g_2 event) {
                ChocolateLogger.i(TAG, "fullscreenListener onAdEvent: " + event);
                // Of all the ad events, only DESTROYED closes the activity. Impression, completion
                // and click are forwarded only as broadcasts.
                if (event == g_2.IMPRESSION) {
                    sendEvent(NimbusMediator.EVENT_IMPRESSION);
                } else if (event == g_2.DESTROYED) {
                    sendEvent(NimbusMediator.EVENT_DESTROYED);
                    finish();
                } else if (event == g_2.COMPLETED) {
                    sendEvent(NimbusMediator.EVENT_COMPLETED);
                } else if (event == g_2.CLICKED) {
                    sendEvent(NimbusMediator.EVENT_CLICKED);
                }
            }

            @Override
            public void onError(c.b.g_2 adError) {
                ChocolateLogger.e(TAG, "fullscreenListener onError: " + adError);
                // The name of the error's enum field becomes the error code string sent to the
                // mediator.
                sendEvent(NimbusMediator.EVENT_ERROR, adError.a.name());
                finish(); // safe guard in case adEvent for DESTROYED is missing
            }
        };
    }

    private void sendEvent(String event) {
        sendEvent(event, null);
    }

    private void sendEvent(final String eventName, final String errorCode) {
        // The broadcast is local to the app process, so only receivers registered with
        // LocalBroadcastManager for ACTION_NIMBUS_EVENT receive it.
        final Intent intent = new Intent(NimbusMediator.ACTION_NIMBUS_EVENT);
        intent.putExtra(NimbusMediator.EXTRA_EVENT_NAME, eventName);
        if (errorCode != null) {
            intent.putExtra(NimbusMediator.EXTRA_EVENT_ERROR_CODE, errorCode);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void destroyAd() {
        // The destroy call is guarded so that an exception from the ad cannot interrupt onDestroy.
        if (fullscreenAd != null) {
            try {
                fullscreenAd.destroy();
            } catch (Throwable t) {
                ChocolateLogger.e(TAG, "closeFullscreenFacebookAd failed", t);
            }
        }
    }

    // back presses are ignored while the ad is showing
    @Override
    public void onBackPressed() {
    }
}

// Stand-in for the Criteo Publisher SDK's CriteoInterstitial, not the SDK: loadAd(bid) reports
// onAdReceived (no bid: no fill); show() opens the ad (a View in a full-screen Dialog) and reports
// onAdOpened, a click on it onAdClicked, and closing it onAdClosed.
package com.criteo.publisher;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.criteo.publisher.model.InterstitialAdUnit;

public class CriteoInterstitial {

    final InterstitialAdUnit adUnit;
    private CriteoInterstitialAdListener listener;
    private Bid bid;

    public CriteoInterstitial(InterstitialAdUnit adUnit) {
        this.adUnit = adUnit;
    }

    public void setCriteoInterstitialAdListener(CriteoInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Bid bid) {
        this.bid = bid;
        post(() -> {
            if (bid == null) listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
            else listener.onAdReceived(this);
        });
    }

    public void show() {
        if (bid == null) return;
        bid = null;
        Dialog dialog = new Dialog(Criteo.getInstance().application, android.R.style.Theme_NoTitleBar_Fullscreen);
        View ad = new View(dialog.getContext());
        ad.setOnClickListener(v -> listener.onAdClicked());
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> listener.onAdClosed());
        dialog.show();
        post(() -> listener.onAdOpened());
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) runnable.run();
        });
    }
}

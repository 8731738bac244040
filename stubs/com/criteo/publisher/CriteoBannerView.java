// Stand-in for the Criteo Publisher SDK's CriteoBannerView, not the SDK: a plain View for one
// banner ad unit; loadAd(bid) reports onAdReceived (no bid: no fill), a click reports onAdClicked.
package com.criteo.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.criteo.publisher.model.BannerAdUnit;

public class CriteoBannerView extends View {

    final BannerAdUnit adUnit;
    private CriteoBannerAdListener listener;

    public CriteoBannerView(Context context, BannerAdUnit adUnit) {
        super(context);
        this.adUnit = adUnit;
        setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked();
        });
    }

    public void setCriteoBannerAdListener(CriteoBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Bid bid) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (bid == null) listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
            else listener.onAdReceived(this);
        });
    }
}

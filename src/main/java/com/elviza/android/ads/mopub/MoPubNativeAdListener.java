/*
 * Turns a MoPub native ad load into a view that the mediation layer can use. On success,
 * onNativeLoad builds the ad view and wires MoPub's click callback. It sizes the view to a 300x250
 * dp box, wraps it in a white container and passes that container to onNativeLoaded. A failed load
 * is reported through onNativeAdFailed with MoPub's integer error code. The constructor needs
 * mediator.mContext to be an Activity, because the view is inflated and sized against it.
 */
package com.elviza.android.ads.mopub;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.elviza.android.ads.BaseAdListener;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.MediationBannerListener;
import com.elviza.android.ads.Mediator;
import com.elviza.android.ads.Partner;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

public class MoPubNativeAdListener extends BaseAdListener implements
        MoPubNative.MoPubNativeNetworkListener {
    private RelativeLayout container;
    private Activity activity;
    private View adView;

    public MoPubNativeAdListener(Mediator mediator,
                                 Partner partner, MediationBannerListener l) {
        super(mediator, partner, l);
        // The cast throws ClassCastException if the mediator's context is not an Activity, so this
        // listener can only be built from an Activity context.
        activity = (Activity) mediator.mContext;
        // This container is only the parent passed to createAdView. The view that is finally
        // delivered is wrapped in a new container built in onNativeLoad.
        container = new RelativeLayout(activity);
    }

    @Override
    public void onNativeLoad(NativeAd nativeAd) {
        ChocolateLogger.d("MoPubMediator", "Native Mopub has been loaded 0...");
        // The view is created, then prepared for tracking, then rendered, all before it is placed
        // in any layout. adView is kept in the field so the click callback can report it.
        adView = nativeAd.createAdView(activity, container);
        nativeAd.prepare(adView);
        nativeAd.renderAdView(adView);
        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                ChocolateLogger.d("MoPubMediator", "Native Mopub Impression 1...");
            }

            @Override
            public void onClick(View view) {
                ChocolateLogger.d("MoPubMediator", "Native Mopub has been clicked 3...");
                // Reports the stored ad view rather than the view MoPub passes in, so the mediator
                // sees the same view it received on load.
                onNativeAdClicked(getAdView());
            }
        });
        // Converts 300x250 dp to pixels. For example, a density of 2.0 gives 600x500 px, and 1.5
        // gives 450x375 px.
        float scale = activity.getResources().getDisplayMetrics().density;
        int width = Math.round(300 * scale);
        int height = Math.round(250 * scale);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(param);
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param2.addRule(RelativeLayout.END_OF);
        // This local shadows the field. It is the view handed to onNativeLoaded, with a white
        // background behind the centered ad.
        final RelativeLayout container = new RelativeLayout(activity);
        container.setLayoutParams(param2);
        container.setBackgroundColor(0xFFFFFFFF);
        container.addView(adView);
        onNativeLoaded(container);
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        ChocolateLogger.d("MoPubMediator", "Native MoPub has been failed 2..." + errorCode.toString());
        // No view and a code of 0 are passed; the MoPub error code travels only as a decimal
        // string.
        onNativeAdFailed(null, 0, "" + errorCode.getIntCode());
    }

    private View getAdView() {
        return adView;
    }
}

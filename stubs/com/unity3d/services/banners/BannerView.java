// Stand-in for the Unity Ads SDK's banner view (com.unity3d.services.banners), not the SDK: loads
// for a non-empty placement once the SDK is initialised; callbacks are posted to the main looper.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.UnityAdsImplementation;

public class BannerView extends View {

    public interface IListener {

        void onBannerLoaded(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerAdView);
    }

    private final String placementId;
    private final UnityBannerSize size;
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
        setOnClickListener(view -> {
            if (listener != null) {
                listener.onBannerClick(this);
            }
        });
    }

    public void setListener(IListener bannerListener) {
        listener = bannerListener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            // Loading needs only initialisation and a non-empty placement id. Nothing is fetched
            // or drawn, while the SDK requests and renders a creative.
            if (UnityAdsImplementation.isReady(placementId)) {
                listener.onBannerLoaded(this);
            } else {
                listener.onBannerFailedToLoad(this, new BannerErrorInfo(
                        UnityAds.isInitialized() ? "no fill for placement" : "not initialized", "NO_FILL"));
            }
        });
    }
}

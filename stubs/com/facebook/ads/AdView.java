// Stand-in for the Audience Network SDK (com.facebook.ads), not the SDK.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner: a View of the requested size (in dp) that carries its placement id and reports a click
 * to its listener. The bid markup is taken and not read.
 */
public class AdView extends View implements Ad {

    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(adSize.width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT
                : Math.round(adSize.width * density), Math.round(adSize.getHeight() * density)));
        setOnClickListener(v -> listener.onAdClicked(this));
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd() {
        AudienceNetworkAds.load(this, listener, () -> { });
    }

    public void loadAd(AdViewLoadConfig config) {
        loadAd();
    }

    /**
     * Sets the listener on the ad at once.
     */
    public class AdViewLoadConfigBuilder {

        public AdViewLoadConfigBuilder withAdListener(AdListener adListener) {
            listener = adListener;
            return this;
        }

        /**
         * The bid is ignored here, while the Audience Network SDK loads the ad that this bid won.
         */
        public AdViewLoadConfigBuilder withBid(String bid) {
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig();
        }
    }

    public static class AdViewLoadConfig {
    }
}

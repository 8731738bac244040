// Stand-in for the Audience Network SDK (com.facebook.ads), not the SDK.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A native ad. Once loaded its texts name its placement id; views registered for interaction
 * report their clicks to the ad's listener until unregistered.
 */
public class NativeAd extends NativeAdBase {

    private final List<View> registered = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * The texts are built from the placement id, where the Audience Network SDK returns the
     * advertiser's own content; all are null until the ad loads.
     */
    private String text(String prefix) {
        return isAdLoaded() ? prefix + getPlacementId() : null;
    }

    public String getAdvertiserName() {
        return text("Advertiser of ");
    }

    public String getAdBodyText() {
        return text("Body of ");
    }

    public String getAdSocialContext() {
        return text("Liked for ");
    }

    public boolean hasCallToAction() {
        return isAdLoaded();
    }

    public String getAdCallToAction() {
        return text("Open ");
    }

    public String getSponsoredTranslation() {
        return text("Sponsored: ");
    }

    public void registerViewForInteraction(View view, MediaView mediaView) {
        registerViewForInteraction(view, mediaView, null, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> listener.onAdClicked(this));
            registered.add(clickable);
        }
    }

    public void unregisterView() {
        for (View view : registered) {
            view.setOnClickListener(null);
        }
        registered.clear();
    }
}

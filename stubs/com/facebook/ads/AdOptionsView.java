// Stand-in for the Audience Network SDK (com.facebook.ads), not the SDK.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * The ad choices mark of a native ad.
 */
public class AdOptionsView extends View {

    /**
     * Draws nothing and ignores the ad, unlike the SDK's AdChoices mark.
     */
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}

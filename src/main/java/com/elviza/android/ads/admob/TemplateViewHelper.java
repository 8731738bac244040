/*
 * Builds the native ad view once at construction and reuses it. populate binds an ad's text fields
 * into that view and remembers the ad, so destroy can release it later.
 */
package com.elviza.android.ads.admob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elviza.android.ads.R;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Shows a Google native ad in the library's template: the small layout for template 0, the medium
 * one otherwise. populate fills the template's texts from the ad; destroy destroys the ad.
 */
public class TemplateViewHelper {

    private final View view;
    private NativeAd nativeAd;

    public TemplateViewHelper(Context context, int template) {
        // Inflated without a parent, so the caller must add getView's result to a layout itself.
        view = LayoutInflater.from(context).inflate(template == 0 ? R.layout.elviza_small_native_template
                : R.layout.elviza_medium_native_template, null, false);
    }

    public void populate(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        ((TextView) view.findViewById(R.id.primary)).setText(nativeAd.getHeadline());
        ((TextView) view.findViewById(R.id.secondary)).setText(nativeAd.getAdvertiser());
        ((TextView) view.findViewById(R.id.body)).setText(nativeAd.getBody());
        ((TextView) view.findViewById(R.id.cta)).setText(nativeAd.getCallToAction());
        // The rating bar is hidden on every populate, whatever the ad holds.
        view.findViewById(R.id.rating_bar).setVisibility(View.GONE);
    }

    public View getView() {
        return view;
    }

    public void destroy() {
        // Before populate there is no ad, so destroy does nothing.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}

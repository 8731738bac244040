// Stand-in for the AdColony SDK (com.adcolony.sdk), not the SDK: only what this library calls.
package com.adcolony.sdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A banner of a zone and size; a click reports onClicked to its listener.
 */
public class AdColonyAdView extends FrameLayout {

    private final String zoneId;
    private AdColonyAdViewListener listener;

    AdColonyAdView(Context context, String zoneId, AdColonyAdSize size, AdColonyAdViewListener listener) {
        super(context);
        this.zoneId = zoneId;
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (size.width * density), (int) (size.height * density)));
        setOnClickListener(v -> {
            AdColonyAdViewListener l = this.listener;
            AdColony.handler.post(() -> l.onClicked(this));
        });
    }

    public void setListener(AdColonyAdViewListener listener) {
        this.listener = listener;
    }
}

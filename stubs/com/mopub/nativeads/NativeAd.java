// Stand-in for the MoPub SDK's NativeAd, not the SDK: a loaded native ad for an ad unit. Its view
// shows the ad unit id once rendered, and reports an impression when shown (attached to a window)
// and a click when clicked, through the event listener it holds then.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeAd {

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MoPubNativeEventListener eventListener;

    public NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return new TextView(context);
    }

    public void renderAdView(View view) {
        ((TextView) view).setText(adUnitId);
    }

    public void prepare(View view) {
        view.setOnClickListener(v -> post(() -> eventListener.onClick(v)));
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // This fires on every attach, so re-attaching the view gives repeat impressions.
                // The SDK records an ad's impression once, after a visibility check.
                post(() -> eventListener.onImpression(v));
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        eventListener = listener;
    }

    private void post(Runnable callback) {
        mainHandler.post(() -> {
            if (eventListener != null) {
                callback.run();
            }
        });
    }
}

// Stand-in for the Audience Network SDK (com.facebook.ads), not the SDK.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The SDK's own native layout: the ad's advertiser name, body and call to action, as high as the
 * type asks (in dp), or filling the parent without a type.
 */
public class NativeAdView {

    public enum Type {
        HEIGHT_300(300);

        final int height;

        Type(int height) {
            this.height = height;
        }
    }

    public static View render(Context context, NativeAd nativeAd) {
        return render(context, nativeAd, null);
    }

    public static View render(Context context, NativeAd nativeAd, Type type) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String text : new String[] {nativeAd.getAdvertiserName(), nativeAd.getAdBodyText(), nativeAd.getAdCallToAction()}) {
            TextView textView = new TextView(context);
            textView.setText(text);
            layout.addView(textView);
        }
        int height = type == null ? ViewGroup.LayoutParams.MATCH_PARENT
                : Math.round(type.height * context.getResources().getDisplayMetrics().density);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return layout;
    }
}

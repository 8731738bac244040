// Stand-in for the Nimbus SDK (c.b.e_2, the exchange client), not the SDK.
package c.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import sdk.core.AdError;
import sdk.core.Logger;
import sdk.core.render.AdRenderer;

/**
 * Asks the exchange for a bid. A request for a non-empty placement, once the SDK is started, gets
 * a response built from it; any other gets a NO_BID error. The answer comes on the main looper.
 */
public class e_2 {

    static final int BID_IN_CENTS = 100;
    static c.b.k.a.a app;

    public static void b(c.b.k.a.a app) {
        e_2.app = app;
    }

    public void a(Context context, c.b.m.e_2 request, a listener) {
        boolean fill = c.b.a.initialized && !TextUtils.isEmpty(request.placement);
        Logger.log(Log.INFO, "request " + request + " publisher: " + c.b.a.publisherKey
                + " test: " + c.b.a.testMode + " app: " + app + (fill ? "" : " no bid"));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                // Every fill here carries the fixed 100-cent bid, network "nimbus" and placeholder
                // markup, whereas the Nimbus exchange returns bids won at auction.
                listener.onAdResponse(new c.b.m.g_2(request.type, request.placement, request.format.w,
                        request.format.h, "<ad placement=\"" + request.placement + "\"/>", BID_IN_CENTS, "nimbus"));
            } else {
                listener.onError(new AdError(AdError.Type.NO_BID, "no bid for " + request.placement, null));
            }
        });
    }

    public interface a extends AdRenderer.Listener, AdError.Listener {

        void onAdResponse(c.b.m.g_2 response);

        void onError(g_2 error);

        @Override
        default void onError(AdError error) {
            onError((g_2) error);
        }
    }
}

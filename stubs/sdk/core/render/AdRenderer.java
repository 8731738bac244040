// Stand-in for the Nimbus SDK (sdk.core.render.AdRenderer), not the SDK.
package sdk.core.render;

import android.view.ViewGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import c.b.l.f_2;
import sdk.core.AdError;
import sdk.core.AdResponse;

/**
 * Renders a bid into a container and hands the listener the rendered ad's controller.
 */
public interface AdRenderer {

    /**
     * The renderers installed, by network.
     */
    Map<String, AdRenderer> renderers = new ConcurrentHashMap<>();
    Map<String, AdRenderer> renderersByName = new ConcurrentHashMap<>();

    <T extends Listener & AdError.Listener> void render(AdResponse ad, ViewGroup container, T listener);

    interface Listener {
        void onAdRendered(f_2 controller);
    }

    interface Installable {
        void install();
    }
}

// Stand-in for the Nimbus SDK (sdk.core.AdError), not the SDK.
package sdk.core;

import c.b.g_2;

public class AdError extends g_2 {

    public AdError(Type type, String message, Throwable cause) {
        super(type, message, cause);
    }

    public enum Type {
        NO_BID, RENDERER_ERROR
    }

    public interface Listener {
        void onError(AdError error);
    }
}

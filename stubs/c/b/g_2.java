// Stand-in for the Nimbus SDK (c.b.g_2, the base of sdk.core.AdError), not the SDK.
package c.b;

import sdk.core.AdError;

/**
 * An error of the SDK; {@link #a} is its type.
 */
public class g_2 extends Exception {

    public final AdError.Type a;

    protected g_2(AdError.Type a, String message, Throwable cause) {
        super(message, cause);
        this.a = a;
    }
}

// Stand-in for the Vungle SDK (com.vungle.warren.error), not the SDK: only what this library calls.
package com.vungle.warren.error;

/**
 * An SDK error; its message carries the code.
 */
public class VungleException extends Exception {

    public static final int VUNGLE_NOT_INITIALIZED = 9;
    public static final int PLACEMENT_NOT_READY = 10;
    public static final int INVALID_PLACEMENT = 13;

    /**
     * The SDK's class also keeps the code for getExceptionCode; this stub keeps it only in the
     * message.
     */
    public VungleException(int code) {
        super("Vungle error " + code);
    }
}

// Stand-in for the MoPub SDK's NativeErrorCode, not the SDK.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_INVALID_REQUEST(1), NETWORK_NO_FILL(3);

    private final int intCode;

    NativeErrorCode(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the SDK.
package com.google.android.gms.ads;

/**
 * A request with no targeting. The error codes are the ones a failed load carries.
 */
public class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the SDK.
package com.google.android.gms.ads;

/**
 * An error of the SDK: a code (AdRequest's ERROR_CODE_ values), a message and a domain.
 */
public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return domain + " " + code + ": " + message;
    }
}

// Stand-in for the Google consent library (com.google.ads.consent), not the library.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED
}

// Stand-in for the Google consent library (com.google.ads.consent), not the library.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's consent status, kept in the app's preferences; it is UNKNOWN until set. The stand-in
 * never asks a server where the user is, so the location counts as unknown, as the library says
 * before it has asked.
 */
public class ConsentInformation {

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString("status", status.name()).apply();
    }
}

/*
 * Stores and reads a single user id string in the app's default SharedPreferences under one fixed
 * key; getUserId returns null until setUserId has run.
 */
package com.elviza.android.ads;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's user id, kept in the app's default preferences.
 */
public final class Chocolate {

    private static final String USER_ID_KEY = "elviza_user_id";

    private Chocolate() {
    }

    public static String getUserId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(USER_ID_KEY, null);
    }

    public static void setUserId(Context context, String userId) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(USER_ID_KEY, userId).apply();
    }
}

/*
 * Keeps a local price-point table in sync with a remote list, checking at most once a day.
 * checkForUpdates is the non-blocking entry: it skips when the in-memory check time is under a day
 * old, lets one background task run at a time through checkInProgress, and that task calls
 * checkForUpdatesBlocking. The blocking method asks the server for the version only, and downloads
 * and replaces the full list when the remote version is higher than the stored one. It records the
 * check time only once the table has rows, and isPricePointDbReady and findPricePoint read the
 * table this process fills.
 */
package com.elviza.android.ads.tam;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elviza.android.ads.AsyncTask;
import com.elviza.android.ads.ChocolateLogger;
import com.elviza.android.ads.HttpMessage;
import com.elviza.android.ads.LVDOAdUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TAMPricePointService {

    private static final String LOG_TAG = "PricePointService";
    /**
     * Preference key holding the epoch millis of the last check that found a non-empty table;
     * getLastCheckTime reads it once into lastPricePointCheck.
     */
    private static final String LAST_CHECK_KEY = "elviza_last_pp_check";
    /**
     * Preference key holding the last stored remote version; a missing key reads as 0, so any
     * positive remote version triggers a full download.
     */
    private static final String DB_VERSION_KEY = "elviza_pp_db_vers";
    /**
     * Set by checkForUpdates before it starts a background task and cleared in onPostExecute, so
     * overlapping calls start at most one task.
     */
    private static final AtomicBoolean checkInProgress = new AtomicBoolean(false);
    /**
     * Raised only while a newer list is being fetched and written; isPricePointDbReady reports
     * false while it is set.
     */
    private static final AtomicBoolean updateInProgress = new AtomicBoolean(false);
    /**
     * 86,400,000 ms, computed in int arithmetic, which fits because it is below 2^31.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Optimization. keep track of "last checked" time in memory.
     */
    public static Long lastPricePointCheck = null;
    /**
     * Where the price list is served from: the api key and the query follow. Runs point it at the
     * stand-in server in stubs/ (pricesapi.PriceServer).
     */
    public static String pricePointBaseUrl = "https://prices-api.example/adserver/ssp/prices/";

    /**
     * Returns the shared flag object itself, so a caller can clear it, as onPostExecute in
     * checkForUpdates does.
     */
    public static AtomicBoolean getCheckInProgress() {
        return checkInProgress;
    }

    /**
     * This is a blocking network call. Don't call on the main.
     */
    public static void checkForUpdatesBlocking(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Example: a check stored at 10:00 yesterday and a call at 09:00 today give 23 hours, so
        // the method returns; at 10:00 or later it proceeds. A never-checked install reads 0, so
        // the difference is the whole epoch time and the check proceeds.
        long lastCheckTimeMillis = getLastCheckTime(sharedPrefs);
        long timeSinceLastCheckMillis = System.currentTimeMillis() - lastCheckTimeMillis;
        if (timeSinceLastCheckMillis < ONE_DAY_MILLIS) {
            ChocolateLogger.i(LOG_TAG, "checkForUpdatesBlocking.  already checked within 1 day.");
            return;
        }
        try {
            ChocolateLogger.i(LOG_TAG, "checkForUpdatesBlocking.. checking remote..");
            // The first request asks for the version only, so the full list is downloaded only
            // when it is newer.
            HttpMessage httpMessage = new HttpMessage(buildPricePointUrl(true));
            JSONObject rootObject = new JSONObject(httpMessage.getString());
            int versionFromRemote = rootObject.getInt("version");
            int versionInLocalDb = sharedPrefs.getInt(DB_VERSION_KEY, 0);
            // An equal or lower remote version leaves the table untouched.
            if (versionInLocalDb < versionFromRemote) {
                updateInProgress.set(true);
                ChocolateLogger.i(LOG_TAG, "checkForUpdates.. updating to newer pp version..");
                httpMessage = new HttpMessage(buildPricePointUrl(false));
                rootObject = new JSONObject(httpMessage.getString());
                // The list is parsed before the table is cleared, so a malformed list leaves the
                // old price points. If parsing or the insert throws, the catch below leaves the
                // version and check time unwritten, so the next call downloads again.
                List<TAMPricePointDb.PricePoint> pricePoints = parsePricePoints(rootObject);
                TAMPricePointDb.getInstance(context).deleteAll();
                TAMPricePointDb.getInstance(context).insertPricePoints(pricePoints, 0);
                // Store latest db version only if the save was successful
                if (TAMPricePointDb.getInstance(context).getCount() > 0) {
                    sharedPrefs.edit().putInt(DB_VERSION_KEY, versionFromRemote).commit();
                }
                ChocolateLogger.i(LOG_TAG, "checkForUpdates.. updated to pp version: " + versionFromRemote);
            } else {
                ChocolateLogger.i(LOG_TAG, "checkForUpdates.. already in sync. version: " + versionFromRemote);
            }
            // The check time is saved only when the table has rows, so an empty table makes the
            // next call check again instead of waiting a day.
            if (TAMPricePointDb.getInstance(context).getCount() > 0) {
                // The in-memory copy is refreshed as well, so the fast path in checkForUpdates
                // sees this check without reading preferences.
                lastPricePointCheck = System.currentTimeMillis();
                sharedPrefs.edit().putLong(LAST_CHECK_KEY, lastPricePointCheck).commit();
            }
        } catch (Exception e) {
            ChocolateLogger.e(LOG_TAG, "checkForUpdates failed", e);
        }
        // Reached after success and after any caught exception, so a failed download does not
        // leave the table reported as not ready.
        updateInProgress.set(false);
    }

    /**
     * True only when neither this service nor the table reports an update in progress and the
     * table has at least one row; an empty table is never ready.
     */
    public static boolean isPricePointDbReady(Context context) {
        return !updateInProgress.get() &&
                !TAMPricePointDb.getInstance(context).isUpdating() &&
                (TAMPricePointDb.getInstance(context).getCount() > 0);
    }

    /**
     * Example: with base URL B and api key K, versionOnly true gives B + K + "?versionOnly=true",
     * and false gives B + K + "?versionOnly=false".
     */
    private static String buildPricePointUrl(boolean versionOnly) {
        return pricePointBaseUrl
                + LVDOAdUtil.getApiKey()
                + "?versionOnly=" + (versionOnly ? "true" : "false");
    }

    /**
     * The same string is passed as both arguments of getPricePointBy; null or empty input returns
     * null without opening the table.
     */
    public static TAMPricePointDb.PricePoint findPricePoint(Context context, String priceValueOrKey) {
        if (priceValueOrKey == null || priceValueOrKey.isEmpty()) {
            return null;
        }
        return TAMPricePointDb.getInstance(context).getPricePointBy(priceValueOrKey, priceValueOrKey);
    }

    /**
     * The first call reads preferences (0 when never saved) and caches the value in the field;
     * later calls return the cached value, which checkForUpdatesBlocking refreshes after each
     * successful check.
     */
    private static long getLastCheckTime(SharedPreferences sharedPrefs) {
        if (lastPricePointCheck != null) {
            ChocolateLogger.i(LOG_TAG, "getLastPricePointCheck. optimized.");
            return lastPricePointCheck;
        }

        ChocolateLogger.i(LOG_TAG, "getLastPricePointCheck. first time.");
        lastPricePointCheck = sharedPrefs.getLong(LAST_CHECK_KEY, 0);
        return lastPricePointCheck;
    }

    /**
     * This fast path applies only once lastPricePointCheck has been loaded; while it is null, the
     * task runs and getLastCheckTime makes the one-day check instead.
     */
    public static void checkForUpdates(final Context context) {
        if (lastPricePointCheck != null) {
            long timeSinceLastCheckMillis = System.currentTimeMillis() - lastPricePointCheck;
            if (timeSinceLastCheckMillis < ONE_DAY_MILLIS) {
                ChocolateLogger.i(LOG_TAG, "checkForUpdates.  already checked within 1 day.  optimized.");
                return;
            }
        }
        // compareAndSet lets one concurrent caller win; the others log and return without starting
        // a task.
        if (checkInProgress.compareAndSet(false, true)) {
            new AsyncTask<Void, Void>() {
                @Override
                public Void doInBackground(Void... voids) {
                    checkForUpdatesBlocking(context);
                    return null;
                }

                @Override
                public void onPostExecute(Void aVoid) {
                    // The flag is cleared only after the background work has returned, so the next
                    // call can start a new task only when this one has finished.
                    getCheckInProgress().set(false);
                }
            }.execute();
        } else {
            ChocolateLogger.w(LOG_TAG, "checkForUpdates already in progress..");
        }
    }

    @SneakyThrows
    private static List<TAMPricePointDb.PricePoint> parsePricePoints(JSONObject rootObject) {
        // Every entry needs key, encodedKey and price; one missing field throws, and the whole
        // list is rejected. The price double is narrowed to float.
        JSONArray pricesArray = rootObject.getJSONArray("pricePoints");
        List<TAMPricePointDb.PricePoint> pricePoints = new ArrayList<>(pricesArray.length());
        for (int index = 0; index < pricesArray.length(); index++) {
            JSONObject pricePointObject = pricesArray.getJSONObject(index);
            pricePoints.add(new TAMPricePointDb.PricePoint(
                    pricePointObject.getString("key"),
                    pricePointObject.getString("encodedKey"),
                    (float) pricePointObject.getDouble("price")));
        }
        ChocolateLogger.i(LOG_TAG, "#price points ingested: " + pricePoints.size());
        return pricePoints;
    }
}

/*
 * A process-wide static store for loaded ads, so a later show call can find what an earlier load
 * put away. Ad objects and views live in separate concurrent maps, keyed by the joined string
 * partner|size-or-type|placement. Expiry is checked lazily on read; nothing sweeps old entries in
 * the background.
 */
package com.elviza.android.ads;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loaded ad objects and ad views, kept apart, under (partner name, size or type, placement). An
 * entry put with a lifetime is gone once that many milliseconds have passed.
 */
public final class Cache {

    private static final Map<String, Entry> adObjects = new ConcurrentHashMap<>();
    private static final Map<String, Entry> views = new ConcurrentHashMap<>();

    private static final class Entry {
        final Object value;
        final long expiresAt;

        Entry(Object value, long lifetimeMillis) {
            this.value = value;
            // A lifetime of zero or less never expires. Example: a lifetime of 60000 put at
            // elapsedRealtime 5000 expires at 65000, and a get at exactly 65000 already misses.
            this.expiresAt = lifetimeMillis > 0 ? SystemClock.elapsedRealtime() + lifetimeMillis : Long.MAX_VALUE;
        }
    }

    private Cache() {
    }

    private static String key(String partnerName, String sizeOrType, String placement) {
        // Null parts are written as "null" by string concatenation, so a null placement still
        // forms a usable key.
        return partnerName + "|" + sizeOrType + "|" + placement;
    }

    private static Object get(Map<String, Entry> map, String key) {
        Entry entry = map.get(key);
        if (entry == null) {
            return null;
        }
        if (SystemClock.elapsedRealtime() >= entry.expiresAt) {
            // The two-argument remove drops only this expired entry, so a fresh value put by
            // another thread in the meantime survives.
            map.remove(key, entry);
            return null;
        }
        return entry.value;
    }

    public static Object getAdObject(String partnerName, String sizeOrType, String placement) {
        return get(adObjects, key(partnerName, sizeOrType, placement));
    }

    public static void putAdObject(String partnerName, String sizeOrType, String placement, Object ad) {
        putAdObject(partnerName, sizeOrType, placement, ad, 0);
    }

    public static void putAdObject(String partnerName, String sizeOrType, String placement, Object ad,
                                   long lifetimeMillis) {
        adObjects.put(key(partnerName, sizeOrType, placement), new Entry(ad, lifetimeMillis));
    }

    public static void removeAdObject(String partnerName, String sizeOrType, String placement) {
        adObjects.remove(key(partnerName, sizeOrType, placement));
    }

    public static View getView(String partnerName, String size, String placement) {
        return (View) get(views, key(partnerName, size, placement));
    }

    public static void putView(String partnerName, String size, String placement, View view) {
        // Views are always stored with no lifetime, so they stay until removed.
        views.put(key(partnerName, size, placement), new Entry(view, 0));
    }

    public static void removeView(String partnerName, String size, String placement) {
        views.remove(key(partnerName, size, placement));
    }
}

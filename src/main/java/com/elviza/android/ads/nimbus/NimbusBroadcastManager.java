package com.elviza.android.ads.nimbus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Broadcasts that stay in this process: an intent sent here reaches, on the main looper, each
 * receiver registered here whose filter matches it. A receiver unregistered before the delivery
 * does not get it.
 */
public final class NimbusBroadcastManager {

    private static final String TAG = "NimbusBroadcastManager";
    private static NimbusBroadcastManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, IntentFilter> receivers = new HashMap<>();

    private NimbusBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized NimbusBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new NimbusBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public synchronized void sendBroadcast(final Intent intent) {
        List<BroadcastReceiver> matched = new ArrayList<>();
        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            if (entry.getValue().match(context.getContentResolver(), intent, false, TAG) >= 0) {
                matched.add(entry.getKey());
            }
        }
        for (final BroadcastReceiver receiver : matched) {
            handler.post(() -> {
                if (isRegistered(receiver)) {
                    receiver.onReceive(context, intent);
                }
            });
        }
    }

    private synchronized boolean isRegistered(BroadcastReceiver receiver) {
        return receivers.containsKey(receiver);
    }
}

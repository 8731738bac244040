// Stand-in for the Criteo Publisher SDK's Criteo, not the SDK: Builder.init makes the instance,
// loadBid answers with a Bid for a non-empty ad unit id and with null otherwise. No network.
package com.criteo.publisher;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.criteo.publisher.model.AdUnit;

import java.util.ArrayList;
import java.util.List;

public class Criteo {

    private static Criteo instance;

    final Application application;
    private final String criteoPublisherId;
    private final List<AdUnit> adUnits;

    private Criteo(Application application, String criteoPublisherId, List<AdUnit> adUnits) {
        this.application = application;
        this.criteoPublisherId = criteoPublisherId;
        this.adUnits = adUnits;
    }

    public static Criteo getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You must initialize the SDK before calling Criteo.getInstance()");
        }
        return instance;
    }

    public void loadBid(AdUnit adUnit, BidResponseListener listener) {
        // The price is fixed at 1.25 here. The Criteo SDK prices each bid by auction and may
        // return null for any unit.
        Bid bid = TextUtils.isEmpty(adUnit.getAdUnitId()) ? null : new Bid(adUnit, 1.25);
        new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(bid));
    }

    public static class Builder {
        private final Application application;
        private final String criteoPublisherId;
        private List<AdUnit> adUnits = new ArrayList<>();

        public Builder(Application application, String criteoPublisherId) {
            this.application = application;
            this.criteoPublisherId = criteoPublisherId;
        }

        public Builder adUnits(List<AdUnit> adUnits) {
            this.adUnits = adUnits;
            return this;
        }

        /**
         * Ignored here, whereas the Criteo SDK turns on debug logging with it.
         */
        public Builder debugLogsEnabled(boolean enabled) {
            return this;
        }

        public Criteo init() {
            instance = new Criteo(application, criteoPublisherId, new ArrayList<>(adUnits));
            return instance;
        }
    }
}

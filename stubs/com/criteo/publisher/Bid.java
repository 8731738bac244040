// Stand-in for the Criteo Publisher SDK's Bid, not the SDK: the price bid for one ad unit.
package com.criteo.publisher;

import com.criteo.publisher.model.AdUnit;

public class Bid {

    final AdUnit adUnit;
    private final double price;

    Bid(AdUnit adUnit, double price) {
        this.adUnit = adUnit;
        this.price = price;
    }

    public double getPrice() {
        return price;
    }
}

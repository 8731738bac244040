// Stand-in for the Criteo Publisher SDK's BidResponseListener, not the SDK.
package com.criteo.publisher;

public interface BidResponseListener {

    /** The bid, or null when there is none. */
    void onResponse(Bid bid);
}

// Stand-in for the Tapjoy SDK's connect listener (com.tapjoy), not the SDK.
package com.tapjoy;

public interface TJConnectListener {

    void onConnectFailure();

    void onConnectSuccess();
}

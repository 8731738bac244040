// Stand-in for the Tapjoy SDK's action request (com.tapjoy), not the SDK.
package com.tapjoy;

public interface TJActionRequest {
}

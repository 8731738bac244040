// Stand-in for the Nimbus SDK (c.b.c_2, a bid), not the SDK.
package c.b;

import sdk.core.AdResponse;

public interface c_2 extends AdResponse {
}

// Stand-in for the Nimbus SDK (sdk.core.AdResponse), not the SDK.
package sdk.core;

/**
 * A bid: what to render ("static", "video", "native"), where, and the network's markup.
 */
public interface AdResponse {

    String type();

    String placementId();

    String markup();

    int height();

    String network();
}

// Stand-in for the Nimbus SDK (sdk.core.render.Presentation), not the SDK.
package sdk.core.render;

import c.b.l.f_2;

/**
 * An ad shown full screen: a controller of its events.
 */
public abstract class Presentation extends f_2 {
}

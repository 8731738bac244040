// Stand-in for the Nimbus SDK (sdk.core.activity.ActivityAdRenderer), not the SDK.
package sdk.core.activity;

import android.app.Activity;

import sdk.core.AdResponse;
import sdk.core.render.Presentation;

/**
 * Renders a bid full screen from an activity.
 */
public interface ActivityAdRenderer {

    Presentation render(AdResponse ad, Activity activity);
}

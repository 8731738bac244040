// Stand-in for the Audience Network SDK (com.facebook.ads), not the SDK.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Where a native ad's media or icon goes.
 */
public class MediaView extends View {

    public MediaView(Context context) {
        super(context);
    }
}

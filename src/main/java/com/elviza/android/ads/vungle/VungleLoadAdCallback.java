/*
 * Logs each load result at debug level with a caller-supplied label, then calls the notifyDone
 * hook after both success and error, so a subclass overriding notifyDone hears about every
 * finished load either way.
 */
package com.elviza.android.ads.vungle;

import com.elviza.android.ads.ChocolateLogger;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;

public class VungleLoadAdCallback implements LoadAdCallback {
  private String label;

  public VungleLoadAdCallback(String label) {
    this.label = label;
  }

  @Override
  public void onAdLoad(String placementId) {
    ChocolateLogger.d(
        VungleMediator.LOG_TAG,
        "onAdLoad dummy callback. " + label + " placement: " + placementId);
    notifyDone();
  }

  @Override
  public void onError(String placementId, VungleException throwable) {
    ChocolateLogger.d(
        VungleMediator.LOG_TAG,
        "onError dummy callback. "
            + label
            + " placement: "
            + placementId
            + " error: "
            + throwable);
    notifyDone();
  }

  /**
   * Empty here; onAdLoad and onError each call it once, after logging.
   */
  public void notifyDone() {}
}

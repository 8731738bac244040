/*
 * Implements every PlayAdCallback method by writing the event name and its arguments to the info
 * log under the mediator's tag, with no other effect. Subclasses override only the events they
 * need and keep this logging for the rest, as the banner callback in VungleMediator does for
 * clicks.
 */
package com.elviza.android.ads.vungle;

import com.elviza.android.ads.ChocolateLogger;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

public class BannerPlayAdCallback implements PlayAdCallback {
  @Override
  public void creativeId(String id) {
    ChocolateLogger.i(VungleMediator.LOG_TAG, "creativeId: " + id);
  }

  @Override
  public void onAdStart(String id) {
    ChocolateLogger.i(VungleMediator.LOG_TAG, "onAdStart: " + id);
  }

  @Override
  public void onAdEnd(String id) {
    ChocolateLogger.i(VungleMediator.LOG_TAG, "onAdEnd: " + id);
  }

  /**
   * The interface declares two onAdEnd overloads, so both are logged; this one adds whether the ad
   * completed and whether its call-to-action was clicked.
   */
  @Override
  public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
    ChocolateLogger.i(
        VungleMediator.LOG_TAG,
        "onAdEnd: " + id + " completed: " + completed + " isCTAClicked: " + isCTAClicked);
  }

  @Override
  public void onAdClick(String id) {
    ChocolateLogger.i(VungleMediator.LOG_TAG, "onAdClick: " + id);
  }

  @Override
  public void onAdLeftApplication(String id) {
    ChocolateLogger.i(VungleMediator.LOG_TAG, "onAdLeftApplication: " + id);
  }

  @Override
  public void onAdRewarded(String id) {
    ChocolateLogger.i(VungleMediator.LOG_TAG, "onAdRewarded: " + id);
  }

  @Override
  public void onAdViewed(String id) {
    ChocolateLogger.i(VungleMediator.LOG_TAG, "onAdViewed: " + id);
  }

  @Override
  public void onError(String id, VungleException e) {
    // The exception is joined into the message, so its toString text is logged rather than a stack
    // trace.
    ChocolateLogger.i(VungleMediator.LOG_TAG, "onError: " + id + " error: " + e);
  }
}

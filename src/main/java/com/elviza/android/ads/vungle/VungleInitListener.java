/*
 * Gives an InitCallback whose three methods only write debug log lines, so a caller can subclass
 * it and override just the outcome it cares about; VungleMediator.init overrides onSuccess alone
 * and leaves cache and error events logged here.
 */
package com.elviza.android.ads.vungle;

import com.elviza.android.ads.ChocolateLogger;
import com.vungle.warren.InitCallback;
import com.vungle.warren.error.VungleException;

public class VungleInitListener implements InitCallback {
  @Override
  public void onSuccess() {
    ChocolateLogger.d(VungleMediator.LOG_TAG, "InitCallback.onSuccess() dummy listener");
  }

  @Override
  public void onAutoCacheAdAvailable(String placementId) {
    ChocolateLogger.d(
        VungleMediator.LOG_TAG,
        "InitCallback.onAutoCacheAdAvailable() dummy listener placement: " + placementId);
  }

  @Override
  public void onError(VungleException throwable) {
    ChocolateLogger.d(
        VungleMediator.LOG_TAG, "InitCallback.onError() dummy listener. throwable: " + throwable);
  }
}

// Stand-in for Google Mobile Ads (com.google.android.gms.ads), not the SDK.
package com.google.android.gms.ads.rewarded;

/**
 * The reward a user earned; the code reads nothing of it.
 */
public interface RewardItem {
}

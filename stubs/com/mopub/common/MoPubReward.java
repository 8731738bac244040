// Stand-in for the MoPub SDK's MoPubReward, not the SDK: only the type the listeners name.
package com.mopub.common;

/**
 * This reward holds nothing. The SDK's reward carries a success flag, a label and an amount.
 */
public class MoPubReward {
}

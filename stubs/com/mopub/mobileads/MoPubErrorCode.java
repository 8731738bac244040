// Stand-in for the MoPub SDK's MoPubErrorCode, not the SDK: only the type the listeners name.
package com.mopub.mobileads;

/**
 * This enum has no constants, so null is the only value of this type. The SDK's enum lists its
 * error codes.
 */
public enum MoPubErrorCode {
}

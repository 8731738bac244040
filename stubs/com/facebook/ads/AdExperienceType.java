// Stand-in for the Audience Network SDK (com.facebook.ads), not the SDK.
package com.facebook.ads;

public enum AdExperienceType {
    AD_EXPERIENCE_TYPE_REWARDED_INTERSTITIAL
}

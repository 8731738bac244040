// Stand-in for the Unity Ads SDK's banner error (com.unity3d.services.banners), not the SDK.
package com.unity3d.services.banners;

public class BannerErrorInfo {

    public final String errorCode;
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage, String errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }
}

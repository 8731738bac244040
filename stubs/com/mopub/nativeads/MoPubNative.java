// Stand-in for the MoPub SDK's MoPubNative, not the SDK: only its network listener interface.
package com.mopub.nativeads;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}

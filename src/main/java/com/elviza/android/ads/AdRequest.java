/*
 * Holds the app details sent along with ad requests. Only the app name is filled at construction,
 * from the application label, and test device ids accumulate through addTestDevice.
 */
package com.elviza.android.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * What a request tells the networks about the app. The app name comes from the app's label; the
 * rest is null, or empty, until the app sets it.
 */
@Getter
@Setter
public class AdRequest {

    private String appName;
    private String appBundle;
    private String appDomain;
    private String appStoreUrl;
    /**
     * No setter for this field: the list is final and only grows through addTestDevice, while
     * Lombok still generates its getter.
     */
    @Setter(lombok.AccessLevel.NONE)
    private final List<String> testDevices = new ArrayList<>();

    public AdRequest(Context context) {
        appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }
}

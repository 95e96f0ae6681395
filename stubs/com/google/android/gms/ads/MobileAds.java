/*
 * Stand-in for the Mobile Ads SDK, which no registry here serves: only the members that AdManager
 * calls. It shows no ads and uses no network.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {

    private static RequestConfiguration requestConfiguration;

    /**
     * No adapter is started, so the status map reported to the listener is empty.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Called at once on this thread; the SDK calls back later, asynchronously.
        listener.onInitializationComplete(Collections::emptyMap);
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}

/*
 * Stand-in for the Mobile Ads SDK, which no registry here serves: only the members that AdManager
 * calls. It shows no ads and uses no network.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}

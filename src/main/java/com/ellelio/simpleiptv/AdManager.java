/*
 * Gathers the user's ad consent through the User Messaging Platform and then starts the Mobile Ads
 * SDK once, telling a caller-supplied listener when it is ready. requestConsent starts an
 * asynchronous consent update. When the update succeeds, a consent form is shown if one is
 * required, and after it is dismissed the SDK is started if ads may be requested. requestConsent
 * also checks canRequestAds right away, so consent kept from an earlier session can start the SDK
 * without waiting for the update. The initialized flag makes whichever path comes second a no-op.
 */
package com.ellelio.simpleiptv;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdManager {


    /**
     * Created lazily by getInstance; only the context passed on the first call is used, and later
     * contexts are ignored.
     */
    private static AdManager instance;
    /**
     * Guards MobileAds.initialize so that it runs at most once for this instance, even though two
     * paths in the consent flow can reach it.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final ConsentInformation consentInformation;


    public interface InitializationListener {
        void onInitializationComplete();
    }

    private AdManager(Context context) {
        consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }
        return instance;
    }

    private void initializeMobileAdsSdk(Activity activity, final InitializationListener listener) {
        // getAndSet tests and sets the flag in one step, so the second caller, whether the
        // immediate check or the form-dismissed path, returns here.
        if (initialized.getAndSet(true)) {
            Log.d("AdManager","initializeMobileAdsSdk() - isMobileAdsInitializeCalled = true");
            return;
        }
        Log.d("AdManager","initializeMobileAdsSdk() - isMobileAdsInitializeCalled = false");
        // The listener is not called here; it runs later from this callback, after the adapter
        // states have been logged.
        MobileAds.initialize(activity, initializationStatus -> {
            onInitializationComplete(initializationStatus, listener);
        });
        // These ids are passed as test devices through the global request configuration, which is
        // set after initialize has been started.
        List<String> testDeviceIds = Arrays
                .asList("C39B879D21B0E72F2D51B95456BEE0B6","0ADB0B0F501500A113419B65C1787763","25A3B2F3B07AED8D7F1063E511EE2F38");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    private void onConsentFormDismissed(Activity activity, final InitializationListener listener, FormError loadAndShowError) {
        Log.d("AdManager","OnConsentFormDismissedListener");
        // An error from loading or showing the form is only logged, and the flow still goes on to
        // the canRequestAds check below.
        if (loadAndShowError != null) {
            Log.w("AdManager","loadAndShowError");
            Log.w("AdManager",String.format("%s: %s", loadAndShowError.getErrorCode(), loadAndShowError.getMessage()));
        }
        // If consent still does not allow ads, the SDK is not started from this path and the
        // listener is not called from it.
        if (consentInformation.canRequestAds()) {
            Log.d("AdManager","consentInformation.canRequestAds()");
            initializeMobileAdsSdk(activity, listener);
        }
    }

    private void onConsentInfoUpdated(Activity activity, final InitializationListener listener) {
        Log.d("AdManager","OnConsentInfoUpdateSuccessListener");
        // Consent information has been updated at this point; the form is shown only when the
        // platform requires one, and the callback runs either way.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, (loadAndShowError) ->

                onConsentFormDismissed(activity, listener, loadAndShowError));
    }

    /**
     * A failed update is only logged. The SDK can still start through the immediate canRequestAds
     * check in requestConsent when earlier consent allows it.
     */
    private static void onConsentInfoUpdateFailed(FormError requestConsentError) {
        Log.d("AdManager","OnConsentInfoUpdateFailureListener");
        Log.w("AdManager",String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage()));
    }

    /**
     * Logs each adapter's description, state and latency, then notifies the listener; a null
     * listener is allowed and is simply skipped.
     */
    private static void onInitializationComplete(InitializationStatus initializationStatus, InitializationListener listener) {
        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        for (String adapterClass : statusMap.keySet()) {
            AdapterStatus status = statusMap.get(adapterClass);
            Log.d("AdManager",String.format(
                    "Adapter name: %s, Description: %s, State: %s, Latency: %d",
                    adapterClass, status.getDescription(), status.getInitializationState(), status.getLatency()));
        }

        if (listener != null) {
            listener.onInitializationComplete();
        }
    }

    public void requestConsent(Activity activity, final InitializationListener listener) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();

        // The update runs asynchronously; both callbacks are invoked later, after this method has
        // returned.
        consentInformation.requestConsentInfoUpdate(
                activity, params, () -> {
                    onConsentInfoUpdated(activity, listener);
                }, (requestConsentError) -> {
                    onConsentInfoUpdateFailed(requestConsentError);
                });

        // Checked right after the update starts, so this reflects consent stored before this call
        // and lets a returning user start the SDK at once.
        if (consentInformation.canRequestAds()) {
            Log.d("AdManager","consentInformation.canRequestAds() - outside");
            initializeMobileAdsSdk(activity, listener);
        }
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }
}

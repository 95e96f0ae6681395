/*
 * Stand-in for the User Messaging Platform (ad consent), which no registry here serves: only the
 * members that AdManager calls. It shows no consent form and uses no network.
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}

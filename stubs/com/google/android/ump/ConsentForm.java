// Consent service stand-in for Google's User Messaging Platform (not served here): the form
// dismissal callback.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}

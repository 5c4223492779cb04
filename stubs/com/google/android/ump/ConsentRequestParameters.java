// Consent service stand-in for Google's User Messaging Platform (not served here): request
// parameters, which a user who needs no consent form leaves without effect.
package com.google.android.ump;

public final class ConsentRequestParameters {
    public static final class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

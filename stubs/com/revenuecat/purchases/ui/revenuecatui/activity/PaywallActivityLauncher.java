// Billing service stand-in for RevenueCat's paywall launcher (RevenueCat is not a dependency here):
// there is no store and no customer, so it sells nothing and every paywall answers cancelled.
package com.revenuecat.purchases.ui.revenuecatui.activity;

import android.app.Activity;

public class PaywallActivityLauncher {
    private final PaywallResultHandler resultHandler;

    public PaywallActivityLauncher(Activity activity, PaywallResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /** The entitlement is never held here, so the paywall "opens" and is closed without a purchase. */
    public void launchIfNeeded(String requiredEntitlementIdentifier) {
        resultHandler.onActivityResult(PaywallResult.Cancelled.INSTANCE);
    }
}

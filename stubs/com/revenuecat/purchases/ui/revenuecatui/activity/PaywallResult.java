// Billing service stand-in for RevenueCat's paywall result: the stand-in paywall only ever answers
// Cancelled.
package com.revenuecat.purchases.ui.revenuecatui.activity;

public abstract class PaywallResult {
    public static final class Cancelled extends PaywallResult {
        public static final Cancelled INSTANCE = new Cancelled();

        private Cancelled() {
        }
    }
}

// Ad service stand-in for Google Mobile Ads (its API classes can't be had here): a native ad made
// of plain assets. Its first impression (NativeAdView.setNativeAd) fires the paid event with the
// ad's value.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {
    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    private final String headline;
    private final String body;
    private final String callToAction;
    private final Image icon;
    private final ResponseInfo responseInfo;
    private final AdValue value;
    private OnPaidEventListener paidEventListener;
    private boolean impressionRecorded;

    public NativeAd(String headline, String body, String callToAction, Image icon, ResponseInfo responseInfo, AdValue value) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = icon;
        this.responseInfo = responseInfo;
        this.value = value;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidEventListener = listener;
    }

    /**
     * Only the first call fires the paid event, with the fixed value given to the constructor; the
     * real NativeAd is abstract and built by an AdLoader, and the SDK itself reports paid events.
     */
    void recordImpression() {
        if (!impressionRecorded) {
            impressionRecorded = true;
            if (paidEventListener != null) {
                paidEventListener.onPaidEvent(value);
            }
        }
    }
}

// Ad service stand-in for Google Mobile Ads (its API classes can't be had here): which ad source
// filled an ad.
package com.google.android.gms.ads;

public final class ResponseInfo {
    public static final class AdapterResponseInfo {
        private final String adSourceName;

        AdapterResponseInfo(String adSourceName) {
            this.adSourceName = adSourceName;
        }

        public String getAdSourceName() {
            return adSourceName;
        }
    }

    private final AdapterResponseInfo loadedAdapterResponseInfo;

    public ResponseInfo(String adSourceName) {
        loadedAdapterResponseInfo = new AdapterResponseInfo(adSourceName);
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }
}

/*
 * Collects one ad impression's revenue value, currency, precision, format, ad unit and ad source
 * through chained setters, then sends them to PelririxStats as a GoogleAdImpressionProvider.
 * dispatch reads the fields at the moment it runs, so setters must be called before report. When a
 * native ad is set, report(true) and no value is present yet, sending is put off: the native ad's
 * paid-event listener later stores the value through setAdValue and then dispatches.
 */
package app.ads;

import com.pelririx.android.stats.PelririxStats;
import com.pelririx.android.stats.ads.AdFormat;
import com.pelririx.android.stats.ads.GoogleAdImpressionProvider;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdImpressionBuilder {
	/**
	 * Revenue and currency start at zero and empty, so an impression dispatched before any
	 * setAdValue call reports no revenue.
	 */
	private long valueMicros = 0L;
	private String currency = "";
	private AdFormat format;
	private String adUnit;
	private int precision;
	private String adSource;
	private NativeAd nativeAd;
	private AdValue adValue;

	public AdImpressionBuilder() {
		this.format = AdFormat.Unknown.INSTANCE;
		this.adUnit = "";
		this.precision = 0;
		this.adSource = "";
		this.nativeAd = null;
		this.adValue = null;
	}

	private void onPaidEvent(AdValue value) {
		this.setAdValue(value);
		this.dispatch();
	}

	private void dispatch() {
		PelririxStats.INSTANCE.dispatchAdImpressionEvent(new GoogleAdImpressionProvider(this.valueMicros, this.currency, this.format, this.adUnit, this.precision, this.adSource));
	}

	public void report(boolean waitForPaidEvent) {
		if (this.nativeAd != null) {
			// The event is deferred only when the caller asked to wait and no value has been
			// stored yet; a value that is already present is sent at once.
			if (waitForPaidEvent && this.adValue == null) {
				this.nativeAd.setOnPaidEventListener((value) -> {
					this.onPaidEvent(value);
				});
			} else {
				this.dispatch();
			}
		} else {
			this.dispatch();
		}

	}

	public AdImpressionBuilder setFormat(AdFormat format) {
		this.format = format;
		return this;
	}

	public AdImpressionBuilder setAdUnit(String adUnit) {
		this.adUnit = adUnit;
		return this;
	}

	/**
	 * Copies micros, currency code and precision type out of the AdValue, so value must not be
	 * null.
	 */
	public AdImpressionBuilder setAdValue(AdValue value) {
		this.adValue = value;
		this.valueMicros = value.getValueMicros();
		this.currency = value.getCurrencyCode();
		this.precision = value.getPrecisionType();
		return this;
	}

	public AdImpressionBuilder setNativeAd(NativeAd ad) {
		this.nativeAd = ad;
		// The ad source name comes from the adapter that loaded the ad; when the response info or
		// the loaded adapter info is missing, the source is reported as an empty string.
		if (ad.getResponseInfo() != null && ad.getResponseInfo().getLoadedAdapterResponseInfo() != null) {
			this.adSource = ad.getResponseInfo().getLoadedAdapterResponseInfo().getAdSourceName();
		} else {
			this.adSource = "";
		}

		return this;
	}
}

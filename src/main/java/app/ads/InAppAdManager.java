/*
 * Holds the app's single ads SDK AdManager and serves as its callback sink. startAds does nothing
 * for premium users. On the first call for other users it builds an AdManagerConfig from the SDK
 * key and ad units stored in AppPreferences and creates the AdManager. Later calls only switch
 * native ad preloading back on. Revenue callbacks become impression events: AppLovin logs go
 * through AdImpressionReporter, and GAM native ads go through AdImpressionBuilder, which waits for
 * the ad's paid event.
 */
package app.ads;

import android.content.Context;
import android.util.Log;

import com.pelririx.adssdk.ads.manager.AdManager;
import com.pelririx.adssdk.ads.model.AdManagerCallbacks;
import com.pelririx.adssdk.ads.model.ads.APPLOVIN_NATIVE;
import com.pelririx.adssdk.ads.model.ads.GAM_NATIVE;
import com.pelririx.adssdk.ads.model.ads.Sequential;
import com.pelririx.adssdk.ads.model.config.AdManagerConfig;
import com.pelririx.adssdk.ads.model.config.BackFillDelayConfig;
import com.pelririx.adssdk.ads.model.config.providers.ApplovinConfig;
import com.pelririx.adssdk.ads.model.config.providers.GamConfig;
import com.pelririx.adssdk.ads.model.config.providers.interconfigs.InterConfig;
import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog;
import com.pelririx.adssdk.ads.model.logs.adfailed.AdFailedLoadLog;
import com.pelririx.adssdk.ads.model.logs.adshown.AdRevenuePaidLog;
import com.pelririx.adssdk.ads.model.logs.adshown.ApplovinAdLog;
import com.pelririx.adssdk.ads.model.logs.adshown.GamAdLog;
import com.pelririx.android.stats.ads.AdFormat;
import com.google.android.gms.ads.nativead.NativeAd;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import util.DebugFlags;

public class InAppAdManager implements AdManagerCallbacks {
	/**
	 * Created lazily by getInstance under a class-level lock.
	 */
	private static InAppAdManager instance;
	/**
	 * Stays null until startAds runs for a non-premium user, so callers must check it before use.
	 */
	public AdManager adManager;

	private InAppAdManager() {
	}

	public static InAppAdManager getInstance() {
		if (instance == null) {
			synchronized(InAppAdManager.class) {
				if (instance == null) {
					instance = new InAppAdManager();
				}
			}
		}

		return instance;
	}

	public void start(Context context) {
		// Starts with a native ad count of 1.
		this.startAds(context, 1);
	}

	public void startAds(Context context, int nativeAdCount) {
		if (AppPreferences.getInstanceWithContext(context).isPremium()) {
			Log.d("InAppAdManager", "User has Active Subscription!");
		} else {
			if (this.adManager == null) {
				// The SDK key and the AppLovin native, GAM native and AppLovin interstitial ad
				// units are read from AppPreferences at this point. Later changes to them have no
				// effect until a new manager is created.
				AdManagerConfig config = new AdManagerConfig(nativeAdCount, 1, new BackFillDelayConfig(1000L, 2000L), new ApplovinConfig(AppPreferences.getInstanceWithContext(context).getAppLovinSdkKey(), AppPreferences.getInstanceWithContext(context).getAppLovinNativeAdUnit(), (String)null, (String)null), new GamConfig(AppPreferences.getInstanceWithContext(context).getGamNativeAdUnit(), (String)null, (String)null), null, null, new InterConfig(AppPreferences.getInstanceWithContext(context).getInterAppLovinAdUnit(), (String)null, false), true, true, true, APPLOVIN_NATIVE.INSTANCE, GAM_NATIVE.INSTANCE, Sequential.INSTANCE, "Example Studio - Vault App config");
				if (DebugFlags.DEBUG) {
					Log.d("InAppAdManager", "AdsSDK starting with config: " + config);
				}
				// The long-lived manager is given the application context rather than the caller's
				// context.
				this.adManager = new AdManager(VaultApp.getAppContext(), config, this);
			} else {
				if (DebugFlags.DEBUG) {
					Log.d("InAppAdManager", "AdsSDK already started");
				}
				// On later calls the nativeAdCount argument is ignored; only preloading is
				// re-enabled on the existing manager.
				this.adManager.setNativeAdPreloading(true);
			}

		}
	}

	@Override
	public void onAdClicked(AdClickedLog log) {
		if (DebugFlags.DEBUG) {
			Log.d("InAppAdManager", "AdClicked");
		}
	}

	@Override
	public void onAdFailedToLoad(AdFailedLoadLog log) {
	}

	@Override
	public void onAdLoadStarted(String adUnit, String network) {
	}

	@Override
	public void onAdRevenuePaid(AdRevenuePaidLog log) {
		// AppLovin logs carry a MaxAd that is reported directly. GAM logs are reported as Banner
		// impressions that wait for the native ad's paid event. Other log types produce no event.
		if (log instanceof ApplovinAdLog) {
			(new AdImpressionReporter(((ApplovinAdLog)log).getData())).report();
		} else if (log instanceof GamAdLog) {
			NativeAd ad = ((GamAdLog)log).getAd();
			// A GAM log without a native ad reports nothing.
			if (ad != null) {
				(new AdImpressionBuilder()).setAdUnit(log.getAdUnit()).setNativeAd(ad).setFormat(AdFormat.Banner.INSTANCE).report(true);
			}

		}
	}
}

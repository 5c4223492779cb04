/*
 * Sends one AppLovin MaxAd's revenue, ad unit, precision and network name to PelririxStats as an
 * impression event, wrapping the ad format's label in a custom AdFormat.
 */
package app.ads;

import com.applovin.mediation.MaxAd;
import com.pelririx.android.stats.PelririxStats;
import com.pelririx.android.stats.ads.AdFormat;
import com.pelririx.android.stats.ads.ApplovinImpressionProvider;

public class AdImpressionReporter {
   private final MaxAd ad;

   public AdImpressionReporter(MaxAd ad) {
      this.ad = ad;
   }

   public void report() {
      PelririxStats.INSTANCE.dispatchAdImpressionEvent(new ApplovinImpressionProvider(this.ad.getRevenue(), new AdFormat.Custom(this.ad.getFormat().getLabel()), this.ad.getAdUnitId(), this.ad.getRevenuePrecision(), this.ad.getNetworkName()));
   }
}

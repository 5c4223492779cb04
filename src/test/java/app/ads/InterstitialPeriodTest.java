/*
 * Checks how the interstitial waiting period is anchored: the first call stores the current time
 * as its start, and later calls keep that stored start.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialPeriodTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences period = app.getSharedPreferences("period_interstitial_data_photox", 0);

    /**
     * The first call reports the period elapsed and stores a positive start time, and a second
     * call leaves it unchanged. A start moved one minute into the future then makes the period not
     * elapsed.
     */
    @Test
    public void periodRunsFromTheFirstCallPlusTheConfiguredDays() {
        assertTrue(InterstitialPeriod.isPeriodElapsed(app));
        long firstCall = period.getLong("instaled_date_key_photox", 0L);
        assertTrue(firstCall > 0L);
        InterstitialPeriod.isPeriodElapsed(app);
        assertEquals(firstCall, period.getLong("instaled_date_key_photox", 0L));

        period.edit().putLong("instaled_date_key_photox", System.currentTimeMillis() + 60_000L).apply();
        assertFalse(InterstitialPeriod.isPeriodElapsed(app));
    }
}

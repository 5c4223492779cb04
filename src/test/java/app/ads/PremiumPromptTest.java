/*
 * Checks the launch counting that opens the premium paywall when MainActivity starts, using the
 * counters in the premium preferences.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PremiumPromptTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences counters = app.getSharedPreferences("premium_photox", 0);

    /**
     * The counter is set to 14 with a first launch 16 days back, 16 times 86,400,000 ms. Starting
     * MainActivity counts the fifteenth launch, which resets the count to 0 and moves the
     * first-launch time up to now.
     */
    @Test
    public void fifteenthFreshStartAfterFifteenDaysOpensThePaywallAndStartsOver() {
        long sixteenDaysAgo = System.currentTimeMillis() - 16 * 86_400_000L;
        counters.edit().putLong("premium_launch_count_photox", 14L).putLong("premium_date_firstlaunch_photox", sixteenDaysAgo).apply();

        Robolectric.buildActivity(MainActivity.class).setup();

        assertEquals(0L, counters.getLong("premium_launch_count_photox", -1L));
        assertTrue(counters.getLong("premium_date_firstlaunch_photox", 0L) > sixteenDaysAgo);
    }

    /**
     * For a premium user, starting MainActivity never writes the launch counter at all.
     */
    @Test
    public void premiumUsersAreNotCounted() {
        AppPreferences.of(app).setPremium(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(counters.contains("premium_launch_count_photox"));
    }
}

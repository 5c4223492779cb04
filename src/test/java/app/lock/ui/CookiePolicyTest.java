/*
 * Robolectric tests of the consent check, which decides from the SIM country, the network country
 * and the default timezone whether a user is in the EU, and of opening the privacy policy page.
 */
package app.lock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.TimeZone;


@RunWith(RobolectricTestRunner.class)
public class CookiePolicyTest {
    /**
     * The default timezone is JVM-wide, so the original is saved here and restored after each
     * test.
     */
    private final TimeZone timeZone = TimeZone.getDefault();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowTelephonyManager telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    /**
     * Sets all three location signals that the EU check reads.
     */
    private void locate(String sim, String network, String zone) {
        telephony.setSimCountryIso(sim);
        telephony.setNetworkCountryIso(network);
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
    }

    /**
     * With every signal pointing to the US, initialize starts no consent activity.
     */
    @Test
    public void usersOutsideTheEuSeeNoConsentScreen() {
        locate("us", "us", "America/New_York");
        CookiePolicy.initialize(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A single European signal is enough: an Italian network country alone, or a Lisbon timezone
     * alone, makes an EU user.
     */
    @Test
    public void networkOrEuropeanTimezoneMakeAnEuUser() {
        locate("us", "it", "America/New_York");
        assertTrue(CookiePolicy.isEuUser(activity));
        locate("us", "us", "Europe/Lisbon");
        assertTrue(CookiePolicy.isEuUser(activity));
        // A short timezone id like UTC can't be placed, so the user counts as an EU user.
        locate("", "", "UTC");
        assertTrue(CookiePolicy.isEuUser(activity));
    }

    /**
     * openPrivacyPolicy reports success and starts an ACTION_VIEW intent on the policy page.
     */
    @Test
    public void policyOpensThePrivacyPolicyPage() {
        assertTrue(CookiePolicy.openPrivacyPolicy(activity));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.policyhost.example/privacypolicy.html", view.getDataString());
    }
}

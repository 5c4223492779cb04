/*
 * Robolectric tests of the rating prompt. Each drives AppRater through a plain FragmentActivity
 * and checks the RateDialog it shows and the launch counters kept in the rater's preferences.
 * Normal counting needs a store app installed and an hour since the first launch. Forced counting
 * shows the dialog on the first call and then on every third. The rating picked decides between a
 * feedback mail and the store page.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.resources.R;
import rating.RateDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final SharedPreferences counters = activity.getSharedPreferences("apprater_photox", 0);

    /**
     * Returns the latest dialog only while it is still showing, so a dismissed or closed dialog
     * counts as no dialog.
     */
    private RateDialog shownDialog() {
        RateDialog dialog = (RateDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Registers the store's package with the shadow package manager so AppRater finds a store to
     * rate in.
     */
    private void installStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
    }

    /**
     * Two counted launches show nothing while the first launch is under an hour old. Moving the
     * first-launch time back one hour plus one millisecond makes the next launch show the dialog
     * and reset the count to 0.
     */
    @Test
    public void secondLaunchAnHourAfterTheFirstShowsTheRatingDialog() {
        installStore();
        AppRater.getInstance().countLaunch(activity);
        AppRater.getInstance().countLaunch(activity);
        assertNull(shownDialog());

        counters.edit().putLong("date_firstlaunch_photox", System.currentTimeMillis() - 3_600_001L).apply();
        AppRater.getInstance().countLaunch(activity);

        assertNotNull(shownDialog());
        assertEquals(0L, counters.getLong("launch_count_photox", -1L));
    }

    /**
     * Without a store package, a count of 5 with an old first launch still shows no dialog, and
     * the count goes back to 0.
     */
    @Test
    public void withoutAStoreTheCountRestartsWithNoDialog() {
        counters.edit().putLong("launch_count_photox", 5L).putLong("date_firstlaunch_photox", 1L).apply();
        AppRater.getInstance().countLaunch(activity);

        assertNull(shownDialog());
        assertEquals(0L, counters.getLong("launch_count_photox", -1L));
    }

    /**
     * The first forced call shows the dialog. After it is dismissed, the next two calls show
     * nothing and the third shows it again.
     */
    @Test
    public void forcedLaunchShowsOnTheFirstCallThenEveryThird() {
        AppRater.getInstance().countForcedLaunch(activity);
        RateDialog first = shownDialog();
        assertNotNull(first);
        first.dismiss();

        AppRater.getInstance().countForcedLaunch(activity);
        AppRater.getInstance().countForcedLaunch(activity);
        assertNull(shownDialog());
        AppRater.getInstance().countForcedLaunch(activity);
        assertNotNull(shownDialog());
    }

    /**
     * Picking 2 stars hides the hint text and sets both counters to -10. Tapping the positive
     * button then starts a chooser wrapping a mail intent whose body holds the rating and ends
     * with the typed feedback. Its mailto selector limits the choices to mail apps.
     */
    @Test
    public void lowRatingHidesTheHintAndSendsFeedbackByMail() {
        AppRater.getInstance().countForcedLaunch(activity);
        RateDialog dialog = shownDialog();

        ((RatingBar) dialog.findViewById(R.id.rateBar)).setRating(2f);
        assertEquals(View.GONE, dialog.findViewById(R.id.rateHintText).getVisibility());
        assertEquals(-10L, counters.getLong("launch_count_photox", 0L));
        assertEquals(-10L, counters.getLong("launch_count_photox_force", 0L));
        ((EditText) dialog.findViewById(R.id.rateFeedback)).setText("Too slow");
        dialog.findViewById(R.id.ratePositive).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@examplestudio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Rating: 2.0") && body.endsWith("Too slow"));
        assertEquals("mailto:", mail.getSelector().getData().toString());
    }

    /**
     * Picking 5 stars opens the app's own store page and closes the dialog, and a later launch
     * leaves the count at 0.
     */
    @Test
    public void highRatingOpensTheStoreAndStopsCounting() {
        AppRater.getInstance().countForcedLaunch(activity);
        ((RatingBar) shownDialog().findViewById(R.id.rateBar)).setRating(5f);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.jalleria.photo.vault.fotox.pro", store.getDataString());
        assertNull(shownDialog());
        AppRater.getInstance().countLaunch(activity);
        assertEquals(0L, counters.getLong("launch_count_photox", 0L));
    }
}

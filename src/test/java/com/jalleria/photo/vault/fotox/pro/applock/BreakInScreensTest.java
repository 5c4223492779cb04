/*
 * Tests the break-in screens: the list as free and premium users see it, its help page, and the
 * detail screen and delete action for a single entry. Each break-in is faked as an empty JPEG
 * under the files directory's Breakins folder, named by its time, plus a string preference keyed
 * by that file name. Before each test the app is marked unlocked, and AsyncTasks run inline, so
 * loading and deleting finish within the click or looper idle that starts them.
 */
package com.jalleria.photo.vault.fotox.pro.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.HelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;

import app.resources.R;
import callbacks.AdManager2;
import callbacks.ResultExtras;

@RunWith(RobolectricTestRunner.class)
public class BreakInScreensTest {
    /**
     * One day in milliseconds, used to place the older break-in three days back.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance(app);

    @Before
    public void unlocked() {
        AdManager2.setUnlocked(true);
        // Runnable::run as the executor runs each AsyncTask on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A break-in as the lock screen's logger leaves it: the photo and its record. */
    private File breakIn(long time, String typed, int type) throws IOException {
        File photo = new File(app.getFilesDir(), "Breakins/" + time + ".jpeg");
        photo.getParentFile().mkdirs();
        photo.createNewFile();
        // The record is comma separated as typed text, app name, time and type, e.g.
        // "9999,Vault,<time>,2" for the newest entry below.
        prefs.setStringPref(photo.getName(), typed + ",Vault," + time + "," + type);
        return photo;
    }

    @Test
    public void aFreeUserGetsTheUpgradeViewWhichAsksForThePaywall() {
        Activity list = Robolectric.buildActivity(BreakInListActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.upgrade_layout).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.breakin_list).getVisibility());
        list.findViewById(R.id.action_button).performClick();
        // The click finishes the list with RESULT_OK and the SHOW_PREMIUM extra set.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(shadowOf(list).getResultIntent().getBooleanExtra(ResultExtras.SHOW_PREMIUM, false));
    }

    @Test
    public void helpExplainsTheBreakInList() {
        Activity list = Robolectric.buildActivity(BreakInListActivity.class).setup().get();
        list.findViewById(R.id.help_button).performClick();
        // The help screen is built from the very intent the list started, so it gets whatever
        // extras the list chose.
        Activity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.help_breakins_text),
                ((TextView) ((ViewGroup) help.findViewById(R.id.help_root)).getChildAt(1)).getText().toString());
    }

    @Test
    public void aPremiumUserSeesTheBreakInsNewestFirstByDayOpensAndDeletesThem() throws IOException {
        prefs.setPremium(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        long now = System.currentTimeMillis();
        // Pins Robolectric's clock to the same now used for the file names, so the newest entry
        // falls under today's header.
        SystemClock.setCurrentTimeMillis(now);
        File older = breakIn(now - 3 * DAY, "null", 1);
        File newest = breakIn(now, "9999", 2);

        ActivityController<BreakInListActivity> controller = Robolectric.buildActivity(BreakInListActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = controller.get().findViewById(R.id.breakin_list);
        ListAdapter rows = listView.getAdapter();
        // Two break-ins on different days give four rows, a header and then its entry for each
        // day, newest day first.
        assertEquals(4, rows.getCount());
        assertTrue(((BreakInItem) rows.getItem(0)).headerText.startsWith(app.getString(R.string.today) + ", "));
        assertEquals(newest.getAbsolutePath(), ((BreakInItem) rows.getItem(1)).imagePath);
        assertTrue(((BreakInItem) rows.getItem(2)).isHeader);
        assertEquals(older.getAbsolutePath(), ((BreakInItem) rows.getItem(3)).imagePath);

        View row = rows.getView(1, null, listView);
        // Type 2 from the record selects the breakin_type_2 text.
        assertEquals(app.getString(R.string.breakin_type_2), ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        row.findViewById(R.id.thumbnail).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(BreakinDetailActivity.class, open).setup().get();
        assertEquals("Vault", ((TextView) detail.findViewById(R.id.app_name_text)).getText().toString());
        assertEquals(app.getString(R.string.breakin_details, "9999"),
                ((TextView) detail.findViewById(R.id.details_text)).getText().toString());

        row.findViewById(R.id.delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newest.exists());
        // The newest entry and its now-empty day header are gone, leaving the older day's header
        // and entry.
        assertEquals(2, listView.getAdapter().getCount());
    }
}

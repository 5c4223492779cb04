/*
 * Exercises cloud backup from the main screen against a local backup server, created fresh for
 * each test with a 5 GiB quota. setUp empties the vault folder, writes one photo into Pics, and
 * opens the main screen. buyAndLinkAccount feeds a premium purchase to the billing listener,
 * answers the account dialog with request 991, and runs the sync queue. runQueue calls the sync
 * service's processing directly and waits on its running flag. settle drains the serial AsyncTask
 * executor so chained background work ends. Both tests check the uploaded bytes on the server
 * under the account's /.FotoX/Pics/ path.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import static com.jalleria.photo.vault.fotox.pro.photox.MainScreenTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.jalleria.photo.vault.fotox.pro.cloud.CloudSyncService;
import com.jalleria.photo.vault.fotox.pro.cloud.CloudTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.resources.R;
import app.resources.ViewIds;
import billing.AdLoader;
import cloudbackup.BackupServer;
import media.storage.MediaFileUtils;

/** The cloud backup from the main screen and its backup page, against the replacement backup server. */
@RunWith(RobolectricTestRunner.class)
public class MainCloudTest {
    /**
     * The same account name is given to the account picker result and used to look files up on the
     * server.
     */
    private static final String USER = "user@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private AppPreferences prefs;
    private BackupServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // 5L << 30 = 5368709120 bytes; the reset test expects the free space to return to exactly
        // this value.
        server = new BackupServer(5L << 30);
        server.pointSettings();
        prefs = AppPreferences.getInstance(app);
        // An empty task list means the queue starts with no saved tasks.
        prefs.setTaskList("");
        // The vault root as the cloud queue sees it.
        prefs.setDefaultStorageLocationNew(new File(MediaFileUtils.folderPath).getParent());
        // clear removes only the folder's contents, so the vault folder itself stays for the photo
        // written next.
        clear(new File(MediaFileUtils.folderPath));
        ImportResultsTest.photo(new File(MediaFileUtils.folderPath, "Pics"), "a.jpg");
        controller = MainScreenTest.startMain();
        main = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth first: each child is emptied before it is deleted. listFiles returns null for a plain
     * file or a missing path, which ends the recursion.
     */
    private static void clear(File dir) {
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) {
            clear(f);
            f.delete();
        }
    }

    /** Lets the app's background tasks end, with the tasks their results start (the sync chain has three). */
    private static void settle() throws Exception {
        for (int step = 0; step < 3; step++) {
            // A no-op marker task; the serial executor runs tasks in order, so its completion
            // means every task queued before it has ended.
            FutureTask<Void> mark = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(mark);
            // Throws TimeoutException after 60 seconds, which fails the test instead of hanging
            // it.
            mark.get(60, TimeUnit.SECONDS);
            // One main-looper idle lets finished tasks deliver their results, which may queue the
            // next task for the following step.
            waitFor(() -> true);
        }
    }

    /** What the system does with the sync service that the app starts: run the queue. */
    private void runQueue() {
        // Runs the same processing the service would, with the forcesync extra set and the
        // remaining arguments null.
        CloudSyncService.processSyncTasks(app, true, null, new Intent().putExtra("forcesync", true), null, null);
        // waitFor fails the test if the service still reports running after its tries.
        waitFor(() -> !CloudSyncService.running);
    }

    private void buyAndLinkAccount() throws Exception {
        // purchaseState 0 and acknowledged true are read by the billing library's Purchase parser;
        // the token ties this purchase to the activation.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"premium\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-1\",\"acknowledged\":true}", "signature");
        AdLoader.getInstance(app).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        // The dialog appears from work posted after the purchase update, hence the wait rather
        // than a direct lookup.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        assertEquals("a new premium user is asked for an account", app.getString(R.string.cloud_account_title), title.getText().toString());
        // The account picker's answer (request 991: link the account to the purchase).
        main.onActivityResult(991, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, USER));
        assertEquals(USER, prefs.getAccountName());
        // Linking saves the account and queues an activation, which the runQueue call below sends
        // to the server.
        assertTrue(CloudTaskManager.getInstance().hasPendingActivation());
        runQueue();
    }

    @Test
    public void accountPickerResultActivatesThePurchaseAndResumeBacksUpTheVault() throws Exception {
        buyAndLinkAccount();
        prefs.setVaultBackupActive(true);
        // Wi-Fi only is turned off for the vault backup here, before the resume that queues the
        // upload.
        prefs.setVaultBackupWifi(false);

        // Pausing and resuming the screen is what queues the vault sync.
        controller.pause().resume();
        waitFor(() -> CloudTaskManager.getInstance().getTaskCount() > 0);
        runQueue();
        assertArrayEquals(ImportResultsTest.PHOTO, server.file(USER, "/.FotoX/Pics/", "a.jpg"));

        // Resumes sync at most every three minutes.
        ImportResultsTest.photo(new File(MediaFileUtils.folderPath, "Pics"), "b.jpg");
        // Settling before and after the resume lets any task from b.jpg or the resume run, so a
        // zero count proves a resume this soon queues nothing.
        settle();
        controller.pause().resume();
        settle();
        assertEquals(0, CloudTaskManager.getInstance().getTaskCount());
        // Backdates the screen's start by 181 seconds, just past the 180-second interval, so the
        // next resume queues a sync again.
        main.setStartNanos(System.nanoTime() - 181_000_000_000L);
        controller.pause().resume();
        waitFor(() -> CloudTaskManager.getInstance().getTaskCount() > 0);
        runQueue();
        assertArrayEquals(ImportResultsTest.PHOTO, server.file(USER, "/.FotoX/Pics/", "b.jpg"));
    }

    @Test
    public void backupPageSettingsBackupNowQuotaAndReset() throws Exception {
        ViewPager pager = main.getViewPager();
        // Page 1 of the pager is the backup page; page 0 is the vault.
        BackupFragment backup = (BackupFragment) ((MainPagerAdapter) pager.getAdapter()).getPageFragment(pager, 1);
        View page = backup.getView();
        assertEquals("free users see the upgrade banner", View.VISIBLE, page.findViewById(ViewIds.upgradeFrame).getVisibility());

        page.findViewById(ViewIds.backupActiveCheckBox).performClick();
        assertTrue(prefs.isVaultBackupActive());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A pending job 1012 with an unmetered network type shows backup was scheduled with Wi-Fi
        // only on by default.
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, jobs.getPendingJob(1012).getNetworkType());
        page.findViewById(ViewIds.backupActiveCheckBox).performClick();
        // Unticking backup cancels job 1012.
        assertNull(jobs.getPendingJob(1012));
        page.findViewById(ViewIds.wifiOnlyCheckBox).performClick();
        assertFalse("Wi-Fi only is on at first", prefs.isVaultBackupWifi());

        prefs.setCloudFreeSpace(4L << 30);
        // 1L << 30 bytes = 1073741824, shown as 1024 MB or as 1 GB depending on the chosen unit.
        prefs.setCloudUsedSpace(1L << 30);
        page.findViewById(ViewIds.unitMbRadio).performClick();
        assertEquals("1024 MB", ((TextView) page.findViewById(ViewIds.usedSpace)).getText().toString());
        page.findViewById(ViewIds.unitGbRadio).performClick();
        assertEquals("1 GB", ((TextView) page.findViewById(ViewIds.usedSpace)).getText().toString());
        Locale locale = Locale.getDefault();
        // The Italian locale writes decimals with a comma; the finally block restores the default
        // so other tests keep their formatting.
        Locale.setDefault(Locale.ITALY);
        try {
            // 2048 bytes in the GB unit shows as "2 KB", per the assertion below.
            prefs.setCloudUsedSpace(2048);
            page.findViewById(ViewIds.unitGbRadio).performClick();
            assertEquals("a comma locale falls back to a smaller unit", "2 KB", ((TextView) page.findViewById(ViewIds.usedSpace)).getText().toString());
            prefs.setCloudUsedSpace(1L << 30);
            page.findViewById(ViewIds.unitMbRadio).performClick();
            assertEquals("1024 MB", ((TextView) page.findViewById(ViewIds.usedSpace)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
        // 20 matches 1 GiB used out of 1 + 4 GiB (used plus free).
        assertEquals("the quota wheel", 20, backup.usagePercent);

        buyAndLinkAccount();
        // After the purchase the upgrade banner is gone.
        assertEquals(View.GONE, page.findViewById(ViewIds.upgradeFrame).getVisibility());
        page.findViewById(ViewIds.backupButton).performClick();
        waitFor(() -> CloudTaskManager.getInstance().getTaskCount() > 0);
        runQueue();
        assertArrayEquals(ImportResultsTest.PHOTO, server.file(USER, "/.FotoX/Pics/", "a.jpg"));
        // Used space now equals the one uploaded photo's length, replacing the values set above.
        assertEquals(ImportResultsTest.PHOTO.length, prefs.getCloudUsedSpace());

        page.findViewById(ViewIds.resetButton).performClick();
        // The neutral button confirms the reset; the queue run below carries it out on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_neutral).performClick();
        runQueue();
        assertNull("the server forgot the user", server.file(USER, "/.FotoX/Pics/", "a.jpg"));
        assertNull("and the page the account", prefs.getCloudAccount());
        assertEquals(5L << 30, prefs.getCloudFreeSpace());
        assertFalse(main.isFinishing());
    }
}

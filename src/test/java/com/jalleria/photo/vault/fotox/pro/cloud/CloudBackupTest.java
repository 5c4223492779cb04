/*
 * Robolectric tests run the cloud backup queue through the app's own classes against a
 * BackupServer created per test with a space of QUOTA. Each test gets a fresh vault Pics folder,
 * an account, an emptied stored queue, captured local broadcasts and a WorkManager that runs work
 * synchronously. Work is queued through CloudTaskManager. runService() then plays the system's
 * part: it builds the service that startSyncService asked for, waits until it stops itself, and
 * idles the main looper. Results are read back from the server's stored files, the queue count,
 * and the space and status values in AppPreferences.
 */
package com.jalleria.photo.vault.fotox.pro.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.format.DateUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

import cloudbackup.BackupServer;
import media.storage.MediaFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The cloud backup jobs, through the app's own classes, against the replacement backup server. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
    private static final String USER = "user@example.com";
    /**
     * Server space in the byte arithmetic below: a 4-byte file leaves 96 free, and a 101-byte file
     * does not fit.
     */
    private static final long QUOTA = 100;
    /**
     * The remote folder every vault upload is queued under; the download in the first test shows a
     * local storage prefix trimmed to this form.
     */
    private static final String PICS = "/.FotoX/Pics/";

    private Application app;
    private AppPreferences prefs;
    private BackupServer server;
    private CloudTaskManager tasks;
    private File pics;
    /**
     * Filled by the receiver registered in setUp; tests clear it before the step whose broadcasts
     * they count.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a new server with QUOTA, and tearDown stops it.
        server = new BackupServer(QUOTA);
        server.pointSettings();
        prefs = AppPreferences.getInstance(app);
        prefs.setCloudAccount(USER);
        // Empties the stored queue so tasks persisted by an earlier test are not read back.
        prefs.setTaskList("");
        // The vault root as the app's storage helpers see it.
        File vault = new File(MediaFileUtils.folderPath);
        // The default storage location is set to the vault's parent, so the app resolves the vault
        // to the same folder that is deleted and recreated here.
        prefs.setDefaultStorageLocationNew(vault.getParent());
        deleteTree(vault);
        pics = new File(vault, "Pics");
        pics.mkdirs();
        tasks = CloudTaskManager.getInstance();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter(CloudSyncService.intentAction);
        filter.addAction(CloudSyncService.fullSyncBackupFragmentAction);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // SynchronousExecutor makes WorkManager run enqueued work on the thread that enqueues it,
        // so work the app schedules finishes within the call.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Deletes depth-first. listFiles is null for a plain file or a missing path, so those are
     * deleted directly, and a failed delete is ignored.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    private File vaultFile(String name, String content) throws IOException {
        File f = new File(pics, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Uses the platform default charset; the ASCII contents here give one byte per
            // character, which the space checks rely on.
            out.write(content.getBytes());
        }
        return f;
    }

    private void queueUpload(File f) {
        tasks.queueTask(PICS, "", f.getName(), "", CloudTaskManager.OP_UPLOAD, f.getPath(), false);
    }

    /** Runs the queue as the system does: the foreground service that startSyncService asked for first. */
    private CloudSyncService runService() throws InterruptedException {
        CloudSyncService.startSyncService(app, true, false, null);
        // Keeps the first start request and drains any others, so the next run reads its own
        // request and not a leftover.
        Intent started = shadowOf(app).getNextStartedService();
        while (shadowOf(app).getNextStartedService() != null) ;
        ServiceController<CloudSyncService> controller =
                Robolectric.buildService(CloudSyncService.class, started).create().startCommand(0, 1);
        // Polls every 20 ms, up to 1000 times (about 20 s), for the service to call stopSelf.
        for (int i = 0; i < 1000 && !shadowOf(controller.get()).isStoppedBySelf(); i++) Thread.sleep(20);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Runs the main-thread work the run posted, such as local broadcast delivery, before
        // callers check results.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void activate() throws InterruptedException {
        // Activation is only queued for premium users, as the first test shows free users keep
        // just suspend and download.
        prefs.setPremium(true);
        tasks.queueActivateUser("purchase-token");
        runService();
    }

    private int status() {
        return prefs.getCloudCurrentStatus();
    }

    @Test
    public void queuedOperationsPersistAndFreeUsersKeepOnlySuspendAndDownload() throws Exception {
        // With premium unset, only the suspend and the download of these three are kept; the
        // upload is dropped, giving 2.
        tasks.queueTask(PICS, "", "a.jpg", "", CloudTaskManager.OP_UPLOAD, "/v/a.jpg", false);
        tasks.queueTask("", "", "", "", CloudTaskManager.OP_SUSPEND_USER, CloudTaskManager.OP_SUSPEND_USER, false);
        tasks.queueTask("/storage/emulated/0/.FotoX/Pics/", "", "b.jpg", "3", CloudTaskManager.OP_DOWNLOAD, "http://h/u_f1", false);
        assertEquals(2, tasks.getTaskCount());

        prefs.setPremium(true);
        // Seven operations with the upload appearing twice: the repeat is merged, adding 6 to make
        // 8.
        String[] ops = {CloudTaskManager.OP_UPLOAD, CloudTaskManager.OP_UPLOAD, CloudTaskManager.OP_DELETE, CloudTaskManager.OP_RENAME,
                CloudTaskManager.OP_RENAME_FOLDER, CloudTaskManager.OP_ACTIVATE_USER, CloudTaskManager.OP_DELETE_USER};
        for (String op : ops) tasks.queueTask(PICS, "/.FotoX/New/", "a.jpg", "c.jpg", op, "/v/a.jpg", false);

        // A restart: a new manager reads the queue back from the settings store.
        Field instance = CloudTaskManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        tasks = CloudTaskManager.getInstance();
        assertEquals("the repeated upload is queued once", 8, tasks.getTaskCount());
        // The suspend, queued first among those kept, comes back first, carrying its operation in
        // the mimeType field.
        assertEquals(CloudTaskManager.OP_SUSPEND_USER, tasks.getNextTask().mimeType);
        tasks.removeCurrentTask();
        CloudSyncKey download = tasks.getNextTask();
        assertEquals(USER, download.userId);
        // The download's /storage/emulated/0 prefix is trimmed to the vault-relative folder, and
        // the account fills userId.
        assertEquals("/.FotoX/Pics/", download.deviceId);

        prefs.setCloudAccount(null);
        tasks.queueTask("", "", "", "", CloudTaskManager.OP_SUSPEND_USER, CloudTaskManager.OP_SUSPEND_USER, false);
        // Eight minus the removed suspend gives 7; with no account the new suspend is not added.
        assertEquals("nothing is queued without an account", 7, tasks.getTaskCount());
    }

    @Test
    public void foregroundServiceSendsEachOperationAndStoresTheQuota() throws Exception {
        activate();
        File a = vaultFile("a.jpg", "AAAA");
        File b = vaultFile("b.jpg", "BB");
        queueUpload(a);
        queueUpload(b);
        // After both uploads, b is deleted, a is renamed to c, and the folder is moved to
        // /.FotoX/Trip/, so only c.jpg ends up there.
        tasks.queueTask(PICS, "", "b.jpg", "", CloudTaskManager.OP_DELETE, b.getPath(), false);
        tasks.queueTask(PICS, "", "a.jpg", "c.jpg", CloudTaskManager.OP_RENAME, a.getPath(), false);
        tasks.queueTask(PICS, "/.FotoX/Trip/", "", "", CloudTaskManager.OP_RENAME_FOLDER, pics.getPath(), false);
        broadcasts.clear();

        CloudSyncService service = runService();

        // The service ran in the foreground under notification id 333.
        assertEquals(333, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(0, tasks.getTaskCount());
        assertArrayEquals("AAAA".getBytes(), server.file(USER, "/.FotoX/Trip/", "c.jpg"));
        assertNull(server.file(USER, PICS, "b.jpg"));
        // Only c.jpg's 4 bytes remain after b's 2 are deleted, leaving 100 - 4 = 96 free.
        assertEquals(4, prefs.getCloudUsedSpace());
        assertEquals(QUOTA - 4, prefs.getCloudFreeSpace());
        assertEquals(CloudSyncService.statusUpdate, status());
        assertEquals(10, broadcasts.size());
    }

    @Test
    public void runnerDropsWhatTheServerRefuses() throws Exception {
        // Premium but not yet activated: the server does not know the user, so the upload is
        // refused and removed instead of kept.
        prefs.setPremium(true);
        queueUpload(vaultFile("early.jpg", "E"));
        runService();
        assertEquals("an upload for an unknown user is dropped", 0, tasks.getTaskCount());

        activate();
        // Each of these fails differently: an empty file, a file never written, a rename of a
        // missing file, and a download of an id the server lacks. The last is 101 null characters,
        // one byte each, against a space of 100.
        queueUpload(vaultFile("empty.jpg", ""));
        queueUpload(new File(pics, "gone.jpg"));
        tasks.queueTask(PICS, "", "missing.jpg", "m.jpg", CloudTaskManager.OP_RENAME, "/v/missing.jpg", false);
        tasks.queueTask(PICS, "", "lost.jpg", "1", CloudTaskManager.OP_DOWNLOAD, server.baseUrl() + "/files/" + USER + "_f99", false);
        queueUpload(vaultFile("big.jpg", new String(new char[(int) QUOTA + 1])));
        runService();

        // All five failures are dropped, not kept for retry.
        assertEquals(0, tasks.getTaskCount());
        assertNull(server.file(USER, PICS, "empty.jpg"));
        assertNull(server.file(USER, PICS, "big.jpg"));
        assertFalse(new File(pics, "lost.jpg").exists());
        // After the oversize upload, the status left is statusDownloading, which the message ties
        // to lack of space.
        assertEquals("no space", CloudSyncService.statusDownloading, status());
    }

    @Test
    public void failedRequestIsKeptForRetry() throws Exception {
        activate();
        queueUpload(vaultFile("a.jpg", "A"));
        server.stop();
        // processSyncTasks runs on its own thread because it blocks while waiting to retry; the
        // test ends it by interrupting that wait.
        Thread run = new Thread(() -> CloudSyncService.processSyncTasks(app, true, null,
                new Intent().putExtra("forcesync", true), null, null));
        run.start();
        // It waits a minute before the next try: end the run there.
        for (int i = 0; i < 500 && (status() != CloudSyncService.statusRetry || run.getState() != Thread.State.TIMED_WAITING); i++) {
            Thread.sleep(20);
        }
        assertEquals(CloudSyncService.statusRetry, status());
        run.interrupt();
        run.join();
        // The interrupt ends the run, but the failed upload stays queued.
        assertEquals(1, tasks.getTaskCount());
    }

    @Test
    public void deletingTheUserEndsTheRunAndReportsAFullSync() throws Exception {
        activate();
        queueUpload(vaultFile("a.jpg", "A"));
        // A user deletion between two uploads: the first upload is removed from the server with
        // the account, and the run stops before the second.
        tasks.queueTask("", "", "", "", CloudTaskManager.OP_DELETE_USER, "", false);
        queueUpload(vaultFile("b.jpg", "B"));
        broadcasts.clear();
        // Called with the BackupFragment tag before the run; the run's last broadcast then carries
        // fullSyncBackupFragmentAction.
        tasks.executePendingTasksBeforeSync("BackupFragment");
        runService();

        assertNull(server.file(USER, PICS, "a.jpg"));
        // The one task left is b.jpg's upload.
        assertEquals("the run ends after the deletion", 1, tasks.getTaskCount());
        assertEquals(CloudSyncService.statusFullSync, status());
        assertEquals(CloudSyncService.fullSyncBackupFragmentAction, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void backupRestoreDownloadsMissingFilesThenUploadsLocalOnes() throws Exception {
        activate();
        File a = vaultFile("a.jpg", "AAA");
        // The arguments (null, true, false, 0) make an upload scan. Calling get after execute
        // blocks until the task finishes, so succeeded is final.
        BackupDataTask upload = new BackupDataTask(null, true, false, 0);
        upload.execute();
        upload.get();
        assertTrue("204: no backup, everything is uploaded", upload.succeeded);
        runService();
        assertArrayEquals("AAA".getBytes(), server.file(USER, PICS, "a.jpg"));

        a.delete();
        vaultFile("b.jpg", "BBBB");
        // With a deleted locally and b new, the restore scan queues a download of a and the upload
        // scan queues an upload of b, making 2 tasks.
        BackupDataTask restore = new BackupDataTask(null, false, true, 0);
        restore.execute();
        restore.get();
        upload = new BackupDataTask(null, true, false, 0);
        upload.execute();
        upload.get();
        assertTrue(restore.succeeded);
        assertEquals(2, tasks.getTaskCount());
        runService();

        assertArrayEquals("AAA".getBytes(), Files.readAllBytes(a.toPath()));
        assertArrayEquals("BBBB".getBytes(), server.file(USER, PICS, "b.jpg"));

        // A file since removed from the server is uploaded again by the next scan.
        tasks.queueTask(PICS, "", "a.jpg", "", CloudTaskManager.OP_DELETE, a.getPath(), false);
        runService();
        upload = new BackupDataTask(null, true, false, 0);
        upload.execute();
        upload.get();
        runService();
        assertArrayEquals("AAA".getBytes(), server.file(USER, PICS, "a.jpg"));
    }

    @Test
    public void refusedAccountIsClearedAndAFullSyncBroadcast() throws Exception {
        activate();
        CloudCheckTask check = new CloudCheckTask(null);
        check.execute();
        check.get();
        assertTrue(check.result);

        prefs.setPremium(false);
        // Suspending the account on the server makes the next check fail.
        tasks.queueSuspendUser();
        runService();
        broadcasts.clear();
        check = new CloudCheckTask(null);
        check.execute();
        check.get();
        // Runs the main-thread work the check left before results are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(check.result);
        assertNull(prefs.getCloudAccount());
        assertEquals(CloudSyncService.statusFullSync, status());
        assertEquals(CloudSyncService.intentAction, broadcasts.get(0).getAction());
    }

    @Test
    public void statsStoreFreeAndUsedSpace() throws Exception {
        activate();
        // The 55 is a marker: getStats must replace it with the server's 0 used.
        prefs.setCloudUsedSpace(55);
        broadcasts.clear();
        CloudSyncService.getStats(USER);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, prefs.getCloudUsedSpace());
        assertEquals(QUOTA, prefs.getCloudFreeSpace());
        assertEquals(1, broadcasts.size());
    }

    @Test
    public void hourlyJobOnUnmeteredNetworkStartsARun() throws Exception {
        CloudStartJobUtil.scheduleJob(app);
        // 1012 is the id the job is registered under.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1012);
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
        assertEquals(DateUtils.HOUR_IN_MILLIS, job.getIntervalMillis());
        assertTrue(job.isPersisted());

        activate();
        prefs.setVaultBackupActive(true);
        prefs.setVaultBackupWifi(false);
        queueUpload(vaultFile("a.jpg", "A"));
        CloudStartJobService service = Robolectric.buildService(CloudStartJobService.class).create().get();
        // The job is started directly with no parameters and polled for up to about 10 s until it
        // reports finished.
        service.onStartJob(null);
        for (int i = 0; i < 500 && !shadowOf(service).getIsJobFinished(); i++) Thread.sleep(20);
        assertTrue(shadowOf(service).getIsJobFinished());
        assertArrayEquals("A".getBytes(), server.file(USER, PICS, "a.jpg"));
    }

    @Test
    public void wifiConnectionStartsARun() throws Exception {
        activate();
        prefs.setVaultBackupActive(true);
        prefs.setVaultBackupWifi(false);
        queueUpload(vaultFile("a.jpg", "A"));
        // A supplicant-connected broadcast starts the run. The file is checked right after idling
        // the main looper, with no polling, so the run has finished within that idle.
        app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals("A".getBytes(), server.file(USER, PICS, "a.jpg"));
    }
}

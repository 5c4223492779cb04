/*
 * Works through a stored queue of cloud backup operations one task at a time, either inside this
 * foreground service or for CloudSyncWorker. startSyncService checks the queue and the user's
 * settings, takes a partial wake lock for up to 35 minutes and starts the service. If that start
 * throws on Android 12 or later, it hands the same flags to the worker instead; both routes end in
 * processSyncTasks. The loop sends downloads to downloadFile and every other operation to
 * postFileRequest. Each returns an outcome code in CloudRecord.retryCount, and that code decides
 * whether the task is dropped, retried after a minute or ends the run. Shared static state (the
 * running flag, the wake lock, the run start time and the folder-rename map) is guarded by LOCK or
 * reset in the loop's finally block.
 */
package com.jalleria.photo.vault.fotox.pro.cloud;

import app.resources.DrawableRes;
import app.resources.StringIds;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import media.storage.MediaFileUtils;
import media.MediaPathHelper;

import org.json.JSONObject;

import callbacks.ErrorReporter;
import callbacks.WorkScheduler;

import util.DebugFlags;
import util.DeviceUtil;

public class CloudSyncService extends Service {
    public static String TAG = "CloudSyncService";
    /**
     * Set only inside processSyncTasks under LOCK and cleared in its finally block; volatile so
     * the unlocked early checks in startSyncService and processSyncTasks see a value written by
     * another thread.
     */
    public static volatile boolean running = false;
    /**
     * Created once under LOCK and shared by every run; it is not reference counted, so one
     * releaseWakeLock frees it however many times acquire was called.
     */
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Set when a run's loop starts; postFileRequest and downloadFile measure their 30-minute
     * budget from it, and getStartNanos exposes it.
     */
    private static long startNanos;
    /**
     * Action of the local broadcast sent by broadcastStatus; statusChangedAction is used as the
     * extra key inside that broadcast, not as an action of its own.
     */
    public static String intentAction = "Clound_Valt_X_Intent";
    public static String statusChangedAction = "Clound_Valt_X_status_changed";
    public static String fullSyncMainActivityAction = "Clound_Valt_X_full_sync_main_activity";
    public static String fullSyncBackupFragmentAction = "Clound_Valt_X_full_sync_backup_fragment";
    /**
     * Status codes stored by broadcastStatus through setBackupStatus; statusIdle and statusStarted
     * share the value 1, so a reader of the stored status cannot tell them apart.
     */
    public static int statusIdle = 1;
    public static int statusUploadDone = 11;
    public static int statusDownloadDone = 12;
    public static int statusStarted = 1;
    public static int statusRetry = 2;
    public static int statusTaskStart = 3;
    public static int statusDownloading = 4;
    public static int statusUpdate = 5;
    public static int statusFolderUpdate = 6;
    public static int statusFullSync = 7;
    /**
     * The class object itself, so blocks synchronized on LOCK share one monitor with any static
     * synchronized method of this class.
     */
    private static final Object LOCK = CloudSyncService.class;
    /**
     * Maps a remote folder name that needed renaming during a download to its new name, so later
     * files from that folder in the same run reuse one name and queue only one folder rename;
     * emptied when the run ends.
     */
    private static final HashMap remoteFolders = new HashMap();

    /**
     * Entry point for starting a run. It returns without effect when a run is active, when the
     * queue is empty, or, unless fullSync is set, when backup is off or Wi-Fi-only is set without
     * Wi-Fi. Otherwise it takes the wake lock and starts the service with the three flags as
     * extras, whose keys must match the ones processSyncTasks reads.
     */
    public static void startSyncService(Context context, boolean fullSync, boolean fullSyncAfterExit, String fullSyncCaller) {

        if (running) {
            return;
        }

        // A failure while counting the queue is only logged; the method then carries on as if
        // tasks exist.
        try {
            if (CloudTaskManager.getInstance().getTaskCount() == 0) {
                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "runThisService - Task list is empty");
                }
                return;
            }
        } catch (Exception err1) {
            Log.e(TAG, "runThisService err1: " + err1.getMessage(), err1);
        }

        if (context == null) {
            ErrorReporter.report(new NullPointerException("Context is null"));
            return;
        }

        // fullSync skips both settings gates here, and processSyncTasks skips its copies of them
        // too, because it reads the same value back as forcesync.
        if (!fullSync) {
            try {
                if (!AppPreferences.getInstance(context).isBackupEnabled()) {
                    return;
                }

                if (AppPreferences.getInstance(context).isWifiOnly()) {
                    if (!DeviceUtil.isWifiConnected(context)) {
                        return;
                    }
                }
            } catch (Exception err2) {
                // A settings error is reported but does not block the start.
                Log.e(TAG, "runThisService err2: " + err2.getMessage(), err2);
                ErrorReporter.report(err2);
            }
        }

        synchronized (LOCK) {

            // Creating the lock under LOCK stops two concurrent callers from each creating one;
            // acquire itself runs outside the block.
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FotoX:UPLOAD_IMAGE_FOTOX_ID_WAKE_LOCK");
                wakeLock.setReferenceCounted(false);
            }
        }

        // The 35-minute timeout is five minutes above the 30-minute request budget, so the lock
        // lapses by itself if a run never reaches releaseWakeLock.
        wakeLock.acquire(35 * 60 * 1000);
        if (DebugFlags.DEBUG) {
            Log.d(TAG, "Wake lock acquired");
        }

        try {
            Intent serviceIntent = new Intent(context, CloudSyncService.class);
            serviceIntent.putExtra("forcesync", fullSync);
            serviceIntent.putExtra("full_sync_after_exit", fullSyncAfterExit);
            serviceIntent.putExtra("full_sync_caller", fullSyncCaller);
            // From API 26 the service must be started with startForegroundService, which requires
            // the service to call startForeground soon afterwards; onStartCommand does that before
            // any work.
            if (android.os.Build.VERSION.SDK_INT < 26) {
                context.startService(serviceIntent);
            } else {
                ContextCompat.startForegroundService(context, serviceIntent);
            }

        } catch (Exception err3) {
            Log.e(TAG, "runThisService err3: " + err3.getMessage(), err3);
            ErrorReporter.report(err3);

            // The service will not run, so the lock taken above is released here rather than in
            // processSyncTasks.
            releaseWakeLock();

            // On Android 12 and later the platform can refuse a foreground service start from the
            // background with an exception; the worker then receives the same three flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    CloudSyncWorker.enqueueSync(context, fullSync, fullSyncAfterExit,fullSyncCaller);
                } catch (Exception err4) {
                    Log.e(TAG, "runThisService err4: " + err4.getMessage(), err4);
                    ErrorReporter.report(err4);
                }
            }
        }
    }

    /**
     * Enters the foreground first, then runs processSyncTasks on a new thread so the network and
     * file work stays off the main thread. START_STICKY lets the system recreate the service with
     * a null intent; processSyncTasks then leaves all three flags at false or null.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (android.os.Build.VERSION.SDK_INT >= 26) {
            startForegroundNotification();
        }

        // Do the work on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context c = CloudSyncService.this;
                if (c == null) {
                    c = getApplication();
                }

                CloudSyncService.processSyncTasks(c, true, CloudSyncService.this, intent, null, null);

            }
        }).start();

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shared by the service thread (fromService true, flags read from the intent) and
     * CloudSyncWorker (flags read from inputData). Once running is set, the finally block always
     * stops the service or calls CloudSyncWorker.finishWork, and both callers depend on that to
     * end their lifetime.
     */
    public static void processSyncTasks(Context context, boolean fromService, CloudSyncService fromThisService, Intent intent, CloudSyncWorker fromWorker, Data inputData) {

        // Cheap unlocked check; the deciding test-and-set is the synchronized block further down.
        if (running) {
            return;
        }

        String fullSyncCaller = null;
        boolean forceSync = false;
        boolean fullSyncAfterExit = false;
        // The defaults stay false and null when the intent or its extras are missing, for example
        // after a sticky restart.
        if (fromService) {
            if (intent != null && intent.getExtras() != null) {
                BaseBundle extras = intent.getExtras();
                forceSync = extras.getBoolean("forcesync");
                fullSyncAfterExit = extras.getBoolean("full_sync_after_exit");
                fullSyncCaller = extras.getString("full_sync_caller");
            }
        } else if (inputData != null){ //From worker
            forceSync = inputData.getBoolean("forcesync", false);
            fullSyncAfterExit = inputData.getBoolean("full_sync_after_exit", false);
            fullSyncCaller = inputData.getString("full_sync_caller");
        }

        // The same gates as startSyncService, checked again because settings or Wi-Fi can change
        // between the start request and this thread. Each refusal undoes the start: the service
        // route releases the wake lock and stops itself, and the worker route finishes its work.
        if (!forceSync) {
            try {
                if (context == null) {
                    ErrorReporter.report(new NullPointerException("Context is null"));

                    if (fromService) {
                        releaseWakeLock();

                        if (android.os.Build.VERSION.SDK_INT >= 26) {
                            if (fromThisService != null) {
                                fromThisService.stopSelf();
                            }
                        }
                    }

                    return;
                }

                if (!AppPreferences.getInstance(context).isBackupEnabled()) {
                    if (fromService) {
                        releaseWakeLock();

                        if (android.os.Build.VERSION.SDK_INT >= 26) {
                            if (fromThisService != null) {
                                fromThisService.stopSelf();
                            }
                        }
                    } else { //From worker
                        CloudSyncWorker.finishWork(context);
                    }

                    return;
                }

                if (AppPreferences.getInstance(context).isWifiOnly()) {
                    if (!DeviceUtil.isWifiConnected(context)) {
                        if (fromService) {
                            releaseWakeLock();

                            if (android.os.Build.VERSION.SDK_INT >= 26) {
                                if (fromThisService != null) {
                                    fromThisService.stopSelf();
                                }
                            }
                        } else { //From worker
                            CloudSyncWorker.finishWork(context);
                        }

                        return;
                    }
                }
            } catch (Exception err1) {
                Log.e(TAG, "onStartCommand err1", err1);
                ErrorReporter.report(err1);

                if (fromService) {
                    releaseWakeLock();

                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        if (fromThisService != null) {
                            fromThisService.stopSelf();
                        }
                    }
                } else { //From worker
                    CloudSyncWorker.finishWork(context);
                }

                return;
            }
        }

        // The flag is checked and set under LOCK, so only one caller starts a run. It is set just
        // before the try, so the finally block clears it however the loop exits, including the
        // early return after a user deletion.
        synchronized (LOCK) {
            if (running) {
                return;
            }
            running = true;
        }

        try {

            if (context != null) {
                // The stored retry counter starts each run at zero, so retries used in an earlier
                // run don't shorten this one.
                AppPreferences.getInstance(context).updateRetryCount(0);
            } else {
                ErrorReporter.report(new NullPointerException("Context is null"));
            }

            if (CloudTaskManager.getInstance().getTaskCount() != 0) {
                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "Service started, task list not empty");
                }

                ErrorReporter.report(new RuntimeException("Service started, task list not empty"));
            }

            boolean bFirst = false;

            // Start of this run's budget; the request methods cancel their calls once 30 minutes
            // have passed from this point.
            startNanos = System.nanoTime();

            while (true) {

                // Tasks leave the queue only through the removeCurrentTask calls below; a result
                // that doesn't reach one of them leaves the task in the queue.
                CloudSyncKey nextTask = CloudTaskManager.getInstance().getNextTask();

                if (nextTask == null) {
                    break;
                }

                // Checked again for each task, so turning backup off or losing Wi-Fi ends the run
                // between tasks and leaves the current task queued.
                if (!forceSync) {
                    try {
                        if (context == null) {
                            ErrorReporter.report(new NullPointerException("Context is null"));
                            break;
                        }

                        if (!AppPreferences.getInstance(context).isBackupEnabled() || (AppPreferences.getInstance(context).isWifiOnly() && !DeviceUtil.isWifiConnected(context))) {
                            break;
                        }
                    } catch (Exception err2) {
                        Log.e(TAG, "onStartCommand err2", err2);
                        ErrorReporter.report(err2);
                        break;
                    }
                }

                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "New Task, DisplayName: " + nextTask.folderId + " Source Folder:" +
                            nextTask.deviceId + " Operation: " + nextTask.mimeType);
                }

                broadcastStatus(statusTaskStart, 0);

                // opRes.retryCount holds an outcome code, not a count. Codes 0 (success), 3
                // (rejected), 5 (local file gone), 7 (server answered "zero file") and 11
                // (download saved under a new name) drop the task. Codes 4 and 6 drop it with
                // their own broadcast. Codes 8, 9 and 10 end the run. Any other value, such as 1
                // or 2, goes to the retry counter.
                CloudRecord opRes = null;

                // Any operation string containing OP_DOWNLOAD counts as a download; every other
                // operation, including uploads, deletes, renames and user operations, is sent as a
                // POST through postFileRequest.
                if (nextTask.mimeType.contains(CloudTaskManager.OP_DOWNLOAD)) {
                    // The service already holds the foreground with notification 333, so it only
                    // swaps that notification's content; a worker has to declare its foreground
                    // state itself through setForegroundAsync.
                    if (fromService) {
                        if (android.os.Build.VERSION.SDK_INT >= 26) {
                            sendDownloadNotification(context);
                        }
                    } else { //From worker
                        if (fromWorker != null) {
                            ForegroundInfo foregroundInfo = createDownloadForegroundInfo(context);

                            if (foregroundInfo != null) {
                                fromWorker.setForegroundAsync(foregroundInfo);
                            }
                        }
                    }

                    // Records that this run downloaded something, which selects backupStatus 1
                    // once the queue is empty.
                    bFirst = true;
                    // The key's deviceId, folderId and checksum fill downloadFile's userId,
                    // deviceId and checksum parameters in that order; checksum is then used as the
                    // download URL.
                    opRes = downloadFile(nextTask.deviceId, nextTask.folderId, nextTask.checksum);
                } else {
                    if (fromService) {
                        if (android.os.Build.VERSION.SDK_INT >= 26) {
                            sendUploadNotification(context);
                        }
                    } else { //From worker
                        if (fromWorker != null) {
                            ForegroundInfo foregroundInfo = createUploadForegroundInfo(context);

                            if (foregroundInfo != null) {
                                fromWorker.setForegroundAsync(foregroundInfo);
                            }
                        }
                    }

                    // For POST operations the checksum field is read as the local file path, and
                    // the same value is also passed in the token position.
                    File file = new File(nextTask.checksum);
                    opRes = postFileRequest(file, nextTask.userId, nextTask.deviceId, nextTask.token,
                            nextTask.folderId, nextTask.fileName, nextTask.mimeType, nextTask.checksum);
                }

                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "TaskData, Finished! DisplayName: " + nextTask.folderId +
                            " Operation: " + nextTask.mimeType);
                }

                // Statuses after which the task is removed from the queue
                if (opRes.retryCount == 0 ||
                        opRes.retryCount == 3 ||
                        opRes.retryCount == 5 ||
                        opRes.retryCount == 7 ||
                        opRes.retryCount == 11) {

                    // The count check keeps removeCurrentTask from running on an empty queue; an
                    // empty queue at this point is reported but does not end the run.
                    int taskCount = CloudTaskManager.getInstance().getTaskCount();
                    if (taskCount != 0) {
                        CloudTaskManager.getInstance().removeCurrentTask();
                    } else {
                        ErrorReporter.report(new RuntimeException("Task count is 0"));
                        if (DebugFlags.DEBUG) {
                            Log.d(TAG, "Task count is 0");
                        }
                    }

                    if (opRes.retryCount == 0) {
                        if (nextTask.mimeType.contains(CloudTaskManager.OP_DELETE) ||
                                nextTask.mimeType.contains(CloudTaskManager.OP_UPLOAD)) {
                            try {
                                // For uploads and deletes a 200 body is the stats JSON, kept in
                                // localPath; an empty body skips the space update.
                                if (opRes.localPath.length() > 0) {
                                    // parseStats fills the record in place, so its return value
                                    // isn't needed; saveSpaceInfo falls back to its defaults for
                                    // any field left null.
                                    parseStats(opRes);
                                    saveSpaceInfo(opRes);
                                }
                            } catch (Exception err3) {
                                ErrorReporter.report(err3);
                            }
                        }
                    }

                    if (opRes.retryCount == 0) {
                        if (nextTask.mimeType.contains(CloudTaskManager.OP_ACTIVATE_USER)) {
                            // A successful activation tells listeners the folder view needs
                            // refreshing.
                            broadcastStatus(statusFolderUpdate, 0);
                        }
                    }

                    if (opRes.retryCount == 0) {
                        if (nextTask.mimeType.contains(CloudTaskManager.OP_DELETE_USER)) {
                            // The run stops at once after the account deletion and leaves any
                            // remaining tasks queued.
                            broadcastStatus(statusFullSync, 0);

                            // The exit steps run in the finally block
                            return;
                        }
                    }

                    if (context != null) {
                        AppPreferences.getInstance(context).updateRetryCount(0);
                    } else {
                        ErrorReporter.report(new NullPointerException("Context is null"));
                    }

                    // Example: a download followed by an empty queue broadcasts 1. If a later
                    // upload in the same run empties the queue instead, bFirst is still true, so
                    // that task also broadcasts 1.
                    if (bFirst && CloudTaskManager.getInstance().getTaskCount() == 0) {
                        if (DebugFlags.DEBUG) {
                            Log.d(TAG, "Sending Folder update broadcast");
                        }

                        broadcastStatus(statusUpdate, 1);
                    } else {
                        broadcastStatus(statusUpdate, 0);
                    }
                } else if (opRes.retryCount == 4) {
                    // Code 4 means the server has no room, either from the free-space pre-check or
                    // from HTTP 413; the task is dropped and statusDownloading is stored as the
                    // status.
                    CloudTaskManager.getInstance().removeCurrentTask();
                    broadcastStatus(statusDownloading, 0);

                    if (context != null) {
                        AppPreferences.getInstance(context).updateRetryCount(0);
                    } else {
                        ErrorReporter.report(new NullPointerException("Context is null"));
                    }
                } else if (opRes.retryCount == 6) {
                    // Code 6 is a successful OP_SUSPEND_USER; the task is dropped and
                    // statusStarted is stored.
                    CloudTaskManager.getInstance().removeCurrentTask();
                    broadcastStatus(statusStarted, 0);

                    if (context != null) {
                        AppPreferences.getInstance(context).updateRetryCount(0);
                    } else {
                        ErrorReporter.report(new NullPointerException("Context is null"));
                    }
                } else if (opRes.retryCount == 8) {
                    // Codes 8, 9 and 10 mean the 30-minute budget ran out. The run ends with the
                    // task still queued, and codes 9 and 10 broadcast backupStatus 1.
                    broadcastStatus(statusUpdate, 0);

                    if (DebugFlags.DEBUG) {
                        Log.d(TAG, "OkHttp post request was canceled, exiting service");
                    }

                    ErrorReporter.report(new RuntimeException("OkHttp post request was canceled, exiting service"));
                    break;
                } else if (opRes.retryCount == 9) {
                    broadcastStatus(statusUpdate, 1);

                    if (DebugFlags.DEBUG) {
                        Log.d(TAG, "OkHttp get request was canceled, exiting service");
                    }

                    ErrorReporter.report(new RuntimeException("OkHttp get request was canceled, exiting service"));
                    break;
                } else if (opRes.retryCount == 10) {
                    broadcastStatus(statusUpdate, 1);

                    if (DebugFlags.DEBUG) {
                        Log.d(TAG, "Response body was closed, exiting service");
                    }

                    ErrorReporter.report(new RuntimeException("Response body was closed, exiting service"));
                    break;
                } else if (context != null) {
                    // Every other code, including 1 (vault folder missing) and 2 (general error),
                    // goes to the stored retry counter; updateRetryCount(1) returns whether
                    // retries remain.
                    if (AppPreferences.getInstance(context).updateRetryCount(1)) {
                        // Retries left
                        broadcastStatus(statusRetry, 0);

                        if (DebugFlags.DEBUG) {
                            Log.d(TAG, "Error status, retry after 1 min");
                        }

                        // Example: a 500 reply gives code 2, so the loop waits 60 s and goes round
                        // again with the task still queued. An interrupt during the wait throws
                        // InterruptedException, which the outer catch turns into the end of the
                        // run.
                        Thread.sleep(60 * 1000);
                    } else {
                        // No retries left
                        CloudTaskManager.getInstance().removeCurrentTask();
                        broadcastStatus(statusUpdate, 0);

                        AppPreferences.getInstance(context).updateRetryCount(0);

                        if (DebugFlags.DEBUG) {
                            Log.d(TAG, "We have reached max retry count, exiting service");
                        }

                        ErrorReporter.report(new RuntimeException("We have reached max retry count, exiting service"));
                        break;
                    }
                } else {
                    // Without a context the retry counter can't be read, so the run ends here.
                    ErrorReporter.report(new NullPointerException("Context is null"));
                    broadcastStatus(statusUpdate, 0);
                    break;
                }
            }

        } catch (Exception err4) {
            // Any unexpected exception from the loop, including InterruptedException from the
            // retry wait, ends the run here.
            Log.e(TAG, "onStartCommand err4", err4);
            ErrorReporter.report(err4);
        } finally {
            if (DebugFlags.DEBUG) {
                Log.d(TAG, "TaskData, Exiting...");
            }

            // Cleared before the other cleanup steps, so a new run can begin even if one of them
            // throws.
            running = false;

            // Only the service route took the wake lock in startSyncService; the worker fallback
            // released it before enqueuing.
            if (fromService) {
                releaseWakeLock();
            }

            // Rename decisions hold for one run only; the next run builds fresh names.
            remoteFolders.clear();

            if (DebugFlags.DEBUG) {
                Log.d(TAG, "fullSyncAfterExit: " + fullSyncAfterExit);
            }

            // Tells the screen named in full_sync_caller that the run has ended.
            if (fullSyncAfterExit) {
                if (context != null) {
                    sendBroadcastFullSync(context, fullSyncCaller);
                } else {
                    ErrorReporter.report(new NullPointerException("Context is null"));
                }
            }

            if (fromService) {
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    if (fromThisService != null) {
                        fromThisService.stopSelf();
                    }
                }
            } else { //From worker
                CloudSyncWorker.finishWork(context);
            }
        }
    }

    /**
     * Separates a missing upload file from a missing vault. If the vault folder for this API level
     * exists, the file is gone and the task is dropped (code 5); otherwise the upload is kept for
     * retry (code 1).
     */
    private static boolean isVaultLocationMounted() {
        try {
            File file = null;

            if (android.os.Build.VERSION.SDK_INT >= 29) {
                file = new File(MediaFileUtils.folderPath);
            } else {
                file = new File(MediaFileUtils.legacyFolderPath);
            }

            return file.exists();
        } catch (Exception err4) {
            Log.e(TAG, "isVaultLocationMounted err", err4);
            ErrorReporter.report(err4);
            return false;
        }
    }

    // Returns 0 if upload is allowed, 1 if there is no space, 2 on user error, 3 on system error
    private static int canUploadFile(File file, String userId) {
        BufferedInputStream is = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        OkHttpClient httpClient = null;

        // Only carries the parsed stats; the method's result is the int code, not this record.
        CloudRecord res = new CloudRecord();
        res.retryCount = 2;

        try {
            // The base URL comes from the cloud.storage.url system property, with a built-in
            // default; the per-user stats path is appended to it.
            String uri = System.getProperty("cloud.storage.url", "https://cloud-storage.example/backup") + "/" + userId + "/app/fotox/stats";

            URL url = new URL(uri);
            Request.Builder builder = new Request.Builder();
            builder.url(url);

            httpClient = createHttpClient();
            Call call = httpClient.newCall(builder.build());
            Response response = call.execute();
            int responseCode = response.code();

            // The cloud account check only feeds error reporting; the result code doesn't depend
            // on it.
            if (TextUtils.isEmpty(AppPreferences.getInstance().getCloudAccount())) {
                ErrorReporter.report(new NullPointerException("canUpload - Execute called, cloud account NOT set"));
                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "canUpload - Execute called, cloud account NOT set");
                }
            } else {
                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "canUpload - Execute called, cloud account set");
                }
            }

            if (DebugFlags.DEBUG) {
                Log.d(TAG, "canUpload - Response code: " + responseCode);
            }

            if (responseCode == 200) {

                StringBuilder stringBuilder = null;

                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        inputStream = body.byteStream();
                        is = new BufferedInputStream(inputStream);

                        reader = new BufferedReader(new InputStreamReader(is));
                        stringBuilder = new StringBuilder();
                        String inputLine;

                        while ((inputLine = reader.readLine()) != null) {
                            stringBuilder.append(inputLine);
                        }
                    }
                } catch (Exception err1) {
                    Log.e(TAG, "canUpload err1", err1);
                    ErrorReporter.report(err1);
                    // A read failure cancels any calls still running on this client before
                    // returning 3.
                    httpClient.dispatcher().cancelAll();
                    return 3;
                } finally {
                    // closeEverything can throw IOException from here; it reaches the outer catch,
                    // which also returns 3.
                    closeEverything(reader, is, inputStream);
                }

                if (stringBuilder != null) {
                    res.localPath = stringBuilder.toString();
                }

                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "canUpload - Received response: " + res.localPath);
                }

                // parseStats stores free space in lastSyncTime. If the body couldn't be parsed and
                // lastSyncTime is still null, unboxing it below throws, and the outer catch
                // returns 3.
                parseStats(res);

                // Example: 1,000,000 bytes free and a 1,500,000-byte file give 1. The stats are
                // saved first so the stored free and used space match the server.
                if (res.lastSyncTime < file.length()) {
                    if (DebugFlags.DEBUG) {
                        Log.d(TAG, "canUpload - No space on server, Free: " + res.lastSyncTime + ", File length: " + file.length());
                    }

                    saveSpaceInfo(res);
                    return 1;
                }

                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "canUpload - There is enough space, upload allowed for length: " + file.length());
                }

                return 0;

            } else if (responseCode == 204) {
                // 204 is treated as a user error, which postFileRequest maps to code 3 so the task
                // is dropped.
                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "canUpload - User error");
                }

                response.close();
                return 2;
            } else {
                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "canUpload - System Error");
                }

                response.close();
                return 3;
            }
        } catch (Exception err2) {
            Log.e(TAG, "canUpload err2", err2);
            ErrorReporter.report(err2);
            if (httpClient != null) {
                httpClient.dispatcher().cancelAll();
            }
            return 3;
        }
    }

    /**
     * Closes from the outermost wrapper inwards; an IOException from one close skips the remaining
     * ones.
     */
    private static void closeEverything(BufferedReader reader, BufferedInputStream is, InputStream inputStream) throws IOException {
        if (reader != null) {
            reader.close();
        }

        if (is != null) {
            is.close();
        }

        if (inputStream != null) {
            inputStream.close();
        }
    }

    /**
     * Sends one POST for any operation other than a download, with the operation and its names in
     * x- headers; uploads add the file as a multipart body. The result starts as code 2 and is
     * overwritten by the space pre-check, the missing-file check, the time budget or the HTTP
     * status.
     */
    private static CloudRecord postFileRequest(File file, String userId,
                                               String srcFolder, String dstFolder,
                                               String displayFolder, String newName,
                                               String mimeType, String token) {

        CloudRecord res = new CloudRecord();
        res.retryCount = 2;

        // A task without a user name counts as a general error and is retried.
        if (userId == null) {
            return res;
        }

        // Uploads first ask the stats endpoint for free space. canUploadFile's 1, 2 and 3 become
        // codes 4 (no room, drop), 3 (user error, drop) and 2 (retry); 0 lets the upload go ahead.
        if (mimeType.contentEquals(CloudTaskManager.OP_UPLOAD)) {
            int status = canUploadFile(file, userId);
            if (status == 1) {
                res.retryCount = 4;
                return res;
            } else if (status == 2) {
                res.retryCount = 3;
                return res;
            } else if (status == 3) {
                res.retryCount = 2;
                return res;
            }
        }

        InputStream inputStream = null;
        BufferedInputStream bufStream = null;
        BufferedReader reader = null;
        long contLength = 0;
        // x-contentlength carries this length; File.length() returns 0 for a path that doesn't
        // exist.
        if (file != null) {
            contLength = file.length();
        }

        OkHttpClient httpClient = null;
        try {
            String uri = System.getProperty("cloud.storage.url", "https://cloud-storage.example/backup");

            URL url = new URL(uri);

            httpClient = createHttpClient();

            Request.Builder builder = new Request.Builder();
            builder.url(url);

            // Operations other than uploads post this empty form body; only uploads replace it
            // with a multipart body.
            RequestBody body = new FormBody.Builder().build();
            // OkHttp's Headers.Builder.add throws on a null value, so a task with a null field
            // ends in the outer catch with code 2.
            Headers.Builder headersBuilder = new Headers.Builder();
            headersBuilder.add("Connection", "Keep-Alive");
            headersBuilder.add("x-username", userId);
            headersBuilder.add("x-operation", mimeType);
            headersBuilder.add("x-sourcefolder", srcFolder);
            headersBuilder.add("x-application", "fotox");
            headersBuilder.add("x-destinationfolder", dstFolder);
            headersBuilder.add("x-displayname", displayFolder);
            headersBuilder.add("x-newname", newName);

            // The token is sent as x-token only for activation and as x-authtoken only for user
            // deletion; other operations don't send it.
            if (mimeType.contentEquals(CloudTaskManager.OP_ACTIVATE_USER)) {
                headersBuilder.add("x-token", token);
            }

            if (mimeType.contentEquals(CloudTaskManager.OP_DELETE_USER)) {
                headersBuilder.add("x-authtoken", token);
            }

            headersBuilder.add("x-contentlength", contLength+"");

            builder.headers(headersBuilder.build());

            if (mimeType.contentEquals(CloudTaskManager.OP_UPLOAD) && file != null) {
                // The file is checked just before its body is built; isVaultLocationMounted
                // decides between code 5 and code 1.
                if (!file.exists()) {
                    if (isVaultLocationMounted()) {
                        res.retryCount = 5;
                        return res;
                    } else {
                        res.retryCount = 1;
                        return res;
                    }
                }

                MultipartBody.Builder b = new MultipartBody.Builder();
                b.setType(MultipartBody.FORM);
                // The part is named upfile and always labelled image/jpeg, whatever the file
                // holds.
                b.addFormDataPart("upfile", file.getName(), RequestBody.create(MediaType.get("image/jpeg"), file));
                body = b.build();
            }

            builder.post(body);

            Call call = httpClient.newCall(builder.build());

            // Whole seconds since the run began, rounded down; for example 1,799.6 s gives 1799,
            // which is still under the 1800-second budget.
            long elapsed = (long) Math.floor((System.nanoTime() - startNanos) / 1_000_000_000f);

            if (DebugFlags.DEBUG) {
                Log.d(TAG, "postFileRequest - Seconds elapsed before call execute: " + elapsed);
            }

            // With the budget spent, no call is made, and code 8 ends the run with the task still
            // queued.
            if (elapsed >= 30 * 60) {
                ErrorReporter.report(new RuntimeException("postFileRequest - Seconds elapsed before call execute: " + elapsed + ", return"));
                res.retryCount = 8;
                return res;
            }

            // Example: with 1790 s elapsed, 10 s remain; the timer then cancels the call, and the
            // blocked execute throws IOException.
            long cancelAfter = 30 * 60 - elapsed;

            if (DebugFlags.DEBUG) {
                Log.d(TAG, "postFileRequest - Cancel call after " + cancelAfter + " seconds");
            }

            // A one-thread scheduler for each request, shut down on every exit path below so its
            // thread does not linger.
            ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
            Future future = service.schedule(new Runnable() {
                @Override
                public void run() {
                    if (call != null) {
                        call.cancel();

                        float seconds = (System.nanoTime() - startNanos) / 1_000_000_000f;

                        if (DebugFlags.DEBUG) {
                            Log.d(TAG, String.format("postFileRequest - Seconds elapsed: %.2f, canceled call", seconds));
                        }

                        ErrorReporter.report(new RuntimeException(String.format("postFileRequest - Seconds elapsed: %.2f, canceled call", seconds)));
                    }
                }
            }, cancelAfter, TimeUnit.SECONDS);

            Response response;
            try {
                // The cloud account check only feeds error reporting.
                response = call.execute();

                if (TextUtils.isEmpty(AppPreferences.getInstance().getCloudAccount())) {
                    ErrorReporter.report(new NullPointerException("postFileRequest - Execute called, cloud account NOT set; operation: " + mimeType));
                    if (DebugFlags.DEBUG) {
                        Log.d(TAG, "postFileRequest - Execute called, cloud account NOT set; operation: " + mimeType);
                    }
                } else {
                    if (DebugFlags.DEBUG) {
                        Log.d(TAG, "postFileRequest - Execute called, cloud account set");
                    }
                }
            } catch (IOException err1) {
                // An IOException once the budget is used up is taken as the timer's cancel (code
                // 8, run ends); an earlier one is a network error (code 2, retry).
                float seconds = (System.nanoTime() - startNanos) / 1_000_000_000f;
                if (seconds >= 30 * 60) {
                    if (DebugFlags.DEBUG) {
                        Log.d(TAG, String.format("postFileRequest - Seconds elapsed: %.2f, call was canceled", seconds));
                    }

                    ErrorReporter.report(new IOException(String.format("postFileRequest - Seconds elapsed: %.2f, call was canceled", seconds)));
                    res.retryCount = 8;
                } else {
                    Log.e(TAG, "postFileRequest err1", err1);
                    ErrorReporter.report(err1);
                    res.retryCount = 2;
                }

                httpClient.dispatcher().cancelAll();

                if (future != null) {
                    future.cancel(false);
                }
                service.shutdown();

                return res;
            } catch (OutOfMemoryError err5) {
                // An OutOfMemoryError during the call becomes code 2 and is retried instead of
                // ending the thread.
                ErrorReporter.report(err5);
                res.retryCount = 2;
                httpClient.dispatcher().cancelAll();

                if (future != null) {
                    future.cancel(false);
                }
                service.shutdown();

                return res;
            }

            // The call returned in time, so the pending cancel is dropped.
            if (future != null) {
                future.cancel(false);
            }
            service.shutdown();

            int responseCode = response.code();

            if (DebugFlags.DEBUG) {
                Log.d(TAG, "Response Code: " + responseCode);
            }

            StringBuilder stringBuilder = null;

            try {
                // Only successful uploads and deletes read the body, which carries the stats JSON
                // that processSyncTasks parses later.
                if (responseCode == 200) {
                    if (mimeType.contentEquals(CloudTaskManager.OP_UPLOAD) ||
                            mimeType.contentEquals(CloudTaskManager.OP_DELETE)) {

                        ResponseBody body2 = response.body();
                        if (body2 != null) {
                            inputStream = body2.byteStream();
                            bufStream = new BufferedInputStream(inputStream);
                            reader = new BufferedReader(new InputStreamReader(bufStream));
                            stringBuilder = new StringBuilder();
                            String inputLine;

                            while ((inputLine = reader.readLine()) != null) {
                                stringBuilder.append(inputLine);
                            }
                        }
                    }
                }
            } catch (Exception err2) {
                Log.e(TAG, "postFileRequest err2", err2);
                ErrorReporter.report(err2);
            }

            if (DebugFlags.DEBUG) {
                Log.d(TAG, "Response Code: " + responseCode + ", Response message: " + stringBuilder);
            }

            // The streams are closed and set to null here, so the non-200 branch below can reuse
            // the variables without closing anything twice.
            if (reader != null) {
                reader.close();
                reader = null;
            }

            if (bufStream != null) {
                bufStream.close();
                bufStream = null;
            }

            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            // Status mapping: 200 gives 0, or 6 for OP_SUSPEND_USER. Codes 201 to 299 and 400 give
            // 3, and 413 gives 4. Any other status gives 2, unless an upload's body is exactly
            // "zero file", which gives 7.
            if (responseCode == 200) {
                if (mimeType.contentEquals(CloudTaskManager.OP_SUSPEND_USER)) {
                    res.retryCount = 6;
                } else {
                    res.retryCount = 0;
                }

                if (stringBuilder != null) {
                    res.localPath = stringBuilder.toString();
                }

            } else if (responseCode > 200 && responseCode < 300) {
                res.retryCount = 3;
            } else if (responseCode == 400) {
                res.retryCount = 3;
            } else if (responseCode == 413) {
                res.retryCount = 4;
            } else {
                try {
                    if (mimeType.contentEquals(CloudTaskManager.OP_UPLOAD)) {
                        ResponseBody body3 = response.body();
                        if (body3 != null) {
                            inputStream = body3.byteStream();
                            bufStream = new BufferedInputStream(inputStream);
                            reader = new BufferedReader(new InputStreamReader(bufStream));
                            stringBuilder = new StringBuilder();
                            String inputLine;

                            while ((inputLine = reader.readLine()) != null) {
                                stringBuilder.append(inputLine);
                            }

                            if (stringBuilder.toString().equals("zero file")) {
                                res.retryCount = 7;
                            } else {
                                res.retryCount = 2;
                            }
                        }
                    } else {
                        res.retryCount = 2;
                    }
                } catch (Exception err3) {
                    Log.e(TAG, "postFileRequest err3", err3);
                    ErrorReporter.report(err3);
                    res.retryCount = 2;
                    httpClient.dispatcher().cancelAll();
                } finally {
                    if (reader != null) {
                        reader.close();
                    }

                    if (bufStream != null) {
                        bufStream.close();
                    }

                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            }

            // Reached on every path that didn't return early; the body streams were closed above.
            response.close();
        } catch (Exception err7) {
            // Failures while building the request, reading the body or closing streams end as code
            // 2, after the client's calls are cancelled.
            Log.e(TAG, "postFileRequest err4", err7);
            ErrorReporter.report(err7);
            res.retryCount = 2;

            if (httpClient != null) {
                httpClient.dispatcher().cancelAll();
            }

            return res;
        } catch (OutOfMemoryError err8) {
            ErrorReporter.report(err8);
            res.retryCount = 2;

            if (httpClient != null) {
                httpClient.dispatcher().cancelAll();
            }

            return res;
        }


        return res;
    }

    /**
     * Fetches checksum as a URL and writes the body into the vault at folder + userId + deviceId,
     * joined as plain strings. It returns code 0 on success, 3 for a path outside the vault or
     * HTTP 403, 9 or 10 when the time budget runs out, 11 when the file was written under a new
     * name, and 2 otherwise.
     */
    private static CloudRecord downloadFile(String userId, String deviceId, String checksum) {

        CloudRecord res = new CloudRecord();
        res.retryCount = 2;

        String downloadFileName = deviceId;
        OkHttpClient httpClient = null;
        String folder = null;

        try {
            // Android 10 and later use the vault path; earlier versions use the legacy path.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                folder = AppPreferences.getInstance().getVaultPath();
            } else {
                folder = AppPreferences.getInstance().getLegacyVaultPath();
            }

            File newFile = new File(folder + userId + deviceId);
            // Rejects names that resolve outside the vault, such as a deviceId containing "../"
            // segments, before any network work; code 3 drops the task.
            if (!isInsideFolder(folder, newFile)) {
                res.retryCount = 3;
                return res;
            }

            URL url = new URL(checksum);

            httpClient = createHttpClient();

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            Request request = builder.build();

            Call call = httpClient.newCall(request);

            // The same 30-minute budget as postFileRequest; here the timeout code is 9.
            long elapsed = (long) Math.floor((System.nanoTime() - startNanos) / 1_000_000_000f);

            if (DebugFlags.DEBUG) {
                Log.d(TAG, "getFileRequest - Seconds elapsed before call execute: " + elapsed);
            }

            if (elapsed >= 30 * 60) {
                ErrorReporter.report(new RuntimeException("getFileRequest - Seconds elapsed before call execute: " + elapsed + ", return"));
                res.retryCount = 9;

                return res;
            }

            long cancelAfter = 30 * 60 - elapsed;

            if (DebugFlags.DEBUG) {
                Log.d(TAG, "getFileRequest - Cancel call after " + cancelAfter + " seconds");
            }

            ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
            Future future = service.schedule(new Runnable() {
                @Override
                public void run() {
                    if (call != null) {
                        call.cancel();

                        float seconds = (System.nanoTime() - startNanos) / 1_000_000_000f;

                        if (DebugFlags.DEBUG) {
                            Log.d(TAG, String.format("getFileRequest - Seconds elapsed: %.2f, canceled call", seconds));
                        }

                        ErrorReporter.report(new RuntimeException(String.format("getFileRequest - Seconds elapsed: %.2f, canceled call", seconds)));
                    }
                }
            }, cancelAfter, TimeUnit.SECONDS);

            Response response;
            try {
                response = call.execute();
            } catch (IOException err1) {
                float seconds = (System.nanoTime() - startNanos) / 1_000_000_000f;

                if (seconds >= 30 * 60) {
                    if (DebugFlags.DEBUG) {
                        Log.d(TAG, String.format("getFileRequest - Seconds elapsed: %.2f, call was canceled", seconds));
                    }

                    ErrorReporter.report(new IOException(String.format("getFileRequest - Seconds elapsed: %.2f, call was canceled", seconds)));
                    res.retryCount = 9;
                } else {
                    Log.e(TAG, "getFileRequest err1", err1);
                    ErrorReporter.report(err1);
                    res.retryCount = 2;
                }

                httpClient.dispatcher().cancelAll();

                if (future != null) {
                    future.cancel(false);
                }
                service.shutdown();

                return res;
            }

            if (future != null) {
                future.cancel(false);
            }
            service.shutdown();

            int responseCode = response.code();
            if (DebugFlags.DEBUG) {
                Log.d(TAG, "Download file, response code: " + responseCode);
            }

            if (responseCode == 200) {
                InputStream inputStream = null;
                BufferedInputStream bufStream = null;
                OutputStream outStream = null;

                try {
                    final ResponseBody body = response.body();
                    if (body != null) {

                        // The body read gets its own timer, because the call timer above only
                        // covers execute. Example: if execute finishes at 1700 s, the body is
                        // closed after 100 s, the blocked read throws, and the catch below sees at
                        // least 1800 s.
                        elapsed = (long) Math.floor((System.nanoTime() - startNanos) / 1_000_000_000f);

                        if (DebugFlags.DEBUG) {
                            Log.d(TAG, "getFileRequest - Seconds elapsed before response body read: " + elapsed);
                        }

                        long cancelAfter2 = 30 * 60 - elapsed;

                        if (DebugFlags.DEBUG) {
                            Log.d(TAG, "getFileRequest - Close response body after " + cancelAfter2 + " seconds");
                        }

                        ScheduledExecutorService service2 = Executors.newScheduledThreadPool(1);
                        Future future2 = service2.schedule(new Runnable() {
                            @Override
                            public void run() {
                                body.close();

                                float seconds = (System.nanoTime() - startNanos) / 1_000_000_000f;

                                if (DebugFlags.DEBUG) {
                                    Log.d(TAG, String.format("getFileRequest - Seconds elapsed: %.2f, closed response body", seconds));
                                }

                                ErrorReporter.report(new RuntimeException(String.format("getFileRequest - Seconds elapsed: %.2f, closed response body", seconds)));
                            }
                        }, cancelAfter2, TimeUnit.SECONDS);

                        try {
                            inputStream = body.byteStream();
                            bufStream = new BufferedInputStream(inputStream);

                            // Copies the body in 64 KiB chunks.
                            byte[] data = new byte[64 * 1024];
                            int count;

                            // mkdirs' result is not checked, so a folder that couldn't be created
                            // shows up as an IOException from FileOutputStream and goes to the
                            // catch below.
                            newFile.getParentFile().mkdirs();
                            outStream = new FileOutputStream(newFile);

                            while ((count = bufStream.read(data)) != -1) {
                                if (count > 0) {
                                    outStream.write(data, 0, count);
                                }
                            }

                            // The body was fully written before the deadline, so the body-close
                            // timer is dropped.
                            if (future2 != null) {
                                future2.cancel(false);
                            }
                        } catch (IOException err2) {
                            float seconds = (System.nanoTime() - startNanos) / 1_000_000_000f;
                            // Past the budget, the IOException is taken to come from the timer
                            // closing the body, giving code 10.
                            if (seconds >= 30 * 60) {
                                if (DebugFlags.DEBUG) {
                                    Log.d(TAG, String.format("getFileRequest - Seconds elapsed: %.2f, response body was closed", seconds));
                                }

                                ErrorReporter.report(new IOException(String.format("getFileRequest - Seconds elapsed: %.2f, response body was closed", seconds)));
                                res.retryCount = 10;
                            } else {
                                Log.e(TAG, "getFileRequest err2", err2);
                                ErrorReporter.report(err2);

                                // Other write failures are retried, except on Android 11 and later
                                // when the folder or file name needs renaming; the body is then
                                // saved under cleaned names and matching rename tasks are queued.
                                if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                    res.retryCount = 2;
                                } else if (!MediaPathHelper.needsRename(userId, false) && !MediaPathHelper.needsRename(deviceId, false)) {
                                    res.retryCount = 2;
                                } else {
                                    // Removes the newly created parent folder; File.delete only
                                    // succeeds on an empty directory, so a folder that already
                                    // held files stays.
                                    File parentFolder = new File(newFile.getParent());
                                    if (parentFolder.exists()) {
                                        parentFolder.delete();
                                    }

                                    String folder2;
                                    if (MediaPathHelper.needsRename(userId, false)) {
                                        // One new name per remote folder per run: the first
                                        // failing file creates the name and queues the folder
                                        // rename, and later files reuse the stored name.
                                        folder2 = (String) remoteFolders.get(userId);
                                        if (folder2 == null) {
                                            String renameTo = userId.endsWith("/") ? userId.substring(0, userId.lastIndexOf("/")) : userId;
                                            // Example: userId "Trip/" loses its trailing slash and
                                            // becomes cleanName("Trip"), then "-", the current
                                            // milliseconds and "/".
                                            folder2 = MediaPathHelper.cleanName(renameTo) + "-" + System.currentTimeMillis() + "/";
                                            remoteFolders.put(userId, folder2);

                                            try {
                                                String sourceFolder = userId.endsWith("/") ? userId : userId + "/";
                                                // Queues a rename from the original remote folder to
                                                // the new name; the last argument is the matching
                                                // local path inside the vault.
                                                CloudTaskManager.getInstance().queueTask(sourceFolder, folder2, "", "", CloudTaskManager.OP_RENAME_FOLDER, folder + folder2, false);
                                            } catch (Exception err3) {
                                                Log.e(TAG, "getFileRequest err3", err3);
                                                ErrorReporter.report(err3);
                                            }
                                        }
                                    } else {
                                        folder2 = userId;
                                    }

                                    if (MediaPathHelper.needsRename(deviceId, false)) {
                                        // lastIndexOf returns -1 for a name without a dot, and
                                        // substring(-1) then throws; the outer catch returns 2.
                                        int pos = deviceId.lastIndexOf(".");
                                        String extension = deviceId.substring(pos);
                                        // Index files keep both extensions: "photo.jpg.idx"
                                        // becomes cleanName("photo") + "-" + millis + ".jpg.idx".
                                        // Other files keep only the last extension, so "photo.jpg"
                                        // becomes cleanName("photo") + "-" + millis + ".jpg".
                                        if (extension.equalsIgnoreCase(".idx")) {
                                            String deviceName = deviceId.substring(0,pos);
                                            int pos2 = deviceName.lastIndexOf(".");
                                            String extension2 = deviceName.substring(pos2);
                                            deviceName = deviceName.substring(0,pos2);
                                            downloadFileName = MediaPathHelper.cleanName(deviceName) + "-"
                                                    + System.currentTimeMillis() + extension2 + extension;
                                        } else {
                                            downloadFileName = MediaPathHelper.cleanName(deviceId.substring(0, pos))
                                                    + "-" + System.currentTimeMillis() + extension;
                                        }

                                        String srcDir = folder2.endsWith("/") ? folder2 : folder2 + "/";
                                        String dstDir = "";

                                        try {
                                            // Queues the file rename inside the folder, under its
                                            // new name if it has one; dstDir is empty, and the
                                            // last argument is the file's local path under srcDir.
                                            CloudTaskManager.getInstance().queueTask(srcDir, dstDir, deviceId, downloadFileName, CloudTaskManager.OP_RENAME, folder + srcDir + deviceId,false);
                                        } catch (Exception err4) {
                                            Log.e(TAG, "getFileRequest err4", err4);
                                            ErrorReporter.report(err4);
                                        }
                                    }

                                    // Write the rest of the response body to the renamed location
                                    File renamedFile = new File(folder + folder2 + downloadFileName);

                                    // The cleaned names are checked against the vault again before
                                    // writing; code 3 drops the task.
                                    if (!isInsideFolder(folder, renamedFile)) {
                                        httpClient.dispatcher().cancelAll();

                                        if (future2 != null) {
                                            future2.cancel(false);
                                        }

                                        res.retryCount = 3;
                                        return res;
                                    }

                                    try {
                                        byte[] data2 = new byte[64 * 1024];
                                        int count2;

                                        renamedFile.getParentFile().mkdirs();
                                        // Reading continues from bufStream's current position; if
                                        // the first failure was opening newFile, nothing has been
                                        // read yet, so the whole body lands here.
                                        outStream = new FileOutputStream(renamedFile);

                                        while ((count2 = bufStream.read(data2)) != -1) {
                                            if (count2 > 0) {
                                                outStream.write(data2, 0, count2);
                                            }
                                        }
                                    } catch (IOException err5) {
                                        float seconds2 = (System.nanoTime() - startNanos) / 1_000_000_000f;
                                        if (seconds2 >= 30 * 60) {
                                            if (DebugFlags.DEBUG) {
                                                Log.d(TAG, String.format("getFileRequest - Seconds elapsed: %.2f, response body was closed", seconds2));
                                            }

                                            ErrorReporter.report(new IOException(String.format("getFileRequest - Seconds elapsed: %.2f, response body was closed", seconds2)));
                                            res.retryCount = 10;
                                        } else {
                                            Log.e(TAG, "getFileRequest err5", err5);
                                            ErrorReporter.report(err5);
                                            res.retryCount = 2;
                                        }

                                        httpClient.dispatcher().cancelAll();

                                        if (future2 != null) {
                                            future2.cancel(false);
                                        }

                                        // A partly written renamed file is removed so no truncated
                                        // copy is left behind.
                                        if (renamedFile.exists()) { renamedFile.delete(); }

                                        return res;
                                    }

                                    if (future2 != null) {
                                        future2.cancel(false);
                                    }

                                    // Code 11 drops the download task; the rename tasks queued
                                    // above stay in the queue.
                                    res.retryCount = 11;
                                    return res;
                                }
                            }

                            // The ordinary failure path (code 2 or 10): cancel the client's calls
                            // and remove the partial file.
                            httpClient.dispatcher().cancelAll();

                            if (future2 != null) {
                                future2.cancel(false);
                            }

                            if (newFile.exists()) { newFile.delete(); }

                            return res;
                        } finally {
                            // Runs on every exit from the read, including the returns above, so
                            // the body-close timer can't fire later and its thread ends.
                            future2.cancel(false);
                            service2.shutdown();
                        }
                    }
                } catch (Exception err6) {
                    Log.e(TAG, "getFileRequest err6", err6);
                    ErrorReporter.report(err6);
                    httpClient.dispatcher().cancelAll();
                    res.retryCount = 2;
                    return res;
                } finally {
                    // Closes the streams on every path; outStream is whichever file was opened
                    // last, and closing it finishes a successful write before code 0 is set.
                    if (bufStream != null) {
                        bufStream.close();
                    }

                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outStream != null) {
                        outStream.flush();
                        outStream.close();
                    }
                }

                res.retryCount = 0;
            } else if (responseCode == 403) {
                // Only 403 is singled out as a rejection (code 3); other non-200 codes keep the
                // starting code 2 and are retried.
                res.retryCount = 3;
            }

            response.close();
        } catch (Exception err7) {
            Log.e(TAG, "getFileRequest err7", err7);
            ErrorReporter.report(err7);

            if (httpClient != null) {
                httpClient.dispatcher().cancelAll();
            }

            res.retryCount = 2;
            return res;
        }

        return res;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first; the
     * separator added to the base stops "/vault" from matching "/vault2/x". A null folder becomes
     * the relative path "null" through String.valueOf.
     */
    private static boolean isInsideFolder(String folder, File file) throws IOException {
        String base = new File(String.valueOf(folder)).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * The isHeld check makes extra calls do nothing, including after the 35-minute timeout has
     * already released the lock.
     */
    static void releaseWakeLock() {

        synchronized (LOCK) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "Wake lock released");
                }
            }
        }
    }

    /**
     * "MainActivity" selects the main-activity action, any other non-null caller selects the
     * backup-fragment action, and null sends nothing.
     */
    private static void sendBroadcastFullSync(Context context, String caller) {
        Intent broadcastIntent = null;

        if (DebugFlags.DEBUG) {
            Log.d(TAG, "sendBroadcastFullSync - caller: " + caller);
        }

        if (caller != null) {
            broadcastIntent = caller.equals("MainActivity") ? new Intent(fullSyncMainActivityAction) :
                    new Intent(fullSyncBackupFragmentAction);
        } else {
            return;
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    /**
     * Stores statusCode as the backup status in preferences, then sends a local broadcast whose
     * only extra is backupStatus under the key statusChangedAction. It uses the application
     * context, so callers don't pass one.
     */
    private static void broadcastStatus(int statusCode, int backupStatus) {
        AppPreferences.getInstance().setBackupStatus(statusCode);
        Intent updateIntent = new Intent(intentAction);
        updateIntent.putExtra(statusChangedAction, backupStatus);
        LocalBroadcastManager.getInstance(VaultApp.getAppContext()).sendBroadcast(updateIntent);
    }

    /**
     * Must run soon after startForegroundService. Id 333 is shared with the upload and download
     * notifications, so they replace this one's content. On failure the wake lock is released and
     * the service stops itself.
     */
    private void startForegroundNotification() {
        try {
            if (DebugFlags.DEBUG) {
                Log.d(TAG, "startForeground");
            }

            WorkScheduler scheduler = WorkScheduler.getInstance(this);
            Notification notification = scheduler.buildNotification(StringIds.syncing, DrawableRes.syncIcon);

            int id = 333;

            startForeground(id, notification);

        } catch (Exception err5) {
            Log.e(TAG, "startForeground err", err5);
            ErrorReporter.report(err5);
            releaseWakeLock();
            stopSelf();
        }
    }

    /**
     * Fills result in place from the stats JSON held in localPath, putting backupdate into
     * remoteId. It returns null on any parse error; fields set before the error keep their new
     * values.
     */
    public static CloudRecord parseStats(CloudRecord result) {
        try {
            JSONObject jsonObject = new JSONObject(result.localPath);
            result.remoteId = jsonObject.getString("backupdate");

            //(1) freespace, (2) usedspace
            result.lastSyncTime = jsonObject.getLong("freespace");
            result.lastModified = jsonObject.getLong("usedspace");
        } catch (Exception err) {
            Log.e(TAG, "Cannot parse as JSON", err);
            ErrorReporter.report(err);
            return null;
        }

        return result;
    }

    /**
     * Writes used and free space to preferences, using 0 used and 5 GiB free for any field
     * parseStats left null.
     */
    private static void saveSpaceInfo(CloudRecord statData) {
        long usedSpace = 0;
        // 5 * 1024 * 1024 is 5,242,880 as an int; the final 1024L makes the product a long,
        // 5,368,709,120, which is too large for an int.
        long freeSpace = 5 * 1024 * 1024 * 1024L;

        if (statData.lastModified != null) {
            usedSpace = statData.lastModified;
        } else {
            ErrorReporter.report(new NullPointerException("opRes.usedSpace is null"));
        }

        AppPreferences.getInstance().setUsedSpace(usedSpace);

        if (statData.lastSyncTime != null) {
            freeSpace = statData.lastSyncTime;
        } else {
            ErrorReporter.report(new NullPointerException("opRes.freeSpace is null"));
        }

        AppPreferences.getInstance().setFreeSpace(freeSpace);

    }

    /**
     * Public refresh usable outside a run: it makes the same stats request as canUploadFile, and
     * on 200 saves the space figures and broadcasts statusUpdate. Any other status or error leaves
     * the stored values unchanged.
     */
    public static void getStats(String userId) {
        CloudRecord res = new CloudRecord();
        OkHttpClient httpClient = null;
        res.retryCount = 2;

        BufferedInputStream is = null;
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            String uri = System.getProperty("cloud.storage.url", "https://cloud-storage.example/backup") + "/" + userId + "/app/fotox/stats";

            URL url = new URL(uri);
            Request.Builder builder = new Request.Builder();
            builder.url(url);

            httpClient = createHttpClient();
            Call call = httpClient.newCall(builder.build());
            Response response = call.execute();
            int responseCode = response.code();

            if (TextUtils.isEmpty(AppPreferences.getInstance().getCloudAccount())) {
                ErrorReporter.report(new NullPointerException("getStats - Execute called, cloud account NOT set"));
                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "getStats - Execute called, cloud account NOT set");
                }
            } else {
                if (DebugFlags.DEBUG) {
                    Log.d(TAG, "getStats - Execute called, cloud account set");
                }
            }

            if (DebugFlags.DEBUG) {
                Log.d(TAG, "getStats - Response code: " + responseCode);
            }

            if (responseCode != 200) {
                response.close();
                return;
            }

            StringBuilder stringBuilder = null;

            try {
                ResponseBody body = response.body();
                if (body != null) {
                    inputStream = body.byteStream();
                    is = new BufferedInputStream(inputStream);

                    reader = new BufferedReader(new InputStreamReader(is));
                    stringBuilder = new StringBuilder();
                    String inputLine;

                    while ((inputLine = reader.readLine()) != null) {
                        stringBuilder.append(inputLine);
                    }
                }
            } catch (Exception err1) {
                Log.e(TAG, "getStats err1", err1);
                ErrorReporter.report(err1);
                httpClient.dispatcher().cancelAll();
                return;
            } finally {
                closeEverything(reader, is, inputStream);
            }

            if (stringBuilder != null) {
                res.localPath = stringBuilder.toString();
            }

            if (DebugFlags.DEBUG) {
                Log.d(TAG, "getStats - Received response: " + res.localPath);
            }

            parseStats(res);
            saveSpaceInfo(res);

            broadcastStatus(statusUpdate, 0);
        } catch (Exception err2) {
            Log.e(TAG, "getStats err2", err2);
            ErrorReporter.report(err2);

            if (httpClient != null) {
                httpClient.dispatcher().cancelAll();
            }
        }

    }

    /**
     * Foreground declaration for the worker route; Android 14 and later require a foreground
     * service type, here data sync. It uses the same id 333 as the service notification.
     */
    private static ForegroundInfo createUploadForegroundInfo(Context context) {
        if (context == null) {
            return null;
        }

        WorkScheduler scheduler = WorkScheduler.getInstance(context);
        Notification notification = scheduler.buildNotification(StringIds.uploading, DrawableRes.uploadIcon);

        int id = 333;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return new ForegroundInfo(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            return new ForegroundInfo(id, notification);
        }
    }

    /**
     * Download version of createUploadForegroundInfo; only the text and icon differ.
     */
    private static ForegroundInfo createDownloadForegroundInfo(Context context) {
        if (context == null) {
            return null;
        }

        WorkScheduler scheduler = WorkScheduler.getInstance(context);
        Notification notification = scheduler.buildNotification(StringIds.downloading, DrawableRes.downloadIcon);

        int id = 333;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return new ForegroundInfo(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            return new ForegroundInfo(id, notification);
        }
    }

    /**
     * Lets code outside this class read the current run's start time.
     */
    static long getStartNanos() {
        return startNanos;
    }

    /**
     * A new client for each request. Its 30-second timeouts apply to each connect and to each
     * socket read or write, so a steady but slow transfer is stopped by the 30-minute cancel
     * timers, not by these.
     */
    private static OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build();
    }

    /**
     * Posts notification 333 again with upload text, replacing the foreground notification's
     * content without a new startForeground call.
     */
    private static void sendUploadNotification(Context context) {
        if (context == null) {
            return;
        }

        if (DebugFlags.DEBUG) {
            Log.d(TAG, "sendUploadNotification");
        }

        WorkScheduler scheduler = WorkScheduler.getInstance(context);
        Notification notification = scheduler.buildNotification(StringIds.uploading, DrawableRes.uploadIcon);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(333, notification);
    }

    /**
     * Posts notification 333 again with download text, in the same way as sendUploadNotification.
     */
    private static void sendDownloadNotification(Context context) {
        if (context == null) {
            return;
        }

        if (DebugFlags.DEBUG) {
            Log.d(TAG, "sendDownloadNotification");
        }

        WorkScheduler scheduler = WorkScheduler.getInstance(context);
        Notification notification = scheduler.buildNotification(StringIds.downloading, DrawableRes.downloadIcon);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(333, notification);
    }
}

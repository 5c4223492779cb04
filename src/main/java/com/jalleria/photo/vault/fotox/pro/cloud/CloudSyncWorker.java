/*
 * Queues and runs background cloud sync through WorkManager. enqueueSync returns without queuing
 * when CloudSyncService is running, when the task count is zero, when the context is null, or,
 * unless forced, when sync is disabled or Wi-Fi-only is set without Wi-Fi. Otherwise it builds a
 * one-time request carrying its arguments and remembers the request id in a static field. doWork
 * promotes the worker to a foreground notification and hands its input to
 * CloudSyncService.processSyncTasks, and finishWork cancels the remembered request.
 */
package com.jalleria.photo.vault.fotox.pro.cloud;

import app.resources.DrawableRes;
import app.resources.StringIds;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.UUID;

import callbacks.ErrorReporter;
import callbacks.WorkScheduler;

import util.DebugFlags;
import util.DeviceUtil;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;

public class CloudSyncWorker extends Worker {
    /**
     * Holds only the most recent request's id, since each enqueue overwrites it, so finishWork can
     * cancel just that one; being static, it is lost when the process ends.
     */
    private static UUID workRequestId;

    public CloudSyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Does nothing when no request is remembered, and clears the id after cancelling, so a second
     * call is a no-op.
     */
    public static void finishWork(Context context) {
        try {
            if (workRequestId != null) {
                WorkManager.getInstance(context).cancelWorkById(workRequestId);
                workRequestId = null;
            }
        }catch (Exception ex) {
            Log.e("CloudSyncWorker", "finishWork err", ex);
            ErrorReporter.report(ex);
        }
    }

    @NonNull
    private ForegroundInfo createForegroundInfo() {
        Notification notification = WorkScheduler.getInstance(getApplicationContext())
                .buildNotification(StringIds.syncNotificationText, DrawableRes.syncNotificationIcon);

        // From Android 14 a foreground worker must state its service type, here data sync; 333 is
        // the notification id in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return new ForegroundInfo(333, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        }else {
            return new ForegroundInfo(333, notification);
        }
    }

    public static void enqueueSync(Context context, boolean forceSync, boolean fullSyncAfterExit,
                                   String fullSyncCaller) {
        if (CloudSyncService.running) {
            return;
        }
        try {
            // If counting tasks throws, the error is only logged and the request still goes ahead.
            int taskCount = CloudTaskManager.getInstance().getTaskCount();
            if (taskCount == 0) {
                if (DebugFlags.DEBUG) {
                    Log.d("CloudSyncWorker", "runThisWorker - Task list is empty");
                }
                return;
            }
        } catch (Exception ex) {
            Log.e("CloudSyncWorker", "runThisWorker err1: " + ex.getMessage(), ex);
        }

        // Checked only after the task count, which does not use the context.
        if (context == null) {
            ErrorReporter.report(new NullPointerException("Context is null"));
            return;
        }

        try {
            // forceSync skips both the enabled setting and the Wi-Fi-only check; if reading the
            // preferences throws, the request still goes ahead.
            if (!forceSync) {
                if (!AppPreferences.getInstanceWithContext(context).isCloudSyncEnabled()) {
                    return;
                }

                if (AppPreferences.getInstanceWithContext(context).isWifiOnly() && !DeviceUtil.isWifiConnected(context)) {
                    return;
                }
            }
        } catch (Exception ex) {
            Log.e("CloudSyncWorker", "runThisWorker err2: " + ex.getMessage(), ex);
            ErrorReporter.report(ex);
        }

        // The arguments travel to doWork under these three keys; fullSyncCaller may be null.
        Data inputData = new Data.Builder()
                .putBoolean("forcesync", forceSync)
                .putBoolean("full_sync_after_exit", fullSyncAfterExit)
                .putString("full_sync_caller", fullSyncCaller)
                .build();
        WorkRequest workRequest = new OneTimeWorkRequest.Builder(CloudSyncWorker.class)
                .setInputData(inputData)
                .build();

        workRequestId = workRequest.getId();

        if (DebugFlags.DEBUG) {
            Log.d("CloudSyncWorker", "enqueue()");
        }
        WorkManager.getInstance(context).enqueue(workRequest);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        try {
            if (DebugFlags.DEBUG) {
                Log.d("CloudSyncWorker", "doWork()");
            }
            Data input = getInputData();

            ForegroundInfo foreground = createForegroundInfo();
            // Asked for before the sync starts so the long work runs as a foreground service; the
            // returned future is not waited on.
            setForegroundAsync(foreground);

            CloudSyncService.processSyncTasks(getApplicationContext(), false, null, null, this, input);

        }catch (Exception ex) {
            Log.e("CloudSyncWorker", "doWork err", ex);
            ErrorReporter.report(ex);
        }
        // Success is reported even when the sync threw, so WorkManager never retries this request.
        return ListenableWorker.Result.success();
    }
}

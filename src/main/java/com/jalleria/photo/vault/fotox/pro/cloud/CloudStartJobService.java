/*
 * Job service that starts cloud sync when its scheduled job fires. The work runs on a new thread:
 * below Android 12 it starts the upload service through the task manager, and from 12 on it
 * enqueues an unforced WorkManager sync. runSyncJob then calls jobFinished itself, because
 * onStartJob has returned true to say the job is still running.
 */
package com.jalleria.photo.vault.fotox.pro.cloud;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;

import util.DebugFlags;

@SuppressLint("SpecifyJobSchedulerIdRange")
@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class CloudStartJobService extends JobService {
    /**
     * Shared with CloudStartJobUtil, which uses it to find, schedule and cancel this job, so both
     * must use the same value.
     */
    static int JOB_ID = 1012;

    @SuppressWarnings("deprecation")
    private void runSyncJob(@NonNull JobParameters parameters) {
        try {
            // keeps the IOException handler valid
            if (false) {
                throw (IOException) null;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                CloudTaskManager.getInstance().startUploadService(this);
            } else {
                CloudSyncWorker.enqueueSync(this, false, false, null);
            }
        } catch (IOException e) {
            Log.e("CloudStartJobService", "onStartJob err", e);
        }
        // Reached even when starting sync fails, so the system always releases the job; false asks
        // for no retry, and the periodic schedule runs it again later.
        jobFinished(parameters, false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (DebugFlags.DEBUG) {
            Log.d("CloudStartJobService", "Service created");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DebugFlags.DEBUG) {
            Log.d("CloudStartJobService", "Service destroyed");
        }
    }

    @Override
    public boolean onStartJob(@NonNull final JobParameters parameters) {
        if (DebugFlags.DEBUG) {
            Log.d("CloudStartJobService", "on start job: " + parameters.getJobId());
        }
        // onStartJob is called on the main thread, so the sync start is moved to its own thread
        // and the method returns at once.
        new Thread(() -> runSyncJob(parameters)).start();
        return true;
    }

    @Override
    public boolean onStopJob(@NonNull JobParameters parameters) {
        if (DebugFlags.DEBUG) {
            Log.d("CloudStartJobService", "on stop job: " + parameters.getJobId());
        }
        // False means a stopped job is not rescheduled for a retry.
        return false;
    }
}

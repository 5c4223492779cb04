/*
 * Static helpers that register and remove the periodic job that wakes CloudStartJobService, both
 * keyed by its shared job id. Below Android 8.0 both do nothing. scheduleJob first looks for a
 * pending job with that id, so repeated calls leave an existing job and its timing untouched
 * instead of replacing it.
 */
package com.jalleria.photo.vault.fotox.pro.cloud;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import util.DebugFlags;

abstract public class CloudStartJobUtil {
    public static void cancelJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(CloudStartJobService.JOB_ID);
            if (DebugFlags.DEBUG) {
                Log.d("CloudStartJobUtil", "Job canceled");
            }
        }
    }

    public static void scheduleJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler scheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling again with the same id would replace the pending job, so a job that is
            // already pending is left alone.
            JobInfo jobInfo = scheduler.getPendingJob(CloudStartJobService.JOB_ID);
            if (jobInfo == null) {
                // The job runs at most about once an hour, only on an unmetered network, and
                // setPersisted keeps it across reboots, which needs the boot-completed permission.
                jobInfo = new JobInfo.Builder(
                        CloudStartJobService.JOB_ID,
                        new ComponentName(context, CloudStartJobService.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                        .setPeriodic(DateUtils.HOUR_IN_MILLIS)
                        .setPersisted(true)
                        .build();
                scheduler.schedule(jobInfo);
                if (DebugFlags.DEBUG) {
                    Log.d("CloudStartJobUtil", "Job scheduled");
                }
            }
            else {
                if (DebugFlags.DEBUG) {
                    Log.d("CloudStartJobUtil", "Job already exists");
                }
            }
        }
    }
}

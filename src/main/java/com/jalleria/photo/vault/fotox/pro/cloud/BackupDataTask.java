/*
 * Runs one backup fetch off the main thread and reports back on the main thread. doInBackground
 * optionally sleeps delayMs, then calls CloudTaskManager.fetchBackupData with listOnly as the
 * upload-pass flag and downloadNow as the restore flag, and stores the result in succeeded.
 * onPostExecute hands the task itself to the listener, which reads listOnly to choose the next
 * step.
 */
package com.jalleria.photo.vault.fotox.pro.cloud;

import android.os.AsyncTask;

public class BackupDataTask extends AsyncTask<Void, Void, Void> {
    public boolean succeeded = false;
    public boolean listOnly;
    public boolean downloadNow;
    int delayMs;

    private BackupTaskListener listener;

    public BackupDataTask(BackupTaskListener listener, boolean listOnly, boolean downloadNow, int delayMs) {
        this.listener = listener;
        this.listOnly = listOnly;
        this.downloadNow = downloadNow;
        this.delayMs = delayMs;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        try {
            if (delayMs > 0) {
                // An interrupted sleep or any fetch exception is caught, which leaves succeeded
                // false.
                Thread.sleep(delayMs);
            }
            succeeded = CloudTaskManager.getInstance().fetchBackupData(listOnly, downloadNow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        try {
            if (listener != null) {
                listener.onBackupTaskFinished(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface BackupTaskListener {
        void onBackupTaskFinished(BackupDataTask task);
    }
}

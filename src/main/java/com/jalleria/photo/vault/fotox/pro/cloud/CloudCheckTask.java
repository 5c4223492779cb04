/*
 * Runs an account-status check off the main thread and hands the outcome back on the main thread.
 * doInBackground stores the check's boolean in the public result field, then onPostExecute passes
 * the whole task to the listener, which reads result from it.
 */
package com.jalleria.photo.vault.fotox.pro.cloud;

import android.os.AsyncTask;

public class CloudCheckTask extends AsyncTask<Void, Integer, Void> {

    public interface CheckListener {
        void onCheckFinished(CloudCheckTask task);
    }

    /**
     * Stays false when the check throws, so a failed check reads the same as a negative answer.
     */
    public boolean result = false;

    /**
     * May be null, in which case the finished check is simply dropped.
     */
    private final CheckListener listener;

    public CloudCheckTask(CheckListener listener) {
        this.listener = listener;
    }

    protected Void doInBackground(Void... params) {
        try {
            result = CloudTaskManager.getInstance().checkAccountStatus();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        try {
            if (this.listener != null) {
                this.listener.onCheckFinished(this);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

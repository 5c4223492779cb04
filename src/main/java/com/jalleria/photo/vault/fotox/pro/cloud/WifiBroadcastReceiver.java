/*
 * Starts cloud sync when a Wi-Fi connection appears. Two broadcasts are handled: a network state
 * change whose NetworkInfo reports connected, and a supplicant connection change whose extra is
 * true. Both take the same path, starting the upload service below Android 12 or enqueueing an
 * unforced WorkManager sync from 12 on. Disconnects only log in debug builds, and an intent with
 * no action is ignored.
 */
package com.jalleria.photo.vault.fotox.pro.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

import callbacks.ErrorReporter;

import util.DebugFlags;

public class WifiBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Returning here keeps the equals calls below from running on null.
        if (action == null) {
            return;
        }
        if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            try {
                // If the NetworkInfo extra is missing, both the sync and the debug log are
                // skipped.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                if (info != null) {
                    boolean connected = info.isConnected();
                    if (connected) {
                        try {
                            // keeps the IOException handler valid
                            if (false) {
                                throw (IOException) null;
                            }
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                CloudTaskManager.getInstance().startUploadService(context);
                            } else {
                                // enqueueSync applies its own checks, such as Wi-Fi-only and an
                                // empty task list, so a connection does not always lead to queued
                                // work.
                                CloudSyncWorker.enqueueSync(context, false, false, null);
                            }
                        }
                        catch (IOException ex) {
                            Log.e("WifiBroadcastReceiver", "onReceive err1", ex);
                        }
                    }

                    if (DebugFlags.DEBUG) {
                        Log.d("WifiBroadcastReceiver", "onReceive - connected: " + connected);
                    }
                }
            }
            catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }
        else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
            // Defaults to false when the extra is absent, which is treated like a disconnect.
            boolean connected = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
            if (connected == true) {
                try {
                    // keeps the IOException handler valid
                    if (false) {
                        throw (IOException) null;
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        CloudTaskManager.getInstance().startUploadService(context);
                    } else {
                        CloudSyncWorker.enqueueSync(context, false, false, null);
                    }
                }
                catch (IOException ex) {
                    Log.e("WifiBroadcastReceiver", "onReceive err2", ex);
                }

                if (DebugFlags.DEBUG) {
                    Log.d("WifiBroadcastReceiver", "SUPPLICANT_CONNECTION_CHANGE_ACTION connected: true");
                }
            }
            else {
                if (DebugFlags.DEBUG) {
                    Log.d("WifiBroadcastReceiver", "SUPPLICANT_CONNECTION_CHANGE_ACTION connected: false");
                }
            }
        }
    }
}

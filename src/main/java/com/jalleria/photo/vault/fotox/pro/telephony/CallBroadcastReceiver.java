/*
 * Turns phone-state broadcasts into call-state codes for one shared PhoneListener. Each onReceive
 * first makes sure the static listener exists, then maps the EXTRA_STATE string to the matching
 * TelephonyManager CALL_STATE constant and passes it to that listener.
 */
package com.jalleria.photo.vault.fotox.pro.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import callbacks.ErrorReporter;

import phone.PhoneListener;

import util.DebugFlags;

public class CallBroadcastReceiver extends BroadcastReceiver {
    /**
     * Shared by every receiver instance. It stays null if construction failed, and then broadcasts
     * are ignored while creation is tried again on the next one.
     */
    private static PhoneListener phoneListener = null;

    private static void createPhoneListener(Context context) {
        if (phoneListener == null) {
            try {
                phoneListener = new PhoneListener(context);
            } catch (Throwable th) {
                Log.e("CallBroadcastReceiver", "createMyPhoneListener err", th);
                ErrorReporter.report(th);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DebugFlags.DEBUG)
            Log.d("CallBroadcastReceiver", "CallBroadcastReceiver::onReceive intent:" + intent.getExtras());
        createPhoneListener(context);
        if (intent.getAction().equalsIgnoreCase("android.intent.action.PHONE_STATE")) {
            String stringExtra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // A missing state extra or a missing listener drops the broadcast, and a state string
            // matching none of the three branches passes nothing on.
            if (stringExtra != null && phoneListener != null) {
                if (stringExtra.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    phoneListener.onCallState(TelephonyManager.CALL_STATE_RINGING);
                } else if (stringExtra.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    phoneListener.onCallState(TelephonyManager.CALL_STATE_IDLE);
                } else if (stringExtra.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    phoneListener.onCallState(TelephonyManager.CALL_STATE_OFFHOOK);
                }
            }
        }
    }
}

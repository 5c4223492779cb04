package phone;

import android.content.Context;
import android.telephony.TelephonyManager;

import callbacks.AdManager2;

/**
 * Told the phone's call state by CallBroadcastReceiver: a ringing or answered call locks the vault,
 * so that whoever has the phone after the call meets the lock screen. The end of a call changes
 * nothing.
 */
public class PhoneListener {

    /** The context is the receiver's; the lock session needs none. */
    public PhoneListener(Context context) {
    }

    public void onCallState(int state) {
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            AdManager2.setUnlocked(false);
        }
    }
}

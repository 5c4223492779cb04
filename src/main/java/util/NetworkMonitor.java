package util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.jalleria.photo.vault.fotox.pro.cloud.WifiBroadcastReceiver;

/**
 * Registers the Wi-Fi receiver that starts the cloud sync at runtime, once per process: from
 * Android 8 these Wi-Fi broadcasts no longer reach receivers declared in the manifest.
 */
public class NetworkMonitor {

    private static final NetworkMonitor instance = new NetworkMonitor();

    private boolean registered;

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public synchronized void register(Context context) {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        context.getApplicationContext().registerReceiver(new WifiBroadcastReceiver(), filter);
        registered = true;
    }
}

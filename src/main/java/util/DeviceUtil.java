/*
 * Answers whether the device counts as a tablet and what the active network offers. Both network
 * checks share one lookup of the active network's capabilities.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import app.resources.R;

/**
 * The kind of device and of network connection.
 */
public class DeviceUtil {

    /** Tablets take the large layouts. */
    public static boolean isTablet() {
        // Read through the application context, so the value follows whichever resource qualifiers
        // the device matches.
        return VaultApp.getAppContext().getResources().getBoolean(R.bool.is_tablet);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkCapabilities caps = activeNetwork(context);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isUnmeteredConnection(Context context) {
        NetworkCapabilities caps = activeNetwork(context);
        // This checks metering, not transport, so a metered Wi-Fi network gives false here even
        // when isWifiConnected gives true.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
    }

    private static NetworkCapabilities activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the capabilities come back null, and both callers turn that into
        // false.
        return cm.getNetworkCapabilities(cm.getActiveNetwork());
    }
}

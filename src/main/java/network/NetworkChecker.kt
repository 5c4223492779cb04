package network

import android.content.Context
import android.net.ConnectivityManager

/** Whether the device has a connected network. */
object NetworkChecker {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context) =
        context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
}

/*
 * Keeps one shared table of pending permission requests. Each request call registers its callback
 * under a fresh request code and asks the platform; onRequestPermissionsResult later removes that
 * code's callback and calls onGranted or onDenied. The screen that asked must forward its results
 * here, or the callback stays pending. initialize is optional, since checks fall back to the app
 * context.
 */
package permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for runtime permissions and hands each answer to the callback of its request. The
 * activity or fragment that asked passes its onRequestPermissionsResult on to this object.
 */
public class PermissionManager {

    public static final PermissionManager INSTANCE = new PermissionManager();

    private final Map<Integer, PermissionCallback> pending = new HashMap<>();
    /**
     * Only advanced under the lock in register; the mask in register keeps its growth from
     * mattering.
     */
    private int nextRequestCode = 0;
    private Context context;

    private PermissionManager() {
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean isGranted(String permission) {
        // Falls back to the app's context when initialize was never called.
        Context ctx = context != null ? context : VaultApp.getAppContext();
        return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void request(Activity activity, String permission, PermissionCallback callback) {
        request(activity, new String[]{permission}, callback);
    }

    public void request(Activity activity, String[] permissions, PermissionCallback callback) {
        ActivityCompat.requestPermissions(activity, permissions, register(callback));
    }

    public void request(Fragment fragment, String[] permissions, PermissionCallback callback) {
        fragment.requestPermissions(permissions, register(callback));
    }

    /** Request codes stay within the 16 bits that FragmentActivity allows. */
    private synchronized int register(PermissionCallback callback) {
        // Codes run from 0x5000 to 0x5FFF and wrap after 4096 requests; the 4097th request gets
        // 0x5000 again and replaces any callback still pending under it.
        int requestCode = 0x5000 + (nextRequestCode++ & 0xFFF);
        pending.put(requestCode, callback);
        return requestCode;
    }

    /** A request counts as granted when every permission in it was granted. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        synchronized (this) {
            // Removed under the lock, so each registered callback is answered at most once; a code
            // not registered here is ignored.
            callback = pending.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        // An empty result, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}

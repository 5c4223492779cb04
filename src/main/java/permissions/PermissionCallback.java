package permissions;

/**
 * Told whether a PermissionManager request was granted.
 */
public interface PermissionCallback {
    void onGranted();

    void onDenied();
}

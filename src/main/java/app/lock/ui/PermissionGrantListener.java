package app.lock.ui;

/**
 * Single callback a host implements to continue once permission handling ends.
 */
public interface PermissionGrantListener {
    public void onPermissionsGranted();
}

package callbacks;

/**
 * The screen behind the permission explanation dialog: it asks again or closes.
 */
public interface PermissionHost {
    void requestStoragePermissions();

    void onExit();
}

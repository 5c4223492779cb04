/*
 * Shows a dialog explaining a needed permission; Retry hands back to the PermissionHost to ask
 * again, and Exit lets it close the screen.
 */
package callbacks;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.resources.R;

/**
 * Explains why a permission the app needs is asked for, then asks again or closes the screen.
 */
public class LoadingDialogFragment extends DialogFragment {

    private PermissionHost host;

    public static LoadingDialogFragment newInstance(String permission, PermissionHost host) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        // The host is kept only in this field, not in arguments, so a fragment the system
        // recreates has a null host and its buttons do nothing.
        fragment.host = host;
        // Back and outside touches can't dismiss it, so the user must pick a button.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.permission_needed_title)
                .setMessage(R.string.permission_needed_message)
                .setPositiveButton(R.string.permission_retry, (d, which) -> {
                    if (host != null) host.requestStoragePermissions();
                })
                .setNegativeButton(R.string.permission_exit, (d, which) -> {
                    if (host != null) host.onExit();
                })
                .create();
    }
}

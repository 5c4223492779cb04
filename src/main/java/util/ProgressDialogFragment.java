/*
 * Builds an indeterminate progress dialog from values kept in the fragment's arguments, so the
 * same dialog can be rebuilt whenever the fragment creates it again.
 */
package util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A spinner dialog with a message and an optional title (0 for none).
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * messageRes must be a real string resource, while titleRes 0 leaves the dialog untitled.
     * Cancelability is set on the fragment itself, but touch-outside cancelling travels in the
     * bundle.
     */
    public static ProgressDialogFragment newInstance(int titleRes, int messageRes,
                                                     boolean cancelOnTouchOutside, boolean cancelable) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putInt("message", messageRes);
        args.putBoolean("cancelOnTouchOutside", cancelOnTouchOutside);
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        ProgressDialog dialog = new ProgressDialog(requireContext());
        // getInt gives 0 both for a stored 0 and for a missing key, so either one skips the title.
        if (args.getInt("title") != 0) {
            dialog.setTitle(args.getInt("title"));
        }
        dialog.setMessage(getString(args.getInt("message")));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(args.getBoolean("cancelOnTouchOutside"));
        return dialog;
    }
}

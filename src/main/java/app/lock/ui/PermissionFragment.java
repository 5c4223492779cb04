/*
 * Runs the runtime permission flow for a screen and tells a PermissionGrantListener when the flow
 * is over. requestPermissions picks the permission set from the SDK level and its two flags. If
 * everything is already held it notifies the listener directly; otherwise it asks
 * PermissionManager with permissionListener. After a grant, that callback re-checks each needed
 * permission one at a time. It posts a LoadingDialogFragment for the first one still missing, and
 * proceeds only when none is missing. A denial also proceeds, so the listener hears "continue" in
 * both cases. setPermissionCallback must run before requestPermissions, or the notification is
 * dropped.
 */
package app.lock.ui;

import app.resources.ViewIds;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.DrawableIds;

import callbacks.ErrorReporter;
import callbacks.LoadingDialogFragment;
import callbacks.PermissionHost;

import permissions.PermissionCallback;
import permissions.PermissionManager;

public class PermissionFragment extends Fragment implements PermissionHost {

    private PermissionGrantListener permissionCallback;
    private int retryCount = 0;

    /**
     * Shared by every request made from this fragment.
     */
    private final PermissionCallback permissionListener = new PermissionCallback() {
        @Override
        public void onGranted() {
            // SDK 33 checks the media permissions, SDK 34 and above checks nothing here, and below
            // 33 checks external storage.
            boolean isAtLeast14 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
            boolean belowAndroid14 = !isAtLeast14;
            boolean isTiramisu = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
            if (isTiramisu) {
                if (belowAndroid14) {
                    // The order matters because the first missing permission gets the dialog and
                    // returns. For example, with images held and video missing on SDK 33, the
                    // dialog is shown for READ_MEDIA_VIDEO.
                    boolean permission1 = PermissionManager.INSTANCE.isGranted("android.permission.READ_MEDIA_IMAGES");
                    if (!permission1) {
                        showPermissionDialog("android.permission.READ_MEDIA_IMAGES");
                        return;
                    }

                    boolean permission2 = PermissionManager.INSTANCE.isGranted("android.permission.READ_MEDIA_VIDEO");
                    if (!permission2) {
                        showPermissionDialog("android.permission.READ_MEDIA_VIDEO");
                        return;
                    }
                }
            } else {
                boolean permission1 = PermissionManager.INSTANCE.isGranted("android.permission.WRITE_EXTERNAL_STORAGE");
                if (!permission1) {
                    showPermissionDialog("android.permission.WRITE_EXTERNAL_STORAGE");
                    return;
                }

                boolean permission2 = PermissionManager.INSTANCE.isGranted("android.permission.READ_EXTERNAL_STORAGE");
                if (!permission2) {
                    showPermissionDialog("android.permission.READ_EXTERNAL_STORAGE");
                    return;
                }
            }
            // Every needed permission is held, so the flow moves on.
            PermissionFragment.this.proceedAfterPermissions();
        }

        @Override
        public void onDenied() {
            // A denial continues the flow just like a grant, leaving the host to handle missing
            // access.
            PermissionFragment.this.proceedAfterPermissions();
        }
    };

    private void proceedAfterPermissions() {
        PermissionFragment.this.notifyPermissionGranted();
    }

    private void showPermissionDialog(final String permission) {
        PermissionFragment.this.postPermissionDialog(permission);
    }

    /**
     * The dialog is added only while the fragment is attached and its activity is alive; otherwise
     * an IllegalStateException is reported instead of thrown. commitAllowingStateLoss lets the
     * transaction go through after onSaveInstanceState, and the catch covers any
     * IllegalStateException that still escapes.
     */
    private void showLoadingDialog(String permission) {
        Activity activity = this.getActivity();
        if (this.isAdded() && activity != null && !activity.isFinishing()) {
            FragmentManager fm = this.getFragmentManager();
            if (fm != null) {
                // The fragment passes itself as the PermissionHost, so the dialog can call
                // requestStoragePermissions or onExit on it.
                LoadingDialogFragment newFragment = LoadingDialogFragment.newInstance(permission, PermissionFragment.this);
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(newFragment, "loading");

                try {
                    transaction.commitAllowingStateLoss();
                } catch (IllegalStateException e) {
                    ErrorReporter.report(e);
                }
            }
        } else {
            ErrorReporter.report(new IllegalStateException("Fragment is not added OR activity is null OR activity is finishing"));
        }
    }

    private void notifyPermissionGranted() {
        // A null listener means the event is silently lost.
        PermissionGrantListener permissionCallback = this.permissionCallback;
        if (permissionCallback != null) {
            permissionCallback.onPermissionsGranted();
        }
    }

    private void postPermissionDialog(final String permission) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread. Posting defers the dialog until the current permission
        // callback has returned.
        Handler handler = new Handler();
        handler.post(() -> PermissionFragment.this.showLoadingDialog(permission));
    }

    /**
     * synchronized on this fragment, so overlapping calls run one at a time. Any exception is
     * reported, and then no listener notification happens.
     */
    public synchronized void requestPermissions(boolean notificationRequested, boolean uriRequested) {
        try {
            // 33 is TIRAMISU, the level where media permissions replace the external storage ones.
            boolean scoped = Build.VERSION.SDK_INT >= 33;
            if (uriRequested) {
                if (scoped) {
                    boolean images = PermissionManager.INSTANCE.isGranted("android.permission.READ_MEDIA_IMAGES");
                    // When both media permissions are already held, notifyPermissionGranted runs
                    // without a request. In that case POST_NOTIFICATIONS is not asked for even if
                    // notificationRequested is true.
                    if (images && PermissionManager.INSTANCE.isGranted("android.permission.READ_MEDIA_VIDEO")) {
                        notifyPermissionGranted();
                    } else {
                        PermissionManager.INSTANCE.request(
                                PermissionFragment.this,
                                notificationRequested
                                        ? new String[]{
                                        "android.permission.READ_MEDIA_IMAGES",
                                        "android.permission.READ_MEDIA_VIDEO",
                                        "android.permission.POST_NOTIFICATIONS"}
                                        : new String[]{
                                        "android.permission.READ_MEDIA_IMAGES",
                                        "android.permission.READ_MEDIA_VIDEO"},
                                permissionListener);
                    }
                } else {
                    boolean written = PermissionManager.INSTANCE.isGranted("android.permission.WRITE_EXTERNAL_STORAGE");
                    if (written && PermissionManager.INSTANCE.isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
                        notifyPermissionGranted();
                    } else {
                        PermissionManager.INSTANCE.request(
                                PermissionFragment.this,
                                new String[]{
                                        "android.permission.WRITE_EXTERNAL_STORAGE",
                                        "android.permission.READ_EXTERNAL_STORAGE"},
                                permissionListener);
                    }
                }
            } else {
                // Without uriRequested, only the notification permission on SDK 33 and above can
                // trigger a request. Every other case proceeds immediately.
                if (scoped) {
                    if (notificationRequested) {
                        PermissionManager.INSTANCE.request(
                                PermissionFragment.this,
                                new String[]{"android.permission.POST_NOTIFICATIONS"},
                                permissionListener);
                    } else {
                        notifyPermissionGranted();
                    }
                } else {
                    notifyPermissionGranted();
                }
            }
        } catch (Exception t) {
            ErrorReporter.report(t);
        }
    }

    public void setPermissionCallback(PermissionGrantListener listener) {
        this.permissionCallback = listener;
    }

    @Override
    public void onExit() {
        // The host activity is closed unless it is already finishing or detached.
        Activity activity = this.getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void requestStoragePermissions() {
        // Below SDK 34 this requests storage or media access. On 34 and above it calls
        // requestPermissions(false, false), which falls straight to notifyPermissionGranted.
        boolean state = Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
        requestPermissions(false, state);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(DrawableIds.fragment_permission, container, false);
        TextView bodyText = (TextView) view.findViewById(ViewIds.permission_text);
        // LinkMovementMethod makes links in the permission text respond to taps.
        bodyText.setMovementMethod(LinkMovementMethod.getInstance());
        bodyText.setClickable(true);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Forwards the system result to PermissionManager, which matches it to the pending
            // request. Anything it throws is reported rather than crashing the fragment.
            PermissionManager.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Throwable e) {
            ErrorReporter.report(e);
        }
    }
}

/*
 * Builds and drives the action bar for the photo vault screens. switchToolbar inflates one of
 * several bar layouts into a host frame, stores that layout's icons and labels in fields, connects
 * every button except the gallery one to one shared click listener, and tints the bar from the
 * stored theme. A click is routed by view id to the help screen, the camera, import, share, an
 * unhide dialog, or a MediaActionHandler. That handler works on the current selection, or in the
 * image viewer on the current item. Cloud sync status read from preferences is shown on the main
 * bar's cloud widget. Share and vault operation results come back through callbacks that dismiss
 * the share progress dialog or reset the selection and the main bar.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import broadcast.BroadcastHelper;
import callbacks.AdManager2;
import callbacks.ErrorReporter;
import model.MediaEntry;
import permissions.PermissionCallback;
import permissions.PermissionManager;
import app.ads.AppRater;
import sync.CloudSyncReceiver;
import sync.WeakHandler;
import app.lock.ui.ColorChangeListener;
import util.FileProviderHelper;
import util.ProgressDialogFragment;

import com.jalleria.photo.vault.fotox.pro.cloud.CloudSyncService;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.ThemedDialog;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.PhotoDeskImportActivity;
import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.HelpActivity;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One instance serves as the callback for three asynchronous paths: VaultOperationRequest reports
 * to onFinished, ShareTask reports to onShareIntentReady, and ColorChangeListener events arrive at
 * onColorChanged. The int given as mode at construction decides which of the two host kinds each
 * action talks to.
 */
public class PhotoDeskToolbarHandler implements VaultOperationRequest.OperationCallback, ColorChangeListener, ShareTask.ShareCallback {
    /**
     * Request code passed with the camera capture intent, so the host's activity result handling
     * has to compare against this same value. It is public, static and not final, so every
     * instance shares it and any code can change it.
     */
    public static int cameraRequestCode = 15;
    /**
     * Used only when the camera permission is missing: requestCameraPermission hands this callback
     * to PermissionManager, and a later grant goes straight into startCamera.
     */
    private final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            startCamera();
        }

        // A denial is dropped silently: no camera launch, no message and no error report.
        @Override
        public void onDenied() {

        }
    };
    /**
     * The activity this bar belongs to. Mode 0 code casts it to MainActivity and mode 1 code casts
     * it to ImageViewActivity, so the cast succeeds only if the constructor got the matching mode
     * and host.
     */
    private FragmentActivity host;
    /**
     * Holds the latest VaultOperationRequest started from the unhide dialog. Each confirmed unhide
     * replaces it.
     */
    private VaultOperationRequest importTask;
    /**
     * Latest MediaActionHandler built for a main-screen or folder action (move, copy, rename,
     * delete, folder option). It stays null until the first such click and is replaced on each
     * one; getActionTask exposes it.
     */
    private MediaActionHandler actionTask;

    private LinearLayout syncLayout;
    private LinearLayout galleryLayout;
    private ImageView cloudIcon;
    private TextView cloudText;
    /**
     * Receives CloudSyncService broadcasts; the constructor builds it around uiHandler and
     * registers it.
     */
    private CloudSyncReceiver cloudReceiver = null;
    private BroadcastHelper broadcastManager;

    /**
     * Background frames that tintToolbar paints: this one belongs to the main bar (view id 0), the
     * secondary frame to the file selection and image bars (1, 2, 5), and the first frame to the
     * folder selection bars (3, 4).
     */
    private FrameLayout primaryBarFrame;
    private FrameLayout secondaryBarFrame;
    private FrameLayout firstBarFrame;
    /**
     * Cached icon and label views. Each switchToolbar call reassigns only those present in the
     * layout it builds, so the others keep references from an earlier layout or stay null.
     * Anything that writes to them must therefore run after a matching layout was built.
     */
    private ImageView cameraIcon;
    private ImageView syncIcon;
    private TextView syncText;
    private ImageView nameInputIcon;
    private ImageView helpIcon;
    private ImageView selectionHelpIcon;
    private ImageView folderActionIcon;
    private ImageView slideShowIcon;
    private ImageView hideSelectionIcon;
    private ImageView deleteIcon;
    private ImageView shareIcon;
    private ImageView copyIcon;
    private ImageView moveIcon;
    private ImageView renameIcon;
    private TextView cameraText;
    private TextView nameInputText;
    private TextView helpText;
    private TextView selectionHelpText;
    private TextView folderActionText;
    private TextView slideShowText;
    private TextView hideSelectionText;
    private TextView deleteText;
    private TextView shareText;
    private TextView copyText;
    private TextView moveText;
    private TextView renameText;
    /**
     * MediaActionHandler for the last move, copy or rename done from the image viewer. The
     * image-viewer delete path uses a local handler of the same name and leaves this field
     * unchanged.
     */
    private MediaActionHandler imageActionTask;


    /**
     * The handler the cloud receiver is built with. Field initializers run before the constructor
     * body, so it is already set when the constructor passes it on.
     */
    private Handler uiHandler = new WeakHandler(this);
    /**
     * Which host kind the actions address: 0 for MainActivity and 1 for ImageViewActivity, as the
     * casts below show. The constructor overwrites the -1 default, and every other value makes the
     * mode-split branches do nothing.
     */
    private int mode = -1;
    /**
     * Attached only to the main bar's gallery button. It moves MainActivity's view pager to page 1
     * and does nothing when the host is another activity or the pager is not yet available.
     */
    private final View.OnClickListener galleryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (host instanceof MainActivity &&
                    ((MainActivity) host).getViewPager() != null) {
                ((MainActivity) host).getViewPager().setCurrentItem(1);
            }
        }
    };
    /**
     * True only while the most recently built bar is the main one (view id 0). updateCloudStatus
     * reads it to decide whether the cloud widget may be updated.
     */
    private boolean toolbarShown = false;

    /**
     * Registers for CloudSyncService broadcasts as soon as the object exists, before any bar is
     * built. Status updates that arrive early therefore find the cloud view fields still null.
     */
    public PhotoDeskToolbarHandler(FragmentActivity host, int mode) {
        this.host = host;
        this.mode = mode;
        cloudReceiver = new CloudSyncReceiver(uiHandler);
        broadcastManager = BroadcastHelper.getInstance(host);
        // A single action is enough: the receiver reacts only to the cloud sync service's own
        // broadcast action.
        IntentFilter Ifilter = new IntentFilter();
        Ifilter.addAction(CloudSyncService.intentAction);
        broadcastManager.registerReceiver(cloudReceiver, Ifilter);
    }

    /**
     * Applies the user's toolbar colour to the icons and labels of the bar just built and sets the
     * matching themed background. The parameter shadows the mode field: switchToolbar passes its
     * view id here, not the host mode. Ids outside 0 to 5 read the preferences and change nothing.
     */
    private void tintToolbar(int mode) {

        Context context = getContextOrFallback();
        if (context == null) {
            ErrorReporter.report(new NullPointerException("Context is null"));
            return;
        }
        // Theme and colour are read fresh on each call, so a rebuilt bar always picks up the
        // latest stored settings.
        int theme = AppPreferences.getInstanceWithContext(context).getCurrentTheme();
        int toolbarColor =
                AppPreferences.getInstanceWithContext(context).getToolbarColor();
        // Main bar: camera, name input, help and view-type controls are tinted and the import
        // frame gets the background. The cloud icon is excluded because updateCloudStatus colours
        // it according to sync state.
        if (mode == 0) {
            cameraIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
            cameraText.setTextColor(toolbarColor);
            nameInputIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
            nameInputText.setTextColor(toolbarColor);
            helpIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
            helpText.setTextColor(toolbarColor);
            syncIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
            syncText.setTextColor(toolbarColor);
            // Themes 1 to 10 each map to their own background, and any other stored value falls
            // back to the first. For example, theme 7 gives toolbarBackground7, while 0 or 11 give
            // toolbarBackground1.
            switch (theme) {
                case 1:
                    primaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground1);
                    break;
                case 2:
                    primaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground2);
                    break;
                case 3:
                    primaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground3);
                    break;
                case 4:
                    primaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground4);
                    break;
                case 5:
                    primaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground5);
                    break;
                case 6:
                    primaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground6);
                    break;
                case 7:
                    primaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground7);
                    break;
                case 8:
                    primaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground8);
                    break;
                case 9:
                    primaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground9);
                    break;
                case 10:
                    primaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground10);
                    break;
                default:
                    primaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground1);
            }
            return;
        }
        // File selection bars (1 full, 2 compact) and the image viewer bar (5) share delete,
        // share, copy, move and help. They differ only in the one extra button checked next.
        if (mode == 5 || mode == 1 || mode == 2) {
            // Layouts 1 and 5 contain a rename button and layout 2 a hide-selection button
            // instead. Tinting the wrong one would touch a field left over from another layout, or
            // hit a null one.
            if (mode == 5 || mode == 1) {
                renameIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
                renameText.setTextColor(toolbarColor);
            } else {
                hideSelectionIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
                hideSelectionText.setTextColor(toolbarColor);
            }
            selectionHelpIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
            selectionHelpText.setTextColor(toolbarColor);
            deleteIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
            deleteText.setTextColor(toolbarColor);
            shareIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
            shareText.setTextColor(toolbarColor);
            copyIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
            copyText.setTextColor(toolbarColor);
            moveIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
            moveText.setTextColor(toolbarColor);
            switch (theme) {
                case 1:
                    secondaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground1);
                    break;
                case 2:
                    secondaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground2);
                    break;
                case 3:
                    secondaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground3);
                    break;
                case 4:
                    secondaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground4);
                    break;
                case 5:
                    secondaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground5);
                    break;
                case 6:
                    secondaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground6);
                    break;
                case 7:
                    secondaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground7);
                    break;
                case 8:
                    secondaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground8);
                    break;
                case 9:
                    secondaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground9);
                    break;
                case 10:
                    secondaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground10);
                    break;
                default:
                    secondaryBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground1);
            }
            return;
        }
        // Folder selection bars: only the full layout (3) has the folder action and slideshow
        // buttons, and both 3 and 4 share the help button and the folder delete frame.
        if (mode == 3 || mode == 4) {
            if (mode == 3) {
                folderActionIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
                folderActionText.setTextColor(toolbarColor);
                slideShowIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
                slideShowText.setTextColor(toolbarColor);
            }
            selectionHelpIcon.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
            selectionHelpText.setTextColor(toolbarColor);
            switch (theme) {
                case 1:
                    firstBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground1);
                    break;
                case 2:
                    firstBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground2);
                    break;
                case 3:
                    firstBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground3);
                    break;
                case 4:
                    firstBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground4);
                    break;
                case 5:
                    firstBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground5);
                    break;
                case 6:
                    firstBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground6);
                    break;
                case 7:
                    firstBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground7);
                    break;
                case 8:
                    firstBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground8);
                    break;
                case 9:
                    firstBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground9);
                    break;
                case 10:
                    firstBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground10);
                    break;
                default:
                    firstBarFrame.setBackgroundResource(app.resources.DrawableRes.toolbarBackground1);
            }
        }
    }

    /**
     * Shows the view-type button according to the stored view type: value 2 selects the second
     * icon and label, and any other value the first. syncIcon and syncText must already come from
     * a built main bar, or the calls fail on null.
     */
    private void updateCloudButton() {
        Context context = getContextOrFallback();
        if (context == null) {
            ErrorReporter.report(new NullPointerException("Context is null"));
            return;
        }
        if (AppPreferences.getInstanceWithContext(context).getViewType() == 2) {
            syncIcon.setImageResource(app.resources.DrawableRes.viewType2Icon);
            syncText.setText(app.resources.StringIds.viewType2Label);
        } else {
            syncIcon.setImageResource(app.resources.DrawableRes.viewType1Icon);
            syncText.setText(app.resources.StringIds.viewType1Label);
        }
    }

    /**
     * Launches an external camera app that writes a full-size JPEG into a new app-owned file. The
     * capture result goes to the host with cameraRequestCode. Each failure step (no camera app, no
     * file, no content URI) ends the method without launching anything.
     */
    private void startCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (host == null) {
            return;
        }
        // resolveActivity returns null when no installed app handles image capture; then nothing
        // happens and nothing is reported.
        if (takePictureIntent.resolveActivity(host.getPackageManager()) != null) {
            File photoFile = null;
            try {
                // An IOException or any other failure while creating the target file is logged and
                // reported, and photoFile stays null, which skips the launch.
                photoFile = createImageFile(host);
            } catch (Exception ex) {
                android.util.Log.e("pdToolbarHandler", "startCamera err1", ex);
                ErrorReporter.report(ex);
            }
            if (photoFile != null) {
                // The absolute path is stored before the camera starts because the launch itself
                // carries only a content URI. The stored path is the record of where the picture
                // will land once the result comes back.
                AppPreferences.getInstanceWithContext(host).setShootImageCurrentPhotoPath(photoFile.getAbsolutePath());
                if (photoFile.getAbsolutePath() == null) {
                    ErrorReporter.report(new NullPointerException("startCamera - Image path is null"));
                }
                Uri fileUri = null;
                try {
                    // The camera app cannot write to a raw file path of this app, so the file is
                    // shared as a content URI built for the fixed provider authority. Any failure
                    // here is reported and cancels the launch.
                    fileUri = FileProviderHelper.getUriForFile(
                            host, "com.jalleria.photo.vault.fotox.pro.fileprovider", photoFile);
                } catch (Exception ex) {
                    android.util.Log.e("pdToolbarHandler", "startCamera err2", ex);
                    ErrorReporter.report(ex);
                }
                if (fileUri != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    // The result is delivered to the host activity, not to this object, matched by
                    // the shared static request code.
                    host.startActivityForResult(takePictureIntent, cameraRequestCode);
                }
            }
        }
    }

    /**
     * Starts the camera directly when the CAMERA permission is already held. Otherwise it asks for
     * it through PermissionManager and leaves the launch to permissionCallback.onGranted.
     */
    private void requestCameraPermission() {
        final PermissionManager permissionManager = PermissionManager.INSTANCE;
        if (!permissionManager.isGranted(Manifest.permission.CAMERA)) {
            // The request goes through MainActivity.instance rather than host, so the permission
            // prompt is tied to the main activity even when this bar lives in the image viewer.
            permissionManager.request(
                    MainActivity.instance,
                    Manifest.permission.CAMERA,
                    permissionCallback);
            // AdManager2 is told about the external activity on this permission path and in
            // startImport's photo picker path, but not when startCamera runs straight away.
            AdManager2.onExternalActivity();
            return;
        }
        startCamera();
    }

    /**
     * Creates an empty, uniquely named .jpg file in the app's external Pictures directory to act
     * as the camera output.
     */
    private File createImageFile(Context context) throws IOException {
        // The name stem is the current day formatted as yyyyMMdd in the configuration locale,
        // followed by the last five decimal digits of System.nanoTime(). For example, a nanoTime
        // ending in 7012345 adds 12345, giving JPEG_ plus eight day digits, then 12345, then an
        // underscore. A negative nanoTime keeps its minus sign in the remainder.
        String timeStamp = new SimpleDateFormat("yyyyMMdd", context.getResources()
                .getConfiguration().locale).format(new Date()) + (System.nanoTime() % 100000L);
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir can return null when external storage is unavailable, and
        // File.createTempFile then falls back to the default temporary directory.
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a generated unique sequence between prefix and suffix and creates
        // the empty file. Two calls within the same day and nanoTime remainder still get distinct
        // files.
        File file = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return file;
    }

    /**
     * Opens HelpActivity with the given layout id as the help_id extra. It always launches from
     * MainActivity.instance, whatever the host, so that instance must be alive.
     */
    private void openHelp(int helpRes) {
        Intent intent = new Intent(MainActivity.instance, HelpActivity.class);
        intent.putExtra("help_id", helpRes);
        MainActivity.instance.startActivity(intent);
    }

    /**
     * Shows or hides the overlay container above the folder list. It returns true only when it has
     * just opened the overlay; a close, or any failed precondition, returns false.
     */
    private boolean toggleOverlay() {
        MainActivity main = MainActivity.instance;
        GridBaseFragment fragment = main.getFolderContentFragment();
        // A grid in selection mode blocks the toggle, unless the exit dialog flag is set, in which
        // case the close branch clears that selection.
        if (fragment == null || (fragment.isSelectionMode() && !MainActivity.exitDialogShown)) {
            return false;
        }
        FolderFragment fragment1 = MainActivity.instance.getFolderFragment();
        // Unlike the grid check, the folder fragment's selection mode blocks the toggle even when
        // the exit dialog flag is set.
        if (fragment1 == null || fragment1.isSelectionMode()) {
            return false;
        }
        ViewGroup viewGroup = (ViewGroup) main.findViewById(app.resources.ViewIds.overlayContainer);
        View extraItem = main.findViewById(app.resources.ViewIds.folderListView);

        // Both views are looked up from the main activity's hierarchy; if either is missing the
        // current layout has no overlay area and nothing changes.
        if (extraItem == null || viewGroup == null) {
            return false;
        }

        // This branch closes an overlay that is currently showing.
        if (viewGroup.getVisibility() == View.VISIBLE) {
            // Close overlay
            viewGroup.setVisibility(ViewGroup.GONE);
            viewGroup.removeAllViews();
            extraItem.setVisibility(View.VISIBLE);
            // Closing returns the folder fragment to level 2, the level syncOverlayState also uses
            // when it removes the overlay.
            fragment1.openNextLevel(2);
            // Re-enables folder back handling. The view-type click treats a true flag as overlay
            // closed, so it must be restored whenever the overlay goes away.
            MainActivity.folderBackEnabled = true;
            if (MainActivity.exitDialogShown) {
                MainActivity.exitDialogShown = false;
                if (fragment.isSelectionMode()) {
                    fragment.clearSelection();
                    MainActivity.instance.getFolderController().switchToolbar(0);
                }
            }
            // Puts the main activity into its loading state with an empty message after the close.
            // The opening branch does not do this.
            MainActivity.instance.setLoadingState(true, "");
            return false;
        } else {
            // Open overlay
            fragment1.openNextLevel(fragment1.getPreviousViewType());
            // The container is emptied before being shown, so content left from an earlier session
            // cannot reappear. The folder list is not hidden here.
            viewGroup.removeAllViews();
            viewGroup.setVisibility(ViewGroup.VISIBLE);
            // True tells the view-type click to mark the overlay as open: it clears
            // folderBackEnabled and stores view type 1.
            return true;
        }
    }

    /**
     * Brings the folder list and overlay back to the overlay-closed layout after the view-type
     * click has switched to type 2. It shows the folder list if hidden, or otherwise removes a
     * visible overlay and returns the folder fragment to level 2. Unlike toggleOverlay, it clears
     * a selection in either fragment when the exit dialog flag was set.
     */
    private void syncOverlayState() {
        MainActivity main = MainActivity.instance;
        GridBaseFragment fragment = main.getFolderContentFragment();
        // Both fragments use the same rule here: selection mode blocks the sync unless the exit
        // dialog flag is set.
        if (fragment == null || (fragment.isSelectionMode() && !MainActivity.exitDialogShown)) {
            return;
        }
        FolderFragment fragment1 = MainActivity.instance.getFolderFragment();
        // When the exit dialog flag is set, this guard lets a folder fragment in selection mode
        // through, so its selection can be cleared below.
        if (fragment1 == null || (fragment1.isSelectionMode() && !MainActivity.exitDialogShown)) {
            return;
        }

        View folderList = main.findViewById(app.resources.ViewIds.folderListView);
        if (folderList == null) {
            return;
        }

        // Handle exit dialog state reset
        if (MainActivity.exitDialogShown) {
            // Resets the flag first, then clears each fragment's selection. Either clearing
            // returns MainActivity's folder controller to the main bar (view id 0).
            MainActivity.exitDialogShown = false;
            if (fragment.isSelectionMode()) {
                fragment.clearSelection();
                MainActivity.instance.getFolderController().switchToolbar(0);
            }
            if (fragment1.isSelectionMode()) {
                fragment1.clearSelection();
                MainActivity.instance.getFolderController().switchToolbar(0);
            }
        }

        // Set loading state then sync overlay UI
        MainActivity.instance.setLoadingState(true, "");
        // setLoadingState has already run, so it applies even when the overlay turns out to be
        // already gone and the method returns early below.
        if (folderList.getVisibility() != View.VISIBLE) {
            // Folder list hidden -> show it
            fragment1.openNextLevel(fragment1.getPreviousViewType());
            folderList.setVisibility(View.VISIBLE);
        } else {
            // Folder list visible -> remove the overlay
            ViewGroup overlay = (ViewGroup) main.findViewById(app.resources.ViewIds.overlayContainer);
            if (overlay != null) {
                // An overlay that is already GONE means there is nothing to close, so the method
                // stops before changing the folder fragment's level.
                if (overlay.getVisibility() == View.GONE) {
                    return;
                }
                overlay.setVisibility(ViewGroup.GONE);
                overlay.removeAllViews();
            }
            // The folder fragment is fetched again rather than reusing fragment1. When no overlay
            // view exists at all, the level is still set to 2.
            FolderFragment fragment2 = MainActivity.instance.getFolderFragment();
            if (fragment2 != null) {
                fragment2.openNextLevel(2);
            }
        }
    }

    /**
     * Picks the context for preference and resource lookups: the host if it is not finishing, else
     * MainActivity.instance if that is not finishing, else the application context. The callers'
     * null checks can fire only if VaultApp.getAppContext() itself returns null.
     */
    private Context getContextOrFallback() {
        Context activity = null;
        if (host != null && !host.isFinishing()) {
            activity = host;
        }
        if (activity == null && MainActivity.instance != null && !MainActivity.instance.isFinishing()) {
            activity = MainActivity.instance;
        }
        return activity != null ? activity : VaultApp.getAppContext();
    }

    /**
     * Package-level access to the handler from the last image-viewer move, copy or rename; null
     * until one of those clicks has run.
     */
    MediaActionHandler getImageActionTaskField() {
        return imageActionTask;
    }

    /**
     * Opens InputDialogActivity as a type 0 input dialog with a title and a default name. The
     * result comes back to MainActivity with request code 880, whatever the host of this bar.
     */
    public void renameSelected() {
        Intent intent = new Intent(MainActivity.instance, InputDialogActivity.class);
        intent.putExtra("input_dialog_type", 0);
        intent.putExtra("input_dialog_title", MainActivity.instance.getString(app.resources.StringIds.inputDialogTitle));
        intent.putExtra("input_dialog_old_name", MainActivity.instance.getString(app.resources.StringIds.inputDialogDefaultName));
        MainActivity.instance.startActivityForResult(intent, 880);
    }

    /**
     * Shows a progress dialog, collects the items to share for the current mode, and hands them to
     * ShareTask. Every path that does not start a task dismisses the dialog itself. When a task
     * starts, onShareIntentReady removes the dialog once the intent is built.
     */
    public void shareSelection() {
        FragmentActivity act = host != null ? host : MainActivity.instance;
        if (act == null) {
            ErrorReporter.report(new NullPointerException("Activity is null"));
            return;
        }
        // Show loading dialog
        try {
            // show() only schedules the fragment transaction. An IllegalStateException means the
            // activity has already saved its state; the share continues without a visible dialog.
            ProgressDialogFragment.newInstance(0, app.resources.StringIds.preparingShare, false, true)
                    .show(act.getSupportFragmentManager(), "share_progress_dialog");
        } catch (IllegalStateException e) {
            // Activity state loss (e.g., activity paused)
        }
        if (mode == 0) {
            // Mode 0 needs the folder grid of MainActivity. For any other host the dialog is
            // removed and the mismatch reported, with no share.
            if (!(act instanceof MainActivity)) {
                Fragment dialog = act.getSupportFragmentManager()
                        .findFragmentByTag("share_progress_dialog");
                if (dialog instanceof ProgressDialogFragment) {
                    ((ProgressDialogFragment) dialog).dismissAllowingStateLoss();
                }
                ErrorReporter.report(new RuntimeException("Activity is not an instance of MainActivity"));
                return;
            }
            MainActivity main = (MainActivity) act;
            GridBaseFragment fragment = main.getFolderContentFragment();

            if (fragment == null) {
                dismissShareDialog(act);
                return;
            }

            // Only an active selection is shared; outside selection mode there is nothing chosen,
            // so the dialog is closed and nothing else happens.
            if (fragment.isSelectionMode()) {
                ArrayList<MediaEntry> data = fragment.getSelectedItems();
                // The selection is cleared right after the list is taken, before the task runs, so
                // the task works from the list obtained here.
                fragment.clearSelection();
                ShareTask task = new ShareTask(this, data);
                task.execute(null, null);
            } else {
                dismissShareDialog(act);
            }
        } else if (mode == 1) {
            // Mode 1 shares exactly the item currently shown in the image viewer, wrapped in a
            // one-element list.
            if (!(act instanceof ImageViewActivity)) {
                Fragment dialog = act.getSupportFragmentManager()
                        .findFragmentByTag("share_progress_dialog");
                if (dialog instanceof ProgressDialogFragment) {
                    ((ProgressDialogFragment) dialog).dismissAllowingStateLoss();
                }
                ErrorReporter.report(new RuntimeException("Activity is not an instance of ImageViewActivity"));
                return;
            }
            ArrayList<MediaItem> data = new ArrayList<>();
            MediaItem entry = ((ImageViewActivity) act).getCurrentMedia();
            if (entry != null) {
                data.add(entry);
                ShareTask task = new ShareTask(this, data);
                task.execute(null, null);
            } else {
                dismissShareDialog(act);
            }
        }
    }

    /**
     * Removes the share progress dialog if it is present, tolerating a saved activity state.
     */
    private void dismissShareDialog(FragmentActivity act) {
        // Forces the pending show() transaction to run, so findFragmentByTag can see a dialog
        // committed moments ago; without it the lookup can miss the dialog and leave it on screen.
        act.getSupportFragmentManager().executePendingTransactions();
        Fragment dialog = act.getSupportFragmentManager().findFragmentByTag("share_progress_dialog");
        if (dialog instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    /**
     * Replaces the current bar with the layout for viewId: 0 main, 1 and 2 file selection (full
     * and compact), 3 and 4 folder selection (full and compact), 5 the image viewer bar. Each
     * branch reassigns the view fields its layout contains and attaches the shared click listener,
     * and tintToolbar runs last. Precondition: for any id other than 5 the host must be a
     * MainActivity, and for 5 an ImageViewActivity.
     */
    public void switchToolbar(final int viewId) {
        // The cast to MainActivity comes before the try block, so a mismatched host throws out of
        // this method instead of being logged and reported.
        FrameLayout parent = (viewId == 5) ? null : ((MainActivity) host).getLeftFrame();
        if (parent == null && viewId != 5) {
            return;
        }
        if (viewId != 5) {
            parent.removeAllViews();
        }
        // Reset before building so that only a completed main bar build sets it again; a later
        // exception in the main branch leaves it true, though.
        toolbarShown = false;
        try {
            // closeMenuFirst is set false for the main and image bars and true for the selection
            // bars (1 to 4).
            if (viewId == 0) {
                MainActivity.closeMenuFirst = false;
                toolbarShown = true;
                parent.addView(host.getLayoutInflater().inflate(app.resources.DrawableIds.toolbarMain,
                        parent, false));
                ((LinearLayout) parent.findViewById(app.resources.ViewIds.cameraButton))
                        .setOnClickListener(this.toolbarClickListener);

                cameraIcon = (ImageView) parent.findViewById(app.resources.ViewIds.cameraIcon);
                cameraText = (TextView) parent.findViewById(app.resources.ViewIds.cameraText);
                ((LinearLayout) parent.findViewById(app.resources.ViewIds.nameInputButton))
                        .setOnClickListener(this.toolbarClickListener);
                nameInputIcon = (ImageView) parent.findViewById(app.resources.ViewIds.nameInputIcon);
                nameInputText = (TextView) parent.findViewById(app.resources.ViewIds.nameInputText);
                ((LinearLayout) parent.findViewById(app.resources.ViewIds.helpButton))
                        .setOnClickListener(this.toolbarClickListener);
                helpIcon = (ImageView) parent.findViewById(app.resources.ViewIds.helpIcon);
                helpText = (TextView) parent.findViewById(app.resources.ViewIds.helpText);
                ((LinearLayout) parent.findViewById(app.resources.ViewIds.importButton))
                        .setOnClickListener(this.toolbarClickListener);
                // The import frame is the background that tintToolbar paints for the main bar.
                primaryBarFrame = (FrameLayout) parent.findViewById(app.resources.ViewIds.importFrame);
                galleryLayout = (LinearLayout) parent.findViewById(app.resources.ViewIds.galleryButton);
                galleryLayout.setOnClickListener(this.galleryClickListener);
                galleryLayout.setClickable(true);

                // Without premium, the stored cloud status is forced to the started state every
                // time the main bar is built. updateCloudStatus then shows the progress animation
                // with the running label.
                if (!AppPreferences.getInstanceWithContext(host).isPremium()) {
                    AppPreferences.getInstanceWithContext(host)
                            .setCloudCurrentStatus(CloudSyncService.statusStarted);
                }

                cloudIcon = (ImageView) parent.findViewById(app.resources.ViewIds.cloudIcon);
                // Clearing the image first means a stored status that matches none of
                // updateCloudStatus's cases leaves the cloud icon blank rather than showing a
                // stale picture.
                cloudIcon.setImageBitmap(null);
                cloudText = (TextView) parent.findViewById(app.resources.ViewIds.cloudText);
                // Runs once the cloud views are assigned and toolbarShown is true; it does not
                // need the view-type views looked up below.
                updateCloudStatus();
                syncLayout = (LinearLayout) parent.findViewById(app.resources.ViewIds.viewTypeButton);
                syncLayout.setOnClickListener(this.toolbarClickListener);
                syncIcon = (ImageView) parent.findViewById(app.resources.ViewIds.viewTypeIcon);
                syncText = (TextView) parent.findViewById(app.resources.ViewIds.viewTypeText);
                // Must come after syncIcon and syncText are assigned, since it writes to them
                // directly.
                updateCloudButton();
            } else if (viewId == 1 || viewId == 2) {
                MainActivity.closeMenuFirst = true;
                // The inflater's parent is passed with attach set to false, so the layout
                // parameters come from the frame and the view is attached only once, by addView.
                parent.addView(viewId == 1
                        ? host.getLayoutInflater().inflate(app.resources.DrawableIds.toolbarFileSelection, parent, false)
                        : host.getLayoutInflater().inflate(app.resources.DrawableIds.toolbarFileSelectionCompact, parent, false));
                if (viewId == 1) {
                    ((LinearLayout) parent.findViewById(app.resources.ViewIds.renameButton))
                            .setOnClickListener(this.toolbarClickListener);
                    renameIcon = (ImageView) parent.findViewById(app.resources.ViewIds.renameIcon);
                    renameText = (TextView) parent.findViewById(app.resources.ViewIds.renameText);
                } else {
                    ((LinearLayout) parent.findViewById(app.resources.ViewIds.hideSelectionButton))
                            .setOnClickListener(this.toolbarClickListener);
                    hideSelectionIcon = (ImageView) parent.findViewById(app.resources.ViewIds.hideSelectionIcon);
                    hideSelectionText = (TextView) parent.findViewById(app.resources.ViewIds.hideSelectionText);
                }
                ((LinearLayout) parent.findViewById(app.resources.ViewIds.selectionHelpButton))
                        .setOnClickListener(this.toolbarClickListener);
                selectionHelpIcon = (ImageView) parent.findViewById(app.resources.ViewIds.selectionHelpIcon);
                selectionHelpText = (TextView) parent.findViewById(app.resources.ViewIds.selectionHelpText);
                ((LinearLayout) parent.findViewById(app.resources.ViewIds.deleteButton))
                        .setOnClickListener(this.toolbarClickListener);
                deleteIcon = (ImageView) parent.findViewById(app.resources.ViewIds.deleteIcon);
                deleteText = (TextView) parent.findViewById(app.resources.ViewIds.deleteText);
                ((LinearLayout) parent.findViewById(app.resources.ViewIds.shareButton))
                        .setOnClickListener(this.toolbarClickListener);
                shareIcon = (ImageView) parent.findViewById(app.resources.ViewIds.shareIcon);
                shareText = (TextView) parent.findViewById(app.resources.ViewIds.shareText);
                ((LinearLayout) parent.findViewById(app.resources.ViewIds.copyButton))
                        .setOnClickListener(this.toolbarClickListener);
                copyIcon = (ImageView) parent.findViewById(app.resources.ViewIds.copyIcon);
                copyText = (TextView) parent.findViewById(app.resources.ViewIds.copyText);
                ((LinearLayout) parent.findViewById(app.resources.ViewIds.moveButton))
                        .setOnClickListener(this.toolbarClickListener);
                moveIcon = (ImageView) parent.findViewById(app.resources.ViewIds.moveIcon);
                moveText = (TextView) parent.findViewById(app.resources.ViewIds.moveText);
                ((LinearLayout) parent.findViewById(app.resources.ViewIds.unhideButton))
                        .setOnClickListener(this.toolbarClickListener);
                // The unhide button's frame becomes the secondary background that tintToolbar
                // paints for ids 1, 2 and 5.
                secondaryBarFrame = (FrameLayout) parent.findViewById(app.resources.ViewIds.unhideFrame);
            } else if (viewId == 5) {
                // The image viewer bar lives in ImageViewActivity's own toolbar frame rather than
                // MainActivity's left frame, which is why parent stays null for id 5.
                FrameLayout imageViewToolbar = ((ImageViewActivity) host).getToolbarFrame();
                imageViewToolbar.removeAllViews();
                MainActivity.closeMenuFirst = false;
                imageViewToolbar.addView(host.getLayoutInflater()
                        .inflate(app.resources.DrawableIds.toolbarImage, imageViewToolbar, false));
                ((LinearLayout) imageViewToolbar.findViewById(app.resources.ViewIds.selectionHelpButton))
                        .setOnClickListener(this.toolbarClickListener);
                selectionHelpIcon = (ImageView) imageViewToolbar.findViewById(app.resources.ViewIds.selectionHelpIcon);
                selectionHelpText = (TextView) imageViewToolbar.findViewById(app.resources.ViewIds.selectionHelpText);
                ((LinearLayout) imageViewToolbar.findViewById(app.resources.ViewIds.deleteButton))
                        .setOnClickListener(this.toolbarClickListener);
                deleteIcon = (ImageView) imageViewToolbar.findViewById(app.resources.ViewIds.deleteIcon);
                deleteText = (TextView) imageViewToolbar.findViewById(app.resources.ViewIds.deleteText);
                ((LinearLayout) imageViewToolbar.findViewById(app.resources.ViewIds.shareButton))
                        .setOnClickListener(this.toolbarClickListener);
                shareIcon = (ImageView) imageViewToolbar.findViewById(app.resources.ViewIds.shareIcon);
                shareText = (TextView) imageViewToolbar.findViewById(app.resources.ViewIds.shareText);
                ((LinearLayout) imageViewToolbar.findViewById(app.resources.ViewIds.copyButton))
                        .setOnClickListener(this.toolbarClickListener);
                copyIcon = (ImageView) imageViewToolbar.findViewById(app.resources.ViewIds.copyIcon);
                copyText = (TextView) imageViewToolbar.findViewById(app.resources.ViewIds.copyText);
                ((LinearLayout) imageViewToolbar.findViewById(app.resources.ViewIds.moveButton))
                        .setOnClickListener(this.toolbarClickListener);
                moveIcon = (ImageView) imageViewToolbar.findViewById(app.resources.ViewIds.moveIcon);
                moveText = (TextView) imageViewToolbar.findViewById(app.resources.ViewIds.moveText);
                ((LinearLayout) imageViewToolbar.findViewById(app.resources.ViewIds.renameButton))
                        .setOnClickListener(this.toolbarClickListener);
                renameIcon = (ImageView) imageViewToolbar.findViewById(app.resources.ViewIds.renameIcon);
                renameText = (TextView) imageViewToolbar.findViewById(app.resources.ViewIds.renameText);
                ((LinearLayout) imageViewToolbar.findViewById(app.resources.ViewIds.unhideButton))
                        .setOnClickListener(this.toolbarClickListener);
                secondaryBarFrame = (FrameLayout) imageViewToolbar.findViewById(app.resources.ViewIds.unhideFrame);
            } else if (viewId == 3
                            || viewId == 4) {
                // The full layout (3) adds folder action and slideshow buttons. Both variants
                // carry help and folder delete, and the delete frame becomes the background.
                MainActivity.closeMenuFirst = true;
                parent.addView(viewId == 3
                        ? host.getLayoutInflater().inflate(app.resources.DrawableIds.toolbarFolderSelection, parent, false)
                        : host.getLayoutInflater().inflate(app.resources.DrawableIds.toolbarFolderSelectionCompact, parent, false));
                if (viewId == 3) {
                    ((LinearLayout) parent.findViewById(app.resources.ViewIds.folderActionButton))
                            .setOnClickListener(this.toolbarClickListener);
                    folderActionIcon = (ImageView) parent.findViewById(app.resources.ViewIds.folderActionIcon);
                    folderActionText = (TextView) parent.findViewById(app.resources.ViewIds.folderActionText);
                    ((LinearLayout) parent.findViewById(app.resources.ViewIds.slideShowButton))
                            .setOnClickListener(this.toolbarClickListener);
                    slideShowIcon = (ImageView) parent.findViewById(app.resources.ViewIds.slideShowIcon);
                    slideShowText = (TextView) parent.findViewById(app.resources.ViewIds.slideShowText);
                }
                ((LinearLayout) parent.findViewById(app.resources.ViewIds.selectionHelpButton))
                        .setOnClickListener(this.toolbarClickListener);
                selectionHelpIcon = (ImageView) parent.findViewById(app.resources.ViewIds.selectionHelpIcon);
                selectionHelpText = (TextView) parent.findViewById(app.resources.ViewIds.selectionHelpText);
                ((LinearLayout) parent.findViewById(app.resources.ViewIds.folderDeleteButton))
                        .setOnClickListener(this.toolbarClickListener);
                // folderDeleteFrame is the frame tintToolbar paints for ids 3 and 4.
                firstBarFrame = (FrameLayout) parent.findViewById(app.resources.ViewIds.folderDeleteFrame);
            }
            // Tinting runs only after every lookup in the branch succeeded; an exception above
            // skips it and the bar keeps its default colours.
            tintToolbar(viewId);
        } catch (Exception e) {
            // A missing view in the inflated layout shows up here, typically as a null pointer or
            // cast failure. It leaves a partly built bar and is only logged and reported.
            android.util.Log.e("pdToolbarHandler", "switchToolbar err: " + e.getMessage(), e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Shared handler for every bar button except gallery. Actions that depend on the host use the
     * mode field: mode 0 works on MainActivity's current selection, and mode 1 on the image
     * viewer's current item. An exception from any action is caught below so the bar stays usable.
     */
    private final View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatch compares resource ids in an if-chain; an id that matches no branch is
            // ignored.
            int id = v.getId();

            try {
                if (id == app.resources.ViewIds.helpButton) {
                    openHelp(app.resources.DrawableIds.helpMain);
                } else if (id == app.resources.ViewIds.selectionHelpButton) {
                    openHelp(app.resources.DrawableIds.helpSelection);
                } else if (id == app.resources.ViewIds.cameraButton) {
                    onCameraClicked();
                } else if (id == app.resources.ViewIds.importButton) {
                    startImport();
                } else if (id == app.resources.ViewIds.viewTypeButton) {
                    // The view-type button switches between overlay closed (view type 2,
                    // folderBackEnabled true) and overlay open (view type 1, flag false). For
                    // example, with the flag true a click that opens the overlay stores type 1 and
                    // clears the flag. The next click sees the flag false, sets it back, stores
                    // type 2 and calls syncOverlayState.
                    Context context = getContextOrFallback();
                    if (context == null) {
                        ErrorReporter.report(new NullPointerException("Context is null"));
                        return;
                    }
                    // A false flag means the overlay was opened through this button, so this click
                    // moves to view type 2 and refreshes the button before the layout is synced.
                    if (!MainActivity.folderBackEnabled) {
                        MainActivity.folderBackEnabled = true;
                        AppPreferences.getInstanceWithContext(context).setViewType(2);
                        updateCloudButton();
                        syncOverlayState();
                        return;
                    }
                    // If toggleOverlay closed the overlay or refused, it returns false and the
                    // stored view type stays as it was; a close has already set folderBackEnabled
                    // back to true inside toggleOverlay.
                    if (toggleOverlay()) {
                        MainActivity.folderBackEnabled = false;
                        AppPreferences.getInstanceWithContext(context).setViewType(1);
                        updateCloudButton();
                    }
                } else if (id == app.resources.ViewIds.hideSelectionButton) {
                    GridBaseFragment fragment =
                            MainActivity.instance.getFolderContentFragment();

                    if (fragment == null) {
                        return;
                    }
                    // After the grid hides its selection bar, the main bar is rebuilt through
                    // MainActivity's folder controller, not through this instance.
                    fragment.hideSelectionBar();
                    MainActivity.instance.getFolderController().switchToolbar(0);
                } else if (id == app.resources.ViewIds.slideShowButton) {
                    FolderFragment fragment = MainActivity.instance.getFolderFragment();

                    if (fragment == null) {
                        return;
                    }
                    fragment.startSlideShow();
                    MainActivity.instance.getFolderController().switchToolbar(0);
                } else if (id == app.resources.ViewIds.unhideButton) {

                    // Mode 0 unhides the grid selection through MainActivity.instance, and mode 1
                    // the image on screen through the host. Other modes ignore the button.
                    if (mode == 0) {
                        showUnhideDialog(MainActivity.instance, 0);
                    } else if (mode == 1) {
                        showUnhideDialog(host, 1);
                    }
                } else if (id == app.resources.ViewIds.moveButton) {
                    if (mode == 0) {
                        GridBaseFragment fragment =
                                MainActivity.instance.getFolderContentFragment();

                        if (fragment == null) {
                            return;
                        }
                        // Move, copy, rename and delete in mode 0 follow one pattern: selected
                        // grid items go to a new handler tied to the folder fragment's data
                        // listener, which then runs the action id. getFolderFragment() is not
                        // null-checked there.
                        ArrayList<MediaEntry> data =
                                fragment.getSelectedItems();
                        // A new handler per click replaces the previous one, so getActionTask
                        // returns the handler from the last mode 0 or folder action.
                        actionTask =
                                new MediaActionHandler(MainActivity.instance,
                                MainActivity.instance.getFolderFragment().getDataListener());
                        actionTask.setItems(data);
                        actionTask.handleOperation(app.resources.ViewIds.actionMove);
                    } else if (mode == 1) {

                        ImageViewActivity imageViewController =
                                (ImageViewActivity) host;
                        MediaItem current =
                                imageViewController.getCurrentMedia();

                        if (current == null) {
                            return;
                        }
                        // In the image viewer the handler is built from the viewer's host
                        // activity, with the viewer as the second argument, and gets one item
                        // through setItem instead of a list.
                        imageActionTask = new MediaActionHandler(imageViewController.hostActivity, imageViewController);
                        imageActionTask.setItem(current);
                        imageActionTask.move();
                    }
                } else if (id == app.resources.ViewIds.copyButton) {
                    if (mode == 0) {
                        GridBaseFragment fragment =
                                MainActivity.instance.getFolderContentFragment();

                        if (fragment == null) {
                            return;
                        }
                        ArrayList<MediaEntry> data =
                                fragment.getSelectedItems();
                        actionTask = new MediaActionHandler(MainActivity.instance,
                                MainActivity.instance.getFolderFragment().getDataListener());
                        actionTask.setItems(data);
                        actionTask.handleOperation(app.resources.ViewIds.actionCopy);
                    } else if (mode == 1) {

                        ImageViewActivity imageViewController =
                                (ImageViewActivity) host;
                        MediaItem current =
                                imageViewController.getCurrentMedia();

                        if (current == null) {
                            return;
                        }
                        imageActionTask = new MediaActionHandler(imageViewController.hostActivity, imageViewController);
                        imageActionTask.setItem(current);
                        imageActionTask.copy();
                    }
                } else if (id == app.resources.ViewIds.renameButton) {
                    if (mode == 0) {
                        GridBaseFragment fragment =
                                MainActivity.instance.getFolderContentFragment();

                        if (fragment == null) {
                            return;
                        }
                        ArrayList<MediaEntry> data =
                                fragment.getSelectedItems();
                        actionTask = new MediaActionHandler(MainActivity.instance,
                                MainActivity.instance.getFolderFragment().getDataListener());
                        actionTask.setItems(data);
                        actionTask.handleOperation(app.resources.ViewIds.actionRename);
                    } else if (mode == 1) {

                        ImageViewActivity imageViewController =
                                (ImageViewActivity) host;
                        MediaItem current =
                                imageViewController.getCurrentMedia();

                        if (current == null) {
                            return;
                        }
                        imageActionTask = new MediaActionHandler(imageViewController.hostActivity, imageViewController);
                        imageActionTask.setItem(current);
                        imageActionTask.rename();
                    }
                } else if (id == app.resources.ViewIds.deleteButton) {
                    if (mode == 0) {
                        GridBaseFragment fragment =
                                MainActivity.instance.getFolderContentFragment();

                        if (fragment == null) {
                            return;
                        }
                        ArrayList<MediaEntry> data =
                                fragment.getSelectedItems();
                        actionTask = new MediaActionHandler(MainActivity.instance,
                                MainActivity.instance.getFolderFragment().getDataListener());
                        actionTask.setItems(data);
                        actionTask.handleOperation(app.resources.ViewIds.actionDelete);
                    } else if (mode == 1) {
                        ImageViewActivity imageViewController =
                                (ImageViewActivity) host;
                        final MediaItem current =
                                imageViewController.getCurrentMedia();

                        if (current == null) {
                            return;
                        }
                        // This local handler shadows the imageActionTask field, so an image-viewer
                        // delete is not visible through getImageActionTaskField.
                        MediaActionHandler imageActionTask =
                                new MediaActionHandler(
                                        imageViewController,
                                        imageViewController.hostActivity);
                        imageActionTask.setItem(current);
                        imageActionTask.handleOperation(app.resources.ViewIds.actionDelete);
                    }
                } else if (id == app.resources.ViewIds.shareButton) {
                    shareSelection();
                } else if (id == app.resources.ViewIds.nameInputButton) {
                    renameSelected();
                } else if (id == app.resources.ViewIds.folderDeleteButton) {
                    FolderFragment folderFragment =
                            MainActivity.instance.getFolderFragment();

                    if (folderFragment == null) {
                        return;
                    }
                    // Folder delete and folder action take the selection from the folder fragment
                    // rather than the grid, and use that fragment's own data listener.
                    ArrayList<MediaEntry> data =
                            folderFragment.getSelectedItems();
                    actionTask = new MediaActionHandler(MainActivity.instance,
                            folderFragment.getDataListener());
                    actionTask.setItems(data);
                    actionTask.handleOperation(app.resources.ViewIds.actionDelete);
                } else if (id == app.resources.ViewIds.folderActionButton) {
                    FolderFragment folderFragment =
                            MainActivity.instance.getFolderFragment();

                    if (folderFragment == null) {
                        return;
                    }
                    ArrayList<MediaEntry> data =
                            folderFragment.getSelectedItems();
                    actionTask = new MediaActionHandler(MainActivity.instance,
                            folderFragment.getDataListener());
                    actionTask.setItems(data);
                    actionTask.handleOperation(app.resources.ViewIds.actionFolderOption);
                    // The folder fragment's load task starts as soon as handleOperation returns.
                    folderFragment.startLoadTask();
                }
            } catch (Exception e) {
                // Any action failure is printed and reported; the click simply has no further
                // effect.
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        }

    };

    /**
     * Public entry point for the camera flow; it goes through the permission check before any
     * launch.
     */
    public void onCameraClicked() {
        requestCameraPermission();
    }

    /**
     * Mirrors the stored cloud status onto the main bar's cloud icon and label. Each known status
     * sets an icon or animation, a colour filter or none, a label colour and a label text. A
     * status matching none of the six cases leaves the widget unchanged. Every branch needs
     * cloudIcon assigned by a main bar build.
     */
    public void updateCloudStatus() {
        Context context = getContextOrFallback();
        if (context == null) {
            ErrorReporter.report(new NullPointerException("Context is null"));
            return;
        }
        final int currentStatus =
                AppPreferences.getInstanceWithContext(context)
                        .getCloudCurrentStatus();

        // Full sync and the started state produce the same display: the unfiltered progress
        // animation with the running label.
        if (currentStatus == CloudSyncService.statusFullSync) {
            // The same guard opens every branch; since the main bar build assigns cloudIcon before
            // calling this method, it passes only once cloudIcon is set, possibly to a view from a
            // bar that has since been replaced.
            if (toolbarShown || cloudIcon != null) {
                cloudIcon.clearColorFilter();
                cloudIcon.setImageResource(app.resources.DrawableRes.cloudProgressAnim);
                // getDrawable returns the animation inflated by setImageResource. The cast
                // requires the resource to be an animation list, and start is what sets the frames
                // running.
                final AnimationDrawable frameAnimation = (AnimationDrawable) cloudIcon.getDrawable();
                if (frameAnimation != null) {
                    frameAnimation.start();
                }

                if (cloudText != null) {
                    cloudText.setTextColor(ContextCompat.getColor(context,
                            app.resources.ColorRes.cloudStatusText));
                    cloudText.setText(app.resources.StringIds.cloudStatusRunning);
                }
            }
        } else if (currentStatus == CloudSyncService.statusUpdate) {
            // A pending update shows a static icon tinted with the toolbar colour, and the label
            // uses the toolbar's transparent variant.
            if (toolbarShown || cloudIcon != null) {
                cloudIcon.setColorFilter(AppPreferences
                                .getInstanceWithContext(context)
                                .getToolbarColor(),
                        PorterDuff.Mode.SRC_IN);
                cloudIcon.setImageResource(app.resources.DrawableRes.cloudUpdateIcon);
                cloudIcon.invalidate();

                if (cloudText != null) {
                    cloudText.setTextColor(AppPreferences
                            .getInstanceWithContext(context)
                                    .getToolbarTransparentColor());
                    cloudText.setText(app.resources.StringIds.cloudStatusUpdate);
                }
            }
        } else if (currentStatus == CloudSyncService.statusTaskStart) {
            // An active sync task uses the backup syncing colour for the animated icon, and its
            // transparent variant for the label.
            if (toolbarShown || cloudIcon != null) {
                cloudIcon.setColorFilter(AppPreferences
                                .getInstanceWithContext(context)
                                .getBackupSyncingColor(),
                        PorterDuff.Mode.SRC_IN);
                cloudIcon.setImageResource(app.resources.DrawableRes.cloudSyncAnim);
                final AnimationDrawable frameAnimation =
                        (AnimationDrawable) cloudIcon.getDrawable();

                if (frameAnimation != null) {
                    frameAnimation.start();
                }
                if (cloudText != null) {
                    cloudText.setTextColor(AppPreferences
                            .getInstanceWithContext(context)
                            .getBackupSyncingTransparentColor());
                    cloudText.setText(app.resources.StringIds.cloudStatusSyncing);
                }
            }
        } else if (currentStatus == CloudSyncService.statusStarted) {
            // Same display as full sync: the non-premium override in the main bar build sets this
            // state, so those users see the running animation.
            if (toolbarShown || cloudIcon != null) {
                cloudIcon.clearColorFilter();
                cloudIcon.setImageResource(app.resources.DrawableRes.cloudProgressAnim);
                final AnimationDrawable frameAnimation = (AnimationDrawable) cloudIcon.getDrawable();
                if (frameAnimation != null) {
                    frameAnimation.start();
                }
                if (cloudText != null) {
                    cloudText.setTextColor(ContextCompat.getColor(context,
                            app.resources.ColorRes.cloudStatusText));
                    cloudText.setText(app.resources.StringIds.cloudStatusRunning);
                }
            }
        } else if (currentStatus == CloudSyncService.statusDownloading) {
            // Downloading reuses the progress animation and colours and differs only in its label.
            if (toolbarShown || cloudIcon != null) {
                cloudIcon.clearColorFilter();
                cloudIcon.setImageResource(app.resources.DrawableRes.cloudProgressAnim);
                final AnimationDrawable frameAnimation = (AnimationDrawable) cloudIcon.getDrawable();
                if (frameAnimation != null) {
                    frameAnimation.start();
                }
                if (cloudText != null) {
                    cloudText.setTextColor(ContextCompat.getColor(context,
                            app.resources.ColorRes.cloudStatusText));
                    cloudText.setText(app.resources.StringIds.cloudStatusDownloading);
                }
            }
        } else if (currentStatus == CloudSyncService.statusRetry) {
            // Retry is the only state coloured from fixed colour resources for both icon and label
            // instead of the user's preference colours.
            if (toolbarShown || cloudIcon != null) {
                cloudIcon.setColorFilter(ContextCompat.getColor(context,
                        app.resources.ColorRes.cloudRetryIcon),
                        PorterDuff.Mode.SRC_IN);
                cloudIcon.setImageResource(app.resources.DrawableRes.cloudRetryIcon);
                cloudIcon.invalidate();
                if (cloudText != null) {
                    cloudText.setTextColor(ContextCompat.getColor(context,
                            app.resources.ColorRes.cloudRetryText));
                    cloudText.setText(app.resources.StringIds.cloudStatusRetry);
                }
            }
        }
    }

    /**
     * Runs when ShareTask has built the intent. It always removes the progress dialog first.
     * A null intent ends there. Request code 1211 is used for both the direct launch and the
     * chooser.
     */
    @Override
    public void onShareIntentReady(Intent intent) {
        // Falls back to MainActivity.instance when this instance has no host, matching the
        // activity that shareSelection used to show the dialog.
        FragmentActivity act = host != null ? host : MainActivity.instance;
        if (act == null) {
            ErrorReporter.report(new NullPointerException("Activity is null"));
            return;
        }
        Fragment dialog = act.getSupportFragmentManager().findFragmentByTag("share_progress_dialog");
        if (dialog instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) dialog).dismissAllowingStateLoss();
        }
        if (intent != null) {
            try {
                act.startActivityForResult(intent, 1211);
            } catch (ActivityNotFoundException ignored) {
                // If no activity takes the intent directly, it is wrapped in a chooser with a
                // title. A failure there is reported and the share ends silently.
                try {
                    Intent chooseFile = Intent.createChooser(intent, act.getString(app.resources.StringIds.shareChooserTitle));
                    chooseFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    act.startActivityForResult(chooseFile, 1211);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }

    /**
     * Called by VaultOperationRequest when an unhide started here completes. It restores the
     * viewer controls in mode 1, clears any grid selection, returns MainActivity to the main bar,
     * and refreshes it. It then shows at most one follow-up dialog or counts a rater launch.
     */
    @Override
    public void onFinished(final VaultOperationRequest task, int result, boolean deleteDenied) {
        // The host cast assumes mode 1 was used with an ImageViewActivity; the null check covers
        // only a missing host.
        if (mode == 1) {
            final ImageViewActivity imageActionController =
                    (ImageViewActivity) host;
            if (imageActionController != null) {
                imageActionController.setControlsVisible(true);
            }
        }
        // No folder may be open (a hide started from the folder list).
        GridBaseFragment grid = MainActivity.instance.getFolderContentFragment();
        if (grid != null) {
            grid.clearSelection();
        }
        // MainActivity.instance is used without a null check, so this callback expects the main
        // activity to still exist when the task finishes.
        MainActivity.instance.getFolderController().switchToolbar(0);
        MainActivity.instance.refreshView();

        // A denied delete takes precedence over the result code. For example, result 2 on API 33
        // shows the delete-original-files dialog, and on API 34 or newer its Android 14 variant.
        // Result 2 on API 29, or result 3 at any level, counts a forced launch in AppRater. Any
        // other result ends after the refresh.
        if (deleteDenied) {
            VaultOperationRequest.showDeleteDeniedDialog(host);
        } else if (result == 2
                || result == 3) {
            if (Build.VERSION.SDK_INT >= 30
                    && result == 2) {
                if (Build.VERSION.SDK_INT >= 34) {
                    VaultOperationRequest.showDeleteOriginalFilesDialogAndroid14(host);
                } else {
                    VaultOperationRequest.showDeleteOriginalFilesDialog(host);
                }
            } else {
                AppRater.getInstance().countForcedLaunch(MainActivity.instance);
            }
        }
    }

    /**
     * Only the idle event refreshes the cloud widget; other event values and both extra arguments
     * are ignored.
     */
    @Override
    public void onColorChanged(int event, int arg1, int arg2) {
        if (event == CloudSyncService.statusIdle) {
            updateCloudStatus();
        }
    }

    /**
     * Picks how images enter the vault: the system photo picker when every condition below holds,
     * or else the app's own import activity.
     */
    public void startImport() {
        // The picker path needs API 34 or newer, picker support on the device, a MainActivity host
        // and a registered launcher. It is limited to images, and its result goes to that
        // launcher's callback in MainActivity.
        if (Build.VERSION.SDK_INT >= 34 &&
                ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(host) &&
                host instanceof MainActivity &&
                ((MainActivity) host).getPhotoPickerLauncher() != null) {
            // Use the system photo picker
            ((MainActivity) host).getPhotoPickerLauncher()
                    .launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
            AdManager2.onExternalActivity();
        } else {
            // The fallback result arrives in the host's onActivityResult with request code 1212.
            Intent intent = new Intent(host, PhotoDeskImportActivity.class);
            host.startActivityForResult(intent, 1212);
        }
    }

    /**
     * Null until the main bar has been built, and points to the last built main bar's view-type
     * button after that.
     */
    public LinearLayout getSyncLayout() {
        return syncLayout;
    }

    /**
     * Handler from the most recent mode 0 or folder action click, or null if none has run.
     */
    public MediaActionHandler getActionTask() {
        return actionTask;
    }

    /**
     * Asks for confirmation before moving items out of the vault to the public pictures directory.
     * Type 0 takes the grid selection of a MainActivity, and type 1 the current item of an
     * ImageViewActivity. The confirmed unhide runs as a VaultOperationRequest with operation 1 and
     * reports back to onFinished.
     */
    private void showUnhideDialog(final Activity activity, final int type) {
        if (activity == null) {
            return;
        }
        // The try covers only building and showing the dialog; the button handlers run later on
        // click and are outside it.
        try {
            final ThemedDialog dialog = new ThemedDialog(activity, app.resources.DrawableIds.themedDialog);
            dialog.addMessageWithSize(activity.getResources().getString(app.resources.StringIds.unhideMessage), true, 18.0F);
            // The positive button carries the cancel label and only dismisses.
            dialog.setPositiveButton(app.resources.StringIds.unhideCancel,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            // The neutral button carries the confirm label. It dismisses first, then starts the
            // unhide for the type given.
            dialog.setNeutralButton(app.resources.StringIds.unhideConfirm,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (type == 0) {
                                // The cast to MainActivity only works because mode 0 passes
                                // MainActivity.instance as the activity.
                                GridBaseFragment fragment = ((MainActivity) activity).getFolderContentFragment();
                                if (fragment != null) {
                                    ArrayList<MediaItem> destFiles = new ArrayList<MediaItem>();
                                    ArrayList<MediaEntry> files = fragment.getSelectedItems();
                                    // Every item goes to the same public pictures folder; the list
                                    // of destination items holds the vault files to move there.
                                    String destPath = VaultFileUtil.publicPicturesDir().getAbsolutePath();
                                    FolderItem dest = new FolderItem(destPath);
                                    for (MediaEntry file : files) {
                                        // Entries that are null or have no path are skipped, so an
                                        // empty or partly invalid selection still starts a task,
                                        // possibly with an empty list.
                                        if (file != null && file.getPath() != null) {
                                            destFiles.add(MediaItem.create(new File(file.getPath()),
                                                    file.getType()));
                                        }
                                    }
                                    // This object is passed as the callback, so completion runs
                                    // onFinished, and the request is kept in importTask.
                                    importTask =
                                            new VaultOperationRequest(dest, destFiles,
                                                    PhotoDeskToolbarHandler.this,
                                                    1);
                                    importTask.execute(null, null);
                                }
                            } else if (type == 1) {
                                ArrayList<MediaItem> destFiles = new ArrayList<MediaItem>();
                                String destPath = VaultFileUtil.publicPicturesDir().getAbsolutePath();
                                FolderItem dest = new FolderItem(destPath);
                                // The viewer's current item is read at confirm time, not when the
                                // dialog opened; a null item ends the click without starting a
                                // task.
                                MediaEntry file = ((ImageViewActivity) activity).getCurrentMedia();
                                if (file == null) {
                                    return;
                                }
                                destFiles.add(MediaItem.create(new File(file.getPath()), file.getType()));
                                importTask = new VaultOperationRequest(dest, destFiles,
                                        PhotoDeskToolbarHandler.this,
                                        1);
                                importTask.execute(null, null);
                            }
                        }
                    });
            dialog.show();
        } catch (Exception e) {
            android.util.Log.e("pdToolbarHandler", "unhide err: " + e.getMessage(), e);
            ErrorReporter.report(e);
        }
    }
}

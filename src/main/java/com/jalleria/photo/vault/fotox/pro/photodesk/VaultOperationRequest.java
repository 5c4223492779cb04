/*
 * Runs a background hide or unhide pass over media behind a progress dialog, and holds static
 * dialog helpers that ask whether to delete the device originals after an import. A constructor
 * sets the operation type and opens a MediaPreviewDialog. doInBackground then moves each file
 * through VaultFileUtil, publishes one progress tick per handled item, queues a cloud upload or
 * delete for it and starts the sync service. onPostExecute dismisses the dialog and reports to the
 * OperationCallback. Two static lists are shared across calls: pendingMediaItems feeds the
 * delete-original prompt, and deletedFiles records what was sent to the system delete request so
 * checkDeletedFilesAndShowInfo can test whether those files are gone.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import callbacks.AdManager2;
import callbacks.ErrorReporter;
import com.jalleria.photo.vault.fotox.pro.cloud.CloudTaskManager;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.ThemedDialog;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;
import com.jalleria.photo.vault.fotox.pro.photox.ShareReceiverActivity;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import records.DeletedFileRecord;
import model.MediaEntry;
import app.resources.DrawableIds;
import resources.PluralIds;
import app.resources.StringIds;
import storage.MediaOperationResult;

import util.DebugFlags;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance handles one batch and, as an AsyncTask, is executed once; both constructors set
 * operationType before opening the progress dialog because showProgressDialog reads it to pick the
 * unhiding or hiding label.
 */
@SuppressLint("StaticFieldLeak")
@SuppressWarnings("deprecation")
public class VaultOperationRequest extends AsyncTask<Void, Void, Void> {
    private static final String LOG_TAG = "VaultOperationRequest";

    /**
     * Import items waiting for the delete-original prompt; the show methods read its size for the
     * plural message, onDeleteOriginalClicked turns each entry into a media URI, each prompt
     * handler clears it, and every hide run clears it at its start.
     */
    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
    static final List<MediaItem> pendingMediaItems = new ArrayList<MediaItem>();

    /**
     * Paths and URIs handed to the last system delete request; filled in onDeleteOriginalClicked
     * and kept until checkDeletedFilesAndShowInfo tests them, or dropped when the request cannot
     * be launched.
     */
    private static final List<DeletedFileRecord> deletedFiles = new ArrayList<DeletedFileRecord>();

    /**
     * Told once, in finishTask, after the progress dialog is dismissed; may be null.
     */
    private final OperationCallback listener;
    /**
     * Stays null for camera items because that constructor returns before showProgressDialog;
     * finishTask and updateProgress check for null.
     */
    MediaPreviewDialog progressView;
    FolderItem folder;
    /**
     * Import items for hide runs (types 2 and 3); null in unhide tasks, which read items instead.
     */
    ArrayList<MediaItem> mediaItems;
    /**
     * Vault-side copies of mediaItems, used only to fill the progress dialog; items without a path
     * are left out, so it can be shorter than mediaItems.
     */
    ArrayList<com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem> dataItems;
    /**
     * Unhide input; doInBackground casts each element to the vault MediaItem, so it must hold only
     * those objects.
     */
    ArrayList items;
    /**
     * Index handed to the progress dialog; reset in doInBackground and advanced once per tick on
     * the UI thread.
     */
    int progressCount = 0;
    // 1 = unhide, 2 = hide, 3 = hide and delete from device
    int operationType;
    /**
     * Set when a result is fatal; the loop stops and the flag is passed to the listener.
     */
    private boolean aborted = false;

    /**
     * Offers to keep or delete the originals of pendingMediaItems. Keep and cancel both clear the
     * list and leave the files; delete hands it to onDeleteOriginalClicked. On MainActivity the
     * dialog is posted to the main looper and shown 400 ms later, elsewhere it shows at once.
     */
    public static void showDeleteOriginalFilesDialog(final Activity activity) {
        // A finishing activity cannot host a dialog, so the method returns without touching
        // pendingMediaItems.
        if (activity == null || activity.isFinishing()) return;

        // With nothing pending there is nothing to ask, so a share activity simply closes.
        if (pendingMediaItems.isEmpty()) {
            finishIfShareReceiver(activity);
            return;
        }

        try {
            ThemedDialog dialog = new ThemedDialog(activity, DrawableIds.delete_original);
            dialog.setTitle(activity.getResources().getString(StringIds.delete_original_title));

            int count = pendingMediaItems.size();
            String imported = activity.getResources().getQuantityString(PluralIds.delete_original_message, count);
            dialog.addMessage(imported, false);

            dialog.setCancelable(true);
            dialog.setOnCancelListener(dialogInterface -> onDeleteOriginalDismissed(activity, dialogInterface));
            dialog.setPositiveButton(StringIds.keep_original, v -> onKeepOriginalClicked(dialog, activity, v));
            dialog.setNeutralButton(StringIds.delete_original, v -> onDeleteOriginalClicked(dialog, activity, v));

            if (activity instanceof MainActivity) {
                new Handler(Looper.getMainLooper()).postDelayed(dialog::show, 400);
            } else {
                dialog.show();
            }

        } catch (Exception e) {
            // If building or showing the dialog fails, pendingMediaItems is left as it is and only
            // a share activity is closed.
            Log.e(LOG_TAG, "showDeleteOriginalFilesDialog err3", e);
            ErrorReporter.report(e);
            finishIfShareReceiver(activity);
        }
    }

    /**
     * Same prompt for Android 14, but its only button is OK, which behaves like keep; no delete
     * request is started from here.
     */
    public static void showDeleteOriginalFilesDialogAndroid14(Activity activity) {
        if (activity == null || activity.isFinishing()) return;

        if (pendingMediaItems.isEmpty()) {
            finishIfShareReceiver(activity);
            return;
        }

        try {
            ThemedDialog dialog = new ThemedDialog(activity, DrawableIds.delete_original);
            dialog.setTitle(activity.getResources().getString(StringIds.delete_original_title));

            int count = pendingMediaItems.size();
            String imported = activity.getResources().getQuantityString(PluralIds.delete_original_message_android14, count);
            dialog.addMessage(imported, false);

            dialog.setCancelable(true);
            dialog.setOnCancelListener(dialogInterface -> onDeleteAndroid14Dismissed(activity, dialogInterface));
            dialog.setNegativeButton(StringIds.ok, v -> onKeepAndroid14Clicked(dialog, activity, v));

            if (activity instanceof MainActivity) {
                new Handler(Looper.getMainLooper()).postDelayed(dialog::show, 400);
            } else {
                dialog.show();
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "showDeleteOriginalFilesDialogAndroid14 err", e);
            ErrorReporter.report(e);
            finishIfShareReceiver(activity);
        }
    }

    /**
     * Reports the outcome of a delete request; title and plural message are chosen by
     * deleteSucceeded, and OK or cancel closes a share activity.
     */
    private static void showDeleteResultDialog(Activity activity, boolean deleteSucceeded, int numFiles) {
        if (activity == null || activity.isFinishing()) return;
        ThemedDialog dialog = new ThemedDialog(activity, DrawableIds.delete_result);

        String title;
        String message;
        if (deleteSucceeded) {
            title = activity.getResources().getString(StringIds.delete_original_title);
            message = activity.getResources().getQuantityString(PluralIds.files_deleted, numFiles);
        } else {
            title = activity.getResources().getString(StringIds.delete_failed_title);
            message = activity.getResources().getQuantityString(PluralIds.files_not_deleted, numFiles);
        }

        dialog.setTitle(title);
        dialog.addMessage(message, true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(dialogInterface -> onResultDismissed(activity, dialogInterface));
        dialog.setNegativeButton(StringIds.ok, v -> onDeleteResultClicked(dialog, activity, v));
        dialog.show();
    }

    /**
     * Shows the delete-denied message with an OK button; OK or cancel only closes a share
     * activity.
     */
    public static void showDeleteDeniedDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        ThemedDialog dialog = new ThemedDialog(activity, DrawableIds.delete_result);
        dialog.setTitle(activity.getResources().getString(StringIds.delete_failed_title));
        dialog.addMessage(activity.getResources().getString(StringIds.delete_denied_message), true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(dialogInterface -> onDeniedDismissed(activity, dialogInterface));
        dialog.setNegativeButton(StringIds.ok, v -> onDeniedClicked(dialog, activity, v));
        dialog.show();
    }

    /**
     * Checks whether each file recorded by onDeleteOriginalClicked is gone from disk. The dialog
     * count is the total number of records, not the number left, so three records with one file
     * still present show a failure for three files. The list is cleared after the dialog, but
     * stays filled if an exception is thrown.
     */
    public static void checkDeletedFilesAndShowInfo(Activity activity) {
        // With nothing recorded there is no result to show; otherwise closing a share activity is
        // left to the result dialog's handlers.
        if (deletedFiles.isEmpty()) {
            finishIfShareReceiver(activity);
            return;
        }
        try {
            // filesExist stays true only while no recorded path is found on disk; each path still
            // present is added, with its URI, to the error log text.
            boolean filesExist = true;

            StringBuilder stringBuilder = new StringBuilder();
            for (DeletedFileRecord f : deletedFiles) {
                File file = new File(f.getPath());
                if (file.exists()) {
                    filesExist = false;
                    stringBuilder
                            .append("Path: ").append(f.getPath()).append(" , ")
                            .append("URI: ").append(f.getUri() != null ? f.getUri().toString() : "null").append(" ; ");
                }
            }

            if (filesExist) {
                showDeleteResultDialog(activity, true, deletedFiles.size());
            } else {
                showDeleteResultDialog(activity, false, deletedFiles.size());
                ErrorReporter.log(stringBuilder.toString());
                ErrorReporter.report(new RuntimeException("Files are NOT deleted"));
                if (DebugFlags.DEBUG) Log.d(LOG_TAG, "Files are NOT deleted - " + stringBuilder);
            }

            deletedFiles.clear();

        } catch (Exception e) {
            Log.e(LOG_TAG, "checkDeletedFilesAndShowInfo err", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Builds an unhide task: operationType is set to 1 before showProgressDialog reads it, and the
     * dialog opens on MainActivity.instance.
     */
    VaultOperationRequest(FolderItem folder, ArrayList items, VaultOperationRequest.OperationCallback listener, int operationType) {
        this.operationType = 1;
        showProgressDialog(folder, items, MainActivity.instance);
        this.folder = folder;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Builds a hide task, type 3 when the originals should also be removed from the device and 2
     * otherwise. Each import item with a path becomes a vault MediaItem carrying the same id; null
     * items are skipped silently and items with a null path are reported and skipped.
     */
    public VaultOperationRequest(FolderItem folder, ArrayList<MediaItem> items, VaultOperationRequest.OperationCallback listener, Activity activity, boolean isCameraItems, boolean hideMediaAndDeleteDevice) {

        this.operationType = hideMediaAndDeleteDevice ? 3 : 2;
        this.mediaItems = items;
        this.listener = listener;
        this.folder = folder;
        dataItems = new ArrayList<>();

        // Convert import items to vault media items
        for (MediaItem i : items) {
            if (i != null) {
                if (i.getPath() != null) {
                    com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem m = com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem.create(new File(i.getPath()), i.getType());
                    // copy ids from one object to another
                    m.id = i.id;
                    dataItems.add(m);
                } else {
                    String name = i.getName();
                    Exception e = new NullPointerException("Item path is null. Item name: " + name);
                    ErrorReporter.report(e);
                }
            }
        }

        // Camera items get no progress dialog, so progressView stays null for the whole run.
        if (isCameraItems) return;

        // Without an activity the dialog falls back to MainActivity.instance.
        if (activity == null) {
            showProgressDialog(folder, dataItems, MainActivity.instance);
        } else {
            showProgressDialog(folder, dataItems, activity);
        }
    }

    /**
     * Looks up the MediaStore _ID of the first row under contentUri whose DATA column equals path.
     * Returns -1 when an argument is null or empty (each case is reported), when no row matches,
     * or when the query throws.
     */
    private static long getMediaIdFromFilePath(Context context, Uri contentUri, String path) {
        long id = -1;

        if (context == null) {
            NullPointerException np_error = new NullPointerException("context is null");
            ErrorReporter.report(np_error);
            return -1;
        } else if (contentUri == null) {
            NullPointerException np_error = new NullPointerException("contentUri is null");
            ErrorReporter.report(np_error);
            return -1;
        } else if (TextUtils.isEmpty(path)) {
            NullPointerException np_error = new NullPointerException("path is empty");
            ErrorReporter.report(np_error);
            return -1;
        }

        try {
            ContentResolver contentResolver = context.getContentResolver();

            String whereClause = MediaStore.MediaColumns.DATA + "=?";
            String[] whereArgs = new String[]{path};
            String[] mediaProjection = {MediaStore.MediaColumns._ID};
            Cursor cursor = contentResolver.query(contentUri, mediaProjection, whereClause, whereArgs, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    id = Long.parseLong(cursor.getString(idColumn));
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getMediaIdFromFilePath err", e);
            ErrorReporter.report(e);
        }

        return id;
    }

    /**
     * Creates a MediaStore row for an existing file and returns its URI, or null when an argument
     * is missing, the file does not exist or the insert or update fails. The row is inserted with
     * IS_PENDING set to 1, then updated to 0, with the file name as display name.
     */
    private static Uri insertMediaRow(Context context, Uri baseUri, String path) {
        Uri result = null;

        if (context == null) {
            NullPointerException np_error = new NullPointerException("context is null");
            ErrorReporter.report(np_error);
            return null;
        } else if (baseUri == null) {
            NullPointerException np_error = new NullPointerException("contentUri is null");
            ErrorReporter.report(np_error);
            return null;
        } else if (TextUtils.isEmpty(path)) {
            NullPointerException np_error = new NullPointerException("path is empty");
            ErrorReporter.report(np_error);
            return null;
        }

        File file = new File(path);
        if (file.exists()) {
            try {
                ContentResolver resolver = context.getContentResolver();

                String mimeType;
                String relativePath;
                Uri contentUri;

                // The test is by reference: only the Images EXTERNAL_CONTENT_URI constant itself
                // selects the picture branch under Pictures/Public; any other URI takes the video
                // branch under Movies/Public.
                if (baseUri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
                    contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                    mimeType = "image/*";
                    VaultFileUtil.publicPicturesDir();
                    relativePath = Environment.DIRECTORY_PICTURES + "/Public";
                } else {
                    contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                    mimeType = "video/*";
                    VaultFileUtil.publicMoviesDir();
                    relativePath = Environment.DIRECTORY_MOVIES + "/Public";
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
                Uri inserted = resolver.insert(contentUri, contentValues);

                contentValues.clear();
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(inserted, contentValues, null, null);
                result = inserted;

            } catch (Exception e) {
                Log.e(LOG_TAG, "insertMediaRow err", e);
                ErrorReporter.report(e);
            }
        }

        if (DebugFlags.DEBUG) Log.d(LOG_TAG, "insertMediaRow - uri: " + (result != null ? result.toString() : "null"));
        return result;
    }

    /**
     * Only operation 1 gets the unhiding label; operations 2 and 3 both show hiding.
     */
    private void showProgressDialog(FolderItem folder, ArrayList items, Activity ctx) {
        String opText = this.operationType == 1
                ? VaultApp.getContext().getResources().getString(StringIds.unhiding)
                : VaultApp.getContext().getResources().getString(StringIds.hiding);

        progressView = new MediaPreviewDialog(ctx, folder, items, new MediaPreviewDialog.DialogListener() {
        }, opText);
        progressView.show();
    }

    /**
     * Only a ShareReceiverActivity is finished; MainActivity and other activities stay open.
     */
    private static void finishIfShareReceiver(Activity activity) {
        if (activity instanceof ShareReceiverActivity) activity.finish();
    }

    /**
     * Delete original files - callbacks
     */

    private static void onDeleteOriginalDismissed(Activity activity, DialogInterface dialog) {
        // Cancelling counts as keeping the originals: the pending list is dropped and no delete
        // request is made.
        pendingMediaItems.clear();
        finishIfShareReceiver(activity);
    }

    private static void onKeepOriginalClicked(ThemedDialog dialog, Activity activity, View v) {
        dialog.dismiss();
        pendingMediaItems.clear();
        finishIfShareReceiver(activity);
    }

    private static void onDeleteOriginalClicked(ThemedDialog dialog, Activity activity, View v) {
        try {
            dialog.dismiss();
            // Records from an earlier request are dropped so the later check covers this request
            // only.
            deletedFiles.clear();

            List<Uri> attempts = new ArrayList<Uri>();
            for (MediaItem i : pendingMediaItems) {
                Uri uri = null;
                Uri contentUri = null;

                // 0 = image, 1 = video
                if (i.getType() == 0) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                } else if (i.getType() == 1) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }

                // Get device ID
                long deviceId = getMediaIdFromFilePath(activity, contentUri, i.getPath());
                if (deviceId != -1) {
                    // Row exists
                    uri = ContentUris.withAppendedId(contentUri, deviceId);

                } else if (i.contentUri != null) {
                    // Row not found: use the media URI or insert a new row
                    if (i.contentUri.toString().startsWith("content://media/")) {
                        uri = i.contentUri;

                    } else {
                        uri = insertMediaRow(activity, contentUri, i.getPath());
                        if (uri == null) uri = i.contentUri;
                    }

                } else if (contentUri != null) {
                    // Fall back to the item's own media id
                    uri = ContentUris.withAppendedId(contentUri, i.getId());
                }

                // Only resolved items are recorded, so attempts and deletedFiles keep the same
                // length and order.
                if (uri != null) {
                    attempts.add(uri);
                    deletedFiles.add(new DeletedFileRecord(i.getPath(), uri));
                }
            }

            // Cleared before launching, so a later prompt finds the list empty.
            pendingMediaItems.clear();

            if (! attempts.isEmpty()) {
                AdManager2.onExternalActivity();

                try {
                    // The system confirmation result returns to the activity with request code
                    // 10121; deletedFiles stays filled for checkDeletedFilesAndShowInfo.
                    PendingIntent pi = MediaStore.createDeleteRequest(activity.getContentResolver(), attempts);
                    activity.startIntentSenderForResult(pi.getIntentSender(), 10121, null, 0, 0, 0, null);

                } catch (Exception e) {
                    // If the request cannot be built or launched, the first non-media URI is
                    // logged, a failure is shown for every attempted item and the records are
                    // dropped.
                    Log.e(LOG_TAG, "showDeleteOriginalFilesDialog err1", e);

                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Bad URI: ");
                    for (Uri u : attempts) {
                        if (u == null) continue;
                        String uri = u.toString();
                        if (! uri.startsWith("content://media/")) {
                            stringBuilder.append(uri);
                            break;
                        }
                    }
                    ErrorReporter.log(stringBuilder.toString());
                    ErrorReporter.report(e);

                    showDeleteResultDialog(activity, false, attempts.size());
                    deletedFiles.clear();
                }

            } else {
                // No item resolved to a URI, so there is nothing to delete and a share activity
                // just closes.
                finishIfShareReceiver(activity);
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "showDeleteOriginalFilesDialog err2", e);
            // Any other error drops both lists so no old records carry over to the next prompt.
            ErrorReporter.report(e);
            finishIfShareReceiver(activity);
            pendingMediaItems.clear();
            deletedFiles.clear();
        }
    }

    /**
     * Delete original files (Android 14) - callbacks
     */

    private static void onDeleteAndroid14Dismissed(Activity activity, DialogInterface dialog) {
        pendingMediaItems.clear();
        finishIfShareReceiver(activity);
    }

    /**
     * OK is the only choice on the Android 14 prompt and behaves like keep.
     */
    private static void onKeepAndroid14Clicked(ThemedDialog dialog, Activity activity, View v) {
        dialog.dismiss();
        pendingMediaItems.clear();
        finishIfShareReceiver(activity);
    }

    /**
     * Delete/denied result dialogs
     */

    private static void onResultDismissed(Activity activity, DialogInterface dialog) {
        finishIfShareReceiver(activity);
    }

    private static void onDeleteResultClicked(ThemedDialog dialog, Activity activity, View v) {
        dialog.dismiss();
        finishIfShareReceiver(activity);
    }

    private static void onDeniedDismissed(Activity activity, DialogInterface dialog) {
        finishIfShareReceiver(activity);
    }

    private static void onDeniedClicked(ThemedDialog dialog, Activity activity, View v) {
        dialog.dismiss();
        finishIfShareReceiver(activity);
    }

    /**
     * Runs off the UI thread and publishes one tick per item that gets through; a fatal result
     * sets aborted and stops the loop, and the sync service is started afterwards in every case,
     * aborted runs included.
     */
    protected Void doInBackground(Void... params) {
        progressCount = 0;

        if (operationType == 1) {
            // In unhide mode a non-fatal failure still counts: the tick is published and the cloud
            // delete is queued for that item.
            for (MediaEntry i : (ArrayList<MediaEntry>) items) {
                MediaOperationResult r = VaultFileUtil.unhideMedia((com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem) i, MainActivity.instance);
                if (! r.isSuccess() && r.isFatal()) {
                    aborted = true;
                    break;
                }
                publishProgress((Void) null);

                try {
                    // Queue a cloud delete for the unhidden file
                    String parent = new File(i.getPath()).getParent();
                    if (!parent.endsWith("/"))
                        parent = parent.concat("/");

                    // From Android 10 the cloud manager receives the path converted by
                    // toRelativePath instead of the absolute one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        parent = CloudTaskManager.getInstance().toRelativePath(parent);
                    CloudTaskManager.getInstance().queueTask(parent, "", i.getName(), "",
                            CloudTaskManager.OP_DELETE, i.getPath(), false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (operationType == 2 || operationType == 3) {
            // A new hide run drops any items still waiting for the delete-original prompt.
            pendingMediaItems.clear();

            for (MediaItem i : mediaItems) {
                try {
                    MediaOperationResult r = VaultFileUtil.importMedia(i, folder);
                    // A non-fatal failure with no imported path skips the item without a tick; one
                    // that still returns a path is handled like a success.
                    if (! r.isSuccess()) {
                        if (r.isFatal()) {
                            aborted = true;
                            break;
                        } else {
                            if (r.getPath() == null) continue;
                        }
                    }

                    // A camera shot (hide and delete from the device) leaves no plain copy.
                    if (operationType == 3) new File(i.getPath()).delete();

                    // From here on the imported copy is used, so the upload is queued with the
                    // vault path and name rather than the original's.
                    String importedFile = r.getPath();

                    File imported = new File(importedFile);
                    MediaItem mi = MediaItem.create(imported, i.getType());

                    // Unlike the unhide branch, no trailing slash is added to this parent here.
                    String parent = mi.getParentPath();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        parent = CloudTaskManager.getInstance().toRelativePath(parent);
                    CloudTaskManager.getInstance().queueTask(parent, "", mi.getName(), "",
                            CloudTaskManager.OP_UPLOAD, mi.getPath(), false);

                    publishProgress((Void) null);
                } catch (Exception e) {
                    // An exception ends work on this item only: no tick is published and the loop
                    // moves on.
                    Log.e(LOG_TAG, "doInBackground err", e);
                    ErrorReporter.report(e);
                }
            }
        }

        try {
            // A failure to start the sync service is printed and ignored, so the task still
            // finishes normally.
            CloudTaskManager.getInstance().startSyncService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    protected void onPostExecute(Void f) {
        // Runs on the UI thread once doInBackground returns.
        finishTask(f);
    }

    protected void onProgressUpdate(Void... progress) {
        updateProgress(progress);
    }

    /**
     * Dismisses the progress dialog, then passes the operation type and the aborted flag to the
     * listener; exceptions from either step are swallowed.
     */
    protected void finishTask(Void f) {
        super.onPostExecute(f);

        try {
            if (progressView != null) progressView.dismiss();
            if (listener != null) listener.onFinished(this, operationType, aborted);

        } catch (Exception ignored) { }
    }

    protected void updateProgress(Void... progress) {
        // The dialog gets the index before it is incremented, so the first tick shows item 0, the
        // second item 1, and so on.
        if (progressView != null) progressView.showItemOfType(progressCount, operationType);
        progressCount++;
        super.onProgressUpdate(progress);
    }

    /**
     * onFinished receives the task itself, its operationType and whether a fatal result stopped
     * the run.
     */
    public interface OperationCallback {
        void onFinished(VaultOperationRequest request, int operationCode, boolean aborted);
    }
}

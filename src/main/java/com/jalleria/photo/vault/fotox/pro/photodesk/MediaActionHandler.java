/*
 * Runs file actions on a list of media entries and reports the outcome to a listener. Each public
 * entry point stores its action in the static operationType and then opens either a FileOperation
 * menu or the rename dialog. When the user confirms, a MenuCallback stores a new OperationTask as
 * currentTask and runs it on AsyncTask's serial executor; for move, copy, export, unhide and
 * delete it also shows a MediaPreviewDialog that follows the progress. The task walks the items on
 * a background thread, and back on the main thread it passes the successful ones to the callback
 * and closes the dialog. onStop pauses the task, and onResume wakes it; renames are carried out
 * directly in onRename.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.jalleria.photo.vault.fotox.pro.cloud.CloudTaskManager;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.ItemPopupView;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import util.DebugFlags;
import app.listener.ResumeListener;
import model.MediaEntry;
import callbacks.ErrorReporter;
import media.MediaRepository;
import res.AppStrings;
import res.OperationCodes;

/**
 * All four static fields are shared by every handler instance. Constructing a new handler replaces
 * the callback for any task still running, and a running task picks its action from the
 * operationType that was set when the task was constructed.
 */
public class MediaActionHandler implements ResumeListener {
    private static OperationCallback callback = null;
    /**
     * The task started most recently. onResume and onStop act only on this one.
     */
    private static OperationTask currentTask = null;
    /**
     * Set by startOperation and cleared by onStop. Progress and finish code skip the dialog while
     * this is null.
     */
    private static MediaPreviewDialog cloudTask = null;
    /**
     * -1 means no action has been chosen yet, and onStop leaves the dialog alone in that case.
     */
    private static int operationType = -1;
    private FolderItem folder;
    /**
     * Set by setItem or setItems, and it must be set before any action starts. The rename dialog
     * and onRename read only its first entry.
     */
    private ArrayList items;
    /**
     * Only the ImageViewActivity constructor sets this. With the Context constructor it stays
     * null, and rename results then go to MainActivity.instance.
     */
    private ImageViewActivity activity;
    private Context context;
    /**
     * Set by showRenameDialog and used by onRename as the name of the task's FolderItem, so the
     * dialog must run first.
     */
    private String oldName;

    /**
     * Called on the main thread once per finished task. It receives the task's own action type,
     * the operation's folder, the handler's items, the entries that succeeded and the cancel flag.
     */
    public interface OperationCallback {
        void onOperationFinished(long operationType, FolderItem folderItem,
                                        ArrayList items, ArrayList results,
                                        boolean cancelled);
    }

    /**
     * These static bridges let the anonymous callbacks and the inner task reach the handler's
     * state. checkCloudOperation reads the shared operationType, so it reflects the latest chosen
     * action rather than the one the task captured.
     */
    static boolean checkCloudOperation(MediaActionHandler handler) {
        return handler.isCloudOperation();
    }

    static MediaPreviewDialog getCloudTask() {
        return cloudTask;
    }

    static OperationTask getCurrentTask() {
        return currentTask;
    }

    static ArrayList getItems(MediaActionHandler handler) {
        return handler.items;
    }

    static int getOperationType() {
        return operationType;
    }

    static void runPendingOperation(MediaActionHandler handler) {
        handler.startOperation();
    }

    /**
     * True for the five codes that show the progress dialog. REMOVE, RENAME and RENAME_FOLDER
     * return false, so those actions run without a dialog.
     */
    private boolean isCloudOperation() {
        return operationType == OperationCodes.MOVE || operationType == OperationCodes.COPY || operationType == OperationCodes.EXPORT || operationType == OperationCodes.UNHIDE || operationType == OperationCodes.DELETE;
    }

    static OperationCallback getCallback() {
        return callback;
    }

    /**
     * Always returns null, so the non-cloud branches in reportProgress and finishOperation do
     * nothing.
     */
    static ItemPopupView getDefaultView() {
        return null;
    }

    static void setCurrentTask(OperationTask task) {
        currentTask = task;
    }

    /**
     * With this constructor the activity stays null, so move and copy menus receive a null
     * activity.
     */
    public MediaActionHandler(Context context,
                              OperationCallback listener) {
        this.context = context;
        callback = listener;
    }

    /**
     * Needs both a context and a current task, and does nothing for non-cloud actions. Each call
     * builds a new dialog from the task's folder and items and replaces the static reference. It
     * runs after the task has been queued, so the dialog always follows a task that already
     * exists.
     */
    private void startOperation() {
        if (this.context != null && currentTask != null) {
            if (isCloudOperation()) {
                cloudTask = new MediaPreviewDialog(this.context, currentTask.getOperation().getFolder(), currentTask.getItems(), new MediaPreviewDialog.DialogListener() {
                }, "", 0);
                cloudTask.show();
            }
        }
    }

    /**
     * Used for every action except copy, move and the two renames. The task is built only when the
     * user confirms, so it captures operationType as it stands at that moment, not as it was when
     * the menu opened.
     */
    private void showMenu() {
        final FileOperation operation = new FileOperation(operationType, this.context, this.items, this.folder);
        operation.show(new MenuCallback() {
            @Override
            public boolean onItemsConfirmed(ArrayList items) {
                MediaActionHandler.setCurrentTask(new OperationTask(operation, items));
                try {
                    // SERIAL_EXECUTOR runs tasks one at a time in submission order. A rejected
                    // start is logged and reported, and runPendingOperation is called either way.
                    MediaActionHandler.getCurrentTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Long[0]);
                } catch (RejectedExecutionException ex) {
                    Log.e("MenuTask", "runMenu err1", ex);
                    ErrorReporter.report(ex);
                }
                MediaActionHandler.runPendingOperation(MediaActionHandler.this);
                return true;
            }

            @Override
            public boolean onItemsConfirmedInFolder(ArrayList items, FolderItem folder) {
                MediaActionHandler.setCurrentTask(new OperationTask(operation, items, folder));
                try {
                    MediaActionHandler.getCurrentTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Long[0]);
                } catch (RejectedExecutionException ex) {
                    Log.e("MenuTask", "runMenu err2", ex);
                    ErrorReporter.report(ex);
                }
                MediaActionHandler.runPendingOperation(MediaActionHandler.this);
                return true;
            }
        });
    }

    /**
     * Same confirm-and-run flow as showMenu, but b and the activity are passed on to
     * FileOperation. move() and copy() pass true, while handleOperation passes false.
     */
    private void showMoveCopyMenu(boolean b) {
        final FileOperation fileOperation = new FileOperation(operationType, this.context, this.items, this.folder, b, this.activity);
        fileOperation.show(new MenuCallback() {
            @Override
            public boolean onItemsConfirmed(ArrayList items) {
                MediaActionHandler.setCurrentTask(new OperationTask(fileOperation, items));
                try {
                    MediaActionHandler.getCurrentTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Long[0]);
                } catch (RejectedExecutionException ex) {
                    Log.e("MenuTask", "runMenuMoveCopy err1", ex);
                    ErrorReporter.report(ex);
                }
                MediaActionHandler.runPendingOperation(MediaActionHandler.this);
                return true;
            }

            @Override
            public boolean onItemsConfirmedInFolder(ArrayList items, FolderItem folder) {
                MediaActionHandler.setCurrentTask(new OperationTask(fileOperation, items, folder));
                try {
                    MediaActionHandler.getCurrentTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Long[0]);
                } catch (RejectedExecutionException ex) {
                    Log.e("MenuTask", "runMenuMoveCopy err2", ex);
                    ErrorReporter.report(ex);
                }
                MediaActionHandler.runPendingOperation(MediaActionHandler.this);
                return true;
            }
        });
    }

    /**
     * Launches InputDialogActivity with request code 880. Entries of type 2, which onRename treats
     * as folders, show their full name, while other entries have their extension removed. For
     * example, if getExtension gives ".jpg" for "beach.jpg", the dialog offers "beach" and
     * onRename later appends ".jpg" again. The item list must hold at least one entry.
     */
    private void showRenameDialog(boolean b) {
        Intent intent = new Intent(this.context, InputDialogActivity.class);
        intent.putExtra("input_dialog_type", 2);
        intent.putExtra("input_dialog_title", context.getString(AppStrings.RENAME_TITLE));
        MediaEntry entry = (MediaEntry) this.items.get(0);
        if (entry.getType() != 2) {
            this.oldName = FileOperation.stripExtension(entry.getName(), FileOperation.getExtension(entry.getName(), entry.getType()));
        } else {
            this.oldName = entry.getName();
        }
        intent.putExtra("input_dialog_old_name", this.oldName);
        // b is true only when called from rename(). With b set and a known activity, the result
        // returns to the image viewer; otherwise it goes to MainActivity.instance, which must
        // exist.
        if (b && this.activity != null) {
            this.activity.startActivityForResult(intent, 880);
        } else {
            MainActivity.instance.startActivityForResult(intent, 880);
        }
    }

    public MediaActionHandler(OperationCallback listener, ImageViewActivity activity) {
        context = activity;
        this.activity = activity;
        callback = listener;
    }

    public void move() {
        operationType = OperationCodes.MOVE;
        showMoveCopyMenu(true);
    }

    public void copy() {
        operationType = OperationCodes.COPY;
        showMoveCopyMenu(true);
    }

    public void rename() {
        operationType = OperationCodes.RENAME;
        showRenameDialog(true);
    }

    /**
     * Routes by code. RENAME and RENAME_FOLDER open the rename dialog; COPY and MOVE open the
     * move/copy menu with false; any other code, such as REMOVE or DELETE, opens the plain menu.
     * The code is stored first because the menus and the later tasks read it.
     */
    public void handleOperation(int operation) {
        operationType = operation;
        if (operation != OperationCodes.RENAME && operation != OperationCodes.RENAME_FOLDER) {
            if (operation != OperationCodes.COPY && operation != OperationCodes.MOVE) {
                showMenu();
            } else {
                showMoveCopyMenu(false);
            }
        } else {
            showRenameDialog(false);
        }
    }

    /**
     * Acts only on an unfinished task that onStop paused. resume wakes its background thread, and
     * startOperation shows a fresh dialog for cloud actions in place of the one onStop dismissed.
     */
    @Override
    public void onResume() {
        if (currentTask != null && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
            if (currentTask.isPaused()) {
                currentTask.resume();
                startOperation();
            }
        }
    }

    /**
     * The dialog is dismissed and set to null so progress and finish code skip it while the screen
     * is stopped. The pause takes effect at the task's next item check, so an item already being
     * processed completes first.
     */
    @Override
    public void onStop() {
        if (operationType != -1 && isCloudOperation() && cloudTask != null) {
            cloudTask.dismiss();
            cloudTask = null;
        }
        if (currentTask != null) {
            currentTask.setPaused(true);
        }
    }

    /**
     * Runs the current action into a new folder with the given name. Only entries of type 2
     * contribute media, looked up through MediaRepository by their names. If any media are found,
     * only those go to processMediaItems; otherwise the original items go to processItems.
     * Example: folder Trips holding 3 media plus one plain file sends just the 3 media.
     */
    public void onNewFolderCreated(String name) {
        FolderItem customFolder = new FolderItem(name);
        final FileOperation operation = new FileOperation(operationType, this.context, this.items, customFolder);
        ArrayList mediaItems = new ArrayList();
        for (MediaEntry entry : (ArrayList<MediaEntry>) items) {
            if (entry.getType() != 2) {
                continue;
            }
            for (MediaItem mediaItem : (ArrayList<MediaItem>) MediaRepository.getFolderMedia(entry.getName())) {
                mediaItems.add(mediaItem);
            }
        }
        MenuCallback operationCallback = new MenuCallback() {
            @Override
            public boolean onItemsConfirmed(ArrayList items) {
                MediaActionHandler.setCurrentTask(new OperationTask(operation, items));
                try {
                    MediaActionHandler.getCurrentTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Long[0]);
                } catch (RejectedExecutionException ex) {
                    Log.e("MenuTask", "onNewFolderCreated err1", ex);
                    ErrorReporter.report(ex);
                }
                MediaActionHandler.runPendingOperation(MediaActionHandler.this);
                return true;
            }

            @Override
            public boolean onItemsConfirmedInFolder(ArrayList items, FolderItem folder) {
                MediaActionHandler.setCurrentTask(new OperationTask(operation, items, folder));
                try {
                    MediaActionHandler.getCurrentTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Long[0]);
                } catch (RejectedExecutionException ex) {
                    Log.e("MenuTask", "onNewFolderCreated err2", ex);
                    ErrorReporter.report(ex);
                }
                MediaActionHandler.runPendingOperation(MediaActionHandler.this);
                return true;
            }
        };
        if (mediaItems.size() == 0) {
            operation.processItems(this.items, customFolder, operationCallback);
        } else {
            operation.processMediaItems(mediaItems, operationCallback);
        }
    }

    /**
     * Applies the name typed in the rename dialog. Non-folder entries get their old extension
     * back: "sunset" for /a/IMG_1.jpg becomes /a/sunset.jpg if getExtension yields ".jpg". Nothing
     * happens if the source is missing or renameTo fails, and an existing target only shows a
     * toast.
     */
    public void onRename(String name) {
        String newName;
        MediaEntry entry = (MediaEntry) this.items.get(0);
        if (entry.getType() != 2) {
            newName = name + FileOperation.getExtension(entry.getName(), entry.getType());
        } else {
            newName = name;
        }
        String oldPath = entry.getPath();
        File fromFile = new File(oldPath);
        // The new path is the new name in the same parent folder.
        String newPath = new File(fromFile.getParentFile(), newName).getPath();
        File toTile = new File(newPath);
        if (!fromFile.exists()) {
            return;
        }
        if (toTile.exists()) {
            if (entry.getType() != 2) {
                Toast.makeText(this.context, AppStrings.FILE_EXISTS, Toast.LENGTH_SHORT).show();
                return;
            } else {
                Toast.makeText(this.context, AppStrings.FOLDER_EXISTS, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!fromFile.renameTo(toTile)) {
            return;
        }
        // The folder keeps the old name from showRenameDialog but points at the renamed path.
        FolderItem folder = new FolderItem(this.oldName);
        folder.setPath(toTile.getPath());
        final FileOperation operation = new FileOperation(operationType, this.context, this.items, folder);
        if (entry.getType() == 2) {
            try {
                // keeps the IOException handler reachable for the compiler
                if (false) {
                    throw (IOException) null;
                }
                String oldPath2 = fromFile.getPath();
                // Both paths get a trailing slash so they match as directory prefixes; for
                // example, /x/Trips becomes /x/Trips/.
                if (!oldPath2.endsWith("/")) {
                    oldPath2 = oldPath2 + "/";
                }
                String newPath2 = toTile.getPath();
                if (!newPath2.endsWith("/")) {
                    newPath2 = newPath2 + "/";
                }
                String cloudOldPath = oldPath2;
                String cloudNewPath = newPath2;
                // From API 29 the cloud job uses paths made relative by CloudTaskManager. The
                // absolute new path is still passed as a separate argument.
                if (Build.VERSION.SDK_INT >= 29) {
                    cloudOldPath = CloudTaskManager.getInstance().toRelativePath(oldPath2);
                    cloudNewPath = CloudTaskManager.getInstance().toRelativePath(newPath2);
                }
                CloudTaskManager.getInstance().queueTask(cloudOldPath, cloudNewPath, "", "", CloudTaskManager.OP_RENAME_FOLDER, newPath2, false);
                CloudTaskManager.getInstance().startSyncService();
            } catch (IOException ex) {
                Log.e("MenuTask", "onRename err1", ex);
                ErrorReporter.report(ex);
            }
        }
        // File renames run the task first, then queue a cloud job naming the parent folder and the
        // old and new file names. Under RENAME the task marks every item as successful, and since
        // RENAME is not a cloud action, startOperation shows no dialog.
        if (entry.getType() != 2) {
            currentTask = new OperationTask(operation, this.items);
            try {
                currentTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Long[0]);
            } catch (RejectedExecutionException ex) {
                Log.e("MenuTask", "onRename err2", ex);
                ErrorReporter.report(ex);
            }
            startOperation();
            try {
                // keeps the IOException handler reachable for the compiler
                if (false) {
                    throw (IOException) null;
                }
                String parent = fromFile.getParent();
                if (!parent.endsWith("/")) {
                    parent = parent + "/";
                }
                String cloudFolder = parent;
                if (Build.VERSION.SDK_INT >= 29) {
                    cloudFolder = CloudTaskManager.getInstance().toRelativePath(parent);
                }
                CloudTaskManager.getInstance().queueTask(cloudFolder, "", fromFile.getName(), toTile.getName(), CloudTaskManager.OP_RENAME, fromFile.getPath(), false);
                CloudTaskManager.getInstance().startSyncService();
                // Both exits return, so file renames never reach the task below; only folder
                // entries do.
                return;
            } catch (IOException ex) {
                Log.e("MenuTask", "onRename err3", ex);
                ErrorReporter.report(ex);
                return;
            }
        }
        // Folder entries reach this point after queuing their cloud job, and the task lets the
        // callback report the rename.
        currentTask = new OperationTask(operation, this.items);
        try {
            currentTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Long[0]);
        } catch (RejectedExecutionException ex) {
            Log.e("MenuTask", "onRename err4", ex);
            ErrorReporter.report(ex);
        }
        startOperation();
    }

    public void setItem(MediaEntry entry) {
        this.items = new ArrayList();
        this.items.add(entry);
    }

    /**
     * Keeps the caller's list itself, so later changes to it show up in the item list that
     * finishOperation passes to the callback.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * An inner, non-static class so finishOperation can pass the handler's item list to the
     * callback. Each task is started once, on the serial executor.
     */
    public class OperationTask extends AsyncTask {
        PauseLock lock = new PauseLock();
        private ArrayList results = new ArrayList();
        /**
         * Declared volatile so the background loop sees onStop's change without holding the lock.
         */
        volatile boolean paused = false;
        boolean cancelled = false;
        private final int taskOperationType = MediaActionHandler.operationType;
        FileOperation operation;
        ArrayList items;
        FolderItem folder;

        /**
         * The monitor the background thread waits on while paused. awaitResume re-checks the flag
         * in a loop, so a wake-up that arrives while still paused simply waits again. Any
         * exception, including an interrupt, ends the wait early. notifyAll must run inside
         * synchronized, or it throws IllegalMonitorStateException.
         */
        private class PauseLock {

            public synchronized void awaitResume() {
                try {
                    while (paused) {
                        wait();
                    }
                } catch (Exception e) {
                }
            }

            synchronized void notifyWaiters() {
                try {
                    notifyAll();
                } catch (Exception ex) {

                }
            }
        }

        OperationTask(FileOperation operation, ArrayList items) {
            this.operation = operation;
            this.items = items;
        }

        OperationTask(FileOperation operation, ArrayList items, FolderItem folder) {
            this.operation = operation;
            this.items = items;
            this.folder = folder;
        }

        FileOperation getOperation() {
            return this.operation;
        }

        public ArrayList getItems() {
            return this.items;
        }

        /**
         * Processes items in order, checking cancel and then pause before each one. Entries whose
         * action returns true go into results, but the return value is only the last item's
         * outcome. Example: succeed, fail, succeed leaves two results and returns true, while an
         * empty list returns false. A type that matches no branch leaves operationResult false, so
         * nothing is recorded.
         */
        protected Boolean runOperation(Long... pathList) {
            results.clear();
            boolean operationResult = false;
            int i = 0;
            for (Object item : items) {
                if (cancelled) {
                    break;
                }
                if (paused) {
                    waitIfPaused();
                }
                MediaEntry entry = (MediaEntry) item;
                if (this.taskOperationType == OperationCodes.REMOVE) {
                    operationResult = operation.remove(entry, false);
                } else if (this.taskOperationType == OperationCodes.MOVE) {
                    operationResult = operation.moveTo(entry, this.folder);
                } else if (this.taskOperationType == OperationCodes.COPY) {
                    operationResult = operation.copyTo(entry, this.folder);
                } else if (this.taskOperationType == OperationCodes.UNHIDE) {
                    operationResult = operation.unhide(entry);
                } else if (this.taskOperationType == OperationCodes.DELETE) {
                    operationResult = operation.delete(entry);
                } else if (this.taskOperationType == OperationCodes.RENAME || this.taskOperationType == OperationCodes.RENAME_FOLDER) {
                    operationResult = true;
                }
                if (operationResult) {
                    this.results.add(entry);
                }
                // Sends the zero-based index after every item, whether or not it succeeded;
                // reportProgress forwards it to the dialog.
                publishProgress(new Integer[]{Integer.valueOf(i)});
                i++;
            }
            return operationResult;
        }

        public boolean isPaused() {
            return this.paused;
        }

        /**
         * Tasks are started with an empty Long array, so the cast holds; runOperation does not use
         * the argument.
         */
        @Override
        protected Object doInBackground(Object[] pathList) {
            return runOperation((Long[]) pathList);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishOperation((Boolean) result);
        }

        @Override
        protected void onProgressUpdate(Object[] progress) {
            reportProgress((Integer[]) progress);
        }

        /**
         * Runs on the main thread after the loop finishes. It resets the main toolbar when
         * MainActivity exists, reports to the callback, and closes the dialog for cloud actions.
         * The cloud check reads the shared type as it stands at this moment.
         */
        protected void finishOperation(Boolean result) {
            if (MainActivity.instance != null) {
                MainActivity.instance.getFolderController().switchToolbar(0);
            }
            if (this.cancelled && DebugFlags.DEBUG) {
                Log.d("MenuTask", "OperationTask ::: CANCEL");
            }
            if (getCallback() != null) {
                getCallback().onOperationFinished(this.taskOperationType, this.operation.getFolder(), MediaActionHandler.getItems(MediaActionHandler.this), this.results, this.cancelled);
            }
            if (MediaActionHandler.checkCloudOperation(MediaActionHandler.this)) {
                if (MediaActionHandler.getCloudTask() != null) {
                    MediaActionHandler.getCloudTask().dismiss();
                }
            } else if (MediaActionHandler.getDefaultView() != null) {
            }
        }

        /**
         * The dialog may be null after onStop, and in that case the index is dropped.
         */
        protected void reportProgress(Integer... progress) {
            if (MediaActionHandler.checkCloudOperation(MediaActionHandler.this)) {
                if (MediaActionHandler.getCloudTask() != null) {
                    MediaActionHandler.getCloudTask().showItem(progress[0].intValue());
                }
            } else if (MediaActionHandler.getDefaultView() != null) {
            }
            super.onProgressUpdate(progress);
        }

        /**
         * The flag is cleared before notifying so that the woken thread's while check lets it out.
         */
        void resume() {
            this.paused = false;
            this.lock.notifyWaiters();
        }

        /**
         * Only sets the flag. A pause takes hold at the next item, and clearing the flag here does
         * not wake a thread that is already waiting; resume does that.
         */
        public void setPaused(boolean paused) {
            this.paused = paused;
        }

        public void waitIfPaused() {
            this.lock.awaitResume();
        }
    }

    /**
     * The two confirmations a FileOperation menu can send: plain items, or items together with a
     * chosen target folder.
     */
    interface MenuCallback {
        boolean onItemsConfirmed(ArrayList items);

        boolean onItemsConfirmedInFolder(ArrayList items, FolderItem folder);
    }
}

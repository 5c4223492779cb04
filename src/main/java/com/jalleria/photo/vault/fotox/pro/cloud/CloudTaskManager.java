/*
 * Keeps a persisted queue of cloud sync operations and builds it by comparing local vault files
 * with the server's backup listing. startBackupTask runs two BackupDataTask passes in order. The
 * first fetches the listing and queues downloads for files that are missing locally or have
 * another size. The second fetches the listing again and queues uploads for local files the server
 * lacks or holds at another size. Every queue change reloads the list from AppPreferences, edits
 * it and writes it back under one lock, so the stored string is the source of truth.
 * CloudSyncService reads the head with getNextTask and drops it with removeCurrentTask.
 */
package com.jalleria.photo.vault.fotox.pro.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import callbacks.AccountStore;
import callbacks.ErrorReporter;

import broadcast.BroadcastHelper;

import media.storage.MediaFileUtils;

import util.DebugFlags;
import util.HttpClient;

public class CloudTaskManager implements BackupDataTask.BackupTaskListener {
    public static String TAG = "CloudTaskList";

    public static String ACTION_INTENT = "Clound_Valt_X_Intent";
    public static String EXTRA_STATUS_CHANGED = "Clound_Valt_X_status_changed";

    /**
     * Operation codes are stored in each key's mimeType field, and the queue uses that field to
     * decide premium gating, path normalization and duplicate handling.
     */
    public static String OP_COPY = "opcopy";
    public static String OP_MOVE = "opmove";
    public static String OP_UPLOAD = "opupload";
    static String OP_DOWNLOAD = "opdownload";
    public static String OP_DELETE = "opdelete";
    public static String OP_RENAME = "oprename";
    public static String OP_RENAME_FOLDER = "oprenamefolder";
    static String OP_ACTIVATE_USER = "opactivateuser";
    static String OP_SUSPEND_USER = "opsuspenduser";
    public static String OP_DELETE_USER = "opdeleteuser";

    private static String S3_BASE_URL = "https://s3-eu-west-1.amazonaws.com/example-bucket/";

    private static CloudTaskManager instance;
    /**
     * Last parsed "items" array from the server; both parseBackupJson and parseRemoteFiles set it,
     * and createRestoreTasks2 returns early while it is null.
     */
    private JSONArray backupItems;
    /**
     * Guards tasks across load, edit and save; because it is reentrant, addTask,
     * flushDeferredTasks and removeCurrentTask can hold it while loadTasksFromPrefs and
     * saveTasksToPrefs take it again.
     */
    private Lock lock = new ReentrantLock();
    /**
     * True from startBackupTask until the second, list-only pass finishes, so repeated calls start
     * no new chain.
     */
    private boolean running = false;
    private BackupDataTask backupTask;
    private ArrayList<CloudSyncKey> tasks = new ArrayList<>();
    /**
     * Tasks gathered during a scan without touching preferences; flushDeferredTasks merges them
     * into the stored queue in one locked write.
     */
    private ArrayList<CloudSyncKey> deferredTasks = new ArrayList<>();

    private ArrayList<File> localFiles = new ArrayList<>();
    /**
     * Server file sizes keyed by the path relative to the vault folder, so that local and remote
     * paths under different storage roots can be compared.
     */
    private HashMap<String, Integer> remoteSizes = new HashMap<>();
    public long backupDate;
    /**
     * Maps an old folder path to the new relative path already queued for rename during the
     * current restore, so each folder gets a single rename task.
     */
    private final HashMap<String, String> renamedFolders = new HashMap<>();

    private CloudTaskManager() {
    }

    private void parseBackupJson(String s) {

        try {
            JSONObject jsonObject = new JSONObject(s);
            backupDate = jsonObject.getLong("backupdate");
            backupItems = jsonObject.getJSONArray("items");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    private void removeDuplicateTasks() {
        if (tasks == null || tasks.isEmpty()) return;
        if (DebugFlags.DEBUG)
            Log.d(TAG, "removeDuplicateTasks - list before: " + tasks.toString());

        // LinkedHashSet drops duplicates while keeping the original order
        LinkedHashSet<CloudSyncKey> hs = new LinkedHashSet<>(tasks);
        // Duplicates are judged by CloudSyncKey's equals and hashCode, and the first occurrence
        // keeps its position.
        tasks.clear();
        tasks.addAll(hs);
        if (DebugFlags.DEBUG)
            Log.d(TAG, "removeDuplicateTasks - list after: " + tasks.toString());
    }

    private void saveTasksToPrefs() {
        try {
            lock.lock();
            android.os.Process.getThreadPriority(android.os.Process.myTid());
            StringBuilder listToSave = new StringBuilder();
            // The marker is appended only between entries, so three tasks give task, marker, task,
            // marker, task; an empty list stores an empty string, which loadTasksFromPrefs reads
            // as no tasks.
            for (int i = 0, length = tasks.size(); i < length; i++) {
                CloudSyncKey val = tasks.get(i);
                listToSave.append(val.toString());
                if (i + 1 < length) listToSave.append(AppPreferences.ASTERISK_MARKER);
            }
            AppPreferences.getInstance().setTaskList(listToSave.toString());
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    static void sendStatusChanged(int status, int qty) {
        AppPreferences.getInstance().setCloudCurrentStatus(status);
        // The status is persisted, while the broadcast carries only the quantity under
        // EXTRA_STATUS_CHANGED.
        Intent msg = new Intent(ACTION_INTENT);
        msg.putExtra(EXTRA_STATUS_CHANGED, qty);
        BroadcastHelper.getInstance(VaultApp.getAppContext()).sendBroadcast(msg);
    }

    private CloudSyncKey parseTask(String p) {
        String[] parts = p.split(AppPreferences.ESCAPED_LT_GT_MARKER);
        // Fields are read in the order userId, deviceId, token, folderId, fileName, mimeType,
        // checksum; any other part count returns null and loadTasksFromPrefs drops the entry.
        if (parts != null && parts.length == 7) {
            CloudSyncKey key = new CloudSyncKey();
            key.userId = parts[0];
            key.deviceId = parts[1];
            key.token = parts[2];
            key.folderId = parts[3];
            key.fileName = parts[4];
            key.mimeType = parts[5];
            key.checksum = parts[6];
            return key;
        }
        return null;
    }

    private void queueRenameFolder(String oldRelativePath, String newRelativePath) {
        // Applies only on Android 10 and later, only when the folder really changes and only when
        // that same change was not already queued in this restore. For example,
        // "/storage/emulated/0/.FotoX/trip/" to "/.FotoX/trip/" is queued for the first file and
        // skipped for later files in that folder; it goes through addTask right away, not the
        // deferred batch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                oldRelativePath != null && !oldRelativePath.equals(newRelativePath) &&
                newRelativePath != null && !newRelativePath.equals(renamedFolders.get(oldRelativePath))) {
            queueTask(oldRelativePath, newRelativePath, "", "", CloudTaskManager.OP_RENAME_FOLDER, oldRelativePath, false);
            renamedFolders.put(oldRelativePath, newRelativePath);
        }
    }

    private void addTask(CloudSyncKey key) {
        // Non-premium users may only queue suspend-user and download operations; any other
        // operation is dropped without notice.
        if (!AppPreferences.getInstance().isPremium() && !key.mimeType.contentEquals(OP_SUSPEND_USER) &&
                !key.mimeType.contentEquals(OP_DOWNLOAD))
            return;

        lock.lock();
        try {
            // Reloading first means a task stored by another path since the last read is kept when
            // the list is saved back.
            loadTasksFromPrefs();

            if (key.mimeType.contentEquals(OP_DOWNLOAD)) {
                key = normalizeDownloadTask(key);
            }

            tasks.add(key);

            // Only uploads are deduplicated here; deferred batches are deduplicated in
            // flushDeferredTasks.
            if (key.mimeType.contentEquals(OP_UPLOAD))
                removeDuplicateTasks();
            saveTasksToPrefs();
        } finally {
            lock.unlock();
        }
    }

    private void addDeferredTask(CloudSyncKey key) {
        // Download paths are made relative before being held, matching what addTask does for
        // immediate downloads.
        if (key.mimeType.contentEquals(OP_DOWNLOAD)) {
            key = normalizeDownloadTask(key);
        }
        deferredTasks.add(key);
    }

    private CloudSyncKey normalizeDownloadTask(CloudSyncKey key) {
        // Only deviceId (the folder) and token are rewritten; null or empty values stay as they
        // are.
        if (key.deviceId != null && key.deviceId.length() > 0) {
            key.deviceId = toRelativePath(key.deviceId);
        }
        if (key.token != null && key.token.length() > 0) {
            key.token = toRelativePath(key.token);
        }

        return key;
    }

    private void flushDeferredTasks() {
        if (deferredTasks.size() == 0) return;
        lock.lock();
        try {
            loadTasksFromPrefs();
            // Deferred keys are appended after the stored ones before the whole list is
            // deduplicated, so a task that is already queued keeps its place.
            for (int i = 0; i < deferredTasks.size(); i++) {
                CloudSyncKey key = deferredTasks.get(i);
                tasks.add(key);
            }
            removeDuplicateTasks();
            saveTasksToPrefs();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally, so a failed flush does not replay the same batch on the next
            // scan.
            deferredTasks.clear();
            lock.unlock();
        }
    }

    private boolean parseRemoteFiles(String json) {
        try {
            // No listing (the 204 case passes null) leaves remoteSizes empty, so every local file
            // counts as missing and is queued for upload.
            if (json == null || json.length() == 0) {
                remoteSizes.clear();
                return true;
            }

            JSONObject jsonObject = new JSONObject(json);
            backupItems = jsonObject.getJSONArray("items");
            remoteSizes.clear();

            // A malformed entry is skipped on its own; only a top-level JSON error makes the
            // method return false, and then no upload tasks are created.
            for (int i = 0; i < backupItems.length(); i++) {
                try {
                    JSONObject jsonObjectItem = backupItems.getJSONObject(i);
                    String folder = jsonObjectItem.getString("folder");
                    String file = jsonObjectItem.getString("displayname");
                    String size = jsonObjectItem.getString("size");

                    // For example, folder "/storage/emulated/0/.FotoX/a/" plus "b.jpg" gives the
                    // key "/.FotoX/a/b.jpg".
                    String relativeServerFileName = toRelativePath(folder + file);
                    remoteSizes.put(relativeServerFileName, Integer.parseInt(size));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    private boolean collectFiles(File root) {
        try {
            // Recurses into subfolders and appends every file whose path does not contain
            // ".nomedia" to localFiles; it returns false when root is not a directory or listing
            // it throws.
            if (root.isDirectory()) {
                File[] files = root.listFiles();
                for (File file : files) {
                    if (file.isDirectory()) {
                        collectFiles(file);
                    } else {
                        if (!file.getAbsolutePath().contains(".nomedia"))
                            localFiles.add(file);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void queueUploadTask(File file) {
        String directory = file.getParent();
        // A trailing slash is added so the folder joins with file names the same way server
        // entries join folder and displayname.
        if(!directory.endsWith("/")) directory = directory.concat("/");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            directory = toRelativePath(directory);
        }
        // Upload keys hold the folder in deviceId, the file name in folderId and the absolute
        // local path in checksum, and stay deferred until the scan ends.
        queueTask(directory, "", file.getName(), "", OP_UPLOAD, file.getAbsolutePath(), true);
    }

    private void createUploadTasks(String items) {

        try {
            // Cleared so that files from a previous scan are not queued again.
            localFiles.clear();

            // Android 10 and later scan MediaFileUtils.folderPath and older versions scan
            // legacyFolderPath; if either the listing or the folder walk fails, nothing is queued,
            // but the finally block still runs.
            if (parseRemoteFiles(items) && collectFiles(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? new File(MediaFileUtils.folderPath) : new File(MediaFileUtils.legacyFolderPath))) {
                for (int i = 0; i < localFiles.size(); i++) {
                    File localFile = localFiles.get(i);
                    String localAbsolutePath = localFile.getAbsolutePath();
                    String relativeLocalFileName = toRelativePath(localAbsolutePath);
                    Integer fileSizeRemote = remoteSizes.get(relativeLocalFileName);
                    if (fileSizeRemote == null) {
                        if (DebugFlags.DEBUG)
                            Log.d(TAG, "File not found, Creating uploadTask for File: " + localAbsolutePath);
                        queueUploadTask(localFile);
                    } else if (fileSizeRemote != localFile.length()) {
                        if (DebugFlags.DEBUG)
                            Log.d(TAG, "Size doesn't match, Creating uploadTask for File: " + localAbsolutePath + ", index: " + i);
                        queueUploadTask(localFile);
                    } else {
                        if (DebugFlags.DEBUG)
                            Log.d(TAG, "Duplicate File on Server, File: " + localAbsolutePath);
                    }
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, "createUploadTasks err: " + ex.getMessage(), ex);
            ErrorReporter.report(ex);
        } finally {
            // Runs even after an error, so uploads found before a failure are still stored and the
            // sync service is started to work through the queue.
            flushDeferredTasks();
            CloudSyncService.startSyncService(VaultApp.getAppContext(), true, false, null);
        }
    }

    private boolean fileMatchesSize(String aPath, String aExpectedLen) {
        try {
            File file = new File(aPath);
            // A missing file or a non-numeric expected size gives false, which makes
            // createRestoreTasks2 queue a download.
            if (file.exists()) {
                long expectedLen = Long.parseLong(aExpectedLen);
                long actualLen = file.length();
                return (actualLen == expectedLen);
            }
        } catch (Exception e) {
            Log.e(TAG, "fileExists err", e);
            ErrorReporter.report(e);
        }
        return false;
    }

    public static CloudTaskManager getInstance() {
        // Created lazily on first use; every caller shares this one instance and its task list.
        if (instance == null) instance = new CloudTaskManager();
        return instance;
    }

    private void loadTasksFromPrefs() {
        try {

            lock.lock();
            android.os.Process.getThreadPriority(android.os.Process.myTid());

            // The list is rebuilt from preferences on every call, so getNextTask and getTaskCount
            // reflect the stored queue.
            tasks.clear();
            String listFromPref = AppPreferences.getInstance().getTaskList();
            if (DebugFlags.DEBUG)
                Log.d(TAG, "List from shared pref: " + listFromPref);
            if (listFromPref == null || listFromPref.length() == 0) {
                return;
            }

            // parse
            String[] parts = listFromPref.split(AppPreferences.ESCAPED_ASTERISK_MARKER);
            if (parts.length > 0) {
                for (int i = 0; i < parts.length; i++) {
                    String taskString = parts[i];
                    CloudSyncKey task = parseTask(taskString);
                    if (task != null) {
                        tasks.add(task);
                    }
                }
            }

        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes the queue head (index 0), which is the task getNextTask returns.
     */
    void removeCurrentTask() {
        lock.lock();
        try {
            loadTasksFromPrefs();
            // Callers should only use this after getNextTask returned a task; with an empty stored
            // queue, remove(0) throws IndexOutOfBoundsException.
            tasks.remove(0);
            saveTasksToPrefs();
        } finally {
            lock.unlock();
        }
    }

    public void startBackupTask() {
        if (!running) {
            // First pass: not list-only, restore enabled, started after 10000 ms;
            // onBackupTaskFinished then chains the upload pass.
            backupTask = new BackupDataTask(this, false, true, 10000);
            backupTask.execute(null, null);
            running = true;
        }
    }

    public void startSyncService() {
        CloudSyncService.startSyncService(VaultApp.getAppContext(), false, false, null);
    }

    void startUploadService(Context context) {
        try {
            CloudSyncService.startSyncService(context, false, false, null);

        } catch (VerifyError e) {
            Log.e(TAG, "startUploadService VerifyError", e);
            ErrorReporter.report(e);
        }
    }

    public void queueActivateUser(String aFolderId) {
        // A null id is replaced before queuing; the id is carried in the key's checksum field.
        if (aFolderId == null) aFolderId = "debug test";
        queueTask("", "", "", "", CloudTaskManager.OP_ACTIVATE_USER, aFolderId, false);
        CloudSyncService.startSyncService(VaultApp.getAppContext(), true, false, null);
    }

    public boolean hasPendingActivation() {
        loadTasksFromPrefs();
        if (tasks == null || tasks.isEmpty()) return false;
        ArrayList<CloudSyncKey> tasksCopy = new ArrayList<>(tasks);
        for (CloudSyncKey key : tasksCopy) {
            if (key == null || key.mimeType == null) continue;
            if (key.mimeType.contentEquals(CloudTaskManager.OP_ACTIVATE_USER))
                return true;
        }
        return false;
    }

    public void queueTask(String deviceId, String token, String folderId, String fileName, String mimeType, String checksum, boolean defer) {
        if (!AppPreferences.getInstance().isPremium() && !mimeType.contentEquals(CloudTaskManager.OP_SUSPEND_USER) &&
                !mimeType.contentEquals(CloudTaskManager.OP_DOWNLOAD))
            return;

        String userId = AccountStore.getUserId(VaultApp.getAppContext());
        // Without a signed-in user, no operation of any kind is queued.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        CloudSyncKey key = new CloudSyncKey();
        key.userId = userId;
        key.deviceId = deviceId;
        key.token = token;
        key.folderId = folderId;
        key.fileName = fileName;
        key.mimeType = mimeType;
        key.checksum = checksum;
        // For delete-user, the checksum argument is replaced with this device's id.
        if (mimeType == CloudTaskManager.OP_DELETE_USER) {
            key.checksum = AccountStore.getDeviceId(VaultApp.getAppContext());
        }
        if (defer) {
            addDeferredTask(key);
        } else {
            addTask(key);
        }
    }

    boolean checkAccountStatus() {

        try {
            String userId = AccountStore.getUserId(VaultApp.getAppContext());
            // Returns false only for a 403; a missing user, other status codes and network errors
            // all count as valid, so the check does not stop the fetch in those cases.
            if (userId == null) return true;

            String API_URL = System.getProperty("cloud.api.url", "https://api.cloudbackup.example/backup/");
            String url = API_URL + userId + "/app/fotox";
            HttpClient.Response response = new HttpClient().get(url);

            int responseCode = response.statusCode;
            if (DebugFlags.DEBUG) Log.d(TAG, "Status Code " + responseCode);
            if (DebugFlags.DEBUG) Log.d(TAG, "Response " + response.body);

            // if account invalid, clear user id and report it
            if (responseCode == 403) {
                // A 403 signs the cloud account out and broadcasts statusFullSync with quantity 0.
                AppPreferences.getInstance().setCloudAccount(null);
                AppPreferences.getInstance().setCloudCurrentStatus(CloudSyncService.statusFullSync);
                sendStatusChanged(CloudSyncService.statusFullSync, 0);
                return false;
            }
            return true;

        } catch (Exception e) {
            Log.e(TAG, "getBackupData err", e);
            ErrorReporter.report(e);
        }

        return true;
    }

    public void clearTasks() {
        // The stored queue is emptied too, because saveTasksToPrefs writes an empty string for an
        // empty list.
        tasks.clear();
        saveTasksToPrefs();
    }

    public void createRestoreTasks2() {
        if (DebugFlags.DEBUG)
            Log.d(TAG, "createRestoreTasks() Called");

        if (backupItems == null) {
            if (DebugFlags.DEBUG)
                Log.d(TAG, "JSON Array is null!");
            return;
        }

        try {
            String userId = AccountStore.getUserId(VaultApp.getAppContext());
            if (userId == null) return;

            if (DebugFlags.DEBUG)
                Log.d(TAG, "createRestoreTasks() Json Array length: " + backupItems.length());

            // Reset here so that rename deduplication applies to a single restore run.
            renamedFolders.clear();

            for (int i = 0; i < backupItems.length(); i++) {
                JSONObject jsonObject = backupItems.getJSONObject(i);
                String folder = jsonObject.getString("folder");
                String file = jsonObject.getString("displayname");
                String serverFile = jsonObject.getString("file");
                String size = jsonObject.getString("size");

                // Entries with a ".." segment in the folder or the name are skipped, which keeps
                // restored files inside the storage location.
                if (hasParentReference(folder) || hasParentReference(file)) {
                    if (DebugFlags.DEBUG)
                        Log.d(TAG, "Skipping entry outside storage location: " + folder + file);
                    continue;
                }

                String relativeLocalFileName = toRelativePath(folder);

                // The local target is the storage root for this SDK level plus the relative
                // folder; for example, folder "/storage/emulated/0/.FotoX/a/" restores into the
                // root followed by "/.FotoX/a/" and the display name.
                String localRestoreFolder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                        AppPreferences.getInstance().getDefaultStorageLocationNew() + relativeLocalFileName :
                        AppPreferences.getInstance().getDefaultStorageLocation() + relativeLocalFileName;
                String localRestoreFile = localRestoreFolder + file;

                if (!fileMatchesSize(localRestoreFile, size)) {
                    if (DebugFlags.DEBUG)
                        Log.d(TAG, "Creating downloadTask for File: " + folder + file);
                    // Download keys hold the server folder in deviceId, the display name in
                    // folderId, the expected size in fileName and the URL (base, userId, "_",
                    // server file) in checksum.
                    String serverFileName = System.getProperty("cloud.download.url", S3_BASE_URL) + userId + "_" + serverFile;
                    queueTask(folder, "", file, size, OP_DOWNLOAD, serverFileName, true);
                } else {
                    if (DebugFlags.DEBUG)
                        Log.d(TAG, "File already exists, skipping file: " + folder + file);
                }

                // Runs for every entry that passed the ".." check, including files that already
                // exist, so a folder's rename is queued even when nothing in it needs downloading.
                queueRenameFolder(folder, relativeLocalFileName);
            }


        } catch (Exception ex) {
            Log.e(TAG, "createRestoreTasks err", ex);
            ErrorReporter.report(ex);
        } finally {
            // Downloads are stored as one deduplicated batch after the loop, behind any rename
            // tasks that addTask stored during it.
            flushDeferredTasks();
        }
    }


    @Override
    public void onBackupTaskFinished(BackupDataTask task) {
        // If the finished task was not list-only, the first pass is done and the upload pass
        // starts at once; the first pass's succeeded value is not checked, so the upload pass runs
        // even when the restore fetch failed.
        if (running) {
            if (!task.listOnly) {
                backupTask = new BackupDataTask(this, true, false, 0);
                backupTask.execute(null, null);
            } else {
                running = false;
            }
        }
    }

    public void queueSuspendUser() {
        // The checksum holds the operation code itself; suspend-user is one of the operations
        // allowed for non-premium users.
        queueTask("", "", "", "", CloudTaskManager.OP_SUSPEND_USER, CloudTaskManager.OP_SUSPEND_USER, false);
        CloudSyncService.startSyncService(VaultApp.getAppContext(), true, false, null);
    }

    public void executePendingTasksBeforeSync(String cloudFolderId) {
        if (DebugFlags.DEBUG) Log.d(TAG, "executePendingTasksBeforeSync");
        CloudSyncService.startSyncService(VaultApp.getAppContext(), true, true, cloudFolderId);
    }

    private static boolean hasParentReference(String path) {
        if (path == null) return false;
        // Splits on both forward slash and backslash, so "a/../b" and "a\..\b" are rejected, while
        // "a..b" is not.
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) return true;
        }
        return false;
    }

    public String toRelativePath(String folderName) {
        // Keeps the path from "/.FotoX/" onward; when that marker is at index 0, "/.Vault/" is
        // looked up instead. For example, "/storage/emulated/0/.FotoX/a/" gives "/.FotoX/a/", and
        // a path with neither marker, or one starting with "/.FotoX/" and lacking "/.Vault/", is
        // returned unchanged.
        int index = folderName.indexOf("/.FotoX/");
        if (index == 0) {
            index = folderName.indexOf("/.Vault/");
        }
        if (index > 0) {
            folderName = folderName.substring(index);
        }
        return folderName;
    }

    boolean fetchBackupData(boolean createUploadTasks, boolean startRestore) {
        try {
            if (DebugFlags.DEBUG)
                Log.d(TAG, "getBackupData Called: " + createUploadTasks + ", Download now: " + startRestore);
            // checkAccountStatus sends its own GET to the same URL first; a 403 there returns
            // false before this second request is made.
            if (!checkAccountStatus()) return false;
            String userId = AccountStore.getUserId(VaultApp.getAppContext());
            if (userId == null) return false;
            String API_URL = System.getProperty("cloud.api.url", "https://api.cloudbackup.example/backup/") + userId + "/app/fotox";
            HttpClient.Response response = new HttpClient().get(API_URL);
            int responseCode = response.statusCode;
            // A missing cloud account is only reported; the response is still processed.
            if(TextUtils.isEmpty(AppPreferences.getInstance().getCloudAccount())){
                ErrorReporter.report(new NullPointerException("getBackupData - Execute called, cloud account NOT set"));
                if (DebugFlags.DEBUG) Log.d(TAG, "getBackupData - Execute called, cloud account NOT set");
            } else {
                if (DebugFlags.DEBUG) Log.d(TAG, "getBackupData - Execute called, cloud account set");
            }
            if (DebugFlags.DEBUG) Log.d(TAG, "Status Code " + responseCode);
            if (responseCode == 200) {
                String responseContent = response.body;
                if (DebugFlags.DEBUG)
                    Log.d(TAG, "Executing getBackupData: " + createUploadTasks + ", Download now: " + startRestore);
                // createUploadTasks is true for the list-only pass; otherwise the listing is
                // stored, download tasks are queued when startRestore is set, and stats are
                // requested.
                if (createUploadTasks) {
                    createUploadTasks(responseContent);
                } else {
                    parseBackupJson(responseContent);
                    if (startRestore) {
                        createRestoreTasks2();
                    }
                    CloudSyncService.getStats(userId);
                }
                return true;
            }
            else if (responseCode == 204) {
                if (DebugFlags.DEBUG) Log.d(TAG, "Response from getBackup is 204");
                if (createUploadTasks) {
                    createUploadTasks(null);
                    return true;
                }
            } else if (responseCode == 403) {
                AppPreferences.getInstance().setCloudAccount(null);
                AppPreferences.getInstance().setCloudCurrentStatus(CloudSyncService.statusFullSync);
                sendStatusChanged(CloudSyncService.statusFullSync, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getBackupData err", e);
            ErrorReporter.report(e);
        }
        return false;
    }

    CloudSyncKey getNextTask() {
        // Returns the stored head without removing it; removeCurrentTask drops it after it has
        // been processed.
        loadTasksFromPrefs();
        if (tasks.size() > 0) {
            return tasks.get(0);
        }
        return null;
    }

    public int getTaskCount() {
        loadTasksFromPrefs();
        return tasks.size();
    }

    public boolean isBackupRunning() {
        return running;
    }
}

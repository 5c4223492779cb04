/*
 * Receives images and videos shared from other apps and imports them into the vault's first media
 * folder. onCreate routes single, multiple and mixed shares by intent action and MIME type.
 * Gallery URIs are downloaded to a cache file on a background thread. Other URIs are resolved by
 * UriPathResolveTask, MediaImportTask or MixedMediaImportTask, whose callbacks each build a
 * VaultOperationRequest. When that request ends, onFinished shows a permission or delete-originals
 * dialog, or closes the screen on older Android versions. Media type 0 means image and 1 means
 * video throughout.
 */
package com.jalleria.photo.vault.fotox.pro.photox;

import app.resources.StringIds;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.VaultOperationRequest;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem;

import media.thumbnail.MediaLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import callbacks.ErrorReporter;
import storage.CacheDirectories;
import util.DebugFlags;

public class ShareReceiverActivity extends Activity implements VaultOperationRequest.OperationCallback,
        UriPathResolveTask.PathResolveCallback, MediaImportTask.ImportCallback, MixedMediaImportTask.MixedImportCallback {

    private static final String TAG = "ShareReceiverActivity";

    /**
     * Every copy goes through the single static copyBuffer; locking on it keeps two download
     * threads from filling that buffer at the same time.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        synchronized (copyBuffer) {
            byte[] buffer = copyBuffer;
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        }
    }

    /**
     * Synchronized on the activity, so downloads started by several threads run one at a time. The
     * file name is a fixed prefix plus a random number from 1 to 1000000, with an extension chosen
     * by media type; a random 4711 with type 1 gives a name ending in 4711.mp4. Returns the file's
     * absolute path, or null when the scheme is unsupported, the stream is null or any step
     * throws.
     */
    private synchronized String downloadImage(Uri uri, int mediaType) {
        int rand = new Random().nextInt(1000000) + 1;
        String fileName = "PicasaFile" + rand;
        fileName += mediaType == 0 ? ".jpg" : ".mp4";
        File destDir = CacheDirectories.getDownloadDir(this);
        if (!(destDir.exists())) {
            destDir.mkdirs();
        }
        File destFile = new File(destDir, fileName);
        try {
            InputStream in;
            // Gallery content URIs are read through the content resolver; every other URI must be
            // plain http or https and is fetched with URL.openStream.
            if(uri.toString().startsWith("content://com.google.android.gallery3d")) {
                in = getApplicationContext().getContentResolver().openInputStream(uri);
            }
            else {
                String scheme = uri.getScheme();
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    Log.e(TAG, "downloadImage unsupported scheme: " + scheme);
                    return null;
                }
                URL url = new URL(uri.toString());
                in = url.openStream();
            }
            // try-with-resources closes both the input stream and the output file on every exit,
            // including the early returns.
            try (in; FileOutputStream fos = new FileOutputStream(destFile)) {
                if (in != null) {
                    copyStream(in, fos);
                } else {
                    NullPointerException e = new NullPointerException("InputStream is null");
                    ErrorReporter.report(e);
                    return null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "downloadImage err: " + e.getMessage(), e);
            return null;
        }
        return destFile.getAbsolutePath();
    }


    /**
     * The URI as shared is kept in originalUri and stored on the imported item, but the download
     * uses a rewritten URI: com.android.gallery3d becomes com.google.android.gallery3d, so
     * downloadImage takes its content-resolver branch. Both the download and importItem run on the
     * new thread, not the UI thread.
     */
    private void importPicasaImageAsync(Uri pathURI, final int mediaType) {
        if(DebugFlags.DEBUG) Log.d(TAG, "getPicassaImage: " + pathURI.toString());

        final Uri originalUri = Uri.parse(pathURI.toString());
        if(pathURI.toString().startsWith("content://com.android.gallery3d.provider")) {
                pathURI = Uri.parse(pathURI.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
        }

        final Uri resolvedUri = pathURI;
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String downPath = downloadImage(resolvedUri, mediaType);
                if(downPath != null) {
                    if (DebugFlags.DEBUG) Log.d(TAG, "ImportingImage: " + downPath);
                    importItem(downPath, mediaType, originalUri);
                } else {
                    Log.e(TAG, "Error ImportingImage");
                }
            }
        });

        downloadThread.start();
    }

    /**
     * A single gallery URI takes the download path; any other URI goes to UriPathResolveTask,
     * which answers in onPathResolved. A missing stream extra closes the screen.
     */
    private void handleSingleStream(Intent intent, int mediaType) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            if(UriPathUtils.isGalleryUri(imageUri)) {
                importPicasaImageAsync(imageUri, mediaType);
            } else {
                UriPathResolveTask task = new UriPathResolveTask(this, imageUri, mediaType);
                task.execute(new Void[]{null, null});
            }
        } else {
            finish();
        }

    }

    /**
     * Each gallery URI starts its own download thread; the whole list then goes to
     * MediaImportTask, whose result arrives in onImported.
     */
    private void handleMultipleStreams(Intent intent, int mediaType) {
        ArrayList<Uri> mediaUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (mediaUris != null) {
            for(int i=0; i<mediaUris.size(); i++) {
                Uri imageUri = mediaUris.get(i);
                if(imageUri != null && UriPathUtils.isGalleryUri(imageUri)) {
                    importPicasaImageAsync(imageUri, mediaType);
                }
            }
            MediaImportTask task = new MediaImportTask(this, mediaUris, mediaType);
            task.execute(new Void[]{null, null});
        } else {
            finish();
        }
    }

    /**
     * Each gallery URI is typed with UriPathUtils.getMediaType and skipped for download when that
     * returns -1. The whole list then goes to MixedMediaImportTask, which answers in
     * onMixedPathListResolved.
     */
    private void handleMixedStreams(Intent intent) {
        ArrayList<Uri> mediaUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (mediaUris != null) {
            for(int i=0; i<mediaUris.size(); i++) {
                Uri imageUri = mediaUris.get(i);
                if(imageUri != null) {
                    if(UriPathUtils.isGalleryUri(imageUri)) {
                        int mediaType = UriPathUtils.getMediaType(this, imageUri);
                        if(mediaType != -1) {
                            importPicasaImageAsync(imageUri, mediaType);
                        }
                    }
                }
            }
            MixedMediaImportTask task = new MixedMediaImportTask(this, mediaUris);
            task.execute(new Void[]{null, null});
        } else {
            finish();
        }
    }
    /**
     * Shows the import-failed toast and logs the URI with the sharing app's host. Without a
     * referrer it logs text such as "SDK = 34, sender unknown" instead. It then reports a generic
     * exception after that logged message.
     */
    private void reportImportError(Uri imageUri) {
        Toast.makeText(this, StringIds.import_failed, Toast.LENGTH_SHORT).show();
        int sdk = Build.VERSION.SDK_INT;
        String senderName = "";
        if(getReferrer() != null) {
            senderName = getReferrer().getHost();
        } else {
            senderName = "SDK = " + sdk + ", sender unknown";
        }

        String message = "handleSendImage, URI: ";
        String uriText = "null";
        if(imageUri != null) {
            uriText = imageUri.toString();
        }
        message = message + uriText + " from sender: " + senderName;
        ErrorReporter.log(message);

        RuntimeException exc = new RuntimeException("Import Exception");
        if(DebugFlags.DEBUG) Log.d(TAG, message);
        ErrorReporter.report(exc);
    }

    /**
     * Wraps one file in a one-item list and imports it into the first media folder. The item keeps
     * the shared URI as contentUri, and the request's result comes back through onFinished.
     */
    private void importItem(String path, int type, Uri originalUri) {
        if(DebugFlags.DEBUG) Log.d(TAG, "importItem: " + path);
        if (path != null) {
            File pathFile = new File(path);
            MediaItem item = MediaItem.create(pathFile, type);
            if(item != null) {
                item.contentUri = originalUri;
            }

            ArrayList<MediaItem> selectedItems = new ArrayList<>();
            selectedItems.add(item);
            FolderItem destFolder = MediaLoader.getFirstMediaFolder(this);
            VaultOperationRequest req = new VaultOperationRequest(destFolder, selectedItems, this, this,
                    true, false);
            req.execute(new Void[]{null, null});
        } else {
            RuntimeException exc = new RuntimeException("path is null");
            ErrorReporter.report(exc);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10121 is handled here: OK runs checkDeletedFilesAndShowInfo, and any
        // other result closes the screen.
        if (requestCode == 10121) {
            if(resultCode == RESULT_OK) {
                VaultOperationRequest.checkDeletedFilesAndShowInfo(this);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onFinished(VaultOperationRequest taskRequest, int operationCode, boolean needsPermission) {

        // The static refresh flag is set first, so it is set even when a permission is still
        // needed.
        try {
            if(DebugFlags.DEBUG) Log.d(ShareReceiverActivity.class.getSimpleName(), "Refreshing Folders!");
            MainActivity.refreshPending = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On this path only the denial dialog is shown, and this method does not finish the
        // screen.
        if(needsPermission) {
            VaultOperationRequest.showDeleteDeniedDialog(this);
            return;
        }

        int sdk = Build.VERSION.SDK_INT;
        // API 34 and above gets the Android 14 delete-originals dialog, API 30 to 33 gets the
        // other one, and below API 30 the screen closes at once.
        if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            VaultOperationRequest.showDeleteOriginalFilesDialogAndroid14(this);
        } else if(sdk >= Build.VERSION_CODES.R) {
            VaultOperationRequest.showDeleteOriginalFilesDialog(this);
        } else {
            finish();
        }
    }

    @Override
    public void onPathResolved(String resolvedPath, Uri originalUri, int mediaType) {
        // A path that could not be resolved shows the error and closes the screen; otherwise the
        // file is imported the same way as a downloaded one.
        if (resolvedPath == null) {
            reportImportError(originalUri);
            finish();
        }
        else {
            importItem(resolvedPath, mediaType, originalUri);
        }
    }

    @Override
    public void onImported(ArrayList<MediaItem> items) {
        // A null list is reported and closes the screen; otherwise all resolved items go into one
        // request for the first media folder.
        if(items != null) {
            if(DebugFlags.DEBUG) Log.d(ShareReceiverActivity.class.getSimpleName(), "onPathListResolved - ImportItems, media count:" + items.size());
            FolderItem destFolder = MediaLoader.getFirstMediaFolder(ShareReceiverActivity.this);
            VaultOperationRequest req = new VaultOperationRequest(destFolder, items, this, this,
                    true, false);
            req.execute(new Void[]{null, null});
        }
        else {
            NullPointerException e = new NullPointerException("Media item list is null");
            ErrorReporter.report(e);
            finish();
        }
    }

    /**
     * Static, so a single 1 MiB buffer is shared by every instance and thread; copyStream locks on
     * it while copying.
     */
    private static final byte[] copyBuffer = new byte[1024 * 1024];

    @Override
    public void onMixedPathListResolved(ArrayList<MediaItem> items) {
        // Same handling as onImported, applied to the list with mixed media types.
        if(items != null) {
            if(DebugFlags.DEBUG) Log.d(ShareReceiverActivity.class.getSimpleName(), "onPathListMixedResolved - ImportItems, media count:" + items.size());
            FolderItem destFolder = MediaLoader.getFirstMediaFolder(ShareReceiverActivity.this);
            VaultOperationRequest req = new VaultOperationRequest(destFolder, items, this, this,
                    true, false);
            req.execute(new Void[]{null, null});
        }
        else {
            NullPointerException e = new NullPointerException("Media item list is null");
            ErrorReporter.report(e);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();


        // ACTION_SEND with a type other than image or video, or any other intent, closes the
        // screen. ACTION_SEND_MULTIPLE with any other type, such as a mix, is treated as mixed
        // media and each item is classified.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                // Type 0 selects image handling, and a download gets the .jpg extension; type 1
                // selects video and .mp4.
                handleSingleStream(intent, 0);
            } else if (type.startsWith("video/")) {
                handleSingleStream(intent, 1);
            } else {
                finish();
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleMultipleStreams(intent, 0);
            } else if (type.startsWith("video/")) {
                handleMultipleStreams(intent, 1);
            } else {
                handleMixedStreams(intent);
            }
        } else {
            finish();
        }
    }
}

package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.jalleria.photo.vault.fotox.pro.cloud.CloudTaskManager;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.FolderPicker;
import com.jalleria.photo.vault.fotox.pro.photodesk.view.ThemedDialog;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.resources.DrawableIds;
import app.resources.R;
import callbacks.ErrorReporter;
import model.MediaEntry;
import res.OperationCodes;

/**
 * One file operation of the vault screens on a list of entries: hidden images and videos, or
 * whole folders. It asks first (the folder picker for move and copy, a confirmation otherwise),
 * then MediaActionHandler's task runs the step for each entry. Moved and copied files keep their
 * hidden form, and each change is queued for the cloud backup.
 */
public class FileOperation {
    private final int operation;
    private final Context context;
    private final ArrayList items;
    private FolderItem folder;

    public FileOperation(int operation, Context context, ArrayList items, FolderItem folder) {
        this.operation = operation;
        this.context = context;
        this.items = items;
        this.folder = folder;
    }

    public FileOperation(int operation, Context context, ArrayList items, FolderItem folder, boolean fromViewer, ImageViewActivity activity) {
        this(operation, context, items, folder);
    }

    /**
     * The destination picked for a move or copy, which the task reports when it is done.
     */
    public FolderItem getFolder() {
        return folder;
    }

    void show(final MediaActionHandler.MenuCallback callback) {
        if (operation == OperationCodes.MOVE || operation == OperationCodes.COPY) {
            FolderPicker picker = new FolderPicker(context);
            picker.setListener(new FolderPicker.FolderSelectedListener() {
                @Override
                public void onFolderSelected(int pos, FolderItem picked) {
                    processItems(items, picked, callback);
                }
            });
            picker.show();
            return;
        }
        boolean unhide = operation == OperationCodes.UNHIDE || operation == OperationCodes.EXPORT;
        final ThemedDialog dialog = new ThemedDialog(context, DrawableIds.themedDialog);
        dialog.addMessage(context.getString(unhide ? R.string.unhideMessage : R.string.deleteMessage), true);
        dialog.setPositiveButton(R.string.cancel, null);
        dialog.setNeutralButton(unhide ? R.string.unhideConfirm : R.string.deleteConfirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onItemsConfirmed(items);
            }
        });
        dialog.show();
    }

    void processItems(ArrayList entries, FolderItem destination, MediaActionHandler.MenuCallback callback) {
        folder = destination;
        callback.onItemsConfirmedInFolder(entries, destination);
    }

    void processMediaItems(ArrayList mediaItems, MediaActionHandler.MenuCallback callback) {
        callback.onItemsConfirmedInFolder(mediaItems, folder);
    }

    public boolean moveTo(MediaEntry entry, FolderItem destination) {
        return transfer(entry, destination, true);
    }

    public boolean copyTo(MediaEntry entry, FolderItem destination) {
        return transfer(entry, destination, false);
    }

    public boolean delete(MediaEntry entry) {
        return remove(entry, true);
    }

    /**
     * Deletes a file, or a folder with its files; with cloud set, the backup copies are deleted
     * too.
     */
    public boolean remove(MediaEntry entry, boolean cloud) {
        File file = new File(entry.getPath());
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            if (cloud) {
                queueCloud(children[i], CloudTaskManager.OP_DELETE);
            }
            children[i].delete();
        }
        if (cloud && children == null) {
            queueCloud(file, CloudTaskManager.OP_DELETE);
        }
        return file.delete();
    }

    public boolean unhide(MediaEntry entry) {
        Activity activity = context instanceof Activity ? (Activity) context : MainActivity.instance;
        boolean done = VaultFileUtil.unhideMedia((MediaItem) entry, activity).isSuccess();
        if (done) {
            queueCloud(new File(entry.getPath()), CloudTaskManager.OP_DELETE);
        }
        return done;
    }

    /**
     * The file keeps its name in the destination unless one is taken there, then a counter goes
     * before its extensions ("a.jpg" becomes "a001.jpg"). A move within one folder changes
     * nothing.
     */
    private boolean transfer(MediaEntry entry, FolderItem destination, boolean move) {
        File source = new File(entry.getPath());
        File dir = new File(destination.getPath());
        if (move && dir.equals(source.getParentFile())) {
            return true;
        }
        String name = source.getName();
        int dot = name.indexOf('.') < 0 ? name.length() : name.indexOf('.');
        File target = new File(dir, name);
        for (int n = 1; target.exists(); n++) {
            target = new File(dir, name.substring(0, dot) + String.format("%03d", n) + name.substring(dot));
        }
        if (!(move && source.renameTo(target))) {
            try {
                VaultFileUtil.copyFile(source, target);
            } catch (IOException e) {
                ErrorReporter.report(e);
                target.delete();
                return false;
            }
            if (move) {
                source.delete();
            }
        }
        queueCloud(target, CloudTaskManager.OP_UPLOAD);
        if (move) {
            queueCloud(source, CloudTaskManager.OP_DELETE);
        }
        return true;
    }

    private static void queueCloud(File file, String op) {
        String parent = file.getParent() + "/";
        if (Build.VERSION.SDK_INT >= 29) {
            parent = CloudTaskManager.getInstance().toRelativePath(parent);
        }
        CloudTaskManager.getInstance().queueTask(parent, "", file.getName(), "", op, file.getPath(), false);
    }

    /**
     * A file's extension, with its dot; for a video also the original extension before ".idx"
     * ("clip.mp4.idx" gives ".mp4.idx").
     */
    public static String getExtension(String name, int type) {
        int dot = name.lastIndexOf('.');
        if (type == 1 && dot > 0 && name.lastIndexOf('.', dot - 1) >= 0) {
            dot = name.lastIndexOf('.', dot - 1);
        }
        return dot < 0 || type == 2 ? "" : name.substring(dot);
    }

    public static String stripExtension(String name, String extension) {
        return name.endsWith(extension) ? name.substring(0, name.length() - extension.length()) : name;
    }
}

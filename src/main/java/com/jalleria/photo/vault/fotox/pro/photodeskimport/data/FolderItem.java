package com.jalleria.photo.vault.fotox.pro.photodeskimport.data;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A MediaStore bucket (a folder of the device gallery) as the import screen lists it: its id, name
 * and directory, the number of photos and videos in it, and up to three items for its preview.
 */
public class FolderItem implements Parcelable {
    private final long bucketId;
    private final String path;
    private final String name;
    private int count;
    private boolean selected;
    private boolean lastSelected;
    private final MediaItem[] thumbnailItems = new MediaItem[3];

    /**
     * Reads a row of MediaProjections' bucket projection: 0 bucket id, 1 the path of a file in the
     * bucket, 2 the bucket's name.
     */
    public FolderItem(Cursor cursor) {
        bucketId = cursor.getLong(0);
        String file = cursor.getString(1);
        path = file == null ? null : new File(file).getParent();
        name = cursor.getString(2);
    }

    public long getBucketId() {
        return bucketId;
    }

    public long getFolderId() {
        return bucketId;
    }

    public long getId() {
        return bucketId;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setItemCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The folder opened last is marked in the list.
     */
    public boolean isMarked() {
        return lastSelected;
    }

    public void setLastSelected(boolean lastSelected) {
        this.lastSelected = lastSelected;
    }

    /**
     * No gallery folder carries a badge.
     */
    public boolean hasBadge() {
        return false;
    }

    /**
     * The preview slots, filled in place by the folder's thumbnail job; null past the folder's end.
     */
    public MediaItem[] getThumbnailItems() {
        return thumbnailItems;
    }

    /**
     * The filled preview slots, counted from the front.
     */
    public int getThumbnailCount() {
        int i = 0;
        while (i < thumbnailItems.length && thumbnailItems[i] != null) {
            i++;
        }
        return i;
    }

    public boolean areThumbnailsLoaded() {
        return thumbnailItems[0] != null;
    }

    public synchronized void resetThumbnails() {
        for (int i = 0; i < thumbnailItems.length; i++) {
            thumbnailItems[i] = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(bucketId);
        out.writeString(path);
        out.writeString(name);
        out.writeInt(count);
    }

    private FolderItem(Parcel in) {
        bucketId = in.readLong();
        path = in.readString();
        name = in.readString();
        count = in.readInt();
    }

    public static final Parcelable.Creator<FolderItem> CREATOR = new Parcelable.Creator<FolderItem>() {
        @Override
        public FolderItem createFromParcel(Parcel in) {
            return new FolderItem(in);
        }

        @Override
        public FolderItem[] newArray(int size) {
            return new FolderItem[size];
        }
    };
}

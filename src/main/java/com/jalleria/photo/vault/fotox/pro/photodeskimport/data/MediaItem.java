package com.jalleria.photo.vault.fotox.pro.photodeskimport.data;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import app.media.MediaLoader;
import app.media.ThumbnailLoader.ThumbnailJob;
import app.media.ThumbnailLoader.ThumbnailSource;
import cache.ThumbnailCache;
import media.storage.MediaProjections;
import model.MediaEntry;

/**
 * A photo (type 0, always an ImageItem) or video (type 1) of the device gallery, as the import
 * screen lists it and hands it to the vault ("medialist"). contentUri is its MediaStore row, used
 * to ask for the original's deletion once it is hidden.
 */
public class MediaItem extends MediaEntry implements Parcelable {
    public long id;
    public Uri contentUri;
    private final int type;
    private final String path;
    private String name;
    private String title;
    private String date;
    private boolean checked;

    MediaItem(File file, int type) {
        this.type = type;
        this.path = file.getAbsolutePath();
        this.name = file.getName();
        this.title = file.getName();
    }

    /**
     * Type 0 gives an image and 1 a video. Any other type returns null.
     */
    public static MediaItem create(File file, int type) {
        if (type == 0) {
            return new ImageItem(file);
        }
        return type == 1 ? new MediaItem(file, 1) : null;
    }

    /**
     * Reads a row of MediaProjections.IMAGE_PROJECTION (type 0) or VIDEO_PROJECTION (type 1). A row
     * without a file path gives null.
     */
    public static MediaItem fromCursor(Cursor cursor, int type) {
        String path = cursor.getString(1);
        if (path == null) {
            return null;
        }
        MediaItem item = type == 0 ? new ImageItem(new File(path), cursor.getInt(8)) : new MediaItem(new File(path), type);
        item.id = cursor.getLong(0);
        item.contentUri = ContentUris.withAppendedId(MediaProjections.getContentUri(type), item.id);
        if (cursor.getString(2) != null) {
            item.name = cursor.getString(2);
        }
        item.date = cursor.getString(3);
        if (cursor.getString(6) != null) {
            item.title = cursor.getString(6);
        }
        return item;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * DATE_TAKEN in milliseconds as text; null for an item made from a file.
     */
    public String getDate() {
        return date;
    }

    public String getParentPath() {
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    /**
     * The key of its thumbnail in ThumbnailCache: the path, which the folder rows look up.
     */
    public String getCacheKey() {
        return path;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * A pool job that gives this item's thumbnail from ThumbnailCache, or decodes and caches it.
     * Cache type 0 uses the cache's first store, any other type its second.
     */
    public ThumbnailSource createRequest(final int cacheType) {
        return new ThumbnailSource() {
            @Override
            public Bitmap load(ThumbnailJob job) {
                if (job.isCancelled()) {
                    return null;
                }
                ThumbnailCache cache = ThumbnailCache.getInstance();
                Bitmap bitmap = cacheType == 0 ? cache.get(getCacheKey()) : cache.getDisk(getCacheKey());
                // A failed decode is not cached, so the next load tries again.
                if (bitmap == null && (bitmap = MediaLoader.loadThumbnail(MediaItem.this)) != null) {
                    if (cacheType == 0) {
                        cache.put(getCacheKey(), bitmap);
                    } else {
                        cache.putDisk(getCacheKey(), bitmap);
                    }
                }
                return bitmap;
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeString(path);
        out.writeLong(id);
        out.writeParcelable(contentUri, flags);
        out.writeString(name);
        out.writeString(title);
        out.writeString(date);
    }

    MediaItem(Parcel in, int type) {
        this(new File(in.readString()), type);
        id = in.readLong();
        contentUri = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        title = in.readString();
        date = in.readString();
    }

    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            int type = in.readInt();
            return type == 0 ? new ImageItem(in) : new MediaItem(in, type);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}

/*
 * Base for image and video entries: it holds path, names, date, MIME type, location and flags, and
 * turns them into a MediaInfo for display. Items built from a File get ids from a process-wide
 * cache keyed by absolute path, so the same unchanged file keeps its id across instances while a
 * size change yields a new one. Subclasses supply the thumbnail source and add their own parcel
 * fields after the base ones.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk.data;

import android.os.Parcel;
import android.os.Parcelable;

import model.MediaCacheEntry;
import model.MediaEntry;
import model.MediaInfo;

import app.media.ThumbnailLoader.ThumbnailSource;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import callbacks.ErrorReporter;

public abstract class MediaItem extends MediaEntry implements Parcelable
{
    /**
     * Last id handed out; it is only read and incremented inside synchronized (itemCache).
     */
    private static long nextId;
    public long id;
    private double latitude;
    private double longitude;
    private String path;
    private String fileName;
    private String title;
    private String dateTaken;
    private String mimeType;
    private boolean selected;
    private boolean locked;
    private boolean favorite;
    /**
     * Maps an absolute path to a MediaCacheEntry holding id and size; access is guarded by
     * synchronizing on the map itself.
     */
    private static final Map itemCache = new HashMap();

    public MediaInfo buildInfo()
    {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.put(200, getPath());
        mediaInfo.put(1, title);
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        // dateTaken is treated as epoch milliseconds and formatted in the default locale; null or
        // empty gives the literal string "null", and a non-numeric value makes Long.parseLong
        // throw NumberFormatException.
        mediaInfo.put(3, dateTaken == null || dateTaken.isEmpty() ? "null" : dateFormat.format(new java.util.Date(Long.parseLong(dateTaken))));
        if (mimeType != null)
        {
            mediaInfo.put(9, mimeType);
        }
        // File.length returns 0 for a missing file, so key 10 is 0 in that case.
        mediaInfo.put(10, new File(getPath()).length());
        if (!isLocationEmpty())
        {
            mediaInfo.put(4, new double[]
                    {
                            latitude, longitude
                    });
        }
        return mediaInfo;
    }

    private boolean isLocationEmpty()
    {
        // Exactly 0.0 for both coordinates counts as no location, so buildInfo omits key 4.
        return latitude == 0.0 && longitude == 0.0;
    }

    @Override
    public String getName()
    {
        return fileName;
    }

    @Override
    public long getId()
    {
        return id;
    }

    @Override
    public String getPath()
    {
        return path;
    }

    public String getDateTaken()
    {
        return dateTaken;
    }

    public String getParentPath()
    {
        // Keeps everything up to and including the last slash, so "/a/b.jpg" gives "/a/". With no
        // slash, lastIndexOf returns -1 and the result is empty; a null path throws.
        return path.substring(0, path.lastIndexOf("/") + 1);
    }

    public String getParentPathSafe()
    {
        if (path != null)
        {
            return path.substring(0, path.lastIndexOf("/") + 1);
        }
        return null;
    }

    public boolean isFavorite()
    {
        return favorite;
    }

    public boolean isLocked()
    {
        return locked;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean val)
    {
        selected = val;
    }

    public abstract ThumbnailSource createLoader(int cacheType);

    public static MediaItem create(File file, int type)
    {
        // 0 builds an ImageItem, 1 builds a VideoItem, and any other value returns null.
        if (type == 0)
        {
            return new ImageItem(file);
        }
        if (type == 1)
        {
            return new VideoItem(file);
        }
        return null;
    }

    public MediaItem(File file)
    {
        MediaCacheEntry mediaCacheEntry;
        synchronized (itemCache)
        {
            mediaCacheEntry = (MediaCacheEntry)itemCache.get(file.getAbsolutePath());
            // Sizes are compared after casting to int on both sides. For example, the first
            // "/x.jpg" of 1000 bytes gets the next id, say 5, and is stored; a later instance with
            // the same length reuses 5; if the file grows to 1200 bytes the check fails, so it
            // gets 6 and replaces the entry.
            if (mediaCacheEntry == null
                    || mediaCacheEntry.size != (int) file.length())
            {
                id = ++nextId;
                String filePath = file.getAbsolutePath();
                MediaCacheEntry newEntry = new MediaCacheEntry();
                // The long id is narrowed to int, so it reads back unchanged only while it fits in
                // an int.
                newEntry.id = (int) id;
                newEntry.size = (int) file.length();
                try
                {
                    itemCache.put(filePath, newEntry);
                } 
                catch (Exception e)
                {
                    ErrorReporter.report(e);
                }
            }
            else
            {
                id = mediaCacheEntry.id;
            }
        }
        fileName = file.getName();
        title = file.getName();
        path = file.getAbsolutePath();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The write order must match MediaItem(Parcel) exactly; selected, locked and favorite are
        // not written.
        out.writeLong(id);
        out.writeString(title);
        out.writeString(fileName);
        out.writeString(path);
        out.writeString(dateTaken);
        out.writeString(mimeType);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
    }

    public MediaItem(String name)
    {
        // Path-only constructor: the id is -1 and the names are empty, with no lookup in
        // itemCache.
        id = -1;
        fileName = "";
        title = "";
        mimeType = "image/*";
        selected = false;
        latitude = 0;
        longitude = 0;
        locked = false;
        favorite = false;
        this.path = name;
        dateTaken = "";
    }

    public MediaItem(Parcel in)
    {
        // The flags start false because the parcel carries none of them.
        selected = false;
        latitude = 0;
        longitude = 0;
        locked = false;
        favorite = false;
        this.id = in.readLong();
        this.title = in.readString();
        this.fileName = in.readString();
        this.path = in.readString();
        this.dateTaken = in.readString();
        this.mimeType = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }
}

/*
 * Image entry in the media listing that adds orientation and rotation to the common MediaItem data
 * and supplies its own thumbnail source. The inner loader looks a thumbnail up in the shared
 * ThumbnailCache by item id, falls back to MediaLoader on a miss, and stores any result in the
 * same cache tier it read from. Parceling appends orientation and rotation after the base fields.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import cache.ThumbnailCache;

import model.MediaInfo;

import media.thumbnail.MediaLoader;
import app.media.ThumbnailLoader.ThumbnailJob;
import app.media.ThumbnailLoader.ThumbnailSource;

import java.io.File;

public class ImageItem extends MediaItem
{
    boolean hidden;
    boolean starred;
    int orientation;
    int rotation;
    @Override
    public int getType()
    {
        return 0;
    }

    public boolean isVideo()
    {
        return false;
    }

    @Override
    public MediaInfo buildInfo()
    {
        MediaInfo info = super.buildInfo();
        // Key 7 carries the orientation on top of the base fields, and the path is stored again
        // through MediaInfo.putPath.
        info.put(7, orientation);
        MediaInfo.putPath(info, getPath());
        return info;
    }

    class ThumbnailLoader implements ThumbnailSource
    {
        /**
         * 0 selects the in-memory tier of ThumbnailCache; any other value selects the disk tier,
         * for both reads and writes.
         */
        private final int cacheType;
        
        public ThumbnailLoader(int cacheType)
        {
            this.cacheType = cacheType;
        }

        public Bitmap loadAndCache(ThumbnailJob job)
        {
            // A cancelled job returns null without loading or caching anything.
            if (job.isCancelled())
            {
                return null;
            }
            Bitmap bmp = MediaLoader.getThumbnail(ImageItem.this);
            getId();
            // A null bitmap is not cached, so the next load tries MediaLoader again.
            if (bmp != null)
            {
                if (cacheType == 0)
                {
                    ThumbnailCache.getInstance().put(getId(), bmp);
                }
                else
                {
                    ThumbnailCache.getInstance().putDisk(getId(), bmp);
                }
            }
            return bmp;
        }

        @Override
        public Bitmap load(ThumbnailJob job)
        {
            Bitmap bmp;
            if (cacheType == 0)
            {
                bmp = ThumbnailCache.getInstance().get(getId());
            }
            else
            {
                getId();
                bmp = ThumbnailCache.getInstance().getDisk(getId());
            }
            // A cache hit is returned directly; a miss goes through loadAndCache, which checks
            // cancellation before loading.
            return bmp == null ? loadAndCache(job) : bmp;
        }
    }

    @Override
    public ThumbnailSource createLoader(int cacheType)
    {
        return new ThumbnailLoader(cacheType);
    }

    /*
     * Default GettersandSetters
     */

    public boolean isHidden()
    {
        return hidden;
    }

    public boolean isStarred()
    {
        return starred;
    }

    /*
     * Parcelable
     */

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Base fields go first, then orientation and rotation; ImageItem(Parcel) reads them back
        // in this order after super(in). The hidden and starred fields are not written.
        super.writeToParcel(out, flags);
        out.writeInt(orientation);
        out.writeInt(rotation);
    }

    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>()
    {
        @Override
        public MediaItem createFromParcel(Parcel in)
        {
            // The creator is typed for MediaItem but always builds an ImageItem.
            return new ImageItem(in);
        }

        @Override
        public MediaItem[] newArray(int size)
        {
            return new MediaItem[size];
        }
    };

    public ImageItem(String path)
    {
        super(path);
    }

    public ImageItem(File file)
    {
        super(file);
    }

    public ImageItem(Parcel in)
    {
        super(in);
        orientation = in.readInt();
        rotation = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}

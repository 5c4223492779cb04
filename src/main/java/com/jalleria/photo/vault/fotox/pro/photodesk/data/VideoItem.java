package com.jalleria.photo.vault.fotox.pro.photodesk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A hidden video: a file in a vault folder with the ".idx" suffix. Its thumbnail comes through the
 * same cached loader as an image's, which MediaLoader.getThumbnail renders as a video for type 1.
 */
public class VideoItem extends ImageItem
{
    @Override
    public int getType()
    {
        return 1;
    }

    public VideoItem(File file)
    {
        super(file);
    }

    public VideoItem(Parcel in)
    {
        super(in);
    }

    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>()
    {
        @Override
        public MediaItem createFromParcel(Parcel in)
        {
            return new VideoItem(in);
        }

        @Override
        public MediaItem[] newArray(int size)
        {
            return new MediaItem[size];
        }
    };
}

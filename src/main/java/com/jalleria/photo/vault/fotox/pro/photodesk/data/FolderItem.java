/*
 * Represents a folder in the media listing, built from a database cursor row, a parcel, or a short
 * name under a default folder. It holds an id, name and path, plus selection, pin and lock flags
 * and a fixed array of up to three MediaItem slots that callers fill and clear; the filled slots
 * are the leading non-null entries. Only id, name, path and position travel through a parcel, so
 * the flags and items start fresh after unparceling.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import model.MediaEntry;

import java.io.File;

import media.storage.FolderUtils;
import media.storage.MediaFileUtils;

import util.DebugFlags;

public class FolderItem extends MediaEntry implements Parcelable
{
    private long folderId;
    private String name;
    private String path;
    private boolean selected = false;
    private boolean pinned = false;
    private boolean locked = false;
    /**
     * Three slots filled from index 0; getItemCount and hasItems rely on the non-null entries
     * being contiguous from the start.
     */
    private MediaItem[] items = new MediaItem[3];
    private int position;

    /**
     * Expects column 0 to hold the id, column 1 the path and column 2 the name, and the cursor
     * must already be positioned on a row.
     */
    public FolderItem(Cursor c)
    {
        this.folderId = c.getLong(0);
        this.path = c.getString(1);
        this.name = c.getString(2);
    }

    @Override
    public String getName() 
    {
        return name;
    }

    @Override
    public long getId() 
{
    return folderId;
}

    @Override
    public String getPath() 
{
    File filePath = new File(this.path);
    boolean isFile = filePath.isFile();
    if (isFile)
    {
        String newPath = this.path;
        return newPath.substring(0, newPath.lastIndexOf("/") + 1);
    }
    return this.path;
    }

    @Override
    public int getType() 
{
    return 2;
}

    public synchronized void clearItems() 
    {
        // Nulls every slot, which leaves getItemCount at zero and hasItems false.
        for (int i = 0; i < items.length; i++)
        {
            items[i] = null;
        }
}

    public String getParentPath() 
{
    // Removes the last occurrence of the final name segment and keeps the text on both sides of
    // it, so "/a/b" gives "/a/" plus "" which is "/a/".
    String filename = new File(path).getName();
    int index = path.lastIndexOf(filename);
    return path.substring(0, index) + path.substring(index + filename.length());
}

    public MediaItem[] getItems() 
{
    return items;
}

    public int getPosition() 
{
    return position;
}

    public int getItemCount() 
    {
        // Counts slots up to the first null, so a layout of item, null, item gives 1, and a full
        // array gives 3.
        for (int i = 0; i < items.length; i++)
        {
            if (items[i] == null)
            {
                return i;
            }
        }
        return items.length;
    }

    public boolean hasItems() 
    {
        // Checks slot 0 only, which matches the fill-from-the-front rule.
        return items[0] != null;
    }

    public boolean isPinned() 
    {
        return pinned;
    }

    public boolean isLocked()
{
    return locked;
}

    public boolean isSelected() 
{
    if (DebugFlags.DEBUG)
        Log.d("FolderItem", "isSelected(): " + selected + ", Folder name: " + getName());
    return selected;
}

    public void setId(long id) 
{
    this.folderId = id;
}

    public void setPosition(int pos) 
{
    this.position = pos;
}

    public void setPath(String path) 
{
    this.path = path;
}

    public void setPinned(boolean pinned) 
{
    this.pinned = pinned;
}

    public void setSelected(boolean selected) 
    {
        if (DebugFlags.DEBUG)
            Log.d("FolderItem", "Setting selected to: " + selected + ", Folder name: " + getName());
        this.selected = selected;
}

    /*
     * Parcelable implementation
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) 
    {
        // The write order id, name, path, position must match the read order in
        // FolderItem(Parcel); selected, pinned, locked and items are not written.
        out.writeLong(folderId);
        out.writeString(name);
        out.writeString(path);
        out.writeInt(position);
    }
    
    public static final Parcelable.Creator<FolderItem> CREATOR = new Parcelable.Creator<FolderItem>() 
    {
        @Override
        public FolderItem createFromParcel(Parcel in) 
    {
            return new FolderItem(in);
        }

        @Override
        public FolderItem[] newArray(int size)
        {
            return new FolderItem[size];
        }
    };

    public FolderItem(String shortname) 
    {
        // Folder with an id of zero.
        folderId = 0;
        this.name = shortname;
        if (DebugFlags.DEBUG)
            Log.d("FolderItem","CONSTRUCTOR FolderItem(String name) - Folder name: " + shortname);
        // The short name and a slash are appended directly to the default folder string, with no
        // separator inserted between the two.
        this.path = MediaFileUtils.getDefaultFolder() + shortname + "/";
    }
    public FolderItem(String shortname, Context c)
    {
        folderId = 0;
        this.name = shortname;
        if (DebugFlags.DEBUG)
            Log.d("FolderItem","CONSTRUCTOR FolderItem(String name, Context context) - Folder name: " + shortname);
        // Same as the single-argument constructor, except that the default folder is resolved
        // through FolderUtils with the given Context.
        this.path = FolderUtils.getDefaultFolder(c) + shortname + "/";
    }

    public FolderItem(Parcel in) 
{
    this.folderId = in.readLong();
    this.name = in.readString();
    this.path = in.readString();
    // Position is read last to mirror writeToParcel; the flags keep their field defaults of false.
    this.position = in.readInt();
    
}
}

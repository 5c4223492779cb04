/*
 * Adds the photo's rotation in degrees to a gallery item, carried in the parcel after the base
 * fields. MediaItem's creator reads a type 0 parcel back as this class.
 */
package com.jalleria.photo.vault.fotox.pro.photodeskimport.data;

import android.os.Parcel;

import java.io.File;

/**
 * A gallery photo with the rotation MediaStore records for it (ORIENTATION, in degrees).
 */
public class ImageItem extends MediaItem {
    private int rotation;

    public ImageItem(File file) {
        super(file, 0);
    }

    ImageItem(File file, int rotation) {
        super(file, 0);
        this.rotation = rotation;
    }

    ImageItem(Parcel in) {
        super(in, 0);
        // Must follow the base fields, matching the order in which writeToParcel writes them.
        rotation = in.readInt();
    }

    public boolean hasRotation() {
        return rotation != 0;
    }

    public int getRotation() {
        return rotation;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(rotation);
    }
}

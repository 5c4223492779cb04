package com.jalleria.photo.vault.fotox.pro.photodesk;

/**
 * Turns the EXIF "Orientation" tag into the clockwise rotation that shows the picture upright.
 */
public class ExifUtil {
    /**
     * Values 3, 6 and 8 give 180, 90 and 270 degrees. 1, other values and null give 0.
     */
    public static int parseOrientation(String exifOrientation) {
        if ("3".equals(exifOrientation)) {
            return 180;
        } else if ("6".equals(exifOrientation)) {
            return 90;
        } else if ("8".equals(exifOrientation)) {
            return 270;
        }
        return 0;
    }
}

/*
 * Holds static thumbnail settings: three pixel sizes, an enabled flag and decode options that
 * prefer RGB_565. The defaults apply until loadFromResources replaces the sizes and the flag with
 * the app's resource values. Calling it with a Context before any size is read makes later reads
 * return resource values.
 */
package app.media;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.resources.BoolRes;
import app.resources.LayoutIds;

public abstract class ThumbnailConfig {
    /**
     * RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
     */
    public static final Bitmap.Config preferredConfig = Bitmap.Config.RGB_565;
    private static boolean active = true;
    /**
     * A single Options instance is handed to every caller of getDecodeOptions, so a change to its
     * fields is seen by all of them.
     */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private static boolean enabled = true;
    /**
     * Large and small both default to 182 and medium to 157 until resources are loaded.
     */
    private static int thumbSizeLarge = 182;
    private static int thumbSizeMedium = 157;
    private static int thumbSizeSmall = 182;

    static {
        decodeOptions.inPreferredConfig = preferredConfig;
    }

    public static BitmapFactory.Options getDecodeOptions() {
        return decodeOptions;
    }

    /**
     * A fresh Options with the preferred config, for a decode that changes its fields while other
     * decodes run on the pool's threads.
     */
    public static BitmapFactory.Options newDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = preferredConfig;
        return options;
    }

    /**
     * The getters map medium to third, small to second and large to first.
     */
    public static int getThirdSize() {
        return thumbSizeMedium;
    }

    public static int getSecondSize() {
        return thumbSizeSmall;
    }

    public static int getFirstSize() {
        return thumbSizeLarge;
    }

    public static void loadFromResources(Context context) {
        Resources resources = context.getResources();
        thumbSizeLarge = resources.getInteger(LayoutIds.thumb_size_large);
        thumbSizeSmall = resources.getInteger(LayoutIds.thumb_size_small);
        thumbSizeMedium = resources.getInteger(LayoutIds.thumb_size_medium);
        // Thumbnails count as enabled by default until this resource value is read.
        enabled = resources.getBoolean(BoolRes.thumbnails_enabled);
    }

    public static boolean isEnabled() {
        return enabled;
    }
}

package media.storage;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * Static helpers for MediaStore projections, column keys and content URIs.
 */
public abstract class MediaProjections {

    // ==================== PROJECTIONS ====================

    public static final String[] IMAGE_BUCKET_PROJECTION = {
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };
    /**
     * The column order matches IMAGE_BUCKET_PROJECTION, so the same index reads bucket id, path
     * and name for either type.
     */
    public static final String[] VIDEO_BUCKET_PROJECTION = {
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME
    };

    public static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.ORIENTATION
    };
    /**
     * The first eight positions match IMAGE_PROJECTION. Index 8 is DURATION where images have
     * ORIENTATION, and RESOLUTION is added at index 9.
     */
    public static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.LATITUDE,
            MediaStore.Video.Media.LONGITUDE,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION
    };

    /**
     * Builds the projection array for bucket queries
     * based on media type.
     *
     * @param type The media type (0 for photos, anything else for videos).
     * @return Projection array for bucket queries.
     */
    public static String[] getBucketProjection(final int type) {
        // Only 0 selects images. Every other value, including negative ones, selects videos.
        return type == 0 ? IMAGE_BUCKET_PROJECTION : VIDEO_BUCKET_PROJECTION;
    }

    /**
     * Returns the MediaStore column key for the data/path column.
     * The same for every media type.
     *
     * @param type The media type (0 for photos, anything else for videos).
     * @return Column key for file path.
     */
    public static String getDataColumn(final int type) {
        // The type is not read, because DATA comes from MediaColumns, which both tables share.
        return MediaStore.MediaColumns.DATA;
    }

    /**
     * Returns the MediaStore column key for the bucket column.
     * The same for every media type.
     *
     * @param type The media type (0 for photos, anything else for videos).
     * @return Column key for bucket ID.
     */
    public static String getBucketColumn(final int type) {
        return MediaStore.Images.Media.BUCKET_ID;
    }

    // ==================== URI HELPERS ====================

    /**
     * Returns the MediaStore content URI for the given media type.
     *
     * @param type The media type (0 for photos, anything else for videos).
     * @return MediaStore EXTERNAL content URI.
     */
    public static Uri getContentUri(final int type) {
        // This uses the same 0-versus-other rule as getBucketProjection(), so the URI and the
        // projection agree for a given type.
        return type == 0
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }
}

/*
 * Builds thumbnails for vault images and videos, and lists the folders and media files under the
 * default vault folder. Image thumbnails pass through decodeThumbnailFile, then decodeThumbnail (a
 * bounds pass, then a sampled decode), then rotateBitmap, fitBitmap and roundCorners. Video
 * thumbnails come from Glide, or else from the platform MINI_KIND frame squared by cropSquare.
 * Each of fitBitmap, cropSquare, rotateBitmap and roundCorners recycles its input when it returns
 * a new bitmap, so callers must keep only the returned one. Folder listing scans subdirectories,
 * counts files by suffix and numbers folders with the shared static lastFolderId counter. Media
 * items are sorted by the mode that LayoutSettings reports.
 */
package media.thumbnail;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.resources.DrawableRes;
import app.resources.LayoutIds;

import callbacks.ErrorReporter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalleria.photo.vault.fotox.pro.photodesk.ExifUtil;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import androidx.exifinterface.media.ExifInterface;

import app.media.ThumbnailConfig;

import media.MediaInputStream;

import media.storage.FolderUtils;
import media.storage.LayoutSettings;
import media.storage.MediaFileUtils;
import media.storage.MediaProjections;

import util.DebugFlags;
import util.DimenUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members, so callers use it through its static methods and keep no instance
 * state.
 */
public abstract class MediaLoader {

    /**
     * Returns the largest power of two not above x, for example 12 gives 8 and 8 gives 8. A zero
     * or negative x throws, and floorSampleSize only calls it with values above 1.
     */
    private static int floorPowerOfTwo(int x) {
        if (x <= 0) {
            throw new IllegalArgumentException();
        } else {
            return Integer.highestOneBit(x);
        }
    }

    /**
     * Scales and centres the bitmap onto a new width x height canvas in
     * ThumbnailConfig.preferredConfig. It returns the input unchanged when it already has exactly
     * that size, and returns null for a null input.
     */
    private static Bitmap fitBitmap(Bitmap bitmap, float width, float height) {
        if (bitmap == null) {
            return null;
        }

        float bitmap_width = bitmap.getWidth();
        float bitmap_height = bitmap.getHeight();
        if (bitmap_width == width && bitmap_height == height) {
            return bitmap;
        }
        // The scale matches the target height by default, or the target width when the source is
        // portrait. A 400x300 source into 200x200 gets scale 200/300, which gives 267x200, while a
        // 300x400 source gets 200/300 from the width, which gives 200x267.
        float scale = height / bitmap_height;

        if (bitmap_width < bitmap_height) {
            scale = width / bitmap_width;
        }

        Bitmap.Config config = ThumbnailConfig.preferredConfig;
        Bitmap bm = Bitmap.createBitmap((int) width, (int) height, config);

        int w = Math.round(scale * bitmap.getWidth());
        int h = Math.round(scale * bitmap.getHeight());

        // A negative offset splits the overflow evenly between both sides: (200 - 267) / 2 =
        // -33.5, so 33.5 pixels are cut from each side and the image stays centred.
        float deltaX = (width - w) / 2f;
        float deltaY = (height - h) / 2f;

        Canvas canvas = new Canvas(bm);
        canvas.translate(deltaX, deltaY);
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // The source is recycled once it has been drawn, so the caller must not touch it after
        // this call.
        bitmap.recycle();

        return bm;
    }

    /**
     * Scales by size over the shorter side, so the square is always fully covered, then centres
     * and crops the longer side. For example, 400x300 at size 150 gives scale 0.5, a 200x150
     * drawing and deltaX = -25. It returns null for a null input and returns the input as is when
     * it is already size x size.
     */
    public static Bitmap cropSquare(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == size && h == size) {
            return bitmap;
        }

        float scale = (float) size / Math.min(w, h);

        Bitmap.Config config = ThumbnailConfig.preferredConfig;
        Bitmap bm = Bitmap.createBitmap(size, size, config);

        w = Math.round(scale * bitmap.getWidth());
        h = Math.round(scale * bitmap.getHeight());

        float deltaX = (size - w) / 2f;
        float deltaY = (size - h) / 2f;

        Canvas canvas = new Canvas(bm);
        canvas.translate(deltaX, deltaY);
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();

        return bm;
    }

    /**
     * Rotates by the given degrees around the origin. Matrix-based createBitmap re-bounds the
     * result, so a 400x300 source at 90 becomes 300x400. A rotation of 0 returns the source
     * itself.
     */
    static Bitmap rotateBitmap(Bitmap source, int rotation) {
        if (rotation == 0) {
            return source;
        }

        int w = source.getWidth();
        int h = source.getHeight();
        Matrix m = new Matrix();
        m.postRotate(rotation);

        try {
            Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, w, h, m, true);

            // The source is recycled only after the rotated copy exists. On OutOfMemoryError the
            // error is reported and the unrotated, unrecycled source is returned instead.
            source.recycle();

            return bitmap;
        } catch (OutOfMemoryError e) {
            ErrorReporter.report(e);
        }
        return source;
    }

    /**
     * Turns a scale into a sample size of at least 1 that shrinks at least as much as requested.
     * Scale 0.3 gives ceil(3.33) = 4, which stays 4. Scale 0.05 gives 20, which rounds up to a
     * multiple of 8 as (20 + 7) / 8 * 8 = 24.
     */
    private static int ceilSampleSize(float scale) {
        int ceiling = Math.max(1, (int) Math.ceil(1f / scale));
        return ceiling <= 8 ? nextPowerOfTwo(ceiling) : (ceiling + 7) / 8 * 8;
    }

    /**
     * Turns a scale into a sample size that shrinks no more than requested. Scale 0.3 gives
     * floor(3.33) = 3, which becomes 2. Scale 0.05 gives 20, which becomes 20 / 8 * 8 = 16. Any
     * scale of 0.5 or more gives 1.
     */
    private static int floorSampleSize(float scale) {
        int floor = (int) Math.floor(1f / scale);
        if (floor <= 1)
            return 1;
        int power = floor <= 8 ? floorPowerOfTwo(floor) : floor / 8 * 8;
        return power;
    }

    /**
     * Rounds up to a power of two by smearing the highest set bit of x - 1 into every lower bit.
     * For 5, 4 (100) becomes 7 (111), so the result is 8, while 8 stays 8. The 1 << 30 bound keeps
     * the result inside int range.
     */
    private static int nextPowerOfTwo(int x) {
        if (x <= 0 || x > (1 << 30)) {
            throw new IllegalArgumentException();
        }
        x -= 1;
        x |= x >> 16;
        x |= x >> 8;
        x |= x >> 4;
        x |= x >> 2;
        x |= x >> 1;
        return x + 1;
    }

    public static Bitmap videoThumbnail(String path) {
        // The platform returns null when it cannot extract a frame, and cropSquare passes that
        // null on.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    /**
     * Loads the video file through Glide with a centre crop to targetSize x targetSize and corners
     * of radius roundSize. Any exception is logged and turns into null, which makes getThumbnail
     * fall back to videoThumbnail.
     */
    public static Bitmap videoThumbnailGlide(String path, int targetSize, int roundSize) {
        try {

            RequestOptions requestOptions = new RequestOptions().transform(
                    new CenterCrop(),
                    new RoundedCorners(roundSize));

            RequestOptions requestOptions1 = requestOptions.override(targetSize, targetSize);

            // submit().get() blocks the calling thread until Glide has produced the bitmap.
            Bitmap bitmap = Glide.with(VaultApp.getContext())
                    .asBitmap()
                    .apply(requestOptions1)
                    .load(Uri.fromFile(new File(path)))
                    .submit()
                    .get();

            return bitmap;

        } catch (Exception e) {
            Log.e("pdMediaLoader", "createVideoThumbnailGlide err", e);
        }
        return null;
    }

    /**
     * Decodes from fd with a sample size chosen from the image bounds. The bounds are read from a
     * second stream opened on filePath, so fd is still unread when the real decode starts. The
     * caller's options object is modified in place, and a new one is created when null is passed.
     */
    private static Bitmap decodeThumbnail(BitmapFactory.Options options, int targetSize, MediaInputStream fd, String filePath) {
        Bitmap result = null;
        try {
            if (options == null) {
                options = new BitmapFactory.Options();
            }
            options.inJustDecodeBounds = true;
            MediaInputStream boundsStream = new MediaInputStream(filePath);
            try {
                BitmapFactory.decodeStream(boundsStream, null, options);
            } finally {
                boundsStream.close();
            }
            int w = options.outWidth;
            int h = options.outHeight;

            // The first guess keeps the shorter side at or above targetSize. For a 4000x3000 image
            // and target 200, the scale is 200/3000, floor(15) gives 15, and 15 / 8 * 8 gives 8,
            // which decodes about 500x375.
            options.inSampleSize = floorSampleSize(1f * targetSize / Math.min(w, h));
            // Limit the decoded size to MAX_NUM_PIXELS_THUMBNAIL pixels
            int s = w / options.inSampleSize * (h / options.inSampleSize);
            int MAX_NUM_PIXELS_THUMBNAIL = 800 * 800;
            if (s > MAX_NUM_PIXELS_THUMBNAIL) {
                // Over the cap, the sample size is recomputed from the area instead. For 4000x3000
                // at target 1500, the first guess of 2 gives 2000x1500, which is over 640000
                // pixels. sqrt(640000 / 12000000) is about 0.231, so ceil(4.33) = 5 rounds up to
                // 8.
                options.inSampleSize = ceilSampleSize((float) Math.sqrt((float) MAX_NUM_PIXELS_THUMBNAIL / (w * h)));
            }

            // Decode smaller on devices with a small heap (size in MB)
            long currentHeapSize = Runtime.getRuntime().maxMemory() / 1048576L;
            // This step adds to whatever sample size was chosen above, so the result is not always
            // a power of two, for example 8 + 1 = 9.
            if (currentHeapSize < 65) {
                options.inSampleSize += 2;
            } else if (currentHeapSize <= 100) {
                options.inSampleSize += 1;
            }

            // Do the inSampleSize scaling
            options.inJustDecodeBounds = false;

            try {
                // An OutOfMemoryError here is reported and leaves result null, so the caller sees
                // null as it would for an undecodable stream.
                result = BitmapFactory.decodeStream(fd, null, options);
            } catch (java.lang.OutOfMemoryError e) {
                ErrorReporter.report(e);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            return null;
        }

        if (result == null) {
            return null;
        }
        return result;
    }


    /**
     * Reads the EXIF orientation from one stream, then decodes from a fresh stream and rotates the
     * result. It returns null when the decode fails or any exception escapes.
     */
    static Bitmap decodeThumbnailFile(String path, BitmapFactory.Options options, int targetSize) {

        MediaInputStream input = null;
        int orientation = 0;
        try {
            // Read the EXIF orientation; on failure the image is decoded unrotated
            try {
                input = new MediaInputStream(path);
                ExifInterface exif = new ExifInterface(input);
                // Any failure to read EXIF leaves orientation at 0, so the image is still decoded,
                // just without rotation.
                orientation = ExifUtil.parseOrientation(exif.getAttribute("Orientation"));

            } catch (FileNotFoundException e) {
                Log.e("pdMediaLoader", "decodeThumbnail err1", e);
            } catch (Exception e) {
                Log.e("pdMediaLoader", "decodeThumbnail err2", e);
                ErrorReporter.report(e);
            } catch (StackOverflowError e) {
                Log.e("pdMediaLoader", "decodeThumbnail err3", e);
                ErrorReporter.report(e);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
            return null;
        }


        // The stream used for EXIF has already been read and closed, so the decode needs a new one
        // opened from the path.
        input = null;
        try {
            input = new MediaInputStream(path);
            Bitmap image = decodeThumbnail(options, targetSize, input, path);
            if (image == null) {
                return null;
            } else if (orientation == 90 || orientation == 180 || orientation == 270) {
                image = rotateBitmap(image, orientation);
            }
            return image;
        } catch (Exception e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This is a raw Comparator, so sorting goes through compare(Object, Object), which casts to
     * FolderItem and calls the typed overload.
     */
    private static final Comparator folderNameComparator = new Comparator() {

        // Orders by getName using the collator of the current default locale, fetched anew on
        // each comparison. A null name sorts before all others.
        public int compare(FolderItem item1, FolderItem item2) {
	    /* separate null and not-null values */
            if ((item1.getName() == null) ^ (item2.getName() == null)) {
                return (item1.getName() == null) ? -1 : 1;
            }
	    /* handle null values */
            if (item1.getName() == null && item2.getName() == null) {
                return 0;
            }
	    /* locale-sensitive collation */
            Collator collator = Collator.getInstance();
            return collator.compare(item1.getName(), item2.getName());
        }

        @Override
        public int compare(Object object1, Object object2) {
            // A list holding anything other than FolderItem throws ClassCastException here, and
            // sortFoldersByName catches it.
            return compare((FolderItem) object1, (FolderItem) object2);
        }
    };

    /**
     * Sorts the given list in place and returns the same list. If the sort throws, the exception
     * is reported and the list is returned in whatever order it had at that point.
     */
    public static ArrayList sortFoldersByName(ArrayList arrayList) {
        try {
            Collections.sort(arrayList, folderNameComparator);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        return arrayList;
    }

    /**
     * Orders media items by getName in ascending collated order, with a null name placed before
     * every non-null one. The collator of the current default locale is fetched anew on each
     * comparison.
     */
    private static final Comparator mediaNameComparator = new Comparator() {

        public int compare(MediaItem item1, MediaItem item2) {
	    /* separate null and not-null values */
            if ((item1.getName() == null) ^ (item2.getName() == null)) {
                return (item1.getName() == null) ? -1 : 1;
            }
	    /* handle null values */
            if (item1.getName() == null && item2.getName() == null) {
                return 0;
            }
	    /* locale-sensitive collation */
            Collator collator = Collator.getInstance();
            return collator.compare(item1.getName(), item2.getName());
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compare((MediaItem) object1, (MediaItem) object2);
        }
    };

    /**
     * The descending form negates both the null rule and the collation result, so null names come
     * after all others instead of first.
     */
    private static final Comparator mediaNameDescComparator = new Comparator() {

        public int compare(MediaItem item1, MediaItem item2) {
	    /* separate null and not-null values */
            if ((item1.getName() == null) ^ (item2.getName() == null)) {
                return -((item1.getName() == null) ? -1 : 1);
            }
	    /* handle null values */
            if (item1.getName() == null && item2.getName() == null) {
                return 0;
            }
	    /* locale-sensitive collation */
            Collator collator = Collator.getInstance();
            return -collator.compare(item1.getName(), item2.getName());
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compare((MediaItem) object1, (MediaItem) object2);
        }
    };

    /**
     * Orders by getDateTaken, compared through the default-locale collator rather than
     * numerically, so the order follows the collated text of the values. A null date sorts first.
     */
    private static final Comparator mediaDateComparator = new Comparator() {

        public int compare(MediaItem item1, MediaItem item2) {
	    /* separate null and not-null values */
            if ((item1.getDateTaken() == null) ^ (item2.getDateTaken() == null)) {
                return (item1.getDateTaken() == null) ? -1 : 1;
            }
	    /* handle null values */
            if (item1.getDateTaken() == null && item2.getDateTaken() == null) {
                return 0;
            }
	    /* locale-sensitive collation */
            Collator collator = Collator.getInstance();
            return collator.compare(item1.getDateTaken(), item2.getDateTaken());
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compare((MediaItem) object1, (MediaItem) object2);
        }
    };

    /**
     * The descending date form negates both steps, so null dates come last and the latest collated
     * value comes first.
     */
    private static final Comparator mediaDateDescComparator = new Comparator() {

        public int compare(MediaItem item1, MediaItem item2) {
	    /* separate null and not-null values */
            if ((item1.getDateTaken() == null) ^ (item2.getDateTaken() == null)) {
                return -((item1.getDateTaken() == null) ? -1 : 1);
            }
	    /* handle null values */
            if (item1.getDateTaken() == null && item2.getDateTaken() == null) {
                return 0;
            }
	    /* locale-sensitive collation */
            Collator collator = Collator.getInstance();
            return -collator.compare(item1.getDateTaken(), item2.getDateTaken());
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compare((MediaItem) object1, (MediaItem) object2);
        }
    };

    /**
     * The value of LayoutSettings.INSTANCE.getPageSize() picks the order: 0 is name ascending, 1
     * is name descending, 2 is date ascending and 3 is date descending. Any other value falls back
     * to name ascending. The list is sorted in place, and exceptions are reported and swallowed.
     */
    private static ArrayList sortMediaItems(ArrayList arrayList) {
        try {
            if (LayoutSettings.INSTANCE.getPageSize() == 0)
                Collections.sort(arrayList, mediaNameComparator);
            else if (LayoutSettings.INSTANCE.getPageSize() == 1)
                Collections.sort(arrayList, mediaNameDescComparator);
            else if (LayoutSettings.INSTANCE.getPageSize() == 2)
                Collections.sort(arrayList, mediaDateComparator);
            else if (LayoutSettings.INSTANCE.getPageSize() == 3)
                Collections.sort(arrayList, mediaDateDescComparator);

            else
                Collections.sort(arrayList, mediaNameComparator);

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }

        return arrayList;
    }

    /**
     * A process-wide counter shared by getFirstMediaFolder and loadIncludedFolders. It only ever
     * increases, so each folder built by either method gets an id that no earlier folder in the
     * same process has had.
     */
    private static int lastFolderId = 0;

    /**
     * Each call rescans the disk and builds a new map, so folder ids differ from one call to the
     * next.
     */
    private static Map getFolders() {

        return loadIncludedFolders();
    }

    /**
     * Returns the first subdirectory of the context's default folder in File ordering, with a
     * fresh id and its media count set as its position. When there are no subdirectories, or
     * listing fails, it returns a FolderItem named Import with neither id nor position set.
     */
    public static FolderItem getFirstMediaFolder(final Context context) {
        File[] files = null;
        try {
            File dir = new File(FolderUtils.getDefaultFolder(context));
            files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The filter rebuilds the full path from the default folder, so only
                    // directories are kept and plain files are skipped.
                    return new File(FolderUtils.getDefaultFolder(context) + "/" + name).isDirectory();
                }
            });
        } catch (Throwable e) {
            Log.e("pdMediaLoader", "getFirstMediaFolderVault err1", e);
            ErrorReporter.report(e);
        }
        FolderItem result = null;

        if (files == null || files.length == 0) { //nếu không có folder nào

            try {
                //tạo folder Import
                String srcFilePath = FolderUtils.getDefaultFolder(context) + "Import";
                // The directory path is the default-folder string followed directly by Import. Any
                // failure from mkdir is logged and reported, and the Import item is returned
                // anyway.
                File f = new File(srcFilePath);
                f.mkdir();
            } catch (Exception e) {
                Log.e("pdMediaLoader", "getFirstMediaFolderVault err2", e);
                ErrorReporter.report(e);
            }
            //lấy folder Import
            result = new FolderItem("Import", context);

        } else {
            // Sorting File objects orders them by their path names, and the first one becomes the
            // result.
            Arrays.sort(files);
            final String name = files[0].getName();
            result = new FolderItem(name, context);
            ++lastFolderId;
            result.setId(lastFolderId);
            result.setPosition(countMediaFilesVault(name, context));
        }

        return result;
    }

    /**
     * Queries the content URI for the given media type for rows whose bucket column equals id.
     * Column names and projection come from MediaProjections, and the empty sort order string
     * leaves the order to the provider.
     */
    private static Cursor queryByBucketId(int type, long id, ContentResolver resolver) {
        String BUCKET_ID = MediaProjections.getBucketColumn(type);
        String[] BUCKET_VIDEO_PROJECTION = MediaProjections.getBucketProjection(type);

        String whereClause = BUCKET_ID + "=?";

        String[] whereArgs = {String.valueOf(id)};

        Cursor cursor = resolver.query(MediaProjections.getContentUri(type),
                BUCKET_VIDEO_PROJECTION, whereClause, whereArgs, "");

        return cursor;
    }

    /**
     * Matches rows whose data column (from MediaProjections.getDataColumn) exactly equals name, so
     * name must be the stored value of that column rather than a folder title.
     */
    private static Cursor queryByBucketName(int type, String name, ContentResolver resolver) {
        String BUCKET_NAME = MediaProjections.getDataColumn(type);
        String[] BUCKET_VIDEO_PROJECTION = MediaProjections.getBucketProjection(type);

        String whereClause = BUCKET_NAME + "=?";

        String[] whereArgs = {String.valueOf(name)};

        Cursor cursor = null;

        try {
            cursor = resolver.query(MediaProjections.getContentUri(type),
                    BUCKET_VIDEO_PROJECTION, whereClause, whereArgs, "");
            return cursor;
        } catch (SecurityException e) {
            ErrorReporter.log(e.getMessage());
            ErrorReporter.report(e);
            return null;
        }

    }

    /**
     * Tries type 0 first and, only when that finds no rows and LayoutSettings is enabled, closes
     * it and queries type 1. The caller owns the returned cursor and must close it.
     */
    private static Cursor queryBucketMedia(long id, ContentResolver resolver) {
        Cursor cursor = queryByBucketId(0, id, resolver);
        if (cursor.getCount() == 0) {
            if (LayoutSettings.INSTANCE.isEnabled()) {
                cursor.close();
                cursor = queryByBucketId(1, id, resolver);
            }
        }

        return cursor;
    }

    /**
     * Works like queryBucketMedia but by name, and passes a null cursor straight through when the
     * first query was refused.
     */
    private static Cursor queryBucketMediaByName(String name, ContentResolver resolver) {
        Cursor cursor = queryByBucketName(0, name, resolver);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                if (LayoutSettings.INSTANCE.isEnabled()) {
                    cursor.close();
                    cursor = queryByBucketName(1, name, resolver);
                }
            }
        }
        return cursor;
    }

    /**
     * Builds a FolderItem from the first matching row, or returns null when the bucket has no
     * rows. The cursor is closed either way.
     */
    public static FolderItem getFolderItemById(long bucketId, ContentResolver resolver) {
        Cursor cursor = queryBucketMedia(bucketId, resolver);

        FolderItem folderItem = null;

        if (cursor.moveToFirst()) folderItem = new FolderItem(cursor);

        cursor.close();
        return folderItem;
    }

    /**
     * Returns null both when no row matches and when the query was refused with a
     * SecurityException.
     */
    public static FolderItem getFolderItemByPath(String bucketName, ContentResolver resolver) {
        Cursor cursor = queryBucketMediaByName(bucketName, resolver);

        FolderItem folderItem = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) folderItem = new FolderItem(cursor);
            cursor.close();
        }

        return folderItem;
    }

    /**
     * Queries external image rows whose bucket id equals bucketId, using
     * MediaProjections.IMAGE_PROJECTION.
     */
    private static Cursor queryImages(long bucketId, ContentResolver resolver) {
        String[] BUCKET_PROJECTION = MediaProjections.IMAGE_PROJECTION;

        String BUCKET_ID = MediaStore.Images.Media.BUCKET_ID;

        String whereClause = BUCKET_ID + "=?";
        String[] whereArgs = {String.valueOf(bucketId)};

        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                BUCKET_PROJECTION, whereClause, whereArgs, "");

        return cursor;
    }

    /**
     * The video counterpart of queryImages, used by countMedia only when LayoutSettings is
     * enabled.
     */
    private static Cursor queryVideos(long bucketId, ContentResolver resolver) {
        String[] BUCKET_VIDEO_PROJECTION = MediaProjections.VIDEO_PROJECTION;

        String BUCKET_ID = MediaStore.Video.Media.BUCKET_ID;

        String whereClause = BUCKET_ID + "=?";

        String[] whereArgs = {String.valueOf(bucketId)};

        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                BUCKET_VIDEO_PROJECTION, whereClause, whereArgs, "");

        return cursor;
    }

    /**
     * Collects the freshly scanned folders and returns them sorted by name, so map order never
     * reaches the caller.
     */
    public static ArrayList getMediaFolders() {
        ArrayList folderItems = new ArrayList(getFolders().values());
        sortFoldersByName(folderItems);

        return folderItems;
    }

    /**
     * Builds a map from a new Long id to a FolderItem for each subdirectory of
     * MediaFileUtils.getDefaultFolder(). Each item's position is set to its media file count. A
     * listing failure returns the empty map.
     */
    private static Map loadIncludedFolders() {
        Map folders = new HashMap();
        final File[] files;
        try {
            File dir = new File(MediaFileUtils.getDefaultFolder());
            files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Logs each candidate name only when DebugFlags.DEBUG is set.
                    if (DebugFlags.DEBUG){
                    Log.d("pdMediaLoader","Checking Folder:"+name);
                }
                    return new File(MediaFileUtils.getDefaultFolder() + "/" + name).isDirectory();
                }
            });
        } catch (Throwable e) {
            Log.e("pdMediaLoader", "getIncludeMediaFolderVault err", e);
            ErrorReporter.report(e);
            return folders;
        }

        // listFiles returns null when the path is not a directory or cannot be read, and that case
        // gives an empty map.
        if (files == null) {
            return folders;
        }

        for (int i = 0; i < files.length; i++) {
            final String name = files[i].getName();
            FolderItem folderItem = new FolderItem(name);
            ++lastFolderId;
            folderItem.setId(lastFolderId);
            folderItem.setPosition(countMediaFiles(name));
            folders.put(Long.valueOf(lastFolderId), folderItem);
        }
        return folders;
    }

    /**
     * Counts image rows in the bucket, and adds video rows when LayoutSettings is enabled. If the
     * image query returns null, the video query is never tried and the count stays 0.
     */
    public static int countMedia(long bucketId, ContentResolver resolver) {
        int count = 0;
        Cursor cursor = queryImages(bucketId, resolver);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
            if (LayoutSettings.INSTANCE.isEnabled()) {
                cursor = queryVideos(bucketId, resolver);
                if (cursor != null) {
                    count += cursor.getCount();
                    cursor.close();
                }
            }
        }


        return count;
    }

    /**
     * Counts entries in the named subfolder of the default media folder whose lowercased names end
     * in png, jpg, jpeg, idx or gif. A missing folder or any exception gives 0.
     */
    private static int countMediaFiles(final String folderName) {
        int count = 0;
        try {
            File dir = new File(MediaFileUtils.getDefaultFolder() + "/" + folderName);

            File[] listChild = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    String namelowercase = name.toLowerCase();
                    // The suffix test does not require a dot, so any name ending in these letters
                    // is counted.
                    return namelowercase.endsWith("png") || namelowercase.endsWith("jpg") || namelowercase.endsWith("jpeg") || namelowercase.endsWith("idx") || namelowercase.endsWith("gif");
                }
            });
            if (listChild != null) {
                count = listChild.length;
            }

        } catch (Exception e) {
            Log.e("pdMediaLoader", "getMediaCountVault err", e);
            ErrorReporter.report(e);
        }

        return count;
    }

    /**
     * Uses the same suffix filter as countMediaFiles, but resolves the folder from the context's
     * default folder through FolderUtils.
     */
    private static int countMediaFilesVault(final String folderName, Context context) {
        int count = 0;
        try {
            File dir = new File(FolderUtils.getDefaultFolder(context) + "/" + folderName);

            File[] listChild = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    String namelowercase = name.toLowerCase();
                    return namelowercase.endsWith("png") || namelowercase.endsWith("jpg") || namelowercase.endsWith("jpeg") || namelowercase.endsWith("idx") || namelowercase.endsWith("gif");
                }
            });
            if (listChild != null) {
                count = listChild.length;
            }

        } catch (Exception e) {
            Log.e("pdMediaLoader", "getMediaCountVault err", e);
            ErrorReporter.report(e);
        }

        return count;
    }

    /**
     * Lists the media files of the named folder as MediaItems, type 0 for image suffixes and type
     * 1 for idx, then sorts them by the LayoutSettings mode.
     */
    public static ArrayList getMediaItems(final String folderName) {
        ArrayList mediaItems = new ArrayList();


        try {
            File dir = new File(MediaFileUtils.getDefaultFolder() + "/" + folderName);
            dir.isDirectory();

            File[] listChild = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    String namelowercase = name.toLowerCase();
                    return namelowercase.endsWith("png") || namelowercase.endsWith("jpg") || namelowercase.endsWith("jpeg") || namelowercase.endsWith("idx") || namelowercase.endsWith("gif");
                }
            });
            if (listChild == null) {
                return mediaItems;
            }
            // Every entry already passed the filter, so each is either an image suffix, which
            // becomes type 0, or idx, which becomes type 1.
            for (int i = 0; i < listChild.length; i++) {
                String namelowercase = listChild[i].getName().toLowerCase();
                if (namelowercase.endsWith("png") || namelowercase.endsWith("jpg") || namelowercase.endsWith("jpeg") || namelowercase.endsWith("gif")) {
                    mediaItems.add(MediaItem.create(listChild[i], 0));
                } else {
                    if (namelowercase.endsWith("idx")) {
                        mediaItems.add(MediaItem.create(listChild[i], 1));
                    }
                }
            }
            // The list is sorted in place, and the same list object is returned below.
            sortMediaItems(mediaItems);

        } catch (Throwable e) {
            // A Throwable thrown partway through leaves the items added so far, unsorted, in the
            // returned list.
            Log.e("pdMediaLoader", "getMediaItemsVault err", e);
            ErrorReporter.report(e);
        }

        return mediaItems;
    }

    /**
     * Returns a copy of the bitmap with corners rounded to radius pixels and transparent outside
     * them. It returns null for null input, and returns the input unchanged if allocation or
     * drawing fails.
     */
    private static Bitmap roundCorners(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }

        try {
            // ARGB_8888 gives an alpha channel, so the cut-off corners can stay transparent.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                    .getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
                    .getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = pixels;

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps bitmap pixels only where the rounded rectangle was drawn, so the
            // rectangle acts as a mask and its colour never shows.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            // The input is recycled only after the masked copy is complete. The failure paths
            // below return the input instead, still usable.
            bitmap.recycle();

            return output;
        } catch (OutOfMemoryError e) {
            ErrorReporter.report(e);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        return bitmap;
    }

    /**
     * Builds a rounded thumbnail for a type 0 image or a type 1 video, and substitutes the
     * matching placeholder drawable's bitmap when decoding fails. Other types, and exceptions
     * thrown before a bitmap is set, return null.
     */
    public static Bitmap getThumbnail(MediaItem item) { //tạo thumbnail

        Bitmap bitmap = null;
        try {
            Resources res = VaultApp.getContext().getResources();
            // The integer resource is treated as dp and converted to pixels, and the result is
            // used as the corner radius.
            int thumbnailSize = (int) DimenUtil.dpToPx(
                    res, res.getInteger(LayoutIds.thumbnailSize));
            if (item.getType() == 0) {
                // Vault images have a swapped header that Glide can't read, so they are decoded
                // through MediaInputStream.
                {
                    BitmapFactory.Options options = ThumbnailConfig.newDecodeOptions();
                    // The image is decoded at ThumbnailConfig.getFirstSize(), rotated per EXIF,
                    // and only then fitted to the second and third sizes.
                    Bitmap bm = decodeThumbnailFile(item.getPath(), options, ThumbnailConfig.getFirstSize());
                    if (bm == null) {
                        Drawable d = ContextCompat.getDrawable(VaultApp.getContext(), DrawableRes.placeholderImage);
                        if (d instanceof BitmapDrawable) {
                            return ((BitmapDrawable) d).getBitmap();
                        }
                        return null;
                    }
                    bm = fitBitmap(bm, ThumbnailConfig.getSecondSize(), ThumbnailConfig.getThirdSize());
                    // The corner radius is thumbnailSize, so on a small thumbnail the rounding can
                    // take in most of each edge.
                    bitmap = roundCorners(bm, thumbnailSize);//bo tron goc
                    if (bitmap == null) {
                        Drawable d = ContextCompat.getDrawable(VaultApp.getContext(), DrawableRes.placeholderImage);
                        if (d instanceof BitmapDrawable) {
                            return ((BitmapDrawable) d).getBitmap();
                        }
                    }
                }

            } else if (item.getType() == 1) {

                // Glide already applies the centre crop and the corner rounding, so a non-null
                // result here is used as is.
                bitmap = videoThumbnailGlide(item.getPath(), ThumbnailConfig.getFirstSize(), thumbnailSize);

                if (bitmap == null) {

                    // Fallback path: the platform frame is squared to getFirstSize() and rounded
                    // by hand, the same way as the image path.
                    bitmap = videoThumbnail(item.getPath());
                    bitmap = cropSquare(bitmap, ThumbnailConfig.getFirstSize());

                    bitmap = roundCorners(bitmap, thumbnailSize);
                    // Only a null at the end of this chain switches to the video placeholder, and
                    // a placeholder that is not a BitmapDrawable leaves null.
                    if (bitmap == null) {
                        Drawable d = ContextCompat.getDrawable(VaultApp.getContext(), DrawableRes.videoPlaceholder);
                        if (d instanceof BitmapDrawable) {
                            return ((BitmapDrawable) d).getBitmap();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and reported, and the method still returns whatever bitmap was
            // set before the failure, possibly null.
            Log.e("pdMediaLoader", "getThumbnail err", e);
            ErrorReporter.report(e);
        }
        return bitmap;
    }
}

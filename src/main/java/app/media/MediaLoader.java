/*
 * Queries the platform media store for folders (buckets) and the items in them, sorts them, and
 * builds rounded thumbnail bitmaps for them. loadFolders merges per-type bucket maps and attaches
 * item counts. loadMediaInFolder reads one bucket's image rows, then its video rows, and orders
 * them by the sort mode in MediaSettings; whether videos are included is read from the same
 * settings on each call. loadThumbnail tries a Glide load first, then falls back to manual
 * decoding with sample-size math, rotation, fitting and corner rounding, and last to a placeholder
 * drawable. Every method is static, and the five comparators are the only shared fields. Most
 * failures are reported to ErrorReporter and turned into null, empty or unchanged results rather
 * than thrown.
 */
package app.media;

import android.content.ContentResolver;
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

import com.bumptech.glide.Glide;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.ImageItem;
import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import app.resources.DrawableRes;
import app.resources.IntegerRes;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import media.storage.MediaProjections;
import importer.MediaSettings;
import callbacks.ErrorReporter;
import util.DebugFlags;
import util.DimenUtil;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public abstract class MediaLoader {

    /**
     * Orders folders by name with the default-locale Collator. A folder with a null name sorts
     * before any named one, and two null names compare equal. Collator.getInstance is called on
     * every comparison.
     */
    private static final Comparator folderNameComparator = new Comparator() {
        public int compareFolderNames(FolderItem folderItem, FolderItem folderItem2) {
            // XOR is true when exactly one name is null, which settles the order before the
            // Collator is reached, so the Collator is never handed a null.
            if (folderItem.getName() == null ^ folderItem2.getName() == null) {
                return folderItem.getName() == null ? -1 : 1;
            }
            if (folderItem.getName() == null && folderItem2.getName() == null) {
                return 0;
            }
            return Collator.getInstance().compare(folderItem.getName(), folderItem2.getName());
        }

        @Override // java.util.Comparator
        public int compare(Object obj, Object obj2) {
            return compareFolderNames((FolderItem) obj, (FolderItem) obj2);
        }
    };
    /**
     * Ascending title order with the same null-first rule as the folder comparator; used for sort
     * mode 0.
     */
    private static final Comparator mediaTitleComparator = new Comparator() {
        public int compareTitles(MediaItem mediaItem, MediaItem mediaItem2) {
            if (mediaItem.getTitle() == null ^ mediaItem2.getTitle() == null) {
                return mediaItem.getTitle() == null ? -1 : 1;
            }
            if (mediaItem.getTitle() == null && mediaItem2.getTitle() == null) {
                return 0;
            }
            return Collator.getInstance().compare(mediaItem.getTitle(), mediaItem2.getTitle());
        }

        @Override // java.util.Comparator
        public int compare(Object obj, Object obj2) {
            return compareTitles((MediaItem) obj, (MediaItem) obj2);
        }
    };
    /**
     * Exact reverse of the ascending title order: both the null rule and the Collator result are
     * negated, so null titles end up last. Used for sort mode 1.
     */
    private static final Comparator mediaTitleDescComparator = new Comparator() {
        public int compareTitlesDesc(MediaItem mediaItem, MediaItem mediaItem2) {
            if (mediaItem.getTitle() == null ^ mediaItem2.getTitle() == null) {
                return -(mediaItem.getTitle() == null ? -1 : 1);
            }
            if (mediaItem.getTitle() == null && mediaItem2.getTitle() == null) {
                return 0;
            }
            return -Collator.getInstance().compare(mediaItem.getTitle(), mediaItem2.getTitle());
        }

        @Override // java.util.Comparator
        public int compare(Object obj, Object obj2) {
            return compareTitlesDesc((MediaItem) obj, (MediaItem) obj2);
        }
    };
    /**
     * Compares the values from getDate with the same Collator as titles, nulls first; used for
     * sort mode 2.
     */
    private static final Comparator mediaDateComparator = new Comparator() {
        public int compareDates(MediaItem mediaItem, MediaItem mediaItem2) {
            if (mediaItem.getDate() == null ^ mediaItem2.getDate() == null) {
                return mediaItem.getDate() == null ? -1 : 1;
            }
            if (mediaItem.getDate() == null && mediaItem2.getDate() == null) {
                return 0;
            }
            return Collator.getInstance().compare(mediaItem.getDate(), mediaItem2.getDate());
        }

        @Override // java.util.Comparator
        public int compare(Object obj, Object obj2) {
            return compareDates((MediaItem) obj, (MediaItem) obj2);
        }
    };
    /**
     * Negated date order with nulls last; used for sort mode 3 and for any unrecognized mode.
     */
    private static final Comparator mediaDateDescComparator = new Comparator() {
        public int compareDatesDesc(MediaItem mediaItem, MediaItem mediaItem2) {
            if (mediaItem.getDate() == null ^ mediaItem2.getDate() == null) {
                return -(mediaItem.getDate() == null ? -1 : 1);
            }
            if (mediaItem.getDate() == null && mediaItem2.getDate() == null) {
                return 0;
            }
            return -Collator.getInstance().compare(mediaItem.getDate(), mediaItem2.getDate());
        }

        @Override // java.util.Comparator
        public int compare(Object obj, Object obj2) {
            return compareDatesDesc((MediaItem) obj, (MediaItem) obj2);
        }
    };

    /**
     * Returns a rotated copy, or the input itself when degrees is 0. With recycle true, the input
     * is recycled only after the copy exists. On OutOfMemoryError the error is reported and the
     * unrecycled input is returned, so the result may be the argument itself.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean recycle) {
        if (degrees == 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            // filter true smooths the rotated pixels, and the output takes the rotated bounds,
            // e.g. 90 degrees turns 400x300 into 300x400.
            Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            if (recycle) {
                bitmap.recycle();
            }
            return createBitmap;
        } catch (OutOfMemoryError unused) {
            ErrorReporter.report(unused);
            return bitmap;
        }
    }

    /**
     * Sorts the given list in place and returns that same list; if the sort throws, the error is
     * reported and the list comes back in whatever order it was left.
     */
    public static ArrayList sortFolders(ArrayList arrayList) {
        try {
            Collections.sort(arrayList, folderNameComparator);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        return arrayList;
    }

    /**
     * Picks the comparator from the MediaSettings sort mode: 0 title ascending, 1 title
     * descending, 2 date ascending, 3 or any other value date descending. Sorts in place, returns
     * the argument and swallows sort errors after reporting them.
     */
    private static ArrayList sortMediaItems(ArrayList arrayList) {
        try {
            if (MediaSettings.INSTANCE.getSortMode() == 0) {
                Collections.sort(arrayList, mediaTitleComparator);
            } else if (MediaSettings.INSTANCE.getSortMode() == 1) {
                Collections.sort(arrayList, mediaTitleDescComparator);
            } else if (MediaSettings.INSTANCE.getSortMode() == 2) {
                Collections.sort(arrayList, mediaDateComparator);
            } else if (MediaSettings.INSTANCE.getSortMode() == 3) {
                Collections.sort(arrayList, mediaDateDescComparator);
            } else {
                Collections.sort(arrayList, mediaDateDescComparator);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
        return arrayList;
    }

    /**
     * Turns a scale factor into a sample size that never falls below 1/scale. Up to 8 it rounds up
     * to a power of two; above 8 it rounds up to a multiple of 8. E.g. scale 0.23 gives ceil(4.35)
     * = 5, then 8; a ratio of 10.2 gives 11, then ((11+7)/8)*8 = 16. Scales above 1 yield 1, and a
     * zero scale ends in IllegalArgumentException from nextPowerOfTwo.
     */
    private static int roundUpSampleSize(float scale) {
        int max = Math.max(1, (int) Math.ceil(1.0f / scale));
        return max <= 8 ? nextPowerOfTwo(max) : ((max + 7) / 8) * 8;
    }

    /**
     * Rounding-down counterpart: floor(1/scale), at least 1, then the largest power of two not
     * above it when it is at most 8, otherwise down to a multiple of 8. E.g. a ratio of 6 gives 4,
     * 11 gives 8 and 20 gives 16.
     */
    private static int floorSampleSize(float scale) {
        int sampleSize = (int) Math.floor(1.0f / scale);
        if (sampleSize <= 1) {
            return 1;
        }
        return sampleSize <= 8 ? highestPowerOfTwo(sampleSize) : (sampleSize / 8) * 8;
    }

    /**
     * Takes the integer ratio of each side to targetSize, uses the larger one and rounds it down
     * like floorSampleSize. E.g. 1000x600 with target 100 gives max(10, 6) = 10, then 8; with
     * target 200 it gives 5, then 4. targetSize must be positive, or the division throws
     * ArithmeticException.
     */
    private static int sampleSizeFor(int width, int height, int targetSize) {
        int max = Math.max(width / targetSize, height / targetSize);
        if (max <= 1) {
            return 1;
        }
        return max <= 8 ? highestPowerOfTwo(max) : (max / 8) * 8;
    }

    /**
     * The platform call can return null for an unreadable video; loadThumbnail passes the result
     * to centerCropSquare, which lets null through.
     */
    public static Bitmap createVideoThumbnail(String path) {
        Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(path, 1);
        return createVideoThumbnail;
    }

    /**
     * Loads a video frame through Glide as a center-cropped, rounded bitmap and blocks the calling
     * thread until it finishes. heightPx is used as the corner radius and widthPx for both
     * override dimensions, so the result is square. Any failure is logged and gives null, so
     * loadThumbnail can fall back.
     */
    private static Bitmap createVideoThumbnailGlide(String path,int widthPx,int heightPx) {
        try{
            RequestOptions sizeOption = new RequestOptions().transform(new CenterCrop(),
                    new RoundedCorners(heightPx));
            RequestOptions ROV = sizeOption.override(widthPx,widthPx);
            return Glide.with(VaultApp.getContext()).asBitmap().apply(ROV).load(Uri.fromFile(new File(path))).submit().get();
        }catch (Exception e){
            Log.e("pdImportMediaLoader", "createVideoThumbnailGlide err",e);
            return null;
        }
    }

    /**
     * Two-pass decode: the first pass only fills outWidth and outHeight, sampleSizeFor turns them
     * into inSampleSize, and the second pass decodes the pixels. An options object passed in is
     * changed and keeps those values.
     */
    private static Bitmap decodeScaledByteArray(byte[] data, BitmapFactory.Options options, int targetSize) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSizeFor(options.outWidth, options.outHeight, targetSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Decodes so that the shorter side lands near targetSize. The sample size starts from
     * floorSampleSize, is raised if the result would pass the pixel cap, and is raised by 2 on
     * small heaps. E.g. 4000x2000 with target 250: the scale is 0.125, giving sample 8; 500x250 is
     * under the cap; because 0.125 <= 0.5, scaleBitmap runs with 250/250 = 1 and returns the
     * decoded bitmap unchanged.
     */
    private static Bitmap decodeScaledDescriptor(FileDescriptor fileDescriptor, BitmapFactory.Options options, int targetSize) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        int width = options.outWidth;
        int height = options.outHeight;
        float target = targetSize;
        // Ratio of target to the original shorter side; it also decides at the end whether the
        // final rescale runs.
        float min = target / Math.min(width, height);
        int sampleSize = floorSampleSize(min);
        options.inSampleSize = sampleSize;
        // Keep the decoded image at no more than about 640000 pixels
        if ((width / sampleSize) * (height / sampleSize) > 640000) {
            // The square root of the cap over the full pixel count is the per-side scale that
            // meets the cap. E.g. 4000x3000 with target 1500 starts at sample 2, and 2000x1500 is
            // over the cap; sqrt(640000/12000000) is about 0.231, 1/0.231 rounds up to 5 and then
            // to 8, decoding 500x375.
            options.inSampleSize = roundUpSampleSize((float) Math.sqrt(640000.0f / (width * height)));
        }
        // Decode smaller when the heap limit is below 65 MB
        if (Runtime.getRuntime().maxMemory() / 1048576L < 65L) {
            // Adds to whatever the earlier steps chose, so a sample of 8 becomes 10.
            options.inSampleSize += 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap decodeFileDescriptor = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        if (decodeFileDescriptor == null) {
            return null;
        }
        // Recomputed from the decoded size, so the final rescale brings the shorter side to
        // targetSize whatever sample size was used; it runs only when the original scale was 0.5
        // or less. In the 4000x3000 example, 1500/375 = 4 scales 500x375 back up to 2000x1500.
        float min2 = target / Math.min(decodeFileDescriptor.getWidth(), decodeFileDescriptor.getHeight());
        return min <= 0.5d ? scaleBitmap(decodeFileDescriptor, min2, true) : decodeFileDescriptor;
    }

    /**
     * Opens the path, delegates to decodeScaledDescriptor and closes the stream on every path.
     * Exceptions become null, while Errors such as OutOfMemoryError are rethrown after the close.
     */
    private static Bitmap decodeScaledFile(String path, BitmapFactory.Options options, int targetSize) {
        FileInputStream fileInputStream = null;
        Bitmap decodeScaledDescriptor;
        try {
            fileInputStream = new FileInputStream(path);
            decodeScaledDescriptor = decodeScaledDescriptor(fileInputStream.getFD(), options, targetSize);
        } catch (Exception unused) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return null;
        } catch (Throwable th) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            throw th;
        }
        try {
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return decodeScaledDescriptor;
    }

    /**
     * Same Glide path for a still image, with separate override width and height and widthDp used
     * as the corner radius; blocks until loaded and returns null on any failure.
     */
    private static Bitmap decodeThumbnailGlide(String path, int widthPx, int heightPx, int widthDp) {
        try {
            RequestOptions sizeOption = new RequestOptions().transform(new CenterCrop(),
                    new RoundedCorners(widthDp));
            RequestOptions ROV = sizeOption.override(widthPx,heightPx);
            return Glide.with(VaultApp.getContext()).asBitmap().apply(ROV).load(new File(path)).submit().get();
        }catch (Exception e){
            Log.e("pdImportMediaLoader", "decodeThumbnailGlide err",e);
            return null;
        }
    }

    /**
     * Builds the folder map from type 0 buckets. Type 1 buckets are added only when videos are
     * included, and only for bucket ids not already present, so a bucket holding both keeps its
     * type 0 entry. That entry's count already covers videos, because countFolderItems adds them
     * under the same setting.
     */
    private static Map queryFolderMap(ContentResolver contentResolver) {
        Map queryFolderMapByType = queryFolderMapByType(0, contentResolver);
        if (!MediaSettings.INSTANCE.includeVideos()) {
            return queryFolderMapByType;
        }
        for (FolderItem folderItem : (Collection<FolderItem>) queryFolderMapByType(1, contentResolver).values()) {
            if (((FolderItem) queryFolderMapByType.get(folderItem.getBucketId())) == null) {
                queryFolderMapByType.put(folderItem.getBucketId(), folderItem);
            }
        }
        return queryFolderMapByType;
    }

    /**
     * Wraps the first row of the bucket query in a FolderItem, or returns null when no query
     * matched; setItemCount is not called here.
     */
    public static FolderItem findFolder(String bucketId, ContentResolver contentResolver) {
        Cursor queryBucketWithFallback = queryBucketWithFallback(bucketId, contentResolver);
        FolderItem folderItem = null;
        if (queryBucketWithFallback.moveToFirst()) {
            folderItem = new FolderItem(queryBucketWithFallback);
        }
        queryBucketWithFallback.close();
        return folderItem;
    }

    /**
     * Matches this type's bucket column against bucketId, which goes in as a bound selection
     * argument instead of being concatenated into the selection text.
     */
    private static Cursor queryBucketCursor(int type, String bucketId, ContentResolver contentResolver) {
        StringBuilder sb = new StringBuilder();
        sb.append(MediaProjections.getBucketColumn(type));
        sb.append("=?");
        return contentResolver.query(MediaProjections.getContentUri(type), MediaProjections.getBucketProjection(type), sb.toString(), new String[]{String.valueOf(bucketId)}, "");
    }

    /**
     * Falls back to the type 1 query only when the type 0 cursor is empty and videos are included,
     * closing the empty cursor first so it is not left open.
     */
    private static Cursor queryBucketWithFallback(String bucketId, ContentResolver contentResolver) {
        Cursor cursor = queryBucketCursor(0, bucketId, contentResolver);
        if (cursor.getCount() == 0 && MediaSettings.INSTANCE.includeVideos()) {
            cursor.close();
            return queryBucketCursor(1, bucketId, contentResolver);
        }
        return cursor;
    }

    /**
     * Cursor over images in one bucket, or null when the query throws. ContentResolver.query can
     * also return null itself, so callers check for null either way.
     */
    private static Cursor getFolderImageCursor(long bucketId, ContentResolver contentResolver) {
        try {
            String[] selectionArgs = {String.valueOf(bucketId)};
            return contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaProjections.IMAGE_PROJECTION, "bucket_id=?", selectionArgs, "");
        } catch (Exception e) {
            Log.e("pdImportMediaLoader", "getFolderImageCursor err: " + e.getMessage(), e);
            ErrorReporter.report(e);
            return null;
        }
    }

    /**
     * Copies the merged map's values into a list and sorts it by folder name.
     */
    public static ArrayList loadFolders(ContentResolver contentResolver) {
        return sortFolders(new ArrayList(queryFolderMap(contentResolver).values()));
    }

    /**
     * Video counterpart of getFolderImageCursor, with the same null-on-failure rule.
     */
    private static Cursor getFolderVideoCursor(long bucketId, ContentResolver contentResolver) {
        try {
            String[] selectionArgs = {String.valueOf(bucketId)};
            return contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaProjections.VIDEO_PROJECTION, "bucket_id=?", selectionArgs, "");
        } catch (Exception e) {
            Log.e("pdImportMediaLoader", "getFolderVideoCursor err: " + e.getMessage(), e);
            ErrorReporter.report(e);
            return null;
        }
    }

    /**
     * Scans every bucket row of the given type and keeps one FolderItem per bucket id, built from
     * the first row seen. Each new bucket calls countFolderItems, which runs one or two more
     * queries, so cost grows with the number of buckets. On SecurityException or any other
     * exception, the buckets gathered so far are returned.
     */
    private static Map queryFolderMapByType(int type, ContentResolver contentResolver) {
        HashMap hashMap = new HashMap();
        try {
            Cursor query = contentResolver.query(MediaProjections.getContentUri(type), MediaProjections.getBucketProjection(type), "", null, "");
            if (query == null) {
                return hashMap;
            }
            while (query.moveToNext()) {
                // Column 0 of the bucket projection is read as the bucket id; boxed to Long, it is
                // the map key.
                long bucketId = query.getLong(0);
                if (((FolderItem) hashMap.get(bucketId)) == null) {
                    FolderItem folderItem = new FolderItem(query);
                    folderItem.setItemCount(countFolderItems(folderItem.getBucketId(), contentResolver));
                    hashMap.put(bucketId, folderItem);
                }
            }
            query.close();
        } catch (SecurityException e) {
            ErrorReporter.log(e.getMessage());
            ErrorReporter.report(e);
        } catch (Exception e2) {
            ErrorReporter.report(e2);
        }
        return hashMap;
    }

    /**
     * Sums the row counts of the bucket's image query and, when videos are included, its video
     * query, e.g. 12 images and 3 videos give 15. If the image query returns null, the video query
     * is never run and 0 is returned.
     */
    public static int countFolderItems(long bucketId, ContentResolver contentResolver) {
        int count = 0;
        Cursor folderImageCursor = getFolderImageCursor(bucketId, contentResolver);
        if (folderImageCursor != null) {
            count = 0 + folderImageCursor.getCount();
            folderImageCursor.close();
            if (MediaSettings.INSTANCE.includeVideos()) {
                Cursor folderVideoCursor = getFolderVideoCursor(bucketId, contentResolver);
                if (folderVideoCursor != null) {
                    count += folderVideoCursor.getCount();
                    folderVideoCursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Reads image rows, then video rows, tagging them with types 0 and 1. Rows for which
     * fromCursor returns null are skipped, and the list is returned sorted by the current sort
     * mode. A null cursor simply adds no items.
     */
    public static ArrayList loadMediaInFolder(long bucketId, ContentResolver contentResolver) {
        ArrayList arrayList = new ArrayList();
        Cursor folderImageCursor = getFolderImageCursor(bucketId, contentResolver);
        if (folderImageCursor != null) {
            while (folderImageCursor.moveToNext()) {
                MediaItem imageItem = MediaItem.fromCursor(folderImageCursor, 0);
                if (imageItem != null) {
                    arrayList.add(imageItem);
                }
            }
            folderImageCursor.close();
        }
        if (MediaSettings.INSTANCE.includeVideos()) {
            Cursor folderVideoCursor = getFolderVideoCursor(bucketId, contentResolver);
            if (folderVideoCursor != null) {
                while (folderVideoCursor.moveToNext()) {
                    MediaItem videoItem = MediaItem.fromCursor(folderVideoCursor, 1);
                    if (videoItem != null) {
                        arrayList.add(videoItem);
                    }
                }
                folderVideoCursor.close();
            }
        }
        return sortMediaItems(arrayList);
    }

    /**
     * Masks the bitmap to a rounded rectangle: a round rect is drawn into a transparent ARGB_8888
     * bitmap, then SRC_IN keeps source pixels only where that shape was drawn, leaving the corners
     * transparent. The input is recycled on success; on any failure it is returned as is,
     * unrounded and unrecycled.
     */
    private static Bitmap roundCorners(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        try {
            Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            float cornerRadius = radius;
            paint.setAntiAlias(true);
            // Clears to fully transparent so that everything outside the round rect stays empty
            // after SRC_IN.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(-12434878);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            bitmap.recycle();
            return createBitmap;
        } catch (OutOfMemoryError unused) {
            ErrorReporter.report(unused);
            return bitmap;
        } catch (Exception e) {
            ErrorReporter.report(e);
            return bitmap;
        }
    }

    /**
     * Builds a thumbnail for type 0 or type 1 items and returns null for any other type. The
     * corner radius is an integer dp resource converted to pixels. Each placeholder fallback uses
     * the drawable's bitmap only when it is a BitmapDrawable, otherwise it yields null.
     */
    public static Bitmap loadThumbnail(MediaItem mediaItem) {
        Resources resources = VaultApp.getContext().getResources();
        int cornerRadius = (int) DimenUtil.dpToPx(resources, resources.getInteger(IntegerRes.thumb_corner_radius));
        int mediaType = mediaItem.getType();
        Bitmap thumbnail = null;
        if (mediaType == 0) {
            // Glide first; its bitmap is already sized and rounded, so none of the manual steps
            // below run when it succeeds.
            thumbnail = decodeThumbnailGlide(mediaItem.getPath(), ThumbnailConfig.getSecondSize(),
                    ThumbnailConfig.getThirdSize(), cornerRadius);
            if (thumbnail == null) {
                BitmapFactory.Options options = ThumbnailConfig.newDecodeOptions();
                Bitmap decoded;
                // The embedded EXIF thumbnail is tried only when ThumbnailConfig enables it. Any
                // error reading it is swallowed, and logged only when DebugFlags.DEBUG is set, and
                // the whole file is decoded instead.
                if (ThumbnailConfig.isEnabled()) {
                    byte[] exifThumbnail;
                    try {
                        exifThumbnail = new ExifInterface(mediaItem.getPath()).getThumbnail();
                    } catch (Throwable t) {
                        if (DebugFlags.DEBUG) {
                            Log.d("pdImportMediaLoader", "fail to get exif thumb", t);
                        }
                        exifThumbnail = null;
                    }
                    if (exifThumbnail != null) {
                        decoded = decodeScaledByteArray(exifThumbnail, options, ThumbnailConfig.getFirstSize());
                    } else {
                        decoded = null;
                    }
                } else {
                    decoded = null;
                }
                if (decoded == null) {
                    decoded = decodeScaledFile(mediaItem.getPath(), options, ThumbnailConfig.getFirstSize());
                }
                if (decoded == null) {
                    // Returned directly, without rotation or rounding, when both decodes failed.
                    Drawable drawable = ContextCompat.getDrawable(VaultApp.getContext(), DrawableRes.ic_file_photo_drawable_variable);
                    if (drawable instanceof BitmapDrawable) {
                        return ((BitmapDrawable) drawable).getBitmap();
                    }
                    return null;
                }
                // Items of type 0 must be ImageItem instances, or this cast throws
                // ClassCastException.
                ImageItem imageItem = (ImageItem) mediaItem;
                // Rotation comes first so that fitBitmap crops the upright image, and rounding
                // comes last on the final size; each step recycles the bitmap it replaces when it
                // makes a new one.
                thumbnail = roundCorners(fitBitmap(imageItem.hasRotation() ? rotateBitmap(decoded, imageItem.getRotation(), true) : decoded,
                        ThumbnailConfig.getSecondSize(), ThumbnailConfig.getThirdSize(), true), cornerRadius);
                if (thumbnail == null) {
                    Drawable drawable = ContextCompat.getDrawable(VaultApp.getContext(), DrawableRes.ic_file_photo_drawable_variable);
                    if (drawable instanceof BitmapDrawable) {
                        thumbnail = ((BitmapDrawable) drawable).getBitmap();
                    }
                }
            }
        } else if (mediaItem.getType() == 1) {
            // cornerRadius goes into the heightPx slot, which createVideoThumbnailGlide uses as
            // the radius.
            thumbnail = createVideoThumbnailGlide(mediaItem.getPath(), ThumbnailConfig.getFirstSize(), cornerRadius);
            if (thumbnail == null) {
                // Fallback: the platform frame is cropped to a square of the first size, with
                // centerCropSquare passing null through, and then rounded.
                thumbnail = roundCorners(centerCropSquare(createVideoThumbnail(mediaItem.getPath()), ThumbnailConfig.getFirstSize(), true), cornerRadius);
                if (thumbnail == null) {
                    Drawable drawable = ContextCompat.getDrawable(VaultApp.getContext(), DrawableRes.ic_file_play_drawable);
                    if (drawable instanceof BitmapDrawable) {
                        thumbnail = ((BitmapDrawable) drawable).getBitmap();
                    }
                }
            }
        }
        return thumbnail;
    }

    /**
     * Smallest power of two not below value, found by smearing the highest set bit of value-1 into
     * every lower bit and adding 1. E.g. for 5, 4 becomes 7 after the shifts, and adding 1 gives
     * 8; an exact power such as 8 stays 8. Values outside 1 to 2^30 throw, since the result would
     * not fit in an int.
     */
    private static int nextPowerOfTwo(int value) {
        if (value <= 0 || value > 1073741824) {
            throw new IllegalArgumentException();
        }
        int i2 = value - 1;
        int i3 = i2 | (i2 >> 16);
        int i4 = i3 | (i3 >> 8);
        int i5 = i4 | (i4 >> 4);
        int i6 = i5 | (i5 >> 2);
        return (i6 | (i6 >> 1)) + 1;
    }

    /**
     * Largest power of two not above value, e.g. 10 gives 8; zero or a negative value throws.
     */
    private static int highestPowerOfTwo(int value) {
        if (value > 0) {
            return Integer.highestOneBit(value);
        }
        throw new IllegalArgumentException();
    }

    /**
     * Scales the bitmap to fill targetWidth x targetHeight and centers it, so overflow on one axis
     * is cropped. The scale comes from the height unless the bitmap is portrait, in which case it
     * comes from the width. E.g. 400x300 into 200x200 uses scale 200/300, is drawn at 267x200 and
     * is shifted left by 33.5. A bitmap already at the target size is returned as is and not
     * recycled.
     */
    private static Bitmap fitBitmap(Bitmap bitmap, float targetWidth, float targetHeight, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        float width2 = bitmap.getWidth();
        float height = bitmap.getHeight();
        if (width2 == targetWidth && height == targetHeight) {
            return bitmap;
        }
        float scale = targetHeight / height;
        if (width2 < height) {
            scale = targetWidth / width2;
        }
        Bitmap createBitmap = Bitmap.createBitmap((int) targetWidth, (int) targetHeight, ThumbnailConfig.preferredConfig);
        int round = Math.round(bitmap.getWidth() * scale);
        int round2 = Math.round(bitmap.getHeight() * scale);
        Canvas canvas = new Canvas(createBitmap);
        // Negative offsets push the overflow equally off both edges.
        canvas.translate((targetWidth - round) / 2.0f, (targetHeight - round2) / 2.0f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint(6));
        if (recycle) {
            bitmap.recycle();
        }
        return createBitmap;
    }

    /**
     * Square variant: scales so the shorter side equals size, then centers. E.g. 320x240 at size
     * 96 gives scale 0.4, draws 128x96 and shifts left by 16. Null passes through, and a bitmap
     * already size x size is returned unrecycled.
     */
    private static Bitmap centerCropSquare(Bitmap bitmap, int size, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == size && height == size) {
            return bitmap;
        }
        float min = (float) size / Math.min(width, height);
        Bitmap createBitmap = Bitmap.createBitmap(size, size, ThumbnailConfig.preferredConfig);
        int round = Math.round(bitmap.getWidth() * min);
        int round2 = Math.round(bitmap.getHeight() * min);
        Canvas canvas = new Canvas(createBitmap);
        float side = (float) size;
        canvas.translate((side - round) / 2.0f, (side - round2) / 2.0f);
        canvas.scale(min, min);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint(6));
        if (recycle) {
            bitmap.recycle();
        }
        return createBitmap;
    }

    /**
     * Uniform resize to rounded dimensions, enlarging when scale is above 1. If rounding leaves
     * the size unchanged, the input is returned and not recycled.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, float scale, boolean recycle) {
        int round = Math.round(bitmap.getWidth() * scale);
        int round2 = Math.round(bitmap.getHeight() * scale);
        if (round == bitmap.getWidth() && round2 == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap createBitmap = Bitmap.createBitmap(round, round2, ThumbnailConfig.preferredConfig);
        Canvas canvas = new Canvas(createBitmap);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint(6));
        if (recycle) {
            bitmap.recycle();
        }
        return createBitmap;
    }
}

/*
 * Keeps rows inserted through the media authority in two in-memory lists, one for video URIs and
 * one for everything else. Queries build a MatrixCursor holding only the requested columns,
 * filtered by bucket when a selection is given. getType, delete and update do nothing.
 */
package app.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore for tests ("media" authority): rows a test inserts into the images or
 * video table, queried with an optional "bucket_id=?" selection.
 */
public class FakeMediaStore extends ContentProvider {
    private final List<ContentValues> images = new ArrayList<>();
    private final List<ContentValues> videos = new ArrayList<>();

    private List<ContentValues> table(Uri uri) {
        // Any URI with a "video" path segment goes to videos. Every other URI, including unrelated
        // ones, falls back to images.
        return uri.getPathSegments().contains("video") ? videos : images;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        table(uri).add(values);
        // The row must carry a numeric "_id". Without it getAsLong returns null and unboxing it
        // for withAppendedId throws.
        return ContentUris.withAppendedId(uri, values.getAsLong("_id"));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : table(uri)) {
            // Any non-empty selection is treated as the bucket filter. Its text is ignored, and
            // args[0] is compared with the row's bucket_id as a string, so bucket 1 stored as a
            // long matches "1".
            if (selection == null || selection.isEmpty() || row.getAsString("bucket_id").equals(args[0])) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Columns the row lacks come back as null, since ContentValues.get returns
                    // null for an absent key.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

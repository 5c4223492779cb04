package model;

import java.util.HashMap;

/**
 * Details of a media item by key: 200 path, 1 title, 3 date, 4 latitude and longitude, 7
 * orientation, 9 MIME type, 10 size.
 */
public class MediaInfo {
    private final HashMap<Integer, Object> values = new HashMap<>();

    public void put(int key, Object value) {
        values.put(key, value);
    }

    public static void putPath(MediaInfo info, String path) {
        info.put(200, path);
    }
}

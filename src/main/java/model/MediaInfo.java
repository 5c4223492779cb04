package model;

import java.util.HashMap;

/**
 * Details of a media item by key: 200 path, 1 title, 3 date, 4 latitude and longitude, 7
 * orientation, 9 MIME type, 10 size.
 */
public class MediaInfo extends HashMap<Integer, Object> {
    public void put(int key, Object value) {
        super.put(key, value);
    }

    public static void putPath(MediaInfo info, String path) {
        info.put(200, path);
    }
}

package model;

/**
 * The id given to a vault file and the size it had then; a file of another size gets a new id.
 */
public class MediaCacheEntry {
    public int id;
    public int size;
}

package model;

/**
 * Common base of vault folders and media items, and of the gallery items being hidden: type 0 is
 * an image, 1 a video, 2 a folder.
 */
public abstract class MediaEntry {
    public abstract String getName();

    public abstract long getId();

    public abstract String getPath();

    public abstract int getType();
}

package app.media;

/**
 * Called on the pool's thread when a job submitted to the ThumbnailLoader has finished or was
 * cancelled.
 */
public interface ThumbnailCallback {
    void onDone(LoadFuture future);
}

/*
 * Handle for a load that can be cancelled, checked and read.
 */
package app.media;

public interface LoadFuture {
    void cancel();

    Object get();

    boolean isCancelled();

    boolean isDone();
}

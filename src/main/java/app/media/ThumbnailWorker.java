/*
 * Base thread for thumbnail workers, holding a cancel flag, a pause flag and a lock to block on.
 * WorkerRegistry drives onStop and onResume; subclasses check the flags between items and call
 * awaitResume when paused.
 */
package app.media;

import android.graphics.Bitmap;

import com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem;

import app.listener.ResumeListener;

public abstract class ThumbnailWorker extends Thread implements ResumeListener {
    /**
     * The volatile flags let the worker thread see a change made on another thread without taking
     * a lock.
     */
    protected volatile boolean cancelled = false;
    PauseLock lock = new PauseLock();
    protected volatile boolean paused = false;

    // Monitor the worker blocks on while paused until onResume wakes it.
    private class PauseLock {
        public synchronized void await() {
            try {
                // The loop waits again after a spurious wakeup while still paused. An interrupt
                // ends the wait silently, so the caller continues as if resumed.
                while (paused) {
                    wait();
                }
            } catch (Exception e) {
            }
        }

        public synchronized void wake() {
            try {
                notifyAll();
            } catch (Exception e) {
            }
        }
    }

    public void cancel() {
        this.cancelled = true;
    }

    Bitmap decodeThumbnail(MediaItem item) {
        return MediaLoader.loadThumbnail(item);
    }

    public void awaitResume() {
        this.lock.await();
    }

    @Override
    public void onResume() {
        // The flag is cleared before notifying, so the woken thread's while check sees false and
        // leaves.
        this.paused = false;
        this.lock.wake();
    }

    @Override
    public void onStop() {
        // Only the flag is set here; the worker blocks at its next pause check, not right away.
        this.paused = true;
    }
}

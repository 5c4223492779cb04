package app.media;

import android.os.Process;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The one background pool for thumbnail and preview jobs of the vault and the import screen. A
 * job (ThumbnailSource) runs on a pool thread and checks its ThumbnailJob for cancellation; its
 * result is read from the LoadFuture, and the ThumbnailCallback hears when it is done.
 */
public class ThumbnailLoader {
    public interface ThumbnailJob {
        boolean isCancelled();
    }

    public interface ThumbnailSource {
        Object load(ThumbnailJob job);
    }

    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new PriorityThreadFactory("thumbnail-pool", Process.THREAD_PRIORITY_BACKGROUND));

    public ThumbnailLoader() {
        // Idle threads end after ten seconds.
        executor.allowCoreThreadTimeOut(true);
    }

    public LoadFuture submit(ThumbnailSource source, ThumbnailCallback callback) {
        Work work = new Work(source, callback);
        executor.execute(work);
        return work;
    }

    private static class Work implements Runnable, LoadFuture, ThumbnailJob {
        private final ThumbnailSource source;
        private final ThumbnailCallback callback;
        private volatile boolean cancelled;
        private boolean done;
        private Object result;

        Work(ThumbnailSource source, ThumbnailCallback callback) {
            this.source = source;
            this.callback = callback;
        }

        @Override
        public void run() {
            Object value = null;
            if (!cancelled) {
                try {
                    value = source.load(this);
                } catch (Throwable t) {
                    Log.w("ThumbnailLoader", "job failed", t);
                }
            }
            synchronized (this) {
                result = value;
                done = true;
                notifyAll();
            }
            if (callback != null) {
                callback.onDone(this);
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public synchronized boolean isDone() {
            return done;
        }

        /**
         * Waits for the job to finish; null if it failed or was cancelled before it ran.
         */
        @Override
        public synchronized Object get() {
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            return result;
        }
    }
}

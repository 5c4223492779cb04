/*
 * Creates threads named prefix-0, prefix-1 and so on, each of which sets its own Android thread
 * priority when it starts and then runs the given task.
 */
package app.media;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PriorityThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCounter = new AtomicInteger();
    private final String namePrefix;
    private final int priority;

    public PriorityThreadFactory(String name, int priority) {
        namePrefix = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, namePrefix + '-' + threadCounter.getAndIncrement()) {
            @Override
            public void run() {
                // Set inside run so that it applies to the new thread rather than the caller.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        };
    }
}

/*
 * Single shared registry that pauses and resumes every registered thumbnail worker through its
 * ResumeListener methods. pauseAll and resumeAll keep a nesting count, so overlapping pauses need
 * as many resumes before the workers restart. Both are synchronized, while register and unregister
 * are not.
 */
package app.media;

import java.util.ArrayList;
import java.util.Iterator;

import app.listener.ResumeListener;

public enum WorkerRegistry {
    INSTANCE;
    
    private int pauseCount;
    private ArrayList workers;

    private WorkerRegistry() {
        this.workers = new ArrayList();
    }

    // Workers are resumed only once every pause request has been matched.
    public synchronized void resumeAll() {
        try {
            boolean shouldResume = true;
            // Two pauseAll calls raise the count to 2. The first resumeAll lowers it to 1 and
            // resumes nothing. The second lowers it to 0 and resumes every worker.
            this.pauseCount--;
            if (this.pauseCount > 0) {
                shouldResume = false;
            }
            if (shouldResume) {
                Iterator it = this.workers.iterator();
                while (it.hasNext()) {
                    ResumeListener resumeListener = (ResumeListener) it.next();
                    if (resumeListener != null) {
                        resumeListener.onResume();
                    }
                }
            }
        } catch (Exception e) {
            // An exception from one listener ends the loop, leaving the later workers paused while
            // the count change stays.
            e.printStackTrace();
        }
    }

    public synchronized void pauseAll() {
        try {
            this.pauseCount++;
            // Once extra resumes have taken the count below zero, a pause only moves it back
            // toward zero and stops no worker.
            if (this.pauseCount > 0) {
                Iterator it = this.workers.iterator();
                while (it.hasNext()) {
                    ResumeListener resumeListener = (ResumeListener) it.next();
                    if (resumeListener != null) {
                        resumeListener.onStop();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void register(ThumbnailWorker job) {
        if (job != null) {
            // Null is ignored. The same worker can be added more than once.
            this.workers.add(job);
        }
    }

    public void unregister(ThumbnailWorker job) {
        if (job != null) {
            // Only one entry is removed, so a worker registered twice stays listed once.
            int indexOf = this.workers.indexOf(job);
            if (indexOf >= 0) {
                this.workers.remove(indexOf);
            }
        }
    }
}

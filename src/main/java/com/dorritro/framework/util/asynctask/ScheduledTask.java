/*
 * Lazily created singleton around one daemon scheduled-executor thread. Delayed tasks run one at a
 * time by due time, and they do not keep the JVM from exiting.
 */
package com.dorritro.framework.util.asynctask;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on one background thread, after a delay in milliseconds.
 */
public class ScheduledTask {

    private static ScheduledTask INSTANCE;
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "scheduled-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized ScheduledTask getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ScheduledTask();
        }
        return INSTANCE;
    }

    public void scheduledDelayed(Runnable task, long delayMillis) {
        // The returned future is dropped. A task can't be cancelled through here, and an exception
        // it throws is kept in that future rather than reported.
        mExecutor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}

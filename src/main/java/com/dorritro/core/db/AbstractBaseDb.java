/*
 * Gives every database class one shared single-thread executor, so all their tasks, across
 * classes, run one at a time in submission order.
 */
package com.dorritro.core.db;

import com.dorritro.core.AbstractBaseCore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Base of the database classes: their work runs in order on one background thread.
 */
public abstract class AbstractBaseDb extends AbstractBaseCore {

    private static final ExecutorService sDbExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "db-worker");
            // Daemon, so a pending task does not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    protected void execute(Runnable task) {
        sDbExecutor.execute(task);
    }
}

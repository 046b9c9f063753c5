/*
 * Gives the app one lazily created set of fixed-size background executors, reached through
 * getInstance. The Holder class builds the single ThreadPool the first time getInstance is called,
 * and the constructor creates three ProfiledExecutor pools. Every pool thread comes from a
 * NonPrivilegedThreadFactory, which names the thread and sets its Android process priority. Idle
 * threads may time out and be created again later.
 */
package com.mitavik.mobile.bcr.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class for work with threads
 */
public class ThreadPool {

    /** Thread pool for network tasks */
    private final ThreadPoolExecutor _networkThreads;

    /** Single thread for not run on UI thread */
    private final ThreadPoolExecutor _singleThreaded;

    /** Single thread for writing to log */
    private final ThreadPoolExecutor _logThread;

    /**
     * Private constructor
     */
    private ThreadPool() {
        // Up to three network tasks run at once; further tasks wait in the unbounded queue.
        _networkThreads = new ProfiledExecutor("Network", 3);
        _singleThreaded = new ProfiledExecutor("Single threaded", 1);
        // 18 is passed as the Android process priority, which is higher than the default 10;
        // higher values mean lower scheduling priority.
        _logThread = new ProfiledExecutor("Log", 1, 18);
    }

    public ExecutorService getNetworkThreads() { return _networkThreads; }

    public ExecutorService getLogThread() {
        return _logThread;
    }

    /**
     * The holder idiom makes the first call create the instance, with class loading giving
     * thread-safe one-time construction.
     */
    public static ThreadPool getInstance() { return Holder.instance; }

    private static class Holder {
        private static final ThreadPool instance = new ThreadPool();
    }

    private static class ProfiledExecutor extends ThreadPoolExecutor {
        private String mName;

        public ProfiledExecutor(final String name, final int poolSize) {
            this(name, poolSize, 10);
        }

        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public ProfiledExecutor(final String name, final int poolSize, final int priority) {
            // Core and max sizes are equal and the queue is unbounded, so the pool never grows
            // past poolSize. Extra tasks are queued rather than rejected.
            super(poolSize, poolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NonPrivilegedThreadFactory(name, priority));
            mName = name;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // Lets even core threads end after 60 idle seconds. Later tasks make the factory
                // create new threads with higher numbers.
                allowCoreThreadTimeOut(true);
            }
        }

        @Override
        public void execute(final Runnable command) {
            // The explicit check gives the NullPointerException a readable message.
            if (command == null) {
                throw new NullPointerException("Runnable can't be null");
            }

            super.execute(command);
        }

        @Override
        public String toString() {
            return "{" + this.getClass().getSimpleName() + ":" + mName + "}";
        }
    }

    private static class NonPrivilegedThreadFactory implements ThreadFactory {
        /**
         * Starts at 1, so threads are named e.g. "Log-thread-1", "Log-thread-2".
         */
        private final AtomicInteger _threadNumber = new AtomicInteger(1);
        private final ThreadGroup _group;
        private final int _priority;
        private final String _namePrefix;

        NonPrivilegedThreadFactory(final String name, final int priority) {
            SecurityManager s = System.getSecurityManager();
            // Uses the security manager's group when one exists, else the group of whichever
            // thread first triggers thread creation.
            _group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            _namePrefix = name + "-thread-";
            this._priority = priority;
        }

        public Thread newThread(final Runnable task) {
            Runnable runnable = new Runnable() {
                public void run() {
                    // Process.setThreadPriority without a thread id affects the calling thread, so
                    // it must run inside the new thread, before the task.
                    Process.setThreadPriority(_priority);
                    task.run();
                }
            };

            // A stack size of 0 lets the VM use its default.
            Thread thread = new Thread(_group, runnable, _namePrefix + _threadNumber.getAndIncrement(), 0);
            // Each thread also gets the minimum Java priority and is made non-daemon, whatever it
            // inherited from its creator.
            if (thread.getPriority() != 1) {
                thread.setPriority(1);
            }
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            return thread;
        }
    }
}

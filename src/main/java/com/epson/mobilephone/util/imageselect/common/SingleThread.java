/*
 * Holds one process-wide single-thread executor, created when the class loads;
 * JavaConcurrent.executeJobSingle queues jobs on it so they run one after another.
 */
package com.epson.mobilephone.util.imageselect.common;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class SingleThread {

    private static SingleThread instance = new SingleThread();

    private Executor executor;

    private SingleThread() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static SingleThread getInstance() {
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }
}

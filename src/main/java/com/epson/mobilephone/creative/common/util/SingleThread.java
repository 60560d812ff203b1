/*
 * Holds one process-wide Executor backed by a single worker thread, created when the class loads,
 * so tasks submitted through getExecutor run one at a time in the order they were submitted.
 */
package com.epson.mobilephone.creative.common.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class SingleThread
{
    private static SingleThread                             instance;

    //===========================================================
    // singleton

    static{
        instance = new SingleThread();
    }
    public static SingleThread getInstance()
    {
        return instance;
    }
    /**
     * Private so the static instance stays the only one.
     */
    private SingleThread()
    {
        this.executor = Executors.newSingleThreadExecutor();
    }

    //===========================================================
    private Executor                                        executor;
    public Executor getExecutor()
    {
        return this.executor;
    }

}

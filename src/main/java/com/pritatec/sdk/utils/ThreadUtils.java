package com.pritatec.sdk.utils;

public class ThreadUtils {
    public final static ThreadUtils INST = new ThreadUtils();

    /**
     * Runs the task on a worker thread of its own.
     */
    public void excute(Runnable runnable) {
        new Thread(runnable).start();
    }
}

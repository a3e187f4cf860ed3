package com.brinovik.bigfish.pub_info;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool shared by the app's network tasks
 */
public class ThreadPool {

    public static ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(
            4, 4, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
}

/*
 * Eagerly created singleton that owns one fixed pool of five threads for long tasks;
 * createLongPool is synchronized, so concurrent first callers get the same pool, and it builds a
 * new pool if the old one was shut down.
 */
package com.veldelin.simpleness.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理：耗时较长的任务(如网络校验)使用的线程池
 */
public class ThreadManager {

    private static final int LONG_POOL_SIZE = 5;

    private static ThreadManager instance = new ThreadManager();

    private ExecutorService longPool;

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return instance;
    }

    /**
     * 执行耗时任务的线程池，第一次调用时创建，之后返回同一个
     */
    public synchronized ExecutorService createLongPool() {
        if (longPool == null || longPool.isShutdown()) {
            longPool = Executors.newFixedThreadPool(LONG_POOL_SIZE);
        }
        return longPool;
    }
}

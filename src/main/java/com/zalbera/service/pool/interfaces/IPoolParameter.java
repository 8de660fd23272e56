/*
 * Sizing of a thread pool. ThreadPoolFactory reads it once, when it builds the pool, and treats
 * keep-alive as milliseconds.
 */
package com.zalbera.service.pool.interfaces;

/**
 * 线程池参数。
 */
public interface IPoolParameter {
    int getCorePoolSize();

    int getMaximumPoolSize();

    long getKeepAliveTime();

    int getPoolQueueSize();

    boolean isAllowCoreThreadTimeOut();
}

/*
 * Fixed sizing for the HTTP task pool: 5 core threads, growing to 10 only once 100 tasks are
 * queued. Any idle thread, core threads included, ends after 5000 ms.
 */
package com.zalbera.service.net.http.core.entity;

import com.zalbera.service.pool.interfaces.IPoolParameter;

/**
 * Http 请求线程池的参数。
 */
public class HttpPoolParameter implements IPoolParameter {

    /**
     * Pools are looked up by this object, so a single instance puts every HTTP task into one pool.
     */
    private static final HttpPoolParameter INSTANCE = new HttpPoolParameter();

    private HttpPoolParameter() {
    }

    /**
     * @return 单例
     */
    public static HttpPoolParameter getInstance() {
        return INSTANCE;
    }

    @Override
    public int getCorePoolSize() {
        return 5;
    }

    @Override
    public int getMaximumPoolSize() {
        return 10;
    }

    /**
     * @return 空闲线程保留时间（毫秒）
     */
    @Override
    public long getKeepAliveTime() {
        return 5000;
    }

    @Override
    public int getPoolQueueSize() {
        return 100;
    }

    @Override
    public boolean isAllowCoreThreadTimeOut() {
        return true;
    }
}

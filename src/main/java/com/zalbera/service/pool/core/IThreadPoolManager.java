package com.zalbera.service.pool.core;

import com.zalbera.service.pool.interfaces.IPoolParameter;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 线程池管理接口。
 */
public interface IThreadPoolManager {

    /**
     * 在任务的参数对应的线程池中执行任务，立即返回。
     *
     * @param task 任务
     */
    void execute(ServiceTask<?> task);

    /**
     * @param parameter 线程池参数
     * @return 按参数建立的线程池，首次使用时创建
     */
    ThreadPoolExecutor getPool(IPoolParameter parameter);
}

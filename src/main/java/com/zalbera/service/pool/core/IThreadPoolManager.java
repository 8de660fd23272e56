package com.zalbera.service.pool.core;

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
}

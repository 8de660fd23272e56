/*
 * The pool manager reads getPoolParameter to choose a pool, and run then calls the work once. Only
 * RuntimeException is caught here, so an Error still reaches the pool thread.
 */
package com.zalbera.service.pool.core;

import com.zalbera.service.log.Logger;
import com.zalbera.service.pool.interfaces.IPoolParameter;

/**
 * 线程池任务：包装一个 IServiceWork，由 IThreadPoolManager 放到它的参数对应的线程池中执行。
 */
public class ServiceTask<T> implements Runnable {

    private static final String TAG = ServiceTask.class.getSimpleName();

    private final IServiceWork<T> work;

    public ServiceTask(IServiceWork<T> work) {
        this.work = work;
    }

    /**
     * @return 执行本任务的线程池参数
     */
    public IPoolParameter getPoolParameter() {
        // This is delegated on every call; ThreadPoolFactory looks pools up by the object it
        // returns.
        return work.getPoolParameter();
    }

    @Override
    public void run() {
        // The work's result is not kept; an exception it throws is logged and ends only this task.
        try {
            work.run();
        } catch (RuntimeException e) {
            Logger.e(TAG, "task failed", e);
        }
    }
}

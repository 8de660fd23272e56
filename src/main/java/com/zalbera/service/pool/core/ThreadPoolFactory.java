/*
 * Keeps one shared manager that maps each IPoolParameter object to its own ThreadPoolExecutor.
 * execute finds or creates the pool for the task's parameter and hands the task over without
 * waiting. Pools are created lazily under a lock, then reused for every later task with the same
 * parameter.
 */
package com.zalbera.service.pool.core;

import com.zalbera.service.pool.interfaces.IPoolParameter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池工厂：每个 IPoolParameter 对象对应一个按其参数建立的线程池。
 */
public final class ThreadPoolFactory {

    private static final IThreadPoolManager THREAD_POOL_MANAGER = new ThreadPoolManager();

    private ThreadPoolFactory() {
    }

    /**
     * @return 线程池管理对象
     */
    public static IThreadPoolManager getIThreadPoolManager() {
        return THREAD_POOL_MANAGER;
    }

    private static final class ThreadPoolManager implements IThreadPoolManager {

        /**
         * HashMap keys rely on the parameter's equals and hashCode, so unless those are
         * overridden, two objects with equal values get separate pools.
         */
        private final Map<IPoolParameter, ThreadPoolExecutor> pools = new HashMap<IPoolParameter, ThreadPoolExecutor>();

        @Override
        public void execute(ServiceTask<?> task) {
            // With the default rejection policy a full pool throws RejectedExecutionException
            // here. For HttpPoolParameter that happens to task 111: tasks 1 to 5 start core
            // threads, 6 to 105 are queued, 106 to 110 start extra threads, and task 111 is
            // rejected.
            getPool(task.getPoolParameter()).execute(task);
        }

        /**
         * The pool is made on first use: keep-alive in milliseconds, a queue bounded by
         * getPoolQueueSize().
         */
        @Override
        public synchronized ThreadPoolExecutor getPool(IPoolParameter parameter) {
            ThreadPoolExecutor pool = pools.get(parameter);
            if (pool == null) {
                pool = new ThreadPoolExecutor(parameter.getCorePoolSize(), parameter.getMaximumPoolSize(),
                        parameter.getKeepAliveTime(), TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(parameter.getPoolQueueSize()));
                // Passing true needs a keep-alive above 0; otherwise allowCoreThreadTimeOut throws
                // IllegalArgumentException and the pool is never stored.
                pool.allowCoreThreadTimeOut(parameter.isAllowCoreThreadTimeOut());
                pools.put(parameter, pool);
            }
            return pool;
        }
    }
}

/*
 * Runs work on one shared cached pool. Fire-and-forget work is wrapped so that anything it throws
 * is logged and goes no further. Work that returns a value is submitted and handed back as a
 * Result, whose get blocks until the work finishes and then rethrows what the work threw.
 */
package com.zalbera.service.pool;

import com.zalbera.service.log.Logger;
import com.zalbera.service.pool.interfaces.ICallableExecuteWork;
import com.zalbera.service.pool.interfaces.IRunnableExecuteWork;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 公共线程池（不限大小，嵌套的阻塞等待不会死锁）。
 */
public final class ThreadUtil {

    private static final String TAG = "ThreadUtil";

    /**
     * A cached pool starts a new thread whenever none is idle, and retires a thread after 60
     * seconds without work.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private ThreadUtil() {
    }

    public static void execute(final IRunnableExecuteWork work) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    work.run();
                } catch (Throwable t) {
                    Logger.e(TAG, "work failed", t);
                }
            }
        });
    }

    public static <T> Result<T> execute(final ICallableExecuteWork<T> work) {
        return new Result<T>(POOL.submit(new java.util.concurrent.Callable<T>() {
            @Override
            public T call() {
                // Anything the work throws is held by the Future and surfaces only when Result.get
                // is called.
                return work.run();
            }
        }));
    }

    public static void sleepCurrentThread(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets the caller see the interrupt, even though the
            // sleep ends early without throwing.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * execute(ICallableExecuteWork) 的结果。
     */
    public static final class Result<T> {

        private final Future<T> future;

        Result(Future<T> future) {
            this.future = future;
        }

        /**
         * 等待工作结束并返回其结果；工作抛出的运行时异常原样抛出。
         */
        public T get() {
            try {
                return future.get();
            } catch (java.util.concurrent.ExecutionException e) {
                // Unwrapping makes a RuntimeException from the work look as if get threw it;
                // Errors and any other causes are wrapped in IllegalStateException instead.
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new IllegalStateException(e.getCause());
            } catch (InterruptedException e) {
                // The flag is set again before the wrapping exception leaves, so outer code can
                // still notice the interrupt.
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }
}

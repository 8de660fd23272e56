/*
 * One unit of work with no result; ThreadUtil logs anything it throws.
 */
package com.zalbera.service.pool.interfaces;

/**
 * 在线程池中执行的无返回值工作。
 */
public interface IRunnableExecuteWork {
    void run();
}

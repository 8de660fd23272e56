/*
 * One unit of work that returns a result to whoever runs it.
 */
package com.zalbera.service.pool.interfaces;

/**
 * 在线程池中执行、有返回值的工作。
 */
public interface ICallableExecuteWork<T> {
    T run();
}

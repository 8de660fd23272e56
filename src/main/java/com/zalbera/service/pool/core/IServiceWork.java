package com.zalbera.service.pool.core;

import com.zalbera.service.pool.interfaces.ICallableExecuteWork;
import com.zalbera.service.pool.interfaces.IPoolParameter;

/**
 * 交给 ThreadPoolFactory 的线程池执行的工作，自带所用线程池的参数。
 */
public interface IServiceWork<T> extends ICallableExecuteWork<T> {

    /**
     * @return 执行本工作的线程池参数，同一参数对象共用一个线程池
     */
    IPoolParameter getPoolParameter();
}

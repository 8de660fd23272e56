/*
 * Adapts the per-type settings held by ThreadPoolParamter to the IPoolParameter interface and
 * keeps one adapter per pool type. getInstance looks the type up in a static map and builds an
 * adapter only on the first request for that type. Every getter then forwards to the
 * ThreadPoolParamter fetched once in the constructor.
 */
package com.zalbera.webaischool.services.pool;

import com.zalbera.service.pool.interfaces.IPoolParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * 类  名： AischoolParameter 
 * 描  述： 提供线程池参数封装类
 */
public class AischoolParameter implements IPoolParameter {
	
	/**
	 * 池参数map
	 */
	private static Map<String, IPoolParameter> poolParameterMap = new HashMap<String, IPoolParameter>();
	
	/**
	 * threadPoolParamter 
	 */
	private ThreadPoolParamter threadPoolParamter;

	/**
	 * 构造方法
	 * @param type
	 */
	private AischoolParameter(int type){
		threadPoolParamter = ThreadPoolParamter.getInstance(type);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCorePoolSize() {
		return threadPoolParamter.getCorePoolSize();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMaximumPoolSize() {
		return threadPoolParamter.getMaximumPoolSize();
	}
	
	/* (non-Javadoc)
	 * @see com.zalbera.service.pool.interfaces.IPoolParameter#getKeepAliveTime()
	 */
	@Override
	public long getKeepAliveTime() {
		return threadPoolParamter.getKeepAliveTime();
	}

	/* (non-Javadoc)
	 * @see com.zalbera.service.pool.interfaces.IPoolParameter#getPoolQueueSize()
	 */
	@Override
	public int getPoolQueueSize() {
		return threadPoolParamter.getPoolQueueSize();
	}

	@Override
	public boolean isAllowCoreThreadTimeOut() {
		return threadPoolParamter.isAllowCoreThreadTimeOut();
	}

	/**
	 * 获取单例
	 * @return AischoolParameter 
	 */
	public synchronized static IPoolParameter getInstance(int type){
		// The int type is turned into its decimal string as the map key, so type 3 is stored under
		// "3". The method is synchronized on the class, so two threads asking for the same new
		// type cannot both build and store an adapter.
		IPoolParameter poolParameter = poolParameterMap.get(String.valueOf(type));
		if(poolParameter == null){
			poolParameter = new AischoolParameter(type);
			poolParameterMap.put(String.valueOf(type), poolParameter);
		}
		return poolParameter;
	}
}

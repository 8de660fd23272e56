/*
 * Gives the sizes for building a thread pool of one type. getInstance picks core and maximum
 * counts by type, and for every type the two counts are equal. Keep-alive time, queue size and
 * core thread time-out are the same for all types.
 */
package com.zalbera.webaischool.services.pool;

/**
 * 类  名： ThreadPoolParamter 
 * 描  述： 按线程池类型（ThreadPoolConstant.TYPE_*）给出线程池参数
 */
public class ThreadPoolParamter {

	private final int corePoolSize;

	private final int maximumPoolSize;

	private ThreadPoolParamter(int corePoolSize, int maximumPoolSize) {
		this.corePoolSize = corePoolSize;
		this.maximumPoolSize = maximumPoolSize;
	}

	/**
	 * 获取某类型线程池的参数。升级包和推送下载一次只下一个文件，图片下载与请求并发多些，
	 * 其他类型两个线程。
	 */
	public static ThreadPoolParamter getInstance(int type) {
		switch (type) {
		case ThreadPoolConstant.TYPE_UPDATE_DOWNLOAD:
		case ThreadPoolConstant.TYPE_PUSH_DOWNLOAD:
			// One thread each for update and push downloads.
			return new ThreadPoolParamter(1, 1);
		case ThreadPoolConstant.TYPE_PIC_DOWNLOAD:
			return new ThreadPoolParamter(3, 3);
		case ThreadPoolConstant.TYPE_REQUEST:
		case ThreadPoolConstant.TYPE_WORK_THREAD:
			return new ThreadPoolParamter(5, 5);
		default:
			// Any type not listed, including an unknown number, gets two threads rather than an
			// exception.
			return new ThreadPoolParamter(2, 2);
		}
	}

	public int getCorePoolSize() {
		return corePoolSize;
	}

	public int getMaximumPoolSize() {
		return maximumPoolSize;
	}

	/**
	 * 空闲线程等待任务的时间（毫秒）
	 */
	public long getKeepAliveTime() {
		return ThreadPoolConstant.KEEP_ALIVE_TIME;
	}

	public int getPoolQueueSize() {
		// The constant is an object, so intValue unboxes it for the int return.
		return ThreadPoolConstant.DEFAULT_WORK_QUEUE_SIZE.intValue();
	}

	/**
	 * 核心线程空闲超时后也回收
	 */
	public boolean isAllowCoreThreadTimeOut() {
		return true;
	}
}

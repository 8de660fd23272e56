package com.zalbera.webaischool.services.pool;

/**
 * 类  名： ThreadPoolConstant 
 * 描  述： AI校园定义的线程池常量类
 */
public final class ThreadPoolConstant {

	/**
	 * 核心线程池等待任务时间 
	 */
	public static final long KEEP_ALIVE_TIME = 5000;

	/**
	 * 默认的任务队列大小
	 */
	public static final Integer DEFAULT_WORK_QUEUE_SIZE = Integer.valueOf(100);

	/**
	 * 其他资源下载线程池类型 
	 */
	public static final int TYPE_OTHER_DOWNLOAD = 0;
	
	/**
	 * EPUB资源下载线程池类型 
	 */
	public static final int TYPE_EPUB_DOWNLOAD = 1;
	
	/**
	 * ST4课程下载线程池类型 
	 */
	public static final int TYPE_ST4_DOWNLOAD = 2;
	
	/**
	 * 附件下载线程池类型 
	 */
	public static final int TYPE_ATTACH_DOWNLOAD = 3;
	
	/**
	 * 图片下载线程池类型 
	 */
	public static final int TYPE_PIC_DOWNLOAD = 4;
	
	/**
	 * 推送下载线程池类型 
	 */
	public static final int TYPE_PUSH_DOWNLOAD = 5;
	
	/**
	 * 升级下载线程池类型 
	 */
	public static final int TYPE_UPDATE_DOWNLOAD = 6;
	
	/**
	 * Garden 下载线程池类型 
	 */
	public static final int TYPE_GARDEN_DOWNLOAD = 7;
	
	/**
	 * 请求类型线程池类型 
	 */
	public static final int TYPE_REQUEST = 8;
	
	/**
	 * 工作线程池类型 
	 */
	public static final int TYPE_WORK_THREAD = 10;
	
	/**
	 * 推送资源线程池类型 
	 */
	public static final int TYPE_PUSH_RESOURCE_THREAD = 11;
	
	/**
	 * 后台运行的线程池类型 
	 */
	public static final int TYPE_BACK_RUN_THREAD = 12;
	
	/**
	 * 项目组线程池类型 
	 */
	public static final int TYPE_PROJECT_THREAD = 13;
}

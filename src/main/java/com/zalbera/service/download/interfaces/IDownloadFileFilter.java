package com.zalbera.service.download.interfaces;

/**
 * 下载过滤器（只作为类型在下载管理器与下载服务之间传递）.
 */
public interface IDownloadFileFilter {
}

package com.zalbera.service.download.interfaces;

/**
 * 下载过滤器：下载开始前询问，拒绝的下载不会开始.
 */
public interface IDownloadFileFilter {

    /**
     * @return false表示不下载
     */
    boolean accept(String url, String filePath);
}

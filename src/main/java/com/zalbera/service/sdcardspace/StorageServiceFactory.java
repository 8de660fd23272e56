/*
 * Hands out the StorageServiceImpl kept by SingletonFactory, typed as IStorageService so callers
 * do not depend on the implementation.
 */
package com.zalbera.service.sdcardspace;

import com.zalbera.service.base.SingletonFactory;

/**
 * 存储服务工厂。
 */
public final class StorageServiceFactory {

    private StorageServiceFactory() {
    }

    public static IStorageService getStorageService() {
        return SingletonFactory.getInstance(StorageServiceImpl.class);
    }
}

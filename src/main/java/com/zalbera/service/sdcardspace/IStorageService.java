package com.zalbera.service.sdcardspace;

/**
 * 存储空间信息。
 */
public interface IStorageService {

    /**
     * @return 外置 SD 卡总容量（字节）；没有外置卡时为 -1
     */
    long getExternalTotalSpaceSize();
}

package com.zalbera.service.net.http.expand.json;

import java.lang.reflect.Field;

/**
 * 接收数据检验回调：FieldValueNotNull 字段为空时调用。
 *
 * @param <T> 接收数据类型
 */
public interface IReceiveDataCallable<T> {

    /**
     * @param field    为空的字段
     * @param fieldDes 字段说明
     * @param entity   接收到的数据
     */
    void onResponseDataError(Field field, String fieldDes, T entity);
}

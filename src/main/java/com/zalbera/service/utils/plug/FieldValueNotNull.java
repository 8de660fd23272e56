package com.zalbera.service.utils.plug;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记接收数据中不能为空的字段，由 ReceiveDataFieldAnalyseUtil 在运行时检查。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldValueNotNull {

    /**
     * 字段说明，用于错误提示。
     */
    String fieldDes() default "";
}

/*
 * Marks an entity class with the table name that BaseDao.getTableName reads at runtime instead of
 * the derived default.
 */
package com.zalbera.service.db.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体对应的表名；实体类没有此注解时，表名为 "t_" 加首字母小写的类名。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DbTables {
    String tableName();
}

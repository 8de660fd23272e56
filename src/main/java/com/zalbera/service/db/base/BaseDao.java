/*
 * Maps plain entity objects to one SQLite table by reflection, where field names are column names
 * and only String fields plus int, long, double and their wrappers take part. bind creates the
 * table and records its real columns. Every later insert, update, delete and query uses that
 * column set to filter fields, so fields missing from an older table are left out without error.
 * Conditions come from the inner Condition class, built from an entity's non-null fields as
 * AND-joined equality tests with string arguments.
 */
package com.zalbera.service.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.zalbera.service.db.annotations.DbTables;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据访问基类。字段名即列名；静态字段与表中没有对应列的字段不参与读写。
 * 按实体查询、更新、删除时，实体中每个非 null 字段是一个 "列 = 值" 条件（AND 连接），
 * 实体为 null 或没有非 null 字段时匹配所有行。返回的列表不为 null，可修改。
 *
 * @param <T> 实体类型
 * @param <K> 主键类型
 */
public class BaseDao<T, K> {

    private SQLiteDatabase database;
    /**
     * Set by bind, and read by createTable and getTableName, so neither works before bind.
     */
    private Class<T> entityClass;
    /** 表中实际存在的列 */
    private Set<String> columns = new HashSet<String>();

    /**
     * 由 DaoManager 调用：绑定数据库与实体类，执行 createTable，并读取表的列。
     */
    void bind(SQLiteDatabase database, Class<T> entityClass) {
        // Both fields must be set before createTable runs, because it reads entityClass through
        // entityFields and getTableName.
        this.database = database;
        this.entityClass = entityClass;
        database.execSQL(createTable());
        // Columns are read after the create statement, so for a table that already existed they
        // reflect its actual layout, not the current entity fields.
        Cursor cursor = database.rawQuery("PRAGMA table_info(" + getTableName() + ")", null);
        try {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * 建表语句。默认按实体字段生成：String 为 TEXT，Integer/Long 为 INTEGER，Double 为 REAL，
     * 整数字段 id 为自增主键。
     */
    protected String createTable() {
        // For a class User with fields Long id, String name and int age, in that order, this
        // yields: create table if not exists t_user (id INTEGER primary key autoincrement, name
        // TEXT, age INTEGER).
        StringBuilder sb = new StringBuilder("create table if not exists ").append(getTableName()).append(" (");
        boolean first = true;
        for (Field field : entityFields(entityClass)) {
            String type = columnType(field.getType());
            // Fields of unsupported types get no column and are skipped everywhere else through
            // columnType.
            if (type == null) {
                continue;
            }
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(field.getName()).append(' ').append(type);
            // Only an integer-typed field named id becomes the key, and a String id stays a plain
            // TEXT column.
            if ("id".equals(field.getName()) && "INTEGER".equals(type)) {
                sb.append(" primary key autoincrement");
            }
        }
        return sb.append(")").toString();
    }

    /**
     * @return 实体 @DbTables 的 tableName；没有注解时为 "t_" 加首字母小写的类名
     */
    protected String getTableName() {
        DbTables dbTables = entityClass.getAnnotation(DbTables.class);
        if (dbTables != null) {
            return dbTables.tableName();
        }
        String name = entityClass.getSimpleName();
        // For class UserInfo this gives t_userInfo, since only the first letter changes.
        return "t_" + Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * 插入实体的非 null 字段。
     *
     * @return 新行的 rowid，失败时为 -1
     */
    public Long insert(T entity) {
        // Null fields are omitted, so an entity with a null id lets autoincrement assign it, and
        // the returned rowid is that id because an INTEGER PRIMARY KEY aliases the rowid.
        return database.insert(getTableName(), null, toValues(entity));
    }

    /**
     * @return 删除的行数；entity 为 null 时删除所有行
     */
    public int delete(T entity) {
        Condition condition = new Condition(entity);
        // With a null or empty condition both the clause and the args are null, which deletes
        // every row.
        return database.delete(getTableName(), condition.clause, condition.args);
    }

    /**
     * 把 values 的非 null 字段写入与 where 匹配的行。
     *
     * @return 更新的行数
     */
    public int update(T values, T where) {
        // A values entity with no non-null mapped fields gives empty ContentValues, which
        // SQLiteDatabase.update rejects with IllegalArgumentException.
        Condition condition = new Condition(where);
        return database.update(getTableName(), toValues(values), condition.clause, condition.args);
    }

    public List<T> query(T where, Class<T> clazz) {
        return query(where, clazz, null, null, null);
    }

    /**
     * @param orderBy 排序，如 "id desc"；可为 null
     * @param groupBy 分组；可为 null
     * @param having  分组条件；可为 null
     */
    public List<T> query(T where, Class<T> clazz, String orderBy, String groupBy, String having) {
        Condition condition = new Condition(where);
        // A null column list selects all columns, and toEntities then keeps only those matching
        // fields of clazz.
        Cursor cursor = database.query(getTableName(), null, condition.clause, condition.args, groupBy, having, orderBy);
        return toEntities(cursor, clazz);
    }

    /**
     * @return 与 where 匹配的行数
     */
    public Long queryCount(T where) {
        Condition condition = new Condition(where);
        // Counts every row when the condition is empty.
        return DatabaseUtils.queryNumEntries(database, getTableName(), condition.clause, condition.args);
    }

    /**
     * 执行 SQL 查询，结果列按同名字段写入 clazz 的新实例。
     */
    public List<T> query(String sql, String[] args, Class<T> clazz) {
        // Result columns without a same-named supported field are ignored, and fields without a
        // column keep their constructor defaults.
        return toEntities(database.rawQuery(sql, args), clazz);
    }

    /**
     * 执行 SQL 查询，每行一个 Map：键为列名，值按列的类型为 Long、Double、String、byte[] 或 null。
     */
    public List<Map<String, Object>> query(String sql, String[] args) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Cursor cursor = database.rawQuery(sql, args);
        try {
            String[] names = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                Map<String, Object> row = new HashMap<String, Object>();
                for (int i = 0; i < names.length; i++) {
                    // The type is read per cell, since SQLite columns can hold different types in
                    // different rows.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(names[i], cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(names[i], cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.put(names[i], cursor.getString(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row.put(names[i], cursor.getBlob(i));
                            break;
                        default:
                            // SQL NULL still adds the key, mapped to null.
                            row.put(names[i], null);
                            break;
                    }
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * 实体中有对应列、值不为 null 的字段。
     */
    private List<Field> valuedFields(T entity, List<Object> values) {
        // Fills values in step with the returned list, so index i of both lists belongs to the
        // same field.
        List<Field> fields = new ArrayList<Field>();
        if (entity == null) {
            return fields;
        }
        for (Field field : entityFields(entity.getClass())) {
            // Skips fields absent from the columns read in bind, and fields of unsupported types.
            if (!columns.contains(field.getName()) || columnType(field.getType()) == null) {
                continue;
            }
            Object value = readField(field, entity);
            // Primitive fields are never null, so they are always included, with 0 when unset, and
            // only wrapper and String fields can be left out.
            if (value != null) {
                fields.add(field);
                values.add(value);
            }
        }
        return fields;
    }

    private ContentValues toValues(T entity) {
        ContentValues contentValues = new ContentValues();
        List<Object> values = new ArrayList<Object>();
        List<Field> fields = valuedFields(entity, values);
        for (int i = 0; i < fields.size(); i++) {
            String name = fields.get(i).getName();
            Object value = values.get(i);
            // Field.get boxes values, and columnType admits only String, Integer, Long and Double,
            // so the final branch can only be a Double.
            if (value instanceof String) {
                contentValues.put(name, (String) value);
            } else if (value instanceof Integer) {
                contentValues.put(name, (Integer) value);
            } else if (value instanceof Long) {
                contentValues.put(name, (Long) value);
            } else {
                contentValues.put(name, (Double) value);
            }
        }
        return contentValues;
    }

    private List<T> toEntities(Cursor cursor, Class<T> clazz) {
        List<T> entities = new ArrayList<T>();
        try {
            List<Field> fields = new ArrayList<Field>();
            List<Integer> indexes = new ArrayList<Integer>();
            for (Field field : entityFields(clazz)) {
                // Column indexes are resolved once per query rather than once per row.
                int index = cursor.getColumnIndex(field.getName());
                if (index >= 0 && columnType(field.getType()) != null) {
                    fields.add(field);
                    indexes.add(index);
                }
            }
            // The constructor is looked up before iterating, so a class without a no-argument
            // constructor fails even on an empty result.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (int i = 0; i < fields.size(); i++) {
                    Field field = fields.get(i);
                    int index = indexes.get(i);
                    // A primitive field cannot hold null, so SQL NULL leaves it at its constructor
                    // value.
                    if (cursor.isNull(index)) {
                        if (!field.getType().isPrimitive()) {
                            field.set(entity, null);
                        }
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (type == Integer.class || type == int.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (type == Long.class || type == long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else {
                        field.set(entity, cursor.getDouble(index));
                    }
                }
                entities.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            // Reflective failures surface as unchecked exceptions, and the finally block still
            // closes the cursor.
            throw new IllegalStateException("cannot map row to " + clazz.getName(), e);
        } finally {
            cursor.close();
        }
        return entities;
    }

    /**
     * 类及其父类声明的非静态字段。
     */
    private static List<Field> entityFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        // Walks up to but excluding Object, taking the subclass fields first and then each
        // superclass in turn.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Synthetic fields, such as an inner class's reference to its enclosing instance,
                // are not entity data.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                // Made accessible once here, so readField and the setters in toEntities can reach
                // private fields.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * @return 字段类型对应的列类型；不支持的类型为 null
     */
    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        // int and long both map to INTEGER, SQLite's single integer storage class.
        if (type == Integer.class || type == int.class || type == Long.class || type == long.class) {
            return "INTEGER";
        }
        if (type == Double.class || type == double.class) {
            return "REAL";
        }
        return null;
    }

    private static Object readField(Field field, Object entity) {
        try {
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot read " + field.getName(), e);
        }
    }

    /**
     * 由实体的非 null 字段组成的 where 子句与参数；没有条件时两者都为 null。
     */
    private final class Condition {
        final String clause;
        final String[] args;

        Condition(T entity) {
            List<Object> values = new ArrayList<Object>();
            List<Field> fields = valuedFields(entity, values);
            // No conditions gives a null clause and null args, which SQLiteDatabase treats as
            // matching all rows.
            if (fields.isEmpty()) {
                clause = null;
                args = null;
                return;
            }
            StringBuilder sb = new StringBuilder();
            args = new String[fields.size()];
            for (int i = 0; i < fields.size(); i++) {
                if (i > 0) {
                    sb.append(" and ");
                }
                sb.append(fields.get(i).getName()).append(" = ?");
                // Every argument is bound as a string: name "a" and age 3 give "name = ? and age =
                // ?" with args {"a", "3"}, and the INTEGER column's affinity lets "3" match 3.
                args[i] = String.valueOf(values.get(i));
            }
            clause = sb.toString();
        }
    }
}

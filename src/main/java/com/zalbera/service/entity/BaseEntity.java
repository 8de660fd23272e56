/*
 * Gives serializable entities a deep copy: copyEntity writes the whole object graph to an
 * in-memory byte stream and reads it back, so every reachable field must be Serializable.
 */
package com.zalbera.service.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 实体基类。
 */
public abstract class BaseEntity<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * @return 本实体的深拷贝（序列化复制）
     */
    @SuppressWarnings("unchecked")
    public T copyEntity() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            // The unchecked cast trusts T to match the runtime class; transient fields come back
            // with default values, and any failure is rethrown as IllegalStateException.
            return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

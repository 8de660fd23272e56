/*
 * Caches one reflectively built instance per class in a static map guarded by the map's own
 * monitor. Java monitors are reentrant, so a constructor running inside getInstance may call
 * getInstance for other classes.
 */
package com.zalbera.service.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 单例工厂：每个类一个实例，通过无参构造方法创建。
 * 构造过程中可以再次调用本工厂（可重入），多线程安全。
 */
public final class SingletonFactory {

    private static final Map<Class<?>, Object> CACHE = new HashMap<Class<?>, Object>();

    private SingletonFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> clazz) {
        synchronized (CACHE) {
            Object instance = CACHE.get(clazz);
            if (instance == null) {
                try {
                    java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    instance = constructor.newInstance();
                } catch (java.lang.reflect.InvocationTargetException e) {
                    // Reports the constructor's own exception rather than the reflective wrapper.
                    throw new IllegalStateException("cannot create " + clazz.getName(), e.getCause());
                } catch (Exception e) {
                    throw new IllegalStateException("cannot create " + clazz.getName(), e);
                }
                // The instance is stored only after construction succeeds, so a failed creation is
                // tried again on the next call.
                CACHE.put(clazz, instance);
            }
            return (T) instance;
        }
    }

    public static void releaseCache() {
        synchronized (CACHE) {
            // Later calls build fresh instances, and references already handed out stay in use.
            CACHE.clear();
        }
    }
}

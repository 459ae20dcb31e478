/*
 * Lazily creates and caches one instance per class through its no-argument constructor, even a
 * private one. All of this runs under the class-wide lock of getInstance.
 */
package com.belvavo.singleton;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one instance per class, made through the class's private no-argument constructor.
 * Creation happens under one reentrant lock, so two threads asking at once get the same instance
 * and a constructor may ask for its own dependencies on the same thread.
 */
public class SingletonRegistry {

    private static final Map<Class<?>, Object> instances = new HashMap<>();

    private SingletonRegistry() {
    }

    public static synchronized <T> T getInstance(Class<T> type) {
        Object instance = instances.get(type);
        if (instance == null) {
            try {
                // A class without a no-argument constructor, or one whose constructor throws,
                // fails here. Nothing is cached on failure, so the next call tries again.
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Failed to create instance of " + type.getName(), exception);
            }
            instances.put(type, instance);
        }
        // The cast cannot fail, since each entry is stored under its own class.
        return type.cast(instance);
    }
}

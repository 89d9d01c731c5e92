package com.ucweb.union.base.locator;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/** Keeps one instance per component class, created on first use (private constructors too). */
public final class ComponentLocator {
  private static final Map<Class<?>, Object> COMPONENTS = new HashMap<>();

  private ComponentLocator() {
  }

  public static synchronized <T> T get(Class<T> type) {
    Object component = COMPONENTS.get(type);
    if (component == null) {
      try {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        component = constructor.newInstance();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException("cannot create " + type.getName(), e);
      }
      COMPONENTS.put(type, component);
    }
    return type.cast(component);
  }
}

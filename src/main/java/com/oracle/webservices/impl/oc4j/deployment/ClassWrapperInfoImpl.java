package com.oracle.webservices.impl.oc4j.deployment;

import java.lang.annotation.Annotation;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ClassInfo over a loaded java.lang.Class, read through reflection.
 */
public class ClassWrapperInfoImpl implements ClassInfo {

  private final Class<?> wrapped;
  private final AnnotationManager manager;

  private ClassWrapperInfoImpl(Class<?> wrapped, AnnotationManager manager) {
    this.wrapped = wrapped;
    this.manager = manager;
  }

  /**
   * Returns the class info of the class: the one the manager keeps, or a new one when the
   * manager has none or is null.
   */
  public static ClassInfo getOrCreateWrapper(Class<?> cls, AnnotationManager manager) {
    if (manager == null) {
      return new ClassWrapperInfoImpl(cls, null);
    }
    return manager.getOrCreate(cls, () -> new ClassWrapperInfoImpl(cls, manager));
  }

  @Override
  public String getName() {
    return wrapped.getName();
  }

  @Override
  public boolean isInterface() {
    return wrapped.isInterface();
  }

  @Override
  public Map<String, ClassInfo> getInterfaces() {
    Map<String, ClassInfo> result = new LinkedHashMap<String, ClassInfo>();
    for (Class<?> i : wrapped.getInterfaces()) {
      result.put(i.getName(), getOrCreateWrapper(i, manager));
    }
    return result;
  }

  @Override
  public AnnotationInfo getAnnotation(String annotationClassName) {
    for (Annotation a : wrapped.getAnnotations()) {
      if (a.annotationType().getName().equals(annotationClassName)) {
        return new AnnotationInfo(a);
      }
    }
    return null;
  }

  @Override
  public AnnotationManager getClassInfoManager() {
    return manager;
  }

  @Override
  public String toString() {
    return wrapped.getName();
  }
}

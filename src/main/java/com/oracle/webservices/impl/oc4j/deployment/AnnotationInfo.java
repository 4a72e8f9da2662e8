package com.oracle.webservices.impl.oc4j.deployment;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An annotation found on a class, whose elements are read by name.
 */
public class AnnotationInfo {

  private final Annotation annotation;

  public AnnotationInfo(Annotation annotation) {
    this.annotation = annotation;
  }

  /** Returns the annotation. */
  public Annotation getAnnotation() {
    return annotation;
  }

  /**
   * Returns the value of the named element as a string (String.valueOf for non-string values),
   * or null when the annotation has no such element.
   */
  public String getStringProperty(String name) {
    try {
      Method m = annotation.annotationType().getMethod(name);
      Object value = m.invoke(annotation);
      return value == null ? null : String.valueOf(value);
    } catch (NoSuchMethodException e) {
      return null;
    } catch (IllegalAccessException | InvocationTargetException e) {
      throw new IllegalStateException("Cannot read " + name + " of " + annotation, e);
    }
  }
}

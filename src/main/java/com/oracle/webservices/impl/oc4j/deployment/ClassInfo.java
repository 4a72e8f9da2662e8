package com.oracle.webservices.impl.oc4j.deployment;

import java.util.Map;

/**
 * A class of a deployed module as seen by annotation parsing.
 */
public interface ClassInfo {

  /** Returns the fully qualified class name. */
  String getName();

  /** Returns whether the class is an interface. */
  boolean isInterface();

  /** Returns the interfaces the class directly implements, by name. */
  Map<String, ClassInfo> getInterfaces();

  /** Returns the annotation of the named type on the class, or null. */
  AnnotationInfo getAnnotation(String annotationClassName);

  /** Returns the manager that created this class info. */
  AnnotationManager getClassInfoManager();
}

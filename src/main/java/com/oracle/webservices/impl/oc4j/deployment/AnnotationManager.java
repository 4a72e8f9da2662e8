package com.oracle.webservices.impl.oc4j.deployment;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives out the ClassInfo of the classes of a module, loaded through the module's class loader
 * and kept once made, and says (for every module alike) whether policy annotations go into the
 * policy assembly.
 */
public class AnnotationManager {

  private final ClassLoader classLoader;
  private final Map<String, ClassInfo> classInfos = new HashMap<String, ClassInfo>();

  public AnnotationManager(ClassLoader classLoader) {
    this.classLoader = classLoader;
  }

  /** Returns the class loader of the module. */
  public ClassLoader getClassLoader() {
    return classLoader;
  }

  /**
   * Returns whether policy annotations are parsed into the policy assembly descriptor. It is a
   * class-wide setting: callers that parse a single class read it through a null manager. No
   * policy assembly is kept here, so it is false.
   */
  public static boolean parsePolicyAnnotationsForWsmAssembly() {
    return false;
  }

  /** Returns the class info of the named class, or null when the class cannot be loaded. */
  public ClassInfo getClassInfo(String className) {
    synchronized (classInfos) {
      ClassInfo info = classInfos.get(className);
      if (info != null) {
        return info;
      }
    }
    try {
      return ClassWrapperInfoImpl.getOrCreateWrapper(Class.forName(className, false, classLoader),
          this);
    } catch (ClassNotFoundException | LinkageError e) {
      return null;
    }
  }

  /** Returns the kept class info of the class, making it with the factory when there is none. */
  ClassInfo getOrCreate(Class<?> cls, java.util.function.Supplier<ClassInfo> factory) {
    synchronized (classInfos) {
      return classInfos.computeIfAbsent(cls.getName(), n -> factory.get());
    }
  }
}

package com.oracle.webservices.impl.oc4j.server;

/**
 * The context a request runs in, carried from the thread that set up a listener to the threads
 * that process its requests: the context class loader of the setting-up thread.
 */
public class BaseContextContainer {

  private final ClassLoader contextClassLoader;

  public BaseContextContainer(ClassLoader contextClassLoader) {
    this.contextClassLoader = contextClassLoader;
  }

  /** Returns the context class loader of the context. */
  public ClassLoader getContextClassLoader() {
    return contextClassLoader;
  }
}

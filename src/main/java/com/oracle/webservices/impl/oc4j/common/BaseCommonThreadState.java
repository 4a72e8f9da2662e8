package com.oracle.webservices.impl.oc4j.common;

import com.oracle.webservices.impl.oc4j.server.BaseContextContainer;

/**
 * Per-thread state of the web-service runtime: the context container the thread runs in.
 */
public final class BaseCommonThreadState {

  private static final ThreadLocal<BaseCommonThreadState> CURRENT =
      ThreadLocal.withInitial(BaseCommonThreadState::new);

  private BaseContextContainer contextContainer;

  private BaseCommonThreadState() {
  }

  /** Returns the state of the current thread. */
  public static BaseCommonThreadState getCurrentState() {
    return CURRENT.get();
  }

  /**
   * Returns the context container of the thread; until one is set, a container of the thread's
   * context class loader.
   */
  public BaseContextContainer getContextContainer() {
    if (contextContainer == null) {
      contextContainer = new BaseContextContainer(Thread.currentThread().getContextClassLoader());
    }
    return contextContainer;
  }

  public void setContextContainer(BaseContextContainer contextContainer) {
    this.contextContainer = contextContainer;
  }
}

package oracle.j2ee.ws.common.mgmt.interceptors;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandlerInfo;

import oracle.j2ee.ws.common.mgmt.Interceptor;
import oracle.j2ee.ws.common.mgmt.InterceptorMessageContext;

/**
 * Base of the management interceptors. It keeps the handler info given at init and lets faults
 * pass; subclasses handle requests and responses and name the headers they understand.
 */
public abstract class AbstractInterceptor implements Interceptor {

  private InterceptorHandlerInfo handlerInfo;

  public void init(InterceptorHandlerInfo handlerInfo) {
    this.handlerInfo = handlerInfo;
  }

  /** The handler info given at init, or null before init. */
  protected InterceptorHandlerInfo getHandlerInfo() {
    return handlerInfo;
  }

  /** Lets the fault continue along the chain. */
  public boolean handleFault(InterceptorMessageContext messageContext) {
    return true;
  }

  public void destroy() {
    handlerInfo = null;
  }
}

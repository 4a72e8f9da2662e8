/*
 * Builds one port's interceptor chain once, in the constructor, from the names in the port's
 * deployed pipeline. When an interceptor has no port runtime yet, the constructor creates its
 * global runtime and then its port runtime. Each descriptor's interceptor is initialised with the
 * shared handler info before it is added. The handle methods walk that list without changing it,
 * and destroy empties it.
 */
package oracle.j2ee.ws.common.mgmt.runtime;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandlerInfo;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.util.ArrayList;
import java.util.List;

import oracle.j2ee.ws.common.mgmt.Interceptor;
import oracle.webservices.management.PortId;

/**
 * Chain of the interceptors in a port's deployed pipeline. Each interceptor is created by its
 * port descriptor and initialised with the handler info. Requests run in pipeline order;
 * responses and faults run in reverse order. The first interceptor that returns false stops the
 * pass.
 */
public class InterceptorChainImpl implements InterceptorChain {

  /**
   * Holds the interceptors in pipeline order. Only the constructor adds to this list.
   */
  private final List<Interceptor> interceptors = new ArrayList<Interceptor>();

  public InterceptorChainImpl(PortId portId, InterceptorRuntime runtime, InterceptorHandlerInfo info) {
    PortRuntime port = runtime.getPort(portId);
    // An unknown port leaves the chain empty, so every handle method returns true.
    if (port == null) {
      return;
    }
    for (String name : port.getPipeline()) {
      InterceptorPortRuntime interceptorPort = runtime.getInterceptorPort(name, portId);
      if (interceptorPort == null) {
        runtime.createInterceptorGlobal(name);
        interceptorPort = runtime.createInterceptorPort(name, portId);
      }
      // A name that still has no port runtime or descriptor is skipped, and no error is raised.
      if (interceptorPort == null || interceptorPort.getInterceptorPortDescriptor() == null) {
        continue;
      }
      Interceptor interceptor = interceptorPort.getInterceptorPortDescriptor().createInterceptor();
      // A descriptor that returns null adds nothing to the chain.
      if (interceptor != null) {
        interceptor.init(info);
        interceptors.add(interceptor);
      }
    }
  }

  public boolean handleRequest(InterceptorInternalMessageContext messageContext) {
    for (Interceptor interceptor : interceptors) {
      if (!interceptor.handleRequest(messageContext)) {
        return false;
      }
    }
    return true;
  }

  public boolean handleResponse(InterceptorInternalMessageContext messageContext) {
    // Walks the list backwards. With the pipeline [A, B, C], requests visit A, B, C and responses
    // visit C, B, A.
    for (int i = interceptors.size() - 1; i >= 0; i--) {
      Interceptor interceptor = interceptors.get(i);
      if (!interceptor.handleResponse(messageContext)) {
        return false;
      }
    }
    return true;
  }

  public boolean handleFault(InterceptorInternalMessageContext messageContext) {
    for (int i = interceptors.size() - 1; i >= 0; i--) {
      Interceptor interceptor = interceptors.get(i);
      if (!interceptor.handleFault(messageContext)) {
        return false;
      }
    }
    return true;
  }

  public void destroy() {
    for (Interceptor interceptor : interceptors) {
      interceptor.destroy();
    }
    // Clearing the list makes any later handle call a no-op that returns true.
    interceptors.clear();
  }
}

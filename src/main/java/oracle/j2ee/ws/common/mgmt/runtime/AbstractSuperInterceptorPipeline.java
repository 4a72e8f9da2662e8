package oracle.j2ee.ws.common.mgmt.runtime;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandler;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.soap.SOAPMessage;

import oracle.fabric.common.Interceptor;
import oracle.fabric.common.PolicySubject;

/**
 * Base of the pipelines that run the policy interceptor chain of a policy subject in front of
 * the configured interceptors. The policy chain is built once, on first use, by
 * {@link #createSOAPBindingInterceptorChain}; the pipeline counts the requests, responses and
 * faults it sees.
 */
public abstract class AbstractSuperInterceptorPipeline implements InterceptorHandler {

  /** The policy subject whose policies the policy chain enforces. */
  protected PolicySubject wsBindingModel;

  /** Topology path of the parent, when set; the service's own path is derived from it. */
  protected String parentNounName;

  private Interceptor<SOAPMessage> policyPipeline;
  private final AtomicLong requestsReceived = new AtomicLong();
  private final AtomicLong responsesSent = new AtomicLong();
  private final AtomicLong faults = new AtomicLong();

  public abstract boolean handleRequest(InterceptorInternalMessageContext messageContext);

  public abstract boolean handleResponse(InterceptorInternalMessageContext messageContext);

  public abstract boolean handleFault(InterceptorInternalMessageContext messageContext);

  public abstract void destroy();

  /**
   * Builds the policy interceptor chain of the current policy subject.
   *
   * @param config handler configuration passed to the chain; may be null
   */
  protected abstract Interceptor<SOAPMessage> createSOAPBindingInterceptorChain(Map config);

  /**
   * The policy chain for the subject, built on first use with the given configuration and reused
   * afterwards. Null when there is no subject.
   */
  protected synchronized Interceptor<SOAPMessage> getPolicyPipeline(PolicySubject subject, Map config) {
    if (subject == null) {
      return null;
    }
    if (policyPipeline == null) {
      policyPipeline = createSOAPBindingInterceptorChain(config);
    }
    return policyPipeline;
  }

  /**
   * The topology path of the service: the parent's noun name, followed by the path info when
   * given; without a parent, the policy subject's own path.
   */
  protected String getTopologyNodePath(String pathInfo) {
    String base = parentNounName;
    if (base == null && wsBindingModel != null) {
      base = wsBindingModel.getTopologyNodePath();
    }
    if (base == null) {
      return pathInfo;
    }
    if (pathInfo == null || pathInfo.length() == 0 || parentNounName == null) {
      return base;
    }
    return base.endsWith("/") || pathInfo.startsWith("/") ? base + pathInfo : base + "/" + pathInfo;
  }

  protected void auditRequestReceived(InterceptorInternalMessageContext messageContext) {
    requestsReceived.incrementAndGet();
  }

  protected void auditResponseSent(InterceptorInternalMessageContext messageContext) {
    responsesSent.incrementAndGet();
  }

  protected void auditFault(InterceptorInternalMessageContext messageContext) {
    faults.incrementAndGet();
  }
}

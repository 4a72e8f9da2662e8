package oracle.webservices.portability.management;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.util.Map;

import oracle.fabric.common.AdvertisementException;
import oracle.webservices.provider.ProviderProcessorInfo;

/**
 * The interceptor pipeline of a provider endpoint: runs the request, response and fault
 * interceptor chains, takes part in WSDL advertisement and unregisters its MBeans.
 */
public interface ProviderInterceptorPipeline {

  void executeInterceptorFaultChain(InterceptorInternalMessageContext msgContext);

  void executeResponseInterceptorChain(InterceptorInternalMessageContext msgContext);

  boolean executeRequestInterceptorChain(InterceptorInternalMessageContext msgContext);

  void unregisterProcessMBeans() throws Exception;

  /** Returns the processor of the endpoint the pipeline serves. */
  ProviderProcessorInfo getProcessor();

  /** Returns whether the named management feature (such as an interceptor) is on. */
  boolean isManagementFeatureEnabled(String featureName);

  /** Lets the pipeline's interceptors add to an outgoing WSDL advertisement. */
  void postProcessAdvertisementRequest(Map<String, Object> advertisementContext)
      throws AdvertisementException;

  /**
   * Lets the pipeline's interceptors see a WSDL advertisement request first.
   *
   * @return false to stop the advertisement
   */
  boolean preProcessAdvertisementRequest(Map<String, Object> advertisementContext)
      throws AdvertisementException;
}

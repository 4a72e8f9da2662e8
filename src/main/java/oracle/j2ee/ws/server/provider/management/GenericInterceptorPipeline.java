/*
 * Pipeline that does nothing: the request chain always continues, the response and fault chains
 * and MBean unregistration have no effect, no processor is exposed, every management feature reads
 * as disabled, and advertisement pre-processing returns true, where
 * AbstractProviderInterceptorPipeline returns false without an Advertiser.
 */
package oracle.j2ee.ws.server.provider.management;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.util.Map;

import oracle.fabric.common.AdvertisementException;
import oracle.j2ee.ws.server.provider.ProviderProcessor;
import oracle.webservices.portability.management.ProviderInterceptorPipeline;

public class GenericInterceptorPipeline implements ProviderInterceptorPipeline {

    public void executeInterceptorFaultChain(InterceptorInternalMessageContext msgContext) {
    }

    public void executeResponseInterceptorChain(InterceptorInternalMessageContext msgContext) {
    }


    public boolean executeRequestInterceptorChain(InterceptorInternalMessageContext msgContext) {
        return true;
    }


    public void unregisterProcessMBeans() throws Exception {
    }


    public ProviderProcessor getProcessor() {
        return null;
    }


    public boolean isManagementFeatureEnabled(String featureName) {
        return false;
    }


    public void postProcessAdvertisementRequest(Map<String, Object> advertisementContext) throws AdvertisementException {
    }


    public boolean preProcessAdvertisementRequest(Map<String, Object> advertisementContext) throws AdvertisementException {
        return true;
    }
}

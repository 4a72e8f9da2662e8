/*
 * Per-port descriptor for the metadata-exchange interceptor, returned by
 * WSMEXGlobalDescriptor.createPortDescriptor. Its only working method hands out WSMEXInterceptor
 * instances. init, configure, both validate overloads and destroy have empty bodies, so it holds
 * no port state and never rejects port or operation configuration.
 */
package oracle.j2ee.ws.server.metadata;

import oracle.j2ee.ws.common.mgmt.Interceptor;
import oracle.j2ee.ws.common.mgmt.InterceptorPortDescriptor;
import oracle.j2ee.ws.common.mgmt.InterceptorPortInfo;
import oracle.webservices.management.ConfigException;
import oracle.webservices.management.OperationId;
import oracle.webservices.management.PortId;

public class WSMEXPortDescriptor implements InterceptorPortDescriptor {

    /*
     * @see oracle.j2ee.ws.common.mgmt.InterceptorPortDescriptor#createInterceptor()
     */
    public Interceptor createInterceptor() {
        // Returns a new interceptor on each call. The interceptor's processor is set only by its
        // init(InterceptorHandlerInfo), which reads the
        // "oracle.j2ee.ws.mgmt.interceptor.processor" handler-config entry. The instance therefore
        // needs init before it can serve a Get request.
        return new WSMEXInterceptor();
    }

    /*
     * @see oracle.j2ee.ws.common.mgmt.InterceptorPortDescriptor#init(oracle.j2ee.ws.common.mgmt.InterceptorPortInfo)
     */
    public void init(InterceptorPortInfo portInfo) {
    }

    /*
     * @see oracle.j2ee.ws.common.mgmt.InterceptorPortDescriptor#configure(java.lang.Object)
     */
    public void configure(Object config) {
    }

    /*
     * @see oracle.j2ee.ws.common.mgmt.InterceptorPortDescriptor#validate(oracle.webservices.management.PortId, java.lang.Object, java.lang.Object)
     */
    public void validate(PortId portId, Object config, Object options) throws ConfigException {
    }

    /*
     * @see oracle.j2ee.ws.common.mgmt.InterceptorPortDescriptor#validate(oracle.webservices.management.OperationId, java.lang.Object, java.lang.Object, java.lang.Object)
     */
    public void validate(OperationId operationId, Object config, Object options, Object portOptions) throws ConfigException {
    }

    /*
     * @see oracle.j2ee.ws.common.mgmt.InterceptorPortDescriptor#destroy()
     */
    public void destroy() {
    }

}

/*
 * Registers the metadata-exchange interceptor under the name "wsmex" with the interceptor
 * management framework. It supplies properties-based serializers for global, port and operation
 * configuration, and returns a new WSMEXPortDescriptor from each createPortDescriptor call. That
 * port descriptor in turn creates the WSMEXInterceptor, which answers WS-Transfer Get requests
 * with the endpoint's WSDL wrapped in a wsx:Metadata element. init, configure, validate and
 * destroy have empty bodies, so the descriptor keeps no state and validate never throws
 * ConfigException.
 */
package oracle.j2ee.ws.server.metadata;

import oracle.j2ee.ws.common.mgmt.ConfigSerializer;
import oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor;
import oracle.j2ee.ws.common.mgmt.InterceptorGlobalInfo;
import oracle.j2ee.ws.common.mgmt.InterceptorPortDescriptor;
import oracle.j2ee.ws.common.mgmt.interceptors.PropertiesConfigSerializer;
import oracle.j2ee.ws.common.processor.model.mgmt.CapabilityAssertionsGenerator;
import oracle.webservices.management.ConfigException;

public class WSMEXGlobalDescriptor implements InterceptorGlobalDescriptor {

    /*
     * @see oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor#getInterceptorName()
     */
    public String getInterceptorName() {
       // This is the same string passed to the three PropertiesConfigSerializer constructors
       // below.
       return "wsmex"; 
    }

    /*
     * @see oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor#getCapabilityAssertionsGenerator()
     */
    public CapabilityAssertionsGenerator getCapabilityAssertionsGenerator() {
        // Returns null, so this interceptor contributes no capability assertions.
        return null;
    }

    /*
     * @see oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor#getGlobalSerializer()
     */
    public ConfigSerializer getGlobalSerializer() {
        // Each call builds a fresh serializer bound to "wsmex". Global, port and operation
        // configuration therefore all share one properties format and name.
        return new PropertiesConfigSerializer("wsmex");
    }

    /*
     * @see oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor#getPortSerializer()
     */
    public ConfigSerializer getPortSerializer() {
        return new PropertiesConfigSerializer("wsmex");
    }

    /*
     * @see oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor#getOperationSerializer()
     */
    public ConfigSerializer getOperationSerializer() {
        return new PropertiesConfigSerializer("wsmex");
    }

    /*
     * @see oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor#init(oracle.j2ee.ws.common.mgmt.InterceptorGlobalInfo)
     */
    public void init(InterceptorGlobalInfo globalInfo) {
    }

    /*
     * @see oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor#createPortDescriptor()
     */
    public InterceptorPortDescriptor createPortDescriptor() {
        // A new port descriptor is returned on every call, and nothing is cached here.
        return new WSMEXPortDescriptor();
    }

    /*
     * @see oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor#configure(java.lang.Object)
     */
    public void configure(Object config) {
    }

    /*
     * @see oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor#validate(java.lang.Object)
     */
    public void validate(Object config) throws ConfigException {
    }

    /*
     * @see oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor#destroy()
     */
    public void destroy() {
    }

}

/*
 * Picks the implementor for an endpoint: a stateful Java implementor when
 * WebServicesDescriptorRuntime reports the endpoint as stateful, otherwise the plain Java
 * implementor, both built from the same context and endpoint.
 */
package oracle.j2ee.ws.server;

import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;

/**
 * Factory class for creating Java Implementors.
 * 
 */
public class JavaImplementorFactory implements ImplementorFactory {
    public JavaImplementorFactory() {
        super();
    }

    @Override
    public J2EEImplementor createImplementor(Object context, WebServiceEndpoint wep) {
        if (WebServicesDescriptorRuntime.isStateful(wep))
            return new J2EEStatefulJavaImplementor(context, wep);
        else {
            return new J2EEJavaImplementor(context, wep);
        }
    }
}

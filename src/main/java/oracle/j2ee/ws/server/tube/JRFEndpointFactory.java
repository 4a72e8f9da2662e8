/*
 * Endpoint factory, shared through one static instance, that replaces the provider invoker tube
 * with a JRFInvokerTube and leaves the rest of endpoint creation to the EndpointFactory
 * superclass.
 */
package oracle.j2ee.ws.server.tube;

import com.sun.xml.ws.api.WSBinding;
import com.sun.xml.ws.api.server.Container;
import com.sun.xml.ws.api.server.Invoker;
import com.sun.xml.ws.server.EndpointAwareTube;
import com.sun.xml.ws.server.EndpointFactory;

public class JRFEndpointFactory extends EndpointFactory {

    private static final JRFEndpointFactory instance = new JRFEndpointFactory();

    public static JRFEndpointFactory getInstance() {
        return instance;
    }

    /**
     * The new tube is built from the invoker alone; the implementation class, binding and
     * container are not passed on to it.
     */
    @Override
    protected <T> EndpointAwareTube createProviderInvokerTube(Class<T> implType,
                                                              final WSBinding binding, final Invoker invoker,
                                                              final Container container) {
        return new JRFInvokerTube(invoker);
    }
}

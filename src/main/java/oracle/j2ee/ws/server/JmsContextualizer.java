/*
 * Creates an EndpointContextImpl for JMS-dispatched requests, attaches the JAX-RPC message context
 * to it during processing and clears it afterwards; setup and clear ignore contexts of any other
 * type.
 */
package oracle.j2ee.ws.server;

import javax.xml.rpc.handler.MessageContext;

import oracle.j2ee.ws.common.EndpointContextImpl;
import oracle.j2ee.ws.common.WebServiceContextualizer;

public class JmsContextualizer implements WebServiceContextualizer
{
    @Override
    public Object createEndpointContext()
    {
        return new EndpointContextImpl();
    }

    @Override
    public void setupEndpointContext(Object context, MessageContext msgContext)
    {
        if (context instanceof EndpointContextImpl)
            ((EndpointContextImpl)context).setMessageContext(msgContext);
    }

    @Override
    public void clearEndpointContext(Object context) {
        if (context instanceof EndpointContextImpl)
            ((EndpointContextImpl)context).clear();
    }
}

package oracle.j2ee.ws.common;

import javax.xml.rpc.handler.MessageContext;

/**
 * Transport-specific factory of endpoint contexts: creates the context object handed to an
 * endpoint, binds it to the message context of the current request and clears it afterwards.
 */
public interface WebServiceContextualizer {

  Object createEndpointContext();

  void setupEndpointContext(Object endpointContext, MessageContext messageContext);

  void clearEndpointContext(Object endpointContext);
}

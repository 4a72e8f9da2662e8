/*
 * Adds a fixed Stamp header to outbound messages only, whether normal replies or faults, since
 * handleFault delegates to handleMessage. Inbound messages pass unchanged. It claims no headers,
 * hence the empty set, and keeps no state.
 */
package example.jaxws;

import java.util.Collections;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * The JAX-WS handler of the Temperature port (declared in webservices.xml through handler-chains):
 * it adds a {urn:example:temperature}Stamp header to every outbound message.
 */
public class StampHandler implements SOAPHandler<SOAPMessageContext> {

  @Override
  public boolean handleMessage(SOAPMessageContext context) {
    // Boolean.TRUE.equals treats a missing direction property as inbound instead of failing on
    // unboxing.
    if (Boolean.TRUE.equals(context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY))) {
      try {
        SOAPHeader header = context.getMessage().getSOAPHeader();
        if (header == null) {
          // Creates the header when the envelope has none, so addHeaderElement always has a
          // parent.
          header = context.getMessage().getSOAPPart().getEnvelope().addHeader();
        }
        header.addHeaderElement(new QName("urn:example:temperature", "Stamp"))
            .addTextNode("handled by example.jaxws.StampHandler");
        context.getMessage().saveChanges();
      } catch (SOAPException e) {
        // SOAP errors are rethrown unchecked, because handleMessage cannot declare SOAPException.
        throw new WebServiceException(e);
      }
    }
    // Returning true keeps the handler chain running in either direction.
    return true;
  }

  @Override
  public boolean handleFault(SOAPMessageContext context) {
    return handleMessage(context);
  }

  @Override
  public void close(MessageContext context) {
  }

  @Override
  public Set<QName> getHeaders() {
    return Collections.emptySet();
  }
}

/*
 * Stamps outgoing replies. init keeps the HandlerInfo, whose headers are reported to the runtime
 * and whose handler config supplies the stamp text. handleResponse adds the Stamp header, creating
 * the SOAP header when absent, and handleFault runs the same path. init must run before the other
 * methods, since each reads info.
 */
package example.jaxrpc;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * The JAX-RPC handler of the Calculator port (declared in webservices.xml): it adds a
 * {urn:example:calculator}Stamp header holding its "stamp" init-param to every response and fault.
 */
public class StampHandler extends GenericHandler {
  private HandlerInfo info;

  @Override
  public void init(HandlerInfo info) {
    this.info = info;
  }

  @Override
  public QName[] getHeaders() {
    return info.getHeaders();
  }

  @Override
  public boolean handleResponse(MessageContext context) {
    try {
      SOAPMessage message = ((SOAPMessageContext) context).getMessage();
      // A message without a header gets one first, because the header element is added through
      // getSOAPHeader below.
      if (message.getSOAPHeader() == null) {
        message.getSOAPPart().getEnvelope().addHeader();
      }
      message.getSOAPHeader().addHeaderElement(new QName("urn:example:calculator", "Stamp"))
          .addTextNode((String) info.getHandlerConfig().get("stamp"));
      message.saveChanges();
      return true;
    } catch (SOAPException e) {
      throw new JAXRPCException(e);
    }
  }

  @Override
  public boolean handleFault(MessageContext context) {
    return handleResponse(context);
  }
}

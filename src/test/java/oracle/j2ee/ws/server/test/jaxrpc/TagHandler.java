/*
 * Stops a request whose SOAP header has a "stop" element and adds a "tag" header to each response,
 * its text taken from the handler's config. init stores the HandlerInfo that both getHeaders and
 * handleResponse read, so init must run before either of them. SOAP errors are rethrown as
 * JAXRPCException.
 */
package oracle.j2ee.ws.server.test.jaxrpc;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * The JAX-RPC handler of the hidden port: stops a request that carries a "stop" header, and adds
 * a "tag" header with its init-param to every response.
 */
public class TagHandler extends GenericHandler {
  private HandlerInfo info;

  @Override
  public void init(HandlerInfo info) {
    // Kept for getHeaders and for the "tag" entry of the handler config that handleResponse reads.
    this.info = info;
  }

  @Override
  public QName[] getHeaders() {
    return info.getHeaders();
  }

  @Override
  public boolean handleRequest(MessageContext context) {
    try {
      SOAPMessage m = ((SOAPMessageContext) context).getMessage();
      // A message with no header passes. Otherwise the request passes only when no child element
      // named "stop" exists in CalcTie.NS, and a false return stops further request handling.
      return m.getSOAPHeader() == null
          || !m.getSOAPHeader().getChildElements(new QName(CalcTie.NS, "stop")).hasNext();
    } catch (SOAPException e) {
      throw new JAXRPCException(e);
    }
  }

  @Override
  public boolean handleResponse(MessageContext context) {
    try {
      SOAPMessage m = ((SOAPMessageContext) context).getMessage();
      // addHeaderElement needs a header element, so an envelope without one gets an empty header
      // first.
      if (m.getSOAPHeader() == null) {
        m.getSOAPPart().getEnvelope().addHeader();
      }
      // The text is the "tag" entry of the handler config map, cast to String.
      m.getSOAPHeader().addHeaderElement(new QName(CalcTie.NS, "tag"))
          .addTextNode((String) info.getHandlerConfig().get("tag"));
      m.saveChanges();
      return true;
    } catch (SOAPException e) {
      throw new JAXRPCException(e);
    }
  }
}

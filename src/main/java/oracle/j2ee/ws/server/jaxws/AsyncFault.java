package oracle.j2ee.ws.server.jaxws;

import java.util.Iterator;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Recognises faults of asynchronous services sent as normal messages: a body holding an
 * orafault:Fault element (see ServiceEndpointRuntime.convertSoapFaultToNormalMessage).
 */
final class AsyncFault {

  static final String NAMESPACE = "http://xmlns.oracle.com/oracleas/schema/oracle-fault-11_0";
  static final String LOCAL_NAME = "Fault";

  private AsyncFault() {
  }

  /**
   * True when the body of the message has a Fault child element in the Oracle fault namespace.
   */
  static boolean messageContainsAsyncFault(SOAPMessage message) throws SOAPException {
    SOAPBody body = message.getSOAPBody();
    if (body == null) {
      return false;
    }
    Iterator<?> it = body.getChildElements();
    while (it.hasNext()) {
      Object child = it.next();
      if (child instanceof SOAPElement) {
        SOAPElement element = (SOAPElement) child;
        if (NAMESPACE.equals(element.getNamespaceURI()) && LOCAL_NAME.equals(element.getLocalName())) {
          return true;
        }
      }
    }
    return false;
  }
}

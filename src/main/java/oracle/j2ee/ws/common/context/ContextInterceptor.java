package oracle.j2ee.ws.common.context;

import java.util.Iterator;
import java.util.ServiceLoader;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

/**
 * Reads the propagated context from the headers of SAAJ messages for the {@link ContextProvider}
 * in use.
 */
public final class ContextInterceptor {
  private ContextInterceptor() {
  }

  /**
   * The first {@link ContextProvider} registered with the service loader of the thread's context
   * class loader, or null when there is none.
   */
  public static ContextProvider loadContextProvider() {
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    Iterator<ContextProvider> it = ServiceLoader.load(ContextProvider.class,
        cl != null ? cl : ContextInterceptor.class.getClassLoader()).iterator();
    return it.hasNext() ? it.next() : null;
  }

  /**
   * Hands the provider's header of the message, if present, to the provider.
   *
   * @param client true when the message is a response to this side's request
   */
  public static void getContextFromHeader(ContextProvider provider, SOAPMessage message,
      boolean client) throws SOAPException {
    if (provider == null || message == null) {
      return;
    }
    SOAPHeader header = message.getSOAPHeader();
    if (header == null) {
      return;
    }
    QName name = provider.getHeaderName();
    for (Iterator<?> it = header.examineAllHeaderElements(); it.hasNext();) {
      SOAPHeaderElement e = (SOAPHeaderElement) it.next();
      if (name.getNamespaceURI().equals(e.getNamespaceURI()) && name.getLocalPart().equals(e.getLocalName())) {
        provider.setContext(e, client);
        return;
      }
    }
  }
}

package oracle.j2ee.ws.common.context;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Carries an application's context (for example the caller's execution context) across a web
 * service call in a SOAP header. Providers are found with {@link java.util.ServiceLoader}.
 */
public interface ContextProvider {
  /** The name of the SOAP header the context travels in. */
  QName getHeaderName();

  /**
   * Takes on the context read from a received header.
   *
   * @param client true when the header came with a response to this side's request
   */
  void setContext(Element header, boolean client);

  /**
   * The header to send with an outgoing message, or null when there is no context to send.
   *
   * @param client true for a request sent by this side
   */
  Element getContext(boolean client);
}

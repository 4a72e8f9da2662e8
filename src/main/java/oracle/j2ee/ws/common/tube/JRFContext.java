package oracle.j2ee.ws.common.tube;

import java.util.Map;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * The view of a message exchange that the runtime's processors (addressing, MEX) work on,
 * whether they run in a tube or in an interceptor: the messages as SAAJ messages and the
 * exchange's properties.
 */
public interface JRFContext {
  SOAPMessage getRequestMessage() throws SOAPException;

  void setRequestMessage(SOAPMessage message);

  SOAPMessage getResponseMessage() throws SOAPException;

  void setResponseMessage(SOAPMessage message);

  Object getProperty(String name);

  void setProperty(String name, Object value);

  Map<String, Object> getProperties();
}

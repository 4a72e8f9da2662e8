package oracle.j2ee.ws.server.jaxws;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.webservices.portability.SessionManager;

/**
 * Keeps the servants of session-scoped (conversational) endpoints that use WS-Addressing. A
 * conversation is named by the wsa:MessageID of its initiating request; later requests of the
 * conversation carry that id in wsa:RelatesTo.
 */
class ConversationController {

  private static final String[] WSA_NAMESPACES = {
    "http://www.w3.org/2005/08/addressing",
    "http://schemas.xmlsoap.org/ws/2004/08/addressing",
    "http://schemas.xmlsoap.org/ws/2003/03/addressing"
  };

  /** Message-context property holding the id of the conversation a request belongs to. */
  static final String CONVERSATION_ID = ConversationController.class.getName() + ".ConversationId";

  protected SessionManager sessionManager;
  protected ServiceEndpointTieModel tieModel;
  protected SoapFaultBuilder soapFaultBuilder;

  private final Map<String, Object> servants = new ConcurrentHashMap<String, Object>();

  void init(SessionManager sessionManager, ServiceEndpointTieModel tieModel,
            SoapFaultBuilder soapFaultBuilder) {
    this.sessionManager = sessionManager;
    this.tieModel = tieModel;
    this.soapFaultBuilder = soapFaultBuilder;
  }

  /**
   * The servant of the conversation the request relates to, or null when it relates to none.
   */
  Object getExistingServant(SOAPMessageContext context) throws Exception {
    for (String id : getHeaderValues(context.getMessage(), "RelatesTo")) {
      Object servant = servants.get(id);
      if (servant != null) {
        context.put(CONVERSATION_ID, id);
        return servant;
      }
    }
    return null;
  }

  /**
   * Starts a conversation for the servant, named by the request's wsa:MessageID.
   */
  void start(Object servant, SOAPMessageContext context) throws Exception {
    List<String> ids = getHeaderValues(context.getMessage(), "MessageID");
    if (ids.isEmpty()) {
      throw soapFaultBuilder.createClientFault("a conversation needs a wsa:MessageID header");
    }
    String id = ids.get(0);
    servants.put(id, servant);
    context.put(CONVERSATION_ID, id);
  }

  /**
   * Keeps the servant for the next call of its conversation.
   */
  void endStatefulCall(Object servant, SOAPMessageContext context) throws Exception {
    String id = (String) context.get(CONVERSATION_ID);
    if (id != null) {
      servants.put(id, servant);
    }
  }

  /**
   * Ends the conversation of the request, running the servant's PreDestroy method.
   */
  void terminate(SOAPMessageContext context) throws Exception {
    String id = (String) context.get(CONVERSATION_ID);
    if (id == null) {
      return;
    }
    Object servant = servants.remove(id);
    if (servant != null && tieModel.getPreDestroyMethod() != null) {
      ServiceEndpointInstanceManager.privilegedCall(tieModel.getPreDestroyMethod(), servant);
    }
  }

  private static List<String> getHeaderValues(SOAPMessage message, String localName) throws SOAPException {
    List<String> values = new ArrayList<String>();
    SOAPHeader header = message == null ? null : message.getSOAPHeader();
    if (header == null) {
      return values;
    }
    Iterator<?> it = header.getChildElements();
    while (it.hasNext()) {
      Object child = it.next();
      if (child instanceof SOAPElement) {
        SOAPElement element = (SOAPElement) child;
        if (localName.equals(element.getLocalName()) && isAddressingNamespace(element.getNamespaceURI())) {
          String value = element.getValue();
          if (value != null) {
            values.add(value.trim());
          }
        }
      }
    }
    return values;
  }

  private static boolean isAddressingNamespace(String ns) {
    for (String wsa : WSA_NAMESPACES) {
      if (wsa.equals(ns)) {
        return true;
      }
    }
    return false;
  }
}

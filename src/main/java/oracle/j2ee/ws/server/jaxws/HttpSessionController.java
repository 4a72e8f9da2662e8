/*
 * Keeps a session-scoped endpoint's servant as an attribute of the client's HTTP session instead
 * of the inherited in-memory map keyed by WS-Addressing ids. Only start creates a session; the
 * other calls look up an existing one, so a request without a session gets no servant, keeps
 * nothing and ends nothing.
 */
package oracle.j2ee.ws.server.jaxws;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * Keeps the servant of a session-scoped endpoint without WS-Addressing in the HTTP session of
 * the client, so the client holds the conversation through its session cookie.
 */
class HttpSessionController extends ConversationController {

  /**
   * Computed on first use, so init must have set tieModel before any call.
   */
  private String attributeName;

  private String getAttributeName() {
    if (attributeName == null) {
      Class<?> bean = tieModel.getEndpointInfo().getEndpointBeanClass();
      // Example: bean class com.x.Foo gives
      // "oracle.j2ee.ws.server.jaxws.HttpSessionController.com.x.Foo"; with no bean class the
      // suffix is "servant".
      attributeName = HttpSessionController.class.getName() + "." + (bean == null ? "servant" : bean.getName());
    }
    return attributeName;
  }

  private static HttpSession getSession(SOAPMessageContext context, boolean create) {
    HttpServletRequest request = (HttpServletRequest) context.get(MessageContext.SERVLET_REQUEST);
    // Without a servlet request in the context there is no session to use.
    return request == null ? null : request.getSession(create);
  }

  @Override
  Object getExistingServant(SOAPMessageContext context) throws Exception {
    HttpSession session = getSession(context, false);
    return session == null ? null : session.getAttribute(getAttributeName());
  }

  @Override
  void start(Object servant, SOAPMessageContext context) throws Exception {
    // create is true so the first call of a conversation opens the session that its cookie
    // carries.
    HttpSession session = getSession(context, true);
    if (session == null) {
      throw soapFaultBuilder.createClientFault("a conversation needs an HTTP session");
    }
    session.setAttribute(getAttributeName(), servant);
  }

  @Override
  void endStatefulCall(Object servant, SOAPMessageContext context) throws Exception {
    HttpSession session = getSession(context, false);
    if (session != null) {
      session.setAttribute(getAttributeName(), servant);
    }
  }

  @Override
  void terminate(SOAPMessageContext context) throws Exception {
    HttpSession session = getSession(context, false);
    if (session == null) {
      return;
    }
    Object servant = session.getAttribute(getAttributeName());
    // The attribute is removed before PreDestroy runs, so the conversation ends even if PreDestroy
    // throws.
    session.removeAttribute(getAttributeName());
    if (servant != null && tieModel.getPreDestroyMethod() != null) {
      ServiceEndpointInstanceManager.privilegedCall(tieModel.getPreDestroyMethod(), servant);
    }
  }
}

package oracle.j2ee.ws.common.handlers;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.LogicalMessage;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.LogicalHandler;
import javax.xml.ws.handler.LogicalMessageContext;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.j2ee.ws.common.jaxws.LogicalMessageImpl;

/**
 * Runs the JAX-WS handlers of an endpoint on the server side. The chain is ordered with the
 * logical handlers before the SOAP (protocol) handlers; inbound messages pass the chain from its
 * end, outbound messages from its start. A handler returning false on a request that expects a
 * response turns the message around through the handlers already called; every handler that
 * was called is closed once at the end.
 */
public class HandlerChainInvoker {

  /** Direction of the message through the chain. */
  public enum Direction {
    INBOUND, OUTBOUND
  }

  /** Whether the message is the request or the response of the exchange. */
  public enum RequestOrResponse {
    REQUEST, RESPONSE
  }

  private final List<Handler> chain = new ArrayList<>();
  /** Handlers whose handleMessage/handleFault was called, in call order; closed at the end. */
  private final Set<Handler> invoked = new LinkedHashSet<>();
  private final Set<String> roles = new LinkedHashSet<>();

  public HandlerChainInvoker(List<Handler> handlers) {
    for (Handler h : handlers) {
      if (h instanceof LogicalHandler) {
        chain.add(h);
      }
    }
    for (Handler h : handlers) {
      if (!(h instanceof LogicalHandler)) {
        chain.add(h);
      }
    }
  }

  /** SOAP roles the handlers of this chain act in, besides next and ultimate receiver. */
  public Set<String> getRoles() {
    return roles;
  }

  /** Header names the SOAP handlers of the chain declare they process. */
  public Set<QName> getUnderstoodHeaders() {
    Set<QName> headers = new LinkedHashSet<>();
    for (Handler h : chain) {
      if (h instanceof SOAPHandler) {
        Set<QName> declared = ((SOAPHandler<?>) h).getHeaders();
        if (declared != null) {
          headers.addAll(declared);
        }
      }
    }
    return headers;
  }

  /**
   * Calls handleMessage of the handlers in the order of the direction. Returns false when a
   * handler stopped processing; for a request that expects a response the message in the context
   * has then already been passed back through the handlers called before, in the opposite
   * direction.
   */
  public boolean callHandlers(Direction direction, RequestOrResponse requestOrResponse,
                              SOAPMessageContext context, boolean responseExpected) {
    setOutbound(context, direction == Direction.OUTBOUND);
    List<Handler> ordered = ordered(direction);
    for (int i = 0; i < ordered.size(); i++) {
      Handler handler = ordered.get(i);
      invoked.add(handler);
      if (!handleMessage(handler, context)) {
        if (requestOrResponse == RequestOrResponse.REQUEST && responseExpected) {
          setOutbound(context, direction != Direction.OUTBOUND);
          for (int j = i - 1; j >= 0; j--) {
            if (!handleMessage(ordered.get(j), context)) {
              break;
            }
          }
        }
        return false;
      }
    }
    return true;
  }

  /** Closes the handlers of a one-way exchange once the request has passed them. */
  public void closeHandlersForOneWay(Direction direction, RequestOrResponse requestOrResponse,
                                     SOAPMessageContext context) {
    closeInvoked(context);
  }

  /** Calls handleFault of the handlers on the outbound fault message, until one returns false. */
  public void callHandleFault(SOAPMessageContext context) {
    setOutbound(context, true);
    for (Handler handler : ordered(Direction.OUTBOUND)) {
      invoked.add(handler);
      if (!(handler instanceof LogicalHandler ? handler.handleFault(new LogicalContext(context))
                                              : handler.handleFault(context))) {
        break;
      }
    }
  }

  /** Closes every handler that was called, in reverse call order; a second call does nothing. */
  public void forceCloseHandlersOnServer(SOAPMessageContext context) {
    closeInvoked(context);
  }

  private void closeInvoked(SOAPMessageContext context) {
    List<Handler> toClose = new ArrayList<>(invoked);
    invoked.clear();
    Collections.reverse(toClose);
    for (Handler handler : toClose) {
      try {
        handler.close(handler instanceof LogicalHandler ? new LogicalContext(context) : context);
      } catch (RuntimeException e) {
        // a failing close must not keep the other handlers open
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static boolean handleMessage(Handler handler, SOAPMessageContext context) {
    if (handler instanceof LogicalHandler) {
      return handler.handleMessage(new LogicalContext(context));
    }
    return handler.handleMessage(context);
  }

  private List<Handler> ordered(Direction direction) {
    List<Handler> list = new ArrayList<>(chain);
    if (direction == Direction.INBOUND) {
      Collections.reverse(list);
    }
    return list;
  }

  private static void setOutbound(SOAPMessageContext context, boolean outbound) {
    context.put(MessageContext.MESSAGE_OUTBOUND_PROPERTY, Boolean.valueOf(outbound));
  }

  /** Logical view of a SOAP message context: same properties, the message seen as its payload. */
  private static final class LogicalContext extends AbstractMap<String, Object> implements LogicalMessageContext {
    private final SOAPMessageContext context;

    LogicalContext(SOAPMessageContext context) {
      this.context = context;
    }

    @Override
    public LogicalMessage getMessage() {
      return new LogicalMessageImpl(context);
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
      return context.entrySet();
    }

    @Override
    public Object get(Object key) {
      return context.get(key);
    }

    @Override
    public Object put(String key, Object value) {
      return context.put(key, value);
    }

    @Override
    public Object remove(Object key) {
      return context.remove(key);
    }

    @Override
    public void setScope(String name, Scope scope) {
      context.setScope(name, scope);
    }

    @Override
    public Scope getScope(String name) {
      return context.getScope(name);
    }
  }
}

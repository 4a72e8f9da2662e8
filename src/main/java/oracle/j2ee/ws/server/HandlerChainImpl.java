package oracle.j2ee.ws.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerChain;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.soap.SOAPFaultException;

/**
 * The JAX-RPC handler chain of an endpoint (JAX-RPC 1.1, chapter 12): a request passes the
 * handlers in order, a response or a fault passes them in reverse order. A handler that returns
 * false on a request stops the chain: the message as it is then is the response, and it goes back
 * through handleResponse of that handler and the ones before it. A SOAPFaultException thrown on a
 * request goes back through handleFault the same way before it is rethrown. A handler returning
 * false on a response or fault ends that pass.
 */
public class HandlerChainImpl extends ArrayList implements HandlerChain {
    private String[] roles = new String[0];

    /**
     * Creates one handler of each HandlerInfo's class, in order, and initializes it with its
     * HandlerInfo.
     */
    public HandlerChainImpl(List<HandlerInfo> handlerInfos) throws Exception {
        for (HandlerInfo info : handlerInfos) {
            Handler handler = (Handler) info.getHandlerClass().getDeclaredConstructor().newInstance();
            handler.init(info);
            add(handler);
        }
    }

    public boolean handleRequest(MessageContext context) {
        for (int i = 0; i < size(); i++) {
            try {
                if (!((Handler) get(i)).handleRequest(context)) {
                    handleBack(i, context, false);
                    return false;
                }
            } catch (SOAPFaultException e) {
                handleBack(i, context, true);
                throw e;
            }
        }
        return true;
    }

    public boolean handleResponse(MessageContext context) {
        return handleBack(size() - 1, context, false);
    }

    public boolean handleFault(MessageContext context) {
        return handleBack(size() - 1, context, true);
    }

    private boolean handleBack(int from, MessageContext context, boolean fault) {
        for (int i = from; i >= 0; i--) {
            Handler handler = (Handler) get(i);
            if (!(fault ? handler.handleFault(context) : handler.handleResponse(context))) {
                return false;
            }
        }
        return true;
    }

    /** The handlers take their configuration from their HandlerInfo; the chain has none. */
    public void init(Map config) {
    }

    public void destroy() {
        for (Object handler : this) {
            ((Handler) handler).destroy();
        }
        clear();
    }

    public void setRoles(String[] roles) {
        this.roles = roles;
    }

    public String[] getRoles() {
        return roles;
    }
}

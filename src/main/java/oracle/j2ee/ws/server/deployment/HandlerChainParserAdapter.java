/*
 * Parses a handler-chains element with the common HandlerChainParser and converts each resulting
 * HandlerAdapter into a WebServiceHandler, keeping the parser's order. The four-argument form
 * passes service, port and protocol binding filters to the parser. The one-argument form passes
 * null for all three.
 */
package oracle.j2ee.ws.server.deployment;

import com.oracle.webservices.impl.oc4j.deployment.WebServiceHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.handlers.HandlerAdapter;
import oracle.j2ee.ws.common.handlers.HandlerChainParser;

import org.w3c.dom.Element;

public class HandlerChainParserAdapter {
    
    public static List<WebServiceHandler> parseHandlerChain( Element hcElement ) {
        return parseHandlerChain(hcElement, null, null, null);
    }
    
    public static List<WebServiceHandler> parseHandlerChain( Element hcElement, QName serviceName, QName portName, String protocolBinding ) {
        List<HandlerAdapter> handlers = HandlerChainParser.parseHandlerChains(hcElement, serviceName, portName, protocolBinding);
        List<WebServiceHandler> wsHandlers = new ArrayList<WebServiceHandler>();
        for (HandlerAdapter handler:handlers) {
            // Roles and headers are copied into sets, so duplicates collapse and their order is
            // not kept.
            Set<String> roles = new HashSet<String>();
            roles.addAll(handler.getSoapRoleNames());
            Set<QName> headers = new HashSet<QName>();
            headers.addAll(handler.getSoapHeaderNames());
            // This constructor takes the class name before the handler name.
            WebServiceHandler wsHandler = new WebServiceHandler(
                    handler.getClassName(),
                    handler.getName(),
                    handler.getInitParams(),
                    roles, headers, handler.getPorts());
            wsHandlers.add(wsHandler);
        }
        return wsHandlers;
    }
}

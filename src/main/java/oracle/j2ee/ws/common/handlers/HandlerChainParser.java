/*
 * Turns a handler-chains XML document into HandlerAdapter objects, keeping only the chains whose
 * selector fits the given service, port and binding. parse builds a namespace-aware DOM and hands
 * the root to parseHandlerChains. parseHandlerChains records each chain's selector in one
 * HandlerChainInfo that all of that chain's handlers share. It skips chains that do not match and
 * wraps each handler element in a ParsedHandler. The element helpers look only at direct children
 * and compare local names, so element namespaces are not checked.
 */
package oracle.j2ee.ws.common.handlers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads a JAX-WS handler-chains document ({@code @HandlerChain} file or descriptor element) and
 * returns the handlers of the chains that apply to a given service, port and protocol binding,
 * in declaration order.
 */
public class HandlerChainParser {

  /**
   * Shorthand binding tokens mapped to binding URIs, so bindingListed can accept a token or a full
   * URI in the document.
   */
  private static final Map<String, String> BINDING_TOKENS = new HashMap<>();

  static {
    BINDING_TOKENS.put("##SOAP11_HTTP", "http://schemas.xmlsoap.org/wsdl/soap/http");
    BINDING_TOKENS.put("##SOAP11_HTTP_MTOM", "http://schemas.xmlsoap.org/wsdl/soap/http?mtom=true");
    BINDING_TOKENS.put("##SOAP12_HTTP", "http://www.w3.org/2003/05/soap/bindings/HTTP/");
    BINDING_TOKENS.put("##SOAP12_HTTP_MTOM", "http://www.w3.org/2003/05/soap/bindings/HTTP/?mtom=true");
    BINDING_TOKENS.put("##XML_HTTP", "http://www.w3.org/2004/08/wsdl/http");
  }

  /** Parses a handler-chains document from a stream. */
  public List<HandlerAdapter> parse(InputStream in, QName serviceName, QName portName, String protocolBinding)
      throws IOException, SAXException, ParserConfigurationException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setExpandEntityReferences(false);
    // With this feature the parse throws SAXException for any document that has a DOCTYPE.
    // setFeature throws ParserConfigurationException if the parser does not support the feature.
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    try {
      Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
      return parseHandlerChains(root, serviceName, portName, protocolBinding);
    } finally {
      // The stream is closed whether parsing succeeds or fails, so the caller must not reuse it.
      in.close();
    }
  }

  /**
   * Returns the handlers of the handler-chain children of a handler-chains element that apply.
   * A null service name, port name or binding does not restrict the chains of that kind.
   */
  public static List<HandlerAdapter> parseHandlerChains(Element handlerChains, QName serviceName, QName portName,
                                                        String protocolBinding) {
    List<HandlerAdapter> handlers = new ArrayList<>();
    for (Element chain : children(handlerChains, "handler-chain")) {
      // A chain with no selector element keeps the default target ALL and applies to every
      // endpoint.
      HandlerChainInfo info = new HandlerChainInfo();
      Element selector;
      // Only the first selector kind found counts, checked in the order service, port, protocol. A
      // chain that declares both a service and a port pattern is filtered by service only.
      if ((selector = child(chain, "service-name-pattern")) != null) {
        info.setSearchTarget(HandlerChainInfo.TARGET.SERVICE);
        info.setSearchPattern(toQName(selector));
        // A null name keeps the chain. For example, pattern tns:Order* with tns bound to urn:a
        // keeps the chain for service {urn:a}OrderService and skips it for {urn:b}OrderService.
        if (serviceName != null && !matches(info.getSearchPattern(), serviceName)) {
          continue;
        }
      } else if ((selector = child(chain, "port-name-pattern")) != null) {
        info.setSearchTarget(HandlerChainInfo.TARGET.PORT);
        info.setSearchPattern(toQName(selector));
        if (portName != null && !matches(info.getSearchPattern(), portName)) {
          continue;
        }
      } else if ((selector = child(chain, "protocol-bindings")) != null) {
        info.setSearchTarget(HandlerChainInfo.TARGET.PROTOCOL);
        info.setBindingIDList(text(selector));
        if (protocolBinding != null && !bindingListed(info.getBindingIDList(), protocolBinding)) {
          continue;
        }
      }
      for (Element handler : children(chain, "handler")) {
        ParsedHandler h = new ParsedHandler(handler, info);
        // A port pattern with no '*' anywhere pins the handler to that port's local name; for
        // example, tns:QuotePort gives ports {QuotePort}. Wildcard patterns leave ports empty,
        // meaning all ports.
        if (info.getSearchTarget() == HandlerChainInfo.TARGET.PORT && !info.getSearchPattern().getLocalPart().contains("*")) {
          h.ports.add(info.getSearchPattern().getLocalPart());
        }
        handlers.add(h);
      }
    }
    return handlers;
  }

  /** A pattern matches a name with the same namespace and an equal, or '*'-prefixed, local part. */
  static boolean matches(QName pattern, QName name) {
    String local = pattern.getLocalPart();
    // A bare "*" matches any name, whatever its namespace.
    if ("*".equals(local)) {
      return true;
    }
    if (!pattern.getNamespaceURI().equals(name.getNamespaceURI())) {
      return false;
    }
    // Only a trailing '*' is a wildcard. {urn:a}Stock* matches {urn:a}StockPort, and a '*'
    // elsewhere is compared literally.
    if (local.endsWith("*")) {
      return name.getLocalPart().startsWith(local.substring(0, local.length() - 1));
    }
    return local.equals(name.getLocalPart());
  }

  private static boolean bindingListed(String list, String binding) {
    // The list is trimmed and split on runs of whitespace. Known tokens are translated and any
    // other id is compared as is. For example, "##SOAP12_HTTP custom" matches the SOAP 1.2 HTTP
    // URI or "custom".
    for (String id : list.trim().split("\\s+")) {
      String uri = BINDING_TOKENS.getOrDefault(id, id);
      if (uri.equals(binding)) {
        return true;
      }
    }
    return false;
  }

  private static QName toQName(Element e) {
    String value = text(e);
    int colon = value.indexOf(':');
    if (colon < 0) {
      return new QName(value);
    }
    String prefix = value.substring(0, colon);
    // The prefix is resolved against the namespace declarations in scope at the element. An
    // unbound prefix gives an empty namespace, and text without a colon gives a name with no
    // namespace.
    String ns = e.lookupNamespaceURI(prefix);
    return new QName(ns == null ? "" : ns, value.substring(colon + 1), prefix);
  }

  private static List<Element> children(Element parent, String localName) {
    List<Element> result = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      // Only direct children are searched, so nested elements with the same local name are
      // ignored.
      if (n instanceof Element && localName.equals(localName(n))) {
        result.add((Element) n);
      }
    }
    return result;
  }

  private static Element child(Element parent, String localName) {
    List<Element> list = children(parent, localName);
    // When an element occurs more than once, only its first occurrence is used.
    return list.isEmpty() ? null : list.get(0);
  }

  private static String localName(Node n) {
    // Falls back to the node name for nodes built without namespace awareness, where getLocalName
    // returns null.
    return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
  }

  private static String text(Element e) {
    // The text is trimmed, and a missing text content becomes "".
    return e.getTextContent() == null ? "" : e.getTextContent().trim();
  }

  /** A handler element of a handler-chains document. */
  private static final class ParsedHandler implements HandlerAdapter {
    private final String name;
    private final String className;
    private final Map<String, String> initParams = new LinkedHashMap<>();
    private final List<QName> headers = new ArrayList<>();
    private final List<String> roles = new ArrayList<>();
    private final HandlerChainInfo chainInfo;
    /**
     * Filled by parseHandlerChains after construction; an empty set means the handler is not
     * restricted to any port.
     */
    private final Set<String> ports = new HashSet<>();

    ParsedHandler(Element handler, HandlerChainInfo chainInfo) {
      Element n = child(handler, "handler-name");
      Element c = child(handler, "handler-class");
      this.className = c == null ? null : text(c);
      // Without handler-name the class name serves as the name. Without handler-class both are
      // null.
      this.name = n == null ? className : text(n);
      this.chainInfo = chainInfo;
      for (Element p : children(handler, "init-param")) {
        Element pn = child(p, "param-name");
        Element pv = child(p, "param-value");
        // An init-param without param-name is skipped, and a missing param-value is stored as
        // null. For a repeated name the last value wins.
        if (pn != null) {
          initParams.put(text(pn), pv == null ? null : text(pv));
        }
      }
      for (Element h : children(handler, "soap-header")) {
        headers.add(toQName(h));
      }
      for (Element r : children(handler, "soap-role")) {
        roles.add(text(r));
      }
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public String getClassName() {
      return className;
    }

    @Override
    public Map getInitParams() {
      // These getters return the live collections, not copies.
      return initParams;
    }

    @Override
    public List<QName> getSoapHeaderNames() {
      return headers;
    }

    @Override
    public List<String> getSoapRoleNames() {
      return roles;
    }

    @Override
    public HandlerChainInfo getHandlerChainInfo() {
      return chainInfo;
    }

    @Override
    public Set<String> getPorts() {
      return ports;
    }
  }
}

/*
 * Turns a handler chain XML file into a list of Handler objects. parse reads the stream into a DOM
 * and always closes it. collectHandlers then walks the tree and turns each handler element into a
 * Handler through toHandler. The JAX-RPC loader collects from the whole document. The JAX-WS
 * loader collects only from the top-level handler-chain elements that pass matches and
 * bindingMatches for the given service, port and binding id.
 */
package oracle.j2ee.ws.common.metadata.annotation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.ws.http.HTTPBinding;
import javax.xml.ws.soap.SOAPBinding;

import oracle.j2ee.ws.common.tools.api.Handler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads handler chain files named by {@code @HandlerChain}: the JAX-RPC (JSR-181) format, whose
 * chains all apply, and the JAX-WS {@code <handler-chains>} format, whose chains apply only when
 * their service-name, port-name and protocol-binding patterns match the endpoint.
 */
public final class HandlerBuilder {

  private HandlerBuilder() {
  }

  /** The handlers of every chain of a JAX-RPC handler chain file, in file order. */
  public static List<Handler> loadJAXRPCHandlerChain(InputStream is) throws IOException, SAXException {
    // The stream is closed when this returns or throws, so callers cannot read it again.
    Element root = parse(is);
    List<Handler> handlers = new ArrayList<Handler>();
    // The search is recursive, so handler elements at any depth under the root are found,
    // including those inside handler-chain elements.
    collectHandlers(root, handlers);
    return handlers;
  }

  /**
   * The handlers of the chains of a JAX-WS handler chain file that apply to the given service,
   * port and protocol binding, in file order.
   *
   * @param protocolBindingUri the endpoint's binding id; null means SOAP 1.1 over HTTP
   */
  public static List<Handler> loadHandlerChain(InputStream is, QName serviceName, QName portName,
                                               String protocolBindingUri) throws IOException, SAXException {
    Element root = parse(is);
    List<Handler> handlers = new ArrayList<Handler>();
    // Only direct children of the root are treated as chains.
    for (Element chain : children(root, "handler-chain")) {
      // When an element occurs more than once, only its first occurrence in document order is
      // used; when it is absent, that filter is not applied.
      Element servicePattern = child(chain, "service-name-pattern");
      Element portPattern = child(chain, "port-name-pattern");
      Element bindings = child(chain, "protocol-bindings");
      if (servicePattern != null && !matches(servicePattern, serviceName)) {
        continue;
      }
      if (portPattern != null && !matches(portPattern, portName)) {
        continue;
      }
      // The binding list is read from the element's full text content, including any descendant
      // text.
      if (bindings != null && !bindingMatches(bindings.getTextContent(), protocolBindingUri)) {
        continue;
      }
      // The handlers of each chain that passes are appended in order, after those of earlier
      // chains.
      collectHandlers(chain, handlers);
    }
    return handlers;
  }

  private static Element parse(InputStream is) throws IOException, SAXException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Namespace awareness gives elements real local names, so "handler" matches whatever its
      // prefix. It also keeps the prefix declarations that toQName resolves.
      factory.setNamespaceAware(true);
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      return factory.newDocumentBuilder().parse(is).getDocumentElement();
    } catch (ParserConfigurationException e) {
      // A parser setup failure is reported as a SAXException, so callers deal with only two
      // checked exceptions.
      throw new SAXException(e);
    } finally {
      is.close();
    }
  }

  /** Adds a Handler for every handler element below the given element. */
  private static void collectHandlers(Element parent, List<Handler> handlers) {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      Element e = (Element) n;
      // Once a handler element is found, its children are not searched further.
      if ("handler".equals(localName(e))) {
        handlers.add(toHandler(e));
      } else {
        collectHandlers(e, handlers);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static Handler toHandler(Element e) {
    // A missing handler-name or handler-class gives null rather than an error.
    Handler handler = new Handler(text(child(e, "handler-name")), text(child(e, "handler-class")));
    for (Element param : children(e, "init-param")) {
      handler.getInitParams().put(text(child(param, "param-name")), text(child(param, "param-value")));
    }
    for (Element header : children(e, "soap-header")) {
      // A prefixed header name is resolved against the namespace declarations in scope at that
      // soap-header element.
      handler.getSoapHeaderNames().add(toQName(header, text(header)));
    }
    for (Element role : children(e, "soap-role")) {
      handler.getSoapRoleNames().add(text(role));
    }
    return handler;
  }

  /** A pattern is "*", a QName, or a QName whose local part ends with "*". */
  private static boolean matches(Element patternElement, QName name) {
    String pattern = text(patternElement);
    // The pattern "*" matches any name, even a null one.
    if (pattern == null || pattern.equals("*")) {
      return true;
    }
    if (name == null) {
      return false;
    }
    QName qpattern = toQName(patternElement, pattern);
    // An unprefixed pattern has an empty namespace, so it matches only names that have no
    // namespace.
    if (!qpattern.getNamespaceURI().equals(name.getNamespaceURI())) {
      return false;
    }
    String local = qpattern.getLocalPart();
    // A trailing star matches by prefix: the pattern ns:Echo* matches EchoPort and Echo, but not
    // MyEcho. A star in any other position is compared as a literal character.
    if (local.endsWith("*")) {
      return name.getLocalPart().startsWith(local.substring(0, local.length() - 1));
    }
    return local.equals(name.getLocalPart());
  }

  private static boolean bindingMatches(String bindingList, String bindingUri) {
    // A null or empty binding id is treated as SOAP 1.1 over HTTP.
    String binding = bindingUri == null || bindingUri.length() == 0 ? SOAPBinding.SOAP11HTTP_BINDING : bindingUri;
    // Trimming first avoids an empty leading token. An empty list still yields one empty token,
    // which matches no binding, so that chain is skipped.
    for (String token : Pattern.compile("\\s+").split(bindingList.trim())) {
      // Each token may be written either as a full binding URI or as a ## alias.
      if (token.equals(binding) || expandAlias(token).equals(binding)) {
        return true;
      }
    }
    return false;
  }

  private static String expandAlias(String token) {
    switch (token) {
      case "##SOAP11_HTTP":
        return SOAPBinding.SOAP11HTTP_BINDING;
      case "##SOAP11_HTTP_MTOM":
        return SOAPBinding.SOAP11HTTP_MTOM_BINDING;
      case "##SOAP12_HTTP":
        return SOAPBinding.SOAP12HTTP_BINDING;
      case "##SOAP12_HTTP_MTOM":
        return SOAPBinding.SOAP12HTTP_MTOM_BINDING;
      case "##XML_HTTP":
        return HTTPBinding.HTTP_BINDING;
      default:
        // Tokens that are not aliases are returned unchanged.
        return token;
    }
  }

  private static QName toQName(Element context, String value) {
    int colon = value.indexOf(':');
    if (colon < 0) {
      return new QName(value);
    }
    String prefix = value.substring(0, colon);
    // An undeclared prefix gives the empty namespace, and the prefix is still kept on the QName.
    String ns = context.lookupNamespaceURI(prefix);
    return new QName(ns == null ? XMLConstants.NULL_NS_URI : ns, value.substring(colon + 1), prefix);
  }

  private static List<Element> children(Element parent, String name) {
    List<Element> result = new ArrayList<Element>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      // Matches direct children only, by local name.
      if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n))) {
        result.add((Element) n);
      }
    }
    return result;
  }

  private static Element child(Element parent, String name) {
    List<Element> list = children(parent, name);
    return list.isEmpty() ? null : list.get(0);
  }

  private static String text(Element e) {
    return e == null ? null : e.getTextContent().trim();
  }

  private static String localName(Node n) {
    // Nodes built without namespace support have no local name, so their node name is used
    // instead.
    return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
  }
}

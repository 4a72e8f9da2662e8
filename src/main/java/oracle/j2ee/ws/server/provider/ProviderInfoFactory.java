/*
 * The descriptor is parsed with a namespace-aware DOM, and its provider-description and
 * provider-port children are walked by local name through the children, first and text helpers
 * into ProviderDescription and ProviderPort objects. An optional web.xml is parsed first into a
 * set of servlet names that filters the ports. Blank element text counts as absent, so an empty
 * element and a missing one read the same. Parse and I/O failures reach the caller as exceptions.
 */
package oracle.j2ee.ws.server.provider;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the provider-description elements of oracle-webservices.xml into a ProviderInfo. Elements
 * are matched by local name, so the descriptor may or may not use a namespace:
 * <pre>
 * &lt;provider-description&gt;
 *   &lt;provider-description-name&gt;..&lt;/provider-description-name&gt;
 *   &lt;wsdl-file&gt;WEB-INF/wsdl/x.wsdl&lt;/wsdl-file&gt;
 *   &lt;service-qname namespaceURI=".." localpart=".."/&gt;
 *   &lt;property name=".."&gt;value&lt;/property&gt;
 *   &lt;provider-port&gt;
 *     &lt;provider-name&gt;..&lt;/provider-name&gt;
 *     &lt;implementation-class&gt;..&lt;/implementation-class&gt;
 *     &lt;servlet-link&gt;..&lt;/servlet-link&gt; (or &lt;ejb-link&gt;)
 *     &lt;wsdl-port namespaceURI=".." localpart=".."/&gt;
 *     &lt;expose-wsdl&gt;true&lt;/expose-wsdl&gt; &lt;expose-testpage&gt;true&lt;/expose-testpage&gt;
 *     &lt;property name=".." value=".."/&gt;
 *   &lt;/provider-port&gt;
 * &lt;/provider-description&gt;
 * </pre>
 * For web modules a port whose servlet-link names no servlet of web.xml is left out.
 */
public class ProviderInfoFactory {

  /**
   * Parses the descriptor at ddURL; webXMLURL (may be null) gives the servlets the ports may link
   * to; isEJB marks an EJB module, whose ports link to EJBs instead of servlets.
   */
  public ProviderInfo getProviderInfo(URL ddURL, URL webXMLURL, boolean isEJB) throws Exception {
    ProviderInfo info = new ProviderInfo();
    Element root = parse(ddURL).getDocumentElement();
    // A null set means no filtering, so EJB modules and web modules without a web.xml keep every
    // port.
    Set<String> servlets = (!isEJB && webXMLURL != null) ? readServletNames(webXMLURL) : null;

    for (Element descElem : children(root, "provider-description")) {
      ProviderDescription desc = new ProviderDescription();
      String name = text(descElem, "provider-description-name");
      // The name attribute is used only when the provider-description-name element is missing or
      // blank.
      if (name == null && descElem.hasAttribute("name")) {
        name = descElem.getAttribute("name");
      }
      desc.setDescriptionName(name);
      desc.setWsdlFileLocation(text(descElem, "wsdl-file"));
      desc.setService(qname(first(descElem, "service-qname")));
      readProperties(descElem, desc);

      for (Element portElem : children(descElem, "provider-port")) {
        // The port takes the description's service QName when it is built, so the service must be
        // read before the ports.
        ProviderPort port = new ProviderPort(desc.getService());
        port.setProviderName(text(portElem, "provider-name"));
        port.setImplementationClassName(text(portElem, "implementation-class"));
        String servletLink = text(portElem, "servlet-link");
        String ejbLink = text(portElem, "ejb-link");
        // The servlet link is set even when it is null; an ejb-link also marks the port as
        // EJB-implemented, and both links can be set together.
        port.setServletLink(servletLink);
        if (ejbLink != null) {
          port.setEjbLink(ejbLink);
          port.setImplementedByEjbComponent(true);
        }
        QName wsdlPort = qname(first(portElem, "wsdl-port"));
        if (wsdlPort != null) {
          port.setWsdlPort(wsdlPort);
        }
        String exposeWsdl = text(portElem, "expose-wsdl");
        if (exposeWsdl != null) {
          // Only "true", in any case, gives true; "yes" or "1" gives false.
          port.setExposeWSDL(Boolean.parseBoolean(exposeWsdl));
        }
        String exposeTestPage = text(portElem, "expose-testpage");
        if (exposeTestPage != null) {
          port.setExposeTestPage(Boolean.parseBoolean(exposeTestPage));
        }
        readProperties(portElem, port);
        port.setDescriptorElement(portElem);
        port.setProviderDescription(desc);
        // With a filter set, a port is dropped when it has no servlet-link or links to a servlet
        // that web.xml does not declare. For example, servlet-link Foo against a web.xml declaring
        // only Bar is skipped, and so is an EJB-linked port without a servlet-link.
        if (servlets != null && (servletLink == null || !servlets.contains(servletLink))) {
          continue;
        }
        desc.addProviderPort(port);
      }
      // The description is kept even when the filter removed all of its ports.
      info.addProviderDescription(desc);
    }
    return info;
  }

  private static Document parse(URL url) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    try (InputStream in = url.openStream()) {
      // Passing the URL as system id lets relative references in the document resolve against it;
      // the stream is closed by try-with-resources.
      return dbf.newDocumentBuilder().parse(in, url.toExternalForm());
    }
  }

  private static Set<String> readServletNames(URL webXMLURL) throws Exception {
    Set<String> names = new HashSet<String>();
    Element root = parse(webXMLURL).getDocumentElement();
    for (Element servlet : children(root, "servlet")) {
      String name = text(servlet, "servlet-name");
      if (name != null) {
        names.add(name);
      }
    }
    return names;
  }

  private static void readProperties(Element parent, PropertiesContainer target) {
    for (Element prop : children(parent, "property")) {
      String name = prop.getAttribute("name");
      // DOM returns an empty string for a missing attribute, so unnamed properties are skipped.
      if (name.length() == 0) {
        continue;
      }
      // The value attribute wins over the text: <property name="a" value="x">y</property> stores
      // x. Empty trimmed text is stored as an empty value, not removed.
      String value = prop.hasAttribute("value") ? prop.getAttribute("value") : prop.getTextContent().trim();
      target.setProperty(name, value);
    }
  }

  /**
   * A QName written as attributes namespaceURI and localpart, or as text "{ns}local".
   */
  private static QName qname(Element elem) {
    if (elem == null) {
      return null;
    }
    // Without a namespaceURI attribute the namespace is the empty string. Text "{urn:a}Svc" gives
    // namespace urn:a and local part Svc.
    if (elem.hasAttribute("localpart")) {
      return new QName(elem.getAttribute("namespaceURI"), elem.getAttribute("localpart"));
    }
    String text = elem.getTextContent().trim();
    return text.length() == 0 ? null : QName.valueOf(text);
  }

  private static String localName(Node n) {
    String ln = n.getLocalName();
    // getLocalName is null for nodes built without namespace support; the node name, which may
    // include a prefix, is used instead.
    return ln != null ? ln : n.getNodeName();
  }

  private static List<Element> children(Element parent, String name) {
    List<Element> list = new ArrayList<Element>();
    // Only direct children are scanned, in document order.
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n))) {
        list.add((Element) n);
      }
    }
    return list;
  }

  private static Element first(Element parent, String name) {
    List<Element> list = children(parent, name);
    return list.isEmpty() ? null : list.get(0);
  }

  private static String text(Element parent, String name) {
    Element e = first(parent, name);
    if (e == null) {
      return null;
    }
    String t = e.getTextContent().trim();
    // Whitespace-only text counts as absent.
    return t.length() == 0 ? null : t;
  }
}

package oracle.j2ee.ws.common.deployment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.webservices.portability.Servlet;
import oracle.webservices.portability.ServletMapping;
import oracle.webservices.portability.WarModule;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The servlets and servlet mappings a web module declares in its web.xml.
 */
public class WebXML implements WarModule {

  private final Document document;
  protected final List<Servlet> servlets = new ArrayList<Servlet>();
  protected final List<ServletMapping> servletMappings = new ArrayList<ServletMapping>();

  /**
   * Reads a web.xml file.
   *
   * @param validate whether the parser validates against the descriptor's DTD or schema
   * @param resolver resolves the DTDs and schemas the descriptor names
   */
  public WebXML(File webXml, boolean validate, EntityResolver resolver) throws SAXException, IOException {
    try (InputStream in = new FileInputStream(webXml)) {
      InputSource source = new InputSource(in);
      source.setSystemId(webXml.toURI().toString());
      document = parse(source, validate, true, resolver);
    }
    read();
  }

  /**
   * Reads web.xml from a stream, which the caller closes.
   *
   * @param validate whether the parser validates against the descriptor's DTD or schema
   * @param namespaceAware whether the parser is namespace aware
   * @param resolver resolves the DTDs and schemas the descriptor names
   */
  public WebXML(InputStream in, boolean validate, boolean namespaceAware, EntityResolver resolver)
    throws SAXException, IOException {
    if (in == null) {
      throw new IOException("No web.xml to read");
    }
    document = parse(new InputSource(in), validate, namespaceAware, resolver);
    read();
  }

  public Document getDocument() {
    return document;
  }

  public List<Servlet> getServlets() {
    return servlets;
  }

  public List<ServletMapping> getServletMappings() {
    return servletMappings;
  }

  /** The mappings of one servlet, in declaration order. */
  public List<ServletMapping> getServletMappings(String servletName) {
    List<ServletMapping> result = new ArrayList<ServletMapping>();
    for (ServletMapping m : servletMappings) {
      if (servletName != null && servletName.equals(m.getServletName())) {
        result.add(m);
      }
    }
    return result;
  }

  /** The first URL pattern mapped to the servlet, or null. */
  public String getURLPatternByServletName(String servletName) {
    List<ServletMapping> mappings = getServletMappings(servletName);
    return mappings.isEmpty() ? null : mappings.get(0).getURLPattern();
  }

  private void read() {
    Element root = document.getDocumentElement();
    for (Element servlet : children(root, "servlet")) {
      servlets.add(new ServletImpl(servlet));
    }
    for (Element mapping : children(root, "servlet-mapping")) {
      String name = childText(mapping, "servlet-name");
      for (Element pattern : children(mapping, "url-pattern")) {
        servletMappings.add(new ServletMappingImpl(name, pattern.getTextContent().trim()));
      }
    }
  }

  private static Document parse(InputSource source, boolean validate, boolean namespaceAware,
                                EntityResolver resolver) throws SAXException, IOException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(namespaceAware);
      factory.setValidating(validate);
      DocumentBuilder builder = factory.newDocumentBuilder();
      if (resolver != null) {
        builder.setEntityResolver(resolver);
      }
      return builder.parse(source);
    } catch (ParserConfigurationException e) {
      throw new SAXException(e);
    }
  }

  static List<Element> children(Element parent, String localName) {
    List<Element> result = new ArrayList<Element>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(localName(n))) {
        result.add((Element) n);
      }
    }
    return result;
  }

  static String childText(Element parent, String localName) {
    List<Element> list = children(parent, localName);
    return list.isEmpty() ? null : list.get(0).getTextContent().trim();
  }

  private static String localName(Node n) {
    String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    int colon = name.indexOf(':');
    return colon < 0 ? name : name.substring(colon + 1);
  }
}

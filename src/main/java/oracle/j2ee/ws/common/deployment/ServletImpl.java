/*
 * Holds one servlet declaration of web.xml in fields and writes it back with saveChangesToDom. The
 * package-private constructor reads an existing servlet element through WebXML's child helpers.
 * Saving rewrites that element in place: the four managed children (name, class, init params,
 * load-on-startup) are removed, and the rest are kept. The managed children are then rebuilt from
 * the fields, at positions that keep the servlet element's child order.
 */
package oracle.j2ee.ws.common.deployment;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.webservices.portability.Servlet;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A servlet declaration of web.xml: name, class, init parameters and load-on-startup. A
 * declaration read from web.xml keeps its element; a new one gets its element from
 * {@link #saveChangesToDom()}.
 */
public class ServletImpl implements Servlet {

  /**
   * Namespace for a servlet element created from scratch; elements inserted later take their
   * parent's namespace instead.
   */
  static final String WEB_APP_NS = "http://java.sun.com/xml/ns/javaee";

  private String name;
  private String className;
  private String loadOnStartup;
  private final Map<String, String> initParams = new LinkedHashMap<String, String>();
  private Element element;

  public ServletImpl() {
  }

  /** Reads a {@code <servlet>} element. */
  ServletImpl(Element servlet) {
    element = servlet;
    // childText gives the first matching child's trimmed text, or null when the child is missing.
    name = WebXML.childText(servlet, "servlet-name");
    className = WebXML.childText(servlet, "servlet-class");
    loadOnStartup = WebXML.childText(servlet, "load-on-startup");
    for (Element param : WebXML.children(servlet, "init-param")) {
      // A repeated param-name keeps its first position in the map but takes the later value.
      initParams.put(WebXML.childText(param, "param-name"), WebXML.childText(param, "param-value"));
    }
  }

  public String getName() {
    return name;
  }

  public void setServletName(String name) {
    this.name = name;
  }

  public String getClassName() {
    return className;
  }

  public void setServletClass(String className) {
    this.className = className;
  }

  public void setLoadOnStartup(String loadOnStartup) {
    this.loadOnStartup = loadOnStartup;
  }

  /** Init parameters, name to value, in declaration order. */
  public Map<String, String> getInitParams() {
    return initParams;
  }

  public void addInitParam(String name, String value) {
    initParams.put(name, value);
  }

  /** The {@code <servlet>} element, or null before the declaration is saved. */
  public Element getElement() {
    return element;
  }

  /**
   * Writes the current values into the declaration's {@code <servlet>} element, creating one in a
   * new document when there is none.
   */
  public void saveChangesToDom() throws SAXException, XSLException, IOException {
    // A new declaration becomes the root of its own document; WebXMLRuntime.addServlet later
    // imports it into web.xml.
    if (element == null) {
      try {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().newDocument();
        element = doc.createElementNS(WEB_APP_NS, "servlet");
        doc.appendChild(element);
      } catch (ParserConfigurationException e) {
        throw new SAXException(e);
      }
    }
    // The anchors mark where rebuilt children go. nameAnchor is the first remaining child after
    // the description, display-name and icon group. paramAnchor is the first such child other than
    // jsp-file. For children description, jsp-file and run-as, the result is description,
    // servlet-name, jsp-file, the init params, load-on-startup, run-as.
    Node nameAnchor = null;
    Node paramAnchor = null;
    boolean jspFile = false;
    Node current = element.getFirstChild();
    while (current != null) {
      // The sibling is taken before the current node may be removed, since removal detaches it
      // from the chain.
      Node next = current.getNextSibling();
      if (current.getNodeType() == Node.ELEMENT_NODE) {
        // Elements built without namespace support have no local name, so the node name is used.
        String local = current.getLocalName() != null ? current.getLocalName() : current.getNodeName();
        if (local.equals("servlet-name") || local.equals("servlet-class") || local.equals("init-param")
            || local.equals("load-on-startup")) {
          element.removeChild(current);
        } else if (!local.equals("description") && !local.equals("display-name") && !local.equals("icon")) {
          if (nameAnchor == null) {
            nameAnchor = current;
          }
          if (local.equals("jsp-file")) {
            jspFile = true;
          } else if (paramAnchor == null) {
            paramAnchor = current;
          }
        }
      }
      current = next;
    }
    insert(element, "servlet-name", name, nameAnchor);
    // servlet-class and jsp-file are alternatives, so the class is left out only when a jsp-file
    // is present and no class is set.
    if (className != null || !jspFile) {
      insert(element, "servlet-class", className, nameAnchor);
    }
    for (Map.Entry<String, String> param : initParams.entrySet()) {
      Element p = insert(element, "init-param", null, paramAnchor);
      append(p, "param-name", param.getKey());
      append(p, "param-value", param.getValue());
    }
    if (loadOnStartup != null) {
      insert(element, "load-on-startup", loadOnStartup, paramAnchor);
    }
  }

  private static Element append(Element parent, String localName, String text) {
    return insert(parent, localName, text, null);
  }

  /**
   * A null before appends at the end; null text leaves the element empty.
   */
  private static Element insert(Element parent, String localName, String text, Node before) {
    Document doc = parent.getOwnerDocument();
    Node child = parent.getNamespaceURI() != null ? doc.createElementNS(parent.getNamespaceURI(), localName)
      : doc.createElement(localName);
    if (text != null) {
      child.setTextContent(text);
    }
    parent.insertBefore(child, before);
    return (Element) child;
  }
}

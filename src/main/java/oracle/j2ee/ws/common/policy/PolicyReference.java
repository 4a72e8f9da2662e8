package oracle.j2ee.ws.common.policy;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A policy attached to an endpoint in oracle-webservices.xml:
 * {@code <policy-reference uri=".." category=".." enabled=".."><property name=".." value=".."/>
 * </policy-reference>}, the properties overriding the policy's configuration.
 */
public class PolicyReference {
  public static final String ELEMENT = "policy-reference";
  private final String uri;
  private final String category;
  private final boolean enabled;
  private Map<String, String> configOverrides = new LinkedHashMap<>();

  /**
   * @param enabled "false" (any case) disables the reference; null or any other value enables it
   */
  public PolicyReference(String uri, String category, String enabled) {
    this.uri = uri;
    this.category = category;
    this.enabled = enabled == null || !"false".equalsIgnoreCase(enabled.trim());
  }

  /** The {@code property} children of a policy-reference element, by name. */
  public static Map<String, String> getConfigOverrideProperties(Element element) {
    Map<String, String> props = new LinkedHashMap<>();
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && "property".equals(localName(n))) {
        Element p = (Element) n;
        props.put(p.getAttribute("name"), p.hasAttribute("value") ? p.getAttribute("value") : p.getTextContent().trim());
      }
    }
    return props;
  }

  private static String localName(Node n) {
    return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
  }

  public String getURI() {
    return uri;
  }

  public String getCategory() {
    return category;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setConfigOverrides(Map<String, String> configOverrides) {
    this.configOverrides = configOverrides != null ? configOverrides : new LinkedHashMap<String, String>();
  }

  /** The reference as a policy-reference element of the document. */
  public Element toElement(Document doc) {
    Element e = doc.createElement(ELEMENT);
    e.setAttribute("uri", uri);
    if (category != null) {
      e.setAttribute("category", category);
    }
    e.setAttribute("enabled", Boolean.toString(enabled));
    for (Map.Entry<String, String> p : configOverrides.entrySet()) {
      Element pe = doc.createElement("property");
      pe.setAttribute("name", p.getKey());
      pe.setAttribute("value", p.getValue());
      e.appendChild(pe);
    }
    return e;
  }

  /** The reference as a map with the keys "URI", "category" and "enabled". */
  public Map<String, String> toMap() {
    Map<String, String> m = new LinkedHashMap<>();
    m.put("URI", uri);
    m.put("category", category);
    m.put("enabled", Boolean.toString(enabled));
    return m;
  }
}

package oracle.j2ee.ws.wsdl.extensions.partnerlink;

import java.util.ArrayList;
import java.util.List;

import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A plnk:partnerLinkType WSDL extension (BPEL partner links, 2003/05): a name and the roles
 * taking part. It is written through its DOM element, so any WSDL writer (using wsdl4j's default
 * serializer for unknown extensions) writes it.
 */
public class PartnerLinkType extends UnknownExtensibilityElement {

  private static final long serialVersionUID = 1L;

  public static final String NS_PLNK = "http://schemas.xmlsoap.org/ws/2003/05/partner-link/";
  public static final String PREFIX_PLNK = "plnk";
  public static final QName QNAME = new QName(NS_PLNK, "partnerLinkType", PREFIX_PLNK);

  private String name;
  private final List<Role> roles = new ArrayList<Role>();

  public PartnerLinkType() {
    setElementType(QNAME);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void addRole(Role role) {
    roles.add(role);
  }

  /**
   * The element built from the current name and roles; each port type name gets its namespace
   * declared on its own element.
   */
  @Override
  public Element getElement() {
    Document doc;
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      doc = dbf.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
    Element plt = doc.createElementNS(NS_PLNK, PREFIX_PLNK + ":partnerLinkType");
    doc.appendChild(plt);
    if (name != null) {
      plt.setAttribute("name", name);
    }
    int n = 0;
    for (Role role : roles) {
      Element r = doc.createElementNS(NS_PLNK, PREFIX_PLNK + ":role");
      if (role.getName() != null) {
        r.setAttribute("name", role.getName());
      }
      QName pt = role.getPortTypeName();
      if (pt != null) {
        Element portType = doc.createElementNS(NS_PLNK, PREFIX_PLNK + ":portType");
        String ns = pt.getNamespaceURI();
        if (ns == null || ns.length() == 0) {
          portType.setAttribute("name", pt.getLocalPart());
        } else {
          String prefix = "pt" + (n++);
          portType.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + prefix, ns);
          portType.setAttribute("name", prefix + ":" + pt.getLocalPart());
        }
        r.appendChild(portType);
      }
      plt.appendChild(r);
    }
    return plt;
  }
}

/*
 * Holds one transport security constraint for an EJB-implemented endpoint, either parsed from its
 * element or built with the setters. toXML writes it back with the two coverage flags as
 * attributes and the display name, roles and guarantee as child elements. When the attributes are
 * absent, the SOAP port is covered and the WSDL URL is not.
 */
package oracle.j2ee.ws.server.deployment;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * An ejb-transport-security-constraint of oracle-webservices.xml: which roles may call an
 * EJB-implemented endpoint, over which transport guarantee, and whether the constraint covers the
 * SOAP port and/or the WSDL URL.
 */
public class WebServiceSecurityConstraint extends DescriptorElement {
  private String displayName;
  /**
   * Defaults to true, while wsdlURL defaults to false.
   */
  private boolean soapPort = true;
  private boolean wsdlURL;
  private String transportGuarantee;
  private final List<String> roleNames = new ArrayList<>();

  public WebServiceSecurityConstraint() {
  }

  /**
   * Reads the role-name, transport-guarantee and display-name children and the optional
   * "soap-port" and "wsdl-url" attributes ("true"/"false") of the element.
   */
  public WebServiceSecurityConstraint(Element element) {
    displayName = getChildText(element, "display-name");
    transportGuarantee = getChildText(element, "transport-guarantee");
    for (Element role : getChildElements(element, "role-name")) {
      String r = role.getTextContent();
      // Blank role names are skipped and the others are trimmed, whereas addRoleName stores its
      // argument unchanged.
      if (r != null && r.trim().length() > 0) {
        roleNames.add(r.trim());
      }
    }
    if (element.hasAttribute("soap-port")) {
      // parseBoolean accepts only "true" in any case, so a value such as "yes" gives false.
      soapPort = Boolean.parseBoolean(element.getAttribute("soap-port"));
    }
    if (element.hasAttribute("wsdl-url")) {
      wsdlURL = Boolean.parseBoolean(element.getAttribute("wsdl-url"));
    }
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setSOAPPort(boolean soapPort) {
    this.soapPort = soapPort;
  }

  public void setWSDLURL(boolean wsdlURL) {
    this.wsdlURL = wsdlURL;
  }

  public void setTransportGuarantee(String transportGuarantee) {
    this.transportGuarantee = transportGuarantee;
  }

  public void addRoleName(String roleName) {
    roleNames.add(roleName);
  }

  /** Writes the constraint as an ejb-transport-security-constraint element. */
  public String toXML(String indent) {
    StringBuilder sb = new StringBuilder(indent).append(getXMLElement(WebServiceEndpoint.ELEMENT_EJB_TRANSPORT_SECURITY_CONSTRAINT,
        new String[][] {{"soap-port", Boolean.toString(soapPort)}, {"wsdl-url", Boolean.toString(wsdlURL)}}));
    // The last two characters of the generated element are cut and replaced by '>' and a newline,
    // so the start tag stays open for the child elements.
    sb.setLength(sb.length() - 2);
    sb.append(">\n");
    if (displayName != null) {
      sb.append(indent).append("  ").append(getXMLElement("display-name", displayName)).append('\n');
    }
    // Roles are written in the order they were added.
    for (String role : roleNames) {
      sb.append(indent).append("  ").append(getXMLElement("role-name", role)).append('\n');
    }
    if (transportGuarantee != null) {
      sb.append(indent).append("  ").append(getXMLElement("transport-guarantee", transportGuarantee)).append('\n');
    }
    sb.append(indent).append("</").append(WebServiceEndpoint.ELEMENT_EJB_TRANSPORT_SECURITY_CONSTRAINT).append(">\n");
    return sb.toString();
  }
}

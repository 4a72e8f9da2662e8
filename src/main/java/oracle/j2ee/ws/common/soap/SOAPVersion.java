package oracle.j2ee.ws.common.soap;

import java.util.List;

import javax.xml.soap.SOAPConstants;

/**
 * The SOAP versions the runtime supports, with look-ups from a version string ("1.1", "1.2"), an
 * envelope namespace, a content type and a WSDL binding. {@link #toString()} gives the version
 * string.
 */
public enum SOAPVersion {

  SOAP_11("1.1", SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, SOAPConstants.SOAP_1_1_CONTENT_TYPE),
  SOAP_12("1.2", SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE, SOAPConstants.SOAP_1_2_CONTENT_TYPE);

  private static final String WSDL_SOAP12_NS = "http://schemas.xmlsoap.org/wsdl/soap12/";

  private final String version;
  private final String namespace;
  private final String contentType;

  SOAPVersion(String version, String namespace, String contentType) {
    this.version = version;
    this.namespace = namespace;
    this.contentType = contentType;
  }

  public String getNamespaceURI() {
    return namespace;
  }

  public String getContentType() {
    return contentType;
  }

  public double getVersionNumberAsDouble() {
    return Double.parseDouble(version);
  }

  @Override
  public String toString() {
    return version;
  }

  /**
   * Returns the version for a version string ("1.1", "1.2", also written "soap1.2" or "SOAP_12");
   * any other value, including null, gives SOAP 1.1.
   */
  public static SOAPVersion getSOAPVersionForVersion(String version) {
    SOAPVersion v = parse(version);
    return v == null ? SOAP_11 : v;
  }

  /** Like {@link #getSOAPVersionForVersion(String)}, but an unknown version is an error. */
  public static SOAPVersion getSOAPVersionForVersionFailIfUnknown(String version) throws SOAPVersionException {
    SOAPVersion v = parse(version);
    if (v == null) {
      throw new SOAPVersionException("Unknown SOAP version: " + version);
    }
    return v;
  }

  private static SOAPVersion parse(String version) {
    if (version == null) {
      return null;
    }
    String v = version.trim().toLowerCase(java.util.Locale.ROOT);
    if (v.startsWith("soap")) {
      v = v.substring(4);
    }
    v = v.replace("_", "").replace(".", "");
    if ("11".equals(v)) {
      return SOAP_11;
    }
    if ("12".equals(v)) {
      return SOAP_12;
    }
    return null;
  }

  /** Returns the version whose envelope namespace is given, or null for another namespace. */
  public static SOAPVersion getSOAPVersionForNamespace(String namespaceURI) {
    for (SOAPVersion v : values()) {
      if (v.namespace.equals(namespaceURI)) {
        return v;
      }
    }
    return null;
  }

  /**
   * Returns SOAP 1.2 for an application/soap+xml content type (with or without parameters) and
   * SOAP 1.1 for any other.
   */
  public static SOAPVersion getSOAPVersionForContentType(String contentType) {
    if (contentType != null
        && contentType.trim().toLowerCase(java.util.Locale.ROOT).startsWith(SOAPConstants.SOAP_1_2_CONTENT_TYPE)) {
      return SOAP_12;
    }
    return SOAP_11;
  }

  /**
   * Returns the version of a WSDL binding from its SOAP binding extension: SOAP 1.2 for a
   * wsdl/soap12 binding, SOAP 1.1 for a wsdl/soap binding, null when it is no SOAP binding.
   */
  public static SOAPVersion getSOAPVersion(javax.wsdl.Binding binding) {
    if (binding == null) {
      return null;
    }
    List<?> elements = binding.getExtensibilityElements();
    for (Object o : elements) {
      if (o instanceof javax.wsdl.extensions.soap12.SOAP12Binding) {
        return SOAP_12;
      }
      if (o instanceof javax.wsdl.extensions.soap.SOAPBinding) {
        return SOAP_11;
      }
      if (o instanceof javax.wsdl.extensions.ExtensibilityElement) {
        javax.xml.namespace.QName type = ((javax.wsdl.extensions.ExtensibilityElement) o).getElementType();
        if (type != null && "binding".equals(type.getLocalPart())) {
          if (WSDL_SOAP12_NS.equals(type.getNamespaceURI())) {
            return SOAP_12;
          }
          if ("http://schemas.xmlsoap.org/wsdl/soap/".equals(type.getNamespaceURI())) {
            return SOAP_11;
          }
        }
      }
    }
    return null;
  }
}

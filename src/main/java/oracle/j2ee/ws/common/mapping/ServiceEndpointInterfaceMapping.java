package oracle.j2ee.ws.common.mapping;

/**
 * The mapping of an endpoint that implements a service endpoint interface, with the BPEL
 * partner link it may publish in its WSDL.
 */
public class ServiceEndpointInterfaceMapping extends EndpointMapping {

  private boolean publishPartnerLink;
  private String partnerLinkName;
  private String partnerLinkRoleName;

  /** True when the WSDL should carry a partner link type for this interface. */
  public boolean isPublishPartnerLink() {
    return publishPartnerLink;
  }

  /** The partner link name; null means the port type's local name. */
  public String getPartnerLinkName() {
    return partnerLinkName;
  }

  /** The partner link role; null means the port type's local name plus "Provider". */
  public String getPartnerLinkRoleName() {
    return partnerLinkRoleName;
  }
}

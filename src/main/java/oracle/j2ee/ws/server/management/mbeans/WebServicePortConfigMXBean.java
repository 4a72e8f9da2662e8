package oracle.j2ee.ws.server.management.mbeans;

/**
 * Management interface of one port-component of oracle-webservices.xml, registered as
 * oracle.j2ee.config:type=WebServicesConfig.WebServiceConfig.WebServicePortConfig,
 * WebServicesConfig.WebServiceConfig=&lt;quoted service QName&gt;,name=&lt;port&gt;,...
 */
public interface WebServicePortConfigMXBean {

  /** The port-component name. */
  String getName();

  /**
   * The address of the port's servlet: the server address ("${oracle.unknown.server.address}"
   * when the platform does not know it), the context root and the servlet path; null when the
   * port has no servlet mapping.
   */
  String getEndpointAddressURI();

  /** The address of the servlet's alternate (WSForward) mapping, or null. */
  String getAlternateEndpointAddressURI();

  /** Takes the WSM resource pattern of the port's policy subject. */
  void updatePolicySubjectResourcePattern(String resourcePattern);
}

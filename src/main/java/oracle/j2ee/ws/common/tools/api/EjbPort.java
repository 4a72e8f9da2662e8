package oracle.j2ee.ws.common.tools.api;

/**
 * A SOAP port whose implementation is an enterprise bean. It takes its transport settings from
 * the SOAP port it is built from.
 */
public class EjbPort extends SoapPort {

  private String ejbName;
  private String ejbLink;

  /**
   * @param transport the SOAP port whose settings this port takes over; may be null
   * @param ejbName the bean's name
   * @param ejbLink the link to the bean in another module; may be null
   * @param ejbVersion the EJB specification version, such as "2.1" or "3.0"
   */
  public EjbPort(SoapPort transport, String ejbName, String ejbLink, String ejbVersion) {
    if (transport != null) {
      copyFrom(transport);
    }
    this.ejbName = ejbName;
    this.ejbLink = ejbLink;
  }

  public String getEjbName() {
    return ejbName;
  }

  public void setEjbName(String ejbName) {
    this.ejbName = ejbName;
  }

  public String getEjbLink() {
    return ejbLink;
  }
}

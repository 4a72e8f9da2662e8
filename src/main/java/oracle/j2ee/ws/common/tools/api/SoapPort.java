package oracle.j2ee.ws.common.tools.api;

import java.util.Properties;

/**
 * A port reached through SOAP over HTTP, or over JMS when a JMS address is set.
 */
public class SoapPort extends Port {

  private String uri;
  private boolean uriDefault;
  private Properties proprietaryProperties = new Properties();
  private String soapVersion = "1.1";
  private String jmsAddress;
  private boolean restSupport;

  /** The endpoint address relative to the context root. */
  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public void setUriDefault(boolean uriDefault) {
    this.uriDefault = uriDefault;
  }

  public void setProprietaryProperties(Properties proprietaryProperties) {
    this.proprietaryProperties = proprietaryProperties;
  }

  /** The SOAP version string, "1.1" unless set. */
  public String getSoapVersion() {
    return soapVersion;
  }

  public void setSoapVersion(String soapVersion) {
    this.soapVersion = soapVersion;
  }

  public String getJmsAddress() {
    return jmsAddress;
  }

  public boolean isRestSupport() {
    return restSupport;
  }

  /** Copies the transport settings of another SOAP port onto this one. */
  protected void copyFrom(SoapPort other) {
    setName(other.getName());
    setHandlers(other.getHandlers());
    uri = other.uri;
    uriDefault = other.uriDefault;
    proprietaryProperties = other.proprietaryProperties;
    soapVersion = other.soapVersion;
    jmsAddress = other.jmsAddress;
    restSupport = other.restSupport;
  }
}

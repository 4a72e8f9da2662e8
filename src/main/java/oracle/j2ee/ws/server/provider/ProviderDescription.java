package oracle.j2ee.ws.server.provider;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * One provider-description of oracle-webservices.xml: the WSDL service it publishes, the WSDL
 * file, its properties and its provider ports.
 */
public class ProviderDescription extends PropertiesContainer {

  private String name;
  private QName service;
  private String wsdlFileLocation;
  private final List<ProviderPort> providerPorts = new ArrayList<ProviderPort>();

  public String getDescriptionName() {
    return name;
  }

  public void setDescriptionName(String name) {
    this.name = name;
  }

  public QName getService() {
    return service;
  }

  public void setService(QName service) {
    this.service = service;
  }

  public String getWsdlFileLocation() {
    return wsdlFileLocation;
  }

  public void setWsdlFileLocation(String wsdlFileLocation) {
    this.wsdlFileLocation = wsdlFileLocation;
  }

  /**
   * True when a non-blank WSDL file location is set.
   */
  public boolean hasWsdlFileLocation() {
    return wsdlFileLocation != null && wsdlFileLocation.trim().length() > 0;
  }

  public void addProviderPort(ProviderPort port) {
    providerPorts.add(port);
  }

  public List<ProviderPort> getProviderPorts() {
    return providerPorts;
  }
}

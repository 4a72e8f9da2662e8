package oracle.j2ee.ws.common.tools.api;

/**
 * A port type of the assembly model: the implementation class, the service endpoint interface
 * (null when it must be generated) and the port through which it is exposed.
 */
public class PortType {

  private String impl;
  private String sei;
  private Port port;

  public String getImpl() {
    return impl;
  }

  public void setImpl(String impl) {
    this.impl = impl;
  }

  public String getSei() {
    return sei;
  }

  public void setSei(String sei) {
    this.sei = sei;
  }

  public Port getPort() {
    return port;
  }

  public void setPort(Port port) {
    this.port = port;
  }
}

package oracle.webservices.management;

import java.io.Serializable;
import java.util.Objects;

import javax.xml.namespace.QName;

/**
 * Identifies a deployed port for management: application, module, service, port, whether an
 * EJB 2.1 bean implements it, and the version (or path) that tells dynamic ports apart. Equal
 * values identify the same port.
 */
public final class PortId implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String appName;
  private final String moduleName;
  private final QName serviceName;
  private final String portName;
  private final boolean basedOnEJB21;
  private final String versionID;

  public PortId(String appName, String moduleName, QName serviceName, String portName,
      boolean basedOnEJB21) {
    this(appName, moduleName, serviceName, portName, basedOnEJB21, null);
  }

  public PortId(String appName, String moduleName, QName serviceName, String portName,
      boolean basedOnEJB21, String versionID) {
    this.appName = appName;
    this.moduleName = moduleName;
    this.serviceName = serviceName;
    this.portName = portName;
    this.basedOnEJB21 = basedOnEJB21;
    this.versionID = versionID;
  }

  /** Returns the application name. */
  public String getAppName() {
    return appName;
  }

  /** Returns the application name; the same as getAppName. */
  public String getApplicationName() {
    return appName;
  }

  /** Returns the module name. */
  public String getModuleName() {
    return moduleName;
  }

  /** Returns the service name. */
  public QName getServiceName() {
    return serviceName;
  }

  /** Returns the port name. */
  public String getPortName() {
    return portName;
  }

  /** Returns whether an EJB 2.1 bean implements the port. */
  public boolean isBasedOnEJB21() {
    return basedOnEJB21;
  }

  /** Returns the version (or path) of the port, or null. */
  public String getVersionID() {
    return versionID;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PortId)) {
      return false;
    }
    PortId p = (PortId) o;
    return basedOnEJB21 == p.basedOnEJB21 && Objects.equals(appName, p.appName)
        && Objects.equals(moduleName, p.moduleName) && Objects.equals(serviceName, p.serviceName)
        && Objects.equals(portName, p.portName) && Objects.equals(versionID, p.versionID);
  }

  @Override
  public int hashCode() {
    return Objects.hash(appName, moduleName, serviceName, portName, basedOnEJB21, versionID);
  }

  @Override
  public String toString() {
    return appName + "/" + moduleName + "/" + serviceName + "/" + portName
        + (versionID != null ? "/" + versionID : "");
  }
}

package oracle.webservices.provider;

import javax.management.ObjectName;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.server.management.mbeans.ExtendedModelMBean;

/**
 * Names a (possibly dynamic) endpoint for management: its application, module, service and
 * port, the monitoring noun types of each level, and the object names of its MBeans.
 */
public abstract class DynamicEndpointNameHelper {

  /** Returns the application name. */
  public abstract String getApplicationName();

  /** Returns the monitoring noun type of the application level. */
  public abstract String getApplicationNounType();

  /** Returns the domain of policy resource patterns. */
  public abstract String getResourcePatternDomain();

  /** Returns the module type, such as WEBs or EJBs. */
  public abstract String getModuleType();

  /** Returns the monitoring noun type of the module-type level. */
  public abstract String getModuleTypeNounType();

  /** Returns the module name. */
  public abstract String getModuleName();

  /** Returns the monitoring noun type of the module level. */
  public abstract String getModuleNameNounType();

  /** Returns the service name. */
  public abstract QName getServiceName();

  /** Returns the monitoring noun type of the service level. */
  public abstract String getServiceNounType();

  /** Returns the monitoring noun type of the web-services level. */
  public abstract String getWebservicesNounType();

  /** Returns the prefix of the platform's monitoring names. */
  public abstract String getPlatformPrefix();

  /** Returns the monitoring noun type of the operation level. */
  public abstract String getWebserviceOperationNounType();

  /** Returns the monitoring noun type of the ports level. */
  public abstract String getPortsNounType();

  /** Returns the port name. */
  public abstract String getPortName();

  /** Returns the monitoring noun type of the port level. */
  public abstract String getPortNounType();

  /** Returns the object name under which the MBean is registered. */
  public abstract String createObjectName(ExtendedModelMBean mbean);

  /**
   * Returns the value as an object-name key value: quoted (ObjectName.quote) when it holds a
   * character that may not appear unquoted, else unchanged; null stays null.
   */
  protected static String quoteIfNecessary(String value) {
    if (value == null) {
      return null;
    }
    for (char c : value.toCharArray()) {
      if (c == ',' || c == '=' || c == ':' || c == '"' || c == '*' || c == '?' || c == '\n') {
        return ObjectName.quote(value);
      }
    }
    return value;
  }
}

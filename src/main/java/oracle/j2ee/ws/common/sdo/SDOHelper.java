package oracle.j2ee.ws.common.sdo;

import javax.xml.namespace.QName;

/**
 * Keeps, for the request running on the current thread, the WSDL service of an SDO data-bound
 * endpoint and the location of its schema, so that SDO helper contexts created during the call
 * can find the types of that service.
 */
public final class SDOHelper {

  private static final ThreadLocal<QName> SERVICE_NAME = new ThreadLocal<>();
  private static final ThreadLocal<String> SCHEMA_LOCATION = new ThreadLocal<>();

  private SDOHelper() {
  }

  public static void setThreadLocalServiceName(QName serviceName, String schemaLocation) {
    SERVICE_NAME.set(serviceName);
    SCHEMA_LOCATION.set(schemaLocation);
  }

  public static QName getThreadLocalServiceName() {
    return SERVICE_NAME.get();
  }

  public static void removeThreadLocalServiceName() {
    SERVICE_NAME.remove();
    SCHEMA_LOCATION.remove();
  }
}

package oracle.j2ee.ws.server;

import javax.xml.namespace.QName;

import oracle.webservices.provider.DynamicEndpointNameHelper;

/**
 * Builds the monitoring (DMS) noun path that names an endpoint, e.g.
 * "/myApp/myModule/OrderService/OrderPort".
 */
public final class DMSHelper {

  private DMSHelper() {
  }

  /**
   * Joins application, module, service local name and port name with '/', skipping parts that
   * are null or empty. '/' inside a part is replaced by '_' so each part stays one path level.
   */
  public static String createNounName(DynamicEndpointNameHelper helper) {
    StringBuilder sb = new StringBuilder();
    append(sb, helper.getApplicationName());
    append(sb, helper.getModuleName());
    QName service = helper.getServiceName();
    append(sb, service != null ? service.getLocalPart() : null);
    append(sb, helper.getPortName());
    return sb.length() == 0 ? "/" : sb.toString();
  }

  private static void append(StringBuilder sb, String part) {
    if (part != null && part.length() > 0) {
      sb.append('/').append(part.replace('/', '_'));
    }
  }
}

package oracle.j2ee.ws.server.jaxws;

import java.util.Map;

import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;

/**
 * Carries the settings of an endpoint's deployment descriptors (oracle-webservices.xml) over into
 * the runtime model built from its annotations, where the descriptors override the annotations.
 */
final class DeploymentModelHelper {

  private DeploymentModelHelper() {
  }

  /**
   * Copies the implementor type and its session timeout, and MTOM support when the descriptor
   * sets it. Nothing changes when there is no descriptor endpoint.
   */
  static void convert(WebServiceEndpoint endpoint, ServiceEndpointTieModel model) {
    if (endpoint == null || model == null) {
      return;
    }
    if (endpoint.getImplementorType() != null) {
      model.implementorType = endpoint.getImplementorType();
    }
    Map<String, String> params = endpoint.getImplementorParamMap();
    String timeout = params == null ? null : params.get("session-timeout");
    if (timeout != null) {
      try {
        model.implementorParamSessionTimeout = Integer.valueOf(timeout.trim());
      } catch (NumberFormatException e) {
        model.implementorParamSessionTimeout = null;
      }
    }
    Boolean mtom = endpoint.getMtomSupported();
    if (mtom != null) {
      model.setMTOMEnabled(mtom.booleanValue());
    }
  }
}

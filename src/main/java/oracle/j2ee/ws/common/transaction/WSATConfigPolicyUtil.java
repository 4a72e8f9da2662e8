package oracle.j2ee.ws.common.transaction;

import javax.xml.namespace.QName;

import oracle.wsm.policy.model.IAssertion;

/**
 * Turns a WS-AT setting into the WS-Policy assertion a WSDL advertises: ATAssertion of the
 * setting's WS-AT version, optional for flow type SUPPORTS and required for MANDATORY.
 */
public final class WSATConfigPolicyUtil {
  public static final String WSAT10_NS = "http://schemas.xmlsoap.org/ws/2004/10/wsat";
  public static final String WSAT11_NS = "http://docs.oasis-open.org/ws-tx/wsat/2006/06";

  private WSATConfigPolicyUtil() {
  }

  /** The assertion, or null when the setting is disabled or its flow type is NEVER. */
  public static IAssertion getWSATAssertionFromConfig(WSATConfig config) {
    if (config == null || !config.isEnabled()
        || !("SUPPORTS".equals(config.getFlowType()) || "MANDATORY".equals(config.getFlowType()))) {
      return null;
    }
    final QName name = new QName("WSAT10".equals(config.getVersion()) ? WSAT10_NS : WSAT11_NS,
        "ATAssertion", "wsat");
    final boolean optional = "SUPPORTS".equals(config.getFlowType());
    return new IAssertion() {
      @Override
      public QName getQName() {
        return name;
      }

      @Override
      public boolean isOptional() {
        return optional;
      }
    };
  }
}

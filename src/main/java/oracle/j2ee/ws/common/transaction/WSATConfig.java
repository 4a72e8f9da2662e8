package oracle.j2ee.ws.common.transaction;

import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.oracle.webservices.api.tx.at.AtomicTransactionFeature;

/**
 * The WS-AtomicTransaction setting of an endpoint: whether it is enabled, the protocol version
 * (DEFAULT, WSAT10, WSAT11, WSAT12) and the flow type (NEVER, SUPPORTS, MANDATORY). Written in
 * oracle-webservices.xml as {@code <wsat-config>} with {@code version}, {@code flow-type} and
 * {@code enabled} child elements (or attributes).
 */
public class WSATConfig {
  private final boolean enabled;
  private final String version;
  private final String flowType;

  public WSATConfig(boolean enabled, String version, String flowType) {
    this.enabled = enabled;
    this.version = version != null ? version.toUpperCase(Locale.ROOT) : "DEFAULT";
    this.flowType = flowType != null ? flowType.toUpperCase(Locale.ROOT) : "SUPPORTS";
  }

  public static WSATConfig getWSATConfigFromElement(Element element) {
    String version = value(element, "version");
    String flowType = value(element, "flow-type");
    String enabled = value(element, "enabled");
    return new WSATConfig(enabled == null || !"false".equalsIgnoreCase(enabled), version, flowType);
  }

  private static String value(Element element, String name) {
    if (element.hasAttribute(name)) {
      return element.getAttribute(name).trim();
    }
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE
          && name.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())) {
        return n.getTextContent().trim();
      }
    }
    return null;
  }

  public static WSATConfig getWSATConfigFromFeature(AtomicTransactionFeature feature) {
    return new WSATConfig(feature.isEnabled(),
        feature.getVersion() != null ? feature.getVersion().name() : null,
        feature.getFlowType() != null ? feature.getFlowType().name() : null);
  }

  /**
   * The setting given by the WebLogic configuration properties
   * weblogic.wsee.wsat.transaction.version and .flowOption; null when neither is set.
   */
  public static WSATConfig getWSATConfigFromProperties(Object version, Object flowType) {
    if (version == null && flowType == null) {
      return null;
    }
    return new WSATConfig(true, version != null ? version.toString().trim() : null,
        flowType != null ? flowType.toString().trim() : null);
  }

  public boolean isEnabled() {
    return enabled;
  }

  public String getVersion() {
    return version;
  }

  public String getFlowType() {
    return flowType;
  }

  public AtomicTransactionFeature toFeature() {
    return AtomicTransactionFeature.builder()
        .enabled(enabled)
        .version(AtomicTransactionFeature.Version.valueOf(version))
        .flowType(AtomicTransactionFeature.FlowType.valueOf(flowType))
        .build();
  }

  /** The setting as a wsat-config element, indented. */
  public String getWSATConfigElement(String indentation) {
    String ind = indentation != null ? indentation : "";
    return ind + "<wsat-config>\n"
        + ind + "  <enabled>" + enabled + "</enabled>\n"
        + ind + "  <version>" + version + "</version>\n"
        + ind + "  <flow-type>" + flowType + "</flow-type>\n"
        + ind + "</wsat-config>\n";
  }

  @Override
  public String toString() {
    return "WSATConfig[enabled=" + enabled + ", version=" + version + ", flowType=" + flowType + "]";
  }
}

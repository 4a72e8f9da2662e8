package oracle.j2ee.ws.server;

import java.rmi.Remote;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.j2ee.ws.common.processor.model.OperationID;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;

/**
 * Common base of generated ties: holds the target and the endpoint, answers the SOAP version
 * from the endpoint's configuration, and maps SOAPAction values to operations (generated
 * subclasses register them with addSoapAction).
 */
public abstract class TieBase implements Tie {
  private Remote target;
  private WebServiceEndpoint endpoint;
  private final Map<String, OperationID> soapActions = new ConcurrentHashMap<>();

  @Override
  public void setTarget(Remote target) {
    this.target = target;
  }

  @Override
  public Remote getTarget() {
    return target;
  }

  public void setWebServiceEndpoint(WebServiceEndpoint endpoint) {
    this.endpoint = endpoint;
  }

  public WebServiceEndpoint getWebServiceEndpoint() {
    return endpoint;
  }

  /**
   * The endpoint's configured soap-version, SOAP 1.1 when none is set.
   */
  @Override
  public SOAPVersion getSoapVersion() {
    String v = endpoint != null ? endpoint.getSoapVersion() : null;
    if (v == null || v.length() == 0) {
      return SOAPVersion.SOAP_11;
    }
    SOAPVersion sv = SOAPVersion.getSOAPVersionForVersion(v);
    return sv != null ? sv : SOAPVersion.SOAP_11;
  }

  /** Registers the operation a SOAPAction value selects. */
  protected void addSoapAction(String soapAction, OperationID operation) {
    soapActions.put(stripQuotes(soapAction), operation);
  }

  /**
   * Returns the operation the SOAPAction value (quoted or not) selects, or null.
   */
  public OperationID getOperationID(String soapAction) {
    if (soapAction == null) {
      return null;
    }
    return soapActions.get(stripQuotes(soapAction));
  }

  private static String stripQuotes(String s) {
    if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
      return s.substring(1, s.length() - 1);
    }
    return s;
  }

  @Override
  public void destroy() {
    target = null;
  }
}

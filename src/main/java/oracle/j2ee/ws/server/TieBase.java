package oracle.j2ee.ws.server;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.processor.model.OperationID;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;

/**
 * Common base of generated ties: holds the target and the endpoint, answers the SOAP version
 * from the endpoint's configuration, and maps SOAPAction values to operations (generated
 * subclasses register them with addSoapAction). It finds the method a request calls by the name
 * of the request's first body element, for the handlers that check the dispatched method.
 */
public abstract class TieBase implements Tie, StreamingHandler {
  private Remote target;
  private WebServiceEndpoint endpoint;
  private final Map<String, OperationID> soapActions = new ConcurrentHashMap<>();
  private Method[] operations;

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
  public boolean streamAttachments() {
    return false;
  }

  /**
   * The index, among the methods of the endpoint's service endpoint interface, of the method named
   * like the first element of the request body; -1 when there is none.
   */
  @Override
  public int getOpcodeForRequestMessage(SOAPMessage request) {
    try {
      Iterator<?> children = request.getSOAPBody().getChildElements();
      while (children.hasNext()) {
        Object child = children.next();
        if (child instanceof SOAPElement) {
          Method[] methods = getOperations();
          for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(((SOAPElement) child).getLocalName())) {
              return i;
            }
          }
          break;
        }
      }
    } catch (SOAPException | ClassNotFoundException e) {
      ServerMessages.fineLogException(e);
    }
    return -1;
  }

  @Override
  public Method getMethodForOpcode(int opcode) throws ClassNotFoundException {
    Method[] methods = getOperations();
    return opcode >= 0 && opcode < methods.length ? methods[opcode] : null;
  }

  private Method[] getOperations() throws ClassNotFoundException {
    if (operations == null) {
      operations = Class.forName(endpoint.getServiceEndpointInterface(), false,
          getClass().getClassLoader()).getMethods();
    }
    return operations;
  }

  @Override
  public void destroy() {
    target = null;
  }
}

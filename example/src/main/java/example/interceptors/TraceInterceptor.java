/*
 * Marks traced exchanges. processRequest records the step "request" in the interceptor context
 * when the request header holds a Trace element. processResponse or processFault later read that
 * property and add a Trace header naming the recorded step plus their own. That context property
 * is the only state carried from the request pass to the reply pass, so the request pass must run
 * first on the same context. The instance properties and configuration are only held and returned,
 * and take no part in tracing.
 */
package example.interceptors;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import oracle.fabric.common.Interceptor;
import oracle.fabric.common.InterceptorContext;
import oracle.fabric.common.LifecycleEvent;
import oracle.fabric.common.mgmt.InterceptorConfiguration;

/**
 * A service-chain interceptor (configured in WEB-INF/interceptor-chains.xml). For a request that
 * carries a {urn:example:trace}Trace header it writes a Trace header into the response or fault,
 * naming the steps it ran: "request,response" or "request,fault". Other messages pass untouched.
 */
public class TraceInterceptor implements Interceptor<SOAPMessage> {

  private static final QName TRACE = new QName("urn:example:trace", "Trace");
  /**
   * Context property key; its presence alone is what marks the exchange as traced.
   */
  private static final String STEPS = "example.trace";

  private Map properties = new HashMap();
  private InterceptorConfiguration configuration;

  public boolean processRequest(InterceptorContext<SOAPMessage> ctx) {
    try {
      SOAPHeader header = ctx.getRequestMessage().getSOAPHeader();
      // A request with no SOAP header at all is treated as untraced rather than failing.
      if (header != null && header.getChildElements(TRACE).hasNext()) {
        ctx.setProperty(STEPS, "request");
      }
    } catch (SOAPException e) {
      throw new IllegalStateException(e);
    }
    return true;
  }

  public boolean processResponse(InterceptorContext<SOAPMessage> ctx) {
    return trace(ctx, "response");
  }

  public boolean processFault(InterceptorContext<SOAPMessage> ctx) {
    return trace(ctx, "fault");
  }

  private boolean trace(InterceptorContext<SOAPMessage> ctx, String step) {
    Object steps = ctx.getProperty(STEPS);
    SOAPMessage message = ctx.getResponseMessage();
    // Null steps means the request carried no Trace header, and a null response message leaves
    // nothing to write into. Either way the chain continues untouched.
    if (steps == null || message == null) {
      return true;
    }
    try {
      SOAPHeader header = message.getSOAPHeader();
      if (header == null) {
        // Creates a header when the reply has none, so the Trace element has a parent. For
        // example, steps "request" and step "fault" give the text "request,fault".
        header = message.getSOAPPart().getEnvelope().addHeader();
      }
      header.addHeaderElement(TRACE).addTextNode(steps + "," + step);
      message.saveChanges();
    } catch (SOAPException e) {
      throw new IllegalStateException(e);
    }
    return true;
  }

  public boolean processInterceptorLifecycleEvent(LifecycleEvent event) {
    return true;
  }

  public Map getProperties() {
    return properties;
  }

  public void setProperties(Map properties) {
    this.properties = properties;
  }

  public Object getProperty(String name) {
    return properties.get(name);
  }

  public void setProperty(String name, Object value) {
    properties.put(name, value);
  }

  public void init() {
  }

  public void setInterceptorConfiguration(InterceptorConfiguration configuration) {
    this.configuration = configuration;
  }

  public InterceptorConfiguration getInterceptorConfiguration() {
    return configuration;
  }
}

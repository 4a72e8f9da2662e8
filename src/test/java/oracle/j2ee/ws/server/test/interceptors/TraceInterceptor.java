/*
 * A SOAP service-chain interceptor that leaves a trace in the reply. processRequest stores
 * "request" under the context property test.trace. processResponse and processFault both call
 * trace, which appends a Trace header in urn:test:trace holding that property, a comma and the
 * step, giving "request,response" or "request,fault". The properties map and configuration are
 * only held for callers to read and set.
 */
package oracle.j2ee.ws.server.test.interceptors;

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
 * A configured service-chain interceptor: notes the request, and writes a Trace header naming
 * the steps it saw into the response or fault.
 */
public class TraceInterceptor implements Interceptor<SOAPMessage> {

  /**
   * Raw map; setProperties replaces it outright, so later setProperty calls write into the map
   * that was passed in.
   */
  private Map properties = new HashMap();
  private InterceptorConfiguration configuration;

  public boolean processRequest(InterceptorContext<SOAPMessage> ctx) {
    ctx.setProperty("test.trace", "request");
    return true;
  }

  public boolean processResponse(InterceptorContext<SOAPMessage> ctx) {
    return trace(ctx, "response");
  }

  public boolean processFault(InterceptorContext<SOAPMessage> ctx) {
    return trace(ctx, "fault");
  }

  private boolean trace(InterceptorContext<SOAPMessage> ctx, String step) {
    try {
      SOAPMessage message = ctx.getResponseMessage();
      SOAPHeader header = message.getSOAPHeader();
      // A reply may lack a Header element, so one is added to the envelope before the Trace entry.
      if (header == null) {
        header = message.getSOAPPart().getEnvelope().addHeader();
      }
      header.addHeaderElement(new QName("urn:test:trace", "Trace"))
          .addTextNode(ctx.getProperty("test.trace") + "," + step);
      message.saveChanges();
    } catch (SOAPException e) {
      // The step methods declare no checked exceptions, so a SOAPException is rethrown unchecked.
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

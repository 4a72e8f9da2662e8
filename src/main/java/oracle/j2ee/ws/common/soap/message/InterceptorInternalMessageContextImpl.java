package oracle.j2ee.ws.common.soap.message;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.management.DatabindingStatisticsCollector;

/**
 * Message context that carries a request through the server runtime and its interceptors: the
 * current SOAP message (request, then response), named properties, the failure flag and the
 * data-binding statistics collector of the request.
 */
public class InterceptorInternalMessageContextImpl implements SOAPMessageContext {

  private final Map<String, Object> properties = new LinkedHashMap<>();
  private SOAPMessage message;
  private boolean failure;
  private DatabindingStatisticsCollector statisticsCollector;

  @Override
  public SOAPMessage getMessage() {
    return message;
  }

  @Override
  public void setMessage(SOAPMessage message) {
    this.message = message;
  }

  /** The server plays no SOAP roles besides next and the ultimate receiver. */
  @Override
  public String[] getRoles() {
    return new String[0];
  }

  @Override
  public boolean isFailure() {
    return failure;
  }

  @Override
  public void setFailure(boolean failure) {
    this.failure = failure;
  }

  /** Sets a property; a null value removes it. */
  @Override
  public void setProperty(String name, Object value) {
    if (value == null) {
      properties.remove(name);
    } else {
      properties.put(name, value);
    }
  }

  @Override
  public Object getProperty(String name) {
    return properties.get(name);
  }

  @Override
  public void removeProperty(String name) {
    properties.remove(name);
  }

  @Override
  public boolean containsProperty(String name) {
    return properties.containsKey(name);
  }

  @Override
  public Iterator getPropertyNames() {
    return Collections.unmodifiableSet(new LinkedHashSet<>(properties.keySet())).iterator();
  }

  /** Live view of all properties of this context. */
  @Override
  public Map<String, Object> getProperties() {
    return properties;
  }

  @Override
  public void setStatisticsCollector(DatabindingStatisticsCollector collector) {
    this.statisticsCollector = collector;
  }
}

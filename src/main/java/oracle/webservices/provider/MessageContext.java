package oracle.webservices.provider;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Context of one request to a Provider: named properties (transport data such as the path info
 * and content type, the servlet objects, identity and addressing data) and the configured SOAP
 * response settings.
 */
public class MessageContext {

  private final Map<String, Object> properties =
      Collections.synchronizedMap(new LinkedHashMap<String, Object>());
  private String responseSoapXml;

  /** Returns the named property, or null. */
  public Object getProperty(String name) {
    return properties.get(name);
  }

  /** Sets the named property; a null value removes it. */
  public void setProperty(String name, Object value) {
    if (value == null) {
      properties.remove(name);
    } else {
      properties.put(name, value);
    }
  }

  /** Returns the names of the properties. */
  public Iterator<String> getPropertyNames() {
    synchronized (properties) {
      return new java.util.ArrayList<String>(properties.keySet()).iterator();
    }
  }

  /** Returns the SOAP settings for the response (the endpoint's soap-xml "response"), or null. */
  public String getResponseSoapXml() {
    return responseSoapXml;
  }

  public void setResponseSoapXml(String responseSoapXml) {
    this.responseSoapXml = responseSoapXml;
  }
}

package oracle.j2ee.ws.common.jaxws;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import oracle.j2ee.ws.common.InternalMessageProperties;

/**
 * JAX-WS SOAP message context of the server runtime, backed by a property map. The SOAP message
 * is kept in that map under {@link InternalMessageProperties#MESSAGE}, so a context built over
 * another context (or over a converted runtime context) shares its message and properties.
 * Properties put without a scope are HANDLER scoped.
 */
public class SOAPMessageContextImpl extends AbstractMap<String, Object> implements SOAPMessageContext {

  private final Map<String, Object> properties;
  private final Map<String, Scope> scopes = new HashMap<>();
  private final Set<String> roles;

  /**
   * @param properties the property map to use (and share), or null for a new one
   * @param roles the SOAP roles the node plays, or null for none besides the defaults
   */
  public SOAPMessageContextImpl(Map<String, Object> properties, Set<String> roles) {
    this.properties = properties == null ? new HashMap<String, Object>() : properties;
    this.roles = roles == null ? new HashSet<String>() : roles;
  }

  @Override
  public SOAPMessage getMessage() {
    return InternalMessageProperties.getMessage(properties);
  }

  @Override
  public void setMessage(SOAPMessage message) {
    InternalMessageProperties.setMessage(properties, message);
  }

  @Override
  public Set<String> getRoles() {
    return roles;
  }

  /** Unmarshals the header blocks of the given name, of all roles or of this node's roles only. */
  @Override
  public Object[] getHeaders(QName header, JAXBContext context, boolean allRoles) {
    List<Object> result = new ArrayList<>();
    try {
      SOAPMessage message = getMessage();
      SOAPHeader soapHeader = message == null ? null : message.getSOAPHeader();
      if (soapHeader == null) {
        return new Object[0];
      }
      for (Iterator<?> it = soapHeader.examineAllHeaderElements(); it.hasNext(); ) {
        SOAPHeaderElement element = (SOAPHeaderElement) it.next();
        if (!header.getLocalPart().equals(element.getLocalName())
            || !header.getNamespaceURI().equals(element.getNamespaceURI() == null ? "" : element.getNamespaceURI())) {
          continue;
        }
        String actor = element.getActor();
        if (allRoles || actor == null || actor.length() == 0 || roles.contains(actor)) {
          result.add(context.createUnmarshaller().unmarshal(element));
        }
      }
    } catch (SOAPException | JAXBException e) {
      throw new WebServiceException(e);
    }
    return result.toArray();
  }

  /** Puts a property with the given scope. */
  public Object put(String name, Object value, Scope scope) {
    Object old = put(name, value);
    setScope(name, scope);
    return old;
  }

  @Override
  public Object put(String name, Object value) {
    if (!scopes.containsKey(name) && !(properties instanceof javax.xml.ws.handler.MessageContext)) {
      scopes.put(name, Scope.HANDLER);
    }
    return properties.put(name, value);
  }

  @Override
  public Object get(Object name) {
    return properties.get(name);
  }

  @Override
  public Object remove(Object name) {
    scopes.remove(name);
    return properties.remove(name);
  }

  @Override
  public boolean containsKey(Object name) {
    return properties.containsKey(name);
  }

  @Override
  public Set<Map.Entry<String, Object>> entrySet() {
    return properties.entrySet();
  }

  @Override
  public void setScope(String name, Scope scope) {
    if (properties instanceof javax.xml.ws.handler.MessageContext) {
      ((javax.xml.ws.handler.MessageContext) properties).setScope(name, scope);
    } else {
      if (!properties.containsKey(name)) {
        throw new IllegalArgumentException("No property " + name);
      }
      scopes.put(name, scope);
    }
  }

  @Override
  public Scope getScope(String name) {
    if (properties instanceof javax.xml.ws.handler.MessageContext) {
      return ((javax.xml.ws.handler.MessageContext) properties).getScope(name);
    }
    if (!properties.containsKey(name)) {
      throw new IllegalArgumentException("No property " + name);
    }
    Scope scope = scopes.get(name);
    return scope == null ? Scope.HANDLER : scope;
  }
}

/*
 * Holds a WS-Addressing URI value, its namespace and an ordered map of extra element attributes.
 * Identity rests on the URI text alone: equals and hashCode both go through String.valueOf(uri),
 * so the namespace and the attributes play no part.
 */
package oracle.j2ee.ws.common.addressing;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.addressing.api.AttributedURI;

/**
 * A WS-Addressing URI value with its element's attributes.
 */
public class AttributedURIImpl implements AttributedURI {
  private final String namespaceURI;
  private final URI uri;
  /**
   * LinkedHashMap keeps attributes in insertion order; adding a name again replaces its value but
   * keeps its first position.
   */
  private final Map<QName, String> attributes = new LinkedHashMap<>();

  public AttributedURIImpl(String namespaceURI, URI uri) {
    this.namespaceURI = namespaceURI;
    this.uri = uri;
  }

  /**
   * @throws IllegalArgumentException if uri is no valid URI
   */
  public AttributedURIImpl(String namespaceURI, String uri) {
    this(namespaceURI, URI.create(uri.trim()));
  }

  @Override
  public URI getURI() {
    return uri;
  }

  @Override
  public String getNamespaceURI() {
    return namespaceURI;
  }

  @Override
  public Map<QName, String> getAttributes() {
    // Returns the live map, so changes made by callers show in this object.
    return attributes;
  }

  public void addAttribute(QName name, String value) {
    attributes.put(name, value);
  }

  @Override
  public String toString() {
    return uri == null ? null : uri.toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof AttributedURI && String.valueOf(uri).equals(String.valueOf(((AttributedURI) o).getURI()));
  }

  @Override
  public int hashCode() {
    return String.valueOf(uri).hashCode();
  }
}

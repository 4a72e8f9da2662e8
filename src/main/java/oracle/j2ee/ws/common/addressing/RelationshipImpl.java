package oracle.j2ee.ws.common.addressing;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.addressing.api.Relationship;

/**
 * A RelatesTo value: the related message's ID, the relationship type (null for reply) and the
 * element's other attributes.
 */
public class RelationshipImpl implements Relationship {
  private final String namespaceURI;
  private final URI id;
  private QName type;
  private final Map<QName, String> attributes = new LinkedHashMap<>();

  public RelationshipImpl(String namespaceURI, URI id) {
    this.namespaceURI = namespaceURI;
    this.id = id;
  }

  /**
   * @throws IllegalArgumentException if id is no valid URI
   */
  public RelationshipImpl(String namespaceURI, String id) {
    this(namespaceURI, URI.create(id.trim()));
  }

  public String getNamespaceURI() {
    return namespaceURI;
  }

  @Override
  public URI getID() {
    return id;
  }

  @Override
  public QName getType() {
    return type;
  }

  public void setType(QName type) {
    this.type = type;
  }

  @Override
  public Map<QName, String> getAttributes() {
    return attributes;
  }

  public void addAttribute(QName name, String value) {
    attributes.put(name, value);
  }
}

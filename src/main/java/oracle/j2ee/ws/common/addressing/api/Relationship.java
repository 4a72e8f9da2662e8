package oracle.j2ee.ws.common.addressing.api;

import java.net.URI;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * A WS-Addressing RelatesTo value: the related message's ID and the relationship type.
 */
public interface Relationship {
  URI getID();

  /** The RelationshipType, or null for the default (reply). */
  QName getType();

  Map<QName, String> getAttributes();
}

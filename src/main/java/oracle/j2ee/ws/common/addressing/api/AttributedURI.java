package oracle.j2ee.ws.common.addressing.api;

import java.net.URI;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * A WS-Addressing URI value (To, Action, MessageID, Address) with the attributes of its
 * element. {@code toString()} gives the URI text.
 */
public interface AttributedURI {
  URI getURI();

  /** The WS-Addressing namespace the value belongs to. */
  String getNamespaceURI();

  /** The element's other attributes; never null. */
  Map<QName, String> getAttributes();
}

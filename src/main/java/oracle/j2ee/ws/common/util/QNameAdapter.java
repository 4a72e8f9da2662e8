package oracle.j2ee.ws.common.util;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;

/**
 * Converts SAAJ names to QNames.
 */
public final class QNameAdapter {

  private QNameAdapter() {
  }

  /** The QName of a SAAJ name (namespace, local name and prefix); null for null. */
  public static QName getQNameAdapter(Name name) {
    if (name == null) {
      return null;
    }
    String uri = name.getURI() != null ? name.getURI() : "";
    String prefix = name.getPrefix() != null ? name.getPrefix() : "";
    return new QName(uri, name.getLocalName(), prefix);
  }
}

package oracle.j2ee.ws.common.deployment;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Entity resolver for deployment descriptors. Descriptors name DTDs and schemas on the web
 * (web-app_2_3.dtd and the like); these are resolved to an empty document so that parsing never
 * goes to the network. Other entities are left to the parser.
 */
public class WSEntityResolver implements EntityResolver {

  public InputSource resolveEntity(String publicId, String systemId) {
    if (systemId != null && (systemId.startsWith("http://") || systemId.startsWith("https://"))
        && (systemId.endsWith(".dtd") || systemId.endsWith(".xsd"))) {
      InputSource empty = new InputSource(new StringReader(""));
      empty.setPublicId(publicId);
      empty.setSystemId(systemId);
      return empty;
    }
    return null;
  }
}

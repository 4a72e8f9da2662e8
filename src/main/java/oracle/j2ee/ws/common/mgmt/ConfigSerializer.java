package oracle.j2ee.ws.common.mgmt;

import oracle.webservices.management.ConfigException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts one interceptor's configuration (global, port or operation level) between its DOM
 * form, as kept in the configuration store, and the object form the interceptor works with.
 */
public interface ConfigSerializer {

  /** The configuration object used when nothing is stored; may be null. */
  Object getDefaultConfig() throws ConfigException;

  /** Writes the configuration object as an element owned by the given document. */
  Element convertObjectsToDom(Document document, Object config) throws ConfigException;

  /** Reads the configuration object from its element, checking it first when validate is set. */
  Object convertDomToObjects(Element element, boolean validate) throws ConfigException;
}

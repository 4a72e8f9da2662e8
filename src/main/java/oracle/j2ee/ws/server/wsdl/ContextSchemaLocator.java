package oracle.j2ee.ws.server.wsdl;

import java.io.IOException;
import java.io.InputStream;

import javax.naming.Context;

import org.xml.sax.InputSource;

/**
 * Finds the schema documents referred to while a WSDL is generated, in the module's deployment
 * context (falling back to the class loader), the same way ContextWSDLLocator finds WSDL
 * documents.
 */
public class ContextSchemaLocator {
  private final Context context;
  private final ClassLoader classLoader;

  public ContextSchemaLocator(Context context, ClassLoader classLoader) {
    this.context = context;
    this.classLoader = classLoader;
  }

  /**
   * The URI of a schema location given relative to the module (or absolute), as used for the
   * system id of the document.
   */
  public String getSystemId(String location) {
    return ContextWSDLLocator.resolve(ContextWSDLLocator.toURI(context, ""), location);
  }

  /**
   * Opens the schema at the location, or returns null when it cannot be found.
   */
  public InputStream getSchemaAsStream(String location) throws IOException {
    return ContextWSDLLocator.open(getSystemId(location), context, classLoader);
  }

  /**
   * The schema at the location as an InputSource with its system id set, or null.
   */
  public InputSource getSchema(String location) throws IOException {
    InputStream in = getSchemaAsStream(location);
    if (in == null) {
      return null;
    }
    InputSource is = new InputSource(in);
    is.setSystemId(getSystemId(location));
    return is;
  }
}

package oracle.j2ee.ws.server.wsdl;

import javax.naming.Context;

/**
 * Finds the schema documents referred to while a WSDL is generated, in the module's deployment
 * context (falling back to the class loader), the same way ContextWSDLLocator finds WSDL
 * documents.
 */
public class ContextSchemaLocator {

  public ContextSchemaLocator(Context context, ClassLoader classLoader) {
  }
}

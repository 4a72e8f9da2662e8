package oracle.j2ee.ws.wsdl.extensions.soap;

/**
 * The soap:header of a SOAP 1.1 binding input or output (wsdl4j's), as built by the runtime's
 * WSDL factory.
 */
public class SOAPHeaderImpl extends com.ibm.wsdl.extensions.soap.SOAPHeaderImpl {

  private static final long serialVersionUID = 1L;
}

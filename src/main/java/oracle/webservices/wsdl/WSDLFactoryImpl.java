package oracle.webservices.wsdl;

/**
 * The WSDL factory the runtime names when it asks javax.wsdl.factory.WSDLFactory.newInstance for
 * one: the wsdl4j factory.
 */
public class WSDLFactoryImpl extends com.ibm.wsdl.factory.WSDLFactoryImpl {
}

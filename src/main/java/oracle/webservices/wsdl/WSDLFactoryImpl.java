package oracle.webservices.wsdl;

/**
 * The WSDL factory the runtime names when it asks javax.wsdl.factory.WSDLFactory.newInstance for
 * one: the runtime's own factory, whose definitions are
 * {@link oracle.j2ee.ws.wsdl.DefinitionImpl}s that keep their document.
 */
public class WSDLFactoryImpl extends oracle.j2ee.ws.wsdl.factory.WSDLFactoryImpl {
}

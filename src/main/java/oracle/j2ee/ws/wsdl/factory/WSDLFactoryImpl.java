package oracle.j2ee.ws.wsdl.factory;

import javax.wsdl.BindingInput;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.mime.MIMEPart;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.wsdl.xml.WSDLWriter;

import com.ibm.wsdl.extensions.soap.SOAPConstants;

import oracle.j2ee.ws.wsdl.DefinitionImpl;
import oracle.j2ee.ws.wsdl.extensions.soap.SOAPBodyImpl;
import oracle.j2ee.ws.wsdl.extensions.soap.SOAPHeaderImpl;
import oracle.j2ee.ws.wsdl.xml.WSDLReaderImpl;

/**
 * The runtime's WSDL factory over wsdl4j: definitions are {@link DefinitionImpl}s (keeping their
 * document), readers are {@link WSDLReaderImpl}s, and the populated registry builds SOAP 1.1
 * body and header extensions as this package's classes. Writing is wsdl4j's, without the XML
 * declaration ({@link oracle.j2ee.ws.wsdl.xml.WSDLWriterImpl}).
 */
public class WSDLFactoryImpl extends WSDLFactory {

  private final com.ibm.wsdl.factory.WSDLFactoryImpl delegate = new com.ibm.wsdl.factory.WSDLFactoryImpl();

  public Definition newDefinition() {
    DefinitionImpl def = new DefinitionImpl();
    def.setExtensionRegistry(newPopulatedExtensionRegistry());
    return def;
  }

  public WSDLReader newWSDLReader() {
    return new WSDLReaderImpl();
  }

  public WSDLWriter newWSDLWriter() {
    return new oracle.j2ee.ws.wsdl.xml.WSDLWriterImpl();
  }

  public ExtensionRegistry newPopulatedExtensionRegistry() {
    ExtensionRegistry registry = delegate.newPopulatedExtensionRegistry();
    registry.mapExtensionTypes(BindingInput.class, SOAPConstants.Q_ELEM_SOAP_BODY, SOAPBodyImpl.class);
    registry.mapExtensionTypes(BindingOutput.class, SOAPConstants.Q_ELEM_SOAP_BODY, SOAPBodyImpl.class);
    registry.mapExtensionTypes(MIMEPart.class, SOAPConstants.Q_ELEM_SOAP_BODY, SOAPBodyImpl.class);
    registry.mapExtensionTypes(BindingInput.class, SOAPConstants.Q_ELEM_SOAP_HEADER, SOAPHeaderImpl.class);
    registry.mapExtensionTypes(BindingOutput.class, SOAPConstants.Q_ELEM_SOAP_HEADER, SOAPHeaderImpl.class);
    return registry;
  }
}

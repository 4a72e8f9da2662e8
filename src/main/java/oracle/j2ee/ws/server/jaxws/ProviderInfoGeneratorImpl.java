/*
 * Builds a ProviderInfo describing one JAX-WS port for the servlet named in a ServletConfig. It
 * first resolves the endpoint bean class name, taken from a servlet init parameter or else from
 * the webservices descriptor endpoint matched by servlet name. An EJB endpoint gives its EJB
 * implementation class, any other its servlet implementation class. Port and service details then
 * come from the descriptor when the endpoint is declared there and the descriptor is flagged for
 * the JAX-WS runtime. Otherwise they come from annotations on the bean and its endpoint interface,
 * building a WSDL model when neither names a wsdlLocation. The two fields are set by reset at the
 * start of each generateProviderInfo call and read by getWebServiceEndpoint.
 */
package oracle.j2ee.ws.server.jaxws;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingType;

import oracle.j2ee.ws.common.jaxws.ServiceEndpointInfo;
import oracle.j2ee.ws.common.jaxws.WebServiceAttributes;
import oracle.j2ee.ws.common.jaxws.wsdl.WSDLGenerationModeler;
import oracle.j2ee.ws.common.metadata.AnnotationHelper;
import oracle.j2ee.ws.common.tools.api.ValidationException;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.provider.PortURLPatternMappings;
import oracle.j2ee.ws.server.provider.ProviderDescription;
import oracle.j2ee.ws.server.provider.ProviderInfo;
import oracle.j2ee.ws.server.provider.ProviderInfoGenerator;
import oracle.j2ee.ws.server.provider.ProviderPort;

public class ProviderInfoGeneratorImpl implements ProviderInfoGenerator {
    /**
     * Set by reset. Together with webServicesDescriptor, it must be non-null for
     * getWebServiceEndpoint to find anything.
     */
    private ServletConfig servletConfig;
    private WebServicesDescriptor webServicesDescriptor;

    /**
     * Overwrites both fields with the given values, which may be null.
     */
    public void reset(ServletConfig config, WebServicesDescriptor wsd) {
        this.servletConfig = config;
        this.webServicesDescriptor = wsd;
    }

    public ProviderInfo generateProviderInfo(ServletConfig config, WebServicesDescriptor wsd)
        throws ServletException {
        reset(config, wsd); // initialize my state instance vars each time this is called

        ProviderInfo pInfo = new ProviderInfo();
        ProviderDescription pDesc = new ProviderDescription();
        ProviderPort pPort = new ProviderPort();
        // Null when the descriptor or config is null, or when no endpoint is declared for this
        // servlet name.
        WebServiceEndpoint webServiceEndpoint = getWebServiceEndpoint(this.servletConfig.getServletName());
        pPort.setWebServiceEndpoint(webServiceEndpoint);
        // The init parameter takes precedence; the descriptor is consulted for the bean name only
        // when the parameter is absent.
        String seb = this.servletConfig.getInitParameter("Oracle.JAX-WS.ServiceEndpointBean");
        if (seb == null && webServiceEndpoint != null) {
            if (wsd.isEJBWebService()) {
                seb = webServiceEndpoint.getEJBImplClassName();
                pPort.setProperty("JAX-WS.EjbLink", webServiceEndpoint.getEjbLink());
                pPort.setEjbLink(webServiceEndpoint.getEjbLink());
                pPort.setImplementedByEjbComponent(true);
                // The contract property is set to the EJB implementation class name, and only when
                // the endpoint carries SEI class bytes.
                if (webServiceEndpoint.getSEIClassBytes() != null)
                    pPort.setProperty("JAX-WS.ServiceEndpointContract", seb);
            } else {
                seb = webServiceEndpoint.getServletImplClassName();
            }
        }
        // Any resolved bean name flags the descriptor as JAX-WS runtime, which makes the
        // descriptor branch below reachable. An EjbLink init parameter is written after the
        // descriptor's value, so it replaces it.
        if (seb != null) {
            if (wsd != null)
                wsd.setJaxwsRuntime(true);
            String ejbLink = this.servletConfig.getInitParameter("Oracle.JAX-WS.EjbLink");
            if (ejbLink != null)
                pPort.setProperty("JAX-WS.EjbLink", ejbLink);
        }
        String portName;

        // These settings apply to any declared endpoint. The branch below may set the WSDL
        // location again, or the annotation path may replace it with a wsdlLocation.
        if (webServiceEndpoint != null) { // endpoint declared in webservices.xml
            if (webServiceEndpoint.getServiceEndpointInterface() != null)
                pPort.setProperty("JAX-WS.ServiceEndpointInterface",
                                  webServiceEndpoint.getServiceEndpointInterface());
            pPort.setEnvelopingStyle(AnnotationHelper.getEnvelopingStyle(webServiceEndpoint.
                                                                         getProtocolBinding()));
            pDesc.setWsdlFileLocation(webServiceEndpoint.getWebService().getWSDLFileURI());
        }
        // The bean name is stored as a property, which may be null. The port's implementation
        // class is always JAXWSRuntimeDelegate, which receives the bean through this property.
        pPort.setProperty("JAX-WS.ServiceEndpointBean", seb);
        pPort.setServletLink(this.servletConfig.getServletName());
        pPort.setImplementationClassName(JAXWSRuntimeDelegate.class.getName());
        // Descriptor-driven configuration needs both a declared endpoint and the JAX-WS runtime
        // flag. In every other case, including a null descriptor, the port is configured from the
        // bean's annotations.
        if (webServiceEndpoint != null && (wsd != null && wsd.isJaxwsRuntime())) {
            portName = webServiceEndpoint.getPortName().getLocalPart();
            pDesc.setService(webServiceEndpoint.getWsdlService());
            pPort.setWsdlPort(webServiceEndpoint.getPortName());
            pDesc.setWsdlFileLocation(webServiceEndpoint.getWebService().getWSDLFileURI());
            pPort.setExposeTestPage(webServiceEndpoint.getWebService().isExposeTestPage());
            pPort.setExposeWSDL(webServiceEndpoint.getWebService().isExposeWSDL());

            // This second setService call replaces the WSDL service set a few lines above, so the
            // description ends up with getServiceName().
            pDesc.setService(webServiceEndpoint.getServiceName());
            pPort.setWsdlPort(webServiceEndpoint.getPortName());
            // The web service name is only set when the endpoint declares a WSDL service.
            QName wsdlService = webServiceEndpoint.getWsdlService();
            if (wsdlService != null)
                pPort.setWebServiceName(wsdlService);
            
            // enveloping style taken from the bean's @BindingType
            configureEnvelopingStyle(pPort, seb);
        } else {
            portName = configureFromAnnotations(pPort, pDesc, seb);          
        }
        // The URL-pattern mappings are computed from the same config and descriptor for both
        // branches.
        pPort.setContextPortMappings(PortURLPatternMappings.create(config, wsd));
        // The port and description reference each other, and the result holds one description with
        // one port.
        pPort.setProviderName(portName);
        pDesc.addProviderPort(pPort);
        pPort.setProviderDescription(pDesc);
        pInfo.addProviderDescription(pDesc);
        return pInfo;
    }
    
    private Class configureEnvelopingStyle(ProviderPort pPort, String seb) {
        Class endpointBeanClass = null;
        try {
            endpointBeanClass =
                    Class.forName(seb, false, Thread.currentThread().getContextClassLoader());
            BindingType bt = (BindingType)endpointBeanClass.getAnnotation(BindingType.class);
            pPort.setEnvelopingStyle(AnnotationHelper.getEnvelopingStyle(bt));         
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to load Endpoint bean class", e);
        }
        return endpointBeanClass;
    }

    /**
     * Derives the port name from the annotations. If the bean names an endpointInterface, that
     * interface's simple name replaces the bean's as the default port type. For example, bean
     * a.b.HelloImpl with SEI a.b.Hello switches the default from the bean's simple name to the
     * SEI's. The SEI is also loaded so its own wsdlLocation can be read.
     */
    private String configureFromAnnotations(ProviderPort pPort, ProviderDescription pDesc, String seb) {
        Class endpointBeanClass = null;
        Class endpointInterfaceClass = null;
        WebServiceAttributes wsAttribsOnSEB = null;
        String wsdlLoc = null;
        // port type name defaults to the bean's simple class name
        String simpleSEBName = AnnotationHelper.getSimpleClassName(seb);
        String portTypeName = simpleSEBName;
        try {
            endpointBeanClass = configureEnvelopingStyle(pPort, seb);
            wsAttribsOnSEB = new WebServiceAttributes(endpointBeanClass);
            String sei = wsAttribsOnSEB.getEndpointInterface();
            if (sei != null) {
                portTypeName = AnnotationHelper.getSimpleClassName(sei);
                pPort.setProperty("JAX-WS.ServiceEndpointInterface", sei);
                endpointInterfaceClass =
                        Class.forName(sei, false, Thread.currentThread().getContextClassLoader());
                //TODO make sure that there is @WebService annotation on SEI
                WebServiceAttributes wsAttribsOnSEI =
                    new WebServiceAttributes(endpointInterfaceClass);
                wsdlLoc = wsAttribsOnSEI.getWsdlLocation();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to load Endpoint bean class", e);
        }

        // The computed port type name is only the fallback handed to getPortName, which may use a
        // name from the annotation instead.
        String portName = wsAttribsOnSEB.getPortName(portTypeName);
        // the SEI's wsdlLocation wins over the bean's
        if (wsdlLoc == null)
            wsdlLoc = wsAttribsOnSEB.getWsdlLocation();
        // When a WSDL location is known, only that location is recorded; service and port names
        // are left to be read from that WSDL. Otherwise a WSDL model is built from the bean and
        // SEI classes, with the SEI class null when none is named. The service and port names are
        // taken from that model, and a validation failure becomes a RuntimeException.
        if (wsdlLoc != null) {
            pDesc.setWsdlFileLocation(wsdlLoc);
        } else {
            ServiceEndpointInfo info = new ServiceEndpointInfo();
            info.setEndpointInterfaceClass(endpointInterfaceClass);
            info.setEndpointBeanClass(endpointBeanClass);
            WSDLGenerationModeler mappingModeler =
                new WSDLGenerationModeler(info, endpointBeanClass.getClassLoader());
            try {
                mappingModeler.buildModel();
            } catch (ValidationException e) {
                e.printStackTrace();
                throw new RuntimeException("Failed to build model for Endpoint bean class", e);
            }
            pDesc.setService(mappingModeler.getMappingModel().getWsdlServiceName());
            pPort.setWsdlPort(mappingModeler.getMappingModel().getPort().getName());
        }
        return portName;
    }

    /**
     * Returns null unless both reset arguments were non-null.
     */
    private WebServiceEndpoint getWebServiceEndpoint(String servletName) {
        if (this.webServicesDescriptor != null && this.servletConfig != null)
            return this.webServicesDescriptor.getWebServiceEndpoint(servletName);
        return null;
    }
}

package oracle.j2ee.ws.server.jaxws;

import com.oracle.webservices.impl.oc4j.deployment.AnnotationManager;
import com.oracle.webservices.impl.oc4j.deployment.ClassInfo;

import java.io.IOException;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.wsdl.WSDLException;

import oracle.j2ee.ws.common.tools.api.ValidationException;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.webservices.portability.EjbAdapter;

import org.w3c.dom.Element;

/**
 * Turns the web service annotations of an EJB into a WebServicesDescriptor.
 */
public interface EJBWebServiceAnnotationParser
{
    /**
     * Parses the web service annotations of an annotated EJB.
     * @param implBeanName name of the session bean
     * @param ejbClassInfo ClassInfo for ejb-class
     * @return WebServicesDescriptor that represents the annotations
     */
    WebServicesDescriptor parseAnnotatedBean(String implBeanName, ClassInfo ejbClassInfo, ClassLoader classLoader, ClassLoader appClassLoader,
                                             EjbAdapter classAdapter,
                                             Context ctx, AnnotationManager annotationManager) throws ValidationException, WSDLException, IOException, InstantiationException, NamingException;

    /**
     * Takes the DOM elements of a JAX-RPC mapping file and a web services document.
     */
    void init(Element jaxrpcMappingFile, Element j2eeWebServicesDoc);
    
}

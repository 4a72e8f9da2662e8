package oracle.j2ee.ws.server.portability.adapters;

import com.oracle.webservices.impl.oc4j.deployment.AnnotationManager;
import com.oracle.webservices.impl.oc4j.deployment.ClassInfo;
import com.oracle.webservices.impl.oc4j.deployment.ClassWrapperInfoImpl;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Stateless;
import javax.naming.NamingException;
import javax.wsdl.WSDLException;

import oracle.j2ee.ws.common.deployment.ServletImpl;
import oracle.j2ee.ws.common.deployment.ServletMappingImpl;
import oracle.j2ee.ws.common.tools.api.ValidationException;
import oracle.j2ee.ws.server.EJBWebServiceAnnotationParserFactory;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.jaxws.JaxWsEJBWebServiceAnnotationParser;
import oracle.j2ee.ws.server.jaxws.WebServiceAnnotationParser;
import oracle.j2ee.ws.server.jaxws.WebServiceAnnotationParserFactory;
import oracle.j2ee.ws.server.jaxws.WebServiceEndpointParser;
import oracle.j2ee.ws.server.jaxws.WebServiceEndpointServletInfo;
import oracle.webservices.portability.ContainerWebServicesDescriptor;
import oracle.webservices.portability.Servlet;
import oracle.webservices.portability.ServletMapping;
import oracle.webservices.portability.WarModuleRuntime;
import oracle.xml.parser.v2.XSLException;

import org.xml.sax.SAXException;

/**
 * This class manages parsing of the JSE annoatated classes and updating the
 * WarModuleRuntine with the new servlet mapping and servlet declaration.
 */
public class GenericWSWarAnnotationListener {
    private WarModuleRuntime warModule;

    private static Logger m_traceLogger = Logger.getLogger(GenericWSWarAnnotationListener.class.getName());

    /**
     * Every constructor replaces this list with the caller's list. New mappings are appended to it
     * in place, so the caller sees every generated mapping.
     */
    private List<ServletMapping> wsServletMappings = new Vector<ServletMapping>();

    private String databindingMode;
    private String[] servletInitParam;
    private File bindingFile;

    /**
     * When true, generated servlet declarations carry no load-on-startup value; otherwise they get
     * "1".
     */
    public boolean removeloadonstartup = false;

    public GenericWSWarAnnotationListener(WarModuleRuntime warModule, List<ServletMapping> servletMappings) {
        this.wsServletMappings = servletMappings;
        this.warModule = warModule;
    }

    public GenericWSWarAnnotationListener(WarModuleRuntime warModule, List<ServletMapping> servletMappings,
            String[] servletInitParam) {
        this.wsServletMappings = servletMappings;
        this.warModule = warModule;
        this.servletInitParam = servletInitParam;
    }

    public GenericWSWarAnnotationListener(WarModuleRuntime warModule, List<ServletMapping> servletMappings,
            String[] servletInitParam, boolean removeloadonstartup) {
        this.wsServletMappings = servletMappings;
        this.warModule = warModule;
        this.servletInitParam = servletInitParam;
        this.removeloadonstartup = removeloadonstartup;
    }

    /**
     * Runs a full parse but discards the resulting descriptor.
     */
    public void parseAnnotatedClass(ClassInfo annotatedClass, AnnotationManager annotationManager,
            ClassLoader classLoader) throws ValidationException, WSDLException {
        parseAnnotatedClass(annotatedClass, annotationManager, classLoader, false);
    }

    /**
     * Parse annotated WS class.
     * When webXmlOnly is true, only the servlet declaration and mappings are added to the web.xml,
     * the annotations are not parsed into a web services descriptor.
     * @param annotatedClass
     * @param annotationManager
     * @param classLoader
     * @param webXmlOnly
     * @return the web services descriptor
     * @throws ValidationException
     * @throws WSDLException
     */
    public WebServicesDescriptor parseAnnotatedClass(ClassInfo annotatedClass, AnnotationManager annotationManager,
    		ClassLoader classLoader, boolean webXmlOnly) throws ValidationException, WSDLException {
      return parseAnnotatedClass(annotatedClass, annotationManager, classLoader, webXmlOnly, null);
    }

    /**
     * Parse annotated WS class.
     * When webXmlOnly is true, only the servlet declaration and mappings are added to the web.xml,
     * the annotations are not parsed into a web services descriptor.
     * @param annotatedClass
     * @param annotationManager
     * @param classLoader
     * @param webXmlOnly
     * @param wsd
     * @return the web services descriptor, or null if the class is not a web service endpoint
     * @throws ValidationException
     * @throws WSDLException
     */
    @SuppressWarnings("unchecked")
    public WebServicesDescriptor parseAnnotatedClass(ClassInfo annotatedClass, AnnotationManager annotationManager,
            ClassLoader classLoader, boolean webXmlOnly, WebServicesDescriptor wsd) throws ValidationException, WSDLException {
        // With no war module set, nothing is parsed and wsd comes back unchanged.
        if (warModule != null) {
            WebServiceEndpointServletInfo info = WebServiceEndpointParser.parse(annotatedClass);

            // A class that is not an endpoint leaves the module untouched and yields null, even
            // when a wsd was passed in.
            if (info == null) {
                return null;
            }
            String className = annotatedClass.getName();

            ServletImpl servletDescriptor = new ServletImpl();

            // Honor servlet declarations already present in web.xml
            List<Servlet> existingServletDescriptors = findServletClassNameInWebXml(className);

            // Is the WS class present in declared servlets?
            if (existingServletDescriptors != null && !existingServletDescriptors.isEmpty()) {
                if (!webXmlOnly) {
                    // Each pass overwrites wsd, so with several matching servlets only the last
                    // one's descriptor is returned.
                    for (Servlet sd : existingServletDescriptors) {
                        WebServiceAnnotationParser wsal = new WebServiceAnnotationParser();

                        // Set attributes
                        if (databindingMode != null) {
                            wsal.setDatabindingMode(databindingMode);
                        }

                        if (bindingFile != null) {
                            wsal.setBindingFile(bindingFile);
                        }

                        wsd = wsal.parseAnnotatedClass(annotatedClass, classLoader, this.warModule.getSourceContext(),
                                sd.getName(), this.warModule, annotationManager).getWebServicesDescriptor();
                    }
                }
            } else {

                servletDescriptor.setServletClass(info.getServletClass());

                servletDescriptor.setServletName(info.getServletName());

                if (!removeloadonstartup)
                   servletDescriptor.setLoadOnStartup("1");

                // Add servlet mappings
                for (String urlPattern : info.getUrlPatterns()) {

                    ServletMapping m = new ServletMappingImpl(info.getServletName(), urlPattern);

                    addServletMapping(m);
                    m_traceLogger.log(Level.INFO, "Adding Servlet Mapping with URL pattern " + m.getURLPattern()
                            + " for annotated WebService class  " + annotatedClass.getName());
                }

                // findServletClassNameInWebXml matches on this init param, so the declaration can
                // later be recognised as belonging to this class.
                servletDescriptor.addInitParam("Oracle.JAX-WS.ServiceEndpointBean", className);

                if (servletInitParam != null) {
                    for (int i = 0; i < servletInitParam.length; i++) {
                        // Parse, validate and add to descriptor
                        int equalsIndex = servletInitParam[i].indexOf('=');
                        if (equalsIndex == -1) {
                            throw new ValidationException("servletInitParam must be of the format name=value but found "
                                    + servletInitParam[i]);
                        }

                        String name = servletInitParam[i].substring(0, equalsIndex);

                        String value = servletInitParam[i].substring(equalsIndex + 1);

                        servletDescriptor.addInitParam(name, value);
                    }
                }

                try {
                    // Failures to save are reported to the caller; the servlet is then not added
                    // to the module.
                    servletDescriptor.saveChangesToDom();
                } catch (SAXException e) {
                    throw new ValidationException("Unable to save servlet declaration for " + className, e);
                } catch (XSLException e) {
                    throw new ValidationException("Unable to save servlet declaration for " + className, e);
                } catch (IOException e) {
                    throw new ValidationException("Unable to save servlet declaration for " + className, e);
                }

                this.warModule.addServlet(servletDescriptor);

                if (!webXmlOnly) {
                    // Annotations
                    boolean isEjb = (annotatedClass.getAnnotation(Stateless.class.getName()) != null);

                    if (isEjb) {

                        JaxWsEJBWebServiceAnnotationParser parser = (JaxWsEJBWebServiceAnnotationParser) EJBWebServiceAnnotationParserFactory.getEJBWebServiceAnnotationParser(this.warModule.getSourceContext());

                        // Set attributes
                        if (databindingMode != null) {
                            parser.setDatabindingMode(databindingMode);
                        }

                        if (bindingFile != null) {
                            parser.setBindingFile(bindingFile);
                        }

                        // WSDL locations for EJB endpoints are resolved under "WEB-INF/wsdl/".
                        parser.setWsdlLocationPrefix("WEB-INF/wsdl/");

                        try {

                            // Only this EJB path passes the incoming wsd to the parser and stores
                            // the result in the war module. The plain path does neither.
                            wsd = parser.parseAnnotatedBean(null, annotatedClass, classLoader, classLoader, wsd, this.warModule.getSourceContext(), annotationManager);
                            updateWarModule(wsd);
                        } catch (IOException e) {
                            throw new ValidationException("Unable to parse annotated bean " + className, e);
                        } catch (InstantiationException e) {
                            throw new ValidationException("Unable to parse annotated bean " + className, e);
                        } catch (NamingException e) {
                            throw new ValidationException("Unable to parse annotated bean " + className, e);
                        }
                    } else {

                        WebServiceAnnotationParser wsal = WebServiceAnnotationParserFactory.getWebServiceAnnotationParser(this.warModule.getSourceContext());

                        // Set attributes
                        if (databindingMode != null) {
                            wsal.setDatabindingMode(databindingMode);
                        }

                        if (bindingFile != null) {
                            wsal.setBindingFile(bindingFile);
                        }

                        wsd = wsal.parseAnnotatedClass(annotatedClass, classLoader, this.warModule.getSourceContext(),
                                info.getServletName(), this.warModule, annotationManager).getWebServicesDescriptor();
                    }
                }
            }
        }
        return wsd;
    }

    /**
     * Reuses the module's container descriptor or creates one. Its internal descriptor is
     * replaced, not merged, and the container is then written back to the module.
     */
    private void updateWarModule(WebServicesDescriptor wsd) {
        ContainerWebServicesDescriptor webServicesDescriptorContainer = warModule.getWebServicesDescriptor();

        if (webServicesDescriptorContainer == null) {
            webServicesDescriptorContainer = new GenericWebServicesDescriptor();
        }

        webServicesDescriptorContainer.setInternal(wsd);
        warModule.setWebServicesDescriptor(webServicesDescriptorContainer);
    }

    /**
     * Parse annotated WS class.
     * See comments on this method with signature parseAnnotatedClass(ClassInfo, AnnotationManager, ClassLoader, boolean, WebServicesDescriptor)
     * @param annotatedClass
     * @param classLoader
     * @param annotationManager
     * @throws ValidationException
     * @throws WSDLException
     */
    public void parseAnnotatedClass(Class annotatedClass, ClassLoader classLoader, Object annotationManager)
            throws ValidationException, WSDLException {
        // annotationManager must be an AnnotationManager, or the casts throw ClassCastException.
        ClassInfo classInfo = ClassWrapperInfoImpl.getOrCreateWrapper(annotatedClass,
                (AnnotationManager) annotationManager);

        parseAnnotatedClass(classInfo, (AnnotationManager) annotationManager, classLoader);
    }

    /**
     * Checks if servletClassname is present as a webservice servlet in the war's declared servlet's.
     * The webservice servlet class name is searched for in three locations:
     *
     * 1.the servlet class.
     * 2.the init param oracle.webservices.servlet.class.
     * 3.the init param Oracle.JAX-WS.ServiceEndpointBean.
     *
     * @param servletClassname
     * @return the matching servlets, or null if servletClassname is null
     */
    @SuppressWarnings("unchecked")
    private List<Servlet> findServletClassNameInWebXml(String servletClassname) {
        if (servletClassname == null) {
            return null;
        }
        // Returns an empty list, not null, when nothing matches.
        List<Servlet> ret = new Vector<Servlet>();
        // iterate through all servlet definitions
        for (Object o : this.warModule.getServlets()) {
            Servlet servletDescriptor = (Servlet) o;

            // servlet class
            String clsName = servletDescriptor.getClassName();
            if (servletClassname.equals(clsName)) {
                ret.add(servletDescriptor);
                // The continue statements add each servlet at most once, even when it matches at
                // more than one of the three locations.
                continue;
            }

            // servlet initParam oracle.webservices.servlet.class
            String property = (String) servletDescriptor.getInitParams().get("oracle.webservices.servlet.class");
            if (servletClassname.equals(property)) {
                ret.add(servletDescriptor);
                continue;
            }

            // servlet initParam Oracle.JAX-WS.ServiceEndpointBean
            property = (String) servletDescriptor.getInitParams().get("Oracle.JAX-WS.ServiceEndpointBean");
            if (servletClassname.equals(property)) {
                ret.add(servletDescriptor);
                continue;
            }
        }
        return ret;
    }

    /**
     * Get WebService servlet mappings
     * @return the list of servlet mappings
     */
    public List<ServletMapping> getWSServletMappings() {

        return this.wsServletMappings;
    }

    /**
     * A colliding pattern gets the smallest free integer suffix: if "/Echo" and "/Echo0" are
     * taken, the mapping becomes "/Echo1". Only mappings in this listener's list are checked.
     */
    private void addServletMapping(ServletMapping m) {

        String urlPattern = m.getURLPattern();

        if (urlPatternExists(urlPattern)) {
            // Derive a unique URL pattern.
            int i = 0;
            for (i = 0; urlPatternExists(urlPattern + i); i++) {
            }
            // Update mapping
            m.setURLPattern(urlPattern + i);
        }

        // The list is mutated directly; there is no copy.
        this.wsServletMappings.add(m);
    }

    /*
     * Check if there is already a similar URL pattern
     * @param urlPattern url pattern to check
     * @return true if similar pattern found, else false
     */
    private boolean urlPatternExists(String urlPattern) {

        Iterator<ServletMapping> iterator = this.wsServletMappings.iterator();

        while (iterator.hasNext()) {
            if (urlPattern.equals(iterator.next().getURLPattern()))
                return true;
        }

        return false;
    }

    /**
     * Get databinding mode
     * @return databinding mode
     */
    public String getDatabindingMode() {
        return this.databindingMode;
    }

    /**
     * Set databinding mode
     * @param databindingMode
     */
    public void setDatabindingMode(String databindingMode) {
        this.databindingMode = databindingMode;
    }

    /**
     * Get binding file
     * @return binding file
     */
    public File getBindingFile() {
        return this.bindingFile;
    }

    /**
     * Set binding file
     * @param bindingFile binding file
     */
    public void setBindingFile(File bindingFile) {
        this.bindingFile = bindingFile;
    }
}

/*
 * Maps each web service port in a web application to the URL pattern of the servlet that serves
 * it, using the servlets and servlet mappings of the deployment's web.xml. create walks the
 * servlets and builds a port mapping from the endpoint class's web service attributes or, failing
 * that, from the web services descriptor entry. It then attaches the servlet's URL pattern and,
 * for REST-capable endpoints, adds GET and POST variants. getURLPattern looks a port up in the
 * resulting list.
 */
package oracle.j2ee.ws.server.provider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.RestUtils;
import oracle.j2ee.ws.common.jaxws.ServiceEndpointInfo;
import oracle.j2ee.ws.common.jaxws.WSDLEndpointAttributesFactory;
import oracle.j2ee.ws.common.metadata.WSDLEndpointAttributes;
import oracle.j2ee.ws.server.deployment.WebServiceEndpoint;
import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.webservices.portability.Servlet;
import oracle.webservices.portability.ServletMapping;
import oracle.webservices.portability.WarModule;

public class PortURLPatternMappings {
    // Servlet classes that are never treated as web service endpoints
    private static List<String> systemServlets
        = Arrays.asList("oracle.jsp.runtimev2.JspServlet",
                        "oracle.oc4j.rmi.tunnelling.TunnelledRmiServlet",
                        "com.evermind.server.jms.HTTPJMSRequestHandler",
                        "com.evermind.server.http.SSIServlet",
                        "com.evermind.server.http.CGIServlet");

    /**
     * Filled only by create, in servlet order; getURLPattern returns the first match, so list
     * order decides between entries that could both match.
     */
    private List<BaseEndpointPortMapping> endpointMappings;

    /**
     * Port identity plus the servlet and URL pattern serving it; a null serviceName lets the entry
     * match a port of that name in any service.
     */
    private static class BaseEndpointPortMapping {
        QName serviceName; // null means doesn't matter
        String portName;
        String servletName;
        String urlPattern;
    }

    /**
     * Built from attributes of a loadable endpoint class. Its extra fields are only recorded here,
     * and create tests for this subtype to decide which builder to call again for the REST
     * variants.
     */
    private static class EndpointPortMapping extends BaseEndpointPortMapping {
        String wsdlLocation;
        Class endpointBeanClass;
        Class interfaceClass;
    }
    
    /**
     * Port names are compared exactly, and an entry with a service name must also match
     * serviceName. Returns null when no entry fits, and also when the matching entry's servlet had
     * no URL pattern.
     */
    public String getURLPattern(String wsdlLocation, QName serviceName, String portName) {
       for (BaseEndpointPortMapping endpointMapping: endpointMappings) {
           if (endpointMapping.serviceName == null) {
               if (endpointMapping.portName.equals(portName)) {
                   return endpointMapping.urlPattern;
               }
           } else {
               if (endpointMapping.serviceName.equals(serviceName) &&
                   endpointMapping.portName.equals(portName)) {
                   return endpointMapping.urlPattern;
               }
           }
           
       }
       return null;
    }
    
    public static PortURLPatternMappings create(ServletConfig config, WebServicesDescriptor wsd) throws ServletException {
        PortURLPatternMappings mappings = new PortURLPatternMappings();
        mappings.endpointMappings = new ArrayList<BaseEndpointPortMapping>();
        WarModule warModule = PlatformAdapterManager.getInstance().getDeploymentAdapter().getWebXML(config);
        Map<String,String> servlet2urlPatterns = new HashMap<String,String>();
        for (ServletMapping servletMapping : warModule.getServletMappings()) {
            if (!servlet2urlPatterns.containsKey(servletMapping.getServletName())) {
                // Put it there regardless of whether it starts or ends with *
                servlet2urlPatterns.put(servletMapping.getServletName(),servletMapping.getURLPattern());
            } else {
                // If it already exists, replace only if it ends with /*
                String existing = servlet2urlPatterns.get(servletMapping.getServletName());
                if (existing.endsWith("/*")) {
                    servlet2urlPatterns.put(servletMapping.getServletName(),servletMapping.getURLPattern());
                }
            }
        }
        for (Servlet servlet : warModule.getServlets()) {
            // Get the WebServiceEndpoint for this servlet; it can be null
            WebServiceEndpoint endpoint = (wsd != null) ? wsd.getWebServiceEndpoint(servlet.getName()) : null; 
            
            // The attribute-based mapping is tried first; the descriptor-based one is used only
            // when the class cannot be loaded or yields no endpoint attributes.
            BaseEndpointPortMapping endpointMapping = getEndpointPortMapping(servlet, endpoint);
            if (endpointMapping == null) {
                endpointMapping = getEndpointPortMappingNoAnnotation(servlet, endpoint);
            }
            if (endpointMapping != null) {
                String urlPattern = servlet2urlPatterns.get(endpointMapping.servletName);
                if (urlPattern != null && urlPattern.endsWith("/*")) {
                    urlPattern = urlPattern.substring(0, urlPattern.length() - 2);
                }
                endpointMapping.urlPattern = urlPattern;
                mappings.endpointMappings.add(endpointMapping);

                if (isRestEndpoint(endpoint))
                {
                    // we need to establish default mappings for the two port names aka GET and POST
                    // the URL patterns are assumed to be same.
                    BaseEndpointPortMapping getEndpointMapping = (endpointMapping instanceof EndpointPortMapping) ? getEndpointPortMapping(servlet, endpoint) : getEndpointPortMappingNoAnnotation(servlet, endpoint);
                    BaseEndpointPortMapping postEndpointMapping = (endpointMapping instanceof EndpointPortMapping) ? getEndpointPortMapping(servlet, endpoint) : getEndpointPortMappingNoAnnotation(servlet, endpoint);
                    if (getEndpointMapping != null && postEndpointMapping != null) {
                        getEndpointMapping.portName += "GET";
                        postEndpointMapping.portName += "POST";
                        // set the url pattern from the original value
                        getEndpointMapping.urlPattern = endpointMapping.urlPattern;
                        postEndpointMapping.urlPattern = endpointMapping.urlPattern;
                        // add the mappings
                        mappings.endpointMappings.add(getEndpointMapping);
                        mappings.endpointMappings.add(postEndpointMapping);
                        
                        // verify if the urlpatterns satisfy the constraints for the REST GET mapping
                        List<ServletMapping> svltlist = warModule.getServletMappings(servlet.getName());
                        // Checked against all mappings of this servlet, not only the single
                        // pattern chosen above; a failure aborts the whole create with a
                        // ServletException.
                        boolean restValidateUrlPattern = validateRESTUrlPatterns(svltlist);
                        if (!restValidateUrlPattern ) { 
                            throw new ServletException("Initialization Failed! "
                                    + "Missing required URL patterns for REST GET invocation for servlet "
                                    + servlet.getName());
                        }
                    }
                }
            }
            
        }
        return mappings;
    }

    /**
     * Builds a mapping purely from the web services descriptor. Returns null for the listed system
     * servlets or when the servlet has no descriptor endpoint; otherwise the service comes from
     * the descriptor's WSDL service and the port from the local part of its port name.
     */
    private static BaseEndpointPortMapping getEndpointPortMappingNoAnnotation(Servlet servlet,
                                                                                  WebServiceEndpoint endpoint) {
        String servletName = servlet.getName();
        String servletClassName = servlet.getClassName();

        if (systemServlets.contains(servletClassName)) return null;

        if (endpoint == null) {
            return null;
        }

        servletClassName = endpoint.getServletImplClassName();

        BaseEndpointPortMapping pm = new BaseEndpointPortMapping();
        pm.serviceName = endpoint.getWsdlService();
        pm.portName = endpoint.getPortName().getLocalPart();
        pm.servletName = servletName;
        return pm;
    }


    private static boolean validateRESTUrlPatterns(List restEndpointServletMappings) {
        // at least one mapping is required; a single mapping must end with *
        if (restEndpointServletMappings == null || restEndpointServletMappings.size() == 0 ) {
            return false;
        }
        else if (restEndpointServletMappings.size() == 1){
            oracle.webservices.portability.ServletMapping svltMapping =
                (oracle.webservices.portability.ServletMapping)restEndpointServletMappings.get(0);
            if (!svltMapping.getURLPattern().endsWith("*")){
                return false;
            }
        }
        return true;
    }

    /**
     * Loads the endpoint class through the thread context class loader, using the descriptor's
     * implementation class name when an endpoint is present and the web.xml class name otherwise.
     * Returns null for system servlets, for classes that cannot be loaded, and for classes that
     * produce no endpoint attributes.
     */
    private static BaseEndpointPortMapping getEndpointPortMapping(Servlet servlet,
                                                                                  WebServiceEndpoint endpoint) {
        String servletName = servlet.getName();
        String servletClassName = servlet.getClassName();

        if (systemServlets.contains(servletClassName)) return null;

        if (endpoint != null) {
            servletClassName = endpoint.getServletImplClassName();
        }

        Class servletClass = null;
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            if (servletClassName != null) {
                // Passing false defers static initialization, so scanning a servlet class does not
                // run its static code.
                servletClass = Class.forName(servletClassName, false, classLoader);
            }
        } catch(Exception e) {
            // Doesn't matter - just means the class isn't loadable for some reason - missing library, for example
        } catch(LinkageError e) {
            // Same as above - a dependency of the class could not be linked
        }

        if (servletClass == null) return null;

        ServiceEndpointInfo endpointInfo = new ServiceEndpointInfo(servletClass, classLoader);
        WSDLEndpointAttributes wsAttr = WSDLEndpointAttributesFactory.createEndpointAttributes(endpointInfo);
        if (wsAttr == null) return null;

        EndpointPortMapping pm = new EndpointPortMapping();
        pm.serviceName = wsAttr.getServiceName();
        pm.portName = wsAttr.getPortName();
        pm.servletName = servletName;
        pm.wsdlLocation = wsAttr.getWsdlLocation();
        pm.endpointBeanClass = servletClass;
        pm.interfaceClass = endpointInfo.getEndpointInterfaceClass();
        return pm;
    }

    /**
     * An endpoint counts as REST only if it declares REST support. With no WSDL definition that is
     * enough; otherwise the endpoint's port must have sibling HTTP bindings in that definition.
     */
    private static boolean isRestEndpoint(WebServiceEndpoint endpoint)
    {
        if (endpoint == null)
        {
            return false;
        }
        if (endpoint.isRestSupported())
        {
            Definition def = endpoint.getWSDLDefinition();
            if (def == null){
                return true;
            }
            QName portName = endpoint.getPortName();
            QName svcName = endpoint.getServiceName();
            Service svc = def.getService(svcName);
            Port port = svc.getPort(portName.getLocalPart());
            return RestUtils.hasSibingHttpBindings(def, port);
        }
        return false;
    }
}

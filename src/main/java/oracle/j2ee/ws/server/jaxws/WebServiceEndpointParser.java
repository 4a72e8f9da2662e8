/*
 * Decides whether a scanned class is a web service endpoint: a non-interface class carrying
 * @WebService or @WebServiceProvider. For such a class it builds servlet registration info whose
 * servlet name is the class name. The URL pattern comes from @Deployment's uriPath, else the
 * service name, else the simple class name plus Service, and is always given a leading slash. An
 * HTTP binding adds a second, wildcard pattern. The servlet class is WSServlet when the
 * jaxws.servlet system property is set and the provider servlet otherwise.
 */
package oracle.j2ee.ws.server.jaxws;

import com.oracle.webservices.impl.oc4j.deployment.AnnotationInfo;
import com.oracle.webservices.impl.oc4j.deployment.ClassInfo;

import javax.xml.ws.BindingType;

import oracle.j2ee.ws.common.metadata.AnnotationHelper;
import oracle.webservices.annotations.Deployment;

public class WebServiceEndpointParser {
    
    public static final String WEBSERVICE_SERVLET_CLASS = "oracle.j2ee.ws.server.provider.ProviderServlet";

    public static boolean isWebServiceEndpoint (ClassInfo cls) {
        if (cls == null) return false;
        if (cls.isInterface()) return false;
        
        return (AnnotationHelper.getWebServiceAnnotation(cls) != null 
            || AnnotationHelper.getWebServiceProviderAnnotation(cls) != null);
    }

    /**
     * Get service name from WebService/WebServiceProvider annotation
     * @param annotatedClass
     * @return
     */
    public static String getServiceName(ClassInfo annotatedClass) {
        AnnotationInfo wsAnnot = AnnotationHelper.getWebServiceAnnotation(annotatedClass);
        if (wsAnnot != null) {
            // @WebService is checked first, so its serviceName wins over @WebServiceProvider's
            // when a class carries both; the value may be blank, and getUrlPattern treats a blank
            // one as missing.
            return wsAnnot.getStringProperty("serviceName");
        }
        AnnotationInfo wsProviderAnnot = AnnotationHelper.getWebServiceProviderAnnotation(annotatedClass);
        if (wsProviderAnnot != null) {
            return wsProviderAnnot.getStringProperty("serviceName");
        }
        return null;
    }
    
    public static WebServiceEndpointServletInfo parse (ClassInfo cls) {
        if (!isWebServiceEndpoint (cls)) return null;
        WebServiceEndpointServletInfo info = new WebServiceEndpointServletInfo();
        String urlPattern = getUrlPattern (cls);
        info.addUrlPattern (urlPattern);
        if (isRestSupported (cls)) {
            info.addUrlPattern (urlPattern + "/*");
        }
        info.setServletName(cls.getName());
        // Any value of the property, even an empty one, selects WSServlet; only its absence
        // selects the provider servlet.
        if(System.getProperty("jaxws.servlet") != null) {
            info.setServletClass("oracle.j2ee.ws.server.jaxws.WSServlet");
        } else {
            info.setServletClass(WEBSERVICE_SERVLET_CLASS);
        }
        return info;
    }
    
    
    private static String getUrlPattern (ClassInfo cls) {
        String urlPattern = null;
        AnnotationInfo deploymentAnnotation = 
            cls.getAnnotation (Deployment.class.getName());
        if (deploymentAnnotation != null) {
            String uriPath = deploymentAnnotation.getStringProperty("uriPath");
            // A null, empty or whitespace-only uriPath is ignored and the service name is tried
            // next.
            if (!empty (uriPath)) {
                urlPattern = uriPath;
            }
        }
        if (urlPattern == null) {
            urlPattern = getServiceName(cls);
        }
        // For a class pkg.Echo with no uriPath and a blank serviceName this gives "EchoService",
        // which the next line turns into "/EchoService"; a uriPath of "calc" becomes "/calc".
        if (empty (urlPattern)) urlPattern = getSimpleClassName (cls.getName()) + "Service";
        if (urlPattern.charAt(0) != '/') urlPattern = "/" + urlPattern;
        return urlPattern;
    }
    
    
    private static boolean empty (String s) {
        return ((s == null) || (s.trim().length() == 0));
    }

    private static String getSimpleClassName(String clsName) {

        if (clsName != null)
            return clsName.substring(clsName.lastIndexOf(".") + 1,
                    clsName.length());
        return null;
    }
    
    private static boolean isRestSupported(ClassInfo cls) {
        AnnotationInfo bindingType = cls.getAnnotation(BindingType.class.getName());
        return (bindingType != null && "http://www.w3.org/2004/08/wsdl/http".equals
                (bindingType.getStringProperty("value")));
    }

}

package oracle.j2ee.ws.server;

import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import oracle.j2ee.ws.server.deployment.WebServicesDescriptor;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;

/**
 * This class contains configuration information necessary to instantiate
 * a JAXRPC web service processor.
 */
public class ProcessorConfig {

    private WebServicesDescriptor descriptor = null;
    private ServletContext servletContext = null;
    private String applicationName = null;
    private String portName = null;
    private URL interceptorConfig = null;
    private String servletName = null;

    /**
     * The application name is always derived from the deployment adapter here, because both public
     * constructors pass null for it.
     */
    private ProcessorConfig(ServletContext servletContext,
                            WebServicesDescriptor webservicesDescriptor,
                            String applicationName,
                            String servletName,
                            URL interceptorConfig) {
        this.servletContext = servletContext;
        this.descriptor = webservicesDescriptor;
        this.servletName = servletName;
        this.interceptorConfig = interceptorConfig;

        if (servletName != null) {
          // The port name is the text after the first '#'. "Svc#MyPort" gives "MyPort", and "Svc#"
          // gives an empty string, which is kept.
          int poundIdx = servletName.indexOf("#");
          if (poundIdx >= 0) {
            this.portName = servletName.substring(poundIdx + 1);
          }
        }

        // If there is no '#', the whole servlet name is the port name. A null servlet name leaves
        // it null.
        if (this.portName == null) {
          this.portName = servletName;
        }

        if (applicationName != null) {
          this.applicationName = applicationName;
        } 
        else {
          this.applicationName =
            PlatformAdapterManager.getInstance().getDeploymentAdapter().getApplicationName(servletContext);
        }        
    }
    
    /**
     * Create a configuration for a web service processor.
     * @param servletContext servlet context of the host servlet
     * @param webservicesDescriptor deployment descriptor of the web service
     * @param servletName name of the host servlet
     * @param interceptorConfig interceptor configuration file for the web service
     * processor
     */
    public ProcessorConfig(ServletContext servletContext,
                           WebServicesDescriptor webservicesDescriptor,
                           String servletName,
                           URL interceptorConfig) {
        this (servletContext, webservicesDescriptor, null, servletName, interceptorConfig);
    }

    /**
     * Create a configuration for a web service processor.
     * @param servletConfig configuration of the host servlet
     * @param webservicesDescriptor deployment descriptor of the web service
     * @param interceptorConfig interceptor configuration file for the web service
     * processor
     */
    public ProcessorConfig(ServletConfig servletConfig,
                           WebServicesDescriptor webservicesDescriptor,                            
                           URL interceptorConfig) {
        this(servletConfig.getServletContext(), 
             webservicesDescriptor, 
             null, 
             servletConfig.getServletName(), 
             interceptorConfig);                 
    }

    public WebServicesDescriptor getDescriptor() {
        return descriptor;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getPortName() {
        return portName;
    }

    public URL getInterceptorConfig() {
        return interceptorConfig;
    }

    public String getServletName() {
      return servletName;
    }
}

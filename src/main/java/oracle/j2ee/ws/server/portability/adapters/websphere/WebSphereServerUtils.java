/*
 * Resolves a servlet's URL pattern on WebSphere by reading the web.xml in the current web
 * application's deployment directory rather than querying JMX.
 */
package oracle.j2ee.ws.server.portability.adapters.websphere;

import java.io.File;

import javax.servlet.ServletContext;

import oracle.as.jmx.framework.services.JMXSupport;
import oracle.j2ee.ws.common.deployment.WSEntityResolver;
import oracle.j2ee.ws.common.deployment.WebXML;
import oracle.j2ee.ws.server.ServletSupport;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.j2ee.ws.server.portability.adapters.GenericServerUtils;

public class WebSphereServerUtils extends GenericServerUtils {
    public WebSphereServerUtils() {
    }

    /**
     * Returns null when no current ServletContext is available, or when locating or reading
     * web.xml fails; such a failure is printed, not thrown. The directory comes from the
     * registered deployment adapter, and the parent's getURLPattern maps servletLink to its
     * pattern in that descriptor.
     */
    @Override
    public String getServletPath(JMXSupport jmx, String servletLink) {
        
        ServletContext servletContext = ServletSupport.getServletContext();
        if (servletContext != null) {
            try {
                File deploymentDirectory =
                    PlatformAdapterManager.getInstance().getDeploymentAdapter().getDeploymentDirectory(servletContext);
                File webInf = new File(deploymentDirectory, "WEB-INF");
                WebXML webXml =
                    new WebXML(new File(webInf, "web.xml"), false, new WSEntityResolver());
                return getURLPattern(webXml, servletLink);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}

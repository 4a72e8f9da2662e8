/*
 * Provides server-neutral answers to the ServerUtils lookups. Host and port addresses come from
 * the platform's port configuration. The context root and servlet paths come from the current
 * ServletContext and its WEB-INF/web.xml. The two address methods rely on getPort and
 * getSecurePort, which each try a fallback chain of ports; when no port resolves, the address
 * method returns a placeholder token. The servlet-path methods re-read web.xml on every call and
 * use the first URL pattern mapped to the servlet. Exporting and importing application PDD
 * archives always throws UnsupportedOperationException.
 */
package oracle.j2ee.ws.server.portability.adapters;

import java.io.InputStream;
import java.util.List;

import javax.management.ObjectName;
import javax.servlet.ServletContext;

import oracle.as.jmx.framework.services.JMXSupport;
import oracle.j2ee.ws.common.deployment.WSEntityResolver;
import oracle.j2ee.ws.common.deployment.WebXML;
import oracle.j2ee.ws.mgmt.server.mbean.portability.ServerUtils;
import oracle.j2ee.ws.server.ServletSupport;
import oracle.jrf.Port;
import oracle.jrf.PortConfig;
import oracle.jrf.PortabilityLayerException;
import oracle.jrf.ServerPlatformSupport;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.webservices.portability.ServletMapping;

public abstract class GenericServerUtils implements ServerUtils {
    public String getServerAddress(JMXSupport mbeanSupport, String sAMEntryName) {
        Port thePort = getPort();
        if (thePort == null) {
            // Returns a literal placeholder token instead of null, so callers always receive a
            // string even when no HTTP port is configured.
            return "${oracle.unknown.server.address}";
        }

        return thePort.getURLString();
    }

    public String getSecureServerAddress(JMXSupport mbeanSupport, String sAMEntryName) {
        Port thePort = getSecurePort();
        if (thePort == null) {
            return "${oracle.unknown.server.address}";
        }

        return thePort.getURLString();
    }

    public String getWebAppContextRoot(JMXSupport mbeanSupport, String link) {
        String contextPath = null;
        // If there is no current ServletContext, the method returns null. An exception from
        // getContextPath is swallowed, which also leaves the result null.
        ServletContext servletContext = ServletSupport.getServletContext();
        if (servletContext != null) {
            try {
                contextPath = servletContext.getContextPath();
            } catch (Exception e) {

            }
            // Strips one leading slash, so "/orders" becomes "orders" and the root context ""
            // stays "".
            if (contextPath != null && contextPath.startsWith("/")) {
                contextPath = contextPath.substring(1);
            }
        }
        return contextPath;
    }

    public String getServletPath(JMXSupport mbeanSupport, String link) {
        ServletContext servletContext = ServletSupport.getServletContext();
        if (servletContext != null) {
            InputStream is = null;
            try {
                // read web.xml and get the path mapping the servlet
                is = servletContext.getResourceAsStream("/WEB-INF/web.xml");
                // Any exception from opening or parsing web.xml is printed and ends in the null
                // return below. That includes whatever WebXML throws when the resource is absent.
                WebXML webXml = new WebXML(is, false, false, new WSEntityResolver());
                return getURLPattern(webXml, link);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The stream is closed on every path, and errors from close are ignored so they
                // cannot replace the result.
                try {
                    if (is != null)
                        is.close();
                } catch (Exception ee) {

                }
            }
        }

        return null;
    }

    public String getAlternateServletPath(JMXSupport mbeanSupport, String link) {
        ServletContext servletContext = ServletSupport.getServletContext();
        if (servletContext != null) {
            InputStream is = null;
            try {
                // read web.xml and get the path mapping the servlet
                is = servletContext.getResourceAsStream("/WEB-INF/web.xml");
                WebXML webXml = new WebXML(is, false, false, new WSEntityResolver());
                // Works the same way as getServletPath, but resolves the servlet's companion
                // WSForward mapping instead of the servlet's own mapping.
                return getAlternateURLPattern(webXml, link);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (is != null)
                        is.close();
                } catch (Exception ee) {

                }
            }
        }

        return null;
    }

    /*
     * When we have more than one servlet mapping per servlet we need to know which of all the mappings is actually our WSServlet Mapping.
     * The WSServlet Mapping is looked up under the servlet name with WSForward appended to it.
     */
    public static String getAlternateURLPattern(WebXML webXml, String servletLink) {
        String ret = null;
        // For a link "OrderServlet", this looks up mappings named "OrderServletWSForward". Only
        // the first mapping's pattern is returned, and null is returned if none exist.
        List<ServletMapping> servletMappings = webXml.getServletMappings(servletLink + "WSForward");
        if (servletMappings != null && servletMappings.size() > 0) {
            ret = servletMappings.get(0).getURLPattern();
        }
        return ret;

    }

    /**
     * When the servlet has several mappings, only the first one returned by WebXML is used. Null
     * means the servlet has no mapping.
     */
    protected String getURLPattern(WebXML webXml, String servletLink) {
        String ret = null;
        List<ServletMapping> servletMappings = webXml.getServletMappings(servletLink);
        if (servletMappings != null && servletMappings.size() > 0) {
            ret = servletMappings.get(0).getURLPattern();
        }
        return ret;
    }

    public String exportApplicationPDD(ObjectName applicationObjectName, String targetDirLoc)
            throws RuntimeException {
        // Always throws, whatever the arguments are.
        throw new UnsupportedOperationException("package and export application pdd zip file is not supported in WebSphere!");
    }

    public void importApplicationPDD(ObjectName applicationObjectName, String zipLoc) throws RuntimeException {
        throw new UnsupportedOperationException("import application pdd zip file is not supported in WebSphere!");
    }

    /**
     * Resolves the plain HTTP port in this order: cluster front-end, then front-end, then the
     * server's own port, stopping at the first non-null value. A PortabilityLayerException yields
     * null, which getServerAddress turns into the placeholder.
     */
    protected Port getPort() {
        Port thePort = null;

        try {
            ServerPlatformSupport sps = ServerPlatformSupportFactory.getInstance();

            PortConfig portConf = sps.getPortConfig();

            thePort = portConf.getClusterFrontEndHttpPort();
            if (thePort == null) {
                thePort = portConf.getFrontEndHttpPort();
                if (thePort == null) {
                    thePort = portConf.getHttpPort();
                }
            }
        } catch (PortabilityLayerException pe) {
            // no port available; callers handle null
        }

        return thePort;
    }

    /**
     * Resolves the SSL port using the same fallback order as getPort: cluster front-end, then
     * front-end, then the server's own SSL port.
     */
    protected Port getSecurePort() {
        Port thePort = null;

        try {
            ServerPlatformSupport sps = ServerPlatformSupportFactory.getInstance();

            PortConfig portConf = sps.getPortConfig();

            thePort = portConf.getClusterFrontEndHttpSslPort();
            if (thePort == null) {
                thePort = portConf.getFrontEndHttpSslPort();
                if (thePort == null) {
                    thePort = portConf.getHttpSslPort();
                }
            }
        } catch (PortabilityLayerException pe) {
            // no port available; callers handle null
        }

        return thePort;
    }
}

/*
 * Lists the web service endpoints deployed on a WebLogic server by walking its runtime MBeans
 * through JMX, and resolves a web module's context root. getWebservices finds the server runtime
 * and takes its application runtimes, looking below the current partition's runtime when a
 * partition name is available. It then queries each selected application's WseeV2Runtime MBeans
 * and turns their http ports into maps of strings. findWebAppComponentName links a service to its
 * web module by matching the service URI against each module's context root, and makeKey builds
 * the identity used to drop repeated entries. getWebAppContextRoot works on its own from the same
 * WebAppComponentRuntime MBeans.
 */
package oracle.j2ee.ws.server.portability.adapters.weblogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.jrf.ServerPlatformSupportFactory;
import oracle.webservices.portability.WSILPlatformAdapter;

/**
 *  This class is used to retrieve the WebServiceS list for a module
 */

public class WebLogicWSILPlatformAdapter implements WSILPlatformAdapter {

    @Override
    public List<Map<String, String>> getWebservices(MBeanServer mbs,
                                                    String appNodeName,
                                                    boolean isToplevel,
                                                    String serverUrl) {
        // Any Throwable, including a missing class or method, leaves partitionName null, so the
        // lookup falls back to the server-level application runtimes.
        String partitionName = null;
        try {
            partitionName = ServerPlatformSupportFactory.getInstance().getPartitionName();
        } catch (Throwable t) {
            // partition support unavailable; continue without a partition
        }
        
        List<Map<String, String>> results = new ArrayList<Map<String, String>>();
        try {
            ObjectName serverRt = getServerRuntimeMBean(mbs);
            
            ObjectName [] appRts = null;

            // when a partition is set, the application runtimes are looked up below the partition runtime
            if (partitionName != null) {
                // The partition runtime is the one whose ObjectName key property Name equals the
                // partition name; the loop stops at the first such entry.
                ObjectName[] partitionRts = (ObjectName [])mbs.getAttribute(serverRt, "PartitionRuntimes");
                ObjectName partitionRt = null;
                for (int i = 0; i < partitionRts.length; i++) {
                    ObjectName p = partitionRts[i];
                    if (partitionName.equals(p.getKeyProperty("Name"))) {
                        partitionRt = p;
                        break;
                    }
                }
                appRts = (ObjectName [])mbs.getAttribute(partitionRt, "ApplicationRuntimes");
            } else {
              appRts = (ObjectName [])mbs.getAttribute(serverRt, "ApplicationRuntimes");
            }

            for (int i = 0; i < appRts.length; i++) {
                ObjectName appRt = appRts[i];
                
                // With isToplevel set or no appNodeName, every application is visited; otherwise
                // only the one whose ObjectName Name key equals appNodeName is visited.
                if (isToplevel || appNodeName == null || appNodeName.equals(appRt.getKeyProperty("Name"))) {
                    String appName = (String)mbs.getAttribute(appRt, "Name");
                    String moduleName = null;

                    // The trailing wildcard matches every WseeV2Runtime MBean below this server
                    // and application runtime, whatever other key properties it carries.
                    ObjectName query =
                        new ObjectName(String.format("com.bea:ServerRuntime=%s,ApplicationRuntime=%s,Type=WseeV2Runtime,*",
                                                     (String)mbs.getAttribute(serverRt, "Name"),appName));
                    Set<ObjectName> wseeV2Rts = mbs.queryNames(query, null);

                    for (ObjectName wseeV2Rt : wseeV2Rts) {
                        String serviceName = (String)mbs.getAttribute(wseeV2Rt, "ServiceName");
                        String uri = (String)mbs.getAttribute(wseeV2Rt, "URI");
                        // moduleName is null when no web module's context root prefixes the URI;
                        // that null then goes into both the key and the modulename entry.
                        moduleName = findWebAppComponentName(mbs, appName, uri);
                        
                        ObjectName [] portRts = (ObjectName[])mbs.getAttribute(wseeV2Rt, "Ports");
                        for (int k = 0; k < portRts.length; k++) {
                            ObjectName portRt = portRts[k];
                            String protocol = (String)mbs.getAttribute(portRt, "TransportProtocolType");
                            // only ports with the http transport are listed
                            if ("http".equals(protocol)) {
                                String name = (String)mbs.getAttribute(portRt, "PortName");
                                if (name == null || name.trim().length() == 0) {
                                    // PortName is empty, use the Name instead
                                    name = (String)mbs.getAttribute(portRt, "Name");
                                }
                                String key = makeKey(appName, moduleName, serviceName, name);

                                // A linear scan of the entries collected so far; only the key
                                // string decides whether this port is already listed.
                                boolean duplicate = false;
                                for (Map<String, String> entry : results) {
                                    if (key.equals(entry.get("key"))) {
                                        duplicate = true;
                                        break;
                                    }
                                }

                                if (! duplicate) {
                                    Map<String, String> wsee = new HashMap<String, String>();

                                    wsee.put("key", key);
                                    wsee.put("appname", appName);
                                    wsee.put("servicename", serviceName);
                                    // ctx is serverUrl with the URI appended as-is; no slash is
                                    // inserted or removed between them.
                                    wsee.put("ctx", serverUrl + uri);
                                    wsee.put("endpointname", name);
                                    wsee.put("modulename", moduleName);

                                    results.add(wsee);
                                    // Leaving the port loop here means each service yields at most
                                    // one entry, the first http port whose key is new; later http
                                    // ports of the same service are not examined.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed and rethrown unchecked, so callers get either the complete
            // list or an exception, never a partial list.
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return results;
    }

    /**
     * Joins the four parts with a comma after each one, including the last, so ("app", "mod",
     * "Svc", "Port") gives "app,mod,Svc,Port,". StringBuffer writes a null part as the text null.
     */
    private static final String makeKey(String appName, String moduleName, String serviceName, String name) {
        return new StringBuffer().append(appName).append(",").append(moduleName).append(",").
            append(serviceName).append(",").append(name).append(",").toString();
    }
    
    private ObjectName getServerRuntimeMBean(MBeanServer mbs)
        throws Exception {
        // Returns the first ServerRuntime name the query set yields, or null when the MBean server
        // has none; with several matches, the choice depends on the set's iteration order.
        ObjectName query = new ObjectName("com.bea:Type=ServerRuntime,*");
        Set<?> queryResult = mbs.queryNames(query, null);
        if (! queryResult.isEmpty()) {
            return (ObjectName)queryResult.iterator().next();
        }

        return null;
    }

    @Override
    public String getWebAppContextRoot(MBeanServer mbs, String appName, String moduleName) {
        try {
            String query =
                new StringBuffer("com.bea:").
                append("ApplicationRuntime=").append(appName).
                append(",Type=WebAppComponentRuntime").
                append(",*").toString();
            ObjectName webAppName = null;
            Set<?> names = mbs.queryNames(new ObjectName(query), null);
            Iterator<?> iter = names.iterator();
            while (iter.hasNext()) {
                ObjectName on = (ObjectName)iter.next();

                String compname =
                    (String)mbs.getAttribute(on, "ComponentName");
                if (compname.equals(moduleName)) {
                    // match
                    webAppName = on;
                    break;
                }

                // Names without a leading slash have already been compared exactly, so only
                // slash-prefixed names get the second comparison, e.g. /orders matches moduleName
                // orders.
                if (!compname.startsWith("/")) {
                    continue;
                }

                // strip off leading slash.
                String str = compname.substring(1);
                if (str.equals(moduleName)) {
                    // match
                    webAppName = on;
                    break;
                }
            }

            if (webAppName != null) {
                StringBuffer sb = new StringBuffer();
                sb.append((String)mbs.getAttribute(webAppName, "ContextRoot"));
                ObjectName[] servlets = 
                    (ObjectName[]) mbs.getAttribute(webAppName, "Servlets");
                if (servlets != null) {
                    for (int i = 0; i < servlets.length; i++) {
                        String servletPath = (String)
                            mbs.getAttribute(servlets[i], "ServletPath");
                        if (servletPath != null && servletPath.endsWith("/*")) {
                            if (!servletPath.startsWith("/")) {
                                sb.append("/");
                            }
                            sb.append(servletPath.substring(0, servletPath.length()-2));
                        }
                    }
                }
                return sb.toString();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return null;
    }

    /**
     * Returns the ComponentName of the first web module whose ContextRoot starts epUri and is
     * directly followed by a slash, or null when none does.
     */
    private String findWebAppComponentName(MBeanServer mbs,
                                           String appName,
                                           String epUri) {
        try {
            String query =
                new StringBuffer("com.bea:").
                append("ApplicationRuntime=").append(appName).
                append(",Type=WebAppComponentRuntime").
                append(",*").toString();

            Set<?> names = mbs.queryNames(new ObjectName(query), null);
            Iterator<?> iter = names.iterator();
            while (iter.hasNext()) {
                ObjectName webAppName = (ObjectName)iter.next();
                String ctxroot =
                    (String)mbs.getAttribute(webAppName, "ContextRoot");

                // indexOf must be 0 and the next character a slash, so /shop matches
                // /shop/OrderService but not /shopping/OrderService or the bare /shop; the length
                // test keeps charAt in range.
                int ndx = epUri.indexOf(ctxroot);
                if (ndx == 0 && epUri.length() > ctxroot.length()
                    && epUri.charAt(ndx + ctxroot.length()) == '/') {
                    return (String)
                        mbs.getAttribute(webAppName, "ComponentName");
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return null;
    }
}

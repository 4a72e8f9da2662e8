/*
 * Gives WSIL discovery on WebSphere no services and no context roots: getWebservices returns an
 * empty list and getWebAppContextRoot returns null.
 */
package oracle.j2ee.ws.server.portability.adapters.websphere;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import oracle.webservices.portability.WSILPlatformAdapter;

/**
 *  WSIL platform adapter for WebSphere; it lists no web services.
 */

public class WebSphereWSILPlatformAdapter 
    implements WSILPlatformAdapter {

    /**
     * Returns the first com.bea ServerRuntime name the MBean server reports, or null when there is
     * none.
     */
    private ObjectName getServerRuntimeMBean(MBeanServer mbs)
        throws Exception {
        ObjectName query = new ObjectName("com.bea:Type=ServerRuntime,*");
        Set<?> queryResult = mbs.queryNames(query, null);
        if (! queryResult.isEmpty()) {
            return (ObjectName)queryResult.iterator().next();
        }

        return null;
    }
    
    @Override
    public List<Map<String, String>> getWebservices(MBeanServer mbs,
                                                    String appNodeName,
                                                    boolean isToplevel,
                                                    String serverUrl) {
        
      // A new mutable ArrayList is created on each call, so a caller may add to it without
      // affecting later calls.
      List<Map<String, String>> results = new ArrayList<Map<String, String>>();
    
        return results;
    }

    /**
     * Returns null whatever the arguments, so no context root is ever reported.
     */
    @Override
    public String getWebAppContextRoot(MBeanServer mbs, String appName,
                                        String moduleName) {
        return null;
    }
    
}

/*
 * Supplies fixed WebLogic naming strings through the DMSNameAdapter interface. These are a
 * resource-pattern domain, a platform prefix, and noun types for applications, web services,
 * ports, operations and JAX-RS applications and resources. Each getter returns its static string
 * unchanged, and every value starts with "wls".
 */
package oracle.j2ee.ws.server.portability.adapters;

import oracle.webservices.portability.DMSNameAdapter;

public class WLSDMSNameAdapter implements DMSNameAdapter {
	/**
	 * The fields are static and not final, so every instance hands out the same values, and a
	 * reassignment would change them for all instances at once.
	 */
	private static String resourcePatternDomain = "wls";
	private static String applicationNounType = "wls_ear";
	private static String portNounType = "wls_webservice_port";
	private static String serviceNounType = "wls_webservice";
	private static String webservicesNounType = "wls_webservices";
	/**
	 * Holds the same text as resourcePatternDomain but is read through its own getter, so the two
	 * can differ if one is changed.
	 */
	private static String platformPrefix = "wls";
	private static String portsNounType = "wls_webservice_ports";
	private static String operationNounType = "wls_webservice_operation";
	private static String jaxrsAppsNounType = "wls_jaxrsapps";
	private static String jaxrsAppNounType = "wls_jaxrsapp";
	private static String jaxrsAppResourcesNounType = "wls_jaxrsapp_resources";
	private static String jaxrsAppResourceNounType = "wls_jaxrsapp_resource";

	public String getResourcePatternDomain() {
		return resourcePatternDomain;
	}

   public String getServiceNounType() {
      return serviceNounType;
    }
   
	public String getApplicationNounType() {
		return applicationNounType;
	}

    public String getPortNounType() {
      return portNounType;
    }
    
    public String getWebservicesNounType() { 
      return webservicesNounType;
    }
    
	public String getPlatformPrefix() {
		return platformPrefix;
	}

	@Override
	public String getPortsNounType() {
		return portsNounType;
	}

	@Override
	public String getWebserviceOperationNounType() {
		return operationNounType;
	}

    @Override
    public String getJaxrsAppsNounType() {
        return jaxrsAppsNounType;
    }
    
    @Override
    public String getJaxrsAppNounType() {
        return jaxrsAppNounType;
    }
    
    @Override
    public String getJaxrsAppResourcesNounType() {
        return jaxrsAppResourcesNounType;
    }
    
    @Override
    public String getJaxrsAppResourceNounType() {
        return jaxrsAppResourceNounType;
    }
}

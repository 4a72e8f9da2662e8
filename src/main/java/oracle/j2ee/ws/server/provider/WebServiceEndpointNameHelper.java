/*
 * Supplies the names a management layer uses to register a web service endpoint. The application,
 * module, service and port values are fixed at construction, while the noun types and the domain
 * are read from the platform's DMSNameAdapter on every call. The class also builds JMX object name
 * strings for operation and port MBeans, placing the module under an EJBModule or WebModule key
 * according to the module kind given at construction.
 */
package oracle.j2ee.ws.server.provider;

import javax.management.ObjectName;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.server.management.mbeans.ExtendedModelMBean;
import oracle.j2ee.ws.server.management.mbeans.WebServiceOperation;
import oracle.j2ee.ws.server.management.mbeans.WebServicePort;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.webservices.portability.DMSNameAdapter;
import oracle.webservices.portability.ManagementAdapter;
import oracle.webservices.provider.DynamicEndpointNameHelper;

public class WebServiceEndpointNameHelper extends DynamicEndpointNameHelper {
    /**
     * Replaced by the platform's deployment name when it is null or empty at construction.
     */
    private String applicationName;
    private String moduleName;
    /**
     * EJBs or WEBs, chosen by the ejbModule flag; it selects the module key in object names.
     */
    private String moduleType;
    private QName serviceName;
    private String portName;

    /**
     * Module-level noun types, returned on any platform whose prefix is not oc4j.
     */
    private final static String MODULE_TYPE_NOUN_TYPE = "wls_module";
    private final static String MODULE_NAME_NOUN_TYPE = "wls_context";

    /**
     * A null or empty application name is replaced by the current deployment name from
     * ServerPlatformSupportFactory; if that lookup throws, the name stays as given.
     */
    public WebServiceEndpointNameHelper(String application, boolean ejbModule, String module, QName service, String port) {
        this.applicationName = application;
        if (applicationName == null || applicationName.isEmpty()) {
            try {
                applicationName = ServerPlatformSupportFactory.getInstance().getApplication().getDeploymentName();
            } catch (Exception e) { // ignore
            }
        }
        if (ejbModule) {
            this.moduleType = "EJBs";
        } else {
            this.moduleType = "WEBs";
        }
        this.moduleName = module;
        this.serviceName = service;
        this.portName = port;
    }

    @Override
    public String getApplicationName() {
        return applicationName;
    }
    
    @Override
    public String getApplicationNounType() {
        // The management adapter is looked up on each call rather than stored, so these getters
        // follow whatever the platform adapter manager currently returns.
        ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();
        return managementAdapter.getDMSNameAdapter().getApplicationNounType();
    }

    @Override
    public String getResourcePatternDomain() {
        ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();
        return managementAdapter.getDMSNameAdapter().getResourcePatternDomain();
    }

    @Override
    public String getModuleType() {
        return moduleType;
    }

    @Override
    public String getModuleTypeNounType() {
        ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();
        DMSNameAdapter adapter = managementAdapter.getDMSNameAdapter();
        // An oc4j platform prefix gives no module-type noun type, so callers get null at this
        // level.
        if (adapter.getPlatformPrefix().equals("oc4j")) {
            return null;
        }
        return MODULE_TYPE_NOUN_TYPE;
    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    @Override
    public String getModuleNameNounType() {
        ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();
        DMSNameAdapter adapter = managementAdapter.getDMSNameAdapter();
        // The same oc4j rule as getModuleTypeNounType applies to the module-name noun type.
        if (adapter.getPlatformPrefix().equals("oc4j")) {
            return null;
        }
        return MODULE_NAME_NOUN_TYPE;
    }

    @Override
    public QName getServiceName() {
        return serviceName;
    }

    @Override
    public String getServiceNounType() {
        ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();
        return managementAdapter.getDMSNameAdapter().getServiceNounType();
    }

    @Override
    public String getWebservicesNounType() {
        ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();
        return managementAdapter.getDMSNameAdapter().getWebservicesNounType();
        
    }

    @Override
    public String getPlatformPrefix() {
        ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();
        return managementAdapter.getDMSNameAdapter().getPlatformPrefix();
    }

    @Override
    public String getWebserviceOperationNounType() {
        ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();
        return managementAdapter.getDMSNameAdapter().getWebserviceOperationNounType();
    }

    @Override
    public String getPortsNounType() {
        ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();
        return managementAdapter.getDMSNameAdapter().getPortsNounType();
    }

    @Override
    public String getPortName() {
        return this.portName;
    }

    @Override
    public String getPortNounType() {
        ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();
        return managementAdapter.getDMSNameAdapter().getPortNounType();
    }
    
    @Override
    public String createObjectName(ExtendedModelMBean mbean) {
        if (mbean instanceof WebServiceOperation) {
            return createObjectNameForMBean((WebServiceOperation)mbean);
        } else if (mbean instanceof WebServicePort) {
            return createObjectNameForMBean((WebServicePort)mbean);
        }
        return null;
        
    }

    /**
     * Builds
     * domain:j2eeType=WebServiceOperation,name=N[,inputName=I][,outputName=O],WebServicePort=P,WebService="S",EJBModule|WebModule=M,J2EEApplication=A.
     * The domain comes from the platform adapter, and the application comes from the MBean, not
     * from this helper's applicationName.
     */
    protected String createObjectNameForMBean(WebServiceOperation mbean) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getResourcePatternDomain());
        buffer.append(":j2eeType=WebServiceOperation,name=");
        buffer.append(quoteIfNecessary(mbean.getName()));
        String inputName = mbean.getInputName();
        // A null or empty input or output name leaves out its key entirely.
        if (inputName != null && inputName.length() > 0) {
            buffer.append(
                          ",inputName=" + quoteIfNecessary(inputName));
        }
        String outputName = mbean.getOutputName();
        if (outputName != null && outputName.length() > 0) {
            buffer.append(
                          ",outputName=" + quoteIfNecessary(outputName));
        }
        buffer.append(",WebServicePort=");
        buffer.append(quoteIfNecessary(mbean.getWebServicePort()));
        buffer.append(",");
        // the WebService key uses the string form of the service QName
        buffer.append("WebService");
        buffer.append("=");
        // ObjectName.quote is applied unconditionally because a QName string such as {urn:x}Svc
        // contains a colon, which an unquoted ObjectName value may not hold.
        buffer.append(ObjectName.quote(mbean.getWebService().toString()));

        // The module key follows the kind given at construction, not anything read from the MBean.
        if (moduleType.equals("EJBs")) {
            buffer.append(",EJBModule=" + quoteIfNecessary(mbean.getModule()));
        } else {
            buffer.append(",WebModule=" + quoteIfNecessary(mbean.getModule()));
        }
        
        buffer.append(",J2EEApplication=");
        buffer.append(quoteIfNecessary(mbean.getApplication()));
        return buffer.toString();
    }

    /**
     * Uses the same layout as the operation name without the input, output and port keys:
     * domain:j2eeType=WebServicePort,name=N,WebService="S",EJBModule|WebModule=M,J2EEApplication=A.
     */
    protected String createObjectNameForMBean(WebServicePort mbean) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getResourcePatternDomain());
        buffer.append(":j2eeType=WebServicePort,name=");
        buffer.append(quoteIfNecessary(mbean.getName()));
        buffer.append(",");
        // the WebService key uses the string form of the service QName
        buffer.append("WebService");
        buffer.append("=");
        buffer.append(ObjectName.quote(mbean.getWebService().toString()));
        if (moduleType.equals("EJBs")) {
            buffer.append(",EJBModule=" + quoteIfNecessary(mbean.getModule()));
        } else {
            buffer.append(",WebModule=" + quoteIfNecessary(mbean.getModule()));
        }
        
        buffer.append(",J2EEApplication=");
        buffer.append(quoteIfNecessary(mbean.getApplication()));
        return buffer.toString();
    }
}

/*
 * Parses a composite endpoint's slash-separated path into the names used to label its management
 * data: application (composite), module, revision, version, service and port. The constructor
 * fills every field once, and the getters return them unchanged. The noun-type getters instead ask
 * the platform management adapter's DMS name adapter on each call. The two
 * createObjectNameForMBean overloads join these fields with values taken from a port or operation
 * MBean to build its JMX object-name string, and createObjectName chooses between them.
 */
package oracle.j2ee.ws.server.provider;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.util.QNameUtils;
import oracle.j2ee.ws.server.management.mbeans.ExtendedModelMBean;
import oracle.j2ee.ws.server.management.mbeans.WebServiceOperation;
import oracle.j2ee.ws.server.management.mbeans.WebServicePort;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.webservices.portability.ManagementAdapter;
import oracle.webservices.provider.DynamicEndpointNameHelper;

public class CompositeEndpointNameHelper extends DynamicEndpointNameHelper {

    private String applicationName;

    private String moduleName;

    private String moduleType;

    private QName serviceName;

    private String portName;
    
    /**
     * Filled only when the module segment contains '*', from the text before the first '*';
     * otherwise null.
     */
    public String revision;
    /**
     * Filled only when the module segment contains '*', from the text between the first and second
     * '*'; otherwise null.
     */
    public String version;

    /**
     * Set only by the three-argument constructor; the two-argument one leaves it null.
     */
    public String topologyNodePath = null;

    private static final String MODULE_TYPE_NOUN_TYPE = "composite_module";

    private static final String MODULE_NAME_NOUN_TYPE = "context";
    
    /**
     * Runs all path parsing through the two-argument constructor first, then records the topology
     * node path.
     */
    public CompositeEndpointNameHelper(String pathInfo, String port, String topologyNodepath) throws IllegalArgumentException {
        this(pathInfo, port);
        topologyNodePath = topologyNodepath;
    }

    /**
     * The path needs at least three segments after the optional leading one, or indexing throws
     * ArrayIndexOutOfBoundsException; segments past those three are ignored.
     */
    public CompositeEndpointNameHelper(String pathInfo, String port) throws IllegalArgumentException {
        // A path with more than three segments carries an extra leading segment.
        String[] dnComponents = pathInfo.split("/");
        int index=0;
        if (dnComponents.length>3)
            index=1;
        // Example: "d/c!m*v/S" has three segments, so index starts at 0, giving domain "d",
        // composite "c!m*v" and service "S"; with "x/d/c!m*v/S" the same values are read starting
        // from index 1.
        String domainName = dnComponents[index++];
        String compositeDN = dnComponents[index++];
        this.serviceName = QNameUtils.getQuestionableQName(dnComponents[index++]);
        // A '!' separates application from module, so "c!m*v" gives application "c" and module
        // "m*v"; anything after a second '!' is dropped.
        if (compositeDN.contains("!")) {
            String[] compositeNameParts = compositeDN.split("!");
            this.applicationName = compositeNameParts[0];
            this.moduleName = compositeNameParts[1];
            // '*' separates revision from version, so "m*v" gives revision "m" and version "v",
            // and the stored module name becomes "m_v".
            if (this.moduleName.contains("*")) {
                String[] temp = this.moduleName.split("\\*");
                this.revision = temp[0];
                this.version = temp[1];
               this.moduleName=this.moduleName.replace('*', '_');
            }
        } else {
            // With no '!', the whole segment is the application and the module is "default".
            this.applicationName = compositeDN;
            this.moduleName = "default";
        }
        this.moduleType = "COMPOSITEs";
        this.portName = port;
    }

    /**
     * Returns the text before the first '/', or null when the string holds no '/'.
     */
    private String getDomain(String dn) {
        int idx = dn.indexOf('/');
        if (idx < 0) {
            return null;
        }
        return dn.substring(0, idx);
    }

    @Override
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * Same value as getApplicationName, but quoted by quoteIfNecessary for use inside an object
     * name.
     */
    public String getCompositeName() {
        return quoteIfNecessary(applicationName);
    }

    @Override
    public String getApplicationNounType() {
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

    /**
     * Builds the noun type as the platform prefix, an underscore and "composite_module".
     */
    @Override
    public String getModuleTypeNounType() {
        ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();
        String prefix = managementAdapter.getDMSNameAdapter().getPlatformPrefix();
        return prefix + "_" + MODULE_TYPE_NOUN_TYPE;

    }

    @Override
    public String getModuleName() {
        return moduleName;
    }

    /**
     * Builds the noun type as the platform prefix, an underscore and "context".
     */
    @Override
    public String getModuleNameNounType() {
        ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();
        String prefix = managementAdapter.getDMSNameAdapter().getPlatformPrefix();
        return prefix + "_" + MODULE_NAME_NOUN_TYPE;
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
    public String getPortsNounType() {
        ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();
        return managementAdapter.getDMSNameAdapter().getPortsNounType();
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
    public String getPortName() {
        return portName;
    }

    @Override
    public String getPortNounType() {
        ManagementAdapter managementAdapter = PlatformAdapterManager.getInstance().getManagementAdapter();
        return managementAdapter.getDMSNameAdapter().getPortNounType();
    }

    /**
     * Checks for an operation MBean before a port MBean and returns null for any other MBean type.
     */
    @Override
    public String createObjectName(ExtendedModelMBean mbean) {
        if (mbean instanceof WebServiceOperation) {
            return createObjectNameForMBean((WebServiceOperation) mbean);
        }
        if (mbean instanceof WebServicePort) {
            return createObjectNameForMBean((WebServicePort) mbean);
        }
        return null;
    }

    /**
     * The domain comes from getResourcePatternDomain, and each name-like value goes through
     * quoteIfNecessary. The input and output names are added only when they are non-null and
     * non-empty.
     */
    protected String createObjectNameForMBean(WebServiceOperation mbean) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getResourcePatternDomain());
        buffer.append(":");
        buffer.append("j2eeType");
        buffer.append("=");
        buffer.append("WebServiceOperation");
        buffer.append(",name=");
        buffer.append(quoteIfNecessary(mbean.getName()));

        String inputName = mbean.getInputName();
        if ((inputName != null) && (inputName.length() > 0)) {
            buffer.append(",inputName=" + quoteIfNecessary(inputName));
        }

        String outputName = mbean.getOutputName();
        if ((outputName != null) && (outputName.length() > 0)) {
            buffer.append(",outputName=" + quoteIfNecessary(outputName));
        }

        buffer.append(",");
        buffer.append("WebServicePort");
        buffer.append("=");
        buffer.append(quoteIfNecessary(mbean.getWebServicePort()));
        buffer.append(",");
        buffer.append("WebService");
        buffer.append("=");
        buffer.append(quoteIfNecessary(QNameUtils.getLocalPart(mbean.getWebService())));

        buffer.append(",WebModule=" + quoteIfNecessary(mbean.getModule()));
        buffer.append(",CompositeName=" + quoteIfNecessary(getApplicationName()));
        // Revision, Version and ServiceName are appended without quoting. If the constructor found
        // no '*', revision and version are null and appear as the text "null". ServiceName uses
        // QName.toString, which gives "{namespace}local", or just the local part when the
        // namespace is empty.
        buffer.append(",Revision=" + revision);
        buffer.append(",Version=" + version);
        buffer.append(",ServiceName="+serviceName);
        buffer.append(",J2EEApplication=");
        buffer.append(quoteIfNecessary(mbean.getApplication()));
        return buffer.toString();
    }

    /**
     * Builds the same key layout as the operation overload, but with j2eeType WebServicePort and
     * no operation, input, output or WebServicePort keys.
     */
    protected String createObjectNameForMBean(WebServicePort mbean) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getResourcePatternDomain());
        buffer.append(":");
        buffer.append("j2eeType");
        buffer.append("=");
        buffer.append("WebServicePort");
        buffer.append(",name=");
        buffer.append(quoteIfNecessary(mbean.getName()));
        buffer.append(",");
        buffer.append("WebService");
        buffer.append("=");
        buffer.append(quoteIfNecessary(QNameUtils.getLocalPart(mbean.getWebService())));

        buffer.append(",WebModule=" + quoteIfNecessary(mbean.getModule()));
        buffer.append(",CompositeName=" + quoteIfNecessary(getApplicationName()));
        buffer.append(",Revision=" + revision);
        buffer.append(",Version=" + version);
        buffer.append(",ServiceName="+serviceName);
        buffer.append(",J2EEApplication=");
        buffer.append(quoteIfNecessary(mbean.getApplication()));
        return buffer.toString();
    }
}

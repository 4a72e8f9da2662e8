/*
 * Holds one interceptor's configuration for one web service operation and exposes it as a model
 * MBean under its parent ServerOperationRuntime. As at global level, it keeps a lazily loaded
 * deployed cache and a staged copy as text, DOM element and object, writing the staged element to
 * the container config on deploy and emptying both sets on revert. Staged text is validated by the
 * port descriptor together with the global bean's and the port bean's staged objects, both found
 * through the container runtime by interceptor name and port. Marking this bean dirty also marks
 * that port bean dirty.
 */
package oracle.j2ee.ws.server.mgmt.runtime.mbean;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.management.IntrospectionException;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;

import oracle.dms.instrument.PhaseEvent;
import oracle.fabric.util.XMLUtil;
import oracle.j2ee.ws.common.mgmt.ConfigSerializer;
import oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorOperationRuntime;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorPortRuntime;
import oracle.j2ee.ws.common.mgmt.runtime.WSMWebServiceRes;
import oracle.j2ee.ws.common.util.ModelMBeanInfoBuilder;
import oracle.j2ee.ws.common.util.QNameUtils;
import oracle.j2ee.ws.server.provider.ProviderPlatformManager;
import oracle.webservices.management.ConfigException;
import oracle.webservices.management.OperationId;
import oracle.webservices.management.PortId;

import org.w3c.dom.Element;

public class ServerInterceptorOperationRuntime extends MBeanBase implements InterceptorOperationRuntime, ServerInterceptorOperationRuntimeMBean {

    /**
     * Parent operation bean that supplies the operation id, name and overloaded flag; null after
     * destroy, so those getters must not be used afterwards.
     */
    ServerOperationRuntime operationMBean;
    String interceptorName;
    /**
     * Staged and deployed sets, kept the same way as in the global bean; revert nulls all six.
     */
    String stagedConfig;
    Element stagedConfigElement;
    Object stagedConfigObject;
    Element deployedConfigElement;
    String deployedConfigString;
    Object deployedConfigObject;
    
    /**
     * Released in destroy; the getters return whatever is set, null when unset.
     */
    private PhaseEvent requestSensor;
    private PhaseEvent responseSensor;
    private PhaseEvent faultSensor;
    
    public ServerInterceptorOperationRuntime(ServerOperationRuntime parent, String interceptorName) {
        super(parent.getContainer(), parent);
        
        this.interceptorName = interceptorName;
        operationMBean = parent;
        operationMBean.addInterceptorOperation(this);
        // revert runs before register, so the caches are empty and the clean flag set before the
        // bean is visible in the MBean server.
        revert();
        register();
    }
    
    public void destroy() {

        // Clears state and unregisters, then releases each sensor and the parent link; nulling
        // each field makes a repeat call skip it.
        revert();
        unregister();
        if (requestSensor != null) {
            requestSensor.destroy();
            requestSensor = null;
        }
        if (responseSensor != null) {
            responseSensor.destroy();
            responseSensor = null;
        }
        if (faultSensor != null) {
            faultSensor.destroy();
            faultSensor = null;
        }

        if (operationMBean != null) {
            operationMBean.removeInterceptorOperation(this);
            operationMBean = null;
        }
    }
    
    /**
     * Runs after the MBean server drops this bean, so removal from the server also releases the
     * sensors and the parent link.
     */
    public void postDeregister() {
        super.postDeregister();
        destroy();
    }    

    /**
     * Loads the deployed set once. Unlike the global bean, nothing is fetched when the interceptor
     * has no operation serializer, so every call checks again and the values stay null. The stored
     * element is looked up by interceptor name and this bean's operation id; with none stored, the
     * serializer's default object is converted to DOM and text.
     */
    private void cacheDeployedConfig() {
        InterceptorGlobalDescriptor descriptor = getContainer().getRegistry().
            getInterceptorDescriptorByName(interceptorName);
        ConfigSerializer serializer = descriptor.getOperationSerializer();
        if (serializer 
            != null 
            && deployedConfigElement == null) {
            deployedConfigElement = getContainer().getConfig().getOperationConfig(interceptorName, getOperationId());
            try {
                if (deployedConfigElement == null) {
                    deployedConfigObject = serializer.getDefaultConfig();
                    deployedConfigElement = serializer.convertObjectsToDom(getContainer().getConfig().getDocument(), deployedConfigObject);
                    deployedConfigString = XMLUtil.stringFromElement(deployedConfigElement);
                } else {
                    deployedConfigObject = serializer.convertDomToObjects(deployedConfigElement, false);
                    deployedConfigString = XMLUtil.stringFromElement(deployedConfigElement);
                }
            } catch (ConfigException e) {
                // leave the element uncached, so the next call tries again; a default object
                // already built is kept
                deployedConfigElement = null;
                deployedConfigString = null;
                e.printStackTrace();
            }
        }        
    }    
        
    /**
     * Deployed object for this operation, or null without an operation serializer; staged edits do
     * not show here until deployed.
     */
    public Object getConfig() {
        if (deployedConfigObject == null) {
            cacheDeployedConfig();
        }
        
        return deployedConfigObject;
    }
    
    public void reconfigure() {
        // Empties this bean's caches, then asks the parent operation bean to reconfigure.
        revert();
        //reconfigure everything below
        operationMBean.reconfigure();
    }
    
    public OperationId getOperationId() {
        return operationMBean.getOperationId();
    }
    
    public ServerOperationRuntime getParent() {
        return operationMBean;
    }
    
    public String getdeployedConfig() {
        if (deployedConfigString == null) {
            cacheDeployedConfig();
        }        
        return deployedConfigString;
    }

    /**
     * The fallback is stored, so staged and deployed text match until a set or revert.
     */
    public String getstagedConfig() {
        if (stagedConfig == null) {
            stagedConfig = getdeployedConfig();
        }
        return stagedConfig;
    }

    public String getoperationName() {
        return operationMBean.getoperationName();
    }

    public String getinterceptorName() {
        return interceptorName;
    }

    /**
     * Same flow as the global setter, using the operation serializer. Non-null text is converted
     * and then validated by the port descriptor with the global bean's staged object and the port
     * bean's staged object for this operation's port; each of those falls back to its deployed
     * value when nothing is staged. Errors while reading them also land in the catch, which
     * restores this bean's staged fields. Success marks this bean and the port bean dirty and
     * deploys.
     */
    public void setstagedConfig(String stagedConfig) throws ConfigException {
        String oldStagedConfig = this.stagedConfig;
        Element oldStagedConfigElement = stagedConfigElement;
        Object oldStagedConfigObject = stagedConfigObject;
        try {
            InterceptorGlobalDescriptor globalDescriptor = getContainer().getRegistry().
            getInterceptorDescriptorByName(interceptorName);

            ConfigSerializer opSerializer = globalDescriptor.getOperationSerializer();
            if (opSerializer == null) {
                throw new ConfigException("Operation level configuration is not supported by " +
                    interceptorName);
            }
            // Null text stages the default and skips validation; a serializer with no default
            // leaves a null element to deploy.
            if (stagedConfig == null) {
                stagedConfigObject = opSerializer.getDefaultConfig();
                if (stagedConfigObject != null) {
                    stagedConfigElement = opSerializer.convertObjectsToDom(getContainer().getConfig().getDocument(), stagedConfigObject);
                    this.stagedConfig = XMLUtil.stringFromElement(stagedConfigElement);
                } else {
                    this.stagedConfig = null;
                    stagedConfigElement = null;
                }
            } else {
                this.stagedConfig = stagedConfig;
                stagedConfigElement = ServerInterceptorGlobalRuntime.elementFromString(stagedConfig);
                stagedConfigObject = opSerializer.convertDomToObjects(stagedConfigElement, isConfigurationValidationEnabled());

                // Looked up only for non-null text.
                Object globalConfig = 
                    getContainer().getRuntime().
                    getInterceptorGlobal(interceptorName).getStagedConfigObject();
                InterceptorPortRuntime portRuntime = getContainer().getRuntime().
                    getInterceptorPort(interceptorName, operationMBean.operationId.getPortId());
                portRuntime.getInterceptorPortDescriptor().validate(operationMBean.operationId, globalConfig, 
                    portRuntime.getStagedConfigObject(), stagedConfigObject);
            }
            setDirty();
            deploy();
        } catch(Exception ex) {
            this.stagedConfig = oldStagedConfig;
            stagedConfigElement = oldStagedConfigElement;
            stagedConfigObject = oldStagedConfigObject;
            if (ex instanceof ConfigException) {
                throw (ConfigException)ex;
            } else {
                throw new ConfigException(ex);
            }
        }
    }
    
    /**
     * Check-only counterpart of setstagedConfig that changes no field. The global and port lookups
     * sit before the try, so a ConfigException from them passes through directly and other
     * exceptions there are not wrapped; only parsing, conversion and validate errors are wrapped.
     * Schema validation follows the platform adapter or the validateWsmgmtXml system property.
     */
    public void validateConfig(String config) throws ConfigException {
        InterceptorGlobalDescriptor globalDescriptor = getContainer().getRegistry().
        getInterceptorDescriptorByName(interceptorName);

        ConfigSerializer opSerializer = globalDescriptor.getOperationSerializer();
        if (opSerializer == null) {
            throw new ConfigException("Operation level configuration is not supported by " +
                interceptorName);
        }

        Object globalConfig = 
            getContainer().getRuntime().getInterceptorGlobal(interceptorName).
            getStagedConfigObject();
        InterceptorPortRuntime portRuntime = getContainer().getRuntime().getInterceptorPort(interceptorName, 
            operationMBean.operationId.getPortId());
        try {
            portRuntime.getInterceptorPortDescriptor().validate(operationMBean.operationId, 
                globalConfig, portRuntime.getStagedConfigObject(), opSerializer.
                convertDomToObjects(ServerInterceptorGlobalRuntime.elementFromString(config), ProviderPlatformManager.getProviderPlatformAdapter().getXmlValidate() || Boolean.getBoolean("validateWsmgmtXml")));
        } catch(Exception ex) {
            if (ex instanceof ConfigException) {
                throw (ConfigException)ex;
            } else {
                throw new ConfigException(ex);
            }
        }
    }
    
    /**
     * Package-private and, unlike the global bean, stamps no deploy time. When dirty it stores the
     * staged element under the interceptor name and operation id, then empties every cache.
     */
    void deploy() {
        if (isdirty()) {
            
            getContainer().getConfig().setOperationConfig(interceptorName, getOperationId(), stagedConfigElement, false);
            revert();
        }
    }

    /**
     * Resets only this bean's clean flag; the port bean marked in setDirty keeps its own flag.
     */
    public void revert() {
        stagedConfig = null;
        stagedConfigElement = null;
        stagedConfigObject = null;
        deployedConfigElement = null;
        deployedConfigString = null;
        deployedConfigObject = null;
        setClean();
    }
    
    public void setDirty() {
        // Marks the port bean for the same interceptor and port dirty before this one, so the port
        // shows pending change from its operations. The cast throws ClassCastException if the
        // runtime returns another InterceptorPortRuntime type.
        ServerInterceptorPortRuntime port = (ServerInterceptorPortRuntime)
        getContainer().getRuntime().getInterceptorPort(interceptorName, 
            operationMBean.getOperationId().getPortId());
        port.setDirty();
        super.setDirty();
    }

    /**
     * Empty override: MBeanBase.postRegister is not run for this bean.
     */
    public void postRegister(Boolean registered) {
        
    }
    
    public PhaseEvent getRequestSensor() {
        return requestSensor;
    }
    
    public PhaseEvent getResponseSensor() {
        return responseSensor;
    }
    
    public PhaseEvent getFaultSensor() {
        return faultSensor;
    }

    public boolean getoverloaded() {
        return operationMBean.getoverloaded();
    }

    /**
     * Builds the name from the operation's port: application, module, service QName, port name and
     * VersionID when set, then operation and handler. An EJB 2.1 module name is always quoted
     * under EJBModule; a web module goes unquoted under WebModule.
     */
    public String createObjectName() {
        PortId portId = getOperationId().getPortId();
        Hashtable<String, String> keys = new Hashtable<String, String>();
        keys.put("j2eeType", "WSMHandlerOperationConfig");
        keys.put("J2EEServer", "standalone");
        keys.put("J2EEApplication", portId.getAppName());
        if (portId.isBasedOnEJB21()) {
            keys.put("EJBModule", ObjectName.quote(portId.getModuleName()));
        } else {
            keys.put("WebModule", portId.getModuleName());
        }
        keys.put("WebService", quoteIfNecessary(QNameUtils.qnameToString(portId.getServiceName())));
        keys.put("WebServicePort", portId.getPortName());
        if (portId.getVersionID() != null) {
            keys.put("VersionID", portId.getVersionID());
        }

        keys.put("operation", quoteIfNecessary(getoperationName()));
        String input = getOperationId().getInputName();
        // inputName and outputName appear only when non-empty: an operation with input name X and
        // an empty output name gets inputName=X alone.
        if (input != null && input.length() > 0)
            keys.put("inputName", input);
        String output = getOperationId().getOutputName();
        if (output != null && output.length() > 0)
            keys.put("outputName", output);

        keys.put("handler", interceptorName);
        return super.createObjectName(keys);
    }
    
    /**
     * Static: one map for every instance of this class, separate from the global bean's map.
     */
    private static Map infoCache = new HashMap();
    @Override
    public Map getMBeanInfoCache() {
        return infoCache;
    }

    /**
     * Unlike the global bean, this exposes operationName and overloaded, gives stagedConfig no
     * persistence policy, and lists validateConfig as the only operation; deploy and revert are
     * not listed.
     */
    protected ModelMBeanInfo createModelMBeanInfo(Locale locale)
                    throws NoSuchFieldException, NoSuchMethodException, IntrospectionException {
        ResourceBundle bundle = WSMWebServiceRes.getBundle(locale);

        ModelMBeanInfoBuilder builder = new ModelMBeanInfoBuilder(getClass());
        builder.setDescription(bundle.getString("WSMHandlerOperationConfig_desc"));

        ModelMBeanInfoBuilder.Attribute attribute;

        attribute = builder.addAttribute("eventProvider", boolean.class);
        attribute.setDescription(bundle.getString("event_provider"));

        attribute = builder.addAttribute("statisticsProvider", boolean.class);
        attribute.setDescription(bundle.getString("statistics_provider"));

        attribute = builder.addAttribute("stateManageable", boolean.class);
        attribute.setDescription(bundle.getString("state_manageable"));

        attribute = builder.addAttribute("objectName", java.lang.String.class);
        attribute.setDescription(bundle.getString("object_name"));
        attribute = builder.addAttribute("ObjectName", ObjectName.class);
        attribute.setDescription(bundle.getString("Object_Name"));

        /*
         * ServerInterceptorOperationRuntime
         */

        attribute = builder.addAttribute("deployedConfig", java.lang.String.class);
        attribute.setDescription(bundle.getString("deployedConfig"));

        attribute = builder.addAttribute("stagedConfig", java.lang.String.class);
        attribute.setDescription(bundle.getString("stagedConfig"));

        attribute = builder.addAttribute("interceptorName", java.lang.String.class);
        attribute.setDescription(bundle.getString("interceptorName"));

        attribute = builder.addAttribute("operationName", java.lang.String.class);
        attribute.setDescription(bundle.getString("operationName"));

        attribute = builder.addAttribute("dirty", boolean.class);
        attribute.setDescription(bundle.getString("dirty"));

        attribute = builder.addAttribute("overloaded", boolean.class);
        attribute.setDescription(bundle.getString("overloaded"));

        ModelMBeanInfoBuilder.Operation operation;

        /*
         * ServerInterceptorOperationRuntime
         */

        operation = builder.addOperation("validateConfig", void.class);
        operation.setDescription(bundle.getString("validateConfig"));
        operation.setImpact(ModelMBeanOperationInfo.ACTION);

        // Attaches the parameter to validateConfig, the only operation built.
        operation.addParameter("config", java.lang.String.class);

        return builder.getBeanInfo();
    }
}

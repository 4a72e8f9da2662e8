/*
 * Exposes one named interceptor's global-level configuration as a model MBean and lets callers
 * stage, validate and deploy it. Two sets of fields hold the config as text, DOM element and
 * converted object: a deployed cache, loaded lazily from the container config through the
 * registry's descriptor and serializer, and a staged copy set by callers. Setting the staged text
 * converts and validates it, then deploy writes the element to the container config and revert
 * empties both sets so the next read reloads. The constructor links to the parent
 * ServerInterceptorRuntime, registers, initializes the descriptor and then pushes the deployed
 * config to it through reconfigure.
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

import oracle.fabric.util.XMLUtil;
import oracle.j2ee.ws.common.mgmt.ConfigSerializer;
import oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor;
import oracle.j2ee.ws.common.mgmt.InterceptorGlobalInfo;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorGlobalRuntime;
import oracle.j2ee.ws.common.mgmt.runtime.WSMWebServiceRes;
import oracle.j2ee.ws.common.util.ModelMBeanInfoBuilder;
import oracle.j2ee.ws.server.provider.ProviderPlatformManager;
import oracle.webservices.management.ConfigException;

import org.w3c.dom.Element;

public class ServerInterceptorGlobalRuntime extends MBeanBase implements InterceptorGlobalRuntime, ServerInterceptorGlobalRuntimeMBean, InterceptorGlobalInfo {

    private ServerInterceptorRuntime globalMBean;
    
    private String interceptorName;
        
    /**
     * Fetched once in the constructor and used by reconfigure and destroy, while the other methods
     * look the descriptor up again by name; it is null after destroy, so reconfigure must not
     * follow destroy.
     */
    private InterceptorGlobalDescriptor descriptor;
    /**
     * Staged set: pending config as XML text, its DOM element and the serializer's object form.
     * All null means nothing is staged, and getstagedConfig then falls back to the deployed text.
     */
    String stagedConfig;
    Element stagedConfigElement;
    Object stagedConfigObject;
    /**
     * Deployed set: cache of what the container config holds, filled by cacheDeployedConfig and
     * emptied by revert.
     */
    Element deployedConfigElement;
    String deployedConfigString;
    Object deployedConfigObject;
    /**
     * Epoch milliseconds of this instance's last write in deploy; 0 until then, and revert leaves
     * it alone.
     */
    long lastDeployTime;
    
    public ServerInterceptorGlobalRuntime(ServerInterceptorRuntime containerMBean, String interceptorName) {
        super(containerMBean.getContainer(), null);
        
        this.interceptorName = interceptorName;
        stagedConfig = null;
        stagedConfigElement = null;
        stagedConfigObject = null;
        deployedConfigElement = null;
        deployedConfigString = null;
        deployedConfigObject = null;
        lastDeployTime = 0;
        globalMBean = containerMBean;
        globalMBean.addInterceptorGlobal(this);
        register();
        descriptor = getContainer().getRegistry().getInterceptorDescriptorByName(interceptorName);
        // init runs before reconfigure, so the descriptor is set up before configure receives the
        // deployed object.
        descriptor.init(this);
        reconfigure();
    }
    
    public void reconfigure() {
        // Emptying the caches first makes getDeployedConfigObject reread the container config, so
        // configure gets the stored state and any unsaved staged edit is dropped.
        revert();
        //reconfigure everything below
        descriptor.configure(getDeployedConfigObject());
    }
    
    public void destroy() {
        unregister();
        revert();
        // Nulling the descriptor and the parent link makes their destroy and removal happen at
        // most once.
        if (descriptor != null) {
            descriptor.destroy();
            descriptor = null;
        }

        if (globalMBean != null) {
            globalMBean.removeInterceptorGlobal(this);
            globalMBean = null;
        }
    }
    
    public Object getStagedConfigObject() throws ConfigException {
        // Built on demand: getstagedConfig yields the staged text or, if none, the deployed text
        // (storing it as staged), which is parsed and converted without schema validation. With
        // neither text the result stays null.
        if (stagedConfigObject == null) {
            String oldStagedConfig = stagedConfig;
            Element oldStagedConfigElement = stagedConfigElement;
            Object oldStagedConfigObject = stagedConfigObject;
            try {
                if (getstagedConfig() != null) {
                    stagedConfigElement = elementFromString(stagedConfig);
                    InterceptorGlobalDescriptor descriptor = getContainer().getRegistry().getInterceptorDescriptorByName(interceptorName);
                    stagedConfigObject = descriptor.getGlobalSerializer().convertDomToObjects(stagedConfigElement, false);
                }
            } catch (Exception ex) {
                // Puts the three staged fields back to their values on entry, so a bad text leaves
                // no half-built state, and every error leaves as a ConfigException.
                stagedConfig = oldStagedConfig;
                stagedConfigElement = oldStagedConfigElement;
                stagedConfigObject = oldStagedConfigObject;
                if (ex instanceof ConfigException) {
                    throw (ConfigException)ex;
                } else {
                    throw new ConfigException(ex);
                }
            }
        }
        
        return stagedConfigObject;
    }

    /**
     * Runs after the MBean server drops this bean, so deregistering it also tears down the
     * descriptor and the parent link.
     */
    public void postDeregister() {
        super.postDeregister();
        destroy();
    }

    public InterceptorGlobalDescriptor getInterceptorDescriptor() {
        return descriptor;
    }    
    
    /**
     * Fills the deployed set once, guarded by deployedConfigElement. With no stored element the
     * serializer's default object is turned into DOM and text; otherwise the stored element is
     * converted to an object. With no global serializer the fetched element stays cached while
     * object and text stay null, so later getters return null without retrying.
     */
    private void cacheDeployedConfig() {
        InterceptorGlobalDescriptor descriptor = getContainer().getRegistry().
        getInterceptorDescriptorByName(interceptorName);
        if (deployedConfigElement == null) {
            deployedConfigElement = getContainer().getConfig().getGlobalConfig(interceptorName);
            try {
                //get the serializer
                ConfigSerializer serializer = descriptor.getGlobalSerializer();
                if (serializer != null) {
                    if (deployedConfigElement == null) {
                        deployedConfigObject = serializer.getDefaultConfig();
                        deployedConfigElement = serializer.convertObjectsToDom(getContainer().getConfig().
                            getDocument(), deployedConfigObject);
                        deployedConfigString = XMLUtil.stringFromElement(deployedConfigElement);
                    } else {
                        deployedConfigObject = serializer.convertDomToObjects(deployedConfigElement, false);
                        deployedConfigString = XMLUtil.stringFromElement(deployedConfigElement);
                    }
                }
            } catch (ConfigException e) {
                // clear the cache so a later read tries the conversion again; a default object
                // already built is kept
                deployedConfigElement = null;
                deployedConfigString = null;
                e.printStackTrace();
            }
        }        
    }
    
    public Object getDeployedConfigObject() {
        if (deployedConfigObject == null) {
            cacheDeployedConfig();
        }
        return deployedConfigObject;
    }
    
    public String getinterceptorName() {
        return interceptorName;
    }

    public String getdeployedConfig() {
        if (deployedConfigString == null) {
            cacheDeployedConfig();
        }
        return deployedConfigString;
    }

    public long getlastDeployTime() {
        return lastDeployTime;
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

    /**
     * Null text stages the serializer's default; other text is parsed, converted with the
     * validation flag from isConfigurationValidationEnabled and checked by descriptor.validate.
     * Success marks the bean dirty and deploys at once, which writes the element and empties every
     * cache. If the serializer has no default, a null element is deployed. Text that is not
     * well-formed XML fails in elementFromString, and the catch restores the earlier staged
     * fields.
     */
    public void setstagedConfig(String stagedConfig) throws ConfigException {
        String oldStagedConfig = this.stagedConfig;
        Element oldStagedConfigElement = stagedConfigElement;
        Object oldStagedConfigObject = stagedConfigObject;
        try {
            InterceptorGlobalDescriptor descriptor = getContainer().getRegistry().
            getInterceptorDescriptorByName(interceptorName);
            ConfigSerializer globalSerializer = descriptor.getGlobalSerializer();
            if (globalSerializer == null) {
                throw new ConfigException("Global level configuration is not supported by " +
                    interceptorName);
            }
            if (stagedConfig == null) {
                stagedConfigObject = globalSerializer.getDefaultConfig();
                if (stagedConfigObject != null) {
                    stagedConfigElement = globalSerializer.convertObjectsToDom(getContainer().getConfig().getDocument(), stagedConfigObject);
                    this.stagedConfig = XMLUtil.stringFromElement(stagedConfigElement);
                } else {
                    this.stagedConfig = null;
                    stagedConfigElement = null;
                }
            } else {
                this.stagedConfig = stagedConfig;
                stagedConfigElement = elementFromString(stagedConfig);
                stagedConfigObject = globalSerializer.convertDomToObjects(stagedConfigElement, isConfigurationValidationEnabled());
                descriptor.validate(stagedConfigObject);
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
     * Dry run of the set path that changes no field. Schema validation here is on when the
     * platform adapter asks for XML validation or the system property validateWsmgmtXml is true,
     * which may differ from the flag setstagedConfig uses. A missing serializer is thrown before
     * the try, unwrapped.
     */
    public void validateConfig(String config) throws ConfigException {
        InterceptorGlobalDescriptor descriptor = getContainer().getRegistry().
        getInterceptorDescriptorByName(interceptorName);
        ConfigSerializer globalSerializer = descriptor.getGlobalSerializer();
        if (globalSerializer == null) {
            throw new ConfigException("Global level configuration is not supported by " +
                interceptorName);
        }
        try {
            descriptor.validate(globalSerializer.convertDomToObjects(elementFromString(config), ProviderPlatformManager.getProviderPlatformAdapter().getXmlValidate() || Boolean.getBoolean("validateWsmgmtXml")));
        } catch(Exception ex) {
            if (ex instanceof ConfigException) {
                throw (ConfigException)ex;
            } else {
                throw new ConfigException(ex);
            }
        }
    }
    
    /**
     * Parser shared with the operation-level bean; failures leave as plain Exception for the
     * caller to wrap.
     */
    static public Element elementFromString(String string) throws Exception {
        return XMLUtil.elementFromString(string);
    }
    
    /**
     * A clean bean makes this a no-op. Otherwise the staged element is stored for this
     * interceptor, the time stamped, and revert empties all caches so reads show the stored state.
     */
    public void deploy() {
        if (isdirty()) {
            
            getContainer().getConfig().setGlobalConfig(interceptorName, stagedConfigElement, false);
            lastDeployTime = System.currentTimeMillis();
            
            revert();
        }
    }

    public void revert() {
        stagedConfig = null;
        stagedConfigElement = null;
        stagedConfigObject = null;
        deployedConfigElement = null;
        deployedConfigString = null;
        deployedConfigObject = null;
        setClean();
    }
    
    /**
     * Keys j2eeType, J2EEServer and handler; only handler varies, so two beans for one interceptor
     * name get the same name.
     */
    protected String createObjectName() {
        Hashtable<String, String> keys = new Hashtable<String, String>();
        keys.put("j2eeType", "WSMHandlerGlobalConfig");
        keys.put("J2EEServer", "standalone");
        keys.put("handler", interceptorName);
        return super.createObjectName(keys);
    }
    
    /**
     * Static: one map shared by every instance of this class.
     */
    private static Map infoCache = new HashMap();
    @Override
    public Map getMBeanInfoCache() {
        return infoCache;
    }

    protected ModelMBeanInfo createModelMBeanInfo(Locale locale)
                    throws NoSuchFieldException, NoSuchMethodException, IntrospectionException {
        // ResourceBundle.getString throws MissingResourceException for any key the bundle lacks.
        ResourceBundle bundle = WSMWebServiceRes.getBundle(locale);

        ModelMBeanInfoBuilder builder = new ModelMBeanInfoBuilder(getClass());
        builder.setDescription(bundle.getString("WSMHandlerGlobalConfig_desc"));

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
         * ServerInterceptorGlobalRuntime
         */

        attribute = builder.addAttribute("deployedConfig", java.lang.String.class);
        attribute.setDescription(bundle.getString("deployedConfig"));

        attribute = builder.addAttribute("stagedConfig", java.lang.String.class);
        attribute.setDescription(bundle.getString("stagedConfig"));
        // Only stagedConfig gets the Persisted apply policy and Explicit persist policy; other
        // attributes keep the builder defaults.
        attribute.setApplyPolicy("Persisted");
        attribute.setPersistPolicy("Explicit");

        attribute = builder.addAttribute("interceptorName", java.lang.String.class);
        attribute.setDescription(bundle.getString("interceptorName"));

        attribute = builder.addAttribute("dirty", boolean.class);
        attribute.setDescription(bundle.getString("dirty"));
        
        attribute = builder.addAttribute("lastDeployTime", long.class);
        attribute.setDescription(bundle.getString("lastDeployTime"));
        
        ModelMBeanInfoBuilder.Operation operation;

        /*
         * ServerInterceptorGlobalRuntime
         */

        operation = builder.addOperation("deploy", void.class);
        operation.setDescription(bundle.getString("deploy"));
        operation.setImpact(ModelMBeanOperationInfo.ACTION);

        operation = builder.addOperation("revert", void.class);
        operation.setDescription(bundle.getString("revert"));
        operation.setImpact(ModelMBeanOperationInfo.ACTION);

        operation = builder.addOperation("validateConfig", void.class);
        operation.setDescription(bundle.getString("validateConfig"));
        operation.setImpact(ModelMBeanOperationInfo.ACTION);

        // Attaches the parameter to validateConfig, the last operation built.
        operation.addParameter("config", java.lang.String.class);

        return builder.getBeanInfo();
    }
}

/*
 * Manages one named interceptor's configuration for a single port as a managed bean attached to a
 * parent ServerPortRuntime. Two lazily filled caches hold the deployed config (from the
 * container's port config, or the serializer default when none exists) and the staged config, each
 * kept as a string, a DOM element and a converted object. Staging a config converts it, validates
 * it through the port descriptor, then deploys it: deploy writes the staged element into the
 * container config, and revert clears every cache so the next read reloads. The constructor links
 * to the parent, registers, creates and initialises the port descriptor, then reconfigure hands
 * the deployed object to that descriptor.
 */
package oracle.j2ee.ws.server.mgmt.runtime.mbean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.management.IntrospectionException;
import javax.management.MBeanOperationInfo;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.xml.namespace.QName;

import oracle.fabric.util.StringUtil;
import oracle.fabric.util.XMLUtil;
import oracle.j2ee.ws.common.mgmt.ConfigSerializer;
import oracle.j2ee.ws.common.mgmt.InterceptorGlobalDescriptor;
import oracle.j2ee.ws.common.mgmt.InterceptorPortDescriptor;
import oracle.j2ee.ws.common.mgmt.InterceptorPortInfo;
import oracle.j2ee.ws.common.mgmt.runtime.InterceptorPortRuntime;
import oracle.j2ee.ws.common.mgmt.runtime.WSMWebServiceRes;
import oracle.j2ee.ws.common.util.ModelMBeanInfoBuilder;
import oracle.j2ee.ws.server.provider.ProviderPlatformManager;
import oracle.webservices.management.ConfigException;
import oracle.webservices.management.PortId;

import org.w3c.dom.Element;

/**
 * MBean implementation for InterceptorPortRuntime
 *
 * @see InterceptorPortRuntime
 */
public class ServerInterceptorPortRuntime extends MBeanBase implements InterceptorPortRuntime, ServerInterceptorPortRuntimeMBean, InterceptorPortInfo {
  /**
   * Set by the constructor and cleared to null by destroy, which also removes this bean from the
   * parent's interceptor list.
   */
  ServerPortRuntime portMBean;  // parent
  String interceptorName;
  /**
   * Created from the registry's global descriptor for interceptorName; reconfigure calls configure
   * on it, so it must be set before reconfigure runs.
   */
  InterceptorPortDescriptor descriptor;

  // config
  String stagedConfig;
  /**
   * The staged string, element and object describe one config and change together; every failing
   * path restores all three together.
   */
  Element stagedConfigElement;
  Object stagedConfigObject;

  /**
   * Filled together by cacheDeployedConfig and cleared together by revert.
   */
  Element deployedConfigElement;
  String deployedConfigString;
  Object deployedConfigObject;

  /**
   * Order matters: the descriptor must exist before reconfigure, which calls descriptor.configure.
   * An exception thrown by configure is printed, and construction still completes.
   */
  public ServerInterceptorPortRuntime(ServerPortRuntime portMBean,String interceptorName) {
    super(portMBean.getContainer(),portMBean);
    this.interceptorName=interceptorName;
    stagedConfig=null;
    deployedConfigElement=null;
    deployedConfigString=null;
    deployedConfigObject=null;
    this.portMBean=portMBean;
    this.portMBean.addInterceptorPort(this);
    register();
    this.descriptor=getContainer().getRegistry().getInterceptorDescriptorByName(interceptorName).createPortDescriptor();
    descriptor.init(this);
    reconfigure();    // configure before returning
  }
  
  /**
   * revert runs before the descriptor is dropped. The null checks make a second call skip the
   * descriptor and parent cleanup.
   */
  public void destroy() {
    unregister();
    revert();         // blow away configs when destroying
    if (descriptor!=null) {
      descriptor.destroy();
      descriptor=null;
    }
    if (portMBean!=null) {
      portMBean.removeInterceptorPort(this);
      portMBean=null;
    }
  }

  // DO NOT OVERRIDE - MBean interface method
  public Object getStagedConfigObject() throws ConfigException {
    // Built only on first use. getstagedConfig falls back to the deployed string, so with nothing
    // staged the object is converted from the deployed config. Conversion passes false, so no
    // validation runs. The result is null when neither a staged nor a deployed string exists.
    if (stagedConfigObject==null) {
      // lazy creation of object
      // save old state in case there are exceptions
      String oldStagedConfig=stagedConfig;
      Element oldStagedConfigElement=stagedConfigElement;
      Object oldStagedConfigObject=stagedConfigObject;
      try {
        if (getstagedConfig()!=null) {
          stagedConfigElement=ServerInterceptorGlobalRuntime.elementFromString(stagedConfig);
          InterceptorGlobalDescriptor descriptor=getContainer().getRegistry().getInterceptorDescriptorByName(interceptorName);
          stagedConfigObject=descriptor.getPortSerializer().convertDomToObjects(stagedConfigElement,false);
        }
      }
      catch (Exception ex) {
        // restore old state
        stagedConfig=oldStagedConfig;
        stagedConfigElement=oldStagedConfigElement;
        stagedConfigObject=oldStagedConfigObject;
        if (ex instanceof ConfigException) {
          throw (ConfigException) ex;
        }
        throw new ConfigException(ex);
      }
    }
    return stagedConfigObject;
  }
  
  public void postDeregister() {
    super.postDeregister();
    destroy();
  }

  // DO NOT OVERRIDE - MBean interface method
  public void reconfigure() {
    // Clearing both caches forces getDeployedConfigObject to re-read the container's port config,
    // rather than reuse a stale object, before configure is called.
    revert();
    try {
      descriptor.configure(getDeployedConfigObject());
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public PortId getPortId() {
    return portMBean.getportId();
  }

  public String getAppName() {
    return portMBean.getportId().getAppName();
  }

  public QName getServiceName() {
    return portMBean.getportId().getServiceName();
  }

  public String getModuleName() {
    return portMBean.getportId().getModuleName();
  }

  public String getPortName() {
    return portMBean.getportId().getPortName();
  }

  public ServerPortRuntime getPortMBean() {
    return portMBean;
  }

  public InterceptorPortDescriptor getInterceptorPortDescriptor() {
    return descriptor;
  }

  /**
   * Does nothing when the element is already cached or the interceptor has no port serializer; in
   * the latter case all deployed fields stay null. With no stored port config, the serializer
   * default is converted to DOM against the container's config document.
   */
  private void cacheDeployedConfig() {
    InterceptorGlobalDescriptor descriptor=getContainer().getRegistry().getInterceptorDescriptorByName(interceptorName);
    ConfigSerializer serializer=descriptor.getPortSerializer();
    if (deployedConfigElement==null && serializer!=null) {
      deployedConfigElement=getContainer().getConfig().getPortConfig(interceptorName,portMBean.getportId());
      try {
        if (deployedConfigElement==null) {
          deployedConfigObject=serializer.getDefaultConfig();
          deployedConfigElement=serializer.convertObjectsToDom(getContainer().getConfig().getDocument(),deployedConfigObject);
          deployedConfigString=XMLUtil.stringFromElement(deployedConfigElement);
        }
        else {
          deployedConfigObject=serializer.convertDomToObjects(deployedConfigElement,false);
          deployedConfigString=XMLUtil.stringFromElement(deployedConfigElement);
        }
      }
      catch (ConfigException e) {
        // clear the element so a later read tries the conversion again
        deployedConfigElement=null;
        e.printStackTrace();
      }
    }
  }

  /**
   * Can still return null, when there is no port serializer or conversion failed.
   */
  public Object getDeployedConfigObject() {
    if (deployedConfigObject==null) {
      cacheDeployedConfig();
    }
    return deployedConfigObject;
  }

  // MBean interface methods
  //  
  public String getinterceptorName() {
    return interceptorName;
  }

  public String getdeployedConfig() {
    if (deployedConfigString==null) {
      cacheDeployedConfig();
    }
    return deployedConfigString;
  }

  /**
   * Falls back to the deployed string and caches it in stagedConfig, so later reads return that
   * value until revert clears it.
   */
  public String getstagedConfig() {
    if (stagedConfig==null) {
      stagedConfig=getdeployedConfig();
    }
    return stagedConfig;
  }

  /**
   * A null config resets to the serializer's default; when that default is null, the staged string
   * and element become null. A non-null config is parsed, converted with optional validation, and
   * checked against the global staged config. On success, deploy persists the change and revert
   * clears the caches, so nothing stays staged afterwards.
   */
  public void setstagedConfig(String config) throws ConfigException {
    // save old state in case there are exceptions
    String oldStagedConfig=stagedConfig;
    Element oldStagedConfigElement=stagedConfigElement;
    Object oldStagedConfigObject=stagedConfigObject;

    try {
      // 1. Set stagedConfig - generic validation method can be done outside descriptor.
      InterceptorGlobalDescriptor globalDescriptor=getContainer().getRegistry().getInterceptorDescriptorByName(interceptorName);
      ConfigSerializer portSerializer=globalDescriptor.getPortSerializer();
      if (portSerializer==null) {
        throw new ConfigException("Port level configuration is not supported by "+interceptorName);
      }
      if (config==null) {
        stagedConfigObject=portSerializer.getDefaultConfig();
        if (stagedConfigObject!=null) {
          stagedConfigElement=portSerializer.convertObjectsToDom(getContainer().getConfig().getDocument(),stagedConfigObject);
          stagedConfig=XMLUtil.stringFromElement(stagedConfigElement);
        }
        else {
          stagedConfig=null;
          stagedConfigElement=null;
        }
      }
      else {
        stagedConfig=config;
        stagedConfigElement=ServerInterceptorGlobalRuntime.elementFromString(stagedConfig);
        stagedConfigObject=portSerializer.convertDomToObjects(stagedConfigElement,isConfigurationValidationEnabled());

        // 2. Delegate configuration validation to the real descriptor 
        Object globalConfig=getContainer().getRuntime().getInterceptorGlobal(interceptorName).getStagedConfigObject();
        descriptor.validate(getPortId(),globalConfig,stagedConfigObject);
      }
  
      // 3. Persist state
      setDirty();
      // setDirty guarantees that deploy's isdirty check passes and the staged element is written.
      deploy();             // persist and reset as clean
    }
    catch (Exception ex) {
      // restore old state
      stagedConfig=oldStagedConfig;
      stagedConfigElement=oldStagedConfigElement;
      stagedConfigObject=oldStagedConfigObject;
      
      if (ex instanceof ConfigException) {
        throw (ConfigException) ex;
      }
      throw new ConfigException(ex);
    }
  }

  /**
   * Runs the same conversion and descriptor check as setstagedConfig without touching any state.
   * Validation is on when the platform adapter asks for XML validation or the system property
   * validateWsmgmtXml is true.
   */
  public void validateConfig(String config) throws ConfigException {
    InterceptorGlobalDescriptor globalDescriptor=getContainer().getRegistry().getInterceptorDescriptorByName(interceptorName);
    ConfigSerializer portSerializer=globalDescriptor.getPortSerializer();
    if (portSerializer==null) {
      throw new ConfigException("Port level configuration is not supported by "+interceptorName);
    }

    // Delegate configuration validation to the real descriptor 
    Object globalConfig=getContainer().getRuntime().getInterceptorGlobal(interceptorName).getStagedConfigObject();
    try {
      descriptor.validate(getPortId(),globalConfig,
                          portSerializer.convertDomToObjects(ServerInterceptorGlobalRuntime.elementFromString(config),
                                                             ProviderPlatformManager.getProviderPlatformAdapter().getXmlValidate() || Boolean.getBoolean("validateWsmgmtXml")));
    }
    catch (Exception ex) {
      if (ex instanceof ConfigException) {
        throw (ConfigException) ex;
      }
      throw new ConfigException(ex);
    }    
  }
  
  /**
   * Enabled means interceptorName appears in the parent's deployed pipeline; isstagedEnabled
   * checks the staged pipeline instead.
   */
  public boolean isenabled() {
    return (StringUtil.getIndexOf(portMBean.getPipeline(),interceptorName))>=0;
  }

  public boolean isstagedEnabled() {
    return (StringUtil.getIndexOf(portMBean.getStagedPipeline(),interceptorName))>=0;
  }

  /**
   * Rebuilds the staged pipeline in registry order. It keeps every other name already staged and
   * adds or drops this interceptor according to the flag. Example: registry A, B, C with staged C,
   * A; enabling B gives A, B, C, and disabling A gives C. Staged names missing from the registry
   * are dropped.
   */
  public void setstagedEnabled(boolean enabled) {
    List allNames=Arrays.asList(getContainer().getRegistry().getInterceptorNames());
    List oldNames=Arrays.asList(portMBean.getStagedPipeline()); // init from staged, which is current
    List newNames=new ArrayList(oldNames.size()+1);

    for (int i=0;i<allNames.size();i++) {
      String currName=(String) allNames.get(i);
      if (interceptorName.equals(currName)) {
        if (enabled) {
          newNames.add(interceptorName);
        }
      }
      else if (oldNames.contains(currName)) {
        newNames.add(currName);
      }
    }
    String[] array=new String[newNames.size()];
    newNames.toArray(array);
    portMBean.setStagedPipeline(array);

    setDirty();
    // With nothing staged, the deployed cache is copied in so that deploy writes the current
    // deployed element back, not null.
    if (stagedConfig==null) {
      cacheDeployedConfig();    // assume if no staged, then dep=staged
      stagedConfig=deployedConfigString;
      stagedConfigElement=deployedConfigElement;
      stagedConfigObject=deployedConfigObject;
    }
    deploy();         // persist and reset
  }

  /**
   * Also reports dirty when this interceptor's global runtime is dirty, so a global change causes
   * deploy to rewrite this port's config.
   */
  public boolean isdirty() {
    ServerInterceptorGlobalRuntime global=
      (ServerInterceptorGlobalRuntime) getContainer().getRuntime().getInterceptorGlobal(interceptorName);
    return super.isdirty() || global.isdirty();
  }

  // DO NOT OVERRIDE - MBean interface method
  public void deploy() {
    if (isdirty()) {
      // Writes stagedConfigElement as it is now; revert then clears the caches and marks only this
      // bean clean.
      getContainer().getConfig().setPortConfig(interceptorName,portMBean.getportId(),stagedConfigElement,false);
      revert();
    }
  }

  // DO NOT OVERRIDE - MBean interface method
  public void revert() {
    stagedConfig=null;
    stagedConfigElement=null;
    stagedConfigObject=null;
    deployedConfigElement=null;
    deployedConfigString=null;
    deployedConfigObject=null;
    setClean();
  }
  
  /**
   * Builds the object-name keys from the parent's PortId. An EJB 2.1 module name is quoted and a
   * web module name is not. The service QName string is quoted only when needed. VersionID is
   * added only when present.
   */
  public String createObjectName() {
    PortId portId=portMBean.getportId();
    Hashtable keys = new Hashtable();
    keys.put("j2eeType","WSMHandlerServiceConfig");
    keys.put("J2EEServer","standalone");
    keys.put("J2EEApplication",portId.getAppName());
    if (portId.isBasedOnEJB21()) {
      keys.put("EJBModule",ObjectName.quote(portId.getModuleName()));
    }
    else {
      keys.put("WebModule",portId.getModuleName());
    }
    keys.put("WebService",quoteIfNecessary(portId.getServiceName().toString()));
    keys.put("WebServicePort",portId.getPortName());
    if (portId.getVersionID() != null) {
      keys.put("VersionID", portId.getVersionID());
    }
    keys.put("handler",interceptorName);  
    return super.createObjectName(keys);
  }
  
  /**
   * Static, so every instance of this class returns the same map from getMBeanInfoCache.
   */
  private static Map infoCache=new HashMap();

  public Map getMBeanInfoCache() {
    return infoCache;
  }  
  
  /**
   * Uses the locale's resource bundle for every description. It exposes the attributes listed here
   * and a single operation, validateConfig, which takes the config string.
   */
  protected ModelMBeanInfo createModelMBeanInfo(Locale locale)  throws NoSuchFieldException, NoSuchMethodException, IntrospectionException{
    ResourceBundle bundle = WSMWebServiceRes.getBundle(locale);
    ModelMBeanInfoBuilder builder = new ModelMBeanInfoBuilder(getClass());
    builder.setDescription(bundle.getString("WSMHandlerServiceConfig_desc"));
    ModelMBeanInfoBuilder.Attribute attribute;
    attribute = builder.addAttribute("eventProvider", boolean.class);
    attribute.setDescription(bundle.getString("event_provider"));
    attribute = builder.addAttribute("statisticsProvider", boolean.class);
    attribute.setDescription(bundle.getString("statistics_provider"));
    attribute = builder.addAttribute("stateManageable", boolean.class);
    attribute.setDescription(bundle.getString("state_manageable"));
    attribute = builder.addAttribute("objectName", String.class);
    attribute.setDescription(bundle.getString("object_name"));
    attribute = builder.addAttribute("ObjectName", ObjectName.class);
    attribute.setDescription(bundle.getString("Object_Name"));
    attribute = builder.addAttribute("deployedConfig", String.class);
    attribute.setDescription(bundle.getString("deployedConfig"));
    attribute = builder.addAttribute("interceptorName", String.class);
    attribute.setDescription(bundle.getString("interceptorName"));
    attribute = builder.addAttribute("stagedConfig", String.class);
    attribute.setDescription(bundle.getString("stagedConfig"));
    attribute = builder.addAttribute("dirty", boolean.class);
    attribute.setDescription(bundle.getString("dirty"));
    attribute = builder.addAttribute("enabled", boolean.class);
    attribute.setDescription(bundle.getString("enabled"));
    attribute = builder.addAttribute("stagedEnabled", boolean.class);
    attribute.setDescription(bundle.getString("stagedEnabled"));

    // Operations
    ModelMBeanInfoBuilder.Operation operation;
    operation = builder.addOperation("validateConfig", void.class);
    operation.setDescription(bundle.getString("validateConfig"));
    operation.setImpact(MBeanOperationInfo.ACTION);
    operation.addParameter("config", String.class);
    return builder.getBeanInfo();    
  }
}

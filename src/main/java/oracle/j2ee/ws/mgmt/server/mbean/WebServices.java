package oracle.j2ee.ws.mgmt.server.mbean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.servlet.ServletContext;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.as.jmx.framework.util.ConfigObjectUptake;
import oracle.j2ee.ws.mgmt.model.ows11_1.OracleWebservices;
import oracle.j2ee.ws.mgmt.model.ows11_1.PortComponent;
import oracle.j2ee.ws.mgmt.model.ows11_1.ProviderDescription;
import oracle.j2ee.ws.mgmt.model.ows11_1.ProviderPort;
import oracle.j2ee.ws.mgmt.model.ows11_1.WebserviceDescription;
import oracle.j2ee.ws.mgmt.model.ws1_2.PortComponentType;
import oracle.j2ee.ws.mgmt.model.ws1_2.WebserviceDescriptionType;
import oracle.j2ee.ws.mgmt.model.ws1_2.WebservicesType;
import oracle.j2ee.ws.mgmt.server.mbean.portability.ServerUtils;
import oracle.j2ee.ws.server.ServletSupport;
import oracle.j2ee.ws.server.management.mbeans.ProviderConfigMXBean;
import oracle.j2ee.ws.server.management.mbeans.WebServiceConfigMXBean;
import oracle.j2ee.ws.server.management.mbeans.WebServicePortConfigMXBean;
import oracle.j2ee.ws.server.management.mbeans.WebServicesConfigMXBean;
import oracle.j2ee.ws.server.portability.adapters.GenericServerUtils;

/**
 * The configuration MBean of a module's oracle-webservices.xml (loaded by name by the servlet).
 * When registered, which the servlet does during its init, it registers one WebServicePortConfig
 * MBean per port-component and one WebServiceConfig MBean per WSDL service of those, and one
 * ProviderConfig MBean per provider-description with a port configuration MBean per
 * provider-port, all named after its own name; it removes them again when it is unregistered.
 * The standard descriptors beside the file the SddPath descriptor field names give each
 * port-component its WSDL service and servlet; a port's address is its servlet's, as the servlet
 * context bound to the init thread resolves it.
 */
public class WebServices implements WebServicesConfigMXBean, ConfigObjectUptake,
    MBeanRegistration {

  /** The JAXB context path of oracle-webservices.xml for each schema version read. */
  public static final Map<String, String> PDD_SCHEMA_VERSION_CONTEXTPATH;

  static {
    Map<String, String> m = new HashMap<String, String>();
    String path = OracleWebservices.class.getPackage().getName();
    m.put("10.0", path);
    m.put("11.0", path);
    m.put("11.1", path);
    PDD_SCHEMA_VERSION_CONTEXTPATH = Collections.unmodifiableMap(m);
  }

  private static final String TYPE = "WebServicesConfig.WebServiceConfig";
  private static final String PROVIDER_TYPE = "WebServicesConfig.ProviderConfig";

  private final ServerUtils serverUtils = new GenericServerUtils() { };
  private volatile OracleWebservices config;
  private MBeanServer server;
  private ObjectName name;
  private final List<ObjectName> services = new ArrayList<ObjectName>();
  private final List<ObjectName> providers = new ArrayList<ObjectName>();
  private final List<ObjectName> registered = new ArrayList<ObjectName>();

  public WebServices() {
  }

  @Override
  public void setConfigObject(Object configObject) {
    if (configObject instanceof JAXBElement) {
      configObject = ((JAXBElement<?>) configObject).getValue();
    }
    config = (OracleWebservices) configObject;
  }

  @Override
  public synchronized ObjectName[] getWebServiceConfigs() {
    return services.toArray(new ObjectName[0]);
  }

  @Override
  public synchronized ObjectName[] getProviderConfigs() {
    return providers.toArray(new ObjectName[0]);
  }

  @Override
  public ObjectName preRegister(MBeanServer server, ObjectName name) {
    this.server = server;
    this.name = name;
    return name;
  }

  /** Registers the service and port configuration MBeans. */
  @Override
  public synchronized void postRegister(Boolean registrationDone) {
    if (!Boolean.TRUE.equals(registrationDone) || config == null) {
      return;
    }
    try {
      ModelMBeanInfo info = (ModelMBeanInfo) server.getMBeanInfo(name);
      String ns = (String) info.getMBeanDescriptor().getFieldValue("WsdlTargetNsFromProcessor");
      List<WebservicesType> sdds =
          readSdds((String) info.getMBeanDescriptor().getFieldValue("SddPath"));
      PortableMBeanFactory factory = new PortableMBeanFactory();
      // the ports of each WSDL service, which several descriptions may share
      Map<String, List<ObjectName>> ports = new LinkedHashMap<String, List<ObjectName>>();
      for (WebserviceDescription desc : config.getWebserviceDescription()) {
        for (PortComponent pc : desc.getPortComponent()) {
          PortComponentType spc = find(sdds, desc.getName(), pc.getName());
          QName service = spc != null && spc.getWsdlService() != null
              ? spc.getWsdlService().getValue()
              : new QName(ns == null ? "" : ns, String.valueOf(desc.getName()));
          String link = spc != null && spc.getServiceImplBean() != null
              && spc.getServiceImplBean().getServletLink() != null
              ? spc.getServiceImplBean().getServletLink().getValue() : null;
          String serviceKey = ObjectName.quote(service.toString());
          Hashtable<String, String> keys = childKeys(TYPE + ".WebServicePortConfig");
          keys.put(TYPE, serviceKey);
          keys.put("name", pc.getName());
          if (!ports.containsKey(serviceKey)) {
            ports.put(serviceKey, new ArrayList<ObjectName>());
          }
          ports.get(serviceKey).add(register(
              new PortConfig(pc.getName(), address(link, false), address(link, true)),
              WebServicePortConfigMXBean.class, keys, factory));
        }
      }
      for (Map.Entry<String, List<ObjectName>> e : ports.entrySet()) {
        Hashtable<String, String> keys = childKeys(TYPE);
        keys.put("name", e.getKey());
        services.add(register(new ServiceConfig(e.getValue().toArray(new ObjectName[0])),
            WebServiceConfigMXBean.class, keys, factory));
      }
      for (ProviderDescription desc : config.getProviderDescription()) {
        List<ObjectName> providerPorts = new ArrayList<ObjectName>();
        for (ProviderPort pp : desc.getProviderPort()) {
          Hashtable<String, String> keys = childKeys(PROVIDER_TYPE + ".ProviderPortConfig");
          keys.put(PROVIDER_TYPE, desc.getProviderDescriptionName());
          keys.put("name", pp.getProviderName());
          String link = pp.getServletLink();
          providerPorts.add(register(
              new PortConfig(pp.getProviderName(), address(link, false), address(link, true)),
              WebServicePortConfigMXBean.class, keys, factory));
        }
        Hashtable<String, String> keys = childKeys(PROVIDER_TYPE);
        keys.put("name", desc.getProviderDescriptionName());
        providers.add(register(new ProviderConfig(providerPorts.toArray(new ObjectName[0])),
            ProviderConfigMXBean.class, keys, factory));
      }
    } catch (Exception e) {
      throw new IllegalStateException("Could not register the configuration MBeans of " + name, e);
    }
  }

  /** Unregisters the service and port configuration MBeans. */
  @Override
  public synchronized void preDeregister() throws Exception {
    for (ObjectName on : registered) {
      MBeanHelper.unregister(server, on);
    }
    registered.clear();
    services.clear();
    providers.clear();
  }

  @Override
  public void postDeregister() {
  }

  /**
   * The standard descriptors of the module: webservices.xml, and the file SddPath names when it
   * names one (its directory, ending in "/", when there is none). Those that cannot be read are
   * left out.
   */
  private static List<WebservicesType> readSdds(String sddPath) {
    List<WebservicesType> sdds = new ArrayList<WebservicesType>();
    if (sddPath == null) {
      return sdds;
    }
    ServletContext context = ServletSupport.getServletContext();
    try {
      if (sddPath.endsWith("/")) {
        addSdd(sdds, context == null ? null : context.getResourceAsStream(sddPath + "webservices.xml"));
      } else {
        File sdd = new File(sddPath);
        try {
          addSdd(sdds, new FileInputStream(new File(sdd.getParentFile(), "webservices.xml")));
        } catch (Exception e) {
          // a webservices.xml that cannot be read is left out
        }
        addSdd(sdds, new FileInputStream(sdd));
      }
    } catch (Exception e) {
      // a descriptor that cannot be read gives no ports
    }
    return sdds;
  }

  private static void addSdd(List<WebservicesType> sdds, InputStream in) throws Exception {
    if (in == null) {
      return;
    }
    try {
      Object o = JAXBContext.newInstance(oracle.j2ee.ws.mgmt.model.ws1_2.ObjectFactory.class)
          .createUnmarshaller().unmarshal(in);
      sdds.add((WebservicesType) (o instanceof JAXBElement ? ((JAXBElement<?>) o).getValue() : o));
    } finally {
      in.close();
    }
  }

  /** The standard port-component of that description and port name, or null. */
  private static PortComponentType find(List<WebservicesType> sdds, String description,
      String port) {
    for (WebservicesType sdd : sdds) {
      for (WebserviceDescriptionType d : sdd.getWebserviceDescription()) {
        if (d.getWebserviceDescriptionName() != null
            && String.valueOf(description).equals(d.getWebserviceDescriptionName().getValue())) {
          for (PortComponentType pc : d.getPortComponent()) {
            if (pc.getPortComponentName() != null
                && String.valueOf(port).equals(pc.getPortComponentName().getValue())) {
              return pc;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * The address of the linked servlet (its first, or its alternate, mapping): the server address,
   * the context root and the servlet path. Null without a servlet or mapping.
   */
  private String address(String link, boolean alternate) {
    if (link == null) {
      return null;
    }
    String path = alternate ? serverUtils.getAlternateServletPath(null, link)
        : serverUtils.getServletPath(null, link);
    if (path == null) {
      return null;
    }
    if (path.endsWith("/*")) {
      path = path.substring(0, path.length() - 2);
    }
    String root = serverUtils.getWebAppContextRoot(null, link);
    StringBuilder sb = new StringBuilder(serverUtils.getServerAddress(null, null));
    if (root != null && root.length() > 0) {
      sb.append('/').append(root);
    }
    if (!path.startsWith("/")) {
      sb.append('/');
    }
    return sb.append(path).toString();
  }

  /** This MBean's key properties without its own type keys, with the given type. */
  private Hashtable<String, String> childKeys(String type) {
    Hashtable<String, String> keys = new Hashtable<String, String>(name.getKeyPropertyList());
    keys.remove("wsconfigtype");
    keys.put("type", type);
    return keys;
  }

  private ObjectName register(Object impl, Class<?> intf, Hashtable<String, String> keys,
      PortableMBeanFactory factory) throws Exception {
    ObjectName on = new ObjectName(name.getDomain(), keys);
    ObjectName done = server.registerMBean(factory.createMBean(impl, intf), on).getObjectName();
    registered.add(done);
    return done;
  }

  /** One webservice-description. */
  public static class ServiceConfig implements WebServiceConfigMXBean {
    private final ObjectName[] ports;

    ServiceConfig(ObjectName[] ports) {
      this.ports = ports;
    }

    @Override
    public ObjectName[] getWebServicePortConfigs() {
      return ports.clone();
    }
  }

  /** One provider-description. */
  public static class ProviderConfig implements ProviderConfigMXBean {
    private final ObjectName[] ports;

    ProviderConfig(ObjectName[] ports) {
      this.ports = ports;
    }

    @Override
    public ObjectName[] getProviderPortConfigs() {
      return ports.clone();
    }
  }

  /** One port-component or provider-port. */
  public static class PortConfig implements WebServicePortConfigMXBean {
    private final String name;
    private final String address;
    private final String alternateAddress;
    private volatile String resourcePattern;

    PortConfig(String name, String address, String alternateAddress) {
      this.name = name;
      this.address = address;
      this.alternateAddress = alternateAddress;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public String getEndpointAddressURI() {
      return address;
    }

    @Override
    public String getAlternateEndpointAddressURI() {
      return alternateAddress;
    }

    @Override
    public void updatePolicySubjectResourcePattern(String resourcePattern) {
      this.resourcePattern = resourcePattern;
    }
  }
}

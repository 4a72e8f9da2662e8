package oracle.j2ee.ws.server.jaxws;

import com.oracle.webservices.api.databinding.DatabindingModeFeature;
import com.sun.xml.ws.db.sdo.HelperContextResolver;
import com.sun.xml.ws.db.sdo.SDOUtils;
import com.sun.xml.ws.db.sdo.SchemaInfo;

import commonj.sdo.helper.HelperContext;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.sdo.SchemaLocation;
import oracle.j2ee.ws.mgmt.model.ows11_1.PortComponent;
import oracle.j2ee.ws.mgmt.model.ows11_1.Property;
import oracle.j2ee.ws.mgmt.model.ows11_1.ProviderPort;
import oracle.j2ee.ws.mgmt.model.ws1_2.PortComponentType;
import oracle.webservices.annotations.SDODatabinding;

import org.eclipse.persistence.sdo.helper.SDOHelperContext;
import org.eclipse.persistence.sdo.helper.SDOXSDHelper;
import org.eclipse.persistence.sdo.helper.SchemaResolver;

/**
 * This class encapsulates the model/config for a port, and are held
 * by WSDesc instances. Much of the information is extracted from 
 * the webservices descriptors, web.xml and by looking at metadata on
 * service bean classes.
 */
public class WSPortConfig {
  WSConfig.WSDesc wsDesc;
  
  /**
   * Any of these may be null. The first two come from the Oracle descriptor and the third from the
   * standard one, depending on which files named this port.
   */
  PortComponent portComponent;
  ProviderPort providerPort;
  PortComponentType portComponentType;
  
  ClassLoader 				classLoader;
  Class<?>					seiClass;
  Class<?>					sebClass;

  WSPortConfig(WSConfig.WSDesc desc){ wsDesc = desc; }

  /**
   * The standard wsdl-file wins over the provider description.
   */
  public String getWsdlLocation() {
    if(wsDesc.webserviceDescriptionType != null)
      return wsDesc.webserviceDescriptionType.getWsdlFile().getValue();
    else if(wsDesc.providerDescription != null)
      return wsDesc.providerDescription.getWsdlFile();
    
    return null;
  }

  public URL getWsdlURL() {
    String wsdl = getWsdlLocation();
    if(wsdl != null){
      // ServletContext.getResource needs a leading "/", so "WEB-INF/wsdl/x.wsdl" becomes
      // "/WEB-INF/wsdl/x.wsdl".
      if(!wsdl.startsWith("/"))
        wsdl = "/" + wsdl;
      try {
        return wsDesc.wsConfig.servletContext.getResource(wsdl);
      } catch (MalformedURLException e) {
        e.printStackTrace();;
      }
    }
    return null;
  }
  
  /**
   * The standard SEI wins; otherwise the provider property is used, and the result is null when
   * neither is present.
   */
  public String getSEIType() {
    if(portComponentType != null && portComponentType.getServiceEndpointInterface() != null)
      return portComponentType.getServiceEndpointInterface().getValue();
    else if(providerPort != null && providerPort.getProperty() != null)
      return find(providerPort.getProperty(), "JAX-WS.ServiceEndpointInterface");
    return null;
  }
  
  private String find(List<Property> prop, String name){
    for(Property p: prop){
      if(name.equals(p.getName()))
        return p.getValue();
    }
    return null;
  }

  // this takes a) the servlet init-param from web.xml, or b) the
  // provider port property...
  public String getSEBType() {
    // A web.xml init-param overrides the provider port property.
    String seb = getInitParam("Oracle.JAX-WS.ServiceEndpointBean");
    
    if(seb == null){
      if(providerPort != null && providerPort.getProperty() != null)
        return find(providerPort.getProperty(), "JAX-WS.ServiceEndpointBean");
    }

    return seb;
  }
  
  public QName getWsdlServiceName() {
    if(portComponentType != null && portComponentType.getWsdlService() != null)
      return portComponentType.getWsdlService().getValue();
    return null;
  }

  public QName getWsdlPortName() {
    if(portComponentType != null && portComponentType.getWsdlPort() != null)
      return portComponentType.getWsdlPort().getValue();
    return null;
  }

  /**
   * Precedence runs standard port name, then Oracle port component, then provider name.
   */
  public String getPortComponentName() {
    if(portComponentType != null && portComponentType.getPortComponentName() != null)
      return portComponentType.getPortComponentName().getValue();
    else if(portComponent != null)
      return portComponent.getName();
    else if(providerPort != null)
      return providerPort.getProviderName();
    
    return null;
  }

  public String getUrlPattern() {
    // Null when the port has no servlet link or the servlet has no mapping.
    return wsDesc.wsConfig.webXml.servletMapping.get(getServletName());
  }

  /**
   * The enable-mex setting of the port's webservice-description in oracle-webservices.xml; on when
   * the description does not say otherwise.
   */
  public boolean isMexEnabled() {
    return wsDesc.webserviceDescription == null || wsDesc.webserviceDescription.isMexEnabled();
  }

  /** Whether the port's Oracle port-component attaches a WS-Addressing policy. */
  public boolean isAddressingEnabled() {
    return portComponent != null && portComponent.hasPolicyReference("addressing");
  }

  public String getEjbLink() {
    return getInitParam("Oracle.JAX-WS.EjbLink");
  }

  /**
   * This name is the key into both web.xml maps, so init params and URL pattern depend on it.
   */
  public String getServletName() {
    if(portComponentType != null && portComponentType.getServiceImplBean() != null && portComponentType.getServiceImplBean().getServletLink() != null)
      return portComponentType.getServiceImplBean().getServletLink().getValue();
    else if(providerPort != null)
      return providerPort.getServletLink();
    
    return null;
  }

  public String getInitParam(String name){
    Map<String, String> params =  wsDesc.wsConfig.webXml.initParams.get(getServletName());
    if(params != null)
      return params.get(name);
    return null;
  }
  
  /**
   * Sets the class loader used to load the SEI and SEB classes. If it is
   * not set, the thread context class loader is used.
   */
	public void setClassLoader(ClassLoader cl) {
		classLoader = cl;
	}

	/**
	 * Loads without running static initializers. A null name or a missing class yields null
	 * instead of an exception.
	 */
	private Class<?> loadClass(String name) {
		ClassLoader cl = classLoader; // use correct classLoader when explicitly set.
		if (cl == null)
			cl = Thread.currentThread().getContextClassLoader();
		try {
			return name != null ? Class.forName(name, false, cl) : null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Class<?> getSEIClass() {
		// Only a non-null result is cached, so a failed load is retried on the next call.
		if (seiClass == null)
			seiClass = loadClass(getSEIType());
		return seiClass;
	}

	public Class<?> getSEBClass() {
		if (sebClass == null)
			sebClass = loadClass(getSEBType());
		return sebClass;
	}
	
  /**
   * Loads the SEB and SEI classes as a side effect.
   */
  public DatabindingModeFeature getDatabindingModeFeature() {
    // Supply the right SDO or JAXB mode...
    DatabindingModeFeature dbmf = null;

    // @SDODatabinding or @SchemaLocation on either the SEB class or the SEI
    // class selects SDO databinding, otherwise JAXB is used.
		if (sdoDatabinding(this.getSEBClass()) || 
				sdoDatabinding(this.getSEIClass())) { // any SDO
			dbmf = new DatabindingModeFeature("eclipselink.sdo");
			String sdoHelperContextId = "";
			HelperContextResolver hcResolver = sdoHelperContextResolver(this.getWsdlURL(), sdoHelperContextId);
			dbmf.getProperties().put("com.sun.xml.ws.db.sdo.HELPER_CONTEXT_RESOLVER", hcResolver);
			dbmf.getProperties().put("com.sun.xml.ws.api.model.SuppressDocLitWrapperGeneration", true);
			dbmf.getProperties().put("com.sun.xml.ws.api.model.DocWrappeeNamespapceQualified", true);
		} else {
			dbmf = new DatabindingModeFeature("eclipselink.jaxb");
		}

		return dbmf;
	}
	
	/**
	 * A class that could not be loaded counts as JAXB.
	 */
	private boolean sdoDatabinding(Class<?> cls) {
		return (cls != null) && 
			(cls.isAnnotationPresent(SDODatabinding.class) || 
					 cls.isAnnotationPresent(SchemaLocation.class));
	}
	
	private HelperContextResolver sdoHelperContextResolver(URL wsdlURL, String sdoHelperContextId){
		// One HelperContext serves every request, whatever the client flag or service name.
		final HelperContext hc = SDOHelperContext.getHelperContext(sdoHelperContextId);
		final SchemaResolver xsdRes = wsDesc.wsConfig.wsEntityResolver();
	
		// load all the schemas...
		boolean schemasDefined = false;
		try {
			// getFile keeps only the path part of the WSDL URL.
			Iterable<SchemaInfo> xi = SDOUtils.getSchemas(wsdlURL.getFile());
			for(SchemaInfo x: xi){
				SDOXSDHelper.class.cast(hc.getXSDHelper()).define(x.getSchemaSource(), xsdRes);
			}
			schemasDefined = true;
		} catch (Exception e){ e.printStackTrace(); }
		final boolean xsdDefined = schemasDefined;

		return new HelperContextResolver() {
			@Override
			public HelperContext getHelperContext(boolean isClient, QName serviceName, Map<String, Object> p) {
				return hc;
			}

			// Reports whether every schema was defined here, before the resolver is handed out.
			public boolean isXsdDefinedAtInit() { return xsdDefined; }
			public SchemaResolver schemaResolver() { return xsdRes;	}
		};
	}


}

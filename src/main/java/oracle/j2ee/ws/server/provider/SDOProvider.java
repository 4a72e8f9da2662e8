/*
 * Publishes SDO-based web services through the provider interface. init reads a config XML that
 * maps "service:port" names to either an implementation class name or an EJB reference. It then
 * loads every WSDL under /WEB-INF/wsdl/, defines each WSDL's inline schemas as SDO types,
 * registers each addressed port with the ProviderConfig and records the port's request path in
 * _seiMap. processMessage looks up the implementation by HTTP request URI, turns the SOAP payload
 * into a DataObject whose property values become the call arguments, and invokes a method matched
 * by operation name and argument count. It wraps any non-null result into an
 * "<operation>ResponseElement" reply, so init must have filled _seiMap before any request arrives.
 */
package oracle.j2ee.ws.server.provider;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.helper.XMLDocument;
import commonj.sdo.helper.XMLHelper;
import commonj.sdo.helper.XSDHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.servlet.ServletContext;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import oracle.fabric.util.XMLUtil;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.common.util.WSDLUtils;
import oracle.j2ee.ws.saaj.soap.MessageFactoryImpl;
import oracle.j2ee.ws.saaj.soap.MessageImpl;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaSchemaElement;
import oracle.webservices.provider.MessageContext;
import oracle.webservices.provider.Provider;
import oracle.webservices.provider.ProviderConfig;
import oracle.webservices.provider.ProviderException;
import oracle.webservices.soap.VersionedMessageFactory;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;

import org.eclipse.persistence.sdo.SDOConstants;
import org.eclipse.persistence.sdo.helper.DefaultSchemaResolver;
import org.eclipse.persistence.sdo.helper.SDOHelperContext;
import org.eclipse.persistence.sdo.helper.SDOXSDHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Deprecated
public class SDOProvider implements Provider {

  /**
   * Keyed by the request path taken from a port's soap:address (for example "/ctx/Svc"). Each
   * value is a class name or, for beans, EJB_REF_PREFIX plus the reference name. Written only in
   * processWsdl and read in processMessage.
   */
  private Map _seiMap = new HashMap();
  
  private static final String CONFIG_XML = "/WEB-INF/sdo-provider-config.xml";
  /**
   * Element and attribute names read from CONFIG_XML: a service element carries namespaceURI and
   * localpart attributes, and each nested port-info has a name attribute plus a
   * service-implementation-class or ejb-ref-name child.
   */
  private static final String SERVICE = "service";
  private static final String NAME_SPACE_URI = "namespaceURI";
  private static final String SERVICE_NAME = "localpart";
  private static final String PORT_INFO = "port-info";
  private static final String PORT_NAME = "name";
  private static final String SERVICE_IMPL_CLASS = "service-implementation-class";

  private static final String EJB_REF_NAME = "ejb-ref-name";
  /**
   * Marks a map value as an EJB reference rather than a class name; processMessage tests for it
   * and strips it before the JNDI lookup.
   */
  private static final String EJB_REF_PREFIX = "java:comp/env/";

  public SDOProvider() {
    super();
  }

  /**
   * @see oracle.webservices.provider.Provider#init(ProviderConfig)
   */
  @Override
  public void init(ProviderConfig config) throws ProviderException {
    ServletContext servletContext = (ServletContext) config.getContainerContext();
    // The config is parsed before any WSDL because processWsdl rejects every addressed port that
    // has no entry in this map.
    Map servicePortSEIMap = parseConfigXml(servletContext);
    try {      
      // Only the direct entries of the directory are listed; subdirectory entries end in "/" and
      // fail the suffix test below, so they are not descended into.
      Set paths = servletContext.getResourcePaths("/WEB-INF/wsdl/");
      // A deployment without any WSDL resource fails init outright.
      if (paths == null || paths.isEmpty()) {
        throw new ProviderException("No WSDL found");
      }
      Iterator it = paths.iterator();
      while (it.hasNext()) {
        String wsdlPath = (String) it.next();
        if (wsdlPath.endsWith(".wsdl") || wsdlPath.endsWith(".WSDL")) {
          processWsdl(wsdlPath, servletContext, config, servicePortSEIMap);
        }
      }

    } catch (MalformedURLException me) {
      throw new ProviderException(me);
    } catch (WSDLException we) {
      throw new ProviderException(we);
    } catch (IOException ie) {
      throw new ProviderException(ie);
    } catch (ProviderException pe) {
      // Rethrown as is so the message from parseConfigXml or processWsdl is not buried inside
      // another wrapper.
      throw pe;
    } catch (Exception e) {
      throw new ProviderException(e);
    }
  }
  
  /**
   * @see oracle.webservices.provider.Provider#processMessage(SOAPMessage, MessageContext)
   */
  @Override
  public SOAPMessage processMessage(SOAPMessage request, MessageContext messageContext) throws ProviderException {

    Object[] arguments;
    String operationName = null;
    // Must equal a key produced by getRequestURI from a soap:address, otherwise the lookup below
    // fails.
    String uri = (String) messageContext.getProperty("transport.http.requestUri");
    SOAPElement reqBody = null;
    String reqNsUri = null;
    String reqElementName = null;
    try {
      // convert SOAP message to Java objects
      // For now assume that the operation name from the requests's body element local name.
      reqBody = request.getSOAPBody();
      // Non-element children such as whitespace text are skipped, and the loop keeps the last
      // element child, so with several body elements only the last becomes the payload.
      Iterator childNodes = reqBody.getChildElements();
      SOAPElement payload = null;
      while (childNodes.hasNext()) {
        Object node = childNodes.next();
        if (node instanceof SOAPElement) {
          payload = (SOAPElement) node;
        }
      }
      if (payload == null) {
        throw new ProviderException("Missing SOAP body!");
      }
      reqNsUri = payload.getNamespaceURI();
      reqElementName = payload.getLocalName();
      // Strips the 7-character "Element" suffix, e.g. "addElement" gives operation "add"; "add"
      // stays "add".
      if (reqElementName.endsWith("Element")) {
          operationName = reqElementName.substring(0, reqElementName.length()-7);
      } else {
          operationName = reqElementName;
      }        
      DataObject requestDO = convertElementToSDO(payload);
      // The order of the payload type's properties fixes the argument positions, so it must match
      // the parameter order of the target method.
      List properties = requestDO.getType().getProperties();
      arguments = new Object[properties.size()];      
      for (int i = 0; i < properties.size(); i++) {
        Property property = (Property) properties.get(i);
        if (property.isMany()) {
          List list = requestDO.getList(property);
          // Many-valued properties are passed as a new ArrayList holding the list's items.
          arguments[i] = new ArrayList(list);
        } else {
          // SDO integer values are read as BigInteger and SDO int values as an autoboxed Integer;
          // every other type is passed as get returns it.
          if (property.getType().equals(SDOConstants.SDO_INTEGER)) {
            arguments[i] = requestDO.getBigInteger(property);
          } else if  (property.getType().equals(SDOConstants.SDO_INT)) {
            arguments[i] = requestDO.getInt(property);
          } else {
            arguments[i] = requestDO.get(property);
          }
        }
      }
    } catch (SOAPException se) {
      throw new ProviderException(se);
    } catch (ProviderException pe) {
      throw pe;
    } catch (Exception e) {
      throw new ProviderException(e);
    }

    // The lookup happens after the body is converted, so an unknown URI is reported only once the
    // payload has parsed.
    String sei = (String) _seiMap.get(uri);
    if (sei == null) {
      throw new ProviderException("No service implementation interface found for SOAP address " + uri);
    }

    if (sei.startsWith(EJB_REF_PREFIX)) {  // EJB
      try {
        Context context = new InitialContext();
        String ejbRef = sei.substring(EJB_REF_PREFIX.length());
        Object ejbHome = context.lookup(ejbRef);
        Object ejbObject = null;
        // For a remote home, the stub is narrowed to the home interface from its metadata and its
        // no-argument create is invoked reflectively to obtain the bean.
        if (ejbHome instanceof EJBHome) {
          EJBMetaData ejbMetaData = ((EJBHome) ejbHome).getEJBMetaData();
          Class homeClass = ejbMetaData.getHomeInterfaceClass();
          Object home = PortableRemoteObject.narrow(ejbHome, homeClass);
          Method createMethod = homeClass.getMethod("create", (Class[]) null);
          ejbObject = (EJBObject) createMethod.invoke(home, (Object[]) null);
        } else {  // assume it is a session bean
          // Any other lookup result is used directly as the invocation target.
          ejbObject = ejbHome;
        }
        Class ejbClass = ejbObject.getClass();
        // Matching uses the method name and argument count only; see findMethod.
        Method ejbMethod = findMethod(arguments, ejbClass, operationName );
        if (ejbMethod == null)
          throw new Exception ("Method " + operationName + " not found in EJB " + ejbObject.getClass());
        Object retValue = ejbMethod.invoke(ejbObject, arguments);
        // A null result yields no response message at all.
        if (retValue == null) {
           return null;
        }
        return createReturnMessage(retValue, reqNsUri, operationName, request, reqBody, messageContext.getResponseSoapXml());
      } catch (Exception e) {
        throw new ProviderException(e);
      }
    } else {

      try { // not EJB
        // Loaded and initialised through the thread's context class loader, so the class must be
        // visible to the web application.
        Class cls = Class.forName(sei, true,
                                  Thread.currentThread().getContextClassLoader());
        Method method = findMethod(arguments, cls, operationName );
        if (method == null)
          throw new Exception ("Method " + operationName + " not found in service implementation class " + cls.getName());
        Constructor constr = cls.getConstructor(null);
        if (constr == null) {
          throw new Exception("Class " + sei + " has no default constructor!");
        }
        // A fresh instance is created for every request, so no instance state carries over between
        // calls.
        Object obj = constr.newInstance(null);
        Object retValue = method.invoke(obj, arguments);
        if (retValue == null) {
           return null;
        }
        return createReturnMessage(retValue, reqNsUri, operationName, request, reqBody, messageContext.getResponseSoapXml());
      } catch (Exception e) {
        throw new ProviderException(e);
      }
    }
  }

  /**
   * @see oracle.webservices.provider.Provider#destroy()
   */
  @Override
  public void destroy() throws ProviderException {
    // nothing to do
  }
  
  private Map parseConfigXml(ServletContext servletContext) throws ProviderException {

      // Keys are the QName's string form plus ":" and the port name, e.g. namespace "urn:a",
      // localpart "Svc", port "P" gives "{urn:a}Svc:P"; processWsdl builds its keys the same way
      // from the WSDL, so both must agree exactly.
      Map servicePortSEIMap = new HashMap();
      try {
          XMLParser parser = new XMLParser(servletContext.getResource(CONFIG_XML));
                  
          // getElementsByTagName searches all descendants, not only direct children.
          NodeList services = parser.getDocument().getElementsByTagName(SERVICE);
          for (int i = 0; i < services.getLength(); i++) {
              Element service = (Element) services.item(i);
              QName serviceName = new QName(service.getAttribute(NAME_SPACE_URI),
                                            service.getAttribute(SERVICE_NAME));
              NodeList ports = service.getElementsByTagName(PORT_INFO);              
              for (int j = 0; j < ports.getLength(); j++) {
                Element port = (Element) ports.item(j);
                String portName = port.getAttribute(PORT_NAME);
                String servicePortName = serviceName + ":" + portName;
                NodeList implNL = port.getElementsByTagName(SERVICE_IMPL_CLASS);
                // A service-implementation-class child takes precedence; ejb-ref-name is consulted
                // only when none exists, and in each case only the first element is used.
                if (implNL == null || implNL.getLength() == 0) {
                  NodeList ejbNL = port.getElementsByTagName(EJB_REF_NAME);
                  if (ejbNL == null || ejbNL.getLength() == 0) {
                    throw new Exception("No service implementation class OR ejb found for service " + 
                                         serviceName + " port " + port.getAttribute(PORT_NAME));
                  } else {
                    Element ejbRef = (Element) ejbNL.item(0);
                    String ejbRefName = XMLUtil.getElementValue(ejbRef);
                    servicePortSEIMap.put(servicePortName, EJB_REF_PREFIX + ejbRefName);
                  }
                } else {
                  Element serviceImpl = (Element)implNL.item(0);
                  String serviceImplClass = XMLUtil.getElementValue(serviceImpl);
                  servicePortSEIMap.put(servicePortName, serviceImplClass);
                }
              }
          }
          return servicePortSEIMap;
      } catch (Exception e) {
        // Every failure, including a port with neither child, is reported with its message only;
        // the cause is not attached.
        throw new ProviderException("Failed to parser " + CONFIG_XML + ":" + e.getMessage());
      }
  }
  
  private void processWsdl(String wsdlPath, ServletContext servletContext, ProviderConfig config,
                           Map servicePortSEIMap) throws Exception {

      // Inline schemas are defined first so their SDO types exist before any request arrives.
      URL wsdlURL = servletContext.getResource(wsdlPath);
      Definition definition = WSDLUtils.getWSDLDefinition(wsdlURL);
      
      // Process schema entries embedded in the WSDL document, if any.
      Types types = definition.getTypes();
      if (types != null) {
        for (Iterator extEls = types.getExtensibilityElements().iterator(); extEls.hasNext();) {
          ExtensibilityElement extensibilityElement = 
                           (ExtensibilityElement)extEls.next(); 
          // Only schema extensibility elements are processed, and each is defined through the
          // global XSDHelper instance.
          if (extensibilityElement instanceof SchemaSchemaElement) {
            SchemaSchemaElement schemaElem = (SchemaSchemaElement)extensibilityElement;
            XMLElement e = (XMLElement)schemaElem.getDOMElement();
            // use the wsdlLoc as the schema location URI
            String schemaPath  = wsdlURL.toExternalForm();
            // The base location is the WSDL URL up to and including its last "/", e.g.
            // "file:/app/WEB-INF/wsdl/Svc.wsdl" gives "file:/app/WEB-INF/wsdl/", so relative
            // schema references resolve beside the WSDL.
            defineSchema(e, schemaPath.substring(0,schemaPath.lastIndexOf("/") + 1));
          }
        }
      }

      Map services = definition.getAllServices();
      Set servicesNames = services.keySet();
      if (servicesNames == null || servicesNames.isEmpty()) {
        // A WSDL without services is skipped after its schemas have been defined.
        return;
      }

      // Only the first service in the WSDL file is used.
      QName serviceName = (QName) servicesNames.iterator().next();
      // Which service counts as first depends on the iteration order of the returned map.
      Service service = definition.getService(serviceName);

      Map ports = service.getPorts();
      Set portNames = ports.keySet();
      if (portNames == null || portNames.isEmpty()) {
        return;
      }
      for (Iterator iter = portNames.iterator(); iter.hasNext(); ) {
        String portName = (String) iter.next();
        Port port =  service.getPort(portName);
        String soapAddressURL = getSoapAddressURL(port);
        // Ports without a soap:address element are skipped, without checking the config.
        if (soapAddressURL == null) {
          continue;
        }
        String servicePortName = serviceName + ":" + portName;
        // An addressed port that the config does not name makes init fail.
        if (!servicePortSEIMap.containsKey(servicePortName)) {
          throw new ProviderException("Missing service implementation for " + wsdlURL.getPath() + "'s port " + port.getName());
        }
        String pathInfo = getPathInfo(soapAddressURL, servletContext.getContextPath());
        if (pathInfo == null) {
          throw new ProviderException("Failed to find pathInfo from port " + port.getName() + "'s soap:address!");
        }
        // The port QName takes the service's namespace with the WSDL port name as its local part.
        config.addService(pathInfo, definition,
                          new QName(serviceName.getNamespaceURI(), port.getName()),
                          serviceName, null); 
        String requestURI = getRequestURI(soapAddressURL);
        // If two ports share a request path, the later one processed replaces the earlier mapping.
        _seiMap.put(requestURI, servicePortSEIMap.get(servicePortName));
      }
  }
  
  /*
   * Define SDO embedded inline with given schema location
   */
  private void defineSchema(XMLElement schemaElement, String wsdlLoc) throws Exception {
      // The schema element is serialised to bytes because define takes a Source; the resolver
      // carries the base location so imports and includes resolve relative to the WSDL directory.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      schemaElement.print(baos);
      baos.flush();
      baos.close();
      
      SDOSchemaResolver resolver = new SDOSchemaResolver();
      resolver.setBaseSchemaLocation(wsdlLoc);
      StreamSource source = new StreamSource(new ByteArrayInputStream(baos.toByteArray()));
      ((SDOXSDHelper)XSDHelper.INSTANCE).define(source, resolver);
  }
  
  /**
   * Returns the location of the first SOAPAddress among the port's extensibility elements, or null
   * when none is present.
   */
  private String getSoapAddressURL(Port port) {
    List exEls = port.getExtensibilityElements();
    for (Iterator exIter = exEls.iterator(); exIter.hasNext(); ) {
      Object obj = exIter.next();
      if (obj instanceof SOAPAddress) {
        return ((SOAPAddress) obj).getLocationURI();
      }        
    }
    return null;
  }

  private String getPathInfo(String soapAddressURL, String contextRoot) {
    // An empty address has no path, and processWsdl reports the null as a failure.
    if (soapAddressURL.length() == 0) {
        return null;
    }
    int in = (contextRoot.length() == 0)
        ? soapAddressURL.indexOf("/", soapAddressURL.indexOf("://") + 3)
        : soapAddressURL.indexOf(contextRoot);
    if ( in < 0 ) {
       return null;
    }
    try {
        int begin = in + contextRoot.length();
        int end   = soapAddressURL.indexOf("/", begin + 1);
        if (end < 0) {
          return soapAddressURL.substring(begin);
        } else {
          return soapAddressURL.substring(begin, end);
        }
    } catch (Exception e) {
      return null;
    }
  }

  private String getRequestURI(String soapAddressURL) throws Exception {
      // skip past the scheme separator so that "https://" addresses work too
      int start = soapAddressURL.indexOf("://");
      // Without a "://" separator, the search starts at index 7.
      start = start < 0 ? 7 : start + 3;
      final int u = soapAddressURL.indexOf("/", start);
      if (u < 0) {
          throw new Exception("Malformed URL: " + soapAddressURL + " - missing URI");
      }
      return soapAddressURL.substring(u);
  }

  /**
   * Converts an org.w3c.dom.Element to SDO by wrapping the element within a DOMSource
   */
  private DataObject convertElementToSDO(Element elem) throws ProviderException {
    try {
        DOMSource myDOMSource = new DOMSource(elem);
        // The element's namespace is passed as the location URI and no options are given; the root
        // DataObject's type is looked up by the global SDO helpers, which hold the schemas defined
        // in init.
        XMLDocument xmldoc = XMLHelper.INSTANCE.load(myDOMSource, elem.getNamespaceURI(), null); //$JL-XML_NS$
        return xmldoc.getRootObject();
    }
    catch (IOException ie)
    {
        // I/O failures keep only their message, and other failures are wrapped with their cause.
        throw new ProviderException("Error converting SOAP element " + elem.getLocalName() + " to SDO: "  + ie.getMessage());
    }
    catch(Exception e)
    {
        throw new ProviderException(e);
    }
  }

  /**
   * Finds the method using given operation name and arguements
   */
  private Method findMethod(Object[] arguments, Class cls, String methodName) throws Exception {
    Method foundMethod = null;
    int paramSize = arguments.length;
    try {
        // With no arguments, an exact public no-parameter method is required; getMethod's
        // NoSuchMethodException reaches the caller, and a name such as "hashCode" is rejected as a
        // container method, giving null.
        if (paramSize == 0) {
            foundMethod = cls.getMethod(methodName, (Class[]) null);
            if (isContainerMethod(foundMethod)) {
                foundMethod = null;
            }
        } else {
        // With arguments, this picks the first public method, inherited ones included, with the
        // right name and parameter count that is not a container method. Parameter types are not
        // compared, so among overloads of equal arity the choice follows getMethods order, which
        // is unspecified.
        Method[] methods = cls.getMethods();
        for(int i = 0; i < methods.length ; i++) {
          String currentMethodName = methods[i].getName();
          if (currentMethodName.equals(methodName) && !isContainerMethod(methods[i])){
             Class[] types = methods[i].getParameterTypes();
             //check parameter sizes
                if (types.length == paramSize)
                {
                   boolean found = true;
                   if (found){
                       foundMethod = methods[i];
                       break;
                   }
                }
          }
        }
    }
        return foundMethod;
    } catch (NoSuchMethodException ne) {
      throw ne;
    }
  }

  /**
   * Returns true if the method is one of java.lang.Object or the EJB component interfaces
   * rather than a service operation.
   */
  private static boolean isContainerMethod(Method method) {
    // A method counts as a container method when Object, EJBObject or EJBLocalObject has a public
    // method with the same name and parameter types, e.g. toString() or remove(). This keeps such
    // calls from being exposed as operations.
    Class[] excluded = new Class[] { Object.class, EJBObject.class, EJBLocalObject.class };
    for (int i = 0; i < excluded.length; i++) {
      try {
        excluded[i].getMethod(method.getName(), method.getParameterTypes());
        return true;
      } catch (NoSuchMethodException e) {
        // not declared there
      }
    }
    return false;
  }

  /**
   * Converts java end return object to SDO and creates a SOAP response message from it.
   */
  private SOAPMessage createReturnMessage(Object retValue, String uri, String operationName, SOAPMessage req,
                                          SOAPElement reqBody, String soapXml ) throws Exception {
    
    MessageFactoryImpl impl = new MessageFactoryImpl();
    SOAPMessage msg = null;
    // The reply uses the request's SOAP version: "1.1" maps to SOAP 1.1 and any other value to
    // SOAP 1.2. The response XML format from the message context is passed along as a property.
    String version = ((MessageImpl)req).getSOAPVersion();
    if (version.equals("1.1"))
    {
      if (impl instanceof MessageFactoryImpl)
      {
         HashMap props = new HashMap();
         props.put("SOAPMessageXmlFormat", soapXml);
         msg = impl.createVersionedMessage(SOAPVersion.SOAP_11.toString(), props);
      }
      else
      {
        msg = ((VersionedMessageFactory)impl).createVersionedMessage(SOAPVersion.SOAP_11.toString());
      }
    } else {
      if (impl instanceof MessageFactoryImpl)
      {
         HashMap props = new HashMap();
         props.put("SOAPMessageXmlFormat", soapXml);
         msg = impl.createVersionedMessage(SOAPVersion.SOAP_12.toString(), props);
       }
       else
       {
         msg = ((VersionedMessageFactory)impl).createVersionedMessage(SOAPVersion.SOAP_12.toString());
       }
    }
    SOAPBody respBody = msg.getSOAPBody();
    // The wrapper type is looked up by name in the request namespace, e.g. operation "add" needs a
    // type "addResponseElement" from the defined schemas.
    DataObject respWrapper = SDOHelperContext.getHelperContext().getDataFactory().create(uri, operationName+"ResponseElement");
    // The result goes into the wrapper's first property only; a wrapper type without properties is
    // sent empty.
    if (respWrapper.getType().getProperties().size() > 0)
      respWrapper.set(0, retValue);
    // The wrapper is saved to text and reparsed into a DOM, and importNode copies the DOM into the
    // response body's document, because nodes from another Document cannot be appended directly.
    String s = XMLHelper.INSTANCE.save(respWrapper, uri, operationName+"ResponseElement");
    Reader reader = new StringReader(s);

    DOMParser dom = new DOMParser();

    dom.parse(reader);
    Document doc = dom.getDocument();
    Element e = (Element) respBody.getOwnerDocument().importNode(doc.getDocumentElement(), true);
    respBody.appendChild(e);
    return msg;
  }

 /**
  * Resolves schema imports and includes. The base is the referencing source's system id when
  * known, otherwise the location set by defineSchema. For example, base "file:/app/WEB-INF/wsdl/"
  * with "types/a.xsd" opens "file:/app/WEB-INF/wsdl/types/a.xsd". The system id is set on the
  * result so nested relative references resolve from the new location, and any failure is printed
  * and returns null.
  */
 private class SDOSchemaResolver extends DefaultSchemaResolver {
     
   public Source resolveSchema(Source sourceXSD, java.lang.String namespace, java.lang.String schemaLocation) {
     try {         
         URI baseURI;
         if (sourceXSD != null && sourceXSD.getSystemId() != null) {
             baseURI = new URI(sourceXSD.getSystemId());
         } else {
             baseURI = new URI(getBaseSchemaLocation());
         }
         URL targetURL = baseURI.resolve(schemaLocation).toURL();
         InputStream is = targetURL.openStream();
         Source targetXSD = new StreamSource(is);
         targetXSD.setSystemId(targetURL.toExternalForm());
         return targetXSD;
     }
     catch(Exception e) {
        e.printStackTrace();
        return null;
     }
   }
 }
  
}

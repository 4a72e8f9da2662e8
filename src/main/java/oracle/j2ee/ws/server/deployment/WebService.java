package oracle.j2ee.ws.server.deployment;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import oracle.fabric.util.XMLUtil;
import oracle.j2ee.ws.common.mapping.CustomTypeMappingUtil;
import oracle.j2ee.ws.common.mapping.EndpointMapping;
import oracle.j2ee.ws.common.processor.config.HandlerChainInfo;
import oracle.j2ee.ws.common.util.QNameUtils;
import oracle.j2ee.ws.common.wsdl.SchemaFileMapping;
import oracle.j2ee.ws.server.ServerMessages;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The WebService class holds information (read from the webservices.xml and
 * oracle-webservices.xml deployment descriptor files) used in processing
 * web service deployments.
 */

public class WebService extends DescriptorElement {
    public static final String ELEMENT_WSDESC = "webservice-description";
    public static final String ELEMENT_DESCNAME = "webservice-description-name";
    public static final String ELEMENT_WSDLFILE = "wsdl-file";
    public static final String ELEMENT_MAPPING = "jaxrpc-mapping-file";

    // backreference to parent
    private WebServicesXML m_webServicesXML = null;

    private QName m_name = null;
    private File m_wsdlDirectory = null;
    private String m_wsdlFileURI = null;
    private File m_wsdlFile = null;
    private String m_mappingFileURI = null;
    private File m_mappingFile = null;

    /**
     * The list preserves descriptor order for iteration, and the map gives lookup by
     * port-component name. Both must be updated together through addPortComponent.
     */
    private List<PortComponent> m_orderedPortComponents =
        new ArrayList<PortComponent>();
    private Map<String, PortComponent> m_portComponents =
        new HashMap<String, PortComponent>();
    private Map<String, WebServiceEndpoint> m_endpoints =
        new HashMap<String, WebServiceEndpoint>();

    /**
     * These defaults hold when oracle-webservices.xml omits the corresponding element.
     */
    private boolean m_exposeWSDL = true;
    private boolean m_exposeTestPage = true;
    private boolean m_resolveRelativeImports=false;
    private boolean m_downloadExternalImports=false;
    private URL m_wsdlPublishURL = null;
    private Object m_customTypeMapping = null;
    private boolean m_strictJAXRPCValidation = true;
    private boolean m_searchSchema = true;
    private String m_j2eeModuleName = null;
    private String namespace;
    private String databindingMode;
    private byte[] wsdlBytes;
    private byte[] mappingFileBytes;
    private String applicationName;
    private boolean userSuppliedWsdl;
    private boolean userSuppliedMappingFile;
    private Definition wsdlObject;
    private boolean mexEnabled = true;
    private boolean mtomEncodeFaultEnabled = true;
    private boolean wsdlPublished = false;
    private List<SchemaFileMapping> schemaFileMappings;

    public WebService() {
        super(null);
    }

    /**
     * The J2EE mode is not set here, and the namespace stays null, so getNamespace falls back to
     * the inherited mode.
     */
    public WebService(QName name, String wsdlFileName, 
                      String mappingFileName) {
        this();

        setName(name);
        m_wsdlFileURI = wsdlFileName;
        m_mappingFileURI = mappingFileName;
    }

    public WebService(QName name, String wsdlFileName, 
                      String mappingFileName, String namespace) {
        this();

        setName(name);
        m_wsdlFileURI = wsdlFileName;
        m_mappingFileURI = mappingFileName;
        this.namespace = namespace;
    }

    /**
     * This constructor sets no parent and skips the wsdl-file check done by the package-private
     * constructor.
     */
    public WebService(Element webserviceDescription) {
        this();
        processWebServiceDescription(webserviceDescription);
    }

    WebService(WebServicesXML webServicesXML, Element webserviceDescription) throws Exception {
        this();
        m_webServicesXML = webServicesXML;

        processWebServiceDescription(webserviceDescription);
        Element wsdlFileElement =
            XMLUtil.getElementByName(webserviceDescription, ELEMENT_WSDLFILE);
        // The WSDL file check runs after the descriptor is parsed, because the Java EE mode it
        // depends on is set by that step. The wsdl-file element may be absent only in Java EE 5
        // mode with a databinding mode other than "jaxrpc". Nothing in
        // processWebServiceDescription assigns databindingMode, so this reads whatever value the
        // field holds at this point.
        if ((isJavaEE5() && !"jaxrpc".equals(databindingMode)) || wsdlFileElement != null) {
            if (wsdlFileElement != null) {
                m_wsdlFileURI = XMLUtil.getElementValue(wsdlFileElement);
            }
        } else {
            throw new IllegalArgumentException("Missing required \"" + WebService.ELEMENT_WSDLFILE +
                                               "\" child element of \"" + WebService.ELEMENT_WSDESC +
                                               "\".");
        }
    }

    private void processWebServiceDescription(Element webserviceDescription) {

        setName(QNameUtils.stringToQName(XMLUtil.getElementValue(webserviceDescription,
                                                                 ELEMENT_DESCNAME)));
        namespace = webserviceDescription.getNamespaceURI();
        // The descriptor namespace selects the inherited J2EE mode. Any other namespace leaves the
        // mode unchanged.
        if ("http://java.sun.com/xml/ns/javaee".equals(namespace)) {
            mode = J2EEMODE.JAVAEE5;
        } else if ("http://java.sun.com/xml/ns/j2ee".equals(namespace)){
            mode = J2EEMODE.J2EE14;
        }
        // The name check runs after the mode is set; a missing or empty description name fails
        // here.
        if (getName() == null) {
            throw new IllegalArgumentException("Missing required \"" + ELEMENT_DESCNAME +
                                               "\" child element of \"" + ELEMENT_WSDESC +
                                               "\".");
        }

        m_mappingFileURI = XMLUtil.getElementValue(webserviceDescription,
                                                   ELEMENT_MAPPING);

        NodeList portComponents =
            webserviceDescription.getElementsByTagName("port-component");
        // getElementsByTagName matches descendants at any depth, not only direct children of this
        // element.
        if (portComponents.getLength() < 1) {
            throw new IllegalArgumentException("The web services descriptor " +
                                               "must have at least one \"" +
                                               "port-component" +
                                               "\" per \"" + ELEMENT_WSDESC +
                                               "\" element.");
        }

        // Each port component is registered and also gets its own endpoint. Endpoints are keyed by
        // endpoint name, so a repeated name replaces the earlier endpoint.
        for (int i = 0; i < portComponents.getLength(); i++) {
            PortComponent pc =
                new PortComponent(this, (Element)portComponents.item(i));
            // Add to both ordered list and map
            addPortComponent(pc);
            // Create and store an endpoint from this port component
            addWebServiceEndpoint(new WebServiceEndpoint(pc));
        }
    }

    // Applies the proprietary oracle-webservices.xml configuration to this web service.
    public void processOracleWebService(Element webServiceDescription,
                                        String dbmode) throws IllegalArgumentException {
        
        QName wsDescName =
            QNameUtils.stringToQName(webServiceDescription.getAttribute("name"));
        // The proprietary block must name this same web service, compared with
        // relaxedEqualsQuestionable. A mismatch fails the deployment instead of applying settings
        // to the wrong service.
        if (!QNameUtils.relaxedEqualsQuestionable(getName(), wsDescName)) {
            throw new IllegalArgumentException("The specified proprietary configuration is targeted for the web service named \"" +
                                               wsDescName +
                                               "\". It cannot be applied to the web service named \"" +
                                               getName() +
                                               "\".");  
        }
        
        // Only direct children are examined here, so nested elements with these names are not
        // processed at this level.
        NodeList nodes = webServiceDescription.getChildNodes();
        // By default, strict JAX-RPC validation is enabled.        
        boolean strictJAXRPCValidation =
            !XMLUtil.isAttributeValueFalseOrNo(webServiceDescription,
                                               "strictJaxrpcValidation");        
        setStrictJAXRPCValidation(strictJAXRPCValidation);
        // By default, search through schema is enabled.
        boolean searchSchema =
            !XMLUtil.isAttributeValueFalseOrNo(webServiceDescription,
                                               "searchSchema");   
        setSearchSchema(searchSchema);
        
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element)node;
                String name = element.getNodeName();
                if (name.equals(WebService.ELEMENT_WSDLFILE)) {
                    String value =
                        element.getAttribute("final-location");
                    File wsdlFile = null;
                    try {
                        // Only the decoded path part of the final-location URL is used. For example,
                        // "file:/apps/my%20ws/svc.wsdl" yields the File "/apps/my ws/svc.wsdl".
                        wsdlFile = new File(java.net.URLDecoder.decode(new URL(value).getFile().replace("+", "%2B"),
                                                                       java.nio.charset.StandardCharsets.UTF_8));
                    } catch (MalformedURLException mfe) {
                        // If the WSDL location is not valid, fail the deployment.
                        throw new IllegalArgumentException("Invalid value for the \"" +
                                                           WebService.ELEMENT_WSDLFILE +
                                                           "\" attribute named \"" +
                                                           "final-location" +
                                                           "\": " + value);                        
                    }
                    // When no file exists at that location, the WSDL file and directory keep their
                    // previous values, so hasFinalWSDL may stay false.
                    if (wsdlFile.exists()) {
                        // if a final-location URL is specified and the WSDL is found there, 
                        // store it.
                        setWSDLFile(wsdlFile);
                        setWSDLDirectory(wsdlFile.getParentFile());
                    }
                } else if (name.equals("expose-wsdl")) {
                    setExposeWSDL(!XMLUtil.isElementValueFalseOrNo(element));
                } else if (name.equals("expose-testpage")) {
                    setExposeTestPage(!XMLUtil.isElementValueFalseOrNo(element));
                } else if (name.equals("resolve-relative-imports")) {
                    // This can only switch the flag on, so a "false" value leaves any earlier
                    // setting as it was. A preceding download-external-imports element set to true
                    // has already enabled it through setDownloadExternalImports.
                    if(XMLUtil.isElementValueTrueOrYes(element)){
                        setResolveRelativeImports(true);
                    }
                } else if (name.equals("schema-file-mappings")) {
                    processSchemaFileMappingsElement(element);
                } else if (name.equals("download-external-imports")) {
                    if(XMLUtil.isElementValueTrueOrYes(element)){
                        setDownloadExternalImports(true);
                    }
                }  else if (name.equals("wsdl-publish-location")) { 
                    String value = XMLUtil.getElementValue(element);
                    try {
                        setWSDLPublishURL(new URL(value));
                    } catch (MalformedURLException mfe) {
                        // If the publish location is not valid, fail the deployment.
                        throw new IllegalArgumentException("<" +
                                                           "wsdl-publish-location" +
                                                           "> value must be a valid URL: " +
                                                           mfe.getMessage());
                    }
                } else if (name.equals("port-component")) {
                    // Some of the meta information given in this proprietary Oracle
                    // configuration relate to the port component rather than to the
                    // web service.  Thus, they are parsed by the matching endpoint.
                    name = element.getAttribute("name");                                       		
                    // First try to match this Oracle-level <port-component> to an
                    // endpoint using the port component name.
                    WebServiceEndpoint wep = getEndpointByPortComponentName(name);
                    if (wep == null) {
                        // else assume it's really a portTypeName
                        wep = getEndpointByPortTypeName(name);
                    }
                    if (wep == null) {
                        // Fall back to the only endpoint, if there is just one.
                        if(getEndpoints().size() == 1){
                            wep = getEndpoints().iterator().next();
                        }
                    }
                    if (wep == null) {
                        // The names come from the map, so a name defined twice appears once, and
                        // the order follows HashMap iteration.
                        String existingNames = getExistingPortComponentNames();
                        throw new IllegalArgumentException("There is no <port-component> corresponding to the name \""+name+"\" defined in webservices.xml. Valid names are |"+existingNames+"|");
                    } else {
                        wep.processOraclePortComponent(element, dbmode);
                    }
                } else if(name.equals("type-mappings")) {
                    setCustomTypeMapping(CustomTypeMappingUtil.loadCustomTypeMappings(element));
                } else if(name.equals("enable-mex")) {
                    setMexEnabled(!XMLUtil.isElementValueFalseOrNo(element));
                } else if(name.equals("enable-mtom-encode-fault")) {
                    setMtomEncodeFaultEnabled(!XMLUtil.isElementValueFalseOrNo(element));
                } else {
                    // Unrecognized elements only produce a warning; they do not fail the
                    // deployment.
                    ServerMessages.warningUnknownElementInDescriptor(
                                                                     name, "oracle-webservices.xml");
                }
            }
        }
    }

    public void processSchemaFileMappingsElement(Element schemaFileMappingsElement) {
        NodeList schemaFileMappingElements = schemaFileMappingsElement.getElementsByTagName("schema-file-mapping");
        // Each call replaces any earlier list, and nested schema-file-mapping elements at any
        // depth are included.
        schemaFileMappings = new Vector<SchemaFileMapping>();
        for (int i=0; i<schemaFileMappingElements.getLength(); ++i) {
            Element schemaFileMappingElement = (Element)schemaFileMappingElements.item(i);
            String path = schemaFileMappingElement.getAttribute("path");
            String advertisedName = schemaFileMappingElement.getAttribute("advertisedName");
            schemaFileMappings.add(new SchemaFileMapping(advertisedName, path));
        }
    }

    private String getExistingPortComponentNames() {
        // Builds a list like "'a', 'b'", or an empty string when there are no port components.
        String existingNames = "";
        if(m_portComponents != null){
            Set<String> keys = m_portComponents.keySet();
            if(keys != null){
                Iterator<String> iterator = keys.iterator();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    PortComponent pc = m_portComponents.get(key);
                    existingNames = existingNames + "'" + pc.getName()+"'";
                    if(iterator.hasNext()){
                        existingNames += ", ";
                    }
                }
            }
        }
        return existingNames;
    }

    public void setParent(WebServicesXML wxml) {
        m_webServicesXML = wxml;
    }

    public void setWebServicesDescriptor(WebServicesDescriptor wsDescriptor) {
        // Without a parent, a new WebServicesXML is created around the given descriptor and
        // becomes the parent.
        if (m_webServicesXML != null) {
            m_webServicesXML.setWebServicesDescriptor(wsDescriptor);
        } else {
            m_webServicesXML = new WebServicesXML(wsDescriptor);
        }
    }

    public WebServicesDescriptor getWebServicesDescriptor() {
        return (m_webServicesXML != null) ?
            m_webServicesXML.getWebServicesDescriptor() : null ;
    }

    /**
     * There is no duplicate check here. A repeated name replaces the map entry, while the list
     * keeps both, so name lookups return the later one.
     */
    public void addPortComponent(PortComponent portComponent) {
        // Add it both in ordered list and in map keyed by port-component-name
        m_orderedPortComponents.add(portComponent);
        m_portComponents.put(portComponent.getName(), portComponent);
    }

    public PortComponent addPortComponent(String name, QName wsdlPort,
                                          String interfaceName,
                                          HandlerChainInfo handlers,
                                          boolean isEJB,
                                          String linkValue) {
        // Reject port components that already exist

        if (getPortComponentByName(name) != null) {
            // Duplicates are detected by exact port component name within this web service
            // description.
            throw new IllegalArgumentException("There already exists a port " +
                                               "component named \"" + name +
                                               "\" for this web service " +
                                               "description (" + getName() +
                                               ").");
        }

        // Unlike descriptor parsing, this path does not create a WebServiceEndpoint for the new
        // component.
        PortComponent pc = new PortComponent(this, name, wsdlPort, interfaceName);
        pc.addHandlers(handlers);
        PortComponent.Link link;
        if (isEJB) {
            link = PortComponent.Link.createEJBLink(linkValue);
        } else {
            link = PortComponent.Link.createServletLink(linkValue);
        }
        pc.setLink(link);
        addPortComponent(pc);
        return pc;
    }

    /**
     * Unwires and clears objects owned by this object in preparation
     * for GC.
     */
    public void cleanUp() {
        // Endpoints are cleaned before the map is cleared, since clearing first would leave
        // nothing to iterate. URIs, byte arrays and the WSDL object are not reset.
        for (WebServiceEndpoint webServiceEndpoint : getEndpoints()) {
            webServiceEndpoint.cleanUp();
        }
        m_endpoints.clear();

        m_orderedPortComponents.clear();
        m_portComponents.clear();
        m_wsdlFile = null;
        m_mappingFile = null;
    }

    public void setName(QName name) {
        m_name = name;
    }

    public QName getName() {
        return m_name;
    }

    public void setWSDLFile(File wsdl) {
        m_wsdlFile = wsdl;
    }

    public boolean hasFinalWSDL() {
        return (m_wsdlFile != null);
    }

    public void setWSDLFileURI(String uri) {
        m_wsdlFileURI = uri;
    }

    public String getWSDLFileURI() {
        return m_wsdlFileURI;
    }

    public File getWsdlFileAsFile() {
        return m_wsdlFile;
    }

    public URL getWSDLFileAsURL() throws MalformedURLException {
        // Returns null until a final WSDL file has been set.
        return (m_wsdlFile != null) ? m_wsdlFile.toURL() : null;
    }

    public void setWSDLDirectory(File wsdlDirectory) {
        m_wsdlDirectory = wsdlDirectory;
    }

    public File getWSDLDirectory() {
        return m_wsdlDirectory;
    }

    public void setWSDLPublishURL(URL wsdlPublishURL) {
        m_wsdlPublishURL = wsdlPublishURL;
    }

    public URL getWSDLPublishURL() {
        return m_wsdlPublishURL;
    }

    public boolean hasWSDLFilePublish() {
        boolean result = false;
        URL pubURL = getWSDLPublishURL();
        if (pubURL != null) {
            result = "file".equals(pubURL.getProtocol());
        }
        return result;
    }

    public void setMappingFile(File mappingFile) {
        m_mappingFile = mappingFile;
    }

    public void setMappingFileURI(String uri) {
        m_mappingFileURI = uri;
    }

    public String getMappingFileURI() {
        return m_mappingFileURI;
    }

    public String getMappingFile() {
        // Requires a mapping file to have been set. Returns only the file name, without its
        // directory.
        return m_mappingFile.getName();
    }

    public File getMappingFileAsFile() {
        return m_mappingFile;
    }

    public URL getMappingFileAsURL() throws MalformedURLException {
        // Requires a mapping file to have been set.
        return m_mappingFile.toURL();
    }

    public void setCustomTypeMapping(Object customTypeMapping) {
        m_customTypeMapping = customTypeMapping;
    }

    public Object getCustomTypeMapping() {
        return m_customTypeMapping;
    }

    public void setDownloadExternalImports(boolean downloadExternalImports) {
        m_downloadExternalImports = downloadExternalImports;
        // Enabling external downloads also enables relative import resolution, and disabling one
        // disables both. A later call to setResolveRelativeImports therefore overrides the second
        // flag.
        setResolveRelativeImports(downloadExternalImports);
    }

    public boolean getDownloadExternalImports() {
        return m_downloadExternalImports;
    }

    public void setResolveRelativeImports(boolean resolveRelativeImports) {
        m_resolveRelativeImports = resolveRelativeImports;
    }

    public boolean getResolveRelativeImports() {
        return m_resolveRelativeImports;
    }

    /**
     * Determines whether schema elements will be searched when matching
     * SOAP body parts against XML elements in the WSDL.
     * @param searchSchema true to search schema elements
     */
    public void setSearchSchema(boolean searchSchema) {
        m_searchSchema = searchSchema;
    }

    /**
     * Returns true if SOAP body parts will be matched against schema elements.
     * @return true if matching with schema elements is enabled.
     */
    public boolean isSearchSchema() {
        return m_searchSchema;
    }

    /**
     * Determines whether strict JAX-RPC conformance is
     * enforced when Java interfaces are generated from
     * a WSDL.
     * @param strictJAXRPCValidation true is strict JAX-RPC is performed
     */
    public void setStrictJAXRPCValidation(boolean strictJAXRPCValidation) {
        m_strictJAXRPCValidation = strictJAXRPCValidation;
    }

    /**
     * Returns whether strict JAX-RPC conformance is
     * enforced when Java interfaces are generated from
     * a WSDL.
     * @return true if strict JAX-RPC conformance is enforced
     */
    public boolean isStrictJAXRPCValidation() {
        return m_strictJAXRPCValidation;
    }

    public String getJ2EEModuleName() {
        return m_j2eeModuleName;
    }

    public void setJ2EEModuleName(String j2eeModuleName) {
        m_j2eeModuleName = j2eeModuleName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public List<PortComponent> getPortComponents() {
        return m_orderedPortComponents;
    }

    /**
     * Removes the port component with the same name from the ordered list.
     *
     * @param portComp PortComponent to remove
     * @return false if the PortComponent was found but not removed; otherwise true
     */
    public boolean removePortComponent(PortComponent portComp) {
        return removePortComponent(portComp.getName());
    }

    /**
     * Removes the port component with the specified name from the ordered list and the name map.
     *
     * @param portComponentName String name of the PortComponent to remove
     * @return false if the PortComponent was found but not removed; otherwise true
     */
    public boolean removePortComponent(String portComponentName) {
        boolean result = true;
        PortComponent portComponent = getPortComponentByName(portComponentName);
        if (portComponent != null) {
            // Both the ordered list and the name map drop the entry.
            // Returns true when no component has the name.
            result = m_orderedPortComponents.remove(portComponent);
            m_portComponents.remove(portComponentName);
        }
        return result;
    }

    /**
     * Given the name of a servlet, returns the name of the specific port
     * component that is linked to that servlet.
     */
    public String getPortComponentNameByServletLink(String servletLink) {
        PortComponent.Link link;
        String portCompName = null;
        // Returns the first match in descriptor order, or null when no servlet-linked component
        // has this value.
        for (PortComponent pc : getPortComponents()) {
            link = pc.getLink();
            if (link.isServletLink()) {
                if (link.getValue().equals(servletLink)) {
                    portCompName = pc.getName();
                    break;
                }
            }
        }
        return portCompName;
    }

    /**
     * Given the name of an EJB, returns the name of the specific port
     * component that is linked to that EJB.
     */
    public String getPortComponentNameByEJBLink(String ejbLink) {
        PortComponent.Link link;
        String portCompName = null;
        // Returns the first match in descriptor order, or null when no EJB-linked component has
        // this value.
        for (PortComponent pc : getPortComponents()) {
            link = pc.getLink();
            if (link.isEJBLink()) {
                if (link.getValue().equals(ejbLink)) {
                    portCompName = pc.getName();
                    break;
                }
            }
        }
        return portCompName;
    }

    /**
     * Returns the port component, if any, for the given port component name.
     * @return PortComponent if found; otherwise, null.
     */
    private PortComponent getPortComponentByName(String portCompName) {
        // Exact match only
        return m_portComponents.get(portCompName);
    }

    /**
     * Returns the port component, if any, associated with the specified endpointMapping.
     * First attempts to find it by name and qname, and if not matched, by wsdl port type name
     * @return PortComponent if found; otherwise, null.
     */
    public PortComponent getPortComponent(EndpointMapping endpointMapping) {
        // The fallback looks up the name map using the port type's local part, so it matches only
        // a component named exactly like that port type.
        QName portName = ( endpointMapping.getPort() == null ? null : endpointMapping.getPort().getName());
        PortComponent pc = getPortComponent(endpointMapping.getPortComponentName(), portName);
        if( pc == null && endpointMapping.getWsdlPortType() != null){
            pc = m_portComponents.get(endpointMapping.getWsdlPortType().getLocalPart());
        }
        return pc;
    }

    /**
     * Returns the port component, if any, for the specified portComponentName and wsdlPortName pair
     * weakly.
     * @return PortComponent if found; otherwise, null.
     */
    public PortComponent getPortComponent(String portComponentName,
                                          QName portName) {
        // First try exact match
        PortComponent pc = m_portComponents.get(portComponentName);
        // Exact name match first. Otherwise the first component whose WSDL port equals portName is
        // returned, in HashMap order. A null portName never matches.
        if (pc != null) {
            return pc;
        }
        // If no exact match,
        // for each port component stored in the DD,
        Iterator<String> iterator = m_portComponents.keySet().iterator();
        while(iterator.hasNext()){
            String key = iterator.next();
            // compare the port name
            pc = m_portComponents.get(key);
            QName wsdlPortName = pc.getWsdlPort();
            if (wsdlPortName != null && wsdlPortName.equals(portName)) {
                return pc;
            }
        }
        return null; // Not found
    }
    
    public PortComponent getPortComponentByLinkName(String linkName) {
        Iterator<String> iterator = m_portComponents.keySet().iterator();
        while(iterator.hasNext()){
            String key = iterator.next();
            PortComponent pc = m_portComponents.get(key);
            PortComponent.Link link = pc.getLink();
            if(link != null){
                String nameToCompare = null;
                // EJB links are compared through pc.getEJBLink(); servlet links use the raw link
                // value.
                if(link.isEJBLink()){ 
                    nameToCompare = pc.getEJBLink();
                }else{
                    nameToCompare = link.getValue();
                }
                if(linkName.equals(nameToCompare)){
                    return pc;
                }
            } 
        }
        return null;        
    }

    /**
     * Returns those (possibly more than one) port components whose WSDL
     * service and port match the passed in service and port names.
     */
    public List<PortComponent> getPortComponents(QName serviceName, QName portName) {
        List<PortComponent> ret = new Vector<PortComponent>();

        List<PortComponent> portComponents = getPortComponents();

        for (PortComponent pc : portComponents) {
            // Both the service and the port must be present and equal. A component with either
            // value null is never included.
            if (equal(pc.getWsdlService(), serviceName) && equal(pc.getWsdlPort(), portName)) {
                ret.add(pc);
            }
        }

        return ret;
    }


    /**
     * Compares the namespace URI and local part, like QName.equals, but returns false when either
     * side is null.
     */
    private boolean equal(QName left, QName right) {
        if ((left == null) || (right == null)) {
            return false;
        } else if (left.getNamespaceURI().equals(right.getNamespaceURI())) {
            return left.getLocalPart().equals(right.getLocalPart());
        }
        return false;
    }

    /**
     * Adds a WebServiceEndpoint for this WebService.
     * @param endpoint WebServiceEndpoint
     */
    public void addWebServiceEndpoint(WebServiceEndpoint endpoint) {
        // A second endpoint with the same endpoint name replaces the first.
        m_endpoints.put(endpoint.getEndpointName(), endpoint);
        QNameUtils.codeThatMustBeRevisited();
    }

    public Collection<WebServiceEndpoint> getEndpoints() {
        return m_endpoints.values();
    }

    /**
     * Finds the endpoint that corresponds to the given port component name. Typically,
     * called from oracle-webservices.xml parsing code to find the corresponding webservices.xml
     * <port-component> for a oracle-webservices.xml <port-component> element.
     */
    private WebServiceEndpoint getEndpointByPortComponentName(String portComponentName) {
        WebServiceEndpoint endpoint;
        Collection<WebServiceEndpoint> endpoints = getEndpoints();

        // Returns the first endpoint whose port component name matches, in HashMap order, or null.
        for (WebServiceEndpoint endpoint1 : endpoints) {
            endpoint = endpoint1;
            if (endpoint.getPortComponentName().equals(portComponentName)) {
                return endpoint;
            }
        }

        return null;
    }

    private WebServiceEndpoint getEndpointByPortTypeName(String portTypeName) {
        WebServiceEndpoint endpoint;
        Collection<WebServiceEndpoint> endpoints = getEndpoints();

        for (WebServiceEndpoint endpoint1 : endpoints) {
            endpoint = endpoint1;
            Class linkClass = null;
            try {
                linkClass = Class.forName(endpoint.getLinkName());
            } catch (Exception e) { }
            
            if (endpoint.getPortTypeName() == null) {
                continue;
            }

            if (portTypeName.equals(endpoint.getPortTypeName().getLocalPart())) {
                return endpoint;
            }
        }

        return null;
    }

    public WebServiceEndpoint getEndpointByPortName(QName portName) {
        WebServiceEndpoint endpoint;
        Collection<WebServiceEndpoint> endpoints = getEndpoints();
        // With a null port name and exactly one endpoint, that endpoint is returned whatever its
        // port name.
        if(portName == null && (endpoints.size() == 1)){
            return endpoints.iterator().next();
        }
        
        for (WebServiceEndpoint endpoint1 : endpoints) {
            endpoint = endpoint1;
            if (endpoint.getPortName().equals(portName)) {
                return endpoint;
            }
        }

        return null;
    }

    /**
     * Get web service endpoint named servletName
     *
     * If no servlet name is given and this web service has only one
     * endpoint, that endpoint is returned.
     */
    public WebServiceEndpoint getEndpointByServletName(String servletName){
        WebServiceEndpoint endpoint;
        Collection<WebServiceEndpoint> endpoints = getEndpoints();
        // With a null servlet name and exactly one endpoint, that endpoint is returned. Otherwise
        // each endpoint's link name is compared.
        if(servletName == null && (endpoints.size() == 1)){
            return endpoints.iterator().next();
        }
        
        for (WebServiceEndpoint endpoint1 : endpoints) {
            endpoint = endpoint1;
            if (servletName.equals(endpoint.getLinkName())) {
                return endpoint;
            }
        }

        return null;
    }

    @Deprecated
    private WebServiceEndpoint getEndpointAssumingPCNIsPortTypeName(String portComponentName) {
        QNameUtils.codeThatMustBeRevisitedPortComponentName();
        return getEndpointByPortComponentName(portComponentName);
    }

    @Deprecated
    private WebServiceEndpoint getEndpointAssumingPCNIsServletName(String portComponentName) {
        QNameUtils.codeThatMustBeRevisitedPortComponentName();
        return getEndpointByPortComponentName(portComponentName);
    }

    @Deprecated
    private WebServiceEndpoint getEndpointAssumingPCNIsEndpointName(String portComponentName) {
        QNameUtils.codeThatMustBeRevisitedPortComponentName();        
        return getEndpointByPortComponentName(portComponentName);
    }

    /**
     * Picks the WebServiceEndpoint to use to resolve relative imports.
     *
     * Currently, this code uses the first endpoint in the list of endpoints.
     */
    public WebServiceEndpoint pickEndpointForRelativeImports() {

        WebServiceEndpoint endpoint = null;

        QNameUtils.codeThatMustBeRevisited();

        // Endpoints live in a HashMap, so "first" means first in the map's iteration order, not
        // descriptor order. Returns null when there are no endpoints.
        Iterator iter = getEndpoints().iterator();
        if (iter.hasNext()) {
            endpoint = (WebServiceEndpoint)iter.next();
        }

        return endpoint;
    }

    public boolean isExposeWSDL() {
        return m_exposeWSDL;
    }

    public void setExposeWSDL(boolean exposeWSDL) {
        m_exposeWSDL = exposeWSDL;
    }

    public boolean isExposeTestPage() {
        return m_exposeTestPage;
    }

    public void setExposeTestPage(boolean exposeTestPage) {
        m_exposeTestPage = exposeTestPage;
    }

    public String getNamespace() {
        // Without an explicit namespace, fall back to the one for the J2EE mode.
        if (namespace != null) {
            return namespace;
        }
        String ns;
        J2EEMODE mode = getJ2EEMode();
        // With no explicit namespace, the namespace comes from the J2EE mode; any other mode
        // yields null.
        switch (mode) {
        case J2EE14:
            ns = "http://java.sun.com/xml/ns/j2ee";
            break;
        case JAVAEE5:
            ns = "http://java.sun.com/xml/ns/javaee";
            break;
        default:
            ns = null;
        }
        return ns;
    }

    public boolean isJavaEE5() {
        // True when either the namespace or the inherited mode indicates Java EE 5.
        return ("http://java.sun.com/xml/ns/javaee".equals(namespace) ||
                getJ2EEMode().equals(J2EEMODE.JAVAEE5));
    }


    public byte[] getWsdlBytes() {
        return wsdlBytes;
    }

    public void setWsdlBytes(byte[] wsdlBytes) {
        this.wsdlBytes = wsdlBytes;
    }

    /**
     * @return a byte array representing the jaxrpc mapping file
     */
    public byte[] getMappingFileBytes() {
        return mappingFileBytes;
    }

    /**
     * Sets the byte array representing the jaxrpc mapping file.
     *
     * @param mappingFileBytes the jaxrpc mapping file bytes
     */
    public void setMappingFileBytes(byte[] mappingFileBytes) {
        this.mappingFileBytes = mappingFileBytes;
    }

    public boolean isUserSuppliedMappingFile() {
        return userSuppliedMappingFile;
    }

    public void setUserSuppliedMappingFile(boolean userSuppliedMappingFile) {
        this.userSuppliedMappingFile = userSuppliedMappingFile;
    }

    public boolean isUserSuppliedWsdl() {
        return userSuppliedWsdl;
    }

    public void setUserSuppliedWsdl(boolean userSuppliedWsdl) {
        this.userSuppliedWsdl = userSuppliedWsdl;
    }

    public String getDatabindingMode() {
        return databindingMode;
    }

    public void setDatabindingMode(String databindingMode) {
        this.databindingMode = databindingMode;
    }

    public boolean isMexEnabled() {
        return mexEnabled;
    }

    public void setMexEnabled(boolean mexEnabled) {
        this.mexEnabled = mexEnabled;
    }

    public boolean isMtomEncodeFaultEnabled() {
        return mtomEncodeFaultEnabled;
    }

    
    public void setMtomEncodeFaultEnabled(boolean encodeEnabled) {
        this.mtomEncodeFaultEnabled=encodeEnabled;
    }
    
    public Definition getWsdlObject() {
        return wsdlObject;
    }

    public void setWsdlObject(Definition wsdlObject) {
        this.wsdlObject = wsdlObject;
    }


    public boolean isWsdlPublished() {
        return wsdlPublished;
    }

    public void setWsdlPublished(boolean wsdlPublished) {
        this.wsdlPublished = wsdlPublished;
    }

    public List<SchemaFileMapping> getSchemaFileMappings() {
        return schemaFileMappings;
    }

    public void setSchemaFileMappings(List<SchemaFileMapping> schemaFileMappings) {
        this.schemaFileMappings = schemaFileMappings;
    }
}

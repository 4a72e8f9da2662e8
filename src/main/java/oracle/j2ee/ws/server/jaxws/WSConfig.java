/*
 * Builds a per-web-application model of web service ports. It unmarshals oracle-webservices.xml
 * and standard-webservices.xml with JAXB, and reads servlet init-params and servlet-mapping
 * entries from web.xml with DOM. The constructor loads all three descriptors first, then merges
 * them into a map from description name to WSDesc, each holding WSPortConfig entries keyed by port
 * name. get stores one instance as a ServletContext attribute so later callers share it, and
 * WSEntityResolver looks up entities and schemas under /WEB-INF/wsdl before falling back to an XML
 * catalog.
 */
package oracle.j2ee.ws.server.jaxws;

import com.sun.xml.ws.util.xml.XmlUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import oracle.j2ee.ws.mgmt.model.ows11_1.ObjectFactory;
import oracle.j2ee.ws.mgmt.model.ows11_1.OracleWebservices;
import oracle.j2ee.ws.mgmt.model.ows11_1.PortComponent;
import oracle.j2ee.ws.mgmt.model.ows11_1.ProviderDescription;
import oracle.j2ee.ws.mgmt.model.ows11_1.ProviderPort;
import oracle.j2ee.ws.mgmt.model.ows11_1.WebserviceDescription;
import oracle.j2ee.ws.mgmt.model.ws1_2.PortComponentType;
import oracle.j2ee.ws.mgmt.model.ws1_2.WebserviceDescriptionType;
import oracle.j2ee.ws.mgmt.model.ws1_2.WebservicesType;

import org.eclipse.persistence.sdo.helper.SchemaResolver;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WSConfig {
  /**
   * These are created on first use and then reused by every WSConfig loaded by the same class
   * loader.
   */
  static JAXBContext ows11_1 = null;
  static JAXBContext ws1_2 = null;
  static DocumentBuilderFactory dbf = null;

  /**
   * The fully qualified class name is the attribute key, giving one configuration per
   * ServletContext.
   */
  static final String ServletContextAttributeName = WSConfig.class.getName();

  ServletContext servletContext;
  OracleWebservices oracleWebservices;
  WebservicesType webservicesType;
  /**
   * Keys are webservice-description names and provider-description names in one map, so a provider
   * description whose name equals a webservice description's replaces that entry.
   */
  Map<String, WSDesc> wsDesc = new HashMap<String, WSDesc>();

  WebXml webXml;

  public static class WSDesc {
    WSConfig wsConfig;
    WebserviceDescription webserviceDescription;
    ProviderDescription providerDescription;
    WebserviceDescriptionType webserviceDescriptionType;
    Map<String, WSPortConfig> ports = new HashMap<String, WSPortConfig>();

    WSDesc(WSConfig config){wsConfig = config;}
  }

  /**
   * The first unsynchronized read returns an existing instance cheaply; the second read, under the
   * ServletContext lock, ensures only one thread builds and stores it. If the constructor throws,
   * nothing is stored, so a later call tries again.
   */
  public static WSConfig get(ServletContext servletContext) throws Exception {
    WSConfig wsConfig = (WSConfig)servletContext.getAttribute(ServletContextAttributeName);
    if(wsConfig == null){
      synchronized(servletContext){
        wsConfig = (WSConfig)servletContext.getAttribute(ServletContextAttributeName);
        if(wsConfig == null){
          wsConfig = new WSConfig(servletContext);
          servletContext.setAttribute(ServletContextAttributeName, wsConfig);
        }
      }
    }
    return wsConfig;
  }

  /**
   * The descriptor fields must be filled before the merge below reads them; an absent oracle or
   * standard descriptor leaves its field null and its merge block is skipped.
   */
  WSConfig(ServletContext servletContext) throws Exception {
    this.servletContext = servletContext;

    // 1) gather the descriptors...
    oracleWebservices(servletContext.getResource("/WEB-INF/oracle-webservices.xml"));
    standardWebservices(servletContext.getResource("/WEB-INF/standard-webservices.xml"));
    // Unlike the two webservices descriptors, web.xml is parsed without a null check on its URL,
    // so it must be present.
    webXml = new WebXml(servletContext.getResource("/WEB-INF/web.xml"));

    // 2) mash the appropriate descriptors together to build a model...
    if(oracleWebservices != null){
      for(WebserviceDescription wsd: oracleWebservices.getWebserviceDescription()){
        WSDesc desc = new WSDesc(this);
        desc.webserviceDescription = wsd;

        this.wsDesc.put(wsd.getName(), desc); // points at same WSDesc instance.

        // Ports are keyed by port-component name within their description.
        for(PortComponent pc: wsd.getPortComponent()){
          WSPortConfig portConfig = new WSPortConfig(desc);
          portConfig.portComponent = pc;

          desc.ports.put(pc.getName(), portConfig);
        }
      }
      for(ProviderDescription pd: oracleWebservices.getProviderDescription()){
        WSDesc desc = new WSDesc(this);
        desc.providerDescription = pd;

        this.wsDesc.put(pd.getProviderDescriptionName(), desc);

        for(ProviderPort pp: pd.getProviderPort()){
          WSPortConfig portConfig = new WSPortConfig(desc);
          portConfig.providerPort = pp;

          desc.ports.put(pp.getProviderName(), portConfig);
        }
      }
    }
    // Standard entries join Oracle entries by name: if both files declare description "Hello" with
    // port "HelloPort", one WSPortConfig ends up with both portComponent and portComponentType
    // set. Unmatched names get new entries holding only the standard part.
    if(webservicesType != null){
      for(WebserviceDescriptionType wsd: webservicesType.getWebserviceDescription()){
        String wsName = wsd.getWebserviceDescriptionName().getValue();
        WSDesc desc = this.wsDesc.get(wsName);
        if(desc == null){
          desc = new WSDesc(this);
          this.wsDesc.put(wsName, desc); // new wsDesc, not in oracle-webservices.xml
        }
        desc.webserviceDescriptionType = wsd;

        for(PortComponentType pc: wsd.getPortComponent()){
          String pcName = pc.getPortComponentName().getValue();
          WSPortConfig portConfig = desc.ports.get(pcName);
          if(portConfig == null){
            portConfig = new WSPortConfig(desc);
            desc.ports.put(pcName, portConfig);
          }
          portConfig.portComponentType = pc;
        }
      }
    }
  }

  /**
   * The root is unmarshalled as a JAXBElement and getValue extracts the OracleWebservices; a null
   * URL leaves the field null.
   */
  void oracleWebservices(URL oracleWebservicesURL) throws JAXBException {
    if(ows11_1 == null)
      ows11_1 = JAXBContext.newInstance(ObjectFactory.class);

    if(oracleWebservicesURL != null){
      Unmarshaller um = ows11_1.createUnmarshaller();
      JAXBElement<OracleWebservices> obj = (JAXBElement)um.unmarshal(oracleWebservicesURL);
      this.oracleWebservices = obj.getValue();
    }
  }

  /**
   * Same pattern as oracleWebservices, using the ws1_2 ObjectFactory context.
   */
  void standardWebservices(URL standardWebservicesURL) throws JAXBException {
    if(ws1_2 == null)
      ws1_2 = JAXBContext.newInstance(oracle.j2ee.ws.mgmt.model.ws1_2.ObjectFactory.class);

    if(standardWebservicesURL != null){
      Unmarshaller um = ws1_2.createUnmarshaller();
      JAXBElement<WebservicesType> obj = (JAXBElement)um.unmarshal(standardWebservicesURL);
      this.webservicesType = obj.getValue();
    }
  }

  // all port configs whose servlet name matches the given one...
  public List<WSPortConfig> portsByServletName(String name){
    // Scans every port of every description; the servlet name comes from the standard
    // servlet-link, else the provider port's servlet-link. Returns an empty list when nothing
    // matches.
    List<WSPortConfig> ports = new ArrayList<WSPortConfig>();
    for(WSDesc desc : this.wsDesc.values()){
      for(WSPortConfig pc: desc.ports.values()){
        if(name.equals(pc.getServletName()))
          ports.add(pc);
      }
    }
    return ports;
  }

  // resolves against /WEB-INF/wsdl first, then falls back to the
  // oasis xml catalog in /WEB-INF/jax-ws-catalog.xml
  public SchemaResolver wsEntityResolver() {
    // A new resolver is built on each call, and the catalog URL is looked up at that time.
    return new WSEntityResolver(this.servletContext, "/WEB-INF/wsdl", "/WEB-INF/jax-ws-catalog.xml");
  }

  static class WSEntityResolver implements SchemaResolver {
    ServletContext servletContext;
    String wsdlDir;
    EntityResolver catalog;

    WSEntityResolver(ServletContext scxt, String dir, String catalogPath) {
      servletContext = scxt;
      wsdlDir = dir;

      URL catalogUrl = null;
      if(catalogPath != null){
        try {
          catalogUrl = servletContext.getResource(catalogPath);
        } catch (MalformedURLException e) {
          e.printStackTrace();
        }
      }
      catalog = XmlUtil.createEntityResolver(catalogUrl);
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
      // Strips a leading "file:" so the rest is treated as a path under wsdlDir: "file:/types.xsd"
      // is looked up as "/WEB-INF/wsdl/types.xsd".
      String path = systemId;
      if(path != null && path.startsWith("file:"))
        path = systemId.substring(5);

      URL url = servletContext.getResource(wsdlDir + path);
      if(url != null){
        InputSource is = new InputSource(url.openStream());
        // Setting the system id to the resource's real URL lets relative references inside the
        // resolved document resolve against its actual location.
        is.setSystemId(url.toExternalForm());
        return is;
      }

      // The catalog receives the original systemId, not the stripped path.
      return catalog.resolveEntity(publicId, systemId);
    }

    // you must give the SDO helper the XSD as a Source (i.e. SAX, JAXP, etc...)
    public Source resolveSchema(Source source, String ns, String path) {
      // A schema found under wsdlDir is returned as a StreamSource; a null path, a missing
      // resource or any exception returns the given source unchanged.
      if(path != null){
        URL url = null;
        try {
          url = servletContext.getResource(wsdlDir + path);
          if(url == null)
            return source;
          return new StreamSource(url.openStream());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return source;
    }
  }

  /**
   * Per servlet name, holds its init-params and its url-pattern; WSPortConfig.getInitParam and
   * getUrlPattern read these by the port's servlet name.
   */
  static class WebXml {
    Map<String, Map<String, String>> initParams = new HashMap<String, Map<String, String>>();
    Map<String, String> servletMapping = new HashMap<String, String>();

    WebXml(URL url) throws SAXException, IOException, ParserConfigurationException {
      if(dbf == null)
        dbf = DocumentBuilderFactory.newInstance();

      // The factory keeps its default settings, which are not namespace aware, so getLocalName
      // returns null and localName falls back to stripping a prefix from the node name.
      DocumentBuilder db = dbf.newDocumentBuilder();
      Document doc = db.parse(url.openStream());
      // Only direct children of the root are searched; a repeated servlet-name replaces the
      // earlier entry.
      for(Element srvlt: children(doc.getDocumentElement(), "servlet")){
        String servletName = textValue(srvlt, "servlet-name");
        Map<String, String> params = pairs(srvlt, "init-param", "param-name", "param-value");
        initParams.put(servletName, params);
      }
      // Replaces the initial empty map; if a servlet has several servlet-mapping entries, the last
      // url-pattern read wins.
      servletMapping = pairs(doc.getDocumentElement(), "servlet-mapping", "servlet-name", "url-pattern");
    }

    List<Element> children(Element parent, String name){
      List<Element> elems = new ArrayList<Element>();
      NodeList nl = parent.getChildNodes();
      for(int i = 0; i < nl.getLength(); i++){
        if(elem(nl.item(i), name))
          elems.add((Element)nl.item(i));
      }
      return elems;
    }

    /**
     * Returns the trimmed text of the first matching direct child, or null when there is none.
     */
    String textValue(Element parent, String name){
      NodeList nl = parent.getChildNodes();
      for(int i = 0; i < nl.getLength(); i++){
        if(elem(nl.item(i), name))
          return ((Element)nl.item(i)).getTextContent().trim();
      }
      return null;
    }

    /**
     * An init-param with param-name "a" and param-value " x " yields the entry a → "x"; a missing
     * name or value element gives a null key or value.
     */
    Map<String, String> pairs(Element parent, String name, String k, String v){
      Map<String, String> pairs = new HashMap<String, String>();
      for(Element child: children(parent, name))
        pairs.put(textValue(child, k), textValue(child, v));
      return pairs;
    }

    /**
     * Text nodes such as whitespace are rejected by the type check, and "j2ee:servlet" matches
     * "servlet".
     */
    boolean elem(Node node, String name){
      String localName = localName(node);
      return node.getNodeType() == Node.ELEMENT_NODE && name.equals(localName);
    }

    /**
     * For a node named "j2ee:servlet" with no local name, this returns "servlet".
     */
    String localName(Node n) {
      String ln = n.getLocalName();
      if (ln == null) {
        ln = n.getNodeName();
        if (ln != null && ln.indexOf(":") != -1)
          ln = ln.substring(ln.indexOf(":") + 1, ln.length());
      }
      return ln;
    }
  }

}

/*
 * Holds one message handler's definition (name, class, init parameters, SOAP header QNames, SOAP
 * roles, chain info and port names) and exposes it through HandlerAdapter. Instances are built
 * from a handler XML element, from a name and class pair, or by copying another HandlerAdapter or
 * a WebServiceHandler. The element constructor first delegates to the name/class constructor,
 * which creates empty collections, and then fills them through addInitParam, addSOAPHeader and
 * addSOAPRole. Those add methods therefore rely on the collections already existing. Ports are
 * filled only when copying from a WebServiceHandler; otherwise getPorts creates an empty set on
 * its first call.
 */
package oracle.j2ee.ws.server.deployment;

import com.oracle.webservices.impl.oc4j.deployment.WebServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.fabric.util.XMLUtil;
import oracle.j2ee.ws.common.handlers.HandlerAdapter;
import oracle.j2ee.ws.common.handlers.HandlerChainInfo;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Handler extends DescriptorElement implements HandlerAdapter
{
  public final static String SERVICE_NAME_PATTERN = "service-name-pattern";
  public final static String PORT_NAME_PATTERN = "port-name-pattern";
  public final static String PROTOCOL_BINDINGS = "protocol-bindings";
  public static final String ELEMENT_HANDLERCHAIN = "handler-chain";
  public static final String ELEMENT_HANDLERCHAINS = "handler-chains";
  public static final String ELEMENT_HANDLER = "handler";
  public static final String ELEMENT_HANDLERNAME = "handler-name";
  public static final String ELEMENT_HANDLERCLASS = "handler-class";
  public static final String ELEMENT_INITPARAM = "init-param";
  public static final String ELEMENT_PARAMNAME = "param-name";
  public static final String ELEMENT_PARAMVALUE = "param-value";
  public static final String ELEMENT_SOAPHEADER = "soap-header";
  public static final String ELEMENT_SOAPROLE = "soap-role";

  private String m_name = null;
  private String m_className = null;
  /**
   * Keyed by parameter name, so a repeated name keeps only the last value put.
   */
  private Map /*String, String*/ m_initParams = null;
  private List /*QName*/ m_soapHeaders = null;
  private List /*String*/ m_soapRoles = null;
  
  private HandlerChainInfo handlerChainInfo;
  /**
   * Stays null until copyValues(WebServiceHandler) or getPorts creates it.
   */
  private Set<String> ports;
  
  /**
   * Parses the element as the single-argument constructor does, then attaches the chain info,
   * which that constructor leaves unset.
   */
  public Handler(Element handlerElement, HandlerChainInfo info) {
    this(handlerElement);
    handlerChainInfo = info;
  }
  
    /**
     * Copy Constructor.
     */
    public Handler(HandlerAdapter copy) {
        copyValues(copy);
    }

    /**
     * Takes each value through the HandlerAdapter getters. Ports are not read here, so getPorts on
     * such a copy starts from an empty set.
     */
    private void copyValues(HandlerAdapter copy) {
        m_name = copy.getName();
        m_className = copy.getClassName();
        m_initParams = copy.getInitParams();
        m_soapHeaders = copy.getSoapHeaderNames();
        m_soapRoles = copy.getSoapRoleNames();
        handlerChainInfo = copy.getHandlerChainInfo();
    }
    
    /**
     * Header and role lists and the port set are rebuilt as new collections from the source's
     * contents, and each stays null when the source returns null. Chain info is converted to the
     * common handlers type through HandlerChainInfoAdapter.
     */
    private void copyValues(WebServiceHandler copy) {
        m_name = copy.getHandlerName();
        m_className = copy.getHandlerClass();
        m_initParams = copy.getInitParams();
        if (copy.getSoapHeaders() != null) {
            m_soapHeaders = new ArrayList<QName>();
            m_soapHeaders.addAll(copy.getSoapHeaders());
        }
        if (copy.getSoapRoles() != null) {
            m_soapRoles = new ArrayList<String>();
            m_soapRoles.addAll(copy.getSoapRoles());
        }
        
        if (copy.getPortNames() != null) {
            ports = new HashSet<String>();
            ports.addAll(copy.getPortNames());
        }
        
        if (copy.getHandlerChainInfo() != null) {
            handlerChainInfo = HandlerChainInfoAdapter.createHandlerChainInfo(copy.getHandlerChainInfo());
        }

        
    }  
    
  /**
   * Both arguments are required. The three collections start empty so the add methods can be
   * called right away.
   */
  public Handler(String handlerName, String className)
  {
    super(null);

    if(handlerName == null)
      throw new IllegalArgumentException("Invalid handler name: null");
    
    if(className == null)
      throw new IllegalArgumentException("Invalid handler class: null");
    
    m_name = handlerName;
    m_className = className;
    m_initParams = new HashMap(); 
    m_soapHeaders = new ArrayList();
    m_soapRoles = new ArrayList();
  }
  
  /**
   * Instantiates a Handler instance from the Element.
   *
   */
  public Handler(Element handler)
  {
    // If the handler-name or handler-class child gives a null value, the delegated constructor
    // throws IllegalArgumentException.
    this(
      XMLUtil.getElementValue(handler, ELEMENT_HANDLERNAME),
      XMLUtil.getElementValue(handler, ELEMENT_HANDLERCLASS)
    );

    // Init params
    NodeList initParams = null;
    // getElementsByTagName matches descendants at any depth in document order, so every init-param
    // below this element is read.
    initParams = handler.getElementsByTagName(ELEMENT_INITPARAM);
    for (int i = 0; i < initParams.getLength(); i++)
    {
       Element initParam = (Element)initParams.item(i);
       String name = XMLUtil.getElementValue(initParam, ELEMENT_PARAMNAME);
       String value = XMLUtil.getElementValue(initParam, ELEMENT_PARAMVALUE);
       addInitParam(name, value);
    }
    
    // soap-header
    NodeList soapHeaders = null;
    soapHeaders = handler.getElementsByTagName(ELEMENT_SOAPHEADER);
    for (int i = 0; i < soapHeaders.getLength(); i++)
    {
       Element soapHeader = (Element)soapHeaders.item(i);
       String value = XMLUtil.getElementValue(soapHeader);

       String ns = "";
       String localPart = value;
       // Splits a prefixed value at its first colon: "tns:Auth" gives prefix "tns" and local part
       // "Auth", while "Auth" gives prefix "" and local part "Auth".
       if(value.indexOf(":") != -1)
       {
         ns = value.substring(0, value.indexOf(":"));
         localPart = value.substring(value.indexOf(":") + 1);
       }

       QName header = null;
       // The Oracle parser's element resolves the prefix itself. For any other DOM element, only
       // the xmlns attributes declared on the soap-header element itself are consulted.
       if (soapHeader instanceof XMLElement)
         header = new QName(((XMLElement)soapHeader).resolveNamespacePrefix(ns), localPart);
       else
       {
         Map nsMap = getElementNamespaces(soapHeader);
         // A prefix not declared on the element yields null here, and QName then uses the empty
         // namespace URI.
         header = new QName((String)nsMap.get(ns), localPart);
       }

       addSOAPHeader(header);
    }

    // soap-role
    NodeList soapRoles = null;
    soapRoles = handler.getElementsByTagName(ELEMENT_SOAPROLE);
    for (int i = 0; i < soapRoles.getLength(); i++)
    {
       Element soapRole = (Element)soapRoles.item(i);
       String role = XMLUtil.getElementValue(soapRole);
       addSOAPRole(role);
    }
    
    
  }
  
  /**
   * Instantiates a Handler instance from the WebServiceHandler instance
   *
   */
    public Handler(WebServiceHandler wsHandler) {
        copyValues(wsHandler);
    }
    
  
  public void addInitParam(String name, String value)
  {
    m_initParams.put(name, value);
  }
  
  public void addSOAPHeader(QName header)
  {
    m_soapHeaders.add(header);
  }

  public void addSOAPRole(String role)
  {
    m_soapRoles.add(role);
  }

  public String getName()
  {
    return m_name;
  }
  
  public String getClassName()
  {
    return m_className;
  }

  public Map getInitParams()
  {
    return m_initParams;
  }

  public List<QName> getSoapHeaders()
  {
    return m_soapHeaders;
  }
  
  public List<String> getSoapRoles()
  {
    return m_soapRoles;
  }
  
  /**
   * Maps each prefix declared on this element to its URI: xmlns:tns="urn:a" becomes "tns" to
   * "urn:a", and a default xmlns="urn:b" becomes "" to "urn:b". Declarations on ancestors are not
   * included.
   */
  private Map getElementNamespaces(Element element)
  {
    Map result = new HashMap();

    NamedNodeMap attrs = element.getAttributes();

    int attrCount = attrs.getLength();
    for ( int j = 0; j < attrCount; j++ )
    {
      Node attr = attrs.item(j);
      String attrName = attr.getNodeName();
      if ( attrName.startsWith("xmlns:") )
      {
        String nsName = attrName.substring(attrName.indexOf(":")+1);
        result.put(nsName, attr.getNodeValue());
      }
      else if(attrName.startsWith("xmlns"))
      {
        result.put("", attr.getNodeValue());
      }
    }

    return result;
  }

  /**
   * HandlerAdapter names for the same lists that getSoapHeaders and getSoapRoles return.
   */
  public List<QName>/*<QName>*/ getSoapHeaderNames(){
      return getSoapHeaders();
  }

  public List<String>/*<String>*/ getSoapRoleNames(){
      return getSoapRoles();
  }

  public HandlerChainInfo getHandlerChainInfo() {
      return handlerChainInfo;
  }

  public void setHandlerChainInfo( HandlerChainInfo info ) {
      handlerChainInfo = info;
  }
  
  
  /**
   * Creates the set on first call so callers get a non-null set. The field itself is returned, so
   * additions change this handler's ports.
   */
  public Set<String> getPorts() {
      if (ports == null) {
          ports = new HashSet<String>();
      }
      return ports;
  }
}

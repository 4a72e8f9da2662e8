/*
 * Merges two web-services deployment descriptors, one deployed and one supplied by the user, and
 * writes one XML result to an output stream. When only one input is present it is copied through
 * unchanged. When both are present they are parsed, and the form of the descriptors picks the
 * merge: a DOM-level walk for descriptors that carry version info, or a WebServicesXML model merge
 * for "webservices"-rooted ones. In both paths the deployed document is the base that is changed
 * in place and then serialized. User content fills gaps in it and, when includeAll is set,
 * unmatched user entries are appended.
 */
package oracle.j2ee.ws.server.deployment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.as.jmx.framework.services.ConfigMerger;
import oracle.fabric.util.XMLUtil;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class WebServicesConfigMerger implements ConfigMerger {

  /**
   * Named after the runtime class, so a subclass logs under its own name.
   */
  Logger logger = Logger.getLogger(getClass().getName());
  
  /**
   * Merge two web services configurations.
   * 
   * @param userUpdatedConfig -
   *            the configuration supplied by the user
   * @param newlyDeployConfig -
   *            the original configuration in the WebServices config descriptor
   * @param mergedConfiguration -
   *                the result configuration to merge
   * @param includeAll -
   *                if true, then add new information out of user information
   *                to the merged configuration 
   */
  public void mergeConfig(InputStream userUpdatedConfig,
			  InputStream newlyDeployConfig,
			  OutputStream mergedConfiguration,
                          boolean includeAll)
                throws Exception 
  {
    logger.fine("mergeConfig newlyDeployConfig/warBaseConfig=" + newlyDeployConfig
      + " userUpdatedConfig/libRefConfig=" + userUpdatedConfig + " mergedConfiguration=" + mergedConfiguration + " includeAll=" + includeAll);

    // nowhere to write the result
    if (mergedConfiguration == null)
      return;

    // only the user configuration is present
    if (newlyDeployConfig == null) {
      // If userUpdatedConfig is also null, pipe writes nothing, so two null inputs give empty
      // output; neither stream is closed here.
      pipe(userUpdatedConfig, mergedConfiguration, 10*1024);
      return;
    }

    // only the deployed configuration is present
    if (userUpdatedConfig == null) {
      pipe(newlyDeployConfig, mergedConfiguration, 10*1024);
      return;
    }

    // both configurations are present: merge them
    XMLDocument deployDoc = XMLUtil.parseDocument(newlyDeployConfig, WebServicesDeploymentUtil.getEntityResolver());
    // Both documents are fully parsed before either is inspected, and a parse failure propagates
    // as the thrown exception.
    XMLDocument userUpdDoc = XMLUtil.parseDocument(userUpdatedConfig, WebServicesDeploymentUtil.getEntityResolver());

    Element deplodElem = deployDoc.getDocumentElement();
    Element userUpdElem = userUpdDoc.getDocumentElement();

    // A root element named "webservices" marks the standard descriptor form that mergeSDDs
    // understands.
    boolean isDepSDD = "webservices".equals(deplodElem.getNodeName());
    boolean isUpdSDD = "webservices".equals(userUpdElem.getNodeName());

    String depPddVer = null;
    String updPddVer = null;
    // Any failure is swallowed and leaves the versions null; if the first call throws, updPddVer
    // also stays null. This routes the pair to the SDD branch or to the mismatch exception.
    try {
      depPddVer = OracleWebServicesXML.extractVersionInfo(deplodElem);
      updPddVer = OracleWebServicesXML.extractVersionInfo(userUpdElem);
    } catch (Exception e) {
      // ignore
    }

    logger.fine("version = " + depPddVer + " , " + updPddVer + " , isSDD = " + isDepSDD + " , " + isUpdSDD);

    String mergedXMLStr = "";

    // version exists on both
    if (depPddVer != null
      && updPddVer != null) {
      // Version info on both sides wins, even when both roots are also named "webservices".
      mergedXMLStr = mergePDDs(deployDoc, userUpdDoc, includeAll);
    }
    // no version && isSDD
    else if (isDepSDD
      && isUpdSDD) {
      mergedXMLStr = mergeSDDs(deployDoc, userUpdDoc, includeAll);
    }
    // type mis-match
    else {
      // For example, a versioned deployed descriptor with an unversioned user one that is not
      // "webservices"-rooted throws here, and nothing is written to the output.
      throw new Exception("Descriptor type mis-match! version = " + depPddVer + " <--> " + updPddVer + " , isSDD = " + isDepSDD + " <--> " + isUpdSDD);
    }

    // The merged XML is encoded as UTF-8, the default XML encoding, independent of the platform
    // default charset.
    pipe(new ByteArrayInputStream(mergedXMLStr.getBytes("UTF-8")), mergedConfiguration, 10*1024);
  }

  /**
   * The three-argument form merges without appending user-only services or ports.
   */
  public void mergeConfig(InputStream userUpdatedConfig,
			  InputStream newlyDeployConfig,
			  OutputStream mergedConfiguration) 
                throws Exception 
  {
    mergeConfig(userUpdatedConfig, newlyDeployConfig, mergedConfiguration, false);
  }

  /**
   * Only direct children of the user root named webservice-description or provider-description are
   * merged, and other children are ignored. The deployed root is changed in place, so deployDoc
   * itself holds the result.
   */
  private String mergePDDs(XMLDocument deployDoc, XMLDocument userUpdDoc, boolean add) throws Exception {
    Element mergedElem = deployDoc.getDocumentElement();
    Element usUpdtElem = userUpdDoc.getDocumentElement();

    NodeList usUpdtNodes = usUpdtElem.getChildNodes();
    
    for (int i = 0; i < usUpdtNodes.getLength(); i++) {
      Node updNode = usUpdtNodes.item(i);
      if (updNode.getNodeType() == Node.ELEMENT_NODE) {
        Element element = (Element)updNode;

        String nodename = element.getNodeName();
        if ("webservice-description".equals(nodename)
          || "provider-description".equals(nodename)) {
          updateOrAppendService(element, mergedElem, add);
        }
      }
    }
    return XMLUtil.element2String(mergedElem);
  }

  /**
   * Services are matched by name. Deployed values win: a WSDL or mapping URI is taken from the
   * user only where the deployed one is null.
   */
  private String mergeSDDs(XMLDocument deployDoc, XMLDocument userUpdDoc, boolean add) throws Exception {
    WebServicesXML mergedXML = new WebServicesXML(deployDoc);
    WebServicesXML usUpdtXML = new WebServicesXML(userUpdDoc);

    List<WebService> mWSlist = mergedXML.getWebServices();
    List<WebService> uWSlist = usUpdtXML.getWebServices();

    for (WebService mWS : mWSlist) {
      WebService uWS = null;
      for (WebService u : uWSlist) {
        if (mWS.getName().equals(u.getName())) {
          uWS = u;
          break;
        }
      }

      // Dropping the matched user service leaves uWSlist holding only unmatched services for the
      // append loop below.
      uWSlist.remove(uWS);

      if (uWS != null) {
        if (mWS.getWSDLFileURI() == null)
          mWS.setWSDLFileURI(uWS.getWSDLFileURI());

        if (mWS.getMappingFileURI() == null)
          mWS.setMappingFileURI(uWS.getMappingFileURI());

        List<PortComponent> uPts = uWS.getPortComponents();
        if (uPts != null)
          for (PortComponent upt : uPts) {
            // A user port counts as present when the deployed service has a port with the same
            // name and WSDL port, and then it is not copied.
            if (mWS.getPortComponent(upt.getName(), upt.getWsdlPort()) == null)
              mWS.addPortComponent(upt);
          }
      }
    }

    if (add)
      for (WebService uWS : uWSlist) {
        // User-only services are added with their name and both URIs, and then get all of their
        // ports.
        WebService ws = mergedXML.addWebServiceDescription(uWS.getName(), uWS.getWSDLFileURI(), uWS.getMappingFileURI());

        List<PortComponent> uPts = uWS.getPortComponents();
        if (uPts != null)
          for (PortComponent upt : uPts) {
            ws.addPortComponent(upt);
          }
      }

    return mergedXML.toXML();
  }

  /**
   * Copies until read reports end of stream (-1); a zero-length read just loops again. Neither
   * stream is flushed or closed, and a null on either side makes this a silent no-op.
   */
  private void pipe(InputStream in, OutputStream out, int bufferSize) throws IOException {
    if (in == null || out == null)
      return;

    byte[] buffer = new byte[bufferSize];
    int lengthRead;
    while((lengthRead = in.read(buffer)) >= 0) {
      out.write(buffer, 0, lengthRead);
    }
  }

  /**
   * The service key is the "name" attribute, or failing that the text of the first
   * provider-description-name or webservice-description-name element below it. The first deployed
   * element with the same tag and key gets the port merge. With no match and add set, a deep copy
   * is appended at the end of the deployed root.
   */
  private void updateOrAppendService(Element sverviceElem, Element mergedElem, boolean add) {
    String serviceName  = getSingleAttributeElem(sverviceElem, "name");

    String nodename = sverviceElem.getNodeName();
    
    if (empty(serviceName)) {
      if ("provider-description".equals(nodename)) {
        serviceName  = getSingleTextElem(sverviceElem, "provider-description-name");
      }
      else {
        serviceName  = getSingleTextElem(sverviceElem, "webservice-description-name");
      }
    }
    
    Vector<Node> mergedNodes = getNodesByName(mergedElem, nodename, null);
    for (Node mrgNode : mergedNodes) {
      if (mrgNode.getNodeType() != Node.ELEMENT_NODE)
        continue;
      Element mrgelem = (Element)mrgNode;
      
      String elemName = getSingleAttributeElem(mrgelem, "name");
      if (empty(elemName)) {
        if ("provider-description".equals(nodename)) {
          elemName = getSingleTextElem(mrgelem, "provider-description-name");
        }
        else {
          elemName = getSingleTextElem(mrgelem, "webservice-description-name");
        }
      }
      
      if (serviceName.equals(elemName)) {
        // webservice-description holds port-component children, and provider-description holds
        // provider-port children.
        Vector<Node> portlist = getNodesByName(sverviceElem, "webservice-description".equals(nodename) ? "port-component" : "provider-port", null);
        for (Node port : portlist) {
          updateOrAppendPort(port, mrgelem, add);
        }
        return;
      }
    }
    
    if (add) {
      Node cloned = mergedElem.getOwnerDocument().importNode(sverviceElem, true);
      mergedElem.appendChild(cloned);
    }
  }

  /**
   * Ports are keyed by the "name" attribute; only provider-port falls back to the text of a
   * provider-name element, and port-component has no fallback.
   */
  private void updateOrAppendPort(Node portElem, Element mergedElem, boolean add) {

    if (portElem == null)
      return;
    if (portElem.getNodeType() != Node.ELEMENT_NODE) {
      return;
    }

    String portName = getSingleAttributeElem(portElem, "name");

    String nodename = portElem.getNodeName();

    if ( empty(portName) && "provider-port".equals(nodename))
      portName = getSingleTextElem(portElem, "provider-name");

    Vector<Node> mergedNodes = getNodesByName(mergedElem, nodename, null);
    for (Node mrgNode : mergedNodes) {
      if (mrgNode.getNodeType() != Node.ELEMENT_NODE)
        continue;
      Element mrgelem = (Element)mrgNode;
      String elemName = getSingleAttributeElem(mrgelem, "name");
      if ( empty(elemName) && "provider-port".equals(nodename))
        elemName = getSingleTextElem(mrgelem, "provider-name");
      if (portName.equals(elemName))
      {
        // Gathers the policy-references blocks of the user port and of the matched deployed port;
        // both branches choose the same element name.
        Vector<Node> policylist = getNodesByName((Element)portElem, "port-component".equals(nodename) ? "policy-references" : "policy-references", null);
        Vector<Node> policyRefslist = getNodesByName(mrgelem, "port-component".equals(nodename) ? "policy-references" : "policy-references", null);
        // A user port without policy-references leaves the matched deployed port unchanged.
        if (policylist.size() == 0)
          return;
        // When a deployed provider-port has no policy-references at all, the user port's policy
        // elements are copied directly onto it.
        if (policyRefslist.size() == 0 && "provider-port".equals(nodename)) {
          Vector<Node> policys = getNodesByName((Element)portElem, "policy", null);
          for (Node policy : policys) {
            mrgelem.appendChild(mrgelem.getOwnerDocument().importNode(policy, true));
          }
          return;
        }

        for (Node policy : policylist) {
          // Each user policy-references block is merged on its own into the deployed port.
          appendPolicy(policy, mrgelem);
        }
        return;
      }
    }

    if (add) {
      Node cloned = mergedElem.getOwnerDocument().importNode(portElem, true);
      mergedElem.appendChild(cloned);
    }
  }

  /**
   * If the deployed port has no policy-references, the whole user block is copied over. Otherwise
   * each user policy-reference whose uri is not already present is appended to the first existing
   * block.
   */
  private void appendPolicy(Node updPolicyElem, Element portElem)
  {
    if (updPolicyElem == null)
      return;
    if (updPolicyElem.getNodeType() != Node.ELEMENT_NODE)
      return;

    Vector<Node> policyRefslist = getNodesByName(portElem, "policy-references", null);
    if (policyRefslist.size() == 0)
    {
      Node cloned = portElem.getOwnerDocument().importNode(updPolicyElem, true);
      portElem.appendChild(cloned);
    } else
    {
      Node policRefsNode = policyRefslist.elementAt(0);

      Vector<Node> policyRefls = new Vector<Node>();
      // References are gathered from every deployed block, so a uri found in any block counts as
      // present, even though additions go only to the first block.
      for (Node node : policyRefslist)
        policyRefls.addAll(getNodesByName((Element)node, "policy-reference", null));

      Vector<Node> updPolicyRefls = getNodesByName((Element)updPolicyElem, "policy-reference", null);
      for (Node uPolicyRef : updPolicyRefls) {
        String uuri = getSingleAttributeElem(uPolicyRef, "uri");

        boolean found = false;
        for (Node policyRef : policyRefls) {
          String puri = getSingleAttributeElem(policyRef, "uri");
          // Example: the deployed side holds uri A and the user side holds A and B; only B is
          // appended.
          if (uuri.equals(puri)) {
            found = true;
            break;
          }
        }

        if (!found) {
          // importNode makes a deep copy owned by the deployed document, because DOM rejects
          // appending a node owned by another document.
          Node cloned = policRefsNode.getOwnerDocument().importNode(uPolicyRef, true);
          policRefsNode.appendChild(cloned);
        }
      }
    }
  }

  /**
   * Returns the data of the first child of the first matching descendant, in document order. That
   * child is cast to Text, and the method returns null when the element is missing or empty.
   */
  private String getSingleTextElem(Node node, String elemName) {
    if(node == null || elemName == null) {
      return null;
    }
    if(!(node instanceof Element)) {
      return null;
    }
    else {
      NodeList list = ((Element)node).getElementsByTagName(elemName);
      if(list == null || list.getLength() == 0)
        return null;
      Node textNodeWrapper = list.item(0);
      Text textNode = (Text) textNodeWrapper.getFirstChild();
      if(textNode == null)
        return null;
      else
        return textNode.getData();
    }
  }

  /**
   * Returns null rather than an empty string when the attribute is absent, which is what lets
   * empty() tell that case apart in the name fallbacks.
   */
  private String getSingleAttributeElem( Node node, String attrName ) {
    if( node == null || attrName == null ) {
      return null;
    }
    if( !(node instanceof Element) ) {
      return null;
    }
    else {
      Attr a = ((Element)node).getAttributeNode(attrName);
      if( a == null )
        return null;
      else
        return a.getValue();
    }
  }
  
  /**
   * Depth-first search in document order. Once an element matches, its subtree is not searched, so
   * a same-named element nested inside a match is not returned. Results go into v when one is
   * given, and a blank name yields an empty vector.
   */
  private Vector<Node> getNodesByName(Element node, String nodeName, Vector<Node> v) {
    Vector<Node> vt = ( v == null ) ? new Vector<Node>() : v;
    if( node == null || nodeName == null || nodeName.trim().length() == 0 ) {
      return vt;
    }
    Element child = getFirstChildElement( node );
    while( child != null ) {
      boolean checkChildren = true;
      if( nodeName.equals( child.getNodeName() ) ) {
        vt.add( child );
        checkChildren = false;
      }
      if( checkChildren ) {
        getNodesByName( child, nodeName, vt );
      }
      child = getNextSiblingElement( child );
    }
    return vt;
  }

  /**
   * Skips text, comment and other non-element nodes, and returns null when no child element
   * exists.
   */
  private Element getFirstChildElement( Node parent ) {
    Node node = null;
    if( parent != null ) {
      node = parent.getFirstChild();
      while( node != null
          && node.getNodeType() != Node.ELEMENT_NODE) {
        node = node.getNextSibling();
      }
    }
    return (Element)node;
  }

  /**
   * Like getFirstChildElement but starts at the next sibling; it returns null after the last
   * element.
   */
  private Element getNextSiblingElement( Element el ) {
    Node node = el.getNextSibling();
    while( node != null && node.getNodeType() != Node.ELEMENT_NODE ) {
      node = node.getNextSibling();
    }
    return ((Element)node);
  }

  /**
   * A whitespace-only name counts as empty and triggers the fallback lookups.
   */
  private boolean empty(String s) {
    return s == null || s.trim().length() == 0;
  }

}

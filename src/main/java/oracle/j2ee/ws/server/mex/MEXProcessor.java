/*
 * Answers WS-MetadataExchange GetMetadata and WS-Transfer Get requests for an endpoint, using the
 * incoming WS-Addressing properties stored in the JRFContext. processRequest picks a handler from
 * the wsa:Action, then from the wsa:To address or a muse ResourceId header. Each handler builds a
 * reply SOAP message whose addressing headers come from createSOAPMessageResponse, fills its body
 * with the WSDL, the schemas or a mex Metadata element, and sets it as the context's response. The
 * WSDL is produced again on every call: the endpoint model writes it into a buffer, and
 * getWSDLDefinition parses that buffer. A return of true means the message is not a metadata
 * request and should continue down the chain.
 */
package oracle.j2ee.ws.server.mex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.fabric.util.XMLUtil;
import oracle.j2ee.ws.common.addressing.AddressingNamespace;
import oracle.j2ee.ws.common.addressing.AttributedURIImpl;
import oracle.j2ee.ws.common.addressing.api.AddressingBuilder;
import oracle.j2ee.ws.common.addressing.api.AddressingProperties;
import oracle.j2ee.ws.common.addressing.api.AttributedURI;
import oracle.j2ee.ws.common.addressing.api.soap.SOAPAddressingProperties;
import oracle.j2ee.ws.common.tube.JRFContext;
import oracle.j2ee.ws.saaj.soap.MessageFactoryImpl;
import oracle.j2ee.ws.saaj.soap.soap11.Message11;
import oracle.j2ee.ws.server.WebServiceProcessor;
import oracle.j2ee.ws.server.mex.model.GetMetadata;
import oracle.j2ee.ws.server.mex.model.Metadata;
import oracle.j2ee.ws.server.mex.model.MetadataLocation;
import oracle.j2ee.ws.server.mex.model.MetadataReference;
import oracle.j2ee.ws.server.mex.model.MetadataSection;
import oracle.j2ee.ws.server.mgmt.runtime.model.WebServiceEndpointModel;
import oracle.j2ee.ws.wsdl.DefinitionImpl;
import oracle.webservices.soap.VersionedMessageFactory;
import oracle.wsm.policy.wsdl.extensions.PolicyExtensionSerializer;
import oracle.wsm.policy.wsdl.extensions.PolicyReferenceExtensionSerializer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MEXProcessor {
  
  public MEXProcessor(){}
  
  /**
   * Returns false once a handler has taken the message, and true otherwise, including when no
   * Action is present. For example, a Get whose To ends in "mex" goes to
   * doWSTransferMetadataRequestProcessing and returns false. A Get whose To matches no branch and
   * carries no recognized ResourceId leaves rc true.
   */
  protected boolean processRequest(JRFContext ctx) {
    boolean rc = true;
    String wsaAction = getWSAAction(ctx);
    
    if(wsaAction == null)
      return rc;
    
    // Trimming lets an action URI with surrounding whitespace still match the constant URIs below.
    wsaAction = wsaAction.trim();
    
    //If the action is WS-Transfer Get...
    if ("http://schemas.xmlsoap.org/ws/2004/09/transfer/Get".equals(wsaAction)) {
      // The enabled check comes before any routing, so a disabled endpoint throws instead of
      // passing the Get on to the service.
      if(!isMEXEnabled(ctx))
        throw new MetadataExchangeException("WS-MetadataExchange is disabled for this endpoint.");
      // The suffix test runs before the substring tests, so a To ending in "/wsdl/mex" is served
      // as metadata and not as the WSDL.
      String to = getWSATo(ctx);
      
      //If the <wsa:To> (EPR) ends with the string "metadata" or "mex", it means its a MEX request.
      if(to.endsWith("metadata") || to.endsWith("mex")) {
        //Do message processing.
        doWSTransferMetadataRequestProcessing(ctx);
        rc = false; //The message was handled by us.
      }
      else if(to.indexOf("/wsdl") > -1) {
        doWSTransferWSDLRequestProcessing(ctx);
        rc = false; //The message was handled by us.
      }
      else if(to.indexOf("/schema") > -1) {
        doWSTransferSchemaRequestProcessing(ctx);
        rc = false; //The message was handled by us.
      }
      else if(to.indexOf("/policy") > -1) {
        doWSTransferPolicyRequestProcessing(ctx);
        rc = false; //The message was handled by us.
      }
      else {
        //Some implementations put the ResourceId in the SOAP header.
        String resourceId = getResourceId(ctx);
        // ResourceId values other than the two below leave rc true, so the message continues to
        // the next handler.
        if(resourceId != null) {
          if(resourceId.equals("wsdlResource")) {
            doWSTransferWSDLRequestProcessing(ctx);
            rc = false; //The message was handled by us.
          }
          else if(resourceId.equals("schemaResource")) {
            doWSTransferSchemaRequestProcessing(ctx);
            rc = false; //The message was handled by us.
          }
        }
      }
    }
    else if("http://schemas.xmlsoap.org/ws/2004/09/mex/GetMetadata/Request".equals(wsaAction)) {
      // GetMetadata is always answered here once MEX is enabled; doGetMetadataRequestProcessing
      // throws if the body does not hold the expected element.
      if(!isMEXEnabled(ctx))
        throw new MetadataExchangeException("WS-MetadataExchange is disabled for this endpoint.");
      doGetMetadataRequestProcessing(ctx);
      rc = false;
    }
    return rc;
  }
  
  /**
   * The endpoint model is read from a context property that this class expects to be present on
   * every call.
   */
  private boolean isMEXEnabled(JRFContext ctx) {
    WebServiceEndpointModel endpoint = (WebServiceEndpointModel)ctx.getProperty("oracle.integration.platform.web.service.endpoint");
    return endpoint.isMexEnabled();
  }
  
  /**
   * Reads the first muse:ResourceId element in the SOAP header and returns its text, or null when
   * there is none. A SOAPException is wrapped in MetadataExchangeException.
   */
  private String getResourceId(JRFContext ctx) {
    String resourceId = null;
    try {
      //Get the soap messeage header out of the soap message.
      SOAPMessage message = ctx.getRequestMessage();
      NodeList museResourceIds = message.getSOAPHeader().getElementsByTagNameNS("http://ws.apache.org/muse/addressing", "ResourceId");
      //use the first one.
      if(museResourceIds != null && museResourceIds.getLength() > 0) {
        Element resourceIdElem = (Element)museResourceIds.item(0);
        resourceId = XMLUtil.getElementValue(resourceIdElem);
      }
      return resourceId;
    }
    catch (SOAPException e) {
      e.printStackTrace();
      throw new MetadataExchangeException("Unable to find muse:ResourceId Elements.", e);
    }
  }
  
  /**
   * Returns the To address as a string; processRequest matches suffixes and substrings against it.
   */
  private String getWSATo(JRFContext ctx) {
    AddressingProperties props = (AddressingProperties)ctx.getProperty("incoming.addressing.properties");
    return props.getTo().getURI().toString();
  }
  
  /**
   * Returns null when the addressing properties, the Action or its URI is missing. processRequest
   * treats null as "not a metadata request".
   */
  private String getWSAAction(JRFContext ctx) {
    String action = null;
    AddressingProperties props = (AddressingProperties)ctx.getProperty("incoming.addressing.properties");
    if(props != null) {
      AttributedURI actionURI = props.getAction();
      if (actionURI != null) {
        URI uri = actionURI.getURI();
        if(uri != null)
          return uri.toString();
      }
    }
    return action;
  }
  
  /**
   * The namespace of the incoming To header identifies the WS-Addressing version, which
   * createSOAPMessageResponse uses to pick a matching builder.
   */
  private String getWSANamespace(JRFContext ctx) {
    AddressingProperties props = (AddressingProperties)ctx.getProperty("incoming.addressing.properties");
    return props.getTo().getNamespaceURI();
  }
  
  /**
   * Skips non-element children such as whitespace text. Returns null when the body has no element
   * child.
   */
  private Element getFirstElement(SOAPBody body) { 
    Element element = null;
    Node node = null;
    Iterator i = body.getChildElements();
    while(i.hasNext()) {
      node = (Node)i.next();
      if(node instanceof Element) {
        element = (Element)node;
        break;
      }
    }
    return element;
  }

  
  /**
   * Because QName.equals compares only the namespace and local part, the prefix kept here does not
   * affect matching against the GetMetadata constants.
   */
  private QName createQName(
    Element element) {
    QName qname = null;
    String namespace = element.getNamespaceURI();
    String elementName = element.getLocalName();
    String prefix = element.getPrefix();
    
    if (prefix != null && prefix.length() >0) {
      qname = new QName(namespace, elementName, prefix);
    } else {
      qname = new QName(namespace, elementName);
    }
    return qname;
  }

  /**
   * Requires the first body element to be GetMetadata under either accepted QName, and throws
   * otherwise. The Dialect chooses which kinds of sections are built. A non-null Identifier keeps
   * only sections whose identifier equals it.
   */
  private void doGetMetadataRequestProcessing(JRFContext ctx) {
    SOAPBody body = null;
    try {
      SOAPMessage message = ctx.getRequestMessage();
      body = message.getSOAPBody();

      Element getMetadataElement = getFirstElement(body);
      QName qname = getMetadataElement != null ? createQName(getMetadataElement) : null;

      if (getMetadataElement != null &&
        (MetadataConstants.Q_ELEM_GET_METADATA.equals(qname) ||
         MetadataConstants.Q_ELEM_GET_METADATA_ALT.equals(qname))) {

        GetMetadata getMetadata = new GetMetadata(getMetadataElement);
        Metadata metadata = new Metadata();
        String dialect = getMetadata.getDialect();
        String identifier = getMetadata.getIdentifier();
        List<MetadataSection> metadataSections = new ArrayList<MetadataSection>();

        // The policy dialect and any unrecognized dialect add no sections, so the reply carries an
        // empty Metadata element.
        if (dialect != null) { //The dialect selects WSDL/Schema/Policy metadata, or null for all
          if ("http://www.w3.org/2001/XMLSchema".equals(dialect)) {
            addSchemaMetadataSections(metadataSections, identifier, ctx);
          }
          else if ("http://schemas.xmlsoap.org/wsdl/".equals(dialect)) {
            addWSDLMetadataSections(metadataSections, identifier, ctx);
          }
          else if ("http://schemas.xmlsoap.org/ws/2004/09/policy/".equals(dialect)) {
            //Policy metadata sections are not provided.
          }
        }
        else {
          //If the dialect is null, it means all metadata.
          addSchemaMetadataSections(metadataSections, identifier, ctx);
          addWSDLMetadataSections(metadataSections, identifier, ctx);
        }
        
        // Sections are added in list order, so schemas come before WSDL sections when no dialect
        // is given.
        if (metadataSections.size() > 0) {
          for (int i = 0; i < metadataSections.size(); i++) {
            metadata.addMetadataSection(metadataSections
                                        .get(i));
          }
        }
        // write the Metadata as an Element out to the response <soap:body>
        Element metadataElement = metadata.getElement();
        SOAPMessage response = createSOAPMessageResponse(ctx, "http://schemas.xmlsoap.org/ws/2004/09/mex/GetMetadata/Response");
        SOAPBody responseBody = response.getSOAPBody();
        // The Metadata element belongs to a different DOM document, so it must be imported before
        // it can be appended to the response body.
        adoptChildNode(metadataElement, responseBody);
        ctx.setResponseMessage(response);
      }
      else {
        throw new MetadataExchangeException("<mex:GetMetadata> element is expected");
      }
    } catch (SOAPException e) {
      e.printStackTrace();
      throw new MetadataExchangeException(e);
    }
  }
  
 
  /**
   * Makes a deep copy of child in the parent's owner document, appends the copy, and returns the
   * appended copy. The original node is left where it was.
   */
  public static Node adoptChildNode(Node child, Node adoptiveParent) {
    Document document = adoptiveParent.getOwnerDocument();
    child = document.importNode(child, true);
    return adoptiveParent.appendChild(child);
  }
  
  /**
   * Builds up to three WSDL sections that share the WSDL dialect and use the target namespace as
   * their identifier: the parsed document inline, a MetadataReference to the endpoint, and a
   * MetadataLocation pointing at the endpoint URL with "?wsdl" appended. No section is added when
   * the definition is null, and the last two also need the endpoint URL property.
   */
  private void addWSDLMetadataSections(List<MetadataSection> metadataSections, String identifier, JRFContext ctx)
      throws SOAPException {
    Definition definition = getWSDLDefinition(ctx);
    SOAPMessage message = ctx.getRequestMessage();
    // The reference EPR is built with the same WS-Addressing namespace as the request.
    String addressingNamespace = AddressingNamespace.getAddressingNamespace(message);
    //Add the WSDL itself as a value section.
    if(getMEXProviderType().equals("all") || 
            getMEXProviderType().equals("value")) {
      if(definition != null) {
        // Casting to DefinitionImpl gives access to the DOM document behind the definition, which
        // is embedded as the section value.
        MetadataSection section =
          new MetadataSection(((DefinitionImpl)definition).getDocument().getDocumentElement(),
                              "http://schemas.xmlsoap.org/wsdl/", 
                              definition.getTargetNamespace());
        if(identifier == null || section.getIdentifier().equals(identifier)) {
          metadataSections.add(section);
        }
      }
    }

    if (getMEXProviderType().equals("all") || 
            getMEXProviderType().equals("reference")) {
      String endpointUrl = (String) ctx.getProperty("oracle.j2ee.ws.runtime.endpoint-url"); 
    
      //try to write the reference
      if(endpointUrl != null && definition != null) {
        // create the reference
        MetadataReference reference = new MetadataReference(endpointUrl, addressingNamespace);
       
        MetadataSection section =
          new MetadataSection(reference, 
                              "http://schemas.xmlsoap.org/wsdl/",
                              definition.getTargetNamespace());
        if(identifier == null || section.getIdentifier().equals(identifier)) {
          metadataSections.add(section);
        }
      }
    }

    if(getMEXProviderType().equals("all") || 
       getMEXProviderType().equals("location")) {
      // Example: an endpoint URL ending in "/Svc" gives a location ending in "/Svc?wsdl".
      String endpointUrl = (String)ctx.getProperty("oracle.j2ee.ws.runtime.endpoint-url");
      
      //try to write the location
      if(endpointUrl != null && definition != null) {
        // create the location
        MetadataLocation location = new MetadataLocation(endpointUrl + "?wsdl");
       
        MetadataSection section =
          new MetadataSection(location, "http://schemas.xmlsoap.org/wsdl/",
                              definition.getTargetNamespace());
        if(identifier == null || section.getIdentifier().equals(identifier)) {
          metadataSections.add(section);
        }
      }
    }
  }
  
  /**
   * Because this always returns "all", every provider-type check passes. The "value", "reference"
   * and "location" tests would each select only one kind of section.
   */
  private String getMEXProviderType() {
    //Always provide every kind of metadata section.
    return "all";
  }
  
  /**
   * Adds one inline schema section per entry in the endpoint's schema map, using the entry key as
   * the identifier. Nothing is added when the map is null.
   */
  private void addSchemaMetadataSections(List<MetadataSection> metadataSections, String identifier, JRFContext ctx) {
    WebServiceEndpointModel endpoint = (WebServiceEndpointModel)ctx.getProperty("oracle.integration.platform.web.service.endpoint");
    Map<String, Element> schemaElements = endpoint.getSchemaMap();
    if (schemaElements != null) {
      Set<Map.Entry<String, Element>> entrySet = schemaElements.entrySet();
      Iterator i = entrySet.iterator();
      while(i.hasNext()) {
        Map.Entry entry = (Map.Entry)i.next();
        if(getMEXProviderType().equals("all") ||
           getMEXProviderType().equals("value")) {
          MetadataSection section = 
            new MetadataSection((Element)entry.getValue(),  
                                "http://www.w3.org/2001/XMLSchema",
                                (String)entry.getKey());
          if(identifier == null || section.getIdentifier().equals(identifier)) {
            metadataSections.add(section);
          }
        }
      }
    }
  }  
  
  //Policy retrieval is not supported.
  private void doWSTransferPolicyRequestProcessing(JRFContext ctx) {
  
  }
  
  /**
   * Answers a Get for the schema resource by importing every schema element from the map into the
   * response body. When the map is null, no response message is set.
   */
  private void doWSTransferSchemaRequestProcessing(JRFContext ctx) {
    WebServiceEndpointModel endpoint = (WebServiceEndpointModel)ctx.getProperty("oracle.integration.platform.web.service.endpoint");
    Map<String, Element> schemaElements = endpoint.getSchemaMap(); 
    // This is a GET request.
    // Write out the schemas into the soap body.
    SOAPBody body = null;
    try {
      //create a message using the version from the request and
      //write the addressing reply headers.
      SOAPMessage response = createSOAPMessageResponse(ctx,
          "http://schemas.xmlsoap.org/ws/2004/09/transfer/GetResponse");
      body =response.getSOAPBody();
      SOAPEnvelope envelope = response.getSOAPPart().getEnvelope();
      // Puts a soapenc-prefixed encodingStyle attribute with the SOAP encoding URI on the body
      // before any content is added.
      Name name =
          envelope.createName("encodingStyle", "soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
      body.addAttribute(name, "http://schemas.xmlsoap.org/soap/encoding/");
      if (schemaElements != null) {
        Set<Map.Entry<String, Element>> entrySet = schemaElements.entrySet();
        Iterator i = entrySet.iterator();
        while (i.hasNext()) {
          Map.Entry entry = (Map.Entry)i.next();
          adoptChildNode((Node)entry.getValue(), body);
        }
        ctx.setResponseMessage(response);
      }
    }
    catch (SOAPException e) {
      throw new MetadataExchangeException(e);
    }
  }
  
  /**
   * Serializes the parsed Definition back to a DOM Document and adds it to the response body. The
   * response is set only when a definition was read; getWSDLDefinition returns null when reading
   * fails.
   */
  private void doWSTransferWSDLRequestProcessing(JRFContext ctx) {
    Definition definition = getWSDLDefinition(ctx);
    // This is a GET request.
    // Write out the WSDL as a message into the soap body.
    SOAPBody body = null;
    try {
      //Create a SOAPMessage using the same version as the request.
      // and write the wsa headers.
      SOAPMessage response = createSOAPMessageResponse(ctx,
          "http://schemas.xmlsoap.org/ws/2004/09/transfer/GetResponse");
      body =response.getSOAPBody();
      SOAPEnvelope envelope = response.getSOAPPart().getEnvelope();
      Name name =
          envelope.createName("encodingStyle", "soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
      body.addAttribute(name, "http://schemas.xmlsoap.org/soap/encoding/");
      if(definition != null) {
        WSDLFactory wsdlFactory = WSDLFactory.newInstance("oracle.webservices.wsdl.WSDLFactoryImpl");
        ExtensionRegistry extensionRegistry = wsdlFactory.newPopulatedExtensionRegistry();
        new PolicyExtensionSerializer().registerSerializer(extensionRegistry);
        new PolicyReferenceExtensionSerializer().registerSerializer(extensionRegistry);
        WSDLWriter writer = wsdlFactory.newWSDLWriter();
        Document wsdl = writer.getDocument(definition);
        // SAAJ's addDocument places the document's root element into the body.
        body.addDocument(wsdl);
        ctx.setResponseMessage(response);
      }
    }
    catch (SOAPException e) {
      throw new MetadataExchangeException(e);
    }
    catch(WSDLException e) {
      e.printStackTrace();
      throw new MetadataExchangeException(e);
    }
    
  }
  
  /**
   * Uses SOAP 1.1 when the request is a Message11 and SOAP 1.2 otherwise. The addressing builder
   * is chosen by the namespace of the incoming To header, with the default instance as a fallback.
   * The reply properties take the given action and are then initialized from the incoming
   * properties before the headers are written. Callers fill in the body afterwards.
   */
  private SOAPMessage createSOAPMessageResponse(JRFContext ctx, String wsaAction) throws SOAPException {
    String soapVersion = null;
    if(ctx.getRequestMessage() instanceof Message11) {
      soapVersion = "soap1.1";
    }
    else {
      soapVersion = "soap1.2";
    }
    try {
      MessageFactory mf = new MessageFactoryImpl();
      SOAPMessage message = ((VersionedMessageFactory)mf).createVersionedMessage(soapVersion);
      message.getSOAPPart().getEnvelope();
      AddressingProperties props = (AddressingProperties)ctx.getProperty("incoming.addressing.properties");
      AddressingBuilder builder = AddressingNamespace.getAddressingBuilder(this.getWSANamespace(ctx));
      if (builder == null)
        builder = AddressingBuilder.newInstance();
      AddressingProperties respProps = builder.newAddressingProperties();
      // The Action URI uses the incoming properties' namespace so it matches the request's
      // addressing version.
      AttributedURI actionURI = new AttributedURIImpl(props.getNamespaceURI(), wsaAction);
      respProps.setAction(actionURI);
      respProps.initializeAsReply(props);
      ((SOAPAddressingProperties)respProps).writeHeaders(message);
      return message;
    }
    catch (SOAPException e) {
      throw new MetadataExchangeException(e);
    }
  }
  
  /**
   * The endpoint model writes its WSDL into a byte buffer. A reader with the WS-Policy and
   * PolicyReference serializers registered then parses it, so policy elements are read as
   * extensions. Any exception is swallowed and null is returned.
   */
  private Definition getWSDLDefinition(JRFContext ctx) {
    Definition definition = null;
    WebServiceEndpointModel endpoint = (WebServiceEndpointModel)ctx.getProperty("oracle.integration.platform.web.service.endpoint");
    try {
      //Read in the captive WSDL
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      WebServiceProcessor processor = (WebServiceProcessor)ctx.getProperty("oracle.ws.processor");
      ServletConfig servletConfig = (ServletConfig)ctx.getProperty("transport.http.servletConfig");
      HttpServletRequest servletRequest = (HttpServletRequest)ctx.getProperty("transport.http.servletRequest");
      endpoint.presentWSDL(processor, servletConfig, servletRequest, out);
      WSDLFactory wsdlFactory = WSDLFactory.newInstance("oracle.webservices.wsdl.WSDLFactoryImpl");
      ExtensionRegistry extensionRegistry = wsdlFactory.newPopulatedExtensionRegistry();
      new PolicyExtensionSerializer().registerSerializer(extensionRegistry);
      new PolicyReferenceExtensionSerializer().registerSerializer(extensionRegistry);
      WSDLReader wsdlReader = wsdlFactory.newWSDLReader();
      wsdlReader.setExtensionRegistry(extensionRegistry);
      InputSource wsdlSource = new InputSource(new ByteArrayInputStream(out.toByteArray()));
      //Get the URL/File of the WSDL.
      String documentBaseURI = null;
      // The base URI resolves relative imports. It is the endpoint's WSDL URL when one is set, and
      // the runtime endpoint URL property otherwise.
      URL wsdlURL = endpoint.getWSDL();
      if(wsdlURL != null) {
        documentBaseURI = wsdlURL.toExternalForm();
      }
      else {
        documentBaseURI = (String)ctx.getProperty("oracle.j2ee.ws.runtime.endpoint-url");
      }
      definition = wsdlReader.readWSDL(documentBaseURI, wsdlSource);
    }
    catch(Exception e) {
      //Returns null when the WSDL can't be read.
    }
    return definition;
  }
  
  /**
   * Answers a Get sent to a "metadata" or "mex" address. It returns every schema section followed
   * by every WSDL section, with no identifier filter, wrapped in Metadata inside a WS-Transfer
   * GetResponse.
   */
  private void doWSTransferMetadataRequestProcessing(JRFContext ctx) {
       Metadata metadata = new Metadata();
       List<MetadataSection> metadataSections = new ArrayList<MetadataSection>();
       try {
         addSchemaMetadataSections(metadataSections, null, ctx);
         addWSDLMetadataSections(metadataSections, null, ctx);
         if (metadataSections.size() > 0) {
           for (int i = 0; i < metadataSections.size(); i++) {
             metadata.addMetadataSection(metadataSections
                                         .get(i));
           }
         }
         // write the Metadata as an Element out to the response <soap:body>
         Element metadataElement = metadata.getElement();
         SOAPMessage response = createSOAPMessageResponse(ctx, "http://schemas.xmlsoap.org/ws/2004/09/transfer/GetResponse");
         SOAPBody responseBody = response.getSOAPBody();
         adoptChildNode(metadataElement, responseBody);
         ctx.setResponseMessage(response);
       }
       catch(SOAPException e) {
         throw new MetadataExchangeException("Unable to create response message.", e);
       }
  }
}

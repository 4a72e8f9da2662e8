package oracle.j2ee.ws.server.metadata;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorHandlerInfo;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.addressing.AddressingUtils;
import oracle.j2ee.ws.common.addressing.api.AddressingProperties;
import oracle.j2ee.ws.common.addressing.api.AttributedURI;
import oracle.j2ee.ws.common.mgmt.InterceptorMessageContext;
import oracle.j2ee.ws.common.mgmt.interceptors.AbstractInterceptor;
import oracle.j2ee.ws.common.processor.model.OperationID;
import oracle.j2ee.ws.server.WebServiceProcessor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Answers WS-Transfer Get requests with a wsx:Metadata document that wraps the endpoint's WSDL.
 * The request phase builds the document and stores it on the context under "wsmex.metadata"; the
 * response phase writes it into a new SOAP body.
 */
public class WSMEXInterceptor extends AbstractInterceptor {
    private static final String GET_META_DATA = "GetMetadata";
    
    private static final String NAMESPACE_WSMEX_URI = "http://schemas.xmlsoap.org/ws/2004/09/mex";
    private static final String NAMESPACE_WSSE_URI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    private static final String NAMESPACE_WSADDRESSING_URI = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
    public static final String DIALECT_WSPOLICY = "http://schemas.xmlsoap.org/ws/2004/09/policy";
    public static final String DIALECT_WSDL = "http://schemas.xmlsoap.org/wsdl/";
    public static final String DIALECT_SCHEMA = "http://www.w3.org/2001/XMLSchema";
    private static final String SOAP_ENCODING_URI = "http://schemas.xmlsoap.org/soap/encoding/";

    /**
     * Empty root template. It is parsed fresh for each request, so MetadataSection elements never
     * build up across requests.
     */
    private static final String METADATA_XML = "<wsx:Metadata xmlns:wsx=\"" + NAMESPACE_WSMEX_URI + "\"></wsx:Metadata>";
    private static final String WSPOLICY_XML = "<wsp:Policy xmlns:wsp=\"" + DIALECT_WSPOLICY + "\" xmlns:wsse=\"" + NAMESPACE_WSSE_URI + "\"></wsp:Policy>";
    
    private static final String WSTRANSFER_GET_REQUEST =  "http://schemas.xmlsoap.org/ws/2004/09/transfer/Get";
    private static final String WSTRANSFER_GET_RESPONSE =  "http://schemas.xmlsoap.org/ws/2004/09/transfer/GetResponse";
    
    /**
     * Both fields are set only by init(). getWSDL dereferences m_processor, so init must run
     * before any request is handled.
     */
    private InterceptorHandlerInfo m_handlerInfo = null;
    private WebServiceProcessor m_processor = null;
    

    /**
     * @see oracle.j2ee.ws.common.mgmt.interceptors.AbstractInterceptor#getHeaders()
     */
    public QName[] getHeaders() {
        // An empty array means this interceptor claims no SOAP headers.
        return new QName[0];
    }

    /**
     * This handleRequest() method handles messages received pointing to the WSMEX port.
     * 
     * @param ctx the context of the incoming request message
     * @return boolean indicating whether to continue polling the interceptors
     */
    public boolean handleRequest(InterceptorInternalMessageContext ctx) {
        //by default, we continue polling the interceptors
        boolean rc = true;
         
        // Only URISyntaxException is caught. When it is, rc stays true and the request carries on
        // down the chain.
        try {
            //make sure that it's a get request
            AddressingProperties addressingProps = AddressingUtils.getInboundAddressingProperties(ctx);
            // With no addressing properties, no Action, or an Action other than the Get URI, rc
            // stays true and nothing is set on the context.
            if (addressingProps != null) {
                AttributedURI action = addressingProps.getAction();
                if (action != null) {
                    if (action.getURI().equals(new URI(WSTRANSFER_GET_REQUEST))) {
                        //handle the get request
                        rc = false;
                        //set the operation id uniquely identifying this operation
                        QName operationName = new QName(NAMESPACE_WSMEX_URI, GET_META_DATA);
                        // The operation id is {mex namespace}GetMetadata, with both remaining
                        // parts null.
                        ctx.setProperty("oracle.j2ee.ws.mgmt.interceptor.operation-id", new OperationID(operationName, null, null));
                        
                        Node metadata = getMetadata(ctx);
                        // handleResponse reads this property back and casts it to Document;
                        // getMetadata always returns a Document or null.
                        ctx.setProperty("wsmex.metadata", metadata);
                    }
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return rc;
    }
    
    /**
     * Children of a SOAPBody are either a SOAPBodyElement or a javax.xml.soap.Text object
     * if that child is the text inside an element.  This method retrieves only the first
     * element child, if it exists, of the SOAPBody.
     * 
     * @param body - the SOAPBody to retrieve the first element child 
     * @return the Element child of the SOAPBody
     */
    private Element getFirstElement(SOAPBody body) {
        // Returns null when the body has no element children, for example when it holds only text.
        Element element = null;
        Node node = null;
        
        //get the first element child
        for (Iterator i = body.getChildElements(); i.hasNext();) {
            node = (Node)i.next();
            if (node instanceof Element) {
                element = (Element)node;
                break;
            }
        }
        
        return element;
    }

    /**
     * GetMetadata returns the metadata for the given service wrapped in a
     * wsx:Metadata element.  Currently only the WSDL is returned.
     * 
     * @param ctx - the context of the incoming request message 
     * @return an object containing the metadata.
     */
    private Node getMetadata(InterceptorInternalMessageContext ctx) {
        // Can be null if the template fails to parse, and callers then store null. If the WSDL
        // cannot be read, the result is a wsx:Metadata root with no sections.
        Document metadata = parseDocument(METADATA_XML);
        
        //TODO: change this to support multiple metadata objects
        Node node = getWSDL(ctx);
        
        //add the wsdl to an empty Metadata object
        wrapWithMetadataSection(node, metadata, DIALECT_WSDL);
        
        return metadata;
    }
    
    /**
     * Adds the document element of the given node to the metadata root under a wsx:MetadataSection.
     * 
     * @param node - The metadata document to add, ignored if null
     * @param metadata - The wsx:Metadata document adopting the child metadata
     * @param dialect - The dialect to assign this metadata
     */
    private void wrapWithMetadataSection(Node node, Document metadata, String dialect) {
        // A null node adds nothing, so a missing WSDL yields an empty wsx:Metadata rather than an
        // error.
        if (node != null) {
            Node root = metadata.getDocumentElement();
            // The "wsx" prefix matches the namespace declared on the template root, so the
            // serialized output needs no extra declaration.
            Element section = (Element)root.appendChild(metadata.createElementNS(NAMESPACE_WSMEX_URI, "wsx:MetadataSection"));
            section.setAttribute("Dialect", dialect);
            // node must be a Document. Its root is deep-copied into the metadata document, and the
            // source document is left unchanged.
            adoptChildNode(((Document)node).getDocumentElement(), section);
        }
    }
    
    /**
     * Returns null (right now).
     * 
     * @param ctx - the context of the incoming request message 
     * @return null
     */
    private Node getAllMetadata(InterceptorInternalMessageContext ctx) {
        //TODO: implement this
        return null;
    }
    
    /**
     * Retrieves the WSPolicy information from wsmgmt.xml and, if it exists, adds it
     * under the Policy root element
     * 
     * @param ctx the context of the incoming message being handled
     * @return the wspolicy information, if it exists
     */
    private Node getWSPolicy(InterceptorInternalMessageContext ctx) {
        // Returns null unless a matching port, operation and verify-username-token child are all
        // found.
        Node node = null;
        
        File file = new File("config\\wsmgmt.xml");

        try {
            FileInputStream fis = new FileInputStream(file);
            Document owsmgt = parseDocument(fis);
            
            String urlPattern = (String) ctx.getProperty("oracle.j2ee.ws.runtime.url-pattern");

            Element root = owsmgt.getDocumentElement();
            
            String owsmNamespaceURI = "http://xmlns.oracle.com/oracleas/schema/oracle-webservices-management-10_0.xsd";
            
            NodeList ports = root.getElementsByTagName("port");
            Element port = null;
            String app = null;
            for (int i=0; i < ports.getLength(); i++) {
                port = (Element) ports.item(i);
                app = port.getAttribute("app");
                // The first character of the URL pattern is dropped before comparing, so "/bank"
                // matches app="bank".
                if (app.equals(urlPattern.substring(1))) {
                    //port found... get policy for the requested operation
                    NodeList operations = port.getElementsByTagName("operation");
                    
                    Element operation = null;
                    String name = null;
                    for (int ii=0; ii < operations.getLength(); ii++) {
                        operation = (Element) operations.item(ii);
                        name = operation.getAttribute("name");
                        if (name.equals("getBalance")) {
                            //operation found... get policy for the inbound message
                            NodeList inbounds = operation.getElementsByTagName("inbound");
                            Element inbound = null;
                            if (inbounds != null) {
                                // Only the first inbound element of the operation is examined.
                                inbound = (Element)inbounds.item(0);
                                
                                //handle every element child of the inbound element
                                NodeList children = inbound.getChildNodes();
                                Element child = null;
                                if (children != null) {
                                    String localName = null;
                                    for (int iii=0; iii < children.getLength(); iii++) {
                                        // Text, comment and other non-element children are
                                        // skipped.
                                        if (children.item(iii) instanceof Element) {
                                            child = (Element)children.item(iii);
                                            localName = child.getLocalName();
                                            
                                            //create a WSPolicy xml document off the standard
                                            Document wspolicy = parseDocument(WSPOLICY_XML);
                                            if ("verify-username-token".equals(localName)) {
                                                Element policyRoot = wspolicy.getDocumentElement();
                                                Element exactly = (Element) policyRoot.appendChild(wspolicy.createElementNS(DIALECT_WSPOLICY,
                                                        "wsp:ExactlyOne"));
                                                Element token = (Element) exactly.appendChild(wspolicy.createElementNS(NAMESPACE_WSSE_URI,
                                                        "wsse:SecurityToken"));

                                                Element tokenType = (Element) token.appendChild(wspolicy.createElementNS(NAMESPACE_WSSE_URI,
                                                        "wsse:TokenType"));

                                                // The text content is the prefixed name
                                                // wsse:UsernameToken, which relies on the wsse
                                                // prefix declared on the template root.
                                                tokenType.appendChild(wspolicy.createTextNode("wsse:UsernameToken"));
                                                
                                                node = wspolicy;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }                           
                            break;
                        }
                    }
                    // Only the first port whose app matches is considered; later ports with the
                    // same app are ignored.
                    break;
                }
            }           
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }        
        return node;        
    }
    
    /**
     * Returns null (right now).
     * 
     * @param ctx - the context of the incoming request message 
     * @return null
     */
    private Node getSchema(InterceptorInternalMessageContext ctx) {
        //TODO: implement this
        return null;
    }
    
    /**
     * Reads and parses the WSDL file of the endpoint served by this interceptor.
     * 
     * @param ctx - the context of the incoming request message
     * @return the WSDL document, or null if the file could not be read
     */
    private Node getWSDL(InterceptorInternalMessageContext ctx) {
        Node node = null;
        
        File file = m_processor.getEndpoint().getWsdlFileAsFile();

        try {
            // A missing file is printed and null is returned, so the metadata gets no WSDL
            // section.
            FileInputStream fis = new FileInputStream(file);
            try {
                node = parseDocument(fis);
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }        
        return node;
    }
    
    /**
     * Parses the given InputStream and converts it to a Document.
     * 
     * @param in_is - the InputStream to parse
     * @return Document - the Document representation of the given InputStream
     */
    public static Document parseDocument(InputStream in_is) {
        Document doc = null;
        
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required: without it getLocalName returns null and the wsx, wsp
        // and wsse names would not resolve to their namespaces.
        dbf.setNamespaceAware(true);

        try {
            //do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            // Every failure is printed rather than thrown, so callers must expect null.
            doc = builder.parse(in_is);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return doc;
    }
    
    /**
     * Parses the given String (xml) and converts it to a Document.
     * 
     * @param in_xml - the String (xml)
     * @return Document - the Document representation of the given String (xml)
     */
    public static Document parseDocument(String in_xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);

        try {
            //do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = dbf.newDocumentBuilder();
            // getBytes() uses the platform charset. The templates in this class are ASCII-only, so
            // they encode the same under any such charset.
            doc = builder.parse(new ByteArrayInputStream(in_xml.getBytes()));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return doc;
    }
    
    /**
     * Takes a Node to be adopted by the requested destination (in_adoptiveParent) and
     * updates it such that the node is a child of the requested destination.
     *  
     * @param in_child - the child node to adopt
     * @param in_adoptiveParent - the destination to adopt the child
     * @return the adopted node
     */
    public static Node adoptChildNode(Node in_child, Node in_adoptiveParent) {
        Node node = null;
        Document document = in_adoptiveParent.getOwnerDocument();

        // A node from another document cannot be appended directly, so it is first deep-copied
        // into the parent's document. in_child itself is not moved.
        in_child = document.importNode(in_child, true);
        node = in_adoptiveParent.appendChild(in_child);
        
        // Returns the appended copy, not the node that was passed in.
        return node;
    }
    
    /**
     * Returns The "text" value for the first element in the NodeList.
     * 
     * @param list - list of nodes
     * @return The "text" value for the first element in the NodeList
     */
    private String getDialectURI(NodeList list) {
        // The list must hold at least one element. Only direct TEXT_NODE children are joined:
        // "a<b/>c" gives "ac", and CDATA sections are left out.
        Element dialect = (Element)list.item(0);
        list = dialect.getChildNodes();
        Node node = null;
        String dialectURI = "";
        for (int i = 0; i < list.getLength(); i++) {
            node = list.item(i);
            if (node.getNodeType() == Node.TEXT_NODE) {
                dialectURI += node.getNodeValue();
            }
        }
        
        return dialectURI;
    }

    /**
     * Builds a WS-Transfer GetResponse message holding the metadata stored on the context.
     */
    public boolean handleResponse(InterceptorInternalMessageContext contex) {
        //default is to continue polling the interceptors chain
        boolean rc = true;
        // rc is always true, so the chain always continues. A new message is built on every call.
        SOAPMessage message = null;
        
        try {
            MessageFactory mf = MessageFactory.newInstance();
            message = mf.createMessage();
            
            //setting the WS-Addressing Action header to WSTRANSFER_GET_RESPONSE
            message.getSOAPHeader();
            SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
            // Sets wsa:Action to the GetResponse URI in the WS-Addressing namespace used here.
            SOAPHeaderElement wsaAction = message.getSOAPHeader().
                            addHeaderElement(envelope.createName("Action", "wsa", NAMESPACE_WSADDRESSING_URI));
            wsaAction.addTextNode(WSTRANSFER_GET_RESPONSE);
            
            SOAPBody body = message.getSOAPBody();
            Name name = envelope.createName("encodingStyle", "soapenc", SOAP_ENCODING_URI);
            // Declares SOAP encoding as the encodingStyle of the body.
            body.addAttribute(name, SOAP_ENCODING_URI);

            //retrieve the metadata, place it in body
            Document doc = (Document) contex.getProperty("wsmex.metadata");
            // The context message is replaced only when metadata was stored; otherwise the
            // existing response is left as it is.
            if(doc!=null){
                // Per SAAJ, the document must not be used again after addDocument.
                body.addDocument(doc);          
                contex.setMessage(message);
            }
        } catch (SOAPException e) {
            // If a SOAPException occurs, the context message is left unchanged.
            e.printStackTrace();
        }
        
        return rc;
    }

    /**
     * Delegates to handleResponse(InterceptorInternalMessageContext).
     */
    public boolean handleResponse(InterceptorMessageContext messageContext) {
        // The context must actually be an InterceptorInternalMessageContext, or the cast throws
        // ClassCastException.
        return handleResponse((InterceptorInternalMessageContext)messageContext);
    }
    
    /**
     * We are using this method to get access to the processor associated with this interceptor.
     */
    public void init(InterceptorHandlerInfo handlerInfo) {
        super.init(handlerInfo);
        // The processor comes from the handler config under this key and is null if the key is
        // absent.
        m_processor = (WebServiceProcessor)handlerInfo.getHandlerConfig().get("oracle.j2ee.ws.mgmt.interceptor.processor");
        m_handlerInfo = handlerInfo;
    }

    /**
     * Delegates to handleRequest(InterceptorInternalMessageContext).
     */
    public boolean handleRequest(InterceptorMessageContext messageContext) {
        // The context must actually be an InterceptorInternalMessageContext, or the cast throws
        // ClassCastException.
        return handleRequest((InterceptorInternalMessageContext)messageContext);
    }
}

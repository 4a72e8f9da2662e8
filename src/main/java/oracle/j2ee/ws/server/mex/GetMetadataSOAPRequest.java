package oracle.j2ee.ws.server.mex;

import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.addressing.AddressingNamespace;
import oracle.j2ee.ws.common.addressing.api.AddressingBuilder;
import oracle.j2ee.ws.common.addressing.api.AddressingProperties;
import oracle.j2ee.ws.common.addressing.api.EndpointReference;
import oracle.j2ee.ws.common.addressing.api.soap.SOAPAddressingProperties;
import oracle.j2ee.ws.server.mex.model.GetMetadata;
import oracle.webservices.soap.VersionedMessageFactory;

/**
 * Builds a GetMetadata request message with WS-Addressing headers. The endpoint URL must be set
 * before getSOAPMessage is called.
 */
public class GetMetadataSOAPRequest extends MEXObject {

    public GetMetadataSOAPRequest() {
    };

    /**
     * Constructor
     * 
     * @param addressingNamespace
     * @param soapVersion 
     */
    public GetMetadataSOAPRequest(String addressingNamespace, String soapVersion) {
        this.addressingNamespace = addressingNamespace;
        this.soapVersion = soapVersion;
    }

    /**
     * Field initializers run before the constructor body, so the two-argument constructor replaces
     * these defaults. A null argument replaces a default with null.
     */
    private String addressingNamespace = "http://www.w3.org/2005/08/addressing";

    private String soapVersion = "soap1.2";

    
    private String endpointURL = null;
    
    /**
     * @return the addressingNamespace
     */
    public String getAddressingNamespace() {
        return addressingNamespace;
    }

    /**
     * @param addressingNamespace if not set it defaults to "http://www.w3.org/2005/08/addressing". Must
     * be called before non-default value is needed.
     */
    public void setAddressingNamespace(String addressingNamespace) {
        this.addressingNamespace = addressingNamespace;
    }

    /**
     * @return the soapVersion
     */
    public String getSoapVersion() {
        return soapVersion;
    }

    /**
     * @param soapVersion if not called, it defaults to soap1.2. Has to be called otherwise
     */
    public void setSoapVersion(String soapVersion) {
        this.soapVersion = soapVersion;
    }

    /**
     * @return the endpointURL
     */
    public String getEndpointURL() {
        return endpointURL;
    }

    /**
     * @param endpointURL must always be set.
     */
    public void setEndpointURL(String endpointURL) {
        this.endpointURL = endpointURL;
    }

    /**
     * Singleton anonymous EPR. Left null if its URI can't be parsed.
     */
    protected static final EndpointReference ANONYMOUS_EPR;

    static  {
        // Always built with the 2005/08 addressing builder, whatever namespace an instance is set
        // to. Only a URISyntaxException is caught, which leaves ANONYMOUS_EPR null.
        EndpointReference anonEPR = null;        
        try {
            AddressingBuilder addrBldr =  AddressingNamespace.getAddressingBuilder("http://www.w3.org/2005/08/addressing");
            anonEPR = addrBldr.newEndpointReference(new URI(addrBldr.newAddressingConstants().getAnonymousURI())); 
        } catch (URISyntaxException e) {
             e.printStackTrace();
        }        
        ANONYMOUS_EPR = anonEPR;        
    }
    
    /**
     * @param getMetadataReq
     * @return SOAPMessage that has to be exchanged with the remote endpoint.
     * @throws SOAPException
     */
    public SOAPMessage getSOAPMessage(GetMetadata getMetadataReq) throws SOAPException {
        MessageFactory factory = MessageFactory.newInstance();
        // The factory must be a VersionedMessageFactory, or this cast throws ClassCastException.
        SOAPMessage soapMessage = ((VersionedMessageFactory)factory).createVersionedMessage(soapVersion);
        
        // The value keeps its surrounding double quotes, because SOAP 1.1 requires SOAPAction to
        // be a quoted string.
        soapMessage.getMimeHeaders().setHeader(
                "SOAPAction", "\"http://schemas.xmlsoap.org/ws/2004/09/mex/GetMetadata/Request\"");
        
        soapMessage.getSOAPPart().getEnvelope();
        SOAPBody soapBody = soapMessage.getSOAPBody();


        adoptChildNode(getMetadataReq.getElement(), soapBody);
        
        try {
            
            // This Action matches the SOAPAction header. Any failure here,
            // including a failed cast, is wrapped in MetadataExchangeException.
            AddressingProperties addrProps = getAddressingHeaders("http://schemas.xmlsoap.org/ws/2004/09/mex/GetMetadata/Request");
            ((SOAPAddressingProperties)addrProps).writeHeaders(soapMessage);

        } catch (Exception  e) {
            throw new MetadataExchangeException("Unable to add addressing headers.", e);
        }

        return soapMessage;
        
    } 
    
    
    /**
     * @return Addressing Headers
     */
    protected AddressingProperties getAddressingHeaders(String action) throws Exception {

        AddressingBuilder addressingBuilder = AddressingNamespace
            .getAddressingBuilder(getAddressingNamespace());

        AddressingProperties addrProps = addressingBuilder.newAddressingProperties();

        addrProps.setAction(addressingBuilder.newURI(action));
        // endpointURL starts as null and is never defaulted.
        addrProps.setTo(addressingBuilder.newURI(getEndpointURL()));
        // An anonymous ReplyTo asks for the reply on the same connection. It is built with this
        // request's addressing namespace.
        addrProps.setReplyTo(addressingBuilder.newEndpointReference(
                new URI(addressingBuilder.newAddressingConstants().getAnonymousURI())));

        return addrProps;
    }
    
    
}

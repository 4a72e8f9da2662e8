package oracle.j2ee.ws.server.addressing;

import java.util.Map;
import java.util.logging.Logger;

import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.addressing.api.AddressingBuilder;
import oracle.j2ee.ws.common.addressing.api.AddressingProperties;
import oracle.j2ee.ws.saaj.soap.MessageFactoryImpl;
import oracle.webservices.soap.VersionedMessageFactory;

/**
 * Static helpers that read and copy addressing properties across the different kinds of message
 * context.
 */
public class ServerAddressingUtils {
    private static final Logger LOG =
        Logger.getLogger(ServerAddressingUtils.class.getName());

    /**
     * Returns the property for the messageContext based on type
     * @param messageContext can be a JAX-RPC MessageContext, a provider MessageContext or a Map
     * @param propertyName
     * @return If the messageContext is not any of the above types, NULL will be returned
     */
    public static Object getProperty(Object messageContext, String propertyName) {
        // JAX-RPC MessageContext is checked first, then the provider MessageContext, then a plain
        // Map. Any other object, including null, gives null.
        if (messageContext instanceof MessageContext) {
            return ((MessageContext)messageContext).getProperty(propertyName);
        } else if (messageContext instanceof oracle.webservices.provider.MessageContext) {
            return ((oracle.webservices.provider.MessageContext)messageContext).getProperty(propertyName);
        } else if (messageContext instanceof Map) {
            return ((Map)messageContext).get(propertyName);
        }

        return null;
    }

    /**
     * Returns the addressing builder stored in the context
     * @param context
     * @return the addressing builder, or null
     */
    public static AddressingBuilder getAddressingBuilder(Object context) {
        return (AddressingBuilder)getProperty(context, "oracle.j2ee.ws.common.addressing.AddressingBuilder");
    }


    /**
     * Gets the Outbound addressing properties (there is also an inbound property i.e. incoming addressing properties)
     * @param msgContext The properties are stored inside the message context
     * @return the outbound addressing properties, or null
     */
    public static AddressingProperties getOutboundAddressingProperties(Object msgContext) {
        return (AddressingProperties)getProperty(msgContext, "outgoing.addressing.properties");
    }

    /**
     * Checks if the message context indicates we are using soap 1.2
     * @param messageContext
     * @return boolean indicating if it is soap 12
     */
    public static boolean isSOAP12(Object messageContext) {
        // A missing content type defaults to SOAP 1.2 with a warning. Any other value is 1.2 only
        // if it starts with "application/soap+xml"; startsWith is case-sensitive, so a differently
        // cased value counts as 1.1.
        String contentType = (String)getProperty(messageContext, "transport.http.contentType");
        // by default, let's return soap 1.2
        boolean soap12 = true;
        if (contentType != null) {
            soap12 = contentType.startsWith("application/soap+xml");
        }
        else {
            LOG.warning("No content type in message context");
        }
        return soap12;
    }

    /**
     * Create a SOAPMessage using the same SOAP Version as indicated in the messageContext
     * @param messageContext
     * @return the new message
     * @throws SOAPException
     */
    public static SOAPMessage createSameVersionMessage(Object messageContext)
        throws SOAPException {
        // The casts below require MessageFactoryImpl to implement VersionedMessageFactory;
        // otherwise they throw ClassCastException.
        MessageFactory mf = new MessageFactoryImpl();

        boolean soap12 = isSOAP12(messageContext);
        SOAPMessage msg;
        if (soap12) {
            msg =
                    ((VersionedMessageFactory)mf).createVersionedMessage("soap1.2");
        } else {
            msg =
                    ((VersionedMessageFactory)mf).createVersionedMessage("soap1.1");
        }

        return msg;
    }

    /**
     * Copies the addressing related properties from the SOAP message context
     * to the provider message context.
     * @param soapMessageContext
     * @param providerMessageContext
     */
    public static void copyAddressingPropertiesToProvider(SOAPMessageContext soapMessageContext, oracle.webservices.provider.MessageContext providerMessageContext) {
        // Copies the builder, the inbound and outbound properties, the requestor factory and the
        // ReplyTo/FaultTo requesters.
        copyProperty("oracle.j2ee.ws.common.addressing.AddressingBuilder",
                     soapMessageContext, providerMessageContext);
        copyProperty("incoming.addressing.properties",
                     soapMessageContext, providerMessageContext);
        copyProperty("outgoing.addressing.properties",
                     soapMessageContext, providerMessageContext);
        copyProperty("oracle.j2ee.ws.common.async.RequestorFactory",
                     soapMessageContext, providerMessageContext);
        
        copyProperty("oracle.j2ee.ws.common.addressing.ReplyToRequester", soapMessageContext, providerMessageContext);
        copyProperty("oracle.j2ee.ws.common.addressing.FaultToRequester", soapMessageContext, providerMessageContext);

    }

    private static void copyProperty(String propertyName , SOAPMessageContext soapMessageContext, oracle.webservices.provider.MessageContext providerMessageContext) { 
        // A property missing from the SOAP context is copied as null, which overwrites any value
        // the provider context already held.
        providerMessageContext.setProperty(propertyName, soapMessageContext.getProperty(propertyName));
    }

}

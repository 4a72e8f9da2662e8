/*
 * Receives web service requests from a JMS queue and hands each one to a single provider processor
 * and class loader, both given at construction. Before processing, initProviderContext builds the
 * provider-side message context from the request, stores it on the SOAP message context and sets
 * the SOAP version the processor will use.
 */
package oracle.j2ee.ws.server.provider;

import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;

import javax.naming.NamingException;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.ProcessorContext;
import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.server.JmsMessageListener;
import oracle.j2ee.ws.server.WebServiceProcessor;
import oracle.j2ee.ws.server.WebServiceUtils;
import oracle.webservices.provider.MessageContext;

public class ProviderJmsMessageListener extends JmsMessageListener {

    ProviderProcessor processor;
    ClassLoader classLoader;

    public ProviderJmsMessageListener(String connectionFactory, String queue,
                                      ProviderProcessor processor, ClassLoader classLoader) throws SOAPException, NamingException {
        super(connectionFactory, queue);
        this.processor = processor;
        this.classLoader = classLoader;
    }

    /**
     * The processor argument is ignored; each request uses the class loader given at construction.
     */
    protected ClassLoader getClassLoader(WebServiceProcessor ignored) {
        return classLoader;
    }

    /**
     * The name argument is ignored, so every message on this queue goes to the same processor.
     */
    protected WebServiceProcessor getProcessor(String ignored) {
        return processor;
    }

    protected void initProviderContext(ProcessorContext processorContext) throws SOAPException {
        MessageContext providerMessageContext = new MessageContext();
        // The processor context's URL pattern is stored under the HTTP path info key, and the
        // content type is taken from the request's MIME headers only when a message is present.
        providerMessageContext.setProperty("transport.http.pathInfo", processorContext.getURLPattern());
        InterceptorInternalMessageContext soapMessageContext =
                processorContext.getMessageContext();
        
        SOAPMessage message = soapMessageContext.getMessage();
        if (message != null) {
        
            providerMessageContext.setProperty("transport.http.contentType",
                                               WebServiceUtils.getContentType(message.getMimeHeaders()));
        }
        
        // The provider context is attached under this key on the SOAP message context, which
        // carries it along with the request.
        soapMessageContext.setProperty("PROVIDER_MSG_CTX", providerMessageContext);
        // SOAP 1.1 is used when there is no message or its headers give no version.
        SOAPVersion requestsSOAPVersion =
              message == null ? null : WebServiceUtils.getSOAPVersion(message.getMimeHeaders());
        processor.setSOAPVersion(requestsSOAPVersion == null? SOAPVersion.SOAP_11:requestsSOAPVersion);
    }

}

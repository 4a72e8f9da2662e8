/*
 * Adapts a WebServiceProcessor to the provider request interface, turning a request packet into a
 * response packet. The request packet must carry a MapPropertySet satellite holding a
 * ProcessorContext under that class's name. invoke first records the must-understand headers
 * already handled, then runs the processor on that context. It then applies WS-Addressing to the
 * resulting SOAP message and wraps it in a copy of the request packet. The message context
 * properties, plus the ProcessorContext, ride back on the response as a new MapPropertySet
 * satellite. Faults become fault messages on the same kind of copied packet.
 */
package oracle.j2ee.ws.server.tube;

import com.oracle.webservices.api.disi.ProviderRequest;
import com.oracle.webservices.api.disi.ProviderResponse;
import com.oracle.webservices.api.message.MessageContext;
import com.oracle.webservices.oracle_internal_api.interceptors.InterceptorInternalMessageContext;
import com.sun.istack.NotNull;
import com.sun.xml.ws.api.SOAPVersion;
import com.sun.xml.ws.api.WSBinding;
import com.sun.xml.ws.api.message.Header;
import com.sun.xml.ws.api.message.Message;
import com.sun.xml.ws.api.message.MessageHeaders;
import com.sun.xml.ws.api.message.Messages;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.api.server.WSWebServiceContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.soap.AddressingFeature;

import oracle.j2ee.ws.common.ProcessorContext;
import oracle.j2ee.ws.common.addressing.JRFAddressingFeature;
import oracle.j2ee.ws.common.disi.JRFSAAJMessage;
import oracle.j2ee.ws.common.disi.MapPropertySet;
import oracle.j2ee.ws.common.tube.JRFContext;
import oracle.j2ee.ws.common.tube.TubeUtils;
import oracle.j2ee.ws.server.WebServiceProcessor;
import oracle.j2ee.ws.server.addressing.ServerAddressingProcessor;
import oracle.webservices.SOAPFaultException;

/**
 *         Wrapper class around the WebServiceProcesor so that it can be called as an endpoint
 */
public class WebServiceProcessorInvoker implements ProviderRequest {

    WebServiceProcessor processor;
    Logger logger = Logger.getLogger(WebServiceProcessorInvoker.class.getName());

    public WebServiceProcessorInvoker(WebServiceProcessor processor) {
        this.processor = processor;
    }

    public void start(@NotNull WSWebServiceContext wsc, @NotNull WSEndpoint endpoint) {
        // nothing to do here
    }

    public void request(MessageContext requestContext, ProviderResponse callback) {
        Packet response = null;
        try {
            // The method and argument values are ignored by invoke, so null is passed for both.
            response = (Packet)invoke((Packet)requestContext, (Method)null, (Object[])null);
            callback.response(response);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Packet request = (Packet)requestContext;
            SOAPVersion version = (request.endpoint != null && request.endpoint.getBinding() != null)
                ? request.endpoint.getBinding().getSOAPVersion() : SOAPVersion.SOAP_11;
            response = request.copy(false);
            response.setMessage(Messages.create(e.getCause(), version));
            callback.response(response);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public Object invoke(@NotNull Packet p, @NotNull Method m, @NotNull Object... args) 
            throws InvocationTargetException, IllegalAccessException {
        logger.finest("invoke called on provider processor invoker");
        ProcessorContext processorCtx = null;
        // Status sources: SYSTEMERROR for a SOAPFaultException, the value returned by insertSOAPFault
        // for other failures, otherwise the processor context's status.
        int status = ProcessorContext.PARTIALRESPONSE;
        // process the must understand headers
        InterceptorInternalMessageContext messageContext = processMustUnderstandHeaders(p);
        Packet packet;
        try {
            // invoke the WebServiceProcessor
            processorCtx = getProcessorContext(p);
            processor.doService(processorCtx);

            // get the status from the WSP
            status = processorCtx.getStatus();

            // create the response message
            SOAPMessage soapMessage = messageContext.getMessage();
            processAddressing(p, soapMessage, messageContext);
            Message message = (soapMessage == null) ? null : createMessage(p, soapMessage);
            // copy(false) copies the packet without its message, which is then replaced by the
            // reply.
            packet = p.copy(false);
            packet.setMessage(message);
        } catch (oracle.webservices.SOAPFaultException e) {
            // The exception carries its own SOAP fault message, which is used as the reply
            // directly.
            status = ProcessorContext.SYSTEMERROR;
            packet = p.copy(false);
            packet.setMessage(createMessage(p, e.getSOAPMessage()));
        } catch (Exception wse) {
            try {
                // For any other failure the processor writes a fault into the message context and
                // returns the status to record.
                status = processor.insertSOAPFault(messageContext, wse);
                packet = p.copy(false);
                packet.setMessage(createMessage(p, messageContext.getMessage()));
            } catch (SOAPException e) {
                throw new InvocationTargetException(e);
            }
        } finally {
            // Runs on every path, including when InvocationTargetException is thrown, so the
            // status property is always set on the message context.
            messageContext.setProperty("oracle.j2ee.ws.server.tube.processor.status", status);
        }

        // set the messageContext properties as a satellite on the response packet
        MapPropertySet ps = new MapPropertySet(messageContext.getProperties());
        // also add the ProcessorContext so the status can be read from the response packet
        ps.getProperties().put(ProcessorContext.class.getName(), processorCtx);
        packet.addSatellite(ps);
        return packet;
    }

    /**
     * JRFMessageContext - Implementation of JRFContext using an InterceptorInternalMessageContext
     */
    private class JRFMessageContext implements JRFContext {
      /**
       * Request and response accessors both map to the single message in this context, so the
       * addressing processor reads and rewrites the same message that invoke later sends back.
       */
      InterceptorInternalMessageContext context;
      public JRFMessageContext(InterceptorInternalMessageContext context) {
        this.context = context;
      }
      public SOAPMessage getRequestMessage() throws SOAPException {
        return context.getMessage();
      }
      public SOAPMessage getResponseMessage() throws SOAPException {
        return getRequestMessage();
      }
      public void setResponseMessage(SOAPMessage msg) {
        context.setMessage(msg);
      }
      public void setRequestMessage(SOAPMessage msg) {
        setResponseMessage(msg);
      }
      public Object getProperty(String name) {
        return context.getProperty(name);
      }
      public void setProperty(String name, Object value) {
        context.setProperty(name, value);
      }
      public java.util.Map<String, Object> getProperties() {
        return context.getProperties();
      }
    }
    
    /**
     * If this EndPoint has WS-Addressing enabled and a valid request message then ensure we have a valid response message
     */
    private void processAddressing(Packet p, SOAPMessage soapMessage, InterceptorInternalMessageContext messageContext) {
      // With no reply message there is nothing to add addressing headers to.
      if (soapMessage == null || p == null || messageContext == null) {
        return;
      }
      if (p.endpoint != null) {
        com.sun.xml.ws.api.WSBinding binding = p.endpoint.getBinding();
        if (binding != null) {
          AddressingFeature af =
            binding.getFeature(AddressingFeature.class);
          boolean explicitlyDisabled = false;
          // Unlike the tube assembler, the standard AddressingFeature takes precedence here, and
          // the JRF feature is only the fallback.
          if (af == null) {
            JRFAddressingFeature jaf =
              binding.getFeature(JRFAddressingFeature.class);
            if (jaf != null) {
              explicitlyDisabled = jaf.isExplicitlyDisabled();
              // The converted feature is enabled only if the JRF feature is enabled and not
              // explicitly disabled. For example, enabled=true with explicitlyDisabled=true gives
              // a disabled feature whose required flag still mirrors isEnforced.
              af = new AddressingFeature(!jaf.isExplicitlyDisabled() && jaf.isEnabled(), jaf.isEnforced());
            }
          }
          if (af != null) {
            ServerAddressingProcessor addressingProcessor = new ServerAddressingProcessor(af, explicitlyDisabled);
            addressingProcessor.processResponse(new JRFMessageContext(messageContext), false);
          }
        }
      }
    }
    
    private Message createMessage(Packet p, SOAPMessage soapMessage) {
        Message message;
        try {
            // Any Throwable, Errors included, falls back to wrapping the SOAP message directly in
            // a JRFSAAJMessage.
            message = TubeUtils.createMessage(p, soapMessage);
        } catch (Throwable t) {
            logger.warning("Invalid packet in WebServiceProcessorInvoker");
            message = new JRFSAAJMessage(soapMessage);
        }
        return message;
    }

    private ProcessorContext getProcessorContext(Packet p) {
        ProcessorContext processorCtx = null;
        MapPropertySet ps = p.getSatellite(MapPropertySet.class);
        if (ps != null) {
            processorCtx = (ProcessorContext)ps.getProperties().get(ProcessorContext.class.getName());
        }
        // With assertions off, a missing satellite or entry returns null, and the caller then
        // fails when it dereferences the context.
        assert processorCtx != null;
        return processorCtx;
    }

    // Process all MUST_UNDERSTAND headers
    private InterceptorInternalMessageContext processMustUnderstandHeaders(Packet p) {
        // create a list of all processed headers (satisfied by the WSIT stack)
        ProcessorContext processorCtx = getProcessorContext(p);
        InterceptorInternalMessageContext messageContext = processorCtx.getMessageContext();
        // The list returned is shared through the message context, so every name added below is
        // visible to later readers of that property.
        List<QName> processedHeaders = getProcessedHeaders(messageContext);
        if (p.endpoint != null && p.endpoint.getBinding() != null) {
            Set<QName> knownHeaders = p.endpoint.getBinding().getKnownHeaders();
            for (QName name : knownHeaders) {
                processedHeaders.add(name);
            }
        }
        // process the must understand headers that were not processed by the WSIT stack
        MessageHeaders headers = p.getMessage().getHeaders();
        if (headers != null) {
            // mark the headers already processed by the stack
            for (QName name : processedHeaders) {
                // The boolean argument marks every matching header as understood; the returned
                // headers themselves are not needed.
                headers.getHeaders(name, true);
            }
            // Every header now understood is appended by namespace and local name. Names already
            // in the list, such as a binding's known header present in the message, can therefore
            // appear twice.
            Iterator<Header> it = headers.getHeaders();
            while (it.hasNext()) {
                Header head = it.next();
                if (headers.isUnderstood(head)) {
                    processedHeaders.add(new QName(head.getNamespaceURI(), head.getLocalPart()));
                }
            }
        }
        return messageContext;
    }

    private List<QName> getProcessedHeaders(InterceptorInternalMessageContext messageContext) {
      // The existing list is reused if present. Otherwise a new Vector is stored under the same
      // key on both the message context and the provider message context, when one exists, so both
      // see the same list and its later additions.
      List<QName> processedHeaders = (List<QName>)messageContext.getProperty("oracle.integration.platform.request.processed.headers");
      if (processedHeaders == null) {
        processedHeaders = new Vector<QName>();
        messageContext.setProperty("oracle.integration.platform.request.processed.headers", processedHeaders);
        oracle.webservices.provider.MessageContext providerContext =
          (oracle.webservices.provider.MessageContext)messageContext.getProperty("PROVIDER_MSG_CTX");
        if (providerContext != null) {
          providerContext.setProperty("oracle.integration.platform.request.processed.headers", processedHeaders);
        }
      }
      return processedHeaders;
    }
    
    public <T> T invokeProvider(@NotNull Packet p, T arg) 
            throws IllegalAccessException, InvocationTargetException {
      logger.entering(getClass().getName(), "invokeProvider");
      // arg is passed as the single vararg, which invoke ignores. The returned Packet is cast
      // unchecked to T, so a non-Packet T fails only where the caller uses the result.
      return (T)invoke(p, null, arg);
    }
}

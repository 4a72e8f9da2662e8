package oracle.j2ee.ws.server;

import java.lang.reflect.Method;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.common.soap.message.InterceptorInternalMessageContextImpl;

/**
 * Static helpers for web service request dispatching.
 */
public class WebServiceUtils {

    /**
     * Resolves the Java method that handles the request in the message context.
     * @param tie the web service tie, which must also be a StreamingHandler
     * @param messageContext the request message context
     * @return the method for the request's opcode
     * @throws ClassNotFoundException
     * @throws NoSuchMethodException
     */
    public static Method getInvocationMethod(Tie tie, MessageContext messageContext) throws ClassNotFoundException, NoSuchMethodException {
        // Only an InterceptorInternalMessageContextImpl works here; any other MessageContext
        // implementation fails this cast with a ClassCastException.
        SOAPMessage message =
            ((InterceptorInternalMessageContextImpl) messageContext).getMessage();

        // Get opcode for the SOAP Request
        // and get the Java method correspond to the request.
        // Webservice Tie to get  Method
        StreamingHandler streamingHandler = (StreamingHandler) tie;
        // The tie must also implement StreamingHandler, or the cast above throws a
        // ClassCastException. The opcode found for the message selects the method that is
        // returned.
        int opcode = streamingHandler.getOpcodeForRequestMessage(message);
        return streamingHandler.getMethodForOpcode(opcode);
    }

    /**
     * Get the content type in MimeHeaders
     * @throws SOAPException If no Content-Type Header is present
     * @param headers the http headers
     * @return the content type
     */
    public static String getContentType(MimeHeaders headers)
        throws SOAPException {
        // TODO: this should parse the Content-Type header and return
        // MediaType or media-range
        String ctype = null;
        String[] values = headers.getHeader("Content-Type");
        // Only the first Content-Type value is used. An empty value array counts as a missing
        // header.
        if (values != null && values.length > 0) {
            ctype = values[0];
        } else {
            throw new SOAPException("No Content-Type");
        }
        return ctype;
    }

    /**
     * Returns the SOAPVersion from MimeHeaders
     * @param headers the http headers
     * @return The SOAPVersion of the request
     * @throws SOAPException Thrown if no "Content-Type" Header is present
     */
    public static SOAPVersion getSOAPVersion(MimeHeaders headers)
        throws SOAPException {
        SOAPVersion sv = SOAPVersion.SOAP_11;

        // The version comes only from the Content-Type header. A missing header throws here, so
        // the SOAP_11 start value is never returned.
        String contentType = getContentType(headers);
        sv = SOAPVersion.getSOAPVersionForContentType(contentType);
        return sv;
    }


    /**
     * Utility routine which checks if ContentType represents any type of
     * Fast Infoset encoding.
     * @param ct the parsed content type
     * @return <code>true</code> if ContentType represents Fast Infoset encoding
     *         <code>false</code> otherwise
     */
    public static boolean isFastInfosetContentType(ContentType ct) {
        if (ct != null) {
            // Matches application/fastinfoset and application/soap+fastinfoset, ignoring case.
            // Parameters such as charset do not affect the result.
            if ("application".equalsIgnoreCase(ct.getPrimaryType())) {
                if ("fastinfoset".equalsIgnoreCase(ct.getSubType()) ||
                        "soap+fastinfoset".equalsIgnoreCase(ct.getSubType())) {
                    return true;
                }
            } else if ("multipart".equalsIgnoreCase(ct.getPrimaryType()) &&
                "related".equalsIgnoreCase(ct.getSubType())) {

                // For multipart/related, the root part's type comes from the "type" or the
                // "start-info" parameter, and either one naming Fast Infoset is enough. Each value
                // is parsed again by the String overload, so a missing parameter gives false.
                return
                    isFastInfosetContentType(ct.getParameter("type")) ||
                    isFastInfosetContentType(ct.getParameter("start-info"));
            }
        }
        return false;
    }

    /**
     * Utility routine which checks if the String ctype represents any type of
     * Fast Infoset encoding.
     */
    public static boolean isFastInfosetContentType(String ctype) {
        if (ctype == null) {
            return false;
        } else {
            // A Content-Type that cannot be parsed counts as not Fast Infoset, so no
            // ParseException reaches the caller.
            try {
                return isFastInfosetContentType(new ContentType(ctype));
            } catch (ParseException e) {
                return false;
            }
        }
    }
}

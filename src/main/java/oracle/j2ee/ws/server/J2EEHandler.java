/*
 * Helpers for JAX-RPC handlers that build SOAP faults and find the first element in a SOAP body.
 * createSOAPFault turns a fault code, string and actor into a fault message and puts it in the
 * message context in place of the current message. getOperationQName returns the name of the first
 * element child of the SOAP body.
 */
package oracle.j2ee.ws.server;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.common.soap.fault.OracleSOAPFaultException;
import oracle.j2ee.ws.common.soap.fault.SOAP11FaultException;
import oracle.j2ee.ws.common.soap.fault.SOAP12FaultException;
import oracle.j2ee.ws.common.soap.message.SOAPMessageContext;
import oracle.j2ee.ws.common.util.QNameAdapter;

public abstract class J2EEHandler extends GenericHandler {
    protected OracleSOAPFaultException createSOAPFault(QName faultCode,
                                                       String faultString,
                                                       String faultActor,
                                                       SOAPMessageContext soapMessageContext,
                                                       Tie tie) {
        try {
            OracleSOAPFaultException oracleSoapFaultException = null;
            // The tie's SOAP version picks the fault class; any version other than SOAP 1.1 gets a
            // SOAP 1.2 fault.
            if (tie.getSoapVersion().equals(SOAPVersion.SOAP_11)) {
                oracleSoapFaultException = new SOAP11FaultException(faultCode, faultString, faultActor, null);
            } else {
                oracleSoapFaultException = new SOAP12FaultException(faultCode, faultString, faultActor, null);
            }
            // The fault message replaces the context's message, so later processing sees the
            // fault; the exception is returned so the caller can also throw it.
            SOAPMessage soapMessage = oracleSoapFaultException.createSOAPFaultForException(soapMessageContext);
            soapMessageContext.setMessage(soapMessage);
            return oracleSoapFaultException;
        } catch (SOAPException se) {
            // The checked SOAPException is wrapped in the unchecked JAXRPCException so callers
            // need no throws clause.
            throw new JAXRPCException(se);
        }
    }

    protected QName getOperationQName(SOAPMessageContext context) throws SOAPException {
        SOAPMessage message = context.getMessage();
        if (message != null) {
            SOAPBody body = message.getSOAPBody();
            Iterator children = body.getChildElements();
            while (children.hasNext()) {
                Node n = (Node)children.next();
                // Non-element children such as whitespace text are skipped; the first element
                // child wins and any later ones are ignored.
                if (n instanceof SOAPElement) {
                    SOAPElement operation = (SOAPElement)n;
                    return QNameAdapter.getQNameAdapter(operation.getElementName());
                }
            }
        }
        // Null when the context has no message or the body has no element children.
        return null;
    }
}

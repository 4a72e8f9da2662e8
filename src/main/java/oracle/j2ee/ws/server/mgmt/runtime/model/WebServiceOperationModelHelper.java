/*
 * Fills operation models from WSDL binding operations and later uses that data to find which
 * operation model a SOAP message belongs to. setupWebServiceOperationModel records each
 * operation's input and output actions and body child element names, plus its fault actions and
 * detail element names. The three getOperationModelFrom* lookups compare a message against exactly
 * those recorded names. Input lookup matches the first body child and can fall back to the
 * WS-Addressing Action header and the SOAPAction. Output and fault lookups need exact element-name
 * equality and return the first hit in iterator order.
 */
package oracle.j2ee.ws.server.mgmt.runtime.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.wsdl.BindingOperation;
import javax.wsdl.Fault;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.extensions.AttributeExtensible;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.common.resources.CommonMessages;
import oracle.j2ee.ws.common.soap.SoapUtils;
import oracle.j2ee.ws.common.util.WSDLUtils;
import oracle.j2ee.ws.server.ServerMessages;
import oracle.j2ee.ws.server.provider.ProviderOperation;
import oracle.j2ee.ws.wsdl.extensions.addressing.AddressingWsdlConstants;

public class WebServiceOperationModelHelper {

    private static String getDelimiter(String targetNamespace) {
        if (targetNamespace.startsWith("urn")) {
            return ":";
        }
        return "/";
    }

    /**
     * Must run before any getOperationModelFrom* lookup, since those lookups read only what is set
     * here; style must be non-null because equals is called on it.
     */
    public static void setupWebServiceOperationModel(WebServiceOperationModel operationModel, BindingOperation bop,
            QName portTypeQName, String targetNamespace, String style) {
        Operation op = bop.getOperation();
        boolean isDocumentStyle = true;
        // Only the exact string "rpc" selects RPC style; every other value is treated as document
        // style.
        if (style.equals("rpc")) {
            isDocumentStyle = false;
        }
        String portTypeName = portTypeQName.getLocalPart();
        // Reused for the input, the output and each fault in turn; each branch overwrites it
        // before use.
        QName[] bodyElements = null;

        String action = null;
        Input input = op.getInput();
        if (input != null) {
            bodyElements = WSDLUtils.getInputBodyChildrenElements(targetNamespace, bop, isDocumentStyle);
            action = explicitAction(input);
            if (action == null || action.trim().length() == 0) {
                String name = input.getName();
                if (name == null) {
                    name = op.getName() + "Request";
                }
                action = defaultAction(targetNamespace, portTypeName, name);
            }
            operationModel.setInputAction(action);
            operationModel.setInputBodyChildrenNames(bodyElements);
        }
        Output output = op.getOutput();
        if (output != null) {
            bodyElements = WSDLUtils.getOutputBodyChildrenElements(targetNamespace, bop, isDocumentStyle);
            action = explicitAction(op.getOutput());
            // Same rule as the input, with "Response" appended to the operation name for an
            // unnamed output.
            if (action == null || action.trim().length() == 0) {
                String name = output.getName();
                if (name == null) {
                    name = op.getName() + "Response";
                }
                action = defaultAction(targetNamespace, portTypeName, name);
            }
            operationModel.setOutputAction(action);
            operationModel.setOutputBodyChildrenNames(bodyElements);
        }
        // set up faults, a collection of Faults
        Map faultMap = op.getFaults();
        if (faultMap != null) {
            Collection faults = op.getFaults().values();
            Iterator faultIterator = faults.iterator();
            while (faultIterator.hasNext()) {
                Fault fault = (Fault) faultIterator.next();
                bodyElements = WSDLUtils.getFaultDetailChildrenElements(bop, fault);
                action = explicitAction(fault);
                // A fault with no name and no explicit action keeps a null action.
                if (action == null || action.trim().length() == 0) {
                    if (fault.getName() != null) {
                        action = defaultAction(targetNamespace, portTypeName, fault.getName());
                    }
                }
                // This QName is the key under which both the action and the detail names are
                // stored.
                QName fqname = new QName(targetNamespace, fault.getName());
                operationModel.addFaultAction(fqname, action);
                // Detail names are recorded only when present, and
                // getOperationModelFromFaultMessage compares only recorded detail names.
                if (bodyElements != null) {
                    operationModel.addFaultDetailChildrenNames(fqname, bodyElements);
                }
            }
        }

        operationModel.setMessageExchangePattern(op.getStyle());
    }

    /**
     * Consumes the ops iterator. The message is reduced to a one-element array holding the first
     * body child, so an operation whose recorded input lists any other number of body children
     * never matches by element name.
     */
    public static WebServiceOperationModel getOperationModelFromInputMessage(Iterator ops, SOAPMessage message) {
        QName[] elementNames = new QName[1];
        try {
            elementNames[0] = SoapUtils.getSOAPBodyFirstChildQName(message);
        } catch (SOAPException se) {
            CommonMessages.warningErrorReadingSOAPEnvelope(se);
        }

        if (elementNames[0] == null) { // it is an empty body
            return null;
        }
        WebServiceOperationModel operation = null;
        List<WebServiceOperationModel> matchOpList = new ArrayList<WebServiceOperationModel>();

        while (ops.hasNext()) {
            boolean foundMatch = true;
            WebServiceOperationModel wsOp = (WebServiceOperationModel) ops.next();
            QName[] ins = wsOp.getInputBodyChildrenNames();
            foundMatch = matchQNames(elementNames, ins);

            if (!foundMatch) {
                // if ws-operation model didnt match, try to match wsa action..
                String wsaAction = getAddressingAction(message);
                if (wsaAction != null) {
                    foundMatch = (wsaAction.equals(wsOp.getInputAction()));
                    // check if it is a dispatch request
                    if (!foundMatch) {
                        // Only provider operations get the third chance, where the message's
                        // SOAPAction must equal the operation's configured SOAP action.
                        if (wsOp instanceof ProviderOperation) {
                            String sa = SoapUtils.getSoapAction(message);
                            if (sa != null) {
                                foundMatch =
                                        (sa.equals(((ProviderOperation) wsOp).getSoapAction()));
                            }
                            if (ServerMessages.getLogger().isLoggable(Level.FINER)) {
                                ServerMessages
                                        .getLogger()
                                        .log(
                                                Level.FINER,
                                                String
                                                        .format(
                                                                "WebServiceOperationModelHelper.getOperationModelFromInputMessage foundMatch=%s, wsaAction=%s, sa=%s, soapaction=%s",
                                                                foundMatch, wsaAction, sa,
                                                                ((ProviderOperation) wsOp)
                                                                        .getSoapAction()));
                            }
                        }
                    }

                }
            }
            if (foundMatch) {
                matchOpList.add(wsOp);
            }
        }

        // With exactly one candidate it wins. With zero or several, the SOAPAction is compared
        // with each candidate's operation local name. For example, if candidates "add" and
        // "addAll" both match and the SOAPAction is "addAll", the second is chosen. Without such a
        // match the first candidate is taken, and an empty list yields null.
        if (matchOpList.size() == 1) {
            operation = matchOpList.get(0);
        } else {
            boolean foundMatch = false;
            // if more than one operation is matched, check for soapAction matching
            String sa = SoapUtils.getSoapAction(message);
            if (sa != null && sa.length() > 0) {
                for (Iterator iter = matchOpList.iterator(); iter.hasNext();) {
                    WebServiceOperationModel wsOp = (WebServiceOperationModel) iter.next();
                    QName opname = wsOp.getOperationName();
                    if (opname != null) {
                        // the local part of the operation name is treated as the SOAP action
                        if (sa.equals(opname.getLocalPart())) {
                            foundMatch = true;
                            operation = wsOp;
                            break;
                        }
                    }
                }
            }
            // Still not found, pick the first one in list
            if (!foundMatch && matchOpList.size() > 0) {
                operation = matchOpList.get(0);
            }
        }
        // release objects
        matchOpList.clear();
        return operation;
    }

    /**
     * Also consumes ops. It picks the first operation whose recorded output body children are
     * exactly the single first body child of the message, with no null wildcard and no addressing
     * fallback.
     */
    public static WebServiceOperationModel getOperationModelFromOutputMessage(Iterator ops, SOAPMessage message) {
        QName[] elementNames = new QName[1];
        try {
            elementNames[0] = SoapUtils.getSOAPBodyFirstChildQName(message);
        } catch (SOAPException se) {
            CommonMessages.warningErrorReadingSOAPEnvelope(se);
        }

        if (elementNames[0] == null) { // it is an empty body
            return null;
        }
        WebServiceOperationModel operation = null;
        while (ops.hasNext()) {
            // Reset per operation, so a failed comparison for one operation does not carry over.
            boolean foundMatch = true;
            WebServiceOperationModel wsOp = (WebServiceOperationModel) ops.next();
            QName[] ins = wsOp.getOutputBodyChildrenNames();
            if (ins == null) {
                foundMatch = false;
                continue;
            }
            if (ins.length != elementNames.length) {
                foundMatch = false;
                continue;
            }
            for (int i = 0; i < ins.length; i++) {
                if (!ins[i].equals(elementNames[i])) {
                    foundMatch = false;
                    break;
                }
            }
            if (foundMatch) {
                operation = wsOp;
                break;
            }
        }
        return operation;
    }

    /**
     * Matches on all fault detail child names, in order. When faultNameReturnValue is non-null,
     * the caller must pass at least one slot, and slot 0 receives the map key of the matching
     * fault.
     */
    public static WebServiceOperationModel getOperationModelFromFaultMessage(Iterator ops, SOAPMessage message,
            QName[] faultNameReturnValue) {
        QName[] elementNames = null;

        try {
            elementNames = SoapUtils.getFaultDetailChildrenElements(message);
        } catch (SOAPException se) {
            CommonMessages.warningErrorReadingSOAPEnvelope(se);
        }

        if (elementNames == null) { // it is a fault with no detail
            return null;
        }

        WebServiceOperationModel operation = null;

        boolean foundMatch = false;

        // The outer loop ends as soon as one operation's fault check leaves foundMatch true.
        while (ops.hasNext() && !foundMatch) {
            foundMatch = true;
            WebServiceOperationModel wsOp = (WebServiceOperationModel) ops.next();
            Map<QName, QName[]> faults = wsOp.getFaultDetailChildrenNames();
            // Operations with no recorded fault details are skipped.
            if (faults == null) {
                foundMatch = false;
                continue;
            }

            Iterator faultNameIterator = faults.keySet().iterator();
            while (faultNameIterator.hasNext()) {
                QName faultName = (QName) faultNameIterator.next();
                QName[] faultElemNames = faults.get(faultName);
                // each fault of the operation gets its own chance to match
                foundMatch = true;

                // Detail lists of different length cannot match; for example, one detail child in
                // the message never equals a fault declaring two.
                if (faultElemNames.length != elementNames.length) {
                    foundMatch = false;
                    continue;
                }
                for (int j = 0; j < faultElemNames.length; j++) {
                    if (!faultElemNames[j].equals(elementNames[j])) {
                        foundMatch = false;
                        break;
                    }
                }
                if (foundMatch) {
                    operation = wsOp;
                    if (faultNameReturnValue != null) {
                        faultNameReturnValue[0] = faultName;
                    }
                    break;
                }
            }
        }
        return operation;
    }

    /**
     * The wsam:Action, or else the wsaw:Action, attribute of a WSDL input, output or fault. WSDL4J
     * gives an attribute of no declared type as a QName whose local part holds the whole value.
     */
    private static String explicitAction(AttributeExtensible element) {
        // The wsam:Action attribute takes precedence, and the wsaw:Action attribute is read only
        // when it is absent; the result is null when neither is present.
        Object action = element.getExtensionAttribute(AddressingWsdlConstants.QNAME_WSAM_ACTION);
        if (action == null) {
            action = element.getExtensionAttribute(AddressingWsdlConstants.QNAME_ACTION);
        }
        return action instanceof QName ? ((QName) action).getLocalPart() : (String) action;
    }

    /**
     * The WS-Addressing 1.0 Metadata default action: namespace, port type name and message name,
     * joined by ":" for a URN namespace and by "/" otherwise, with no second "/" after a namespace
     * that ends with one.
     */
    public static String defaultAction(String tns, String portTypeName, String name) {
        String delimiter = getDelimiter(tns);
        if (tns.endsWith("/") && delimiter.equals("/")) {
            return tns + portTypeName + delimiter + name;
        } else {
            return tns + delimiter + portTypeName + delimiter + name;
        }
    }

    // in the websevice endpoint model case, wsoperation input body children names
    // may be null, in that case do not match; null entries in ins match any element
    private static boolean matchQNames(QName[] elementNames, QName[] ins) {
        // Unlike the output and fault lookups, a null entry in ins accepts any element at that
        // position.
        if (ins == null) {
            return false;
        }
        if (ins.length != elementNames.length) {
            return false;
        }
        for (int i = 0; i < ins.length; i++) {
            if (ins[i] != null && !ins[i].equals(elementNames[i])) {
                return false;
            }
        }
        return true;
    }

    // reads the wsa:Action header from the incoming SoapMessage (we need the whole envelope)
    private static QName ActionQName =
        new QName("http://www.w3.org/2005/08/addressing",
                  "Action");
    /**
     * Returns the text of the first header child in the W3C 2005/08 addressing namespace named
     * Action. The result is null when the message has no header or no such child, and a
     * SOAPException becomes a RuntimeException.
     */
    private static String getAddressingAction(SOAPMessage message) {
        SOAPHeader soapHeader = null;
        try {
            soapHeader = message.getSOAPHeader();
        } catch (SOAPException e) {
            throw new RuntimeException(e);
        }

        if (soapHeader != null) {

            Iterator itr = soapHeader.getChildElements();

            while (itr.hasNext()) {
                Object o = itr.next();

                if (o instanceof SOAPElement &&
                    ActionQName.equals(((SOAPElement)o).getElementQName())) {
                    return ((SOAPElement)o).getTextContent();
                }
            }
        }

        return null;
    }
}

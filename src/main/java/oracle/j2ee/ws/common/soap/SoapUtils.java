package oracle.j2ee.ws.common.soap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Node;

/**
 * SAAJ helpers of the SOAP runtime: first body child, fault detail entries, SOAP action, the
 * mustUnderstand check and the optional stack trace in a fault.
 */
public final class SoapUtils {

  /** Name of the fault detail entry that carries a captured stack trace. */
  public static final QName STACK_TRACE =
    new QName("http://xmlns.oracle.com/oracleas/schema/oracle-fault-11_0", "stackTrace", "ora");

  private SoapUtils() {
  }

  /** Returns the name of the first element in the body, or null for an empty body. */
  public static QName getSOAPBodyFirstChildQName(SOAPMessage message) throws SOAPException {
    SOAPElement first = firstChildElement(message.getSOAPBody());
    return first == null ? null : qname(first);
  }

  /** Returns the names of the detail entries of the body's fault, or null when there are none. */
  public static QName[] getFaultDetailChildrenElements(SOAPMessage message) throws SOAPException {
    SOAPFault fault = message.getSOAPBody().getFault();
    if (fault == null) {
      return null;
    }
    Detail detail = fault.getDetail();
    if (detail == null) {
      return null;
    }
    List<QName> names = new ArrayList<>();
    for (Iterator<?> it = detail.getChildElements(); it.hasNext(); ) {
      Object o = it.next();
      if (o instanceof SOAPElement) {
        names.add(qname((SOAPElement) o));
      }
    }
    return names.isEmpty() ? null : names.toArray(new QName[0]);
  }

  /**
   * Returns the SOAP action of a request: the SOAPAction MIME header without its quotes, or for
   * SOAP 1.2 the action parameter of the content type; null when there is none.
   */
  public static String getSoapAction(SOAPMessage message) {
    String[] values = message.getMimeHeaders().getHeader("SOAPAction");
    if (values != null && values.length > 0 && values[0] != null) {
      return unquote(values[0].trim());
    }
    String[] types = message.getMimeHeaders().getHeader("Content-Type");
    if (types != null && types.length > 0 && types[0] != null) {
      for (String param : types[0].split(";")) {
        String p = param.trim();
        if (p.regionMatches(true, 0, "action=", 0, 7)) {
          return unquote(p.substring(7).trim());
        }
      }
    }
    return null;
  }

  /**
   * Returns the header blocks with mustUnderstand set that target one of the given roles (an
   * absent actor/role means the ultimate receiver) and whose names are not among the understood
   * headers.
   */
  public static List<SOAPHeaderElement> checkMustUnderstandHeaders(List<QName> understoodHeaders,
                                                                  SOAPMessage message,
                                                                  SOAPEnvelopeConstants constants,
                                                                  List<String> roles) throws SOAPException {
    List<SOAPHeaderElement> notUnderstood = new ArrayList<>();
    SOAPHeader header = message.getSOAPHeader();
    if (header == null) {
      return notUnderstood;
    }
    for (Iterator<?> it = header.examineAllHeaderElements(); it.hasNext(); ) {
      SOAPHeaderElement element = (SOAPHeaderElement) it.next();
      if (!element.getMustUnderstand()) {
        continue;
      }
      String actor = constants.getSOAPVersion() == SOAPVersion.SOAP_12 ? element.getRole() : element.getActor();
      boolean targeted = actor == null || actor.length() == 0 || roles == null || roles.contains(actor);
      if (!targeted) {
        continue;
      }
      QName name = qname(element);
      if (understoodHeaders == null || !understoodHeaders.contains(name)) {
        notUnderstood.add(element);
      }
    }
    return notUnderstood;
  }

  /** Adds the stack trace of the cause as a detail entry of the fault. */
  public static void captureStackTrace(SOAPFault fault, Throwable cause) throws SOAPException {
    if (fault == null || cause == null) {
      return;
    }
    StringWriter trace = new StringWriter();
    cause.printStackTrace(new PrintWriter(trace));
    Detail detail = fault.getDetail();
    if (detail == null) {
      detail = fault.addDetail();
    }
    detail.addDetailEntry(STACK_TRACE).addTextNode(trace.toString());
  }

  private static SOAPElement firstChildElement(SOAPBody body) {
    if (body == null) {
      return null;
    }
    for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof SOAPElement) {
        return (SOAPElement) n;
      }
    }
    return null;
  }

  private static QName qname(SOAPElement element) {
    return new QName(element.getNamespaceURI() == null ? "" : element.getNamespaceURI(),
                     element.getLocalName(), element.getPrefix() == null ? "" : element.getPrefix());
  }

  private static String unquote(String s) {
    if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
      return s.substring(1, s.length() - 1);
    }
    return s;
  }
}

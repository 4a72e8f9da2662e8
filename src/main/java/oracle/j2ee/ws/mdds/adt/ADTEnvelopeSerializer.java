package oracle.j2ee.ws.mdds.adt;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import oracle.j2ee.ws.mdds.ComplexPrototypeImpl;
import oracle.j2ee.ws.mdds.MessagePrototypeImpl;
import oracle.j2ee.ws.mdds.SAAJEnvelopeBuilder;
import oracle.webservices.mdds.MddsException;
import oracle.webservices.mdds.MessagePrototype;
import oracle.webservices.mdds.adt.ComplexNode;
import oracle.webservices.mdds.adt.MessageNode;

/**
 * Writes a message given as a data tree (parts holding text values or complex values) into a
 * SOAP envelope, in the shape the binding of its prototype asks for: the wrapper element with a
 * child per parameter (document-literal wrapped), the part elements (document), or the operation
 * element with a child per part (rpc).
 */
public class ADTEnvelopeSerializer {

  public void serialize(MessagePrototype prototype, MessageNode message, SAAJEnvelopeBuilder envelope) throws MddsException {
    if (!(prototype instanceof MessagePrototypeImpl)) {
      throw new MddsException("unsupported message prototype " + prototype);
    }
    MessagePrototypeImpl proto = (MessagePrototypeImpl) prototype;
    try {
      SOAPBody body = envelope.startEnvelope(proto.getSoapProtocol());
      if (proto.isDocLitWrapped()) {
        SOAPElement wrapper = body.addChildElement(prefixed(proto.getWrapperElementName()));
        Object value = message.getPart(proto.getPartName(0));
        if (value instanceof ComplexNode) {
          writeFields(wrapper, (ComplexPrototypeImpl) proto.getWrappedParams(), (ComplexNode) value);
        }
      } else if ("rpc".equals(proto.getStyle())) {
        SOAPElement op = body.addChildElement(prefixed(new QName(
            proto.getBodyNamespace() == null ? "" : proto.getBodyNamespace(), proto.getOperationName())));
        for (MessagePrototypeImpl.Part part : proto.getParts()) {
          writeValue(op.addChildElement(part.getName()), message.getPart(part.getName()));
        }
      } else {
        for (MessagePrototypeImpl.Part part : proto.getParts()) {
          QName name = part.getElementName() != null ? prefixed(part.getElementName()) : new QName(part.getName());
          writeValue(body.addChildElement(name), message.getPart(part.getName()));
        }
      }
    } catch (SOAPException e) {
      throw new MddsException(e);
    }
  }

  private static void writeFields(SOAPElement parent, ComplexPrototypeImpl params, ComplexNode node) throws SOAPException {
    for (String field : params.getFieldNames()) {
      Object v = node.getValue(field);
      if (v != null) {
        QName name = params.getFieldElementName(field);
        writeValue(parent.addChildElement(name.getNamespaceURI().length() == 0 ? new QName(name.getLocalPart()) : prefixed(name)), v);
      }
    }
  }

  /** Text values become the element's text; other values are left empty. */
  private static void writeValue(SOAPElement element, Object value) throws SOAPException {
    if (value != null && !(value instanceof ComplexNode)) {
      element.addTextNode(String.valueOf(value));
    }
  }

  private static QName prefixed(QName name) {
    String ns = name.getNamespaceURI() == null ? "" : name.getNamespaceURI();
    if (ns.length() == 0) {
      return new QName(name.getLocalPart());
    }
    String prefix = name.getPrefix() == null || name.getPrefix().length() == 0 ? "ns0" : name.getPrefix();
    return new QName(ns, name.getLocalPart(), prefix);
  }
}

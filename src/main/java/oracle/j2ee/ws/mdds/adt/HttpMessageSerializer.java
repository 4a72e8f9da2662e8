package oracle.j2ee.ws.mdds.adt;

import java.io.IOException;
import java.io.Writer;

import javax.xml.namespace.QName;

import oracle.j2ee.ws.mdds.ComplexPrototypeImpl;
import oracle.j2ee.ws.mdds.MessagePrototypeImpl;
import oracle.j2ee.ws.mdds.util.XMLWriter;
import oracle.webservices.mdds.ComplexPrototype;
import oracle.webservices.mdds.HttpMessagePrototype;
import oracle.webservices.mdds.MddsException;
import oracle.webservices.mdds.adt.ComplexNode;
import oracle.webservices.mdds.adt.DataTreeFactory;
import oracle.webservices.mdds.adt.MessageNode;

/**
 * Builds the XML payload of a REST (HTTP binding) request from its parameters: the data tree of
 * the operation's input message and the XML it is written as (the wrapper element with a child
 * per parameter, or the operation name element with a child per part).
 */
public class HttpMessageSerializer {

  /**
   * An empty data tree for the message; for a wrapped operation its single part already holds
   * the complex value the parameters go into.
   */
  public static MessageNode makeNewMessageNode(HttpMessagePrototype prototype) {
    DataTreeFactory factory = DataTreeFactory.newInstance();
    MessageNode node = factory.createMessageNode();
    MessagePrototypeImpl proto = impl(prototype);
    if (proto != null && proto.isDocLitWrapped()) {
      node.setPart(proto.getPartName(0), factory.createComplexNode());
    }
    return node;
  }

  /**
   * The shape the parameters fill: the wrapped parameters, or else one field per message part.
   */
  public static ComplexPrototype getActualPrototype(HttpMessagePrototype prototype) {
    MessagePrototypeImpl proto = impl(prototype);
    if (proto == null) {
      return new ComplexPrototypeImpl();
    }
    if (proto.isDocLitWrapped()) {
      return proto.getWrappedParams();
    }
    ComplexPrototypeImpl parts = new ComplexPrototypeImpl();
    for (MessagePrototypeImpl.Part part : proto.getParts()) {
      parts.addField(part.getName(), new QName(part.getName()));
    }
    return parts;
  }

  /**
   * The complex value the parameters are set on: the wrapped part's value, or else a view whose
   * fields are the message's parts.
   */
  public static Object getActualAdt(HttpMessagePrototype prototype, final MessageNode message) {
    MessagePrototypeImpl proto = impl(prototype);
    if (proto != null && proto.isDocLitWrapped()) {
      return message.getPart(proto.getPartName(0));
    }
    return new ComplexNode() {
      public void setValue(String fieldName, Object value) {
        message.setPart(fieldName, value);
      }

      public Object getValue(String fieldName) {
        return message.getPart(fieldName);
      }
    };
  }

  /**
   * Writes the message as the XML payload of the operation.
   */
  public void serializeToXmlPayload(HttpMessagePrototype prototype, MessageNode message, Writer writer) throws MddsException {
    MessagePrototypeImpl proto = impl(prototype);
    if (proto == null) {
      throw new MddsException("no HTTP message prototype to write the payload of");
    }
    try {
      if (proto.isDocLitWrapped()) {
        QName wrapper = proto.getWrapperElementName();
        startElement(writer, wrapper, null);
        Object value = message.getPart(proto.getPartName(0));
        ComplexPrototypeImpl params = (ComplexPrototypeImpl) proto.getWrappedParams();
        if (value instanceof ComplexNode) {
          for (String field : params.getFieldNames()) {
            Object v = ((ComplexNode) value).getValue(field);
            if (v != null && !(v instanceof ComplexNode)) {
              QName name = params.getFieldElementName(field);
              startElement(writer, name, wrapper.getNamespaceURI());
              writer.write(XMLWriter.escapeText(String.valueOf(v)));
              endElement(writer, name);
            }
          }
        }
        endElement(writer, wrapper);
      } else if (proto.getParts().size() == 1 && proto.getParts().get(0).getElementName() != null) {
        MessagePrototypeImpl.Part part = proto.getParts().get(0);
        startElement(writer, part.getElementName(), null);
        Object v = message.getPart(part.getName());
        if (v != null && !(v instanceof ComplexNode)) {
          writer.write(XMLWriter.escapeText(String.valueOf(v)));
        }
        endElement(writer, part.getElementName());
      } else {
        QName root = new QName(proto.getOperationName());
        startElement(writer, root, null);
        for (MessagePrototypeImpl.Part part : proto.getParts()) {
          Object v = message.getPart(part.getName());
          if (v != null && !(v instanceof ComplexNode)) {
            QName name = new QName(part.getName());
            startElement(writer, name, null);
            writer.write(XMLWriter.escapeText(String.valueOf(v)));
            endElement(writer, name);
          }
        }
        endElement(writer, root);
      }
      writer.flush();
    } catch (IOException e) {
      throw new MddsException(e);
    }
  }

  private static MessagePrototypeImpl impl(HttpMessagePrototype prototype) {
    return prototype instanceof MessagePrototypeImpl ? (MessagePrototypeImpl) prototype : null;
  }

  /**
   * Writes the start tag; the ns0 prefix is declared unless it is already bound to the element's
   * namespace (declaredNamespace, the namespace of the enclosing element).
   */
  private static void startElement(Writer w, QName name, String declaredNamespace) throws IOException {
    String ns = name.getNamespaceURI() == null ? "" : name.getNamespaceURI();
    if (ns.length() == 0) {
      w.write("<" + name.getLocalPart() + ">");
    } else if (ns.equals(declaredNamespace)) {
      w.write("<ns0:" + name.getLocalPart() + ">");
    } else {
      w.write("<ns0:" + name.getLocalPart() + " xmlns:ns0=\"" + XMLWriter.escapeText(ns) + "\">");
    }
  }

  private static void endElement(Writer w, QName name) throws IOException {
    String ns = name.getNamespaceURI() == null ? "" : name.getNamespaceURI();
    w.write(ns.length() == 0 ? "</" + name.getLocalPart() + ">" : "</ns0:" + name.getLocalPart() + ">");
  }
}

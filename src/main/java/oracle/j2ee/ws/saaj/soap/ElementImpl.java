package oracle.j2ee.ws.saaj.soap;

import java.io.ByteArrayInputStream;
import java.io.InvalidObjectException;
import java.io.NotSerializableException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

import com.sun.xml.messaging.saaj.soap.SOAPDocumentImpl;

/**
 * A plain (non-SOAP) element of the runtime's messages, such as the content of a body element.
 * Unlike the elements of the reference implementation it is serializable: it is written as its
 * XML text and read back as an element of a document of its own.
 */
public class ElementImpl extends com.sun.xml.messaging.saaj.soap.impl.ElementImpl
    implements Serializable {
  private static final long serialVersionUID = 1L;

  public ElementImpl(SOAPDocumentImpl ownerDocument, String uri, String qualifiedName) {
    super(ownerDocument, uri, qualifiedName);
  }

  public ElementImpl(SOAPDocumentImpl ownerDocument, Element domElement) {
    super(ownerDocument, domElement);
  }

  private Object writeReplace() throws ObjectStreamException {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter xml = new StringWriter();
      t.transform(new DOMSource(getDomElement()), new StreamResult(xml));
      return new SerializedElement(xml.toString());
    } catch (Exception e) {
      throw new NotSerializableException(getElementQName() + ": " + e.getMessage());
    }
  }

  /** The serialized form: the element's XML text. */
  private static final class SerializedElement implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String xml;

    SerializedElement(String xml) {
      this.xml = xml;
    }

    private Object readResolve() throws ObjectStreamException {
      try {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element e = dbf.newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        return new DocumentImpl(null).importNode(e, true);
      } catch (Exception e) {
        throw new InvalidObjectException("Cannot read the serialized element: " + e.getMessage());
      }
    }
  }
}

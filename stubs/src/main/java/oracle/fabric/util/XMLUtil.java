/* Stand-in for the fabric XML utilities: small DOM, parsing and serialisation helpers over the JDK's XML APIs. */
package oracle.fabric.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.Validator;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers. Child elements are matched by local name (or node name when the element was
 * built without namespaces); element values are their trimmed text content.
 */
public final class XMLUtil {

  private XMLUtil() {
  }

  public static boolean isElementNode(Node node) {
    return node != null && node.getNodeType() == Node.ELEMENT_NODE;
  }

  /** The first child element of the node, or null. */
  public static Element getFirstChildElement(Node node) {
    for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (isElementNode(n)) {
        return (Element) n;
      }
    }
    return null;
  }

  /** The first child element with the given name, or null (also for a null parent). */
  public static Element getElementByName(Element parent, String name) {
    if (parent == null) {
      return null;
    }
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (isElementNode(n) && name.equals(nameOf(n))) {
        return (Element) n;
      }
    }
    return null;
  }

  /** The trimmed text of the element, or null for a null element. */
  public static String getElementValue(Element element) {
    return element == null ? null : element.getTextContent().trim();
  }

  /** The trimmed text of the first child element with the given name, or null if there is none. */
  public static String getElementValue(Element parent, String name) {
    return getElementValue(getElementByName(parent, name));
  }

  /** True if the element's value is "true" or "yes", in any case. */
  public static boolean isElementValueTrueOrYes(Element element) {
    String v = getElementValue(element);
    return "true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v);
  }

  /** True if the element's value is "false" or "no", in any case. */
  public static boolean isElementValueFalseOrNo(Element element) {
    String v = getElementValue(element);
    return "false".equalsIgnoreCase(v) || "no".equalsIgnoreCase(v);
  }

  /** True if the attribute's trimmed value is "false" or "no", in any case. */
  public static boolean isAttributeValueFalseOrNo(Element element, String attribute) {
    String v = element.getAttribute(attribute).trim();
    return "false".equalsIgnoreCase(v) || "no".equalsIgnoreCase(v);
  }

  /** The trimmed text value of an element, attribute or text node. */
  public static String getStringValue(Node node) {
    String v = node.getTextContent();
    return v == null ? null : v.trim();
  }

  /** Parses "{namespace}local" or "local" into a QName. */
  public static QName parseQName(String value) {
    return QName.valueOf(value.trim());
  }

  /** A new empty namespace-aware document. */
  public static Document newDocument() throws ParserConfigurationException {
    return newBuilder(false).newDocument();
  }

  /**
   * Parses the source into a namespace-aware document, validating against its DTD or schema
   * when asked.
   */
  public static Document getDocument(InputSource source, EntityResolver resolver,
      ErrorHandler errorHandler, boolean validate) throws SAXException, IOException {
    DocumentBuilder builder;
    try {
      builder = newBuilder(validate);
    } catch (ParserConfigurationException e) {
      throw new SAXException(e);
    }
    builder.setEntityResolver(resolver);
    builder.setErrorHandler(errorHandler);
    return builder.parse(source);
  }

  /** Parses the stream with the XML parser, resolving external entities through the resolver. */
  public static XMLDocument parseDocument(InputStream in, EntityResolver resolver)
      throws SAXException, IOException {
    DOMParser parser = new DOMParser();
    parser.setEntityResolver(resolver);
    parser.parse(in);
    return parser.getDocument();
  }

  /** Parses XML text and returns its root element. */
  public static Element elementFromString(String xml) throws Exception {
    return newBuilder(false).parse(new InputSource(new StringReader(xml))).getDocumentElement();
  }

  /** The element written as XML text, without an XML declaration. */
  public static String stringFromElement(Element element) {
    return element2String(element, false);
  }

  /** The element written as XML text, without an XML declaration or indentation. */
  public static String element2String(Element element) {
    return element2String(element, false);
  }

  /**
   * The element written as XML text, without an XML declaration.
   *
   * @param indent whether to indent nested elements
   */
  public static String element2String(Element element, boolean indent) {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
      StringWriter sw = new StringWriter();
      t.transform(new DOMSource(element), new StreamResult(sw));
      return sw.toString();
    } catch (TransformerException e) {
      throw new IllegalStateException("Cannot write element " + element.getNodeName(), e);
    }
  }

  /** A StAX input factory that does not read external entities. */
  public static XMLInputFactory createXMLInputFactory() {
    XMLInputFactory f = XMLInputFactory.newFactory();
    f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    return f;
  }

  /** A new validator for the schema. */
  public static Validator createValidator(Schema schema) {
    return schema.newValidator();
  }

  private static DocumentBuilder newBuilder(boolean validate) throws ParserConfigurationException {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    f.setValidating(validate);
    return f.newDocumentBuilder();
  }

  private static String nameOf(Node n) {
    return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
  }
}

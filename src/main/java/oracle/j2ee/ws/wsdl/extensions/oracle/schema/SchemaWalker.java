package oracle.j2ee.ws.wsdl.extensions.oracle.schema;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Builds the schema object model over a DOM xsd:schema element, wrapping every XML Schema
 * construct in it (elements of other namespaces, such as appinfo content, are left out).
 */
public final class SchemaWalker {

  private SchemaWalker() {
  }

  /**
   * The model of the schema element (which stays live: the model reads and writes it).
   */
  public static SchemaSchemaElement walkSchema(Element schemaElement) {
    SchemaSchemaElement schema = new SchemaSchemaElement(schemaElement);
    walkChildren(schema);
    return schema;
  }

  /**
   * Parses a schema document and builds its model.
   */
  public static SchemaSchemaElement readSchema(InputStream stream) throws IOException, SAXException, ParserConfigurationException {
    return readSchema(stream, null);
  }

  /**
   * Parses a schema document read from the location and builds its model.
   */
  public static SchemaSchemaElement readSchema(InputStream stream, String location)
      throws IOException, SAXException, ParserConfigurationException {
    if (stream == null) {
      throw new IOException("no schema document to read" + (location == null ? "" : " at " + location));
    }
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    dbf.setXIncludeAware(false);
    Element root = (location == null ? dbf.newDocumentBuilder().parse(stream)
        : dbf.newDocumentBuilder().parse(stream, location)).getDocumentElement();
    if (!SchemaNode.XSD_NS.equals(root.getNamespaceURI()) || !"schema".equals(root.getLocalName())) {
      throw new SAXException("not an XML schema document: root element " + root.getNodeName());
    }
    SchemaSchemaElement schema = walkSchema(root);
    schema.setDocumentBaseURI(location);
    return schema;
  }

  private static void walkChildren(SchemaNode node) {
    for (Node n = node.getDOMElement().getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() != Node.ELEMENT_NODE || !SchemaNode.XSD_NS.equals(n.getNamespaceURI())) {
        continue;
      }
      Element e = (Element) n;
      SchemaNode child;
      String name = e.getLocalName();
      if ("complexType".equals(name) || "simpleType".equals(name)) {
        child = new TypeSchemaElement(e, node);
      } else if ("element".equals(name)) {
        child = new ElementSchemaElement(e, node);
      } else if ("import".equals(name)) {
        child = new ImportSchemaElement(e, node);
      } else if ("include".equals(name)) {
        child = new IncludeSchemaElement(e, node);
      } else {
        child = new SchemaNode(e, node);
      }
      node.addChild(child);
      walkChildren(child);
    }
  }
}

package oracle.j2ee.ws.wsil;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A WS-Inspection 1.0 document: the service entries and the links to other inspection
 * documents it lists, written with the services first as the WSIL schema orders them.
 */
public class Inspection {

  public static final String WSIL_NS = "http://schemas.xmlsoap.org/ws/2001/10/inspection/";

  private final List<Element> services = new ArrayList<Element>();
  private final List<Element> links = new ArrayList<Element>();

  /** Adds a wsil:service element. */
  public void addService(Element service) {
    services.add(service);
  }

  /** Adds a wsil:link element. */
  public void addLink(Element link) {
    links.add(link);
  }

  public List<Element> getServices() {
    return services;
  }

  public List<Element> getLinks() {
    return links;
  }

  /** The wsil:inspection document holding copies of the services and links. */
  public Document getDocument() {
    Document doc;
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      doc = dbf.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
    Element root = doc.createElementNS(WSIL_NS, "inspection");
    root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", WSIL_NS);
    doc.appendChild(root);
    for (Element service : services) {
      root.appendChild(doc.importNode(service, true));
    }
    for (Element link : links) {
      root.appendChild(doc.importNode(link, true));
    }
    return doc;
  }

  /** Writes the document as indented UTF-8 XML. */
  public void writeTo(Writer writer) throws TransformerException {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.transform(new DOMSource(getDocument()), new StreamResult(writer));
  }
}

package oracle.j2ee.ws.common.wsdl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Small helpers for WSDL documents and wsdl4j definitions.
 */
public final class WSDLHelper {

  private WSDLHelper() {
  }

  /** Parses the WSDL at the URL into a namespace-aware DOM document. */
  public static Document getWSDLDocument(URL wsdl) throws ParserConfigurationException, IOException, SAXException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    try (InputStream is = wsdl.openStream()) {
      InputSource source = new InputSource(is);
      source.setSystemId(wsdl.toExternalForm());
      return factory.newDocumentBuilder().parse(source);
    }
  }

  /**
   * The first element of the list that is an instance of the given type (for example the SOAP
   * binding among a binding's extensibility elements), or null.
   */
  public static Object getFirstExtElem(Class<?> type, List extensibilityElements) {
    if (extensibilityElements == null) {
      return null;
    }
    for (Object o : extensibilityElements) {
      if (type.isInstance(o)) {
        return o;
      }
    }
    return null;
  }
}

package oracle.j2ee.ws.wsdl.xml;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;

/**
 * The runtime's WSDL writer: wsdl4j's, except that a written WSDL starts at its root element,
 * with no XML declaration. Callers that write to a file or a response put the declaration before
 * it themselves.
 */
public class WSDLWriterImpl extends com.ibm.wsdl.xml.WSDLWriterImpl {

  /** Writes the definition (the stream form also ends up here) without an XML declaration. */
  @Override
  public void writeWSDL(Definition wsdlDef, Writer sink) throws WSDLException {
    StringWriter buffer = new StringWriter();
    super.writeWSDL(wsdlDef, buffer);
    String text = buffer.toString();
    if (text.startsWith("<?xml")) {
      text = text.substring(text.indexOf("?>") + 2).replaceFirst("^\\r?\\n", "");
    }
    try {
      sink.write(text);
      sink.flush();
    } catch (IOException e) {
      throw new WSDLException(WSDLException.OTHER_ERROR, e.getMessage(), e);
    }
  }
}

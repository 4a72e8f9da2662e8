package oracle.j2ee.ws.common.util;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.soap.SOAPVersion;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaCollection;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.TypeSchemaElement;

/**
 * Sample XML of an rpc/encoded message part for the endpoint test page: an accessor named after
 * the part, typed with xsi:type, holding sample content of the part's type. The SOAP encoding
 * namespace of the message's SOAP version is declared as soapenc.
 */
public final class RpcEncodedUtil {

  private static final String SOAP11_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";
  private static final String SOAP12_ENCODING = "http://www.w3.org/2003/05/soap-encoding";

  private RpcEncodedUtil() {
  }

  public static String generateSampleXmlParameterValue(SchemaCollection schemas, String partName,
                                                       TypeSchemaElement type, SOAPVersion version) {
    SampleXmlBuilder builder = new SampleXmlBuilder(schemas, true);
    String xsiType = "";
    if (type != null && type.getTypeQName() != null) {
      QName typeName = type.getTypeQName();
      xsiType = " xsi:type=\"" + builder.name(typeName) + "\"";
    }
    String content = builder.typeContent(type, 0);
    if (content.startsWith("  ")) {
      content = "\n" + content;
    }
    String encoding = version == SOAPVersion.SOAP_12 ? SOAP12_ENCODING : SOAP11_ENCODING;
    return "<" + partName + xsiType + builder.declarations()
      + " xmlns:xsi=\"" + XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI + "\""
      + " xmlns:soapenc=\"" + encoding + "\">" + content + "</" + partName + ">\n";
  }
}

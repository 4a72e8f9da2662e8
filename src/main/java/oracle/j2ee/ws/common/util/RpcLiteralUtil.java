package oracle.j2ee.ws.common.util;

import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaCollection;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.TypeSchemaElement;

/**
 * Sample XML of an rpc/literal message part for the endpoint test page: an unqualified accessor
 * named after the part, holding sample content of the part's type.
 */
public final class RpcLiteralUtil {

  private RpcLiteralUtil() {
  }

  /**
   * @param partName the part, which names the accessor element
   * @param namespace namespace of the part's schema; declared on the accessor
   */
  public static String generateSampleXmlParameterValue(SchemaCollection schemas, String partName,
                                                       String namespace, TypeSchemaElement type) {
    SampleXmlBuilder builder = new SampleXmlBuilder(schemas, true);
    builder.prefix(namespace);
    String content = builder.typeContent(type, 0);
    if (content.startsWith("  ")) {
      content = "\n" + content;
    }
    return "<" + partName + builder.declarations() + ">" + content + "</" + partName + ">\n";
  }
}

package oracle.j2ee.ws.common.util;

import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaCollection;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.TypeSchemaElement;

/**
 * Sample XML of a document/literal message part for the endpoint test page.
 */
public final class DocLiteralUtil {

  private DocLiteralUtil() {
  }

  /**
   * The part's element with sample content of its type, its namespaces declared on it.
   *
   * @param elementName local name of the part's element
   * @param namespace namespace of the part's element
   * @param indent whether child elements go on their own indented lines
   */
  public static String generateSampleXmlParameterValue(SchemaCollection schemas, String elementName,
                                                       String namespace, TypeSchemaElement type, boolean indent) {
    SampleXmlBuilder builder = new SampleXmlBuilder(schemas, indent);
    String prefix = builder.prefix(namespace);
    String name = prefix == null ? elementName : prefix + ":" + elementName;
    String content = builder.typeContent(type, 0);
    if (indent && content.startsWith("  ")) {
      content = "\n" + content;
    }
    return "<" + name + builder.declarations() + ">" + content + "</" + name + ">\n";
  }
}

package oracle.j2ee.ws.wsdl.extensions.oracle.schema;

import java.io.PrintWriter;

import javax.wsdl.Definition;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.ExtensionDeserializer;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.ExtensionSerializer;
import javax.xml.namespace.QName;

import com.ibm.wsdl.util.xml.DOM2Writer;

import org.w3c.dom.Element;

/**
 * Registers the schema object model with a WSDL extension registry: xsd:schema elements in
 * wsdl:types are read as {@link SchemaSchemaElement}s and written back from their (possibly
 * changed) DOM elements.
 */
public final class SchemaExtension {

  public static final QName Q_ELEM_XSD_2001 = new QName(SchemaNode.XSD_NS, "schema");

  private SchemaExtension() {
  }

  public static void registerSerializersAndTypes(ExtensionRegistry registry) {
    registry.registerDeserializer(Types.class, Q_ELEM_XSD_2001, new Deserializer());
    registry.registerSerializer(Types.class, Q_ELEM_XSD_2001, new Serializer());
    registry.mapExtensionTypes(Types.class, Q_ELEM_XSD_2001, SchemaSchemaElement.class);
  }

  /** Reads an xsd:schema element into the schema model. */
  static final class Deserializer implements ExtensionDeserializer {
    public ExtensibilityElement unmarshall(Class parentType, QName elementType, Element el, Definition def,
                                           ExtensionRegistry extReg) throws WSDLException {
      SchemaSchemaElement schema = SchemaWalker.walkSchema(el);
      schema.setElementType(elementType);
      schema.setDocumentBaseURI(def == null ? null : def.getDocumentBaseURI());
      return schema;
    }
  }

  /** Writes the schema's DOM element, with the WSDL's namespace declarations in scope. */
  static final class Serializer implements ExtensionSerializer {
    public void marshall(Class parentType, QName elementType, ExtensibilityElement extension, PrintWriter pw,
                         Definition def, ExtensionRegistry extReg) throws WSDLException {
      if (!(extension instanceof SchemaSchemaElement)) {
        throw new WSDLException(WSDLException.INVALID_WSDL, "not a schema model: " + extension);
      }
      DOM2Writer.serializeAsXML(((SchemaSchemaElement) extension).getDOMElement(),
          def == null ? null : def.getNamespaces(), pw);
      pw.println();
    }
  }
}

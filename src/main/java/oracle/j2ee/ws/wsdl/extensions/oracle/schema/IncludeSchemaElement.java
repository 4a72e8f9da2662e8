package oracle.j2ee.ws.wsdl.extensions.oracle.schema;

import org.w3c.dom.Element;

/**
 * An xsd:include: the location of a schema document of the same target namespace.
 */
public class IncludeSchemaElement extends SchemaNode {

  IncludeSchemaElement(Element element, SchemaNode parent) {
    super(element, parent);
  }

  public String getSchemaLocation() {
    return getAttribute("schemaLocation");
  }

  /** Changes the schemaLocation attribute of the DOM element (removes it for null). */
  public void setSchemaLocation(String location) {
    if (location == null) {
      element.removeAttribute("schemaLocation");
    } else {
      element.setAttribute("schemaLocation", location);
    }
  }
}

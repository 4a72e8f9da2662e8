/*
 * Turns a WSDL definition into a model of services, ports and operations, each operation carrying
 * the prototype of its input message. build walks every service and port, and addOperations works
 * out the binding's protocol and default style. buildPrototype fills in the style, body namespace,
 * MIME type and parts of one operation, and wrappedParams checks the schemas for a
 * document-literal wrapped shape. Errors and warnings go to the handler set beforehand; an
 * operation that fails is reported and left out while the rest of its port is still built.
 */
package oracle.j2ee.ws.mdds;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Part;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.http.HTTPBinding;
import javax.wsdl.extensions.mime.MIMEContent;
import javax.wsdl.extensions.mime.MIMEMimeXml;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.wsdl.xml.WSDLLocator;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPConstants;

import oracle.j2ee.ws.wsdl.extensions.oracle.schema.ElementSchemaElement;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaCollection;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaExtension;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaNode;
import oracle.j2ee.ws.wsdl.extensions.oracle.schema.TypeSchemaElement;
import oracle.j2ee.ws.wsdl.factory.WSDLFactoryImpl;
import oracle.webservices.ConnectionConfig;
import oracle.webservices.mdds.HttpMessagePrototype;
import oracle.webservices.mdds.MddsErrorHandler;
import oracle.webservices.mdds.MddsException;
import oracle.webservices.mdds.MddsModelFactory;
import oracle.webservices.mdds.MessagePrototype;
import oracle.webservices.model.Model;

/**
 * Builds the model of a WSDL: for every port bound with SOAP 1.1, SOAP 1.2 or HTTP, its
 * operations with the prototype of their input message, worked out from the binding and the
 * schemas of the WSDL. Problems are reported to the error handler (when set) and the operation
 * concerned is left out.
 */
public class MddsModelFactoryImpl implements MddsModelFactory {

  /**
   * While this is null, error and warning drop their messages, so it must be set before a model is
   * built for any problem to be seen.
   */
  private MddsErrorHandler errorHandler;

  public void setErrorHandler(MddsErrorHandler errorHandler) {
    this.errorHandler = errorHandler;
  }

  public Model createModelFromWSDL(String wsdlUrl) throws MddsException, WSDLException, IOException {
    return createModelFromWSDL(readDefinition(wsdlUrl));
  }

  public Model createModelFromWSDL(Definition definition) throws MddsException, WSDLException, IOException {
    return build(definition);
  }

  public Model createModelFromWSDL(Definition definition, ConnectionConfig connectionConfig)
      throws MddsException, WSDLException, IOException {
    return build(definition);
  }

  public Model createModelFromWSDL(Definition definition, ConnectionConfig connectionConfig, WSDLLocator locator)
      throws MddsException, WSDLException, IOException {
    return build(definition);
  }

  /**
   * The schema serializers must be registered before the read, so that the WSDL's schemas are
   * parsed into nodes SchemaCollection.collectSchemas can search; turning verbose off keeps the
   * reader from printing progress messages.
   */
  private static Definition readDefinition(String wsdlUrl) throws WSDLException {
    WSDLFactoryImpl factory = new WSDLFactoryImpl();
    ExtensionRegistry registry = factory.newPopulatedExtensionRegistry();
    SchemaExtension.registerSerializersAndTypes(registry);
    WSDLReader reader = factory.newWSDLReader();
    reader.setExtensionRegistry(registry);
    reader.setFeature("javax.wsdl.verbose", false);
    return reader.readWSDL(wsdlUrl);
  }

  private Model build(Definition def) throws MddsException {
    // A null definition passed to one of the Definition overloads ends in MddsException here
    // rather than in a NullPointerException further down.
    if (def == null) {
      throw new MddsException("no WSDL definition to build the model from");
    }
    SchemaCollection schemas = SchemaCollection.collectSchemas(def);
    ModelImpl model = new ModelImpl();
    for (Object s : def.getAllServices().values()) {
      javax.wsdl.Service wsdlService = (javax.wsdl.Service) s;
      ModelImpl.ServiceImpl service = new ModelImpl.ServiceImpl(wsdlService.getQName());
      for (Object p : wsdlService.getPorts().values()) {
        javax.wsdl.Port wsdlPort = (javax.wsdl.Port) p;
        // A WSDL port has only a local name, so it is qualified with the namespace of its service.
        ModelImpl.PortImpl port = new ModelImpl.PortImpl(
            new QName(wsdlService.getQName().getNamespaceURI(), wsdlPort.getName()));
        Binding binding = wsdlPort.getBinding();
        // A port with a missing or undefined binding is reported but still added, with no
        // operations.
        if (binding == null || binding.isUndefined()) {
          error("port " + wsdlPort.getName() + " has no binding defined", null);
        } else {
          addOperations(port, binding, schemas);
        }
        service.addPort(port);
      }
      model.addService(service);
    }
    return model;
  }

  private void addOperations(ModelImpl.PortImpl port, Binding binding, SchemaCollection schemas) {
    String protocol = null;
    String defaultStyle = "document";
    boolean http = false;
    // The protocol and default style come from the binding's extensions; if several SOAP bindings
    // appear, the last one wins, and an HTTP binding only sets the flag.
    for (Object ext : binding.getExtensibilityElements()) {
      if (ext instanceof SOAPBinding) {
        protocol = SOAPConstants.SOAP_1_1_PROTOCOL;
        defaultStyle = styleOr(((SOAPBinding) ext).getStyle(), defaultStyle);
      } else if (ext instanceof SOAP12Binding) {
        protocol = SOAPConstants.SOAP_1_2_PROTOCOL;
        defaultStyle = styleOr(((SOAP12Binding) ext).getStyle(), defaultStyle);
      } else if (ext instanceof HTTPBinding) {
        http = true;
      }
    }
    // No error is reported in this case, so the port stays in the model with no operations.
    if (protocol == null && !http) {
      return; // neither SOAP nor HTTP: nothing the runtime can invoke from the model
    }
    for (Object o : binding.getBindingOperations()) {
      BindingOperation bop = (BindingOperation) o;
      // Each operation is tried on its own: a RuntimeException from one, for example from a schema
      // lookup, is reported and only that operation is skipped.
      try {
        MessagePrototypeImpl proto = buildPrototype(bop, protocol, http, defaultStyle, schemas);
        if (proto != null) {
          ModelImpl.MessageImpl input = new ModelImpl.MessageImpl();
          input.setExtension(MessagePrototype.EXTENSION_TYPE, proto);
          // An HTTP port registers the same prototype object under the HTTP extension type as
          // well, so both lookups see one set of values.
          if (http) {
            input.setExtension(HttpMessagePrototype.EXTENSION_TYPE, proto);
          }
          port.addOperation(new ModelImpl.OperationImpl(bop.getName(), input));
        }
      } catch (RuntimeException e) {
        error("cannot describe operation " + bop.getName(), e);
      }
    }
  }

  private MessagePrototypeImpl buildPrototype(BindingOperation bop, String protocol, boolean http,
                                              String defaultStyle, SchemaCollection schemas) {
    javax.wsdl.Operation op = bop.getOperation();
    Input input = op == null ? null : op.getInput();
    // An operation without a defined input message is reported, and null tells addOperations to
    // leave it out.
    if (input == null || input.getMessage() == null || input.getMessage().isUndefined()) {
      error("operation " + bop.getName() + " has no input message defined", null);
      return null;
    }
    MessagePrototypeImpl proto = new MessagePrototypeImpl(bop.getName());
    proto.setSoapProtocol(protocol);
    String style = defaultStyle;
    List<?> bodyParts = null;
    // A style on the operation overrides the binding's default, while an empty or missing one
    // keeps it; a document binding with an rpc operation therefore gives rpc.
    for (Object ext : bop.getExtensibilityElements()) {
      if (ext instanceof SOAPOperation) {
        style = styleOr(((SOAPOperation) ext).getStyle(), style);
      } else if (ext instanceof SOAP12Operation) {
        style = styleOr(((SOAP12Operation) ext).getStyle(), style);
      }
    }
    BindingInput bin = bop.getBindingInput();
    if (bin != null) {
      // soap:body names which parts go in the body and in what order; if several body or MIME
      // elements appear, the last one sets the value.
      for (Object ext : bin.getExtensibilityElements()) {
        if (ext instanceof SOAPBody) {
          proto.setBodyNamespace(((SOAPBody) ext).getNamespaceURI());
          bodyParts = ((SOAPBody) ext).getParts();
        } else if (ext instanceof SOAP12Body) {
          proto.setBodyNamespace(((SOAP12Body) ext).getNamespaceURI());
          bodyParts = ((SOAP12Body) ext).getParts();
        } else if (ext instanceof MIMEMimeXml) {
          proto.setMimeContentType("text/xml");
        } else if (ext instanceof MIMEContent) {
          proto.setMimeContentType(((MIMEContent) ext).getType());
        }
      }
    }
    // An HTTP binding is always treated as document style and, with no MIME element, as
    // form-encoded input.
    if (http) {
      style = "document";
      if (proto.getMimeContentType() == null) {
        proto.setMimeContentType("application/x-www-form-urlencoded");
      }
    }
    proto.setStyle(style);
    // When soap:body gives no namespace, as with HTTP, the namespace of the input message's own
    // name is used.
    if (proto.getBodyNamespace() == null) {
      proto.setBodyNamespace(op.getInput().getMessage().getQName().getNamespaceURI());
    }
    // The parts follow the order of the soap:body parts list; with a null list, every part of the
    // message is taken.
    for (Object p : input.getMessage().getOrderedParts(bodyParts)) {
      Part part = (Part) p;
      proto.addPart(part.getName(), part.getElementName(), part.getTypeName());
      // A part whose element the schemas do not declare draws only a warning and is still added,
      // though wrappedParams will then not find its element.
      if (part.getElementName() != null && schemas.findElement(part.getElementName()) == null) {
        warning("element " + part.getElementName() + " of part " + part.getName() + " of operation "
            + bop.getName() + " is not declared in the schemas of the WSDL");
      }
    }
    // Only document-style operations are checked for the wrapped shape; rpc operations are given
    // no wrapped parameters.
    if ("document".equals(style)) {
      proto.setWrappedParams(wrappedParams(proto, schemas));
    }
    return proto;
  }

  /**
   * The parameters of a document-literal wrapped operation: a single part whose element has the
   * operation's name and a type holding a sequence of elements. Null when not wrapped.
   */
  private static ComplexPrototypeImpl wrappedParams(MessagePrototypeImpl proto, SchemaCollection schemas) {
    // Example: operation add with one part whose element is tns:add, typed by a complex type with
    // the sequence a, b, gives fields a and b with their qualified names; a second part, or an
    // element with another name, means not wrapped.
    if (proto.getParts().size() != 1) {
      return null;
    }
    QName elementName = proto.getParts().get(0).getElementName();
    if (elementName == null || !elementName.getLocalPart().equals(proto.getOperationName())) {
      return null;
    }
    ElementSchemaElement element = schemas.findElement(elementName);
    if (element == null) {
      return null;
    }
    // A named type is looked up in the schemas; otherwise the element's first inline type child is
    // used.
    TypeSchemaElement type = element.getTypeAsQName() != null ? schemas.findType(element.getTypeAsQName())
        : firstChild(element, TypeSchemaElement.class);
    if (type == null || !type.isComplexType()) {
      return null;
    }
    SchemaNode sequence = firstChildNamed(type, "sequence");
    ComplexPrototypeImpl params = new ComplexPrototypeImpl();
    // A complex type with no sequence and neither complex nor simple content takes no parameters
    // and yields an empty prototype; one with such content is not treated as wrapped.
    if (sequence == null) {
      return firstChildNamed(type, "complexContent") == null && firstChildNamed(type, "simpleContent") == null
          ? params : null;
    }
    for (Iterator<SchemaNode> it = sequence.getChildElements(); it.hasNext();) {
      SchemaNode n = it.next();
      // Any child of the sequence that is not an element declaration means the shape is not
      // wrapped, and the whole result is null.
      if (!(n instanceof ElementSchemaElement)) {
        return null;
      }
      ElementSchemaElement field = (ElementSchemaElement) n;
      QName fieldName = field.getElementQName();
      params.addField(fieldName.getLocalPart(), fieldName);
    }
    return params;
  }

  private static <T extends SchemaNode> T firstChild(SchemaNode node, Class<T> type) {
    for (Iterator<SchemaNode> it = node.getChildElements(); it.hasNext();) {
      SchemaNode n = it.next();
      if (type.isInstance(n)) {
        return type.cast(n);
      }
    }
    return null;
  }

  private static SchemaNode firstChildNamed(SchemaNode node, String localName) {
    for (Iterator<SchemaNode> it = node.getChildElements(); it.hasNext();) {
      SchemaNode n = it.next();
      if (localName.equals(n.getLocalName())) {
        return n;
      }
    }
    return null;
  }

  /**
   * Null and empty styles both fall back: styleOr("", "document") gives document.
   */
  private static String styleOr(String style, String fallback) {
    return style == null || style.length() == 0 ? fallback : style;
  }

  private void error(String message, Throwable cause) {
    if (errorHandler != null) {
      errorHandler.error(message, cause);
    }
  }

  private void warning(String message) {
    if (errorHandler != null) {
      errorHandler.warning(message);
    }
  }
}

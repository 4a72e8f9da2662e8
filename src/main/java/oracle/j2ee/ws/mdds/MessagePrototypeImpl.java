package oracle.j2ee.ws.mdds;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.webservices.mdds.ComplexPrototype;
import oracle.webservices.mdds.HttpMessagePrototype;
import oracle.webservices.mdds.MessagePrototype;

/**
 * The shape of the input message of an operation as its binding sends it: the parts (by element
 * or by type), the style (document or rpc), the SOAP version or HTTP content type, and, for a
 * document-literal wrapped operation, the wrapper element and the parameters inside it.
 */
public class MessagePrototypeImpl implements MessagePrototype, HttpMessagePrototype {

  /** One message part. */
  public static final class Part {
    private final String name;
    private final QName elementName;
    private final QName typeName;

    Part(String name, QName elementName, QName typeName) {
      this.name = name;
      this.elementName = elementName;
      this.typeName = typeName;
    }

    public String getName() {
      return name;
    }

    /** The element of a part declared by element, or null. */
    public QName getElementName() {
      return elementName;
    }

    /** The type of a part declared by type, or null. */
    public QName getTypeName() {
      return typeName;
    }
  }

  private final String operationName;
  private final List<Part> parts = new ArrayList<Part>();
  private String style = "document";
  private String bodyNamespace;
  private String soapProtocol;
  private String mimeContentType;
  private ComplexPrototypeImpl wrappedParams;

  public MessagePrototypeImpl(String operationName) {
    this.operationName = operationName;
  }

  public String getOperationName() {
    return operationName;
  }

  void addPart(String name, QName elementName, QName typeName) {
    parts.add(new Part(name, elementName, typeName));
  }

  public List<Part> getParts() {
    return parts;
  }

  /** The name of the part at the index, or null past the last part. */
  public String getPartName(int index) {
    return index >= 0 && index < parts.size() ? parts.get(index).getName() : null;
  }

  public String getStyle() {
    return style;
  }

  void setStyle(String style) {
    this.style = style;
  }

  /** The namespace of the rpc operation element (soap:body namespace). */
  public String getBodyNamespace() {
    return bodyNamespace;
  }

  void setBodyNamespace(String bodyNamespace) {
    this.bodyNamespace = bodyNamespace;
  }

  /** The SAAJ protocol (SOAPConstants.SOAP_1_1_PROTOCOL or SOAP_1_2_PROTOCOL), null for HTTP. */
  public String getSoapProtocol() {
    return soapProtocol;
  }

  void setSoapProtocol(String soapProtocol) {
    this.soapProtocol = soapProtocol;
  }

  public String getMimeContentType() {
    return mimeContentType;
  }

  void setMimeContentType(String mimeContentType) {
    this.mimeContentType = mimeContentType;
  }

  public boolean isDocLitWrapped() {
    return wrappedParams != null;
  }

  void setWrappedParams(ComplexPrototypeImpl wrappedParams) {
    this.wrappedParams = wrappedParams;
  }

  /** The parameters inside the wrapper element, or null when not wrapped. */
  public ComplexPrototype getWrappedParams() {
    return wrappedParams;
  }

  /** The wrapper element (the single part's element) of a wrapped operation, or null. */
  public QName getWrapperElementName() {
    return isDocLitWrapped() ? parts.get(0).getElementName() : null;
  }
}

package oracle.j2ee.ws.saaj.soap;

import javax.xml.soap.SOAPElement;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.xml.messaging.saaj.soap.SOAPDocumentImpl;
import com.sun.xml.messaging.saaj.soap.SOAPPartImpl;
import com.sun.xml.messaging.saaj.soap.impl.ElementFactory;
import com.sun.xml.messaging.saaj.soap.name.NameImpl;

/**
 * The document behind the SOAP part of the runtime's messages. The SOAP elements in it
 * (envelope, header, body, fault, ...) are those of the reference implementation; every other
 * element, whether parsed, added, imported or cloned, is a serializable {@link ElementImpl}.
 */
public class DocumentImpl extends SOAPDocumentImpl {

  public DocumentImpl(SOAPPartImpl part) {
    super(part);
  }

  @Override
  public Element createElement(String tagName) throws DOMException {
    return createElementNS(null, tagName);
  }

  /** As the reference implementation's factory, with {@link ElementImpl} for plain elements. */
  @Override
  public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
    String localName = NameImpl.getLocalNameFromTagName(qualifiedName);
    String prefix = NameImpl.getPrefixFromTagName(qualifiedName);
    SOAPElement named = ElementFactory.createNamedElement(this, localName, prefix, namespaceURI);
    return named != null ? named : new ElementImpl(this, namespaceURI, NameImpl.createQName(prefix, localName));
  }

  @Override
  public Node importNode(Node importedNode, boolean deep) throws DOMException {
    Node node = super.importNode(importedNode, deep);
    return node instanceof Element ? serializable((Element) node) : node;
  }

  @Override
  public void registerChildNodes(Node parent, boolean deep) {
    boolean unwrapped = getDomNode(parent).getUserData(SAAJ_NODE) == null;
    super.registerChildNodes(parent, deep);
    if (unwrapped && parent.getNodeType() == Node.ELEMENT_NODE) {
      serializable((Element) findIfPresent(getDomNode(parent)));
    }
  }

  /**
   * Replaces a plain element wrapper of the reference implementation by an {@link ElementImpl}
   * over the same DOM element; other nodes are returned as they are.
   */
  private Element serializable(Element e) {
    if (e == null || e.getClass() != com.sun.xml.messaging.saaj.soap.impl.ElementImpl.class) {
      return e;
    }
    Element dom = ((com.sun.xml.messaging.saaj.soap.impl.ElementImpl) e).getDomElement();
    dom.setUserData(SAAJ_NODE, null, null);
    return new ElementImpl(this, dom);
  }
}

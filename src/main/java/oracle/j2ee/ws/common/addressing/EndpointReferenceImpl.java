/*
 * Models an endpoint reference in one WS-Addressing namespace and moves it between DOM and SAAJ
 * form. fromElement sorts an element's children into the Address text, the element children of
 * ReferenceParameters and all other children, and then builds the object. writeContent and
 * toSOAPElement write the same three groups back out in that order. Reference parameters are
 * created lazily, so getReferenceParameters stays null until one is added.
 */
package oracle.j2ee.ws.common.addressing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.ws.WebServiceException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import oracle.j2ee.ws.common.addressing.api.AttributedURI;
import oracle.j2ee.ws.common.addressing.api.EndpointReference;
import oracle.j2ee.ws.common.addressing.api.ReferenceParameters;

/**
 * A WS-Addressing endpoint reference: its Address, its ReferenceParameters and any other child
 * elements (Metadata, identity extensions), which are kept and written back unchanged.
 */
public class EndpointReferenceImpl implements EndpointReference {
  private final String namespaceURI;
  private final AttributedURIImpl address;
  private Params referenceParameters;
  /**
   * Holds the children other than Address and ReferenceParameters, in document order; they are
   * appended after those two on output.
   */
  private final List<SOAPElement> others = new ArrayList<>();

  public EndpointReferenceImpl(String namespaceURI, String address) {
    this.namespaceURI = namespaceURI;
    this.address = new AttributedURIImpl(namespaceURI, address);
  }

  /**
   * Reads an endpoint reference element (e.g. wsa:ReplyTo) of the given namespace.
   */
  public static EndpointReferenceImpl fromElement(String namespaceURI, Element element)
      throws SOAPException {
    String address = null;
    List<Element> params = new ArrayList<>();
    List<Element> others = new ArrayList<>();
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      Element child = (Element) n;
      // Only children in the given namespace count as Address; if several appear, the trimmed text
      // of the last one wins.
      if (namespaceURI.equals(child.getNamespaceURI()) && "Address".equals(child.getLocalName())) {
        address = child.getTextContent().trim();
      } else if (namespaceURI.equals(child.getNamespaceURI())
          && "ReferenceParameters".equals(child.getLocalName())) {
        // Element children of every ReferenceParameters child are gathered into one list in order;
        // text and comment nodes are skipped.
        for (Node p = child.getFirstChild(); p != null; p = p.getNextSibling()) {
          if (p.getNodeType() == Node.ELEMENT_NODE) {
            params.add((Element) p);
          }
        }
      } else {
        others.add(child);
      }
    }
    // Only a missing Address fails here; Address text that is not a valid URI fails in the
    // constructor with IllegalArgumentException instead.
    if (address == null) {
      throw new SOAPException("Endpoint reference " + element.getLocalName() + " has no Address");
    }
    EndpointReferenceImpl epr = new EndpointReferenceImpl(namespaceURI, address);
    // Elements are converted only after the whole scan, so a missing Address throws before any
    // SAAJ factory is created.
    SOAPFactory factory = SOAPFactory.newInstance();
    for (Element p : params) {
      epr.addReferenceParameter(factory.createElement(p));
    }
    for (Element o : others) {
      epr.others.add(factory.createElement(o));
    }
    return epr;
  }

  public void addReferenceParameter(SOAPElement element) {
    // A ReferenceParameters element with no element children never reaches this method, so it is
    // dropped rather than written back empty.
    if (referenceParameters == null) {
      referenceParameters = new Params();
    }
    referenceParameters.elements.add(element);
  }

  @Override
  public AttributedURI getAddress() {
    return address;
  }

  @Override
  public ReferenceParameters getReferenceParameters() {
    return referenceParameters;
  }

  @Override
  public String getNamespaceURI() {
    return namespaceURI;
  }

  /**
   * Returns the reference as a new element of the given name.
   */
  public SOAPElement toSOAPElement(QName name) {
    try {
      SOAPElement element = SOAPFactory.newInstance().createElement(name);
      writeContent(element);
      return element;
    } catch (SOAPException e) {
      throw new WebServiceException(e);
    }
  }

  /** Adds the Address, ReferenceParameters and other children to the element. */
  void writeContent(SOAPElement element) throws SOAPException {
    // The prefix is always wsa, whatever prefix the input used; the address is written from its
    // URI text.
    element.addChildElement("Address", "wsa", namespaceURI).addTextNode(address.toString());
    if (referenceParameters != null) {
      SOAPElement params = element.addChildElement("ReferenceParameters", "wsa", namespaceURI);
      // Each entry is cast to SOAPElement, so anything added through getElements() must be one.
      for (Object p : referenceParameters.elements) {
        params.addChildElement((SOAPElement) p);
      }
    }
    for (SOAPElement o : others) {
      element.addChildElement(o);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof EndpointReferenceImpl)) {
      return false;
    }
    EndpointReferenceImpl other = (EndpointReferenceImpl) o;
    // Compares the address URI text, the namespace and, in order, each parameter's
    // namespace|localName|text string; parameter attributes and the other children are ignored.
    // hashCode uses the address alone, which equal objects share.
    return address.equals(other.address) && namespaceURI.equals(other.namespaceURI)
        && String.valueOf(texts(referenceParameters)).equals(String.valueOf(texts(other.referenceParameters)));
  }

  @Override
  public int hashCode() {
    return address.hashCode();
  }

  private static List<String> texts(Params p) {
    List<String> result = new ArrayList<>();
    if (p != null) {
      for (Iterator<Object> it = p.elements.iterator(); it.hasNext();) {
        SOAPElement e = (SOAPElement) it.next();
        result.add(e.getNamespaceURI() + "|" + e.getLocalName() + "|" + e.getTextContent());
      }
    }
    return result;
  }

  private static final class Params implements ReferenceParameters {
    private final List<Object> elements = new ArrayList<>();

    @Override
    public List<Object> getElements() {
      return elements;
    }
  }
}

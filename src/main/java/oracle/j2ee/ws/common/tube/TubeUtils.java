package oracle.j2ee.ws.common.tube;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

import com.oracle.webservices.api.disi.ServiceRequestTransport;
import com.sun.xml.ws.api.message.Message;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.WebServiceContextDelegate;

import oracle.j2ee.ws.common.ProcessorContext;
import oracle.j2ee.ws.common.disi.JRFSAAJMessage;
import oracle.j2ee.ws.common.disi.MapPropertySet;
import oracle.j2ee.ws.saaj.soap.MessageFactoryImpl;
import oracle.j2ee.ws.saaj.soap.MessageImpl;

/**
 * Helpers that move the runtime's requests between its own SAAJ messages and the packets and
 * messages of the JAX-WS tubeline.
 */
public final class TubeUtils {
  private TubeUtils() {
  }

  /**
   * The WSDL of an endpoint as a metadata source: the definition when there is one (with the
   * WSDL URL as system ID), else the document at the URL, else null.
   */
  public static Source makeSource(URL wsdlLoc, Definition definition) throws IOException, WSDLException {
    String systemId = wsdlLoc != null ? wsdlLoc.toExternalForm() : null;
    if (definition != null) {
      Document doc = WSDLFactory.newInstance().newWSDLWriter().getDocument(definition);
      return new DOMSource(doc, systemId != null ? systemId : definition.getDocumentBaseURI());
    }
    if (wsdlLoc != null) {
      return new StreamSource(wsdlLoc.openStream(), systemId);
    }
    return null;
  }

  /**
   * A request packet for the processor context's message. The context's properties go with it as
   * a {@link MapPropertySet} satellite that also holds the ProcessorContext under its class name.
   * The transport is the one the packet is sent through; it needs nothing from the packet.
   */
  public static Packet createPacket(ProcessorContext pc, WebServiceContextDelegate wscd,
      ServiceRequestTransport srt) {
    SOAPMessage soapMessage = pc.getMessageContext().getMessage();
    Packet packet = new Packet(soapMessage == null ? null : new JRFSAAJMessage(soapMessage));
    packet.webServiceContextDelegate = wscd;
    MapPropertySet ps = new MapPropertySet(pc.getMessageContext().getProperties());
    ps.getProperties().put(ProcessorContext.class.getName(), pc);
    packet.addSatellite(ps);
    return packet;
  }

  /**
   * The tube message for a SAAJ message of the exchange of packet p.
   */
  public static Message createMessage(Packet p, SOAPMessage soapMessage) {
    if (p == null) {
      throw new IllegalArgumentException("No packet");
    }
    return new JRFSAAJMessage(soapMessage);
  }

  /**
   * Returns the message as one of the runtime's own SAAJ messages ({@link MessageImpl}): the
   * message itself if it already is one, with the changes the tubes made to it saved, else a copy
   * read back through {@link MessageFactoryImpl}.
   */
  public static SOAPMessage getOraSaajMessage(SOAPMessage message) throws SOAPException, IOException {
    if (message == null) {
      return null;
    }
    if (message instanceof MessageImpl) {
      message.saveChanges();
      return message;
    }
    if (message.saveRequired()) {
      message.saveChanges();
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    message.writeTo(bytes);
    MimeHeaders headers = new MimeHeaders();
    for (Iterator<?> it = message.getMimeHeaders().getAllHeaders(); it.hasNext();) {
      MimeHeader h = (MimeHeader) it.next();
      headers.addHeader(h.getName(), h.getValue());
    }
    return new MessageFactoryImpl().createMessage(headers, new ByteArrayInputStream(bytes.toByteArray()));
  }
}

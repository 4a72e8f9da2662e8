package oracle.j2ee.ws.common.tube;

import java.io.IOException;
import java.util.Map;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import com.sun.xml.ws.api.message.Message;
import com.sun.xml.ws.api.message.Packet;

import oracle.j2ee.ws.common.disi.JRFSAAJMessage;
import oracle.j2ee.ws.common.disi.MapPropertySet;

/**
 * A {@link JRFContext} over one packet of a tube: the request and the response message are the
 * packet's message. Reading it as a SAAJ message puts a SAAJ-backed message into the packet, so
 * changes to the SAAJ message go on with the packet. Properties are those of the packet's
 * {@link MapPropertySet} satellite, or else its invocation properties.
 */
public class TubeJRFContext implements JRFContext {
  private final Packet packet;
  private SOAPMessage message;

  public TubeJRFContext(Packet packet) {
    this.packet = packet;
  }

  public Packet getPacket() {
    return packet;
  }

  @Override
  public SOAPMessage getRequestMessage() throws SOAPException {
    if (message == null) {
      Message m = packet.getMessage();
      if (m == null) {
        return null;
      }
      if (m instanceof JRFSAAJMessage) {
        message = ((JRFSAAJMessage) m).getSOAPMessage();
      } else {
        try {
          message = TubeUtils.getOraSaajMessage(m.readAsSOAPMessage());
        } catch (IOException e) {
          throw new SOAPException(e);
        }
        packet.setMessage(new JRFSAAJMessage(message));
      }
    }
    return message;
  }

  @Override
  public void setRequestMessage(SOAPMessage message) {
    this.message = message;
    packet.setMessage(message == null ? null : new JRFSAAJMessage(message));
  }

  @Override
  public SOAPMessage getResponseMessage() throws SOAPException {
    return getRequestMessage();
  }

  @Override
  public void setResponseMessage(SOAPMessage message) {
    setRequestMessage(message);
  }

  @Override
  public Object getProperty(String name) {
    return getProperties().get(name);
  }

  @Override
  public void setProperty(String name, Object value) {
    getProperties().put(name, value);
  }

  @Override
  public Map<String, Object> getProperties() {
    MapPropertySet ps = packet.getSatellite(MapPropertySet.class);
    return ps != null ? ps.getProperties() : packet.invocationProperties;
  }
}

package oracle.j2ee.ws.common.disi;

import javax.xml.soap.SOAPMessage;

import com.sun.xml.ws.message.saaj.SAAJMessage;

/**
 * A tube message backed by one of the runtime's SAAJ messages, which it keeps so the runtime can
 * take the same SAAJ message back without copying it.
 */
public class JRFSAAJMessage extends SAAJMessage {
  private final SOAPMessage soapMessage;

  public JRFSAAJMessage(SOAPMessage soapMessage) {
    super(soapMessage);
    this.soapMessage = soapMessage;
  }

  /** The SAAJ message this message was made from. */
  public SOAPMessage getSOAPMessage() {
    return soapMessage;
  }
}

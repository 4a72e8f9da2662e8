package oracle.j2ee.ws.common.transaction;

import java.util.logging.Logger;

import javax.xml.soap.SOAPMessage;

import com.sun.xml.ws.api.message.HeaderList;
import com.sun.xml.ws.message.saaj.SAAJMessage;

import weblogic.wsee.wstx.wsat.Transactional;
import weblogic.wsee.wstx.wsat.tube.TransactionalAttribute;

/**
 * Base of the delegates that apply WS-AtomicTransaction to SAAJ messages: gives the message's
 * SOAP headers and the transactional attribute of a WS-AT setting.
 */
public abstract class AbstractWSATDelegate {
  protected static final Logger logger = Logger.getLogger("oracle.webservices.wsat");

  /** The SOAP headers of the message. */
  protected HeaderList getHeaderListFromMessage(SOAPMessage message) {
    return new HeaderList(new SAAJMessage(message).getHeaders());
  }

  /**
   * The transactional attribute of the setting: enabled as configured, a transaction required
   * for flow type MANDATORY, and the configured WS-AT version.
   */
  protected TransactionalAttribute getTransactionalAttribute(WSATConfig config) {
    Transactional.Version version;
    try {
      version = Transactional.Version.valueOf(config.getVersion());
    } catch (IllegalArgumentException e) {
      version = Transactional.Version.DEFAULT;
    }
    return new TransactionalAttribute(config.isEnabled(), "MANDATORY".equals(config.getFlowType()), version);
  }
}

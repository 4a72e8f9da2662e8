/*
 * Presents the first element of the SOAP body held by a message context as a logical payload. It
 * can be read as a DOM source or unmarshalled with JAXB. It is replaced by clearing the body and
 * then writing the new payload, either as source XML or as marshalled JAXB. The message is fetched
 * from the context on every call, so a message set on the context later is the one read and
 * written. SAAJ and JAXB failures surface as WebServiceException.
 */
package oracle.j2ee.ws.common.jaxws;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.ws.LogicalMessage;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * The payload (first body element) of the SOAP message held by a message context, as seen by
 * logical handlers and payload-mode providers. Setting the payload replaces the body content of
 * that message.
 */
public class LogicalMessageImpl implements LogicalMessage {

  private final SOAPMessageContext context;

  public LogicalMessageImpl(SOAPMessageContext context) {
    this.context = context;
  }

  @Override
  public Source getPayload() {
    // Null when the message is missing or the body has no element child; text nodes before the
    // first element are skipped.
    javax.xml.soap.SOAPElement first = SoapMessageHelper.getFirstBodyElement(context.getMessage());
    return first == null ? null : new DOMSource(first);
  }

  @Override
  public void setPayload(Source payload) {
    try {
      // The body is cleared first, so a null payload leaves it empty.
      clearedBody();
      if (payload != null) {
        SoapMessageConverter.sourcePayLoad(payload, context.getMessage());
      }
    } catch (SOAPException e) {
      throw new WebServiceException(e);
    }
  }

  @Override
  public Object getPayload(JAXBContext jaxbContext) {
    Source payload = getPayload();
    if (payload == null) {
      return null;
    }
    try {
      return jaxbContext.createUnmarshaller().unmarshal(payload);
    } catch (JAXBException e) {
      throw new WebServiceException(e);
    }
  }

  @Override
  public void setPayload(Object payload, JAXBContext jaxbContext) {
    try {
      SOAPBody body = clearedBody();
      if (payload != null) {
        jaxbContext.createMarshaller().marshal(payload, body);
      }
    } catch (SOAPException | JAXBException e) {
      throw new WebServiceException(e);
    }
  }

  private SOAPBody clearedBody() throws SOAPException {
    SOAPMessage message = context.getMessage();
    SOAPBody body = message.getSOAPBody();
    body.removeContents();
    return body;
  }
}

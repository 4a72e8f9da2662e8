package oracle.j2ee.ws.saaj.soap;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.xml.messaging.saaj.SOAPExceptionImpl;
import com.sun.xml.messaging.saaj.soap.Envelope;

import oracle.j2ee.ws.saaj.SAAJMessages;
import oracle.j2ee.ws.saaj.util.mime.MimeReader;

/**
 * The runtime's SAAJ message: a message of the SAAJ reference implementation that also knows
 * its SOAP version and can release the request stream and streamed attachments it reads from.
 */
public abstract class MessageImpl extends com.sun.xml.messaging.saaj.soap.MessageImpl {
  /** Message property holding the largest element nesting allowed in the envelope. */
  public static final String DEPTH_LIMIT = "env.depth.limit";
  /** Message property naming the caching mode for binary content. */
  public static final String XTI_MODE = "oracle.webservices.soap.xti.config.mode";

  private InputStream source;
  private boolean closed;

  protected MessageImpl() {
    super();
  }

  protected MessageImpl(MimeHeaders headers, InputStream in) throws SOAPExceptionImpl {
    super(headers, in);
    this.source = in;
  }

  /**
   * Returns "1.1" or "1.2".
   */
  public abstract String getSOAPVersion();

  /**
   * Whether binary content of this message is cached according to an XTI configuration.
   */
  public boolean isXtiEnabled() {
    return getProperty(XTI_MODE) != null;
  }

  /**
   * Marks the message as changed since it was last saved. The reference implementation notices
   * changes to attachments only, so a SOAP part changed in place after a save would be written
   * as saved.
   */
  public void setSaveRequired() {
    saved = false;
  }

  public boolean isClosed() {
    return closed;
  }

  /**
   * Closes the stream the message was read from and the reader of its streamed attachments.
   * Closing twice does nothing.
   */
  public void close() throws IOException {
    if (closed) {
      return;
    }
    closed = true;
    try {
      Object reader = getProperty("IncomingAttachments");
      if (reader instanceof MimeReader) {
        ((MimeReader) reader).close();
      }
    } finally {
      if (source != null) {
        source.close();
      }
    }
  }

  /**
   * Checks a parsed envelope against the message's depth limit, if one is set.
   */
  public void checkDepth(Envelope envelope) throws SOAPException {
    Object limit = getProperty(DEPTH_LIMIT);
    if (limit == null) {
      return;
    }
    int max = Integer.parseInt(limit.toString().trim());
    if (max >= 0 && depth((Element) envelope, 0, max) > max) {
      throw new SOAPException(SAAJMessages.getString("OWS-12139"));
    }
  }

  /** Nesting depth of element below e, counting e as 1; stops counting past max. */
  static int depth(Element e, int level, int max) {
    int deepest = level + 1;
    if (deepest > max) {
      return deepest;
    }
    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c.getNodeType() == Node.ELEMENT_NODE) {
        deepest = Math.max(deepest, depth((Element) c, level + 1, max));
        if (deepest > max) {
          break;
        }
      }
    }
    return deepest;
  }
}

package oracle.j2ee.ws.saaj.soap;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import oracle.j2ee.ws.saaj.ContentTypeException;
import oracle.j2ee.ws.saaj.SAAJMessages;
import oracle.j2ee.ws.saaj.soap.soap11.Message11;
import oracle.j2ee.ws.saaj.soap.soap12.Message12;
import oracle.webservices.soap.VersionedMessageFactory;

/**
 * Creates the runtime's SAAJ messages ({@link Message11}, {@link Message12}), empty or read from
 * a stream, for a given SOAP version or for the version the Content-Type names. Properties
 * passed in are set on the message; "env.kilobytes.limit" also limits the bytes read.
 */
public class MessageFactoryImpl extends MessageFactory implements VersionedMessageFactory {
  private final boolean soap12;

  /** A factory whose default messages are SOAP 1.1. */
  public MessageFactoryImpl() {
    this(null);
  }

  /**
   * A factory whose default messages have the given version ("soap1.2", "1.2", "SOAP12" or the
   * SOAP 1.2 namespace give SOAP 1.2; anything else SOAP 1.1).
   */
  public MessageFactoryImpl(String soapVersion) {
    this.soap12 = isSoap12(soapVersion);
  }

  static boolean isSoap12(String soapVersion) {
    return soapVersion != null
        && (soapVersion.contains("1.2") || soapVersion.contains("1_2") || soapVersion.contains("12")
            || SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(soapVersion));
  }

  @Override
  public SOAPMessage createMessage() throws SOAPException {
    return createMessage((Map<String, ?>) null);
  }

  public SOAPMessage createMessage(Map<String, ?> properties) throws SOAPException {
    return withProperties(soap12 ? new Message12() : new Message11(), properties);
  }

  @Override
  public SOAPMessage createVersionedMessage(String soapVersion) throws SOAPException {
    return createVersionedMessage(soapVersion, null);
  }

  public SOAPMessage createVersionedMessage(String soapVersion, Map<String, ?> properties)
      throws SOAPException {
    return withProperties(isSoap12(soapVersion) ? new Message12() : new Message11(), properties);
  }

  @Override
  public SOAPMessage createMessage(MimeHeaders headers, InputStream in) throws IOException, SOAPException {
    return createMessage(headers, in, null);
  }

  /**
   * Reads a message whose SOAP version is taken from its Content-Type.
   */
  public SOAPMessage createMessage(MimeHeaders headers, InputStream in, Map<String, ?> properties)
      throws IOException, SOAPException {
    return read(headers, in, soapVersionOf(headers), properties);
  }

  /**
   * Reads a message that must have the given SOAP version; a message of the other version gives
   * a {@link SOAPVersionMismatchException}. With a null version the Content-Type decides.
   */
  public SOAPMessage createVersionedMessage(MimeHeaders headers, InputStream in, String soapVersion,
      Map<String, ?> properties) throws IOException, SOAPException {
    boolean actual12 = soapVersionOf(headers);
    if (soapVersion != null && actual12 != isSoap12(soapVersion)) {
      throw new SOAPVersionMismatchException(
          "The message is SOAP " + (actual12 ? "1.2" : "1.1") + " but SOAP "
              + (actual12 ? "1.1" : "1.2") + " is expected",
          actual12 ? SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE : SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE);
    }
    return read(headers, in, actual12, properties);
  }

  private SOAPMessage read(MimeHeaders headers, InputStream in, boolean version12,
      Map<String, ?> properties) throws SOAPException {
    Object limit = properties != null ? properties.get("env.kilobytes.limit") : null;
    if (limit != null && Long.parseLong(limit.toString().trim()) >= 0) {
      in = new LimitedInputStream(in, Long.parseLong(limit.toString().trim()) * 1024L);
    }
    MessageImpl message = version12 ? new Message12(headers, in) : new Message11(headers, in);
    return withProperties(message, properties);
  }

  private static SOAPMessage withProperties(SOAPMessage message, Map<String, ?> properties)
      throws SOAPException {
    if (properties != null) {
      for (Map.Entry<String, ?> e : properties.entrySet()) {
        message.setProperty(e.getKey(), e.getValue());
      }
    }
    return message;
  }

  /**
   * True for SOAP 1.2 (application/soap+xml), false for SOAP 1.1 (text/xml); a multipart message
   * is judged by its root part's type. Any other type gives a {@link ContentTypeException}.
   */
  private static boolean soapVersionOf(MimeHeaders headers) throws SOAPException {
    String[] values = headers != null ? headers.getHeader("Content-Type") : null;
    if (values == null || values.length == 0) {
      throw new ContentTypeException("Missing Content-Type");
    }
    try {
      ContentType ct = new ContentType(values[0]);
      String base = ct.getBaseType().toLowerCase(Locale.ROOT);
      if (base.startsWith("multipart/")) {
        String type = ct.getParameter("type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/xop+xml")) {
          type = ct.getParameter("start-info");
        }
        base = type == null ? "" : new ContentType(type).getBaseType().toLowerCase(Locale.ROOT);
      }
      if (base.equals("text/xml") || base.equals("application/fastinfoset")) {
        return false;
      }
      if (base.equals("application/soap+xml") || base.equals("application/soap+fastinfoset")) {
        return true;
      }
    } catch (ParseException e) {
      throw new ContentTypeException("Invalid Content-Type: " + values[0]);
    }
    throw new ContentTypeException("Unsupported Content-Type: " + values[0]);
  }

  /** Fails with an IOException once more than the given number of bytes were read. */
  private static final class LimitedInputStream extends FilterInputStream {
    private final long limit;
    private long count;

    LimitedInputStream(InputStream in, long limit) {
      super(in);
      this.limit = limit;
    }

    private int counted(int n) throws IOException {
      if (n > 0) {
        count += n;
        if (count > limit) {
          throw new IOException(SAAJMessages.getString("OWS-12138"));
        }
      }
      return n;
    }

    @Override
    public int read() throws IOException {
      int b = super.read();
      if (b >= 0) {
        counted(1);
      }
      return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      return counted(super.read(b, off, len));
    }
  }
}

package oracle.j2ee.ws.saaj.util.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.mail.internet.ContentType;
import javax.mail.internet.HeaderTokenizer;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;

/**
 * Writes a MIME multipart body part by part to a stream, and makes the Content-Type values of
 * multipart/related and MTOM (XOP) messages.
 */
public class MimeWriter {
  private static final byte[] CRLF = {'\r', '\n'};
  private final OutputStream out;
  private final String boundary;
  private boolean inHeaders;

  public MimeWriter(OutputStream out, String boundary) {
    this.out = out;
    this.boundary = boundary;
  }

  /** Returns a new boundary that does not occur in ordinary content. */
  public static String createBoundaryString() {
    return "----=_Part_" + UUID.randomUUID().toString().replace("-", "");
  }

  /** multipart/related whose root part has the given (SOAP) content type. */
  public static String makeContentType(String envelopeContentType, String boundary) {
    return "multipart/related" + param("type", baseType(envelopeContentType)) + param("boundary", boundary);
  }

  /** multipart/related of an MTOM message whose XOP root part has the given Content-ID. */
  public static String makeMtomContentType(String envelopeContentType, String boundary,
      String contentID) {
    return "multipart/related" + param("type", "application/xop+xml")
        + param("start", angleQuoteContentID(contentID)) + param("start-info", envelopeContentType)
        + param("boundary", boundary);
  }

  /** The root part's Content-Type in an MTOM message for the given SOAP content type. */
  public static String makeEnvelopeMtomContentType(String envelopeContentType) {
    String charset = null;
    String type = envelopeContentType;
    try {
      ContentType ct = new ContentType(envelopeContentType);
      charset = ct.getParameter("charset");
      type = ct.getBaseType();
      String action = ct.getParameter("action");
      if (action != null) {
        type = type + "; action=\"" + action + "\"";
      }
    } catch (ParseException e) {
      // keep the value as given
    }
    return "application/xop+xml" + param("charset", charset != null ? charset : "utf-8") + param("type", type);
  }

  /** Puts a Content-ID between angle brackets, unless it already is. */
  public static String angleQuoteContentID(String contentID) {
    if (contentID == null || contentID.startsWith("<")) {
      return contentID;
    }
    return "<" + contentID + ">";
  }

  /** "; name=value", the value quoted when MIME needs it; written on one line. */
  private static String param(String name, String value) {
    return "; " + name + "=" + MimeUtility.quote(value, HeaderTokenizer.MIME);
  }

  private static String baseType(String contentType) {
    try {
      return new ContentType(contentType).getBaseType();
    } catch (ParseException e) {
      return contentType;
    }
  }

  /** Starts the multipart body; nothing precedes the first boundary. */
  public void startMessage() {
    inHeaders = false;
  }

  /** Writes the boundary that opens a part; headers may follow. */
  public void startPart() throws IOException {
    write("--" + boundary);
    out.write(CRLF);
    inHeaders = true;
  }

  public void addHeader(String name, String value) throws IOException {
    write(name + ": " + value);
    out.write(CRLF);
  }

  /** Writes part content, ending the part's headers first if needed. */
  public void streamBytes(byte[] bytes, int off, int len) throws IOException {
    endHeaders();
    out.write(bytes, off, len);
  }

  public void endPart() throws IOException {
    endHeaders();
    out.write(CRLF);
  }

  /** Writes the closing boundary. */
  public void endMessage() throws IOException {
    write("--" + boundary + "--");
    out.write(CRLF);
    out.flush();
  }

  private void endHeaders() throws IOException {
    if (inHeaders) {
      out.write(CRLF);
      inHeaders = false;
    }
  }

  private void write(String s) throws IOException {
    out.write(s.getBytes(StandardCharsets.ISO_8859_1));
  }
}

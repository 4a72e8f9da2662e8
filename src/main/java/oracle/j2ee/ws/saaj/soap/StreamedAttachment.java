package oracle.j2ee.ws.saaj.soap;

import java.io.InputStream;

/**
 * An attachment passed as a stream rather than held in the message: its MIME Content-Type,
 * its Content-ID and the stream of its content.
 */
public class StreamedAttachment {
  private final String contentType;
  private final String id;
  private final InputStream attachmentStream;

  public StreamedAttachment(String contentType, String id, InputStream attachmentStream) {
    this.contentType = contentType;
    this.id = id;
    this.attachmentStream = attachmentStream;
  }

  public String getContentType() {
    return contentType;
  }

  public String getId() {
    return id;
  }

  public InputStream getAttachmentStream() {
    return attachmentStream;
  }
}

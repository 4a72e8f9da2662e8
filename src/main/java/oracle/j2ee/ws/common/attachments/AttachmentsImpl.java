package oracle.j2ee.ws.common.attachments;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.NoSuchElementException;

import oracle.j2ee.ws.saaj.soap.StreamedAttachment;
import oracle.j2ee.ws.saaj.util.mime.MimeReader;

/**
 * The streamed attachments of a request, handed to the implementation under the message context
 * property "oracle.j2ee.ws.attachments". Iterating reads them one by one from the request's
 * MIME reader, after the envelope part.
 */
public class AttachmentsImpl implements Iterator<StreamedAttachment> {
  private MimeReader mimeReader;
  private StreamedAttachment next;

  public void setMimeReader(MimeReader mimeReader) {
    this.mimeReader = mimeReader;
  }

  @Override
  public boolean hasNext() {
    if (next == null && mimeReader != null) {
      try {
        InputStream part = mimeReader.nextPart();
        if (part != null) {
          next = new StreamedAttachment(mimeReader.getHeader("Content-Type"),
              mimeReader.getHeader("Content-ID"), part);
        }
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
    return next != null;
  }

  /**
   * The next attachment; its stream must be read or closed before the next one is asked for.
   */
  @Override
  public StreamedAttachment next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    StreamedAttachment result = next;
    next = null;
    return result;
  }
}

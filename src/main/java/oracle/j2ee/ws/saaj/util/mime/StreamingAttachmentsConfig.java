package oracle.j2ee.ws.saaj.util.mime;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * The endpoint's {@code <streaming>} configuration: whether outgoing attachments are written as
 * a stream (attribute {@code outgoing}, "true" unless given).
 */
public class StreamingAttachmentsConfig {
  private final boolean streamingOutgoing;

  public StreamingAttachmentsConfig(boolean streamingOutgoing) {
    this.streamingOutgoing = streamingOutgoing;
  }

  /**
   * Reads the configuration from the descriptor element; a value other than true or false
   * gives an IOException.
   */
  public static StreamingAttachmentsConfig fromXML(Element element) throws IOException {
    String outgoing = element.getAttribute("outgoing").trim();
    if (outgoing.isEmpty() || outgoing.equalsIgnoreCase("true")) {
      return new StreamingAttachmentsConfig(true);
    }
    if (outgoing.equalsIgnoreCase("false")) {
      return new StreamingAttachmentsConfig(false);
    }
    throw new IOException("Invalid value of streaming attribute outgoing: " + outgoing);
  }

  public boolean isStreamingOutgoing() {
    return streamingOutgoing;
  }
}

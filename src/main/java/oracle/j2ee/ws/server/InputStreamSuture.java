package oracle.j2ee.ws.server;

import java.io.IOException;
import java.io.InputStream;

/**
 * Joins bytes already read from a stream back onto the rest of that stream, so the reader sees
 * the payload from its first byte. Optionally enforces a size limit in kilobytes.
 */
public class InputStreamSuture extends InputStream {
  private final byte[] head;
  private int headPos;
  private final InputStream tail;
  private long limit = -1;
  private long count;

  public InputStreamSuture(byte[] head, InputStream tail) {
    this.head = head != null ? head : new byte[0];
    this.tail = tail;
  }

  /**
   * Sets the largest number of kilobytes that may be read; a negative value means no limit.
   */
  public void setKilobyteLimit(int kilobytes) {
    limit = kilobytes < 0 ? -1 : kilobytes * 1024L;
  }

  private void count(int n) throws IOException {
    count += n;
    if (limit >= 0 && count > limit) {
      throw new IOException("The message exceeds the limit of " + (limit / 1024) + " kilobytes");
    }
  }

  @Override
  public int read() throws IOException {
    int b;
    if (headPos < head.length) {
      b = head[headPos++] & 0xff;
    } else {
      b = tail.read();
    }
    if (b != -1) {
      count(1);
    }
    return b;
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException {
    if (len == 0) {
      return 0;
    }
    int n;
    if (headPos < head.length) {
      n = Math.min(len, head.length - headPos);
      System.arraycopy(head, headPos, buf, off, n);
      headPos += n;
    } else {
      n = tail.read(buf, off, len);
    }
    if (n > 0) {
      count(n);
    }
    return n;
  }

  @Override
  public int available() throws IOException {
    return (head.length - headPos) + tail.available();
  }

  @Override
  public void close() throws IOException {
    tail.close();
  }
}

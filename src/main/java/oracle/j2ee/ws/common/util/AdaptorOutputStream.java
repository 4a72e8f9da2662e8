package oracle.j2ee.ws.common.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it, passing them on to a target stream. Without a target it
 * only counts, which measures a message's size.
 */
public class AdaptorOutputStream extends OutputStream {

  private final OutputStream out;
  private long length;
  private boolean finished;

  /**
   * @param out the stream to pass the bytes to; null to only count them
   */
  public AdaptorOutputStream(OutputStream out) {
    this.out = out;
  }

  @Override
  public void write(int b) throws IOException {
    if (out != null) {
      out.write(b);
    }
    length++;
  }

  @Override
  public void write(byte[] buf, int off, int len) throws IOException {
    if (out != null) {
      out.write(buf, off, len);
    }
    length += len;
  }

  @Override
  public void flush() throws IOException {
    if (out != null) {
      out.flush();
    }
  }

  /** Closes the target, after which the count is final. */
  @Override
  public void close() throws IOException {
    finished = true;
    if (out != null) {
      out.close();
    }
  }

  /** The number of bytes written so far. */
  public long getLength() {
    return length;
  }

  /** True once the stream has been closed. */
  public boolean isWritingFinished() {
    return finished;
  }
}

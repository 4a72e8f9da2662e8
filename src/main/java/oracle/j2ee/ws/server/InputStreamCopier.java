package oracle.j2ee.ws.server;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads through an underlying stream and keeps a copy of every byte read, so that the bytes
 * consumed while peeking at a request can be replayed later (see InputStreamSuture).
 */
public class InputStreamCopier extends FilterInputStream {
  private final ByteArrayOutputStream copy = new ByteArrayOutputStream();

  public InputStreamCopier(InputStream in) {
    super(in);
  }

  @Override
  public int read() throws IOException {
    int b = super.read();
    if (b != -1) {
      copy.write(b);
    }
    return b;
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException {
    int n = super.read(buf, off, len);
    if (n > 0) {
      copy.write(buf, off, n);
    }
    return n;
  }

  @Override
  public long skip(long n) throws IOException {
    // Skipped bytes must be copied too, so they are read rather than skipped.
    long done = 0;
    byte[] buf = new byte[512];
    while (done < n) {
      int r = read(buf, 0, (int) Math.min(buf.length, n - done));
      if (r <= 0) {
        break;
      }
      done += r;
    }
    return done;
  }

  @Override
  public boolean markSupported() {
    return false;
  }

  /**
   * Closing is ignored: the underlying request stream is still read through the suture.
   */
  @Override
  public void close() {
  }

  /** Returns the bytes read so far. */
  public byte[] getBytes() {
    return copy.toByteArray();
  }
}

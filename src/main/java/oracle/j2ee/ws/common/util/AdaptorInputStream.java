package oracle.j2ee.ws.common.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import oracle.j2ee.ws.common.RequestTooLongException;

/**
 * Wraps a request stream to count the bytes read and, optionally, to stop a request that goes
 * over a size limit. The count is the request size once the stream has been read to its end.
 */
public class AdaptorInputStream extends FilterInputStream {

  private final long maxSize;
  private long length;
  private long mark;
  private boolean finished;

  public AdaptorInputStream(InputStream in) {
    this(in, -1);
  }

  /**
   * @param maxSize the largest number of bytes that may be read; -1 for no limit
   */
  public AdaptorInputStream(InputStream in, long maxSize) {
    super(in);
    this.maxSize = maxSize;
  }

  @Override
  public int read() throws IOException {
    int b = super.read();
    if (b == -1) {
      finished = true;
    } else {
      count(1);
    }
    return b;
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException {
    int n = super.read(buf, off, len);
    if (n == -1) {
      finished = true;
    } else {
      count(n);
    }
    return n;
  }

  @Override
  public long skip(long n) throws IOException {
    long skipped = super.skip(n);
    count(skipped);
    return skipped;
  }

  @Override
  public synchronized void mark(int readlimit) {
    super.mark(readlimit);
    mark = length;
  }

  @Override
  public synchronized void reset() throws IOException {
    super.reset();
    length = mark;
    finished = false;
  }

  /** The number of bytes read so far. */
  public long getLength() {
    return length;
  }

  /** True once the end of the stream has been reached. */
  public boolean isReadingFinished() {
    return finished;
  }

  private void count(long n) throws IOException {
    length += n;
    if (maxSize >= 0 && length > maxSize) {
      throw new RequestTooLongException("max = " + maxSize + " read = " + length);
    }
  }
}

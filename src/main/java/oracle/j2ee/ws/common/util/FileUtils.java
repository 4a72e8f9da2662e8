package oracle.j2ee.ws.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying helpers.
 */
public final class FileUtils {

  private static final int DEFAULT_BUFFER = 8192;

  private FileUtils() {
  }

  /** Copies the input to its end into the output; neither stream is closed. */
  public static long pipe(InputStream in, OutputStream out) throws IOException {
    return pipe(in, out, DEFAULT_BUFFER);
  }

  /**
   * Copies the input to its end into the output, in chunks of the given size; neither stream is
   * closed.
   *
   * @return the number of bytes copied
   */
  public static long pipe(InputStream in, OutputStream out, int bufferSize) throws IOException {
    byte[] buffer = new byte[bufferSize > 0 ? bufferSize : DEFAULT_BUFFER];
    long total = 0;
    int n;
    while ((n = in.read(buffer)) != -1) {
      out.write(buffer, 0, n);
      total += n;
    }
    out.flush();
    return total;
  }
}

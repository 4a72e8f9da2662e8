package oracle.j2ee.ws.saaj.util.mime;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Reads a MIME multipart body part by part from a stream, without holding parts in memory:
 * {@link #nextPart()} returns a stream of the next part's content, and the part's headers are
 * then available from {@link #getHeader}.
 */
public class MimeReader {
  private final BufferedInputStream in;
  private final byte[] delimiter;
  private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private PartInputStream current;
  private boolean started;
  private boolean finished;

  public MimeReader(InputStream in, String boundary) {
    this.in = new BufferedInputStream(in);
    this.delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
  }

  /**
   * Skips what is left of the current part and returns the content of the next one, or null
   * after the last part.
   */
  public InputStream nextPart() throws IOException {
    if (finished) {
      return null;
    }
    if (!started) {
      started = true;
      skipPreamble();
    } else if (current != null) {
      current.close();
    }
    if (finished) {
      return null;
    }
    readHeaders();
    current = new PartInputStream();
    return current;
  }

  /** Names of the current part's headers. */
  public Set<String> getHeaderNames() {
    return headers.keySet();
  }

  /** The value of a header of the current part (case-insensitive name), or null. */
  public String getHeader(String name) {
    return headers.get(name);
  }

  /** Closes the underlying stream. */
  public void close() throws IOException {
    finished = true;
    in.close();
  }

  private void skipPreamble() throws IOException {
    String dashBoundary = new String(delimiter, 2, delimiter.length - 2, StandardCharsets.ISO_8859_1);
    String line;
    while ((line = readLine()) != null) {
      String trimmed = line.trim();
      if (trimmed.equals(dashBoundary)) {
        return;
      }
      if (trimmed.equals(dashBoundary + "--")) {
        break;
      }
    }
    finished = true;
  }

  private void readHeaders() throws IOException {
    headers.clear();
    String name = null;
    String line;
    while ((line = readLine()) != null && !line.isEmpty()) {
      if ((line.startsWith(" ") || line.startsWith("\t")) && name != null) {
        headers.put(name, headers.get(name) + " " + line.trim());
        continue;
      }
      int colon = line.indexOf(':');
      if (colon > 0) {
        name = line.substring(0, colon).trim();
        headers.put(name, line.substring(colon + 1).trim());
      }
    }
  }

  /** Reads a line ended by CRLF or LF; null at the end of the stream. */
  private String readLine() throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int b;
    while ((b = in.read()) != -1) {
      if (b == '\n') {
        byte[] bytes = line.toByteArray();
        int len = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
        return new String(bytes, 0, len, StandardCharsets.ISO_8859_1);
      }
      line.write(b);
    }
    return line.size() > 0 ? line.toString(StandardCharsets.ISO_8859_1.name()) : null;
  }

  /**
   * The content of one part: ends at the next boundary. Closing it skips the rest of the part;
   * {@link #forceClose()} closes the whole underlying stream.
   */
  public class PartInputStream extends InputStream {
    private boolean ended;

    @Override
    public int read() throws IOException {
      if (ended) {
        return -1;
      }
      int b = in.read();
      if (b == -1) {
        ended = true;
        finished = true;
        return -1;
      }
      if (b == delimiter[0] && atDelimiter()) {
        ended = true;
        afterDelimiter();
        return -1;
      }
      return b;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
      if (len == 0) {
        return 0;
      }
      int n = 0;
      while (n < len) {
        int b = read();
        if (b == -1) {
          break;
        }
        buf[off + n++] = (byte) b;
        if (in.available() == 0 && n > 0) {
          break;
        }
      }
      return n == 0 ? -1 : n;
    }

    /** Having read delimiter[0], checks whether the rest of the delimiter follows. */
    private boolean atDelimiter() throws IOException {
      in.mark(delimiter.length);
      for (int i = 1; i < delimiter.length; i++) {
        if (in.read() != delimiter[i]) {
          in.reset();
          return false;
        }
      }
      return true;
    }

    /** Reads the rest of the boundary line: "--" marks the last part. */
    private void afterDelimiter() throws IOException {
      String rest = readLine();
      if (rest == null || rest.startsWith("--")) {
        finished = true;
      }
    }

    /** Skips the rest of the part. */
    @Override
    public void close() throws IOException {
      while (read() != -1) {
        // skip
      }
    }

    /** Closes the underlying stream, abandoning this and all later parts. */
    public void forceClose() throws IOException {
      ended = true;
      MimeReader.this.close();
    }
  }
}

package oracle.j2ee.ws.common.util;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * A writer that encodes characters onto a byte stream with a named encoding and remembers that
 * encoding's name as given, for writing it into XML declarations.
 */
public class OracleOutputStreamWriter extends OutputStreamWriter {

  private final String encodingName;

  public OracleOutputStreamWriter(OutputStream out, String encoding) throws UnsupportedEncodingException {
    super(out, encoding);
    this.encodingName = encoding;
  }

  /** The encoding name as passed to the constructor (for example "UTF-8", not "UTF8"). */
  @Override
  public String getEncoding() {
    return encodingName;
  }
}

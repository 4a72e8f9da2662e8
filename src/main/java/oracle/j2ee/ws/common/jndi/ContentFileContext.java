package oracle.j2ee.ws.common.jndi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.naming.NamingException;

/**
 * A {@link FileContext} whose files are looked up as their content (byte arrays) rather than as
 * {@link File}s.
 */
public class ContentFileContext extends FileContext {

  public ContentFileContext(File root) {
    super(root);
  }

  @Override
  protected Object objectFor(File file) throws NamingException {
    if (file.isDirectory()) {
      return newContext(file);
    }
    try {
      return Files.readAllBytes(file.toPath());
    } catch (IOException e) {
      NamingException ne = new NamingException("Cannot read " + file);
      ne.setRootCause(e);
      throw ne;
    }
  }

  @Override
  protected FileContext newContext(File dir) {
    return new ContentFileContext(dir);
  }
}

package oracle.j2ee.ws.common.jndi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * Reads descriptors from deployment naming contexts and finds the directories behind them.
 */
public final class ContextUtils {
  private ContextUtils() {
  }

  /**
   * The directory behind a file context; for any other context, with force, a new temporary
   * directory, else null.
   */
  public static File getFile(Context context, boolean force) {
    if (context instanceof FileContext) {
      return ((FileContext) context).getFile();
    }
    if (force) {
      try {
        return Files.createTempDirectory("ws-deploy").toFile();
      } catch (IOException e) {
        throw new IllegalStateException("Cannot create a deployment directory", e);
      }
    }
    return null;
  }

  /**
   * The sub-directory of {@link #getFile(Context, boolean)}; with force it is created. Null when
   * the context has no directory.
   */
  public static File getFile(Context context, String subDir, boolean force) {
    File dir = getFile(context, force);
    if (dir == null) {
      return null;
    }
    File f = subDir == null || subDir.isEmpty() ? dir : new File(dir, subDir);
    if (force) {
      f.mkdirs();
    }
    return f;
  }

  /**
   * The content of the named entry of the context (looked up as bytes, a stream or a file).
   * A missing entry gives null when ignore is set; otherwise, like a read failure, an
   * InstantiationException.
   */
  public static byte[] readFromContext(Context context, String name, boolean ignore)
      throws InstantiationException {
    try {
      Object o = context.lookup(name);
      if (o instanceof byte[]) {
        return (byte[]) o;
      }
      if (o instanceof InputStream) {
        try (InputStream in = (InputStream) o) {
          return in.readAllBytes();
        }
      }
      if (o instanceof File && ((File) o).isFile()) {
        return Files.readAllBytes(((File) o).toPath());
      }
      if (ignore) {
        return null;
      }
      throw new InstantiationException(name + " is not a file in the deployment context");
    } catch (NameNotFoundException e) {
      if (ignore) {
        return null;
      }
      throw new InstantiationException("Cannot find " + name + " in the deployment context");
    } catch (NamingException | IOException e) {
      throw new InstantiationException("Cannot read " + name + ": " + e.getMessage());
    }
  }
}

package oracle.j2ee.ws.common.wsdl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import javax.wsdl.xml.WSDLLocator;

import oracle.j2ee.ws.wsdl.xml.ImportResolver;

import org.xml.sax.InputSource;

/**
 * Base of the WSDL locators: it resolves import locations against the importing document and
 * hands each resolved location to {@link #getInputSource(String)}, which subclasses override to
 * read from their own stores. By default a location is read as a URL, or else as a file path.
 */
public class BaseWSDLLocator implements WSDLLocator {

  /** Location of the main WSDL. */
  protected String baseUri;
  /** Directory part of the main WSDL's location, ending with "/". */
  protected String baseUriPath;
  protected InputSource baseInputSource;
  /** The location most recently resolved. */
  protected String lastImportUri;
  /** Loader for class-path and metadata-store lookups; null means the context loader. */
  protected ClassLoader classLoader;

  public InputSource getBaseInputSource() {
    return baseInputSource;
  }

  public InputSource getImportInputSource(String parentLocation, String importLocation) {
    return getInputSource(resolve(parentLocation, importLocation));
  }

  public String getBaseURI() {
    return baseUri;
  }

  public String getLatestImportURI() {
    return lastImportUri;
  }

  /** Closes the stream of the main WSDL's input source. */
  public void close() {
    if (baseInputSource != null && baseInputSource.getByteStream() != null) {
      try {
        baseInputSource.getByteStream().close();
      } catch (IOException e) {
        // already closed or unusable; nothing left to release
      }
    }
  }

  /**
   * Resolves a location against the location of the importing document and returns its URL
   * together with the location as written.
   */
  public ImportResolver.URLAndPath getURLAndPath(String location, ImportResolver.URLAndPath basePath) {
    try {
      URL base = basePath != null ? basePath.getURL() : toURL(baseUri);
      URL url = base != null ? new URL(base, location) : toURL(location);
      return new ImportResolver.URLAndPath(url, location);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * Opens a resolved location: as a URL when it has a scheme, otherwise as a file path. The
   * stream of the returned source is null when the location cannot be read.
   */
  protected InputSource getInputSource(String location) {
    InputStream is = null;
    try {
      URL url = toURL(location);
      if (url != null) {
        is = url.openStream();
      }
    } catch (IOException e) {
      is = null;
    }
    InputSource source = new InputSource(is);
    source.setSystemId(location);
    lastImportUri = location;
    return source;
  }

  /** The directory part of a location, up to and including the last "/"; "" when there is none. */
  protected String getBaseUriFromPath(String path) {
    if (path == null) {
      return "";
    }
    int slash = path.replace('\\', '/').lastIndexOf('/');
    return slash < 0 ? "" : path.substring(0, slash + 1);
  }

  /** An absolute import location as it is; a relative one against the importing document. */
  protected String resolve(String parentLocation, String importLocation) {
    if (isAbsolute(importLocation)) {
      return importLocation;
    }
    String parent = parentLocation != null ? parentLocation : baseUri;
    return removeEmbeddedDotDots(getBaseUriFromPath(parent) + importLocation);
  }

  /**
   * Removes "." segments and folds "segment/.." pairs of a path or URL, so "a/b/../c" becomes
   * "a/c". Leading ".." segments that have nothing to fold stay.
   */
  public static String removeEmbeddedDotDots(String path) {
    if (path == null) {
      return null;
    }
    String[] segments = path.replace('\\', '/').split("/", -1);
    Deque<String> out = new ArrayDeque<String>();
    for (int i = 0; i < segments.length; i++) {
      String s = segments[i];
      boolean last = i == segments.length - 1;
      if (s.equals(".")) {
        if (last) {
          out.addLast("");
        }
        continue;
      }
      if (s.equals("..") && !out.isEmpty() && !out.peekLast().equals("..") && !out.peekLast().isEmpty()
          && !out.peekLast().endsWith(":")) {
        out.removeLast();
        if (last) {
          out.addLast("");
        }
        continue;
      }
      out.addLast(s);
    }
    StringBuilder sb = new StringBuilder();
    for (Iterator<String> it = out.iterator(); it.hasNext();) {
      sb.append(it.next());
      if (it.hasNext()) {
        sb.append('/');
      }
    }
    return sb.toString();
  }

  private static boolean isAbsolute(String location) {
    try {
      return new URI(location).isAbsolute() && location.indexOf(':') > 1;
    } catch (URISyntaxException e) {
      return false;
    }
  }

  private static URL toURL(String location) throws MalformedURLException {
    if (location == null) {
      return null;
    }
    if (isAbsolute(location)) {
      return new URL(location);
    }
    return new File(location).toURI().toURL();
  }
}

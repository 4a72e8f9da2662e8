package oracle.j2ee.ws.server.wsdl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Context;
import javax.wsdl.xml.WSDLLocator;

import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.webservices.portability.DeploymentAdapter;

import org.xml.sax.InputSource;

/**
 * Reads a WSDL and the documents it imports from a module's deployment context (the archive or
 * directory of the module, as a JNDI context), falling back to the class loader. Relative
 * imports are resolved against the importing document; absolute URLs are opened directly.
 */
public class ContextWSDLLocator implements WSDLLocator {
  /** Scheme of the URIs given to documents when the context has no directory on disk. */
  static final String CONTEXT_SCHEME = "context";

  private final String wsdlUri;
  private final Context context;
  private final ClassLoader classLoader;
  private final String baseURI;
  private String latestImportURI;
  private final List<InputStream> openStreams = new ArrayList<>();

  public ContextWSDLLocator(String wsdlUri, Context context) {
    this(wsdlUri, context, null);
  }

  public ContextWSDLLocator(String wsdlUri, Context context, ClassLoader classLoader) {
    this.wsdlUri = wsdlUri;
    this.context = context;
    this.classLoader = classLoader;
    this.baseURI = toURI(context, wsdlUri);
  }

  /**
   * The URI of a context path: a file: URI under the context's directory when it has one,
   * otherwise "context:/path".
   */
  static String toURI(Context context, String path) {
    String p = path.startsWith("/") ? path.substring(1) : path;
    File root = null;
    if (context != null) {
      try {
        root = getAdapter().getFile(context, false);
      } catch (RuntimeException e) {
        root = null;
      }
    }
    if (root != null) {
      return new File(root, p).toURI().toString();
    }
    return CONTEXT_SCHEME + ":/" + p;
  }

  private static DeploymentAdapter getAdapter() {
    return PlatformAdapterManager.getInstance().getDeploymentAdapter();
  }

  /**
   * Opens a document given by URI: context: URIs are read from the context (or class loader),
   * other absolute URIs through java.net.URL. Returns null when nothing is found.
   */
  static InputStream open(String uri, Context context, ClassLoader classLoader) throws IOException {
    if (uri.startsWith(CONTEXT_SCHEME + ":")) {
      String path = uri.substring(CONTEXT_SCHEME.length() + 1);
      while (path.startsWith("/")) {
        path = path.substring(1);
      }
      byte[] bytes = null;
      if (context != null) {
        try {
          bytes = getAdapter().readFromContext(context, path, true);
        } catch (InstantiationException e) {
          bytes = null;
        }
      }
      if (bytes != null) {
        return new ByteArrayInputStream(bytes);
      }
      return classLoader != null ? classLoader.getResourceAsStream(path) : null;
    }
    try {
      return new URI(uri).toURL().openStream();
    } catch (URISyntaxException | IllegalArgumentException e) {
      throw new IOException("Invalid document location: " + uri, e);
    }
  }

  private InputSource source(String uri) {
    try {
      InputStream in = open(uri, context, classLoader);
      if (in == null) {
        return null;
      }
      openStreams.add(in);
      InputSource is = new InputSource(in);
      is.setSystemId(uri);
      return is;
    } catch (IOException e) {
      return null;
    }
  }

  @Override
  public InputSource getBaseInputSource() {
    InputSource is = source(baseURI);
    if (is == null && classLoader != null) {
      InputStream in = classLoader.getResourceAsStream(wsdlUri.startsWith("/") ? wsdlUri.substring(1) : wsdlUri);
      if (in != null) {
        openStreams.add(in);
        is = new InputSource(in);
        is.setSystemId(baseURI);
      }
    }
    return is;
  }

  @Override
  public InputSource getImportInputSource(String parentLocation, String importLocation) {
    String resolved = resolve(parentLocation != null ? parentLocation : baseURI, importLocation);
    latestImportURI = resolved;
    return source(resolved);
  }

  /** Resolves a location against the URI of the document that refers to it. */
  static String resolve(String parent, String location) {
    try {
      URI loc = new URI(location);
      if (loc.isAbsolute()) {
        return location;
      }
      URI base = new URI(parent);
      // an opaque parent (a jar: location) does not resolve as a URI; java.net.URL resolves it
      return base.isOpaque() ? new URL(new URL(parent), location).toString() : base.resolve(loc).toString();
    } catch (URISyntaxException | MalformedURLException e) {
      return location;
    }
  }

  @Override
  public String getBaseURI() {
    return baseURI;
  }

  @Override
  public String getLatestImportURI() {
    return latestImportURI;
  }

  @Override
  public void close() {
    for (InputStream in : openStreams) {
      try {
        in.close();
      } catch (IOException e) {
        // already closed or unreadable; nothing more to release
      }
    }
    openStreams.clear();
  }
}

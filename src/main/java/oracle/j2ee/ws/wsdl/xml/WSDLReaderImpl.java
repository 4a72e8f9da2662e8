/*
 * Reads WSDL through wsdl4j's reader while producing the runtime's own definition objects, each
 * tagged with its DOM document and a schema-caching flag. When a connection configuration is set,
 * reads by location or with a base URI go through ConfiguredLocator. That locator resolves the
 * base document and each import with ImportResolver and opens them using the configuration's proxy
 * and timeouts. Both setters only affect reads started after they are called.
 */
package oracle.j2ee.ws.wsdl.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.xml.WSDLLocator;

import oracle.j2ee.ws.wsdl.DefinitionImpl;
import oracle.j2ee.ws.wsdl.factory.WSDLFactoryImpl;
import oracle.webservices.ConnectionConfig;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * wsdl4j's WSDL reader, building the runtime's {@link DefinitionImpl}s (each keeping the
 * document it was read from). With a connection configuration set, documents read by location
 * (the WSDL and its imports) are fetched through its proxy and timeouts.
 */
public class WSDLReaderImpl extends com.ibm.wsdl.xml.WSDLReaderImpl {

  private ConnectionConfig connectionConfig;
  /**
   * The default comes from DefinitionImpl at construction; parseDefinitions copies the current
   * value onto each definition it builds.
   */
  private boolean useSchemaCaching = DefinitionImpl.getDefaultUseSchemaCaching();

  public WSDLReaderImpl() {
    // Naming this factory makes the superclass create DefinitionImpl objects, so the instanceof
    // check in parseDefinitions normally succeeds.
    setFactoryImplName(WSDLFactoryImpl.class.getName());
  }

  public void setConnectionConfiguration(ConnectionConfig connectionConfig) {
    this.connectionConfig = connectionConfig;
  }

  /** Whether the definitions read cache the external schemas they read. */
  public void setUseSchemaCaching(boolean useSchemaCaching) {
    this.useSchemaCaching = useSchemaCaching;
  }

  @Override
  protected Definition parseDefinitions(String documentBaseURI, Element defEl, Map importedDefs) throws WSDLException {
    Definition def = super.parseDefinitions(documentBaseURI, defEl, importedDefs);
    // Definitions of any other type are returned without the document or caching flag.
    if (def instanceof DefinitionImpl) {
      ((DefinitionImpl) def).setDocument(defEl.getOwnerDocument());
      ((DefinitionImpl) def).setUseSchemaCaching(useSchemaCaching);
    }
    return def;
  }

  @Override
  public Definition readWSDL(String wsdlURI) throws WSDLException {
    return readWSDL(null, wsdlURI);
  }

  @Override
  public Definition readWSDL(String contextURI, String wsdlURI) throws WSDLException {
    if (connectionConfig == null) {
      return super.readWSDL(contextURI, wsdlURI);
    }
    try {
      // The context URI is resolved first, so a relative wsdlURI resolves against it; with no
      // context, wsdlURI must resolve on its own.
      ImportResolver.URLAndPath base = contextURI == null ? null : ImportResolver.resolve(null, contextURI);
      ImportResolver.URLAndPath target = ImportResolver.resolve(base, wsdlURI);
      // A null input source tells the locator to open the resolved URL itself.
      return super.readWSDL(new ConfiguredLocator(target.getURL().toString(), null));
    } catch (MalformedURLException e) {
      // A bad location becomes a WSDLException, so callers only handle the reader's usual
      // exception type.
      throw new WSDLException(WSDLException.OTHER_ERROR, "invalid WSDL location " + wsdlURI, e);
    }
  }

  @Override
  public Definition readWSDL(String documentBaseURI, InputSource inputSource) throws WSDLException {
    // Without a base URI there is nothing to resolve imports against, so the plain superclass read
    // is used.
    if (connectionConfig == null || documentBaseURI == null) {
      return super.readWSDL(documentBaseURI, inputSource);
    }
    return super.readWSDL(new ConfiguredLocator(documentBaseURI, inputSource));
  }

  /**
   * Locator that reads the base document (or takes it as given) and its imports through the
   * connection configuration.
   */
  private final class ConfiguredLocator implements WSDLLocator {

    private final String baseURI;
    private final InputSource baseSource;
    /**
     * This is overwritten by each import resolved, so it holds the most recent import.
     */
    private String latestImportURI;
    /**
     * This is set only when the locator opened the base document itself, so close never closes a
     * caller-supplied source.
     */
    private InputStream baseStream;

    ConfiguredLocator(String baseURI, InputSource baseSource) {
      this.baseURI = baseURI;
      this.baseSource = baseSource;
    }

    public InputSource getBaseInputSource() {
      if (baseSource != null) {
        // Filling in a missing system id lets relative references resolve against baseURI; an id
        // the caller set is kept.
        if (baseSource.getSystemId() == null) {
          baseSource.setSystemId(baseURI);
        }
        return baseSource;
      }
      try {
        baseStream = ImportResolver.open(ImportResolver.resolve(null, baseURI).getURL(), connectionConfig);
        InputSource source = new InputSource(baseStream);
        source.setSystemId(baseURI);
        return source;
      } catch (IOException e) {
        // I/O failures yield null rather than an exception.
        return null;
      }
    }

    public InputSource getImportInputSource(String parentLocation, String importLocation) {
      try {
        ImportResolver.URLAndPath parent = parentLocation == null ? null : ImportResolver.resolve(null, parentLocation);
        ImportResolver.URLAndPath resolved = ImportResolver.resolve(parent, importLocation);
        // This records the resolved absolute URL, not the import location as written in the
        // document.
        latestImportURI = resolved.getURL().toString();
        InputSource source = new InputSource(ImportResolver.open(resolved.getURL(), connectionConfig));
        source.setSystemId(latestImportURI);
        return source;
      } catch (IOException e) {
        return null;
      }
    }

    public String getBaseURI() {
      return baseURI;
    }

    public String getLatestImportURI() {
      return latestImportURI;
    }

    public void close() {
      if (baseStream != null) {
        try {
          baseStream.close();
        } catch (IOException e) {
          // nothing more to release
        }
      }
    }
  }
}

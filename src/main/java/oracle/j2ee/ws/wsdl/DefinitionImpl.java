package oracle.j2ee.ws.wsdl;

import java.util.HashMap;
import java.util.Map;

import javax.wsdl.WSDLException;

import com.ibm.wsdl.xml.WSDLWriterImpl;

import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaSchemaElement;

import org.w3c.dom.Document;

/**
 * A WSDL definition (wsdl4j's) that also keeps the DOM document it was read from and, when
 * schema caching is on, the external schemas already read for it, so that they are read once.
 */
public class DefinitionImpl extends com.ibm.wsdl.DefinitionImpl {

  private static final long serialVersionUID = 1L;

  private static volatile boolean defaultUseSchemaCaching = false;

  private boolean useSchemaCaching = defaultUseSchemaCaching;
  private transient Document document;
  private transient Map<String, SchemaSchemaElement> schemaCache;

  /**
   * Sets whether definitions created from now on cache the external schemas they read.
   */
  public static void setDefaultUseSchemaCaching(boolean useSchemaCaching) {
    defaultUseSchemaCaching = useSchemaCaching;
  }

  public static boolean getDefaultUseSchemaCaching() {
    return defaultUseSchemaCaching;
  }

  /** Turning caching off drops the schemas cached so far. */
  public synchronized void setUseSchemaCaching(boolean useSchemaCaching) {
    this.useSchemaCaching = useSchemaCaching;
    if (!useSchemaCaching) {
      schemaCache = null;
    }
  }

  /** The schema read earlier from the location, or null (always null when caching is off). */
  public synchronized SchemaSchemaElement getCachedSchema(String location) {
    return (useSchemaCaching && schemaCache != null) ? schemaCache.get(location) : null;
  }

  /** Keeps the schema read from the location, when caching is on. */
  public synchronized void cacheSchema(String location, SchemaSchemaElement schema) {
    if (!useSchemaCaching || location == null || schema == null) {
      return;
    }
    if (schemaCache == null) {
      schemaCache = new HashMap<String, SchemaSchemaElement>();
    }
    schemaCache.put(location, schema);
  }

  /** Records the document this definition was read from. */
  public void setDocument(Document document) {
    this.document = document;
  }

  /**
   * The document the definition was read from; for a definition built in memory, a document
   * written from it now.
   */
  public Document getDocument() {
    if (document == null) {
      try {
        return new WSDLWriterImpl().getDocument(this);
      } catch (WSDLException e) {
        throw new IllegalStateException("cannot write the WSDL definition " + getQName(), e);
      }
    }
    return document;
  }
}

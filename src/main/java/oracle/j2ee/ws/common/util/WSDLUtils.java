package oracle.j2ee.ws.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Import;
import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLLocator;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.j2ee.ws.wsdl.extensions.oracle.schema.SchemaExtension;
import oracle.webservices.ConnectionConfig;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * WSDL helpers over wsdl4j: reading (optionally through a proxy, with timeouts), copying,
 * finding imports, and working out which elements a message puts in the SOAP body.
 */
public final class WSDLUtils {

  private WSDLUtils() {
  }

  /**
   * Reads the WSDL at the URL, with its imports. The WSDL document itself is parsed with the XML
   * parser (oracle.xml.parser.v2), so that its elements, such as the schemas in its types, are
   * XMLElements. Without a URL there is no WSDL: null.
   */
  public static Definition getWSDLDefinition(URL wsdl) throws WSDLException {
    if (wsdl == null) {
      return null;
    }
    WSDLReader reader = newReader(false);
    try (InputStream in = wsdl.openStream()) {
      InputSource source = new InputSource(in);
      source.setSystemId(wsdl.toExternalForm());
      DOMParser parser = new DOMParser();
      parser.parse(source);
      return reader.readWSDL(wsdl.toExternalForm(), parser.getDocument());
    } catch (IOException | org.xml.sax.SAXException e) {
      throw new WSDLException(WSDLException.PARSER_ERROR, "Cannot read " + wsdl, e);
    }
  }

  /** Reads the WSDL at the URL, fetching it with the connection settings (proxy, timeouts). */
  public static Definition getWSDLDefinition(URL wsdl, ConnectionConfig config) throws WSDLException, IOException {
    return getWSDLDefinition(wsdl, false, config, null);
  }

  /**
   * Reads a WSDL. With a locator the locator supplies the documents; otherwise the URL is fetched
   * with the connection settings, when given, and imports are resolved against it. Without a
   * locator and a URL there is no WSDL: null.
   *
   * @param verbose whether wsdl4j reports its progress
   */
  public static Definition getWSDLDefinition(URL wsdl, boolean verbose, ConnectionConfig config,
                                             WSDLLocator locator) throws IOException, WSDLException {
    WSDLReader reader = newReader(verbose);
    if (locator != null) {
      return reader.readWSDL(locator);
    }
    if (wsdl == null) {
      return null;
    }
    if (config == null) {
      return reader.readWSDL(wsdl.toExternalForm());
    }
    try (InputStream in = open(wsdl, config)) {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      InputSource source = new InputSource(in);
      source.setSystemId(wsdl.toExternalForm());
      Document doc = factory.newDocumentBuilder().parse(source);
      return reader.readWSDL(wsdl.toExternalForm(), doc);
    } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
      throw new WSDLException(WSDLException.PARSER_ERROR, "Cannot parse " + wsdl, e);
    }
  }

  /**
   * A deep copy of the definition, made by writing it out and reading it back, so that changes
   * to the copy (such as rewritten addresses) leave the original alone.
   */
  public static Definition cloneWSDLDefinition(Definition def, boolean verbose) throws WSDLException {
    WSDLFactory factory = WSDLFactory.newInstance();
    Document doc = factory.newWSDLWriter().getDocument(def);
    WSDLReader reader = newReader(verbose);
    if (def.getExtensionRegistry() != null) {
      reader.setExtensionRegistry(def.getExtensionRegistry());
    }
    return reader.readWSDL(def.getDocumentBaseURI(), doc);
  }

  /**
   * The WSDL import, at any depth below the definition, whose location is the given one (or ends
   * with it); null when there is none.
   */
  public static Import getWsdlImport(Definition def, String location) {
    if (def == null || location == null) {
      return null;
    }
    return findImport(def, location, new ArrayList<Definition>());
  }

  private static Import findImport(Definition def, String location, List<Definition> seen) {
    if (seen.contains(def)) {
      return null;
    }
    seen.add(def);
    for (Object list : def.getImports().values()) {
      for (Object o : (List) list) {
        Import imp = (Import) o;
        String uri = imp.getLocationURI();
        if (uri != null && (uri.equals(location) || uri.endsWith("/" + location) || location.endsWith(uri))) {
          return imp;
        }
      }
    }
    for (Object list : def.getImports().values()) {
      for (Object o : (List) list) {
        Import imp = (Import) o;
        if (imp.getDefinition() != null) {
          Import found = findImport(imp.getDefinition(), location, seen);
          if (found != null) {
            return found;
          }
        }
      }
    }
    return null;
  }

  /**
   * The names of the elements the operation's request puts in the SOAP body: for document style
   * the elements of the body parts; for rpc style the wrapper named after the operation, in the
   * soap:body namespace (or the target namespace).
   */
  public static QName[] getInputBodyChildrenElements(String targetNamespace, BindingOperation bop,
                                                     boolean isDocumentStyle) {
    BindingInput bin = bop.getBindingInput();
    List ext = bin != null ? bin.getExtensibilityElements() : null;
    Message message = bop.getOperation().getInput() != null ? bop.getOperation().getInput().getMessage() : null;
    return bodyChildren(targetNamespace, bop.getName(), ext, message, isDocumentStyle);
  }

  /** As {@link #getInputBodyChildrenElements} for the response; the rpc wrapper is opResponse. */
  public static QName[] getOutputBodyChildrenElements(String targetNamespace, BindingOperation bop,
                                                      boolean isDocumentStyle) {
    BindingOutput bout = bop.getBindingOutput();
    List ext = bout != null ? bout.getExtensibilityElements() : null;
    Message message = bop.getOperation().getOutput() != null ? bop.getOperation().getOutput().getMessage() : null;
    return bodyChildren(targetNamespace, bop.getName() + "Response", ext, message, isDocumentStyle);
  }

  /** The elements of the fault message's parts, the children of the fault detail; null if none. */
  public static QName[] getFaultDetailChildrenElements(BindingOperation bop, Fault fault) {
    Message message = fault.getMessage();
    if (message == null) {
      return null;
    }
    List<QName> names = new ArrayList<QName>();
    for (Object o : message.getOrderedParts(null)) {
      Part part = (Part) o;
      if (part.getElementName() != null) {
        names.add(part.getElementName());
      }
    }
    return names.isEmpty() ? null : names.toArray(new QName[0]);
  }

  private static QName[] bodyChildren(String targetNamespace, String rpcWrapper, List extensibilityElements,
                                      Message message, boolean isDocumentStyle) {
    List partNames = null;
    String bodyNamespace = null;
    if (extensibilityElements != null) {
      for (Object o : extensibilityElements) {
        if (o instanceof SOAPBody) {
          partNames = ((SOAPBody) o).getParts();
          bodyNamespace = ((SOAPBody) o).getNamespaceURI();
        } else if (o instanceof SOAP12Body) {
          partNames = ((SOAP12Body) o).getParts();
          bodyNamespace = ((SOAP12Body) o).getNamespaceURI();
        }
      }
    }
    if (!isDocumentStyle) {
      String ns = bodyNamespace != null && bodyNamespace.length() > 0 ? bodyNamespace : targetNamespace;
      return new QName[] { new QName(ns != null ? ns : "", rpcWrapper) };
    }
    if (message == null) {
      return new QName[0];
    }
    List<QName> names = new ArrayList<QName>();
    Collection parts = message.getOrderedParts(partNames);
    for (Object o : parts) {
      Part part = (Part) o;
      if (part.getElementName() != null) {
        names.add(part.getElementName());
      } else {
        names.add(new QName("", part.getName()));
      }
    }
    return names.toArray(new QName[0]);
  }

  /**
   * A reader of the runtime's WSDL factory, with the schema model registered: xsd:schema elements
   * in wsdl:types are read as SchemaSchemaElements.
   */
  private static WSDLReader newReader(boolean verbose) throws WSDLException {
    WSDLFactory factory = WSDLFactory.newInstance("oracle.webservices.wsdl.WSDLFactoryImpl");
    WSDLReader reader = factory.newWSDLReader();
    ExtensionRegistry registry = factory.newPopulatedExtensionRegistry();
    SchemaExtension.registerSerializersAndTypes(registry);
    reader.setExtensionRegistry(registry);
    reader.setFeature("javax.wsdl.verbose", verbose);
    reader.setFeature("javax.wsdl.importDocuments", true);
    return reader;
  }

  private static InputStream open(URL url, ConnectionConfig config) throws IOException {
    URLConnection con;
    if (config.getProxyHost() != null && config.getProxyPort() > 0) {
      con = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.getProxyHost(), config.getProxyPort())));
    } else {
      con = url.openConnection();
    }
    con.setConnectTimeout(Math.max(0, config.getConnectTimeout()));
    con.setReadTimeout(Math.max(0, config.getReadTimeout()));
    if (con instanceof HttpURLConnection && ((HttpURLConnection) con).getResponseCode() >= 400) {
      throw new IOException("HTTP " + ((HttpURLConnection) con).getResponseCode() + " fetching " + url);
    }
    return con.getInputStream();
  }
}

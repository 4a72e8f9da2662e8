/*
 * Reads oracle-webservices.xml and webservices.xml from the module context into DOM elements and
 * hands both to a new JAX-WS EJB annotation parser through init. Each file is looked for under
 * WEB-INF then META-INF, and the first non-empty copy found is used.
 */
package oracle.j2ee.ws.server;

import java.io.ByteArrayInputStream;

import javax.naming.Context;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.j2ee.ws.common.tools.api.ValidationException;
import oracle.j2ee.ws.server.jaxws.EJBWebServiceAnnotationParser;
import oracle.j2ee.ws.server.jaxws.JaxWsEJBWebServiceAnnotationParser;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.webservices.portability.DeploymentAdapter;

import org.w3c.dom.Element;

/**
 * Creates the parser for web service annotations on session beans, initialised with the web
 * services descriptors (oracle-webservices.xml and webservices.xml, under WEB-INF or META-INF)
 * found in the module's context.
 */
public final class EJBWebServiceAnnotationParserFactory {

  /**
   * The order matters: a descriptor under WEB-INF is used in place of one under META-INF.
   */
  private static final String[] DIRS = {"WEB-INF/", "META-INF/"};

  private EJBWebServiceAnnotationParserFactory() {
  }

  /**
   * With a null context, nothing is read and the parser is initialised with two null elements.
   */
  public static EJBWebServiceAnnotationParser getEJBWebServiceAnnotationParser(Context context) throws ValidationException {
    EJBWebServiceAnnotationParser parser = new JaxWsEJBWebServiceAnnotationParser();
    Element proprietary = null;
    Element standard = null;
    if (context != null) {
      DeploymentAdapter adapter = PlatformAdapterManager.getInstance().getDeploymentAdapter();
      for (String dir : DIRS) {
        // Once a descriptor is found, later directories are not read for it.
        if (proprietary == null) {
          proprietary = parse(adapter, context, dir + "oracle-webservices.xml");
        }
        if (standard == null) {
          standard = parse(adapter, context, dir + "webservices.xml");
        }
      }
    }
    parser.init(proprietary, standard);
    return parser;
  }

  private static Element parse(DeploymentAdapter adapter, Context context, String path) throws ValidationException {
    try {
      byte[] bytes = adapter.readFromContext(context, path, true);
      // A missing or empty file gives null, so the search goes on to the next directory.
      if (bytes == null || bytes.length == 0) {
        return null;
      }
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Keeps namespace URIs on the parsed elements.
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
    } catch (Exception e) {
      // Any read or XML parse failure stops parser creation as a ValidationException.
      throw new ValidationException(e);
    }
  }
}

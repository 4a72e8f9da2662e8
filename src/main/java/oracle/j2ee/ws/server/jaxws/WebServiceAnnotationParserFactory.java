package oracle.j2ee.ws.server.jaxws;

import java.io.ByteArrayInputStream;

import javax.naming.Context;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.j2ee.ws.common.tools.api.ValidationException;
import oracle.j2ee.ws.server.portability.PlatformAdapterManager;
import oracle.webservices.portability.DeploymentAdapter;

import org.w3c.dom.Element;

/**
 * Creates the platform's web service annotation parser, initialised with the descriptors
 * (WEB-INF/oracle-webservices.xml and WEB-INF/webservices.xml) found in the module's context.
 */
public final class WebServiceAnnotationParserFactory {

  static final String PROPRIETARY_DD = "WEB-INF/oracle-webservices.xml";
  static final String STANDARD_DD = "WEB-INF/webservices.xml";

  private WebServiceAnnotationParserFactory() {
  }

  /**
   * A parser from the deployment adapter, given the root elements of the descriptors the context
   * holds (null for a missing one). A descriptor that cannot be read or parsed is reported as a
   * ValidationException.
   */
  public static WebServiceAnnotationParser getWebServiceAnnotationParser(Context context) throws ValidationException {
    DeploymentAdapter adapter = PlatformAdapterManager.getInstance().getDeploymentAdapter();
    WebServiceAnnotationParser parser = adapter.createWebServiceAnnotationParser();
    Element proprietary = null;
    Element standard = null;
    if (context != null) {
      proprietary = read(adapter, context, PROPRIETARY_DD);
      standard = read(adapter, context, STANDARD_DD);
    }
    parser.init(proprietary, standard);
    return parser;
  }

  private static Element read(DeploymentAdapter adapter, Context context, String name) throws ValidationException {
    try {
      byte[] bytes = adapter.readFromContext(context, name, true);
      if (bytes == null || bytes.length == 0) {
        return null;
      }
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
    } catch (Exception e) {
      throw new ValidationException(e);
    }
  }
}

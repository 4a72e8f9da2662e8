/* Stand-in for the platform's interceptor chain configuration: names a chain (such as the service chain) and the interceptors configured for it. */
package oracle.integration.platform.common.mgmt;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.fabric.common.mgmt.ConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The configuration of one kind of interceptor chain. Without a platform configuration store,
 * the interceptors of a chain are configured per web application, in {@link #CONFIG_FILE}:
 * <pre>
 * &lt;interceptor-chains&gt;
 *   &lt;chain name="service"&gt;
 *     &lt;interceptor class="..."/&gt;
 *   &lt;/chain&gt;
 * &lt;/interceptor-chains&gt;
 * </pre>
 */
public class InterceptorChainConfiguration {

  /** The web application file that lists the interceptors of each chain. */
  public static final String CONFIG_FILE = "/WEB-INF/interceptor-chains.xml";

  private final String name;

  public InterceptorChainConfiguration(String name) {
    this.name = name;
  }

  /** The chain's name, for example "service". */
  public String getName() {
    return name;
  }

  /**
   * The class names of the interceptors configured for this chain in the web application, in
   * running order; none when the application has no configuration file.
   *
   * @throws ConfigurationException if the file cannot be read
   */
  public List<String> getInterceptorClassNames(ServletContext servletContext)
      throws ConfigurationException {
    List<String> names = new ArrayList<String>();
    if (servletContext == null) {
      return names;
    }
    try (InputStream in = servletContext.getResourceAsStream(CONFIG_FILE)) {
      if (in == null) {
        return names;
      }
      NodeList chains = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
          .getDocumentElement().getElementsByTagName("chain");
      for (int i = 0; i < chains.getLength(); i++) {
        Element chain = (Element) chains.item(i);
        if (!name.equals(chain.getAttribute("name"))) {
          continue;
        }
        NodeList interceptors = chain.getElementsByTagName("interceptor");
        for (int j = 0; j < interceptors.getLength(); j++) {
          names.add(((Element) interceptors.item(j)).getAttribute("class").trim());
        }
      }
      return names;
    } catch (Exception e) {
      throw new ConfigurationException(CONFIG_FILE + ": " + e.getMessage());
    }
  }
}

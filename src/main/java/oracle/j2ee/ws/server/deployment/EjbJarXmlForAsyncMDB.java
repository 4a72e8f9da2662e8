package oracle.j2ee.ws.server.deployment;

import java.util.List;

import oracle.j2ee.ws.common.async.AsyncService;

/**
 * Writes the standard ejb-jar.xml entries of the message-driven beans that process the
 * asynchronous requests (and, when a response queue is used, the responses) of one endpoint.
 */
public class EjbJarXmlForAsyncMDB extends DescriptorElement {
  static final String REQUEST_MDB_CLASS = "oracle.j2ee.ws.server.jaxws.AsyncRequestProcessorMDB";
  static final String RESPONSE_MDB_CLASS = "oracle.j2ee.ws.server.jaxws.AsyncResponseProcessorMDB";

  private final WebServiceEndpoint m_endpoint;

  public EjbJarXmlForAsyncMDB(WebServiceEndpoint endpoint) {
    m_endpoint = endpoint;
  }

  public WebServiceEndpoint getEndpoint() {
    return m_endpoint;
  }

  /**
   * The message-driven entries of this endpoint: the request bean when this endpoint is the
   * first user of its request pool, the response bean likewise when the response queue is on.
   */
  public String toXML() {
    StringBuilder sb = new StringBuilder();
    AsyncService async = m_endpoint.getAsyncService();
    if (async == null) {
      return "";
    }
    String service = m_endpoint.getWebService().getName().getLocalPart();
    if (async.isFirstUsageOfRequestPool()) {
      appendMessageDriven(sb, service + "_AsyncRequestProcessorMDB", REQUEST_MDB_CLASS);
    }
    if (async.isResponseQueueEnabled() && async.isFirstUsageOfResponsePool()) {
      appendMessageDriven(sb, service + "_AsyncResponseProcessorMDB", RESPONSE_MDB_CLASS);
    }
    return sb.toString();
  }

  static void appendMessageDriven(StringBuilder sb, String ejbName, String ejbClass) {
    sb.append("    <message-driven>\n");
    sb.append("      ").append(getXMLElement("ejb-name", ejbName)).append('\n');
    sb.append("      ").append(getXMLElement("ejb-class", ejbClass)).append('\n');
    sb.append("      ").append(getXMLElement("messaging-type", "javax.jms.MessageListener")).append('\n');
    sb.append("      ").append(getXMLElement("transaction-type", "Container")).append('\n');
    sb.append("      ").append(getXMLElement("message-destination-type", "javax.jms.Queue")).append('\n');
    sb.append("    </message-driven>\n");
  }

  /** Wraps message-driven entries in an ejb-jar document. */
  static String wrap(CharSequence beans) {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<ejb-jar xmlns=\"" + NS_JAVAEE + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
        + " xsi:schemaLocation=\"" + NS_JAVAEE + " http://java.sun.com/xml/ns/javaee/ejb-jar_3_0.xsd\" version=\"3.0\">\n"
        + "  <enterprise-beans>\n" + beans + "  </enterprise-beans>\n</ejb-jar>\n";
  }

  /** One ejb-jar document with the beans of every entry. */
  public static String getMergedDDString(List<EjbJarXmlForAsyncMDB> entries) {
    StringBuilder beans = new StringBuilder();
    for (EjbJarXmlForAsyncMDB e : entries) {
      beans.append(e.toXML());
    }
    return wrap(beans);
  }
}

package oracle.j2ee.ws.server.deployment;

import java.util.List;

/**
 * Writes the standard ejb-jar.xml entry of the message-driven bean that receives the SOAP over
 * JMS requests of one endpoint (the project's JMS message listener).
 */
public class EjbJarXmlForSoapJmsMDB extends DescriptorElement {
  static final String SOAP_JMS_MDB_CLASS = "oracle.j2ee.ws.server.JmsMessageListener";

  private final WebServiceEndpoint m_endpoint;

  public EjbJarXmlForSoapJmsMDB(WebServiceEndpoint endpoint) {
    m_endpoint = endpoint;
  }

  public WebServiceEndpoint getEndpoint() {
    return m_endpoint;
  }

  /** The message-driven entry of this endpoint; empty without a SOAP/JMS transport. */
  public String toXML() {
    if (m_endpoint.getJMSTransportServiceFeature() == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    EjbJarXmlForAsyncMDB.appendMessageDriven(sb, m_endpoint.getWebService().getName().getLocalPart() + "_SoapJmsMDB",
                                             SOAP_JMS_MDB_CLASS);
    return sb.toString();
  }

  /** One ejb-jar document with the beans of every entry. */
  public static String getMergedDDString(List<EjbJarXmlForSoapJmsMDB> entries) {
    StringBuilder beans = new StringBuilder();
    for (EjbJarXmlForSoapJmsMDB e : entries) {
      beans.append(e.toXML());
    }
    return EjbJarXmlForAsyncMDB.wrap(beans);
  }
}

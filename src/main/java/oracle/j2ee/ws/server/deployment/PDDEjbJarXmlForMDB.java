package oracle.j2ee.ws.server.deployment;

import java.util.List;

/**
 * Base of the generators of the platform-specific (proprietary) EJB descriptor that deploys the
 * message-driven beans an endpoint needs (asynchronous processing, SOAP over JMS). Subclasses
 * write the entries for one endpoint and merge the entries of several endpoints into one file.
 */
public abstract class PDDEjbJarXmlForMDB extends DescriptorElement {

  /** The endpoint whose message-driven beans are described. */
  protected WebServiceEndpoint m_endpoint;

  protected PDDEjbJarXmlForMDB() {
  }

  public WebServiceEndpoint getWebServiceEndpoint() {
    return m_endpoint;
  }

  /** The descriptor entries (or whole document) for this endpoint. */
  public abstract String toXML();

  /**
   * Appends the entry of one message-driven bean, named after the web service plus
   * mdbNameSuffix, listening on queueName through connectionFactoryName.
   */
  protected abstract void addMDBForProcessing(StringBuffer buf, String mdbNameSuffix, String queueName,
                                              String connectionFactoryName, String providerUrl, String jmsAccessUser,
                                              int transTimeout, int initPoolSize, int maxPoolSize);

  /**
   * Appends a work manager with the given thread limits for a bean. Platforms without work
   * managers write nothing.
   */
  protected void addWorkManagerForMDB(StringBuffer buf, String wmName, int min, int max) {
  }

  /** One document holding the entries of every descriptor in the list. */
  public abstract String getMergedDDString(List<PDDEjbJarXmlForMDB> propMdbJarXmls);

  /** The file name of the generated descriptor, e.g. "weblogic-ejb-jar.xml". */
  protected abstract String getFileName();

  /** Records the file name of the generated descriptor on the runtime descriptor. */
  public abstract void setFileName(WebServicesDescriptor descriptor);
}

/*
 * Writes the WebSphere ibm-ejb-jar-bnd.xml binding entries for the message-driven beans that serve
 * asynchronous web service requests and responses. The constructor takes the endpoint and web
 * service from the generic ejb-jar descriptor. toXML emits this endpoint's message-driven
 * elements, and getMergedDDString wraps the entries of a whole list of descriptors in one
 * ejb-jar-bnd root. addMDBForProcessing writes one element per queue: the request queue and, when
 * enabled, the response queue. setFileName records the binding file name on the
 * WebServicesDescriptor.
 */
package oracle.j2ee.ws.server.deployment;

import java.util.List;

import oracle.j2ee.ws.common.async.AsyncService;
import oracle.j2ee.ws.common.util.QNameUtils;

/**
 * This pdd-ejb-jar of ibm-ejb-jar-bnd.xml is for support of async ws-addressing on WAS
 */

public class IBMEjbJarBndForAsyncMDB extends PDDEjbJarXmlForMDB {
  public static final String ELEMENT_IBM_EJB_JAR_BND = "EJBJarBinding";
  public static final String ELEMENT_EJB_JAR = "ejbJar";
  public static final String ELEMENT_EJB_BINDINGS = "ejbBindings";
  public static final String ELEMENT_EJB = "enterpriseBean";
  public static final String ELEMENT_RES_REF_BNDS = "resRefBindings";
  public static final String ELEMENT_BND_RES_REF = "bindingResourceRef";
  public static final String fileName = "ibm-ejb-jar-bnd.xml";

  
  private WebService m_webService;
  EjbJarXmlForAsyncMDB m_ejbJar;

  /**
   * toXML and addMDBForProcessing read m_endpoint and m_webService, which are set only when ejbJar
   * is non-null.
   */
  public IBMEjbJarBndForAsyncMDB(EjbJarXmlForAsyncMDB  ejbJar) {
    super();
    if (ejbJar != null) {
      m_endpoint = ejbJar.getEndpoint();
      m_webService = m_endpoint.getWebService();
      m_ejbJar = ejbJar;
    }
  }
 
  
  /**
   * Returns the message-driven entries for the request queue pool and,
   * when the response queue is enabled, the response queue pool.
   */
  public String toXML() {
    // The result is a fragment of message-driven elements, with no XML declaration or root
    // element.
    StringBuffer pdEjbJarBuf = new  StringBuffer();

    AsyncService asyncService = m_endpoint.getAsyncService();
    
    // add async ws service mdb (request queue) to the EjbJar deployDescriptor data
    String reqQueueName = asyncService.getJmsQueue();
    String reqConnectionFactoryName = asyncService.getJmsConnectionFactory();
    String  jmsAccessUser =  asyncService.getJmsAccessUser();
    // No provider URL is passed for either MDB.
    String providerUrl = null;
    
    // The request MDB is written only when the async service reports first usage of the request
    // pool; otherwise nothing is written for the request queue.
    if (asyncService.isFirstUsageOfRequestPool())
      addMDBForProcessing(pdEjbJarBuf, "_AsyncRequestProcessorMDB", reqQueueName, reqConnectionFactoryName, 
        providerUrl, jmsAccessUser, asyncService.getTransactionTimeoutSeconds(), 
        asyncService.getRequestProcessorInitPoolSize(), asyncService.getRequestProcessorMaxPoolSize());
    // also add async ws service mdb (response queue) to the EjbJar deployDescriptor data
    if (asyncService.isResponseQueueEnabled()  &&  asyncService.isFirstUsageOfResponsePool()) {
      String respQueueName = asyncService.getJmsResponseQueue();
      String respConnectionFactoryName = asyncService.getJmsResponseConnectionFactory();
      // The response MDB gets a transaction timeout of 0, while the request MDB gets the
      // configured timeout.
      addMDBForProcessing(pdEjbJarBuf, "_AsyncResponseProcessorMDB", respQueueName, respConnectionFactoryName, 
            providerUrl, jmsAccessUser,  
            0, asyncService.getResponseProcessorInitPoolSize(), asyncService.getResponseProcessorMaxPoolSize());
    }
    
    return pdEjbJarBuf.toString();
  }
  
  /**
   * Writes one message-driven element, named from the local part of the web service QName plus the
   * suffix, with its activation spec and queue. Example: service local part "Echo" with suffix
   * "_AsyncRequestProcessorMDB" gives the name "Echo_AsyncRequestProcessorMDB", spec
   * "eas/JrfAsyncReqAS" and the request queue as destination. Any other suffix selects
   * "eas/JrfAsyncRespAS". Values are concatenated as they are, without XML escaping.
   */
  protected void addMDBForProcessing(StringBuffer pdEjbJarBuf, String mdbNameSuffix, String queueName, String connectionFactoryName, 
            String providerUrl, String jmsAccessUser, 
             int transTimeout, int initPoolSize, int maxPoolSize) {
    // provide an WAS  activation spec for these MDBs ( 1 for request queue, 1 for repsonse queue)
    String activationSpec ="_AsyncRequestProcessorMDB".equals(mdbNameSuffix) ? "eas/JrfAsyncReqAS": "eas/JrfAsyncRespAS"; 
    pdEjbJarBuf.append("  <message-driven name=\"" + QNameUtils.getLocalPart(m_webService.getName()) + mdbNameSuffix + "\">\n");
    pdEjbJarBuf.append("    <jca-adapter\n");
    pdEjbJarBuf.append("      activation-spec-binding-name=\""+ activationSpec+ "\"\n");
    pdEjbJarBuf.append("      destination-binding-name=\"" + queueName + "\"/>\n");
    pdEjbJarBuf.append("  </message-driven>\n");
  }

  /**
   * Writes the XML declaration and ejb-jar-bnd root once. For every non-null entry it then repeats
   * toXML's request and response logic against that entry's endpoint. Each entry's own
   * addMDBForProcessing override writes its elements, so the output follows that entry's class.
   * Null entries are skipped, and an empty list gives a root with no children.
   */
  public String getMergedDDString(List<PDDEjbJarXmlForMDB> propMdbJarXmls) {
    // write out the <ejb-jar-bnd> root containing each MDB's need: <message-driven> 
    StringBuffer pdEjbJarBuf = new  StringBuffer();
    pdEjbJarBuf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    pdEjbJarBuf.append("<ejb-jar-bnd xmlns=\"http://websphere.ibm.com/xml/ns/javaee\"\n");
    pdEjbJarBuf.append("    xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n");
    pdEjbJarBuf.append("    xsi:schemaLocation=\"http://websphere.ibm.com/xml/ns/javaee http://websphere.ibm.com/xml/ns/javaee/ibm-ejb-jar-bnd_1_0.xsd\"\n");
    pdEjbJarBuf.append("    version=\"1.0\">\n");
    
    for (PDDEjbJarXmlForMDB e: propMdbJarXmls) {
        if (e != null) {
          AsyncService asyncService = e.m_endpoint.getAsyncService();
          String reqQueueName = asyncService.getJmsQueue();
          String reqConnectionFactoryName = asyncService.getJmsConnectionFactory();
          String  jmsAccessUser =  asyncService.getJmsAccessUser();
          String providerUrl = null;
          
          if (asyncService.isFirstUsageOfRequestPool())
            e.addMDBForProcessing(pdEjbJarBuf, "_AsyncRequestProcessorMDB", reqQueueName, reqConnectionFactoryName, 
              providerUrl, jmsAccessUser, asyncService.getTransactionTimeoutSeconds(), 
              asyncService.getRequestProcessorInitPoolSize(), asyncService.getRequestProcessorMaxPoolSize());
          // also add async ws service mdb (response queue) to the EjbJar deployDescriptor data
          if (asyncService.isResponseQueueEnabled()  &&  asyncService.isFirstUsageOfResponsePool()) {
            String respQueueName = asyncService.getJmsResponseQueue();
            String respConnectionFactoryName = asyncService.getJmsResponseConnectionFactory();
            e.addMDBForProcessing(pdEjbJarBuf, "_AsyncResponseProcessorMDB", respQueueName, respConnectionFactoryName, 
                providerUrl, jmsAccessUser,  
                0, asyncService.getResponseProcessorInitPoolSize(), asyncService.getResponseProcessorMaxPoolSize());
          }

          
        }
    }

    pdEjbJarBuf.append("</ejb-jar-bnd>\n");   
    return pdEjbJarBuf.toString();
  }
  
  protected String getFileName(){
    return fileName;
  }
  
  /**
   * getFileName is protected and can be overridden; a null result leaves aResult unchanged. In
   * this class it returns fileName, which is recorded as the async MDB descriptor file name.
   */
  public void setFileName(WebServicesDescriptor aResult) {
    String fileName =  getFileName();
    if (fileName != null) {
      aResult.setProprietaryAsyncMDBDescriptorFileName(fileName);
    }
  }

  
}

/*
 * Writes the WebSphere ibm-ejb-jar-bnd.xml binding entries for message-driven beans that receive
 * SOAP over JMS for an endpoint. toXML emits a message-driven element for this endpoint's JMS
 * transport feature. getMergedDDString wraps the entries of a list of descriptors in one
 * ejb-jar-bnd root. Both take the activation spec from the feature's activation configuration,
 * falling back to a default. addMDBForProcessing writes each element, and setFileName records the
 * binding file name on the WebServicesDescriptor.
 */
package oracle.j2ee.ws.server.deployment;

import com.oracle.webservices.api.jms.JMSTransportServiceFeature;

import java.util.List;
import java.util.StringTokenizer;

import oracle.j2ee.ws.common.util.QNameUtils;

/**
 * This pdd-ejb-jar of ibm-ejb-jar-bnd.xml is for support of JAXWS SOAP-JMS transport on WAS
 */
public class IBMEjbJarBndForSoapJmsMDB extends PDDEjbJarXmlForMDB {
  public static final String ELEMENT_IBM_EJB_JAR_BND = "EJBJarBinding";
  public static final String ELEMENT_EJB_JAR = "ejbJar";
  public static final String ELEMENT_EJB_BINDINGS = "ejbBindings";
  public static final String ELEMENT_EJB = "enterpriseBean";
  public static final String ELEMENT_RES_REF_BNDS = "resRefBindings";
  public static final String ELEMENT_BND_RES_REF = "bindingResourceRef";
  public static final String FILENAME = "ibm-ejb-jar-bnd.xml";

  /**
   * The prefix searched for in the activation config tokens; the text after it becomes the
   * activation spec.
   */
  private String wasActivationSpecPropName = "activationSpec=";
  /**
   * Used whenever the activation config is null or has no token starting with activationSpec=.
   */
  private String wasActivationSpecDefaultVal = "eas/JrfSoapjmsReqAS";
  private WebService m_webService;
  EjbJarXmlForSoapJmsMDB m_ejbJar;

  /**
   * toXML and addMDBForProcessing read m_endpoint and m_webService, which are set only when ejbJar
   * is non-null.
   */
  public IBMEjbJarBndForSoapJmsMDB(EjbJarXmlForSoapJmsMDB  ejbJar) {
    super();
    if (ejbJar != null) {
      m_endpoint = ejbJar.getEndpoint();
      m_webService = m_endpoint.getWebService();
      m_ejbJar = ejbJar;
    }
  }
  
  /**
   * Returns the message-driven entry for the SOAP-JMS request destination,
   * or an empty string when the endpoint has no JMS transport feature.
   */
  public String toXML() {
    StringBuffer pdEjbJarBuf = new  StringBuffer();

    JMSTransportServiceFeature jmsfeature =  m_endpoint.getJMSTransportServiceFeature();
    if (jmsfeature != null) {
      
      String destName = jmsfeature.getDestinationName();
      String runAsPrin = jmsfeature.getRunAsPrincipal();
      
      String activationSpec = wasActivationSpecDefaultVal;
      String activationConfig = jmsfeature.getActivationConfig();
      if (activationConfig != null) {
        // Splits tokens on semicolons, commas and spaces, and the first token starting with the
        // prefix wins. Example: "destinationType=javax.jms.Queue;activationSpec=eas/MyAS" yields
        // "eas/MyAS".
        StringTokenizer stk = new StringTokenizer(activationConfig, ";, ");
        while (stk.hasMoreTokens()) {
          String tok = stk.nextToken();
          if (tok.startsWith(wasActivationSpecPropName)) {
            // wspolicy property value  should be like: "activationSpec=eas/JrfSoapjmsReqAS"
            activationSpec = tok.substring(wasActivationSpecPropName.length()).trim();
            break;
          }
        }
      }
      
      // add soapJms  mdb (request queue) to the ibm EjbJar deployDescriptor data
      addMDBForProcessing(pdEjbJarBuf, "_SoapJmsMDB", destName, activationSpec, 
                jmsfeature.getJndiURL(),
                runAsPrin,
                0, 0, 0);
        
    }

    return pdEjbJarBuf.toString();
  }
  
  /**
   * Example: service local part "Quote" with suffix "_SoapJmsMDB", destination "jms/QuoteQueue"
   * and spec "eas/JrfSoapjmsReqAS" writes a message-driven element named "Quote_SoapJmsMDB", bound
   * to that spec and destination. Values are concatenated without XML escaping.
   */
  protected void addMDBForProcessing(StringBuffer pdEjbJarBuf, String mdbNameSuffix, String destName, String activationSpec, 
            String providerUrl, String runAsPrin, 
             int transTimeout, int initPoolSize, int maxPoolSize) {
    // bind the MDB to its WAS activation spec and destination
    pdEjbJarBuf.append("  <message-driven name=\"" + QNameUtils.getLocalPart(m_webService.getName()) + mdbNameSuffix + "\">\n");
    pdEjbJarBuf.append("    <jca-adapter\n");
    pdEjbJarBuf.append("      activation-spec-binding-name=\""+ activationSpec+ "\"\n");
    pdEjbJarBuf.append("      destination-binding-name=\"" + destName + "\"/>\n");
    pdEjbJarBuf.append("  </message-driven>\n");
  }

  /**
   * Writes the XML declaration and ejb-jar-bnd root once. For each non-null entry whose endpoint
   * has a JMS transport feature, it then repeats toXML's logic and calls that entry's own
   * addMDBForProcessing. Null entries and entries without the feature add nothing.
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
          JMSTransportServiceFeature jmsfeature = e.getWebServiceEndpoint().getJMSTransportServiceFeature();
          if (jmsfeature != null) {
            String destName = jmsfeature.getDestinationName();
            
            // The prefix and default come from this object, not from the entry being written.
            String activationSpec = wasActivationSpecDefaultVal;
            String activationConfig = jmsfeature.getActivationConfig();
            if (activationConfig != null) {
              StringTokenizer stk = new StringTokenizer(activationConfig, ";, ");
              while (stk.hasMoreTokens()) {
                String tok = stk.nextToken();
                if (tok.startsWith(wasActivationSpecPropName)) {
                  // wspolicy property value  should be like: "activationSpec=eas/JrfSoapjmsReqAS"
                  activationSpec = tok.substring(wasActivationSpecPropName.length()).trim();
                  break;
                }
              }
            }
            
            
            String runAsPrin = jmsfeature.getRunAsPrincipal();
            
            e.addMDBForProcessing(pdEjbJarBuf, "_SoapJmsMDB", destName, activationSpec, 
                    jmsfeature.getJndiURL(),
                    runAsPrin,
                    0, 0, 0);
          }
        }
    }

    pdEjbJarBuf.append("</ejb-jar-bnd>\n");   
    return pdEjbJarBuf.toString();
  }
  
  protected String getFileName(){
    return FILENAME;
  }
  
  /**
   * A null from an overriding getFileName leaves aResult unchanged. Here FILENAME is recorded as
   * the SOAP-JMS MDB descriptor file name.
   */
  public void setFileName(WebServicesDescriptor aResult) {
    String fileName =  getFileName();
    if (fileName != null) {
      aResult.setProprietarySoapJmsMDBDescriptorFileName(fileName);
    }
  }

  
}

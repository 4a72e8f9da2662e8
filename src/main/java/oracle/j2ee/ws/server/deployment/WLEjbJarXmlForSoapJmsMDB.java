/*
 * Builds the text of a weblogic-ejb-jar.xml deployment descriptor that declares a message-driven
 * bean for a SOAP over JMS endpoint. The constructor keeps the endpoint and its web service. toXML
 * reads the endpoint's JMS transport feature and passes its destination, connection factory,
 * run-as principal and timeout to addMDBForProcessing, which appends one weblogic-enterprise-bean
 * element to a shared buffer. getMergedDDString does the same for a list of descriptors inside a
 * single root element, and setFileName records the descriptor file name on a
 * WebServicesDescriptor.
 */
package oracle.j2ee.ws.server.deployment;

import com.oracle.webservices.api.jms.JMSTransportServiceFeature;

import java.util.List;

import oracle.j2ee.ws.common.util.QNameUtils;

/**
 * Represents WebLogic-specific element String for SoapJMS endpoints. Used in
 * generating weblogic-ejb-jar.xml.
 * 
 */
public class WLEjbJarXmlForSoapJmsMDB extends PDDEjbJarXmlForMDB {
    public static final String ELEMENT_WL_EJB_JAR = "weblogic-ejb-jar";

    public static final String ELEMENT_WL_ENTERPRISE_BEAN = "weblogic-enterprise-bean";

    public static final String ELEMENT_WL_EJB_NAME = "ejb-name";

    public static final String ELEMENT_MSG_DRIVEN_DESCR = "message-driven-descriptor";

    public static final String ELEMENT_DEST_JNDI_NAME = "destination-jndi-name";

    public static final String ELEMENT_CONN_FACTORY_JNDI_NAME = "connection-factory-jndi-name";

    public static final String ELEMENT_JNDI_NAME = "jndi-name";

    public static final String ELEMENT_PROVIDER_URL = "provider-url";

    /**
     * Namespace and schema attributes written on the root element by both toXML and
     * getMergedDDString.
     */
    private static final String NS_AND_SCHEMA_STRING = "xmlns=\""
            + "http://www.bea.com/ns/weblogic/10.0" + "\" xmlns:xsi="
            + "\"http://www.w3.org/2001/XMLSchema-instance\"\n"
            + "xsi:schemaLocation=\"" + "http://www.bea.com/ns/weblogic/10.0" + " "
            + "http://www.bea.com/ns/weblogic/10.0" + "/" + "weblogic-ejb-jar.xsd" + "\"";

    // Added for timeout
    private static final String ELEMENT_TRANS_DESCR = "transaction-descriptor";

    private static final String ELEMENT_TRANS_TIMEOUT = "trans-timeout-seconds";

    /**
     * File name returned by getFileName and registered by setFileName.
     */
    private String fileName = "weblogic-ejb-jar.xml";

    private static final int DEFAULT_INIT_POOL_SIZE = 1;

    private static final int DEFAULT_MAX_POOL_SIZE = 16;

    /**
     * Divisor that turns the JMS time-to-live into whole seconds for the transaction timeout.
     */
    private static final int ONE_THOUSAND = 1000;

    /**
     * Web service whose name gives both the ejb-name and the jndi-name of the bean; it is set only
     * when the constructor receives an endpoint.
     */
    private WebService m_webService;
    
    /**
     * toXML and addMDBForProcessing dereference the endpoint and its service, so they need this
     * constructor to have been given a non-null endpoint.
     */
    public WLEjbJarXmlForSoapJmsMDB(WebServiceEndpoint endpoint) {
        if (endpoint != null) {
            super.m_endpoint = endpoint;
            m_webService = endpoint.getWebService();
        }
    }

    @Override
    public String toXML() {
        StringBuffer wlEjbJarBuf = new StringBuffer();
        wlEjbJarBuf.append("<" + ELEMENT_WL_EJB_JAR + " " + NS_AND_SCHEMA_STRING + ">\n");

        // Without a JMS transport feature the result is only an empty root element.
        JMSTransportServiceFeature jmsfeature = m_endpoint.getJMSTransportServiceFeature();
        if (jmsfeature != null) {
            String destName = jmsfeature.getDestinationName();
            String connectionFactoryName = jmsfeature.getJndiConnectionFactoryName();
            String runAsPrin = jmsfeature.getRunAsPrincipal();
            // Integer division truncates, so a time-to-live of 2500 gives 2 and anything under
            // 1000 gives 0, which suppresses the transaction-descriptor.
            int timeoutSec = (int) (jmsfeature.getTimeToLive()/ONE_THOUSAND);
            // Passing pool sizes of 0 makes addMDBForProcessing leave out the pool element.
            addMDBForProcessing(wlEjbJarBuf, "_SoapJmsMDB", destName, connectionFactoryName, jmsfeature.getJndiURL(), runAsPrin, timeoutSec, 
                                0 , 0);
        }
        wlEjbJarBuf.append("</" + ELEMENT_WL_EJB_JAR + ">\n");
        
        return wlEjbJarBuf.toString();
    }

    // Please see super class method.
    @Override
    protected void addMDBForProcessing(StringBuffer wlEjbJarBuf, String mdbNameSuffix, 
            String destName, String connectionFactoryName, String providerUrl,
            String runAsPrin, int transTimeout, int initPoolSize, int maxPoolSize) {

        // The children are appended in a fixed order: ejb-name, message-driven-descriptor, an
        // optional transaction-descriptor, jndi-name, then an optional run-as-principal-name.
        wlEjbJarBuf.append("  <" + ELEMENT_WL_ENTERPRISE_BEAN + ">\n");
        QNameUtils.codeThatMustBeRevisited();
        // The bean name is the local part of the service name plus the suffix, so a service named
        // Hello with suffix _SoapJmsMDB gives Hello_SoapJmsMDB.
        wlEjbJarBuf.append("    "
                + getXMLElement(ELEMENT_WL_EJB_NAME, 
                        QNameUtils.getLocalPart(m_webService.getName()) + mdbNameSuffix)
                + "\n");

        wlEjbJarBuf.append("    " + "<" + ELEMENT_MSG_DRIVEN_DESCR + ">"
                + "\n");

        // The pool is written only when both sizes are positive; for example 1 and 16 produce it,
        // while a 0 for either size leaves it out.
        if ((initPoolSize > 0) && (maxPoolSize > 0)) {
            wlEjbJarBuf.append("      " + "<pool>" + "\n");
            wlEjbJarBuf
                    .append("      "
                            + "  "
                            + "<initial-beans-in-free-pool>"
                            + initPoolSize
                            + "</initial-beans-in-free-pool>"
                            + "\n");
            wlEjbJarBuf
                    .append("      "
                            + "  "
                            + "<max-beans-in-free-pool>"
                            + maxPoolSize
                            + "</max-beans-in-free-pool>"
                            + "\n");
            wlEjbJarBuf.append("      " + "</pool>" + "\n");
        }
        wlEjbJarBuf
                .append("      "
                        + getXMLElement(ELEMENT_DEST_JNDI_NAME, destName)
                        + "\n");
        wlEjbJarBuf.append("      "
                + getXMLElement(ELEMENT_CONN_FACTORY_JNDI_NAME,
                        connectionFactoryName) + "\n");
        wlEjbJarBuf.append("    " + "</" + ELEMENT_MSG_DRIVEN_DESCR + ">"
                + "\n");

        // A timeout of zero or less writes no transaction-descriptor.
        if (transTimeout > 0) {
            wlEjbJarBuf.append("    " + "<" + ELEMENT_TRANS_DESCR + ">" + "\n");
            wlEjbJarBuf.append("      "
                    + getXMLElement(ELEMENT_TRANS_TIMEOUT, 
                            Integer.toString(transTimeout)) + "\n");
            wlEjbJarBuf.append("    " + "</" + ELEMENT_TRANS_DESCR + ">" + "\n");
        }

        QNameUtils.codeThatMustBeRevisited();
        // The jndi-name repeats the value used for ejb-name.
        wlEjbJarBuf.append("    "
                + getXMLElement(ELEMENT_JNDI_NAME,
                        QNameUtils.getLocalPart(m_webService.getName()
                                )+mdbNameSuffix) + "\n");

        // A null or blank principal writes nothing; otherwise the value is written without
        // surrounding whitespace.
        if ((null != runAsPrin) && (!runAsPrin.trim().isEmpty())) {
            wlEjbJarBuf.append("    " + 
                    "<" + "run-as-principal-name" + ">" + 
                             runAsPrin.trim() + "</" +  
                             "run-as-principal-name" + ">"); 
            wlEjbJarBuf.append("\n");
        }
        wlEjbJarBuf.append("  </" + ELEMENT_WL_ENTERPRISE_BEAN + ">\n");
    }
    
    
    @Override
    public String getMergedDDString(List<PDDEjbJarXmlForMDB> propMdbJarXmls) {

        // As per weblogic ejbjar dtd it should always be updated in the dtd order
        StringBuffer wlEjbJarBuf = new StringBuffer();
        wlEjbJarBuf.append("<" + ELEMENT_WL_EJB_JAR + " " + NS_AND_SCHEMA_STRING + ">\n");

        // Null entries are skipped, and an empty list yields only the root element; each entry's
        // own addMDBForProcessing writes its bean into this one buffer.
        for (PDDEjbJarXmlForMDB e : propMdbJarXmls) {
            if (e != null) {
                // Endpoints without a JMS transport feature contribute no bean.
                JMSTransportServiceFeature jmsfeature = e.getWebServiceEndpoint().getJMSTransportServiceFeature();
                if (jmsfeature != null) {
                    String destName = jmsfeature.getDestinationName();
                    String connectionFactoryName = jmsfeature.getJndiConnectionFactoryName();
                    String runAsPrin = jmsfeature.getRunAsPrincipal();
                    // Seconds are derived the same way as in toXML, truncating the time-to-live
                    // divided by 1000.
                    int timeoutSec = (int) (jmsfeature.getTimeToLive()/ONE_THOUSAND);
                    // No provider URL and no pool sizes are passed here
                    e.addMDBForProcessing(wlEjbJarBuf, "_SoapJmsMDB", destName, connectionFactoryName, null, runAsPrin, timeoutSec, 
                            0 , 0);
                }
            }
        }
        
        wlEjbJarBuf.append("</" + ELEMENT_WL_EJB_JAR + ">\n");
        return wlEjbJarBuf.toString();
   }
    
    @Override
    protected String getFileName() {
        return fileName;
    }

    /**
     * Registers the SOAP/JMS MDB descriptor file name with the given descriptor.
     */
    @Override
    public void setFileName(WebServicesDescriptor aResult) {
        // The descriptor is updated only when a file name is present.
        String fName = getFileName();
        if (fName != null) {
            aResult.setProprietarySoapJmsMDBDescriptorFileName(fName);
        }
    }
}

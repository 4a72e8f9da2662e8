/*
 * Builds the text of a WebLogic ejb-jar deployment descriptor that declares message-driven beans
 * for an endpoint's asynchronous request and response JMS queues, each normally paired with a work
 * manager that bounds its threads. toXML covers the single endpoint held by this instance, while
 * getMergedDDString walks a list of descriptor builders and writes one document for all of them,
 * optionally appending work-manager nodes taken from a DOM. Both paths open the root element with
 * fixed namespace and schema attributes, append beans through addMDBForProcessing and work
 * managers through addWorkManagerForMDB into one StringBuffer, then close the root. A bean's
 * default dispatch-policy and its generated work manager share the name "WM_" plus the service's
 * local name plus the bean suffix, which is what links the two.
 */
package oracle.j2ee.ws.server.deployment;

import java.io.StringWriter;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.j2ee.ws.common.async.AsyncService;
import oracle.j2ee.ws.common.util.QNameUtils;
import oracle.j2ee.ws.server.DeploymentMessages;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Relies on the inherited m_endpoint field and getXMLElement helper; m_webService caches the
 * endpoint's web service so every generated bean, JNDI and work-manager name can be built from its
 * local name.
 */
public class WLEjbJarXmlForAsyncMDB extends PDDEjbJarXmlForMDB {

    public static final String ELEMENT_WL_EJB_JAR = "weblogic-ejb-jar";
    public static final String ELEMENT_WL_ENTERPRISE_BEAN = "weblogic-enterprise-bean";
    public static final String ELEMENT_WL_EJB_NAME = "ejb-name";
    public static final String ELEMENT_MSG_DRIVEN_DESCR = "message-driven-descriptor";
    public static final String ELEMENT_DEST_JNDI_NAME = "destination-jndi-name";
    public static final String ELEMENT_CONN_FACTORY_JNDI_NAME = "connection-factory-jndi-name";
    public static final String ELEMENT_PROVIDER_URL = "provider-url";
    public static final String ELEMENT_JNDI_NAME = "jndi-name";
    public static final String ELEMENT_WORK_MANAGER = "work-manager";
    public static final String ELEMENT_DISPATCH_POLICY = "dispatch-policy";

    /**
     * Attributes placed on every root opening tag; the embedded newline puts the
     * xsi:schemaLocation attribute on a second line of that tag.
     */
    private static final String NS_AND_SCHEMA_STRING =
        "xmlns=\"http://www.bea.com/ns/weblogic/10.0\" " +
        "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
        "xsi:schemaLocation=\"" +
        "http://www.bea.com/ns/weblogic/10.0 " +
        "http://www.bea.com/ns/weblogic/10.0/weblogic-ejb-jar.xsd\"";

    /**
     * Element names for the optional transaction block, which is written only for a non-zero
     * timeout.
     */
    private static final String ELEMENT_TRANS_DESCR = "transaction-descriptor";
    private static final String ELEMENT_TRANS_TIMEOUT = "trans-timeout-seconds";

    /**
     * Default name handed out by getFileName and passed on to the descriptor by setFileName.
     */
    private String fileName = "weblogic-ejb-jar.xml";

    /**
     * Shared by generated work-manager names and default dispatch-policy values, so the two stay
     * equal as long as both are built from this constant.
     */
    private static final String WORK_MANAGER_PREFIX = "WM_";
    /**
     * Used as the min-threads count of every generated work manager; the max count comes from the
     * matching pool's max size.
     */
    private static final int DEFAULT_MIN_THREADS = 1;
    /**
     * Exact text NodetoString searches for; an element written with attributes or a namespace
     * prefix does not match, and then the whole serialized text is kept.
     */
    private static final String WORK_MANAGER_ITEAM = "<work-manager>";

    private WebService m_webService;

    /**
     * With a null endpoint neither m_endpoint nor m_webService is assigned here.
     */
    public WLEjbJarXmlForAsyncMDB(WebServiceEndpoint endpoint) {
        if (endpoint != null) {
            m_endpoint = endpoint;
            m_webService = endpoint.getWebService();
        }
    }

    @Override
    public String toXML() {
        StringBuffer wlEjbJarBuf = new StringBuffer();

        wlEjbJarBuf.append("<" + ELEMENT_WL_EJB_JAR +
                           " " + NS_AND_SCHEMA_STRING +
                           ">\n");

        // Supplies the queue and connection factory names, pool sizes, timeout and the first-usage
        // flags that decide what is written below.
        AsyncService asyncService = m_endpoint.getAsyncService();

        // For request queue (e.g. _Add):
        //   - Add MDB and Work Manager if this is 1st endpoint using this pool.
        String reqQueueName = asyncService.getJmsQueue();
        String reqConnectionFactoryName =
            asyncService.getJmsConnectionFactory();
        String jmsAccessUser =
            asyncService.getJmsAccessUser();

        // Bean and work manager are written only when this flag is set, so endpoints sharing one
        // request pool do not each add the same pair.
        if (asyncService.isFirstUsageOfRequestPool()) {
            // This nine-argument call delegates with a null dispatch policy, so the bean's
            // dispatch-policy becomes the work-manager name written just after it.
            addMDBForProcessing(wlEjbJarBuf, // buf
                                "_AsyncRequestProcessorMDB", // mdbNameSuffix
                                reqQueueName, // queueName
                                reqConnectionFactoryName, // connectionFactoryName
                                null, // providerUrl
                                jmsAccessUser, // jmsAccessUser
                                asyncService.getTransactionTimeoutSeconds(), // transTimeout
                                asyncService.getRequestProcessorInitPoolSize(), // initPoolSize
                                asyncService.getRequestProcessorMaxPoolSize()); // maxPoolSize
            // Example: a service local name "Calc" with max pool size 10 gives work manager
            // "WM_Calc_AsyncRequestProcessorMDB" with min count 1 and max count 10, the same name
            // the bean above uses as its dispatch-policy.
            addWorkManagerForMDB(wlEjbJarBuf, // buf
                                 WORK_MANAGER_PREFIX +
                                 QNameUtils.getLocalPart(m_webService.getName()) +
                                 "_AsyncRequestProcessorMDB", // wmName
                                 DEFAULT_MIN_THREADS, // min
                                 asyncService.getRequestProcessorMaxPoolSize()); // max
        }

        // For response queue (e.g. _AddResp):
        //   - Only if the response queue is enabled.
        //   - Add MDB and Work Manager if this is 1st endpoint using this pool.
        if (asyncService.isResponseQueueEnabled() && asyncService.isFirstUsageOfResponsePool()) {
            // Response queue settings are read only inside this branch, so they are not consulted
            // when the response queue is disabled.
            String respQueueName = asyncService.getJmsResponseQueue();
            String respConnectionFactoryName =
                asyncService.getJmsResponseConnectionFactory();

            // A timeout of 0 keeps the transaction block out of the response bean; the access user
            // is the same one read for the request side.
            addMDBForProcessing(wlEjbJarBuf, // buf
                                "_AsyncResponseProcessorMDB", // mdbNameSuffix
                                respQueueName, // queueName
                                respConnectionFactoryName, // connectionFactoryName
                                null, // providerUrl
                                jmsAccessUser, // jmsAccessUser
                                0, // transTimeout
                                asyncService.getResponseProcessorInitPoolSize(), // initPoolSize
                                asyncService.getResponseProcessorMaxPoolSize()); // maxPoolSize

            addWorkManagerForMDB(wlEjbJarBuf, // buf
                                 WORK_MANAGER_PREFIX +
                                 QNameUtils.getLocalPart(m_webService.getName()) +
                                 "_AsyncResponseProcessorMDB", // wmName
                                 DEFAULT_MIN_THREADS, // min
                                 asyncService.getResponseProcessorMaxPoolSize()); // max
        }

        wlEjbJarBuf.append("</" + ELEMENT_WL_EJB_JAR + ">\n");

        return wlEjbJarBuf.toString();
    }

    /**
     * Writes one work-manager element whose constraints are named wmName plus "_min" and "_max";
     * e.g. wmName "WM_Calc_AsyncRequestProcessorMDB", min 1, max 10 yields constraint names ending
     * in "_min" and "_max" with counts 1 and 10. Counts are written exactly as given.
     */
    @Override
    protected void addWorkManagerForMDB(StringBuffer wlEjbJarBuf,
                                        String wmName,
                                        int min,
                                        int max) {

        wlEjbJarBuf.append("  <" + ELEMENT_WORK_MANAGER + ">\n");

        wlEjbJarBuf.append("    " +
                           getXMLElement("name", wmName) + "\n");

        wlEjbJarBuf.append("    <min-threads-constraint>\n");

        wlEjbJarBuf.append("      " +
                           getXMLElement("name", wmName + "_min") + "\n");

        wlEjbJarBuf.append("      " +
                           getXMLElement("count", // name
                                         Integer.toString(min)) + "\n");

        wlEjbJarBuf.append("    </min-threads-constraint>\n");

        wlEjbJarBuf.append("    <max-threads-constraint>\n");

        wlEjbJarBuf.append("      " +
                           getXMLElement("name", wmName + "_max") + "\n");

        wlEjbJarBuf.append("      " +
                           getXMLElement("count", // name
                                         Integer.toString(max)) + "\n");

        wlEjbJarBuf.append("    </max-threads-constraint>\n");

        wlEjbJarBuf.append("  </" + ELEMENT_WORK_MANAGER + ">\n");
    }

    /**
     * Serializes a DOM node with a default identity Transformer and returns the text from the
     * first "<work-manager>" onward, or all of it without the XML declaration when that exact
     * tag is absent. A null node yields an empty string. Transformer setup or
     * transform failures are rethrown unchecked, carrying only the message.
     */
    private String NodetoString(Node node) {
        Transformer transformer = null;
        if (node != null) {
            try {
                // A new factory and transformer are created on every call; the identity
                // transformer copies the node unchanged apart from dropping the declaration.
                transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }

            if (transformer != null) {
                try {
                    StringWriter sw = new StringWriter();
                    transformer.transform(new DOMSource(node),
                                          new StreamResult(sw));
                    String result = sw.toString();
                    // skip anything the transformer emits before the element
                    int index = result.indexOf(WORK_MANAGER_ITEAM);
                    return result.substring(Math.max(index, 0));
                } catch (TransformerException te) {
                    throw new RuntimeException(te.getMessage());
                }
            }
        }
        return new String("");
    }

    /**
     * Appends each non-null node of the list after two spaces of indent and ends it with a
     * newline; a null or empty list appends nothing. The indent applies only to the first line of
     * each serialized node.
     */
    protected void addWorkManagerForMDB(StringBuffer wlEjbJarBuf,
                                        NodeList workManagerNodeList) {
        if (workManagerNodeList != null) {
            Node work;
            String workString;
            for (int item = 0; item < workManagerNodeList.getLength();
                 item++) {
                work = workManagerNodeList.item(item);
                if (work != null) {
                    workString = NodetoString(work);
                    wlEjbJarBuf.append("  ");
                    wlEjbJarBuf.append(workString);
                    wlEjbJarBuf.append("\n");
                }
            }
        }
    }

    /**
     * Delegates with a null dispatch policy, so beans written through this overload always point
     * at the generated work-manager name.
     */
    @Override
    protected void addMDBForProcessing(StringBuffer wlEjbJarBuf,
                                       String mdbNameSuffix,
                                       String queueName,
                                       String connectionFactoryName,
                                       String providerUrl,
                                       String jmsAccessUser,
                                       int transTimeout,
                                       int initPoolSize,
                                       int maxPoolSize) {
        addMDBForProcessing(wlEjbJarBuf, mdbNameSuffix, queueName,
                            connectionFactoryName, providerUrl, jmsAccessUser,
                            transTimeout, initPoolSize, maxPoolSize, null);
    }

    /**
     * Appends one weblogic-enterprise-bean element in a fixed order: ejb-name, message-driven
     * block with pool sizes, destination and connection factory, optional transaction block,
     * jndi-name, optional run-as principal and dispatch-policy.
     */
    protected void addMDBForProcessing(StringBuffer wlEjbJarBuf,
                                       String mdbNameSuffix,
                                       String queueName,
                                       String connectionFactoryName,
                                       String providerUrl,
                                       String jmsAccessUser,
                                       int transTimeout,
                                       int initPoolSize,
                                       int maxPoolSize,
                                       String dispatchPolicy) {

        wlEjbJarBuf.append("  <" + ELEMENT_WL_ENTERPRISE_BEAN + ">\n");

        wlEjbJarBuf.append("    ");
        QNameUtils.codeThatMustBeRevisited();
        // ejb-name is the service local name plus the suffix, e.g.
        // "Calc_AsyncResponseProcessorMDB"; the jndi-name below is built the same way.
        wlEjbJarBuf.append(getXMLElement(ELEMENT_WL_EJB_NAME, // name
                                         QNameUtils.getLocalPart(m_webService.getName()) +
                                         mdbNameSuffix) + "\n");

        wlEjbJarBuf.append("    <" + ELEMENT_MSG_DRIVEN_DESCR + ">\n");
        wlEjbJarBuf.append("      <" + "pool" + ">\n");
        // Pool sizes are concatenated straight into the tags instead of going through
        // getXMLElement.
        wlEjbJarBuf.append("      " + "  <" + "initial-beans-in-free-pool" + ">" + initPoolSize + "</" + "initial-beans-in-free-pool" + ">\n");
        wlEjbJarBuf.append("      " + "  <" + "max-beans-in-free-pool" + ">" + maxPoolSize + "</" + "max-beans-in-free-pool" + ">\n");
        wlEjbJarBuf.append("      </" + "pool" + ">\n");

        // Queue and connection factory names fill the destination and connection-factory JNDI
        // elements as given.
        wlEjbJarBuf.append("      " +
                           getXMLElement(ELEMENT_DEST_JNDI_NAME, queueName) + "\n");

        wlEjbJarBuf.append("      " +
                           getXMLElement(ELEMENT_CONN_FACTORY_JNDI_NAME,
                                         connectionFactoryName) + "\n");

        // Every call in this class passes null here, so provider-url is left out of the beans it
        // writes.
        if (providerUrl != null) {
            wlEjbJarBuf.append("      " +
                               getXMLElement(ELEMENT_PROVIDER_URL,
                                             providerUrl) + // value
                               "\n");
        }

        wlEjbJarBuf.append("    </" +
                           ELEMENT_MSG_DRIVEN_DESCR + ">\n");

        // Zero means no transaction block; response beans always pass 0, so only request beans can
        // carry a timeout.
        if (transTimeout != 0) {
            wlEjbJarBuf.append("    <" + ELEMENT_TRANS_DESCR + ">\n");

            wlEjbJarBuf.append("      " +
                               getXMLElement(ELEMENT_TRANS_TIMEOUT,
                                             Integer.toString(transTimeout)) + "\n");

            wlEjbJarBuf.append("    </" +
                               ELEMENT_TRANS_DESCR + ">\n");
        }

        wlEjbJarBuf.append("    ");
        QNameUtils.codeThatMustBeRevisited();
        wlEjbJarBuf.append(getXMLElement(ELEMENT_JNDI_NAME, // name
                                         QNameUtils.getLocalPart(m_webService.getName()) +
                                         mdbNameSuffix) + "\n");
        // A null, empty or whitespace-only user leaves run-as-principal-name out; a non-blank
        // value is inserted as given, untrimmed.
        if (jmsAccessUser != null && !jmsAccessUser.trim().isEmpty()) {
            wlEjbJarBuf.append("    " +
                               "<run-as-principal-name>" + jmsAccessUser + "</run-as-principal-name>" +
                               "\n");
        }

        wlEjbJarBuf.append("    ");
        // dispatch-policy is always written: an explicit policy is used as given, otherwise the
        // name follows the same "WM_" plus local name plus suffix pattern that the generated work
        // manager uses.
        if (dispatchPolicy != null) {
            wlEjbJarBuf.append(getXMLElement(ELEMENT_DISPATCH_POLICY,
                                             dispatchPolicy));
        } else {
            wlEjbJarBuf.append(getXMLElement(ELEMENT_DISPATCH_POLICY,
                                             WORK_MANAGER_PREFIX +
                                             QNameUtils.getLocalPart(m_webService.getName()) +
                                             mdbNameSuffix));
        }
        wlEjbJarBuf.append("\n");

        wlEjbJarBuf.append("  </" +
                           ELEMENT_WL_ENTERPRISE_BEAN + ">\n");
    }

    /**
     * Same as the two-argument form with no extra work-manager nodes to append.
     */
    @Override
    public String getMergedDDString(List<PDDEjbJarXmlForMDB> propMdbJarXmls) {
        return getMergedDDString(propMdbJarXmls, null);
    }

    /**
     * Unlike toXML, each list entry supplies its own endpoint and async settings, and a dispatch
     * policy set on an entry replaces the generated work manager for that bean.
     */
    public String getMergedDDString(List<PDDEjbJarXmlForMDB> propMdbJarXmls,
                                    NodeList workManagerNodeList) {
        StringBuffer wlEjbJarBuf = new StringBuffer();

        wlEjbJarBuf.append("<" + ELEMENT_WL_EJB_JAR +
                           " " + NS_AND_SCHEMA_STRING +
                           ">\n");

        // Null entries are skipped; this instance's own endpoint is used only if it appears in the
        // list.
        for (PDDEjbJarXmlForMDB e : propMdbJarXmls) {
            if (e != null) {
                AsyncService asyncService = e.m_endpoint.getAsyncService();

                // For request queue (e.g. _Add):
                //   - Add MDB if this is 1st endpoint using this pool.
                //   - Add Work Manager if no dispatch policy is set.
                String reqQueueName = asyncService.getJmsQueue();
                String reqConnectionFactoryName =
                    asyncService.getJmsConnectionFactory();
                String jmsAccessUser =
                    asyncService.getJmsAccessUser();

                if (asyncService.isFirstUsageOfRequestPool()) {
                    // Only instances of this class reach the ten-argument overload that accepts
                    // the request dispatch policy; other builders use their own nine-argument
                    // addMDBForProcessing.
                    if (e instanceof WLEjbJarXmlForAsyncMDB) {
                        WLEjbJarXmlForAsyncMDB wlEjbJarXmlForAsyncMDB =
                            (WLEjbJarXmlForAsyncMDB)e;

                        wlEjbJarXmlForAsyncMDB.addMDBForProcessing(wlEjbJarBuf, // buf
                                                                   "_AsyncRequestProcessorMDB", // mdbNameSuffix
                                                                   reqQueueName, // queueName
                                                                   reqConnectionFactoryName, // connectionFactoryName
                                                                   null, // providerUrl
                                                                   jmsAccessUser, // jmsAccessUser
                                                                   asyncService.getTransactionTimeoutSeconds(), // transTimeout
                                                                   asyncService.getRequestProcessorInitPoolSize(), // initPoolSize
                                                                   asyncService.getRequestProcessorMaxPoolSize(), // maxPoolSize
                                                                   asyncService.getReqDispatchPolicy()); // dispatchPolicy
                    } else {
                        e.addMDBForProcessing(wlEjbJarBuf, // buf
                                              "_AsyncRequestProcessorMDB", // mdbNameSuffix
                                              reqQueueName, // queueName
                                              reqConnectionFactoryName, // connectionFactoryName
                                              null, // providerUrl
                                              jmsAccessUser, // jmsAccessUser
                                              asyncService.getTransactionTimeoutSeconds(), // transTimeout
                                              asyncService.getRequestProcessorInitPoolSize(), // initPoolSize
                                              asyncService.getRequestProcessorMaxPoolSize()); // maxPoolSize
                        // Clearing the policy on the entry's AsyncService makes the check below
                        // emit a work manager for this bean, and the service keeps no request
                        // dispatch policy afterwards.
                        asyncService.setReqDispatchPolicy(null);
                    }
                    // With a policy set, the bean already names that policy and no work manager is
                    // generated; with none, e.g. local name "Calc",
                    // "WM_Calc_AsyncRequestProcessorMDB" is added to match the bean's default
                    // dispatch-policy.
                    if (asyncService.getReqDispatchPolicy() == null) {
                        // Names come from this entry's endpoint, not from this instance's
                        // m_webService, so each bean and its work manager share the entry's
                        // service local name.
                        e.addWorkManagerForMDB(wlEjbJarBuf, // buf
                                               WORK_MANAGER_PREFIX +
                                               QNameUtils.getLocalPart(e.m_endpoint.getWebService().getName()) +
                                               "_AsyncRequestProcessorMDB", // wmName
                                               DEFAULT_MIN_THREADS, // min
                                               asyncService.getRequestProcessorMaxPoolSize()); // max
                    }
                }

                // For response queue (e.g. _AddResp):
                //   - Add MDB if this is 1st endpoint using this pool.
                //   - Add Work Manager if no dispatch policy is set.
                if (asyncService.isResponseQueueEnabled() && asyncService.isFirstUsageOfResponsePool()) {
                    // Read only when the response queue is enabled and this entry is the first
                    // user of the response pool.
                    String respQueueName = asyncService.getJmsResponseQueue();
                    String respConnectionFactoryName =
                        asyncService.getJmsResponseConnectionFactory();

                    // Same split as the request side, passing the response dispatch policy and a
                    // zero timeout.
                    if (e instanceof WLEjbJarXmlForAsyncMDB) {
                        WLEjbJarXmlForAsyncMDB wlEjbJarXmlForAsyncMDB =
                            (WLEjbJarXmlForAsyncMDB)e;

                        wlEjbJarXmlForAsyncMDB.addMDBForProcessing(wlEjbJarBuf, // buf
                                                                   "_AsyncResponseProcessorMDB", // mdbNameSuffix
                                                                   respQueueName, // queueName
                                                                   respConnectionFactoryName, // connectionFactoryName
                                                                   null, // providerUrl
                                                                   jmsAccessUser, // jmsAccessUser
                                                                   0, // transTimeout
                                                                   asyncService.getResponseProcessorInitPoolSize(), // initPoolSize
                                                                   asyncService.getResponseProcessorMaxPoolSize(), // maxPoolSize
                                                                   asyncService.getRespDispatchPolicy()); // dispatchPolicy
                    } else {
                        e.addMDBForProcessing(wlEjbJarBuf, // buf
                                              "_AsyncResponseProcessorMDB", // mdbNameSuffix
                                              respQueueName, // queueName
                                              respConnectionFactoryName, // connectionFactoryName
                                              null, // providerUrl
                                              jmsAccessUser, // jmsAccessUser
                                              0, // transTimeout
                                              asyncService.getResponseProcessorInitPoolSize(), // initPoolSize
                                              asyncService.getResponseProcessorMaxPoolSize()); // maxPoolSize
                        // As on the request side, clearing the response policy forces a generated
                        // work manager below and leaves the service without one.
                        asyncService.setRespDispatchPolicy(null);
                    }
                    // A set response policy means the bean refers to that policy and no work
                    // manager is generated for it.
                    if (asyncService.getRespDispatchPolicy() == null) {
                        e.addWorkManagerForMDB(wlEjbJarBuf,
                                               WORK_MANAGER_PREFIX +
                                               QNameUtils.getLocalPart(e.m_endpoint.getWebService().getName()) +
                                               "_AsyncResponseProcessorMDB", // wmName
                                               DEFAULT_MIN_THREADS, // min
                                               asyncService.getResponseProcessorMaxPoolSize()); // max
                    }
                }

            }

        }

        // Supplied work-manager nodes come after all generated beans and work managers and before
        // the root element closes.
        if (workManagerNodeList != null &&
            workManagerNodeList.getLength() > 0) {
            // append the user defined work manager entries
            DeploymentMessages.copyWorkManager();
            // Appended through the NodeList overload, which serializes each node with
            // NodetoString.
            addWorkManagerForMDB(wlEjbJarBuf, workManagerNodeList);
        }

        wlEjbJarBuf.append("</" + ELEMENT_WL_EJB_JAR + ">\n");

        return wlEjbJarBuf.toString();
    }

    @Override
    protected String getFileName() {
        return fileName;
    }

    @Override
    public void setFileName(WebServicesDescriptor descriptor) {
        String fileName = getFileName();
        if (fileName != null)
            descriptor.setProprietaryAsyncMDBDescriptorFileName(fileName);
    }
}

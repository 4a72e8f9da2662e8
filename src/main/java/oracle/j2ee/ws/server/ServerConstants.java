package oracle.j2ee.ws.server;

import javax.xml.namespace.QName;

/**
 * This class holds constants that are server-side specific
 */
public class ServerConstants {

	/**
	 * Every QName below shares this namespace. QName equality compares both the namespace and the
	 * local part, so changing this value changes every key built from it.
	 */
	public static final String ORACLE_WS_RUNTIME = "http://www.oracle.com/xml/ns/jax-rpc/ri/runtime"; 
	
	// context properties
	public static final QName QNAME_STORED_PROCEDURE_DB_JNDI_NAME = new QName(ORACLE_WS_RUNTIME, "databaseJndiName");
	public static final QName QNAME_EJB_JNDI_NAME = new QName(ORACLE_WS_RUNTIME, "ejbJndiName");
	public static final QName QNAME_CORBA_ORB_INITIAL_HOST = new QName(ORACLE_WS_RUNTIME, "ORBInitialHost");
	public static final QName QNAME_CORBA_ORB_INITIAL_PORT = new QName(ORACLE_WS_RUNTIME, "ORBInitialPort");
	public static final QName QNAME_CORBA_ORB_DEFAULT_INIT_REF = new QName(ORACLE_WS_RUNTIME, "ORBDefaultInitRef");
	public static final QName QNAME_CORBA_ORB_INIT_REF = new QName(ORACLE_WS_RUNTIME, "ORBInitRef");
	public static final QName QNAME_CORBA_NAME_URL = new QName(ORACLE_WS_RUNTIME, "corbanameURL");
	public static final QName QNAME_CORBA_OBJECT_PATH = new QName(ORACLE_WS_RUNTIME, "corbaObjectPath");
    
    
    /**
     * The following are valid JMS Proprieties for executing web service.
     */
    /** The JNDI name of the resource that represents the JMS connection
     * factory. */
    public static final QName FACTORY_NAME_PROP =  new QName(ORACLE_WS_RUNTIME , "connection-factory-resource-ref") ;
    /** The JNDI name of the resource that represents the JMS queue that is
     * used to send and receive messages. */
    public static final QName QUEUE_RESOURCE_REF_PROP =  new QName(ORACLE_WS_RUNTIME , "queue-resource-ref") ;
    /** The JNDI name of the topic that is used to send and receive
     * messages. */
    public static final QName TOPIC_RESOURCE_REF_PROP =  new QName(ORACLE_WS_RUNTIME , "topic-resource-ref") ;
    /** The JNDI name of the resource that represents the JMS connection
     * factory to be obtained via the JNDI lookup. */
    public static final QName RETURN_FACTORY_NAME_PROP =  new QName(ORACLE_WS_RUNTIME , "reply-to-connection-factory-resource-ref") ;
    /** The JNDI name of the resource that represents the JMS queue that is
     * used by the server to send the JMS response when the consumer record
     * would not have the reply-to query property defined in the service
     * WSDL. */
    public static final QName RETURN_QUEUE_RESOURCE_REF_PROP = 
      new QName(ORACLE_WS_RUNTIME , 
              "reply-to-queue-resource-ref") ;
    /** The JNDI name of the resource that represents the JMS topic that is
     * used by the server to send the JMS response when the consumer record
     * would not have the reply-to query property defined in the service
     * WSDL. */
    public static final QName RETURN_TOPIC_RESOURCE_REF_PROP =  new QName(ORACLE_WS_RUNTIME , "reply-to-topic-resource-ref") ;
    /** The JNDI name of the resource that represents the JMS topic
     *  subscriber name. */
    public static final QName TOPIC_SUBSCRIPTION_NAME =  new QName(ORACLE_WS_RUNTIME , "topic-subscription-name") ;
    /** Transport prop containing the web service operation. */
    public static final QName OPERATION = new QName(ORACLE_WS_RUNTIME, "operation") ;
    /** It contains the receive-timeout property that can be used to change the
     * default response timeout. */
    public static final QName RECEIVE_TIMEOUT = new QName(ORACLE_WS_RUNTIME, "receive-timeout") ;
    /** Persistent or non persistent message. */
    public static final QName DELIVERY_MODE = new QName(ORACLE_WS_RUNTIME , "jms-delivery-mode" );
    /** Priority */
    public static final QName PRIORITY = new QName(ORACLE_WS_RUNTIME , "jms-priority");
    /** Expiration */
    public static final QName EXPIRATION = new QName(ORACLE_WS_RUNTIME , "jms-expiration");
    /** Type of messaging framework. */
    public static final QName MESSAGE_TYPE =  new QName(ORACLE_WS_RUNTIME , "jms-message-type");
    /**
     * Property name for service implementation.
     */
    public static final String JAXRPC_SERVICE_IMPL_PROPERTY_NAME = "oracle.webservices.jaxrpc.ServiceImpl";


    /**
     * Property name for a service interface implementation, which will be accessible from a web service implementation.
     */
    public static final String JAXRPC_SERVICE_INTERFACE_PROPERTY_NAME = "oracle.webservices.jaxrpc.ServiceInterface";


    /**
     * URI for the XML Schema import to be added to the document taken from
     * the DocumentSource when the Source can not be represented as DOM
     */
    public static final String IMPORT_SCHEMA_URI_ATTRIBUTE_NAME = "oracle.webservices.provider.import.schema.uri";
    
    /**
     * These header and suffix values are compared as literal strings, so their case and spelling
     * must stay as they are.
     */
    public static final String WS_FORWARD_SERVLET_NAME_SUFFIX = "WSForward";
    
    public static final String HEADER_WL_PATH_TRIM = "WL-PATH-TRIM";
    public static final String HEADER_WL_PATH_PREPEND = "WL-PATH-PREPEND";
    
    public static final String WS_LIFE_CYCLE_INIT_PARAMETER_NAME = "com.oracle.webservices.api.lifecycle.SOAPLifeCycleListener"; 
    

}

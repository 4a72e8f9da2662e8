package oracle.j2ee.ws.common.async;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.oracle.webservices.api.AsyncWebServiceFeature;

import oracle.j2ee.ws.common.jaxb.ServiceRefMapping;
import oracle.j2ee.ws.common.jaxws.ServiceDelegateImpl;

/**
 * The asynchronous-service configuration of an endpoint: the JMS queues and connection factories
 * that carry its requests and responses, the processor pools, the transaction settings and the
 * callback (response) client. It is read from the {@code <async>} element of
 * oracle-webservices.xml, whose child elements are named like the properties
 * ({@code <jms-queue>}, {@code <enable-transaction>}, ...), or from an
 * {@link AsyncWebServiceFeature}.
 */
public class AsyncService {
  /** Whether the asynchronous phases are measured with DMS events (system property
   * oracle.j2ee.ws.common.async.dms, true unless set to false). */
  public static boolean dmsForAsync =
      Boolean.parseBoolean(System.getProperty("oracle.j2ee.ws.common.async.dms", "true"));

  private String jmsQueue;
  private String jmsConnectionFactory;
  private String jmsResponseQueue;
  private String jmsResponseConnectionFactory;
  private String jmsAccessUser;
  private String messageSelector;
  private boolean responseQueueEnabled = true;
  private boolean enableTransaction;
  private boolean responseQueueEnableTransaction;
  private int transactionTimeoutSeconds;
  private int requestProcessorInitPoolSize;
  private int requestProcessorMaxPoolSize;
  private int responseProcessorInitPoolSize;
  private int responseProcessorMaxPoolSize;
  private String responseServiceRefName;
  private boolean responsesEnabledToNonAnonymousRequest = true;
  private String responsePartnerLinkRole;
  private QName responsePortTypeName;
  private String reqDispatchPolicy;
  private String respDispatchPolicy;
  private boolean remote;
  private boolean firstUsageOfRequestPool = true;
  private boolean firstUsageOfResponsePool = true;
  private String requestPoolKey;
  private String responsePoolKey;
  private ServiceRefMapping serviceRefMapping;
  private ServiceDelegateImpl callbackService;

  /** Reads the configuration from the descriptor's {@code <async>} element. */
  public AsyncService(Element element) {
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
      String value = n.getTextContent().trim();
      switch (name) {
        case "jms-queue": jmsQueue = value; break;
        case "jms-connection-factory": jmsConnectionFactory = value; break;
        case "jms-response-queue": jmsResponseQueue = value; break;
        case "jms-response-connection-factory": jmsResponseConnectionFactory = value; break;
        case "jms-access-user": jmsAccessUser = value; break;
        case "message-selector": messageSelector = value; break;
        case "response-queue-enabled": responseQueueEnabled = bool(value); break;
        case "enable-transaction": enableTransaction = bool(value); break;
        case "response-queue-enable-transaction": responseQueueEnableTransaction = bool(value); break;
        case "transaction-timeout-seconds": transactionTimeoutSeconds = Integer.parseInt(value); break;
        case "request-processor-init-pool-size": requestProcessorInitPoolSize = Integer.parseInt(value); break;
        case "request-processor-max-pool-size": requestProcessorMaxPoolSize = Integer.parseInt(value); break;
        case "response-processor-init-pool-size": responseProcessorInitPoolSize = Integer.parseInt(value); break;
        case "response-processor-max-pool-size": responseProcessorMaxPoolSize = Integer.parseInt(value); break;
        case "response-service-ref-name": responseServiceRefName = value; break;
        case "responses-enabled-to-non-anonymous-request":
          responsesEnabledToNonAnonymousRequest = bool(value);
          break;
        case "response-partner-link-role": responsePartnerLinkRole = value; break;
        case "response-port-type-name": responsePortTypeName = QName.valueOf(value); break;
        case "request-dispatch-policy": reqDispatchPolicy = value; break;
        case "response-dispatch-policy": respDispatchPolicy = value; break;
        case "remote": remote = bool(value); break;
        default: break;
      }
    }
  }

  /** Takes the configuration from the feature. */
  public AsyncService(AsyncWebServiceFeature f) {
    jmsQueue = f.getJmsQueue();
    jmsConnectionFactory = f.getJmsConnectionFactory();
    jmsResponseQueue = f.getJmsResponseQueue();
    jmsResponseConnectionFactory = f.getJmsResponseConnectionFactory();
    jmsAccessUser = f.getJmsAccessUser();
    messageSelector = f.getMessageSelector();
    responseQueueEnabled = f.isResponseQueueEnabled();
    enableTransaction = f.isEnableTransaction();
    responseQueueEnableTransaction = f.isResponseQueueEnableTransaction();
    transactionTimeoutSeconds = f.getTransactionTimeoutSeconds();
    requestProcessorInitPoolSize = f.getRequestProcessorInitPoolSize();
    requestProcessorMaxPoolSize = f.getRequestProcessorMaxPoolSize();
    responseProcessorInitPoolSize = f.getResponseProcessorInitPoolSize();
    responseProcessorMaxPoolSize = f.getResponseProcessorMaxPoolSize();
    responseServiceRefName = f.getResponseServiceRefName();
    responsesEnabledToNonAnonymousRequest = f.isResponsesEnabledToNonAnonymousRequest();
  }

  private static boolean bool(String value) {
    return "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
  }

  /** The configuration as a feature (runtime state such as the callback client is left out). */
  public AsyncWebServiceFeature toFeature() {
    return AsyncWebServiceFeature.builder()
        .jmsQueue(jmsQueue)
        .jmsConnectionFactory(jmsConnectionFactory)
        .jmsResponseQueue(jmsResponseQueue)
        .jmsResponseConnectionFactory(jmsResponseConnectionFactory)
        .jmsAccessUser(jmsAccessUser)
        .messageSelector(messageSelector)
        .responseQueueEnabled(responseQueueEnabled)
        .enableTransaction(enableTransaction)
        .responseQueueEnableTransaction(responseQueueEnableTransaction)
        .transactionTimeoutSeconds(transactionTimeoutSeconds)
        .requestProcessorInitPoolSize(requestProcessorInitPoolSize)
        .requestProcessorMaxPoolSize(requestProcessorMaxPoolSize)
        .responseProcessorInitPoolSize(responseProcessorInitPoolSize)
        .responseProcessorMaxPoolSize(responseProcessorMaxPoolSize)
        .responseServiceRefName(responseServiceRefName)
        .responsesEnabledToNonAnonymousRequest(responsesEnabledToNonAnonymousRequest)
        .build();
  }

  public String getJmsQueue() {
    return jmsQueue;
  }

  public String getJmsConnectionFactory() {
    return jmsConnectionFactory;
  }

  public String getJmsResponseQueue() {
    return jmsResponseQueue;
  }

  public String getJmsResponseConnectionFactory() {
    return jmsResponseConnectionFactory;
  }

  public String getJmsAccessUser() {
    return jmsAccessUser;
  }

  /**
   * The value that marks this service's messages on the request queue (request true) or the
   * response queue; both use the configured selector value, null when none is configured.
   */
  public String getMessageSelector(boolean request) {
    return messageSelector;
  }

  public boolean isResponseQueueEnabled() {
    return responseQueueEnabled;
  }

  public boolean isEnableTransaction() {
    return enableTransaction;
  }

  public boolean isResponseQueueEnableTransaction() {
    return responseQueueEnableTransaction;
  }

  public int getTransactionTimeoutSeconds() {
    return transactionTimeoutSeconds;
  }

  public int getRequestProcessorInitPoolSize() {
    return requestProcessorInitPoolSize;
  }

  public int getRequestProcessorMaxPoolSize() {
    return requestProcessorMaxPoolSize;
  }

  public int getResponseProcessorInitPoolSize() {
    return responseProcessorInitPoolSize;
  }

  public int getResponseProcessorMaxPoolSize() {
    return responseProcessorMaxPoolSize;
  }

  public String getResponseServiceRefName() {
    return responseServiceRefName;
  }

  public boolean isResponsesEnabledToNonAnonymousRequest() {
    return responsesEnabledToNonAnonymousRequest;
  }

  /** The partner-link role of the callback, or null for the default name. */
  public String getResponsePartnerLinkRole() {
    return responsePartnerLinkRole;
  }

  /** The callback port type, once configured or determined. */
  public QName getResponsePortTypeName() {
    return responsePortTypeName;
  }

  /**
   * Returns the callback port type: the configured one, or else the request port type's name
   * followed by "Response" in the same namespace, which is then kept.
   */
  public QName determineResponsePortTypeName(QName requestPortType) {
    if (responsePortTypeName == null && requestPortType != null) {
      responsePortTypeName =
          new QName(requestPortType.getNamespaceURI(), requestPortType.getLocalPart() + "Response");
    }
    return responsePortTypeName;
  }

  public String getReqDispatchPolicy() {
    return reqDispatchPolicy;
  }

  public void setReqDispatchPolicy(String reqDispatchPolicy) {
    this.reqDispatchPolicy = reqDispatchPolicy;
  }

  public String getRespDispatchPolicy() {
    return respDispatchPolicy;
  }

  public void setRespDispatchPolicy(String respDispatchPolicy) {
    this.respDispatchPolicy = respDispatchPolicy;
  }

  /** Whether the queues are on a remote server. */
  public boolean getRemote() {
    return remote;
  }

  public void setRemote(boolean remote) {
    this.remote = remote;
  }

  /** Whether this endpoint is the first to use its request queue's processor pool. */
  public boolean isFirstUsageOfRequestPool() {
    return firstUsageOfRequestPool;
  }

  /**
   * @param poolKey the key under which the pool's first user is recorded (empty when not known)
   */
  public void setFirstUsageOfRequestPool(boolean first, String poolKey) {
    this.firstUsageOfRequestPool = first;
    this.requestPoolKey = poolKey;
  }

  public boolean isFirstUsageOfResponsePool() {
    return firstUsageOfResponsePool;
  }

  /**
   * @param poolKey the key under which the pool's first user is recorded (empty when not known)
   */
  public void setFirstUsageOfResponsePool(boolean first, String poolKey) {
    this.firstUsageOfResponsePool = first;
    this.responsePoolKey = poolKey;
  }

  /** The callback client's mapping from oracle-webservices-client.xml, or null. */
  public ServiceRefMapping getServiceRefMapping() {
    return serviceRefMapping;
  }

  public void setServiceRefMapping(ServiceRefMapping serviceRefMapping) {
    this.serviceRefMapping = serviceRefMapping;
  }

  /** The callback client service, or null when responses go through a plain dispatch. */
  public ServiceDelegateImpl getCallbackService() {
    return callbackService;
  }
}

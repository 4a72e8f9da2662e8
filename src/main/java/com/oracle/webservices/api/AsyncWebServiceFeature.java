/*
 * Immutable value holding the settings of an asynchronous endpoint, made only through Builder.
 * Callers chain its setters, each returning the same Builder, then call build, which copies every
 * builder field into the private constructor. The builder has no setter for enabled, so every
 * built feature is enabled. Settings left unset keep the builder's defaults and are stored without
 * validation. equals and hashCode cover the same seventeen values, so two features built with the
 * same settings are equal and hash alike.
 */
package com.oracle.webservices.api;

import javax.xml.ws.WebServiceFeature;

/**
 * Configuration of an asynchronous web service: the JMS queues and factories that carry its
 * requests and responses, the processor pools and the transaction settings.
 */
public final class AsyncWebServiceFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.AsyncWebServiceFeature";

  /**
   * JNDI names of the request queue and its connection factory, exactly as given to the builder.
   */
  private final String jmsQueue;
  private final String jmsConnectionFactory;
  private final String jmsResponseQueue;
  private final String jmsResponseConnectionFactory;
  private final String jmsAccessUser;
  /**
   * Message selector of the request consumer as given; null unless the builder set it.
   */
  private final String messageSelector;
  /**
   * Independent of the transaction flags in this class, so a feature may enable response
   * transactions while the response queue is off.
   */
  private final boolean responseQueueEnabled;
  private final boolean enableTransaction;
  private final boolean responseQueueEnableTransaction;
  /**
   * Stored as given. No range check is made here, so a negative value passes through unchanged.
   */
  private final int transactionTimeoutSeconds;
  /**
   * Pool sizes are stored unchecked, so nothing here keeps an init size at or below its max.
   */
  private final int requestProcessorInitPoolSize;
  private final int requestProcessorMaxPoolSize;
  private final int responseProcessorInitPoolSize;
  private final int responseProcessorMaxPoolSize;
  /**
   * Name of the callback service-ref as given; null unless the builder set it.
   */
  private final String responseServiceRefName;
  private final boolean responsesEnabledToNonAnonymousRequest;

  /**
   * Private, so instances come only from Builder.build. Arguments map one to one onto the fields
   * in declaration order. Runs of same-typed parameters mean that swapping two adjacent Strings or
   * ints still compiles, so build's argument list must keep this order.
   */
  private AsyncWebServiceFeature(boolean enabled, String jmsQueue, String jmsConnectionFactory,
      String jmsResponseQueue, String jmsResponseConnectionFactory, String jmsAccessUser,
      String messageSelector, boolean responseQueueEnabled, boolean enableTransaction,
      boolean responseQueueEnableTransaction, int transactionTimeoutSeconds,
      int requestProcessorInitPoolSize, int requestProcessorMaxPoolSize,
      int responseProcessorInitPoolSize, int responseProcessorMaxPoolSize,
      String responseServiceRefName, boolean responsesEnabledToNonAnonymousRequest) {
    // enabled is the protected field inherited from WebServiceFeature, which its isEnabled
    // reports.
    this.enabled = enabled;
    this.jmsQueue = jmsQueue;
    this.jmsConnectionFactory = jmsConnectionFactory;
    this.jmsResponseQueue = jmsResponseQueue;
    this.jmsResponseConnectionFactory = jmsResponseConnectionFactory;
    this.jmsAccessUser = jmsAccessUser;
    this.messageSelector = messageSelector;
    this.responseQueueEnabled = responseQueueEnabled;
    this.enableTransaction = enableTransaction;
    this.responseQueueEnableTransaction = responseQueueEnableTransaction;
    this.transactionTimeoutSeconds = transactionTimeoutSeconds;
    this.requestProcessorInitPoolSize = requestProcessorInitPoolSize;
    this.requestProcessorMaxPoolSize = requestProcessorMaxPoolSize;
    this.responseProcessorInitPoolSize = responseProcessorInitPoolSize;
    this.responseProcessorMaxPoolSize = responseProcessorMaxPoolSize;
    this.responseServiceRefName = responseServiceRefName;
    this.responsesEnabledToNonAnonymousRequest = responsesEnabledToNonAnonymousRequest;
  }

  /**
   * Returns the same constant for every instance, whatever its settings.
   */
  @Override
  public String getID() {
    return ID;
  }

  /** Returns the JNDI name of the request queue. */
  public String getJmsQueue() {
    return jmsQueue;
  }

  /** Returns the JNDI name of the request queue connection factory. */
  public String getJmsConnectionFactory() {
    return jmsConnectionFactory;
  }

  /** Returns the JNDI name of the response queue. */
  public String getJmsResponseQueue() {
    return jmsResponseQueue;
  }

  /** Returns the JNDI name of the response queue connection factory. */
  public String getJmsResponseConnectionFactory() {
    return jmsResponseConnectionFactory;
  }

  /** Returns the user under which the queues are accessed. */
  public String getJmsAccessUser() {
    return jmsAccessUser;
  }

  /** Returns the JMS message selector of the request consumer. */
  public String getMessageSelector() {
    return messageSelector;
  }

  /** Returns whether responses go through the response queue. */
  public boolean isResponseQueueEnabled() {
    return responseQueueEnabled;
  }

  /** Returns whether requests are processed in a transaction. */
  public boolean isEnableTransaction() {
    return enableTransaction;
  }

  /** Returns whether responses are processed in a transaction. */
  public boolean isResponseQueueEnableTransaction() {
    return responseQueueEnableTransaction;
  }

  /** Returns the transaction timeout in seconds, 0 for the default. */
  public int getTransactionTimeoutSeconds() {
    return transactionTimeoutSeconds;
  }

  /** Returns the initial number of request processors. */
  public int getRequestProcessorInitPoolSize() {
    return requestProcessorInitPoolSize;
  }

  /** Returns the largest number of request processors. */
  public int getRequestProcessorMaxPoolSize() {
    return requestProcessorMaxPoolSize;
  }

  /** Returns the initial number of response processors. */
  public int getResponseProcessorInitPoolSize() {
    return responseProcessorInitPoolSize;
  }

  /** Returns the largest number of response processors. */
  public int getResponseProcessorMaxPoolSize() {
    return responseProcessorMaxPoolSize;
  }

  /** Returns the name of the service-ref of the callback service. */
  public String getResponseServiceRefName() {
    return responseServiceRefName;
  }

  /** Returns whether responses are sent to a non-anonymous ReplyTo address. */
  public boolean isResponsesEnabledToNonAnonymousRequest() {
    return responsesEnabledToNonAnonymousRequest;
  }

  /**
   * Compares all seventeen values. Strings go through Objects.equals so two nulls match, and
   * instanceof rejects null and other types. The class is final, so no subclass can make equality
   * one-sided.
   */
  @Override
  public boolean equals(Object o) {
    // The same instance returns at once, before any value is compared.
    if (this == o) {
      return true;
    }
    if (!(o instanceof AsyncWebServiceFeature)) {
      return false;
    }
    AsyncWebServiceFeature other = (AsyncWebServiceFeature) o;
    // For example, two features differing only in transactionTimeoutSeconds, 0 against 30, are
    // unequal.
    return enabled == other.enabled
        && java.util.Objects.equals(jmsQueue, other.jmsQueue)
        && java.util.Objects.equals(jmsConnectionFactory, other.jmsConnectionFactory)
        && java.util.Objects.equals(jmsResponseQueue, other.jmsResponseQueue)
        && java.util.Objects.equals(jmsResponseConnectionFactory,
            other.jmsResponseConnectionFactory)
        && java.util.Objects.equals(jmsAccessUser, other.jmsAccessUser)
        && java.util.Objects.equals(messageSelector, other.messageSelector)
        && responseQueueEnabled == other.responseQueueEnabled
        && enableTransaction == other.enableTransaction
        && responseQueueEnableTransaction == other.responseQueueEnableTransaction
        && transactionTimeoutSeconds == other.transactionTimeoutSeconds
        && requestProcessorInitPoolSize == other.requestProcessorInitPoolSize
        && requestProcessorMaxPoolSize == other.requestProcessorMaxPoolSize
        && responseProcessorInitPoolSize == other.responseProcessorInitPoolSize
        && responseProcessorMaxPoolSize == other.responseProcessorMaxPoolSize
        && java.util.Objects.equals(responseServiceRefName, other.responseServiceRefName)
        && responsesEnabledToNonAnonymousRequest == other.responsesEnabledToNonAnonymousRequest;
  }

  /**
   * Hashes the same values that equals compares, so equal features get equal hashes; the booleans
   * and ints are boxed for Objects.hash.
   */
  @Override
  public int hashCode() {
    return java.util.Objects.hash(enabled, jmsQueue, jmsConnectionFactory, jmsResponseQueue,
        jmsResponseConnectionFactory, jmsAccessUser, messageSelector, responseQueueEnabled,
        enableTransaction, responseQueueEnableTransaction, transactionTimeoutSeconds,
        requestProcessorInitPoolSize, requestProcessorMaxPoolSize, responseProcessorInitPoolSize,
        responseProcessorMaxPoolSize, responseServiceRefName,
        responsesEnabledToNonAnonymousRequest);
  }

  /** Returns a builder for an enabled feature. */
  public static Builder builder() {
    // Each call returns a new Builder, so separate callers do not share settings.
    return new Builder();
  }

  /** Collects the settings of a AsyncWebServiceFeature. */
  public static final class Builder {
    /**
     * No setter changes this, so build always passes true.
     */
    private boolean enabled = true;
    /**
     * The six names start null, and null is kept as is in the built feature.
     */
    private String jmsQueue;
    private String jmsConnectionFactory;
    private String jmsResponseQueue;
    private String jmsResponseConnectionFactory;
    private String jmsAccessUser;
    private String messageSelector;
    /**
     * Starts true, as does responsesEnabledToNonAnonymousRequest; the two transaction flags after
     * it start false.
     */
    private boolean responseQueueEnabled = true;
    private boolean enableTransaction;
    private boolean responseQueueEnableTransaction;
    /**
     * The timeout and the four pool sizes start at 0 unless set.
     */
    private int transactionTimeoutSeconds;
    private int requestProcessorInitPoolSize;
    private int requestProcessorMaxPoolSize;
    private int responseProcessorInitPoolSize;
    private int responseProcessorMaxPoolSize;
    private String responseServiceRefName;
    private boolean responsesEnabledToNonAnonymousRequest = true;

    /**
     * Each setter overwrites the previous value, so a later call for the same setting wins. It
     * returns this for chaining, and null is stored as given.
     */
    public Builder jmsQueue(String jmsQueue) {
      this.jmsQueue = jmsQueue;
      return this;
    }

    public Builder jmsConnectionFactory(String jmsConnectionFactory) {
      this.jmsConnectionFactory = jmsConnectionFactory;
      return this;
    }

    public Builder jmsResponseQueue(String jmsResponseQueue) {
      this.jmsResponseQueue = jmsResponseQueue;
      return this;
    }

    public Builder jmsResponseConnectionFactory(String jmsResponseConnectionFactory) {
      this.jmsResponseConnectionFactory = jmsResponseConnectionFactory;
      return this;
    }

    public Builder jmsAccessUser(String jmsAccessUser) {
      this.jmsAccessUser = jmsAccessUser;
      return this;
    }

    public Builder messageSelector(String messageSelector) {
      this.messageSelector = messageSelector;
      return this;
    }

    public Builder responseQueueEnabled(boolean responseQueueEnabled) {
      this.responseQueueEnabled = responseQueueEnabled;
      return this;
    }

    public Builder enableTransaction(boolean enableTransaction) {
      this.enableTransaction = enableTransaction;
      return this;
    }

    public Builder responseQueueEnableTransaction(boolean responseQueueEnableTransaction) {
      this.responseQueueEnableTransaction = responseQueueEnableTransaction;
      return this;
    }

    public Builder transactionTimeoutSeconds(int transactionTimeoutSeconds) {
      this.transactionTimeoutSeconds = transactionTimeoutSeconds;
      return this;
    }

    public Builder requestProcessorInitPoolSize(int requestProcessorInitPoolSize) {
      this.requestProcessorInitPoolSize = requestProcessorInitPoolSize;
      return this;
    }

    public Builder requestProcessorMaxPoolSize(int requestProcessorMaxPoolSize) {
      this.requestProcessorMaxPoolSize = requestProcessorMaxPoolSize;
      return this;
    }

    public Builder responseProcessorInitPoolSize(int responseProcessorInitPoolSize) {
      this.responseProcessorInitPoolSize = responseProcessorInitPoolSize;
      return this;
    }

    public Builder responseProcessorMaxPoolSize(int responseProcessorMaxPoolSize) {
      this.responseProcessorMaxPoolSize = responseProcessorMaxPoolSize;
      return this;
    }

    public Builder responseServiceRefName(String responseServiceRefName) {
      this.responseServiceRefName = responseServiceRefName;
      return this;
    }

    public Builder responsesEnabledToNonAnonymousRequest(
        boolean responsesEnabledToNonAnonymousRequest) {
      this.responsesEnabledToNonAnonymousRequest = responsesEnabledToNonAnonymousRequest;
      return this;
    }

    /**
     * May be called more than once. Each call makes a new feature from the builder's current
     * values, so setter calls made afterwards do not change features already built.
     */
    public AsyncWebServiceFeature build() {
      return new AsyncWebServiceFeature(enabled, jmsQueue, jmsConnectionFactory, jmsResponseQueue,
          jmsResponseConnectionFactory, jmsAccessUser, messageSelector, responseQueueEnabled,
          enableTransaction, responseQueueEnableTransaction, transactionTimeoutSeconds,
          requestProcessorInitPoolSize, requestProcessorMaxPoolSize, responseProcessorInitPoolSize,
          responseProcessorMaxPoolSize, responseServiceRefName,
          responsesEnabledToNonAnonymousRequest);
    }
  }
}

package com.oracle.webservices.api.jms;

import javax.jms.Message;
import javax.xml.ws.WebServiceFeature;

/**
 * SOAP over JMS transport of a service endpoint: where requests arrive and how replies are sent,
 * after the W3C SOAP/JMS binding properties.
 */
public final class JMSTransportServiceFeature extends WebServiceFeature {

  /** Identifier of this feature. */
  public static final String ID = "com.oracle.webservices.api.jms.JMSTransportServiceFeature";

  private final String destinationName;
  private final String destinationType;
  private final String jndiConnectionFactoryName;
  private final String jndiInitialContextFactory;
  private final String jndiURL;
  private final String targetService;
  private final String replyToName;
  private final String deliveryMode;
  private final long timeToLive;
  private final int priority;
  private final String messageType;
  private final String runAsPrincipal;
  private final String activationConfig;
  private final boolean enableHttpWsdlAccess;

  private JMSTransportServiceFeature(boolean enabled, String destinationName,
      String destinationType, String jndiConnectionFactoryName, String jndiInitialContextFactory,
      String jndiURL, String targetService, String replyToName, String deliveryMode,
      long timeToLive, int priority, String messageType, String runAsPrincipal,
      String activationConfig, boolean enableHttpWsdlAccess) {
    this.enabled = enabled;
    this.destinationName = destinationName;
    this.destinationType = destinationType;
    this.jndiConnectionFactoryName = jndiConnectionFactoryName;
    this.jndiInitialContextFactory = jndiInitialContextFactory;
    this.jndiURL = jndiURL;
    this.targetService = targetService;
    this.replyToName = replyToName;
    this.deliveryMode = deliveryMode;
    this.timeToLive = timeToLive;
    this.priority = priority;
    this.messageType = messageType;
    this.runAsPrincipal = runAsPrincipal;
    this.activationConfig = activationConfig;
    this.enableHttpWsdlAccess = enableHttpWsdlAccess;
  }

  @Override
  public String getID() {
    return ID;
  }

  /** Returns the JNDI name of the request destination. */
  public String getDestinationName() {
    return destinationName;
  }

  /** Returns the type of the request destination, QUEUE or TOPIC. */
  public String getDestinationType() {
    return destinationType;
  }

  /** Returns the JNDI name of the connection factory. */
  public String getJndiConnectionFactoryName() {
    return jndiConnectionFactoryName;
  }

  /** Returns the class name of the JNDI initial context factory, or null for the default. */
  public String getJndiInitialContextFactory() {
    return jndiInitialContextFactory;
  }

  /** Returns the JNDI provider URL, or null for the default. */
  public String getJndiURL() {
    return jndiURL;
  }

  /** Returns the name of the target service. */
  public String getTargetService() {
    return targetService;
  }

  /** Returns the JNDI name of the default reply destination. */
  public String getReplyToName() {
    return replyToName;
  }

  /** Returns the delivery mode of replies, PERSISTENT or NON_PERSISTENT. */
  public String getDeliveryMode() {
    return deliveryMode;
  }

  /** Returns the time to live of replies in milliseconds, 0 for unlimited. */
  public long getTimeToLive() {
    return timeToLive;
  }

  /** Returns the priority of replies. */
  public int getPriority() {
    return priority;
  }

  /** Returns the JMS message type of replies, BYTES or TEXT. */
  public String getMessageType() {
    return messageType;
  }

  /** Returns the principal the message-driven bean runs as. */
  public String getRunAsPrincipal() {
    return runAsPrincipal;
  }

  /** Returns the activation config properties of the message-driven bean. */
  public String getActivationConfig() {
    return activationConfig;
  }

  /** Returns whether the WSDL of the endpoint can still be read over HTTP. */
  public boolean isEnableHttpWsdlAccess() {
    return enableHttpWsdlAccess;
  }

  /** Returns a builder for an enabled feature. */
  public static Builder builder() {
    return new Builder();
  }

  /** Collects the settings of a JMSTransportServiceFeature. */
  public static final class Builder {
    private boolean enabled = true;
    private String destinationName;
    private String destinationType = "QUEUE";
    private String jndiConnectionFactoryName;
    private String jndiInitialContextFactory;
    private String jndiURL;
    private String targetService;
    private String replyToName;
    private String deliveryMode = "PERSISTENT";
    private long timeToLive;
    private int priority = Message.DEFAULT_PRIORITY;
    private String messageType = "BYTES";
    private String runAsPrincipal;
    private String activationConfig;
    private boolean enableHttpWsdlAccess = true;

    public Builder enabled(boolean enabled) {
      this.enabled = enabled;
      return this;
    }

    public Builder destinationName(String destinationName) {
      this.destinationName = destinationName;
      return this;
    }

    public Builder destinationType(String destinationType) {
      this.destinationType = destinationType;
      return this;
    }

    public Builder jndiConnectionFactoryName(String jndiConnectionFactoryName) {
      this.jndiConnectionFactoryName = jndiConnectionFactoryName;
      return this;
    }

    public Builder jndiInitialContextFactory(String jndiInitialContextFactory) {
      this.jndiInitialContextFactory = jndiInitialContextFactory;
      return this;
    }

    public Builder jndiURL(String jndiURL) {
      this.jndiURL = jndiURL;
      return this;
    }

    public Builder targetService(String targetService) {
      this.targetService = targetService;
      return this;
    }

    public Builder replyToName(String replyToName) {
      this.replyToName = replyToName;
      return this;
    }

    public Builder deliveryMode(String deliveryMode) {
      this.deliveryMode = deliveryMode;
      return this;
    }

    public Builder timeToLive(long timeToLive) {
      this.timeToLive = timeToLive;
      return this;
    }

    public Builder priority(int priority) {
      this.priority = priority;
      return this;
    }

    public Builder messageType(String messageType) {
      this.messageType = messageType;
      return this;
    }

    public Builder runAsPrincipal(String runAsPrincipal) {
      this.runAsPrincipal = runAsPrincipal;
      return this;
    }

    public Builder activationConfig(String activationConfig) {
      this.activationConfig = activationConfig;
      return this;
    }

    public Builder enableHttpWsdlAccess(boolean enableHttpWsdlAccess) {
      this.enableHttpWsdlAccess = enableHttpWsdlAccess;
      return this;
    }

    public JMSTransportServiceFeature build() {
      return new JMSTransportServiceFeature(enabled, destinationName, destinationType,
          jndiConnectionFactoryName, jndiInitialContextFactory, jndiURL, targetService,
          replyToName, deliveryMode, timeToLive, priority, messageType, runAsPrincipal,
          activationConfig, enableHttpWsdlAccess);
    }
  }
}

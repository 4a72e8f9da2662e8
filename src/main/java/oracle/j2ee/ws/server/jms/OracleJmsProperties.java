package oracle.j2ee.ws.server.jms;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * JMS header values and user properties that travel with a message sent or received through a
 * JMS destination port. Unset values (null) leave the sender's defaults in place.
 */
public class OracleJmsProperties implements Serializable {
  private static final long serialVersionUID = 1L;

  private String correlationId;
  private String messageId;
  private String type;
  private Integer priority;
  private Long timeToLive;
  private Integer deliveryMode;
  private Map<String, Object> userProperties = new HashMap<>();

  public OracleJmsProperties() {
  }

  public String getType() {
    return type;
  }

  public Integer getPriority() {
    return priority;
  }

  public Long getTimeToLive() {
    return timeToLive;
  }

  public Integer getDeliveryMode() {
    return deliveryMode;
  }

  /**
   * Copies the set values onto an outgoing message (correlation id, type and user properties;
   * priority, time to live and delivery mode are applied by the sender).
   */
  public void applyTo(Message message) throws JMSException {
    if (correlationId != null) {
      message.setJMSCorrelationID(correlationId);
    }
    if (type != null) {
      message.setJMSType(type);
    }
    for (Map.Entry<String, Object> e : userProperties.entrySet()) {
      message.setObjectProperty(e.getKey(), e.getValue());
    }
  }

  /**
   * Reads the header values and user properties of a received message.
   */
  public static OracleJmsProperties fromMessage(Message message) throws JMSException {
    OracleJmsProperties p = new OracleJmsProperties();
    p.correlationId = message.getJMSCorrelationID();
    p.messageId = message.getJMSMessageID();
    p.type = message.getJMSType();
    p.priority = message.getJMSPriority();
    p.deliveryMode = message.getJMSDeliveryMode();
    long expiration = message.getJMSExpiration();
    p.timeToLive = expiration == 0 ? 0L : Math.max(0L, expiration - System.currentTimeMillis());
    Enumeration<?> names = message.getPropertyNames();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      p.userProperties.put(name, message.getObjectProperty(name));
    }
    return p;
  }
}

package oracle.j2ee.ws.common.addressing.api;

/**
 * The WS-Addressing properties of one message.
 */
public interface AddressingProperties {
  String getNamespaceURI();

  AttributedURI getTo();

  void setTo(AttributedURI to);

  AttributedURI getAction();

  void setAction(AttributedURI action);

  void setAction(String action);

  AttributedURI getMessageID();

  void setMessageID(AttributedURI messageID);

  void setMessageID(String messageID);

  EndpointReference getReplyTo();

  void setReplyTo(EndpointReference replyTo);

  EndpointReference getFaultTo();

  void setFaultTo(EndpointReference faultTo);

  Relationship[] getRelatesTo();

  void setRelatesTo(Relationship[] relatesTo);

  /**
   * Addresses the message to the endpoint: To becomes its address, and its reference parameters
   * go with the message.
   */
  void initializeAsDestination(EndpointReference epr);

  /**
   * Makes these the properties of the reply to a message with the given properties: addressed to
   * its ReplyTo (anonymous when it has none) and related to its MessageID.
   */
  void initializeAsReply(AddressingProperties request);
}

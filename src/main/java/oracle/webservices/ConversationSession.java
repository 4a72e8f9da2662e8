package oracle.webservices;

/**
 * A session of a conversational endpoint: the state that the requests of one conversation share.
 */
public interface ConversationSession {

  /** Returns the identifier of the session. */
  String getId();
}

package oracle.webservices.portability;

import javax.servlet.http.HttpSessionListener;

import oracle.webservices.ConversationSession;

/**
 * Keeps the sessions of conversational endpoints on the host platform.
 */
public interface SessionManager {

  /** Creates a session. */
  ConversationSession createSession();

  /** Returns the session of the id, or null. */
  ConversationSession getExistingSession(String sessionId);

  /** Registers a listener for session events. */
  void addSessionListener(HttpSessionListener listener);

  /** Marks the start of a request in the session. */
  void beginRequest(ConversationSession session);

  /** Marks the end of a request in the session. */
  void endRequest(ConversationSession session);
}

/*
 * A no-op SessionManager. The constructor ignores its ServletContext, createSession and
 * getExistingSession always return null, and the listener and request begin/end hooks do nothing,
 * so no conversation state is kept.
 */
package oracle.j2ee.ws.server.portability.adapters;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionListener;

import oracle.webservices.ConversationSession;
import oracle.webservices.portability.SessionManager;

public class GenericSessionManager implements SessionManager {
  public GenericSessionManager(ServletContext servletContext) {
  }

  public ConversationSession createSession() {
    return null;
  }

  public ConversationSession getExistingSession(String sessionId) {
    return null;
  }

  public void addSessionListener(HttpSessionListener listener) {
  }

  public void beginRequest(ConversationSession session) {
  }

  public void endRequest(ConversationSession session) {
  }
}

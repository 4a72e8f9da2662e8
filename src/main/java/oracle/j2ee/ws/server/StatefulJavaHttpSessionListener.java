package oracle.j2ee.ws.server;

import java.rmi.Remote;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Watches the HTTP sessions that hold session-scoped targets of stateful Java endpoints, and
 * calls ServiceLifecycle.destroy() on a session's targets when the session ends.
 */
public class StatefulJavaHttpSessionListener implements HttpSessionListener {
  /** Session id to the targets held in that session. */
  private final Map<String, Map<Remote, Boolean>> targets = new ConcurrentHashMap<>();

  /**
   * Records that the session holds the target, so it is destroyed with the session.
   */
  public void listen(HttpSession session, Remote target) {
    if (session == null || target == null) {
      return;
    }
    targets.computeIfAbsent(session.getId(), k -> new ConcurrentHashMap<>()).put(target, Boolean.TRUE);
  }

  @Override
  public void sessionCreated(HttpSessionEvent event) {
  }

  @Override
  public void sessionDestroyed(HttpSessionEvent event) {
    Map<Remote, Boolean> held = targets.remove(event.getSession().getId());
    if (held != null) {
      for (Remote target : held.keySet()) {
        JAXRPCProcessor.callDestroyIfImplementsServiceLifecycle(target);
      }
    }
  }
}

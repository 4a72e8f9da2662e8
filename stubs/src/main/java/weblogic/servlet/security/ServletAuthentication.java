/* Stand-in for WebLogic servlet authentication: records a run-as subject on a request and ends sessions. */
package weblogic.servlet.security;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Associates an authenticated subject with a servlet request. The container's own notion of
 * the caller (getUserPrincipal, isUserInRole) is not changed: this stand-in only records the
 * subject on the request under {@link #RUN_AS_SUBJECT}, so it grants no rights.
 */
public final class ServletAuthentication {

  /** Request attribute holding the subject given to {@link #runAs}. */
  public static final String RUN_AS_SUBJECT = "weblogic.servlet.security.runAsSubject";

  private ServletAuthentication() {
  }

  public static void runAs(Subject subject, HttpServletRequest request) {
    if (request != null) {
      request.setAttribute(RUN_AS_SUBJECT, subject);
    }
  }

  /** Drops the run-as subject and invalidates the request's session, if it has one. */
  public static void invalidateAll(HttpServletRequest request) {
    request.removeAttribute(RUN_AS_SUBJECT);
    HttpSession session = request.getSession(false);
    if (session != null) {
      session.invalidate();
    }
  }
}

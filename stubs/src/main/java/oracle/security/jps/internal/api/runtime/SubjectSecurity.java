/* Stand-in for the OPSS subject security service: runs actions as an authenticated or anonymous subject; it cannot assert identities by name. */
package oracle.security.jps.internal.api.runtime;

import java.io.IOException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.security.jps.callback.IdentityCallback;
import oracle.security.jps.callback.TenantCallback;
import oracle.security.jps.jaas.AssertionException;
import oracle.security.jps.runtime.ActionExecutor;

/**
 * Builds executors that run actions as a subject. A subject that was already authenticated is
 * used as it is. Acting as a user known only by name needs the user from an identity store;
 * there is none here, so such an assertion is always refused.
 */
public final class SubjectSecurity {

  private static final SubjectSecurity INSTANCE = new SubjectSecurity();

  private SubjectSecurity() {
  }

  public static SubjectSecurity getInstance() {
    return INSTANCE;
  }

  /** Runs the action as the given subject. */
  public Object executeAs(Subject subject, PrivilegedExceptionAction<?> action)
      throws PrivilegedActionException {
    return Subject.doAs(subject, action);
  }

  /** An executor for an authenticated subject. */
  public ActionExecutor getActionExecutor(Subject subject) {
    return new ActionExecutor(subject);
  }

  /** An executor for an anonymous caller: a subject with no principals. */
  public ActionExecutor getAnonymousActionExecutor() {
    return new ActionExecutor(new Subject());
  }

  /**
   * Asserts the named user.
   *
   * @throws AssertionException always: the user cannot be found without an identity store
   */
  public ActionExecutor getActionExecutor(String userName) throws AssertionException {
    throw new AssertionException("Cannot assert identity of user \"" + userName
        + "\": no identity store is configured");
  }

  /**
   * Asserts the user (and tenant) that the handler names.
   *
   * @throws AssertionException always: the user cannot be found without an identity store
   */
  public ActionExecutor getActionExecutor(CallbackHandler handler) throws AssertionException {
    IdentityCallback identity = new IdentityCallback();
    TenantCallback tenant = new TenantCallback();
    try {
      handler.handle(new Callback[] { tenant, identity });
    } catch (IOException | UnsupportedCallbackException e) {
      AssertionException ae = new AssertionException("Cannot obtain the identity to assert");
      ae.initCause(e);
      throw ae;
    }
    throw new AssertionException("Cannot assert identity of user \"" + identity.getIdentity()
        + "\" of tenant \"" + tenant.getTenantName() + "\": no identity store is configured");
  }
}

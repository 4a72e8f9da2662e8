/* Stand-in for the OPSS action executor: runs an action as a given subject. */
package oracle.security.jps.runtime;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

/**
 * Runs actions under one subject, carrying attributes (such as an identity-context key) with
 * them.
 */
public class ActionExecutor {

  private final Subject subject;
  private final Map<String, Object> attributes = new HashMap<String, Object>();

  public ActionExecutor(Subject subject) {
    this.subject = subject;
  }

  /** Adds the given attributes to those carried with each action. */
  public void setAttributes(Map<String, Object> attributes) {
    this.attributes.putAll(attributes);
  }

  /**
   * Runs the action as this executor's subject.
   *
   * @throws PrivilegedActionException wrapping a checked exception thrown by the action
   */
  public <T> T execute(PrivilegedExceptionAction<T> action) throws PrivilegedActionException {
    return Subject.doAs(subject, action);
  }
}

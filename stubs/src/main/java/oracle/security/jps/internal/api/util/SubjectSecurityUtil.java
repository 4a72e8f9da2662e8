/* Stand-in for the OPSS subject utility: maps a security-service subject to the server platform's subject. */
package oracle.security.jps.internal.api.util;

import javax.security.auth.Subject;

/**
 * Conversions between the security service's subjects and the server platform's.
 */
public final class SubjectSecurityUtil {

  private SubjectSecurityUtil() {
  }

  /**
   * The platform subject for the given subject. Both use the same principals here, so it is the
   * subject itself.
   */
  public static Subject getPlatformSubject(Subject subject) {
    return subject;
  }
}

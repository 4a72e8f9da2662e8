/* Stand-in for the OPSS subject utility: reads the user and enterprise roles from a JAAS subject. */
package oracle.security.jps.util;

import java.security.Principal;

import javax.security.auth.Subject;

/**
 * Reads a subject's principals. A principal whose class name ends in "Role" or "Group" stands
 * for an enterprise role; the first other principal is the user. A subject without a user
 * principal (or no subject at all) is anonymous. Virtual (store-less) users do not exist here.
 */
public final class SubjectUtil {

  private SubjectUtil() {
  }

  /** The subject's user principal, or null when the subject is null or has none. */
  public static Principal getUserPrincipal(Subject subject) {
    if (subject == null) {
      return null;
    }
    for (Principal p : subject.getPrincipals()) {
      if (!isRolePrincipal(p)) {
        return p;
      }
    }
    return null;
  }

  /** The name of the subject's user, or null when it has none. */
  public static String getUserName(Subject subject) {
    Principal user = getUserPrincipal(subject);
    return user == null ? null : user.getName();
  }

  public static boolean isUserAnonymous(Subject subject) {
    return getUserPrincipal(subject) == null;
  }

  /** Always false: no identities are asserted without a store. */
  public static boolean isUserVirtual(Subject subject) {
    return false;
  }

  /** The name of a virtual user; null, since the subject is never virtual. */
  public static String getVirtualUserName(Subject subject) {
    return null;
  }

  /** True if the subject carries a role principal with the given name. */
  public static boolean isUserInEnterpriseRole(Subject subject, String role) {
    if (subject == null || role == null) {
      return false;
    }
    for (Principal p : subject.getPrincipals()) {
      if (isRolePrincipal(p) && role.equals(p.getName())) {
        return true;
      }
    }
    return false;
  }

  private static boolean isRolePrincipal(Principal p) {
    String name = p.getClass().getSimpleName();
    return name.endsWith("Role") || name.endsWith("Group");
  }
}

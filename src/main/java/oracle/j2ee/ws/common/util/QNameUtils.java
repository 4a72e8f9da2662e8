package oracle.j2ee.ws.common.util;

import java.util.Objects;

import javax.xml.namespace.QName;

/**
 * QName helpers: null-safe accessors, conversion to and from the {@code {namespace}local} string
 * form, and the "relaxed" comparison used where a name may have lost its namespace (for example
 * a service name given without one in a descriptor).
 */
public final class QNameUtils {

  private QNameUtils() {
  }

  /**
   * Marks a place that matches names loosely (ignoring a missing namespace) and should use exact
   * names once every source of names provides them. It has no effect.
   */
  public static void codeThatMustBeRevisited() {
  }

  /**
   * Marks a place that derives port component names from other names and should use the
   * configured names once they are always available. It has no effect.
   */
  public static void codeThatMustBeRevisitedPortComponentName() {
  }

  /** Equal namespace and local part; two nulls are equal. */
  public static boolean exactEquals(QName a, QName b) {
    return Objects.equals(a, b);
  }

  /**
   * Equal local parts, and equal namespaces unless one of the two has none. Two nulls are equal.
   */
  public static boolean relaxedEquals(QName a, QName b) {
    if (a == null || b == null) {
      return a == b;
    }
    if (!a.getLocalPart().equals(b.getLocalPart())) {
      return false;
    }
    return !hasNamespace(a) || !hasNamespace(b) || a.getNamespaceURI().equals(b.getNamespaceURI());
  }

  /** {@link #relaxedEquals} for names whose namespace may be missing or unreliable. */
  public static boolean relaxedEqualsQuestionable(QName a, QName b) {
    return relaxedEquals(a, b);
  }

  /** True when the name is not null and has a non-empty namespace. */
  public static boolean hasNamespace(QName name) {
    return name != null && name.getNamespaceURI() != null && name.getNamespaceURI().length() > 0;
  }

  public static String getLocalPart(QName name) {
    return name == null ? null : name.getLocalPart();
  }

  public static String getNamespace(QName name) {
    return name == null ? null : name.getNamespaceURI();
  }

  /** "{namespace}local", or just "local" without a namespace; null for null. */
  public static String qnameToString(QName name) {
    return name == null ? null : name.toString();
  }

  /** Parses "{namespace}local" or "local"; null or blank gives null. */
  public static QName stringToQName(String s) {
    if (s == null || s.trim().length() == 0) {
      return null;
    }
    return QName.valueOf(s.trim());
  }

  /**
   * Parses a name that may or may not carry its namespace ("{namespace}local" or "local"); the
   * result is compared with {@link #relaxedEqualsQuestionable}.
   */
  public static QName getQuestionableQName(String s) {
    return stringToQName(s);
  }
}

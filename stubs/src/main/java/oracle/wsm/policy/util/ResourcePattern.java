/* Stand-in for the policy manager's resource pattern: the terms (domain, application, service, ...) that name a policy subject. */
package oracle.wsm.policy.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Names a policy subject by terms, each keyed by a {@link Term} name (Term.X.toString()).
 */
public class ResourcePattern {

  /** The terms a pattern can have, in the order they are written. */
  public enum Term {
    PLATFORM, DOMAIN, SERVER, APPLICATION, MODULE, SUBJECT_TYPE, SERVICE, PORTTYPE, PORT
  }

  /** The kinds of policy subject. */
  public enum SubjectType {
    WS_SERVICE, WS_CLIENT, WS_CALLBACK
  }

  private final Map<String, String> terms;

  /** A pattern with the given terms; null values are dropped. */
  public ResourcePattern(Map<String, String> terms) {
    Map<String, String> copy = new LinkedHashMap<String, String>();
    for (Map.Entry<String, String> e : terms.entrySet()) {
      if (e.getValue() != null) {
        copy.put(e.getKey(), e.getValue());
      }
    }
    this.terms = Collections.unmodifiableMap(copy);
  }

  /** The value of the named term, or null. */
  public String getTerm(String name) {
    return terms.get(name);
  }

  public Map<String, String> getTerms() {
    return terms;
  }

  /**
   * The pattern as text that can be parsed on another server: the known terms in
   * {@link Term} order, then any others, as name="value" joined by commas (for example
   * PLATFORM="WLS",APPLICATION="shop",SERVICE="{urn:x}Orders").
   */
  public String getAbsolutePortableExpression() {
    Map<String, String> ordered = new LinkedHashMap<String, String>();
    for (Term t : Term.values()) {
      String value = terms.get(t.toString());
      if (value != null) {
        ordered.put(t.toString(), value);
      }
    }
    for (Map.Entry<String, String> e : terms.entrySet()) {
      ordered.putIfAbsent(e.getKey(), e.getValue());
    }
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : ordered.entrySet()) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      sb.append(e.getKey()).append("=\"")
          .append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
    }
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ResourcePattern && terms.equals(((ResourcePattern) o).terms);
  }

  @Override
  public int hashCode() {
    return terms.hashCode();
  }

  @Override
  public String toString() {
    return getAbsolutePortableExpression();
  }
}

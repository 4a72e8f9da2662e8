package oracle.j2ee.ws.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Runtime feature switches, read from system properties. A feature named {@code x} is switched
 * by the property {@code oracle.webservices.feature.x} ("true" or "false"); without the property
 * the features "policy" and "async.server" are on and all others off. The tube (DISI) pipeline is
 * switched by {@code oracle.webservices.useDisi}, off by default.
 */
public final class Features {

  /** Prefix of the per-feature system properties. */
  public static final String FEATURE_PROPERTY_PREFIX = "oracle.webservices.feature.";

  /** System property that turns the tube (DISI) pipeline on. */
  public static final String USE_DISI_PROPERTY = "oracle.webservices.useDisi";

  private static final Set<String> ON_BY_DEFAULT =
    Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("policy", "async.server")));

  private Features() {
  }

  public static boolean isEnabled(String feature) {
    String value = System.getProperty(FEATURE_PROPERTY_PREFIX + feature);
    if (value == null) {
      return ON_BY_DEFAULT.contains(feature);
    }
    return Boolean.parseBoolean(value.trim());
  }

  /** Whether requests go through the tube pipeline. */
  public static boolean isTubesEnabled() {
    return Boolean.parseBoolean(System.getProperty(USE_DISI_PROPERTY, "false").trim());
  }

  /** Whether servlets use the DISI (tube) pipeline unless their init parameter says otherwise. */
  public static boolean isDisiEnabled() {
    return isTubesEnabled();
  }
}

/* Stand-in for the policy manager's policy reference: a URI of an attached policy, with categories taken from the policy's name. */
package oracle.wsm.policy.model.impl;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import oracle.wsm.policy.constants.PolicyConstants.CATEGORIES_ENUM;
import oracle.wsm.policy.model.IPolicyReference;

/**
 * A reference to a policy by URI. There is no policy store to read a named policy's
 * categories from, so they are taken from the words of its name: "addr" means addressing,
 * "mtom" MTOM, "log"/"max_request_size"/"management" management, and security words ("wss",
 * "saml", "token", "auth", "ssl", "security", "kerberos", "x509", "sign", "encrypt",
 * "permission") security. Same-document references ("#id") have no category.
 */
public class PolicyReference implements IPolicyReference {

  private static final String[] SECURITY_WORDS = {
    "wss", "saml", "token", "auth", "ssl", "security", "kerberos", "x509", "sign", "encrypt",
    "permission"
  };

  private final String uri;
  private final boolean enabled;
  private final Set<CATEGORIES_ENUM> categories;

  /** An enabled reference. */
  public PolicyReference(String uri) {
    this(uri, true);
  }

  public PolicyReference(String uri, boolean enabled) {
    this.uri = uri;
    this.enabled = enabled;
    this.categories = Collections.unmodifiableSet(categoriesOf(uri));
  }

  @Override
  public String getURI() {
    return uri;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public Set<CATEGORIES_ENUM> getCategories() {
    return categories;
  }

  @Override
  public String toString() {
    return uri + (enabled ? "" : " (disabled)");
  }

  private static Set<CATEGORIES_ENUM> categoriesOf(String uri) {
    Set<CATEGORIES_ENUM> result = EnumSet.noneOf(CATEGORIES_ENUM.class);
    if (uri == null || uri.startsWith("#")) {
      return result;
    }
    String name = uri.substring(uri.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
    if (name.contains("addr")) {
      result.add(CATEGORIES_ENUM.ADDRESSING);
    }
    if (name.contains("mtom")) {
      result.add(CATEGORIES_ENUM.MTOM);
    }
    if (name.contains("log") || name.contains("max_request_size") || name.contains("management")) {
      result.add(CATEGORIES_ENUM.MANAGEMENT);
    }
    for (String word : SECURITY_WORDS) {
      if (name.contains(word)) {
        result.add(CATEGORIES_ENUM.SECURITY);
        break;
      }
    }
    return result;
  }
}

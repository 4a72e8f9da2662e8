/* Stand-in for the policy manager's policy set: a list of policy references attached to one subject. */
package oracle.wsm.policy.model.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.wsm.policy.constants.PolicyConstants.CATEGORIES_ENUM;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.validation.IValidationError;

/**
 * The policy references in force for a subject. Without a policy store the references cannot
 * be checked against stored policies, so a set has no validation errors.
 */
public class PolicySet implements IPolicySet {

  private final List<IPolicyReference> references;

  public PolicySet(Collection<? extends IPolicyReference> references) {
    this.references = Collections.unmodifiableList(new ArrayList<IPolicyReference>(references));
  }

  @Override
  public List<IPolicyReference> getPolicyReferences() {
    return references;
  }

  @Override
  public boolean hasReference(String uri, CATEGORIES_ENUM category) {
    for (IPolicyReference ref : references) {
      if (ref.isEnabled() && (uri == null || uri.equals(ref.getURI()))
          && (category == null || ref.getCategories().contains(category))) {
        return true;
      }
    }
    return false;
  }

  @Override
  public IPolicySet merge(IPolicySet... others) {
    Map<String, IPolicyReference> merged = new LinkedHashMap<String, IPolicyReference>();
    for (IPolicyReference ref : references) {
      merged.put(ref.getURI(), ref);
    }
    for (IPolicySet other : others) {
      if (other != null) {
        for (IPolicyReference ref : other.getPolicyReferences()) {
          merged.putIfAbsent(ref.getURI(), ref);
        }
      }
    }
    return new PolicySet(merged.values());
  }

  @Override
  public boolean hasErrors(Locale locale) {
    return false;
  }

  @Override
  public List<IValidationError> getErrors(Locale locale) {
    return Collections.emptyList();
  }

  @Override
  public String toString() {
    return "PolicySet" + references;
  }
}

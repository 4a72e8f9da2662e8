package oracle.j2ee.ws.common.wsm;

import javax.xml.ws.WebServiceFeature;

import oracle.wsm.policy.model.IPolicySet;

/**
 * A policy subject whose configuration is given by features and follows its policy set.
 */
public interface ConfigurableSubject {
  /** The subject's current configuration as features. */
  WebServiceFeature[] toFeatures();

  /** Applies a new policy set to the subject's configuration. */
  void updateConfiguration(IPolicySet policySet);
}

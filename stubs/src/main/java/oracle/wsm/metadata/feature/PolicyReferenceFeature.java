/* Stand-in for the policy manager's policy-reference feature: attaches a policy by URI, with property overrides. */
package oracle.wsm.metadata.feature;

/**
 * Attaches the policy named by a URI, for example "oracle/max_request_size_policy".
 */
public class PolicyReferenceFeature extends AbstractPolicyFeature {

  /** Identifier of this feature. */
  public static final String ID = "oracle.wsm.metadata.feature.PolicyReferenceFeature";

  private final String uri;
  private final PropertyFeature[] properties;

  public PolicyReferenceFeature(String uri, boolean enabled, PropertyFeature... properties) {
    super(enabled);
    this.uri = uri;
    this.properties = properties.clone();
  }

  @Override
  public String getID() {
    return ID;
  }

  public String getURI() {
    return uri;
  }

  /** The property overrides, in the order given. */
  public PropertyFeature[] getProperties() {
    return properties.clone();
  }
}

/* Stand-in for the policy manager's property override: one name/value setting given with a policy reference. */
package oracle.wsm.metadata.feature;

/**
 * A configuration property that overrides a setting of the referenced policy.
 */
public class PropertyFeature {

  private final String name;
  private final String value;

  public PropertyFeature(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}

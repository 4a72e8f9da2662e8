/* Stand-in for the policy manager's change event: something changed in the policies of a subject. */
package oracle.wsm.policyaccess;

/**
 * A change reported by the policy store.
 */
public class Event {

  private final String description;

  public Event(String description) {
    this.description = description;
  }

  @Override
  public String toString() {
    return description;
  }
}

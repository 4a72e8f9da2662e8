/* Stand-in for the policy manager's listener contract: receives policy change events. */
package oracle.wsm.policyaccess;

/**
 * Told about changes to the policies of the subject it registered for.
 */
public interface IEventListener {

  void handleEvent(Event event);

  void policySetChanged(PolicySetChangedEvent event);
}

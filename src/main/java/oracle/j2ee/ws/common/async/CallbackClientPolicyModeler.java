package oracle.j2ee.ws.common.async;

import java.util.ArrayList;
import java.util.List;

import oracle.fabric.common.PolicySubject;
import oracle.wsm.policy.model.IPolicySet;
import oracle.wsm.policy.model.impl.PolicySet;

/**
 * Collects the policies of asynchronous services' callback clients, which a service's WSDL
 * advertises along with its own.
 */
public class CallbackClientPolicyModeler {
  private final List<IPolicySet> policySets = new ArrayList<IPolicySet>();

  /**
   * Adds the policies of the async service's callback client for the service's binding subject.
   */
  public void addPolicySubjectFromAsyncService(AsyncService asyncService, PolicySubject bindingSubject) {
    PolicySubject callback = CallbackClientFactory.createPolicySubject(asyncService, bindingSubject);
    if (callback != null && callback.getPolicyReferences() != null
        && !callback.getPolicyReferences().isEmpty()) {
      policySets.add(new PolicySet(callback.getPolicyReferences()));
    }
  }

  /** The policy sets collected so far. */
  public List<IPolicySet> getPolicySetList() {
    return policySets;
  }
}

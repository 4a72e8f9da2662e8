package oracle.j2ee.ws.common.wsm;

import java.util.Map;

import com.oracle.webservices.api.disi.DISIEndpoint;

import oracle.wsm.policyaccess.Event;
import oracle.wsm.policyaccess.PolicySetChangedEvent;

/**
 * Applies policy-manager change events to a DISI endpoint: a changed policy set becomes the
 * endpoint's {@link #POLICY_SET_PROPERTY} property, from which the endpoint rebuilds its binding's
 * features.
 */
public class WSMChangeEventHandler {
  /** The endpoint property holding the policy set now in force. */
  public static final String POLICY_SET_PROPERTY = "oracle.j2ee.ws.common.wsm.policySet";

  /**
   * Handles the event for the endpoint; events other than policy-set changes, or a null
   * endpoint, change nothing.
   */
  public void process(Event event, DISIEndpoint endpoint) {
    if (!(event instanceof PolicySetChangedEvent) || endpoint == null) {
      return;
    }
    Map<String, Object> props = endpoint.getProperties();
    props.put(POLICY_SET_PROPERTY, ((PolicySetChangedEvent) event).getPolicySet());
    endpoint.setProperties(props);
  }
}

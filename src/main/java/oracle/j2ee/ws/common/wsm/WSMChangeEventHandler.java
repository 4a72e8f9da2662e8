package oracle.j2ee.ws.common.wsm;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.oracle.webservices.api.disi.DISIEndpoint;

import oracle.wsm.policyaccess.Event;
import oracle.wsm.policyaccess.PolicySetChangedEvent;

/**
 * Applies policy-manager change events to a DISI endpoint: a changed policy set becomes the
 * endpoint's {@link #POLICY_SET_PROPERTY} property, where its tubes find the policies in force.
 */
public class WSMChangeEventHandler {
  /** The endpoint property holding the policy set now in force. */
  public static final String POLICY_SET_PROPERTY = "oracle.j2ee.ws.common.wsm.policySet";
  private static final Logger LOGGER = Logger.getLogger(WSMChangeEventHandler.class.getName());

  /**
   * Handles the event for the endpoint; events other than policy-set changes, or a null
   * endpoint, change nothing.
   */
  public void process(Event event, DISIEndpoint endpoint) {
    if (!(event instanceof PolicySetChangedEvent) || endpoint == null) {
      LOGGER.log(Level.FINE, "Policy event not applied: {0}", event);
      return;
    }
    Map<String, Object> props = endpoint.getProperties();
    props.put(POLICY_SET_PROPERTY, ((PolicySetChangedEvent) event).getPolicySet());
    endpoint.setProperties(props);
  }
}

/* Stand-in for the fabric pivot information: how an interceptor chain wants the transport to answer a request. */
package oracle.fabric.common;

/**
 * Left by an interceptor in the message context (property
 * "oracle.integration.platform.mgmt.pivotInfo") when the transport should answer in a special
 * way instead of invoking the endpoint normally.
 */
public class InterceptorPivotInfo {

  /** The ways to answer. */
  public enum STATUS {
    /** Ask the client to authenticate. */
    CHALLENGE,
    /** Refuse the request. */
    FORBIDDEN,
    /** Send the response the chain built. */
    SYNC_RESPONSE,
    /** Acknowledge a one-way request. */
    ONE_WAY_ACK
  }

  private final STATUS status;

  public InterceptorPivotInfo(STATUS status) {
    this.status = status;
  }

  public STATUS getStatus() {
    return status;
  }
}

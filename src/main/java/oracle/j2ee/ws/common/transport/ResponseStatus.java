package oracle.j2ee.ws.common.transport;

/**
 * What kind of response the runtime sends for a request; the transport maps it to its status
 * (HTTP status code, for example).
 */
public enum ResponseStatus {
  /** An ordinary response to a request-response operation. */
  SYNCHRONOUS_RESPONSE,
  /** A one-way request accepted with an empty acknowledgement. */
  ONE_WAY_ACK,
  /** A SOAP fault. */
  FAULT,
  /** The client must authenticate first. */
  CHALLENGE,
  /** The client's credentials were rejected. */
  AUTHENTICATION_FAILURE
}

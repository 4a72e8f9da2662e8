package oracle.j2ee.ws.common.addressing.api;

/**
 * The names and special values of one WS-Addressing version.
 */
public interface AddressingConstants {
  String getNamespaceURI();

  String getPrefix();

  /** The address asking for the reply on the transport's back channel. */
  String getAnonymousURI();

  /** The address asking for no reply at all. */
  String getNoneURI();

  /** The Action of faults that name no action of their own. */
  String getDefaultFaultAction();

  /** The fault subcode for a missing required header. */
  String getHeaderRequiredFaultCode();

  /** The fault subcode for an invalid header. */
  String getInvalidHeaderFaultCode();
}

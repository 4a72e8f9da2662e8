package oracle.j2ee.ws.common.mapping;

/**
 * How the parts of a message are laid out in the SOAP body.
 */
public enum SoapBodyStyle {

  /** One wrapper element named after the operation holds the parts (rpc/literal). */
  RPC_LITERAL(true),
  /** RPC with SOAP encoding (rpc/encoded). */
  RPC_ENCODED(true),
  /** The parts are the body's children (document/literal). */
  DOCUMENT_LITERAL(false),
  /** Document/literal with one wrapper element holding the parameters. */
  DOCUMENT_LITERAL_WRAPPED(false);

  private final boolean rpc;

  SoapBodyStyle(boolean rpc) {
    this.rpc = rpc;
  }

  public boolean isRpc() {
    return rpc;
  }
}

package oracle.j2ee.ws.server.mex;

/**
 * A WS-MetadataExchange or WS-Transfer Get request that cannot be answered: disabled exchange, a
 * malformed request or a failure while building the reply.
 */
public class MetadataExchangeException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public MetadataExchangeException(String message) {
    super(message);
  }

  public MetadataExchangeException(String message, Throwable cause) {
    super(message, cause);
  }

  public MetadataExchangeException(Throwable cause) {
    super(cause);
  }
}

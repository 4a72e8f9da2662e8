/* Stand-in for the fabric advertisement exception: policy advertisement of a WSDL failed. */
package oracle.fabric.common;

/**
 * Publishing the policies of an endpoint in its WSDL failed.
 */
public class AdvertisementException extends Exception {

  private static final long serialVersionUID = 1L;

  public AdvertisementException(String message) {
    super(message);
  }

  public AdvertisementException(String message, Throwable cause) {
    super(message, cause);
  }
}

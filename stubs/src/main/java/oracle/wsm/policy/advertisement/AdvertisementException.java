/* Stand-in for the policy manager's advertisement exception: policies could not be written into a WSDL. */
package oracle.wsm.policy.advertisement;

/**
 * Adding policies to a WSDL failed.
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

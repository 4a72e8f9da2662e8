/* Stand-in for the fabric advertiser contract: lets an interceptor chain take part in publishing a WSDL. */
package oracle.fabric.common;

import java.util.Map;

/**
 * Something that adds to, or decides on, the metadata published for an endpoint. The
 * advertisement context carries the request type under "oracle.ws.request.type" and, for
 * WSDL requests, the definition under "oracle.ws.definition".
 */
public interface Advertiser {

  /** The kind of metadata being requested. */
  enum REQUEST_TYPE {
    WSDL, MEX
  }

  /**
   * Called before policies are added to the metadata.
   *
   * @return true if the endpoint's policies should be advertised
   */
  boolean preProcessAdvertisementRequest(Map<String, Object> advertisementContext)
      throws AdvertisementException;

  /** Called after policies were added, to make further changes. */
  void postProcessAdvertisementRequest(Map<String, Object> advertisementContext)
      throws AdvertisementException;
}

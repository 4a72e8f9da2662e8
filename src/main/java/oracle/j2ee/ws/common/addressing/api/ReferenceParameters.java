package oracle.j2ee.ws.common.addressing.api;

import java.util.List;

/**
 * The reference parameters of an endpoint reference: the elements a message to that endpoint
 * carries as SOAP headers.
 */
public interface ReferenceParameters {
  /** The parameter elements (SOAPElements). */
  List<Object> getElements();
}

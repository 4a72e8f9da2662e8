package oracle.j2ee.ws.server.test.descriptors;

import javax.ejb.Stateless;
import javax.jws.WebService;

/** An annotated session bean endpoint that comes without descriptors. */
@Stateless
@WebService(serviceName = "ClockService", targetNamespace = "urn:test:clock",
    endpointInterface = "oracle.j2ee.ws.server.test.descriptors.Clock")
public class ClockBean implements Clock {
  public String now() {
    return "noon";
  }
}
